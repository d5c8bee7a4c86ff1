/*
 * Unit-tests ProgressStore: each product's values scale with a portion in hundredths, stepping
 * snaps to a step size, and editing a base value divides it back by the portion.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProgressStoreTest {

  @Test
  public void portionsScaleEveryValueAndBaseEditsScaleBack() throws Exception {
    ProgressStore store = new ProgressStore(Phone.start().screen);
    store.reload();
    store.reload();
    // A second reload leaves the count at the base's 19 products.
    assertEquals("a second reload counts the base once", 19, store.productCount);
    store.productCount = 3;
    // values[900 + i] is the type of product i, values[i] its base weight and values[600 + i] its
    // base XE.
    store.values[900 + 0] = 1;
    store.values[900 + 1] = 2;
    store.values[900 + 2] = 2;
    store.values[2] = 120;
    store.values[600 + 2] = 250;
    assertEquals(2, store.countByType(2));
    assertEquals("the second product of type 2", 120, store.computeValue(2, 1, 1));

    store.setValue(2, 1, 1, 150);
    // 150 g over the 120 g base gives a portion of 125 hundredths.
    assertEquals(125, store.portions[2]);
    // 250 * 1,25 = 312,5, which rounds half up to 313.
    assertEquals("rounded half up", 313, store.computeValue(2, 1, 4));
    store.addToValue(2, 1, 4, 50);
    // 313 + 50 = 363 is snapped down to 350.
    assertEquals("snapped to the step", 350, store.computeValue(2, 1, 4));
    store.subtractFromValue(2, 1, 4, 50);
    assertEquals(300, store.computeValue(2, 1, 4));
    store.subtractFromValue(2, 1, 1, 1000);
    // 300 XE is a portion of 120 and thus 144 g; the subtraction of 1000 leaves it there.
    assertEquals("no portion below zero", 144, store.computeValue(2, 1, 1));

    store.setRawValue(2, 1, 1, 180);
    // 180 g at a portion of 120 is stored as a base weight of 180 / 1,2 = 150.
    assertEquals(150, store.values[2]);
    assertTrue(store.isFlagSet(2, 1, 4));
  }
}
