/*
 * Unit-tests DiaryCalendar's date navigation, week labels, row sorting and day and week statistics
 * on calendars built directly over one started screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class DiaryCalendarTest {

  private static GameScreen screen;

  @BeforeClass
  public static void start() throws Exception {
    screen = Phone.start().screen;
  }

  private static void assertDay(DiaryCalendar calendar, int year, int month, int day) {
    // cursor[3] is the year, cursor[2] the zero-based month, and calendarCells[cursor[5]] the day
    // number under the cursor.
    assertEquals(year + "-" + month + "-" + day, calendar.cursor[3] + "-" + calendar.cursor[2] + "-"
        + calendar.calendarCells[calendar.cursor[5]]);
  }

  @Test
  public void daysAndWeeksMoveAcrossMonthsAndYears() throws Exception {
    DiaryCalendar calendar = new DiaryCalendar(screen);
    calendar.cursor[2] = 10;
    calendar.cursor[3] = 2026;
    calendar.cursor[5] = calendar.calendarCells.length - 1;
    calendar.nextDay();
    assertDay(calendar, 2026, 11, 1);
    // Cells start on a Monday, so a Tuesday the 1st sits in cell 1, and cell 0 holds the previous
    // month's day as a negative number.
    assertEquals("1 December 2026 is a Tuesday", 1, calendar.cursor[5]);
    assertEquals("30 November before it", -30, calendar.calendarCells[0]);
    calendar.prevDay();
    assertDay(calendar, 2026, 10, 30);
    calendar.nextWeek();
    assertDay(calendar, 2026, 11, 7);
    calendar.nextWeek();
    calendar.nextWeek();
    calendar.nextWeek();
    calendar.nextWeek();
    // Starting from 7 December, four more weeks go to 35 December, which rolls over to 4 January
    // 2027.
    assertDay(calendar, 2027, 0, 4);
    calendar.prevWeek();
    assertDay(calendar, 2026, 11, 28);
    assertEquals(29, calendar.getMonthDays(1, 2028));

    assertEquals("Monday", 1, calendar.setDay());
    // Each rowTexts entry holds a count in element 0 followed by count-1 characters of the day
    // label.
    assertEquals("Понедельник 28/12/26", new String(calendar.rowTexts[0], 1, calendar.rowTexts[0][0] - 1));
    assertEquals("Воскресенье 03/01/27", new String(calendar.rowTexts[6], 1, calendar.rowTexts[6][0] - 1));
  }

  private static void row(DiaryCalendar calendar, int day, int slot, int hour, int minute, int glucose, int xe) {
    calendar.setHour(day, slot, hour);
    calendar.setMinute(day, slot, minute);
    calendar.setSlot(day, slot, 1, glucose);
    calendar.setSlot(day, slot, 2, xe);
  }

  @Test
  public void rowsSortByTimeWithTheirCommentsAndCountIntoStatistics() throws Exception {
    DiaryCalendar calendar = new DiaryCalendar(screen);
    row(calendar, 0, 0, 12, 0, 56, 0);
    calendar.setSlot(0, 0, 4, 100);
    row(calendar, 0, 3, 8, 30, 31, 25);
    calendar.setSlot(0, 3, 3, 40);
    calendar.setSlotText(0, 3, new TextField(null, "sweet", 20, 0));
    calendar.setHour(0, 5, 7);
    calendar.clearObsolete(0, 5);
    // Hours are stored at offset 12 + slot and minutes at offset slot; an hour of 24 marks a row
    // with no time.
    assertEquals("an empty row loses its time", 24, calendar.slotData[0][12 + 5]);
    // The 08:30 row in slot 3 moves above the 12:00 row, so the cursor row 3 maps to slot 0; its
    // comment moves with it.
    assertEquals("the row under the cursor is followed", 0, calendar.sortSlots(0, 3));
    assertEquals(31, calendar.getSlotValue(0, 0, 1));
    assertEquals("sweet", calendar.getSlotText(0, 0));
    assertEquals(56, calendar.getSlotValue(0, 1, 1));
    assertEquals(24, calendar.slotData[0][12 + 2]);
    row(calendar, 2, 0, 10, 0, 120, 10);

    // Statistics use day cursor[0] - 1, so this selects day 0.
    calendar.cursor[0] = 1;
    calendar.calcDayStats();
    // Two readings, 31 and 56, give minimum 31, maximum 56 and mean 87 / 2 = 43, truncated.
    int[] day = {2, 31, 56, 43, 1, 25, 100, 40, 100, 40};
    for (int i = 0; i < day.length; i++) {
      assertEquals("day statistic " + i, day[i], calendar.getStatistic(i));
    }
    calendar.calcWeekStats();
    // Day 2's reading of 120 is added: three readings, maximum 120, mean 207 / 3 = 69.
    int[] week = {3, 31, 120, 69, 1, 17, 100, 40, 100, 40};
    for (int i = 0; i < week.length; i++) {
      assertEquals("week statistic " + i, week[i], calendar.getStatistic(i));
    }
    assertEquals(10, calendar.getStatDivisor(3));
  }
}
