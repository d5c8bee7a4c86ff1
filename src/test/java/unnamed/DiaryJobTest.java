/*
 * Runs the diary table through key presses, typing values, a comment, a title and times into two
 * rows, then restarts the MIDlet and checks the rows stored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class DiaryJobTest {

  @Test
  public void rowsAreTypedSortedByTimeAndBackAfterARestart() throws Exception {
    Phone phone = Phone.start();
    // The diary's day index is the cursor day minus one.
    int day = phone.screen.party.cursor[0] - 1;
    phone.press(Phone.FIRE);
    phone.press(Phone.FIRE);
    assertEquals("the diary table", 5, phone.state());

    phone.press(Phone.RIGHT);
    // "5,6" is stored in tenths as 56; likewise "2,5" gives 25, "4" gives 40 and "10" gives 100 in
    // the columns that follow.
    phone.enter("5,6");
    phone.press(Phone.RIGHT);
    phone.enter("2,5");
    phone.press(Phone.RIGHT);
    phone.enter("4");
    phone.press(Phone.RIGHT);
    phone.enter("10");
    phone.press(Phone.RIGHT);
    phone.press(Phone.FIRE);
    Form form = (Form) phone.current();
    ((TextField) form.get(0)).setString("after lunch");
    // The comment form is confirmed by calling commandAction directly with the screen's private
    // okCommand.
    phone.screen.commandAction((Command) phone.field("okCommand"), form);
    phone.press(Phone.UP);
    phone.enterTime("12:00");
    phone.press(Phone.RIGHT);
    phone.press(Phone.FIRE);
    phone.press(Phone.DOWN, 3);
    phone.press(Phone.FIRE);
    phone.press(Phone.LEFT, 2);

    phone.press(Phone.DOWN);
    phone.press(Phone.RIGHT);
    phone.enter("4,2");
    phone.press(Phone.UP);
    phone.enterTime("08:30");
    phone.press(Phone.LEFT);
    // The second row's time, 08:30, is earlier than 12:00, so it sorts to slot 0 and the cursor
    // follows it.
    assertEquals("the cursor follows the sorted row", 0, phone.slots()[14][2]);

    phone.exit();
    phone = Phone.start();
    DiaryCalendar diary = phone.screen.party;
    assertRow(diary, day, 0, 8, 30, 42, 0, 0, 0, 0);
    assertRow(diary, day, 1, 12, 0, 56, 25, 40, 100, 3);
    assertEquals("after lunch", diary.getSlotText(day, 1));
    // The third row was never filled, so its hour stays 24.
    assertEquals(24, diary.slotData[day][12 + 2]);
  }

  private static void assertRow(DiaryCalendar diary, int day, int slot, int hour, int minute, int glucose, int xe,
      int insulin3, int insulin4, int title) {
    short[] data = diary.slotData[day];
    assertEquals(hour + ":" + minute, data[12 + slot] + ":" + data[slot]);
    assertEquals(glucose, diary.getSlotValue(day, slot, 1));
    assertEquals(xe, diary.getSlotValue(day, slot, 2));
    assertEquals(insulin3, diary.getSlotValue(day, slot, 3));
    assertEquals(insulin4, diary.getSlotValue(day, slot, 4));
    assertEquals(title, diary.getSlotValue(day, slot, 7));
  }
}
