/*
 * Fills the diary with three readings by key presses, opens the report and checks the graph's
 * points, limits and red limit lines for a day and for a week.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class ReportGraphJobTest {

  // Today: 5,6 at 08:00 and 9,0 at 20:00; the next day of the week: 12,0 at 10:00.
  static Phone diary() throws Exception {
    Phone phone = Phone.start();
    phone.press(Phone.FIRE);
    phone.press(Phone.FIRE);
    reading(phone, "5,6", "08:00");
    phone.press(Phone.DOWN);
    // "9" is stored in tenths as 90 and "12" as 120.
    reading(phone, "9", "20:00");
    phone.press(Phone.BACK);
    phone.press(Phone.RIGHT);
    phone.press(Phone.FIRE);
    reading(phone, "12", "10:00");
    phone.press(Phone.BACK, 2);
    phone.menu(1);
    phone.press(Phone.FIRE);
    return phone;
  }

  private static void reading(Phone phone, String glucose, String time) throws Exception {
    phone.press(Phone.RIGHT);
    // Enters glucose in the first column, then moves up to the time column to enter the time.
    phone.enter(glucose);
    phone.press(Phone.UP);
    phone.enterTime(time);
    phone.press(Phone.LEFT);
  }

  // The report menu: 0 for a day, 1 for a week; then today in the calendar.
  static void period(Phone phone, int item) throws Exception {
    phone.press(Phone.MENU);
    phone.press(Phone.DOWN, item);
    phone.press(Phone.FIRE);
    phone.press(Phone.FIRE);
  }

  @Test
  public void graphShowsTheDayOrTheWeekWithTheLimits() throws Exception {
    Phone phone = diary();
    period(phone, 0);
    int[] points = (int[]) graph(phone, "values");
    // From index 9 the points alternate minute of the day and value: 480 for 08:00 and 56, then
    // 1200 for 20:00 and 90.
    assertEquals(8 * 60, points[9]);
    assertEquals(56, points[10]);
    assertEquals(20 * 60, points[11]);
    assertEquals(90, points[12]);
    assertEquals("one day's readings", 0, points[14]);
    // Only the sum of the low and high limits is checked.
    assertEquals(33 + 133, ((Integer) graph(phone, "lowLimit")).intValue() + ((Integer) graph(phone, "highLimit")).intValue());
    int red = 0;
    for (int pixel : phone.pixels()) {
      // Counts pure red pixels, ignoring the alpha byte.
      red += (pixel & 0xffffff) == 0xff0000 ? 1 : 0;
    }
    assertTrue("the limit lines are drawn", red > 100);

    period(phone, 1);
    points = (int[]) graph(phone, "values");
    int today = phone.screen.party.cursor[0] - 1;
    assertEquals(3, ((Integer) graph(phone, "valueCount")).intValue());
    assertEquals(12 * 10, ((Integer) graph(phone, "maxValue")).intValue());
    // For a week a point's time is the minute of the week: the day index times 1440 plus the
    // minute of the day.
    assertEquals(today * 1440 + 8 * 60, points[9]);
  }

  static Object graph(Phone phone, String name) throws Exception {
    Field field = GraphPanel.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(phone.screen.graph);
  }
}
