/*
 * Checks that NumberText formats fixed-point values with a comma, rounding half up and dropping
 * trailing zeros, and that BitmapFont measures and draws the same text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberFormatTest {

  @Test
  public void numberTextRoundsAwayTheLastDigitAndDropsTrailingZeros() {
    // A divisor of 100 means two decimals: 1234 is 12,34, shown as 12,3, while 1235 rounds up to
    // 12,4.
    assertEquals("12,3", NumberText.format(1234, 100));
    assertEquals("12,4", NumberText.format(1235, 100));
    assertEquals("5,6", NumberText.format(56, 10));
    assertEquals("7", NumberText.format(70, 10));
    // A divisor of 0 prints the value as a whole number.
    assertEquals("3", NumberText.format(3, 0));
    assertEquals("1,2", NumberText.format(1234, 1000));
  }

  @Test
  public void bitmapFontDrawsTheDigitsNumberTextWould() throws Exception {
    BitmapFont font = Phone.start().screen.fontRenderer;
    assertEquals(font.measureString("12,4"), font.numberWidth(1240, 100));
    // 1249 at a divisor of 100 rounds to 12,5, and 5 rounds up to 0,1.
    assertEquals(font.measureString("12,5"), font.numberWidth(1249, 100));
    assertEquals(font.measureString("0,1"), font.numberWidth(5, 100));
    assertEquals(font.measureString("0"), font.numberWidth(0, 0));
    assertEquals(font.measureString("-7"), font.numberWidth(-70, 10));
    assertEquals(font.measureString("1,2"), font.numberWidth(1234, 1000));
    // drawNumber returns the width it drew, which equals numberWidth for the same value.
    assertEquals(font.numberWidth(625, 100), font.drawNumber(200, 100, 625, 100, 4));
  }
}
