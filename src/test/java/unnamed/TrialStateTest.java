/*
 * Checks the daily countdown in TrialState: each day between the stored date and today takes nine
 * from the status in values[8]. Once the status is negative, the check stops changing it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class TrialStateTest {

  /**
   * Writes today minus daysAgo into values 7, 6 and 5 as day, month and year.
   */
  private static void stored(TrialState state, int daysAgo) {
    Calendar date = Calendar.getInstance();
    date.add(Calendar.DAY_OF_MONTH, -daysAgo);
    state.values[7] = (short) date.get(Calendar.DAY_OF_MONTH);
    state.values[6] = (short) date.get(Calendar.MONTH);
    state.values[5] = (short) date.get(Calendar.YEAR);
  }

  @Test
  public void eachDayOfDifferenceCostsNineUntilTheStatusIsNegative() throws Exception {
    TrialState state = new TrialState(Phone.start().screen);
    state.initDefaults();
    assertEquals("far from its reference day", -9, state.values[8]);

    state.values[8] = 135;
    stored(state, 3);
    assertTrue(state.checkDate());
    // Three days take 27 from 135, leaving 108, and today's date is stored so a second check the
    // same day returns false.
    assertEquals(135 - 3 * 9, state.values[8]);
    assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), state.values[7]);
    assertFalse("the same day again", state.checkDate());

    // Four hundred days back from 108 give 108 - 3600 = -3492; a later day then finds the status
    // negative and leaves it.
    stored(state, 400);
    assertTrue(state.checkDate());
    assertEquals(108 - 400 * 9, state.values[8]);
    stored(state, 1);
    assertFalse("a negative status checks no more", state.checkDate());
    assertEquals(-3492, state.values[8]);
  }
}
