/*
 * Checks that RecordStorage keeps one record per name, replacing it on rewrite, and that a
 * reopened store reads back what was written.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RecordStorageTest {

  @Test
  public void namedArraysRoundTripAndReplaceTheirRecord() throws Exception {
    Phone.start();
    RecordStorage storage = new RecordStorage("test");
    // An array name never written reads as null.
    assertNull(storage.readShorts("a"));
    storage.writeShorts("a", new short[] {1, -2, 300});
    storage.writeShorts("b", new short[] {7});
    storage.writeShorts("a", new short[] {4, 5});
    assertArrayEquals(new short[] {4, 5}, storage.readShorts("a"));
    // The second write of "a" replaced its record, so "a" and "b" are the only two records.
    assertEquals(2, storage.store.getNumRecords());
    storage.writeInts("i", new int[] {70000, -1}, 4);
    storage.writeInts("s", new int[] {65, 66000}, 2);
    storage.writeInts("c", new int[] {200, 300}, 1);
    storage.close();

    storage = new RecordStorage("test");
    assertArrayEquals(new short[] {7}, storage.readShorts("b"));
    assertArrayEquals(new int[] {70000, -1}, storage.readInts("i", 4));
    // Stored in two bytes, 66000 comes back as 66000 - 65536 = 464.
    assertArrayEquals(new int[] {65, 464}, storage.readInts("s", 2));
    // Stored in one byte and read back signed, 200 comes back as -56 and 300 as 44.
    assertArrayEquals(new int[] {-56, 44}, storage.readInts("c", 1));
  }
}
