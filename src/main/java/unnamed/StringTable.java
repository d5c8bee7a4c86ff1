/*
 * Holds name/value string pairs in a flat array, eight cells per entry with name and value at
 * fixed offsets, looked up by index or by name.
 */
package unnamed;

public final class StringTable {

  // eight cells per entry: name at offset 1, value at offset 3
  public String[] cells = new String[64];
  private char size;

  public final void setSize(char value) {
    // Grows only past the current capacity, eight entries at first; growing installs a new empty
    // array, so earlier cells are lost.
    if (value > (char) (cells.length >> 3)) {
      cells = new String[value << 3];
    }
    size = value;
  }

  public final int getSize() {
    return size;
  }

  public final String getName(int index) {
    if (index >= 0 && index < size) {
      return cells[1 + (index << 3)];
    }
    return null;
  }

  public final String getValue(int index) {
    if (index >= 0 && index < size) {
      return cells[3 + (index << 3)];
    }
    return null;
  }

  private int indexOf(String name) {
    for (char i = 0; i < size; i++) {
      // Linear search; every name below size must be non-null.
      if (getName(i).equals(name)) {
        return i;
      }
    }
    return -1;
  }

  public final String getValueByName(String name) {
    int index = indexOf(name);
    if (index >= 0) {
      return cells[3 + (index << 3)];
    }
    return null;
  }

}
