/*
 * Drives the settings screen with simulated key presses on a started phone. It checks that the
 * chosen colour scheme, carb unit and glucose limits take effect at once in the screen pixels, in
 * the XE calculator and in the report graph. It then checks that they are still there after an
 * exit and a fresh start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SettingsJobTest {

  @Test
  public void schemeCarbsAndLimitsApplyAndAreBackAfterARestart() throws Exception {
    Phone phone = Phone.start();
    phone.menu(4);
    phone.press(Phone.FIRE);
    phone.press(Phone.FIRE);
    assertEquals("the settings list", 8, phone.state());

    // Reads the pixel at row 312, column 120 of a 240-wide frame; the mask drops the alpha byte so
    // only RGB is compared.
    assertEquals("grey bars", 0x808080, phone.pixels()[312 * 240 + 120] & 0xffffff);
    phone.press(Phone.FIRE);
    assertEquals("blue bars at once", 0x3A6EA5, phone.pixels()[312 * 240 + 120] & 0xffffff);
    // The arrow keys step down the list and move each value left or right; the four asserts below
    // pin down what this sequence must leave.
    phone.press(Phone.DOWN, 3);
    phone.press(Phone.LEFT, 2);
    phone.press(Phone.DOWN);
    phone.press(Phone.RIGHT, 2);
    phone.press(Phone.DOWN);
    phone.press(Phone.LEFT, 3);
    phone.press(Phone.BACK);
    TrialState settings = phone.screen.settings;
    assertEquals(1, settings.values[0]);
    assertEquals(10, settings.values[1]);
    assertEquals(35, settings.values[2]);
    assertEquals(130, settings.values[3]);

    ScoreTable table = phone.screen.calculator;
    table.setValue(0, ScoreTable.TYPE_WEIGHT, 150);
    table.setValue(0, ScoreTable.TYPE_CARBS, 500);
    assertEquals("10 g per XE", 750, table.xeValues[0]);

    phone.press(Phone.BACK);
    phone.menu(1);
    assertEquals(35 + 130, ((Integer) ReportGraphJobTest.graph(phone, "lowLimit")).intValue()
        + ((Integer) ReportGraphJobTest.graph(phone, "highLimit")).intValue());

    phone.exit();
    // The new start sees these values and the blue colour only if they were kept across the exit.
    phone = Phone.start();
    assertEquals(1, phone.screen.settings.values[0]);
    assertEquals(10, phone.screen.settings.values[1]);
    assertEquals(35, phone.screen.settings.values[2]);
    assertEquals(130, phone.screen.settings.values[3]);
    assertEquals(0x3A6EA5, phone.screen.fontRenderer.colors[4]);
  }
}
