/*
 * Drives the product base through key presses: it edits a product's weight, its base weight and
 * its XE, checks the values scaled from them, and checks what survives a restart and a restore
 * from the base file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProductBaseJobTest {

  // Opens the product table of the given category.
  private static Phone open(int category) throws Exception {
    Phone phone = Phone.start();
    phone.menu(3);
    phone.press(Phone.FIRE);
    phone.press(Phone.RIGHT, category);
    phone.press(Phone.FIRE);
    assertEquals("the product table", 2, phone.state());
    return phone;
  }

  // Opens the editor on the current value, deletes its characters and types another.
  private static void retype(Phone phone, int length, String value) throws Exception {
    for (int i = 0; i < length; i++) {
      phone.press(Phone.MENU);
      phone.press(Phone.DOWN);
      phone.press(Phone.FIRE);
    }
    phone.type(value);
    phone.press(Phone.FIRE);
  }

  @Test
  public void portionsStepAndTypeAndBaseEditsStayUntilRestored() throws Exception {
    Phone phone = open(0);
    ProgressStore base = phone.screen.productBase;
    assertEquals("the first category", "Хлеб и крупы", new String(base.categoryNames[0], 1, base.categoryNames[0][0]));
    // Weights are in grams; pieces and XE are in hundredths, so 100 is 1.
    assertEquals("white bread, 25 g", 25, base.computeValue(0, 0, 1));
    assertEquals("1 piece", 100, base.computeValue(0, 0, 2));
    assertEquals("65 kcal", 65, base.computeValue(0, 0, 3));
    assertEquals("1 XE", 100, base.computeValue(0, 0, 4));

    phone.press(Phone.RIGHT);
    phone.press(Phone.MENU);
    phone.press(Phone.DOWN);
    phone.press(Phone.FIRE);
    retype(phone, 2, "30");
    // The base weight changed from 25 to 30 grams.
    assertEquals("the base weight", 30, base.values[0]);

    phone.press(Phone.UP);
    // One step up from the 30 g base portion gives 40 g.
    assertEquals(40, base.computeValue(0, 0, 1));
    phone.press(Phone.FIRE);
    retype(phone, 2, "60");
    assertEquals(60, base.computeValue(0, 0, 1));
    // 60 g is twice the 30 g base, so XE doubles to 200.
    assertEquals("twice the base portion", 200, base.computeValue(0, 0, 4));

    phone.exit();
    phone = open(0);
    base = phone.screen.productBase;
    // After a restart the portion is back to one whole base portion, but the edited 30 g base
    // stays.
    assertEquals("the edited base is back, at a whole portion", 30, base.computeValue(0, 0, 1));

    phone.press(Phone.MENU);
    phone.press(Phone.FIRE);
    // The menu's first item restores the base file's 25 g.
    assertEquals("restored from the base file", 25, base.computeValue(0, 0, 1));
  }

  @Test
  public void typedPortionsKeepTheirValueAndTheKcalColumnStepsKcal() throws Exception {
    Phone phone = open(1);
    ProgressStore base = phone.screen.productBase;
    phone.press(Phone.RIGHT, 4);
    phone.press(Phone.FIRE);
    retype(phone, 4, "1,05");
    assertEquals("an apple at 1,05 XE", 105, base.computeValue(1, 0, 4));
    phone.press(Phone.FIRE);
    phone.press(Phone.FIRE);
    // Opening and confirming the editor without typing leaves 1,05 as it was.
    assertEquals("the editor shows 1,05 and keeps it", 105, base.computeValue(1, 0, 4));

    phone.press(Phone.LEFT);
    phone.press(Phone.UP);
    // On the kcal column one step up adds 50, so 59 becomes 109.
    assertEquals("59 kcal plus 50", 109, base.computeValue(1, 0, 3));

    phone.press(Phone.LEFT, 3);
    phone.press(Phone.DOWN);
    phone.press(Phone.RIGHT);
    phone.press(Phone.FIRE);
    retype(phone, 3, "25");
    assertEquals("25 g of banana", 25, base.computeValue(1, 1, 1));
    // 2,2 XE per 120 g scaled to 25 g is 220 * 25 / 120 = 45.8, which rounds to 46.
    assertEquals("2,2 XE per 120 g, rounded", 46, base.computeValue(1, 1, 4));
    phone.exit();
  }
}
