/*
 * Checks that the report's statistics page lists the count, minimum, maximum and mean of the
 * readings for a day and for a week.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReportStatsJobTest {

  @Test
  public void statisticsCountTheDayOrTheWeek() throws Exception {
    Phone phone = ReportGraphJobTest.diary();
    phone.press(Phone.RIGHT);
    ReportGraphJobTest.period(phone, 0);
    // Two readings of 5,6 and 9,0 have a mean of 146 / 2 = 73, shown as 7,3.
    assertEquals("2\n5,6\n9\n7,3\n0\n0\n0\n0\n0\n0\n", lines(phone));
    ReportGraphJobTest.period(phone, 1);
    // Three readings sum to 266, and 266 / 3 gives 88, shown as 8,8.
    assertEquals("3\n5,6\n12\n8,8\n0\n0\n0\n0\n0\n0\n", lines(phone));
  }

  private static String lines(Phone phone) {
    return ((TextEntry) phone.screen.entries.lastElement()).text;
  }
}
