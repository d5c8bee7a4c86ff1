package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreTableTest {

  @Test
  public void theValueTypedLastIsKeptAndTheOtherDerivedFromCarbs() throws Exception {
    ScoreTable table = new ScoreTable(Phone.start().screen);
    table.setValue(0, ScoreTable.TYPE_A, 150);
    assertEquals("no carbs, no XE", 0, table.valuesB[0]);
    table.setValue(0, ScoreTable.TYPE_C, 500);
    assertEquals(625, table.valuesB[0]);
    table.setValue(0, ScoreTable.TYPE_B, 200);
    assertEquals(48, table.valuesA[0]);
    table.setValue(0, ScoreTable.TYPE_C, 250);
    assertEquals("the XE typed stays, the weight follows", 96, table.valuesA[0]);
    assertEquals(200, table.valuesB[0]);
    table.setValue(0, ScoreTable.TYPE_A, -5);
    assertEquals(96, table.valuesA[0]);
    table.setValue(0, ScoreTable.TYPE_C, 0);
    assertEquals(0, table.valuesC[0]);
    assertEquals(96, table.valuesA[0]);
  }
}
