package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProductBaseJobTest {

  private static Phone open() throws Exception {
    Phone phone = Phone.start();
    phone.menu(3);
    phone.press(Phone.FIRE);
    phone.press(Phone.FIRE);
    assertEquals("the product table", 2, phone.state());
    return phone;
  }

  // Opens the editor on the current value, deletes its two digits and types another.
  private static void retype(Phone phone, String value) throws Exception {
    for (int i = 0; i < 2; i++) {
      phone.press(Phone.MENU);
      phone.press(Phone.DOWN);
      phone.press(Phone.FIRE);
    }
    phone.type(value);
    phone.press(Phone.FIRE);
  }

  @Test
  public void portionsStepAndTypeAndBaseEditsStayUntilRestored() throws Exception {
    Phone phone = open();
    ProgressStore base = phone.screen.inventory;
    assertEquals("the first category", "Хлеб и крупы", new String(base.names[0], 1, base.names[0][0]));
    assertEquals("white bread, 25 g", 25, base.computeValue(0, 0, 1));
    assertEquals("1 piece", 100, base.computeValue(0, 0, 2));
    assertEquals("65 kcal", 65, base.computeValue(0, 0, 3));
    assertEquals("1 XE", 100, base.computeValue(0, 0, 4));

    phone.press(Phone.RIGHT);
    phone.press(Phone.MENU);
    phone.press(Phone.DOWN);
    phone.press(Phone.FIRE);
    retype(phone, "30");
    assertEquals("the base weight", 30, base.values[0]);

    phone.press(Phone.UP);
    assertEquals(40, base.computeValue(0, 0, 1));
    phone.press(Phone.FIRE);
    retype(phone, "60");
    assertEquals(60, base.computeValue(0, 0, 1));
    assertEquals("twice the base portion", 200, base.computeValue(0, 0, 4));

    phone.exit();
    phone = open();
    base = phone.screen.inventory;
    assertEquals("the edited base is back, at a whole portion", 30, base.computeValue(0, 0, 1));

    phone.press(Phone.MENU);
    phone.press(Phone.FIRE);
    assertEquals("restored from the base file", 25, base.computeValue(0, 0, 1));
  }
}
