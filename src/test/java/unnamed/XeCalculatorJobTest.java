/*
 * Fills two calculator rows by keys and checks that each row derives its missing value and that
 * the totals add the rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XeCalculatorJobTest {

  @Test
  public void twoValuesOfARowGiveTheThirdAndTheTotalsAddTheRows() throws Exception {
    Phone phone = Phone.start();
    phone.menu(2);
    phone.press(Phone.FIRE);
    assertEquals("the calculator table", 4, phone.state());
    ScoreTable table = phone.screen.calculator;

    phone.press(Phone.RIGHT);
    phone.enter("150");
    phone.press(Phone.RIGHT, 2);
    phone.enter("50");
    // 150 g × 50 / 100 = 75 g carbs, and 75 / 12 = 6.25 XE, kept in hundredths as 625.
    assertEquals("150 g at 50 g per 100 g, 12 g per XE", 625, table.xeValues[0]);

    phone.press(Phone.RIGHT);
    phone.press(Phone.DOWN);
    phone.press(Phone.RIGHT, 3);
    phone.enter("50");
    phone.press(Phone.LEFT);
    phone.enter("2");
    // 2 XE × 12 g = 24 g carbs, which at 50 g per 100 g gives 48 g; the totals are 150 + 48 and
    // 625 + 200.
    assertEquals("2 XE of it", 48, table.weights[1]);
    assertEquals(198, table.totalWeight());
    assertEquals(825, table.totalXe());
  }
}
