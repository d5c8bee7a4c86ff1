/*
 * Checks that the help text scrolls one line per key press and that the about page shows the
 * version from the descriptor.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class InfoJobTest {

  @Test
  public void helpScrollsAndAboutShowsTheMidletVersion() throws Exception {
    // A version other than the "1." the about text holds, so its replacement shows.
    System.setProperty("logbook.version", "2.5");
    Phone phone = Phone.start();
    phone.menu(5);
    phone.press(Phone.FIRE);
    phone.press(Phone.FIRE);
    assertEquals("the help text", 10, phone.state());
    TextBlock help = (TextBlock) phone.screen.helpBox.getItem(0);
    assertTrue(help.body.startsWith("Дневник диабетика."));
    // Three presses down give an offset of 3, and one up takes it back to 2.
    phone.press(Phone.DOWN, 3);
    assertEquals(3, scrolled(phone));
    phone.press(Phone.UP);
    assertEquals(2, scrolled(phone));

    phone.press(Phone.BACK);
    // Back from the help text, then one step right, loads the about page into the same helpBox.
    phone.press(Phone.RIGHT);
    TextBlock about = (TextBlock) phone.screen.helpBox.getItem(0);
    assertTrue(about.body, about.body.indexOf("\nВерсия 2.5\n") > 0);
  }

  private static int scrolled(Phone phone) throws Exception {
    // scrollOffset is private to ItemList, so it is read by reflection.
    Field field = ItemList.class.getDeclaredField("scrollOffset");
    field.setAccessible(true);
    return ((Integer) field.get(phone.screen.helpBox)).intValue();
  }
}
