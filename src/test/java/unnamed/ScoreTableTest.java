/*
 * Checks that ScoreTable keeps the value typed last and derives the others from the carbs,
 * ignoring a negative weight.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreTableTest {

  @Test
  public void theValueTypedLastIsKeptAndTheOtherDerivedFromCarbs() throws Exception {
    ScoreTable table = new ScoreTable(Phone.start().screen);
    table.setValue(0, ScoreTable.TYPE_WEIGHT, 150);
    assertEquals("no carbs, no XE", 0, table.xeValues[0]);
    table.setValue(0, ScoreTable.TYPE_CARBS, 500);
    // 500 carbs give 625 XE for the 150 g row.
    assertEquals(625, table.xeValues[0]);
    table.setValue(0, ScoreTable.TYPE_XE, 200);
    // 200 of 625 XE scales the weight to 150 * 200 / 625 = 48.
    assertEquals(48, table.weights[0]);
    table.setValue(0, ScoreTable.TYPE_CARBS, 250);
    // With XE typed last, halving the carbs to 250 doubles the weight to 96 so that XE stays 200.
    assertEquals("the XE typed stays, the weight follows", 96, table.weights[0]);
    assertEquals(200, table.xeValues[0]);
    table.setValue(0, ScoreTable.TYPE_WEIGHT, -5);
    // A negative weight is ignored.
    assertEquals(96, table.weights[0]);
    table.setValue(0, ScoreTable.TYPE_CARBS, 0);
    assertEquals(0, table.carbValues[0]);
    assertEquals(96, table.weights[0]);
  }
}
