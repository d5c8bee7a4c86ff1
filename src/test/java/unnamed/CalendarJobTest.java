/*
 * Checks that choosing a date in the menu's calendar moves the diary cursor to it and shows that
 * date's weekday and stored rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class CalendarJobTest {

  @Test
  public void pickingADateShowsItsWeekAndItsStoredRows() throws Exception {
    Phone phone = Phone.start();
    DiaryCalendar diary = phone.screen.party;
    Calendar target = Calendar.getInstance();
    target.add(Calendar.DAY_OF_MONTH, 36);
    // Maps Calendar's Sunday=1 to Saturday=7 onto Monday=0 to Sunday=6; Monday gives (2+5)%7 = 0
    // and Sunday gives (1+5)%7 = 6.
    int weekday = (target.get(Calendar.DAY_OF_WEEK) + 5) % 7;

    phone.press(Phone.FIRE);
    // One day right plus five weeks down is 1 + 35 = 36 days from today, the same offset as
    // target.
    pick(phone, 1, 5);
    assertEquals(target.get(Calendar.DAY_OF_MONTH), diary.cursor[1]);
    assertEquals(target.get(Calendar.MONTH), diary.cursor[2]);
    assertEquals(target.get(Calendar.YEAR), diary.cursor[3]);
    assertEquals("the day carousel shows that date", weekday, phone.slots()[14][1]);

    phone.press(Phone.FIRE);
    phone.press(Phone.RIGHT);
    phone.enter("7");
    phone.press(Phone.BACK, 2);
    pick(phone, 0, 0);
    // Typing "7" stored 70 for the picked date, while today's first row still holds 0, so the
    // value belongs to that date alone.
    assertEquals(0, diary.getSlotValue(weekday, 0, 1));
    pick(phone, 1, 5);
    assertEquals("the stored row of that date", 70, diary.getSlotValue(weekday, 0, 1));
  }

  // From the day carousel: the menu's calendar, days right and weeks down from today, then fire.
  private static void pick(Phone phone, int days, int weeks) throws Exception {
    phone.press(Phone.MENU);
    phone.press(Phone.FIRE);
    assertEquals("the calendar", 11, phone.state());
    phone.press(Phone.RIGHT, days);
    phone.press(Phone.DOWN, weeks);
    phone.press(Phone.FIRE);
  }
}
