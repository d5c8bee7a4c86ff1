/*
 * Keeps product names and per-unit values parsed from an XML resource, with each item's stored raw
 * values scaled by a percent portion. reload clears the arrays, parses the resource into them
 * through DataSource, recounts the non-empty names, then lets saved values from RecordStorage
 * replace the parsed ones. Most accessors walk items in order and pick the index-th one of a type.
 * selectItem and nextIndex move a shared cursor that getValue and hasFlag read. setRawValue marks
 * the store dirty, and save writes the values array only in that case.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Holds up to 300 items read from the XML resource. Each item has per-unit values in blocks of 300
 * and a portion in percent. Items are addressed by (type, index), meaning the index-th item whose
 * type slot at 900 + k equals type.
 */
public final class ProgressStore {
  /**
   * A name counts as empty when its first char is zero; reload counts categories and products by
   * that test.
   */
  public char[][] categoryNames = new char[20][30];
  
  public char[][] productNames = new char[300][30];
  
  public char[][] measureNames = new char[300][10];
  
  // per-item blocks of 300: unit values at 0, 300, 600 and 1500, item type at 900, flags at 1200
  public short[] values = new short[1800];
  
  /**
   * One percent portion per item, addressed like the value blocks.
   */
  public short[] portions = new short[300];
  
  public int categoryCount = 0;
  
  /**
   * Set by reload; every item loop stops here, so items past it are never matched.
   */
  public int productCount = 0;
  
  /**
   * Cursor read by getValue and hasFlag; moved by selectItem and nextIndex.
   */
  public int currentIndex = 0;
  
  public int currentType = 0;
  
  public RecordStorage store;
  
  /**
   * Set only by setRawValue; save writes nothing while it is false.
   */
  private boolean dirty;
  
  /**
   * When true, unit type 3 reads block 1500; otherwise it reads block 600 scaled by setting 1 of
   * the context.
   */
  private boolean simpleMode;
  
  private GameScreen context;
  
  /**
   * Record key under which save writes the values array and load reads it back.
   */
  private String productKey;
  
  private String resourcePath;
  
  public ProgressStore(GameScreen context) {
    this.dirty = false;
    this.simpleMode = true;
    this.productKey = "arrIntProd";
    this.resourcePath = "/ru_base.xml";
    this.store = new RecordStorage("base");
    // Portions start at 100, so values read back unscaled. save writes only values, never portions.
    for (int i = 0; i < 300; i++)
      this.portions[i] = 100; 
    this.context = context;
  }
  
  public final void reload() {
    int i;
    // Clearing only the first char is enough, because emptiness is judged from index 0 alone.
    for (i = 0; i < this.categoryNames.length; i++)
      this.categoryNames[i][0] = Character.MIN_VALUE; 
    for (i = 0; i < this.productNames.length; i++) {
      this.productNames[i][0] = Character.MIN_VALUE;
      this.measureNames[i][0] = Character.MIN_VALUE;
    } 
    for (i = 0; i < this.values.length; i++)
      this.values[i] = 0; 
    DataInputStream in = new DataInputStream(getClass().getResourceAsStream(this.resourcePath));
    try {
      // Starts the handler at item 0 with true, whereas reloadItem passes one item's index and
      // false. Parse and IO errors are swallowed, so whatever the handler wrote before a failure
      // stays and is counted below.
      DataSource.create().createReader().parse(in, new ProductXmlHandler(this.categoryNames, this.productNames, this.measureNames, this.values, 0, true));
    } catch (ParseException parseException) {
    
    } catch (ParseException2 parseException) {
    
    } catch (IOException iOException) {}
    try {
      in.close();
    } catch (IOException iOException) {}
    // Counts are rebuilt from scratch, since the parse may fill any number of slots.
    this.categoryCount = 0;
    this.productCount = 0;
    for (i = 0; i < this.categoryNames.length; i++) {
      if (this.categoryNames[i][0] > Character.MIN_VALUE)
        this.categoryCount++; 
    } 
    for (i = 0; i < this.productNames.length; i++) {
      if (this.productNames[i][0] > Character.MIN_VALUE)
        this.productCount++; 
    } 
    // Runs after parsing, so a saved array of the right length overrides the parsed values while
    // the names still come from the resource.
    load();
  }
  
  public final void reloadItem(int type, int index) {
    // With no match this is productCount, one past the last item.
    int globalIndex = findItemIndex(type, index);
    DataInputStream in = new DataInputStream(getClass().getResourceAsStream(this.resourcePath));
    try {
      DataSource.create().createReader().parse(in, new ProductXmlHandler(this.categoryNames, this.productNames, this.measureNames, this.values, globalIndex, false));
    } catch (ParseException parseException) {
    
    } catch (ParseException2 parseException) {
    
    } catch (IOException iOException) {}
    try {
      in.close();
    } catch (IOException iOException) {}
    // Clears bit 0x4, the bit setRawValue sets when it overwrites a raw value.
    this.values[1200 + globalIndex] = (short)(this.values[1200 + globalIndex] & ~0x4);
  }
  
  public final int countByType(int type) {
    int result;
    int j;
    for (j = result = 0; j < this.productCount; j++) {
      if (this.values[900 + j] == type)
        result++; 
    } 
    return result;
  }
  
  /**
   * If no item matches, the cursor falls back to 0. For example, with types [2, 1, 2, 2] at block
   * 900, selectItem(2, 1) skips item 0 and stops at item 2.
   */
  public final int selectItem(int type, int index) {
    this.currentIndex = 0;
    this.currentType = type;
    int i;
    int j;
    for (i = j = 0; j < this.productCount; j++) {
      if (this.values[900 + j] == type) {
        if (i == index) {
          this.currentIndex = j;
          break;
        } 
        i++;
      } 
    } 
    return this.currentIndex;
  }
  
  /**
   * Raw value times portion percent. For example, raw 250 at portion 80 gives 20000 / 100 = 200.
   */
  public final int computeValue(int type, int index, int unitType) {
    // Sets currentType but leaves the cursor alone.
    this.currentType = type;
    int result = findItemIndex(type, index);
    int percentage = this.portions[result];
    int baseValue = getRawValue(result, unitType);
    result = baseValue * percentage;
    result = roundDivide(result, 100);
    return result;
  }
  
  /**
   * Stores the portion that makes computeValue return value. For example, value 150 on raw 120
   * gives 15000 / 120 = 125. A zero value sets the portion to 0 without dividing; a non-zero value
   * on a zero raw throws ArithmeticException.
   */
  public final void setValue(int type, int index, int unitType, int value) {
    this.currentType = type;
    int k = 0;
    int i;
    for (i = 0; k < this.productCount; k++) {
      if (this.values[900 + k] == type) {
        if (i == index) {
          if (value != 0) {
            if (unitType == 1) {
              // Each unit type divides by its own raw block, mirroring getRawValue. The result is
              // cast to short.
              this.portions[k] = (short)roundDivide(value * 100, this.values[0 + k]);
            } else if (unitType == 2) {
              this.portions[k] = (short)roundDivide(value * 100, this.values[300 + k]);
            } else if (unitType == 3) {
              if (this.simpleMode) {
                this.portions[k] = (short)roundDivide(value * 100, this.values[1500 + k]);
              } else {
                // Undoes getRawValue's raw * setting / 100 scaling on block 600. For example,
                // value 50 with setting 50 gives 5000 / 50 * 100 = 10000, and 10000 / raw 200
                // gives portion 50.
                this.portions[k] = (short)roundDivide(value * 100 / this.context.settings.valueAt(1) * 100, this.values[600 + k]);
              } 
            } else if (unitType == 4) {
              this.portions[k] = (short)roundDivide(value * 100, this.values[600 + k]);
            } 
          } else {
            // Skips the division, so a zero raw is harmless here.
            this.portions[k] = 0;
          } 
          return;
        } 
        i++;
      } 
    } 
  }
  
  /**
   * Inverse of setValue: adjusts the raw value so that raw * portion / 100 is rawValue. For
   * example, rawValue 200 at portion 80 stores 250. A zero portion throws ArithmeticException.
   */
  public final void setRawValue(int type, int index, int unitType, int rawValue) {
    this.currentType = type;
    int k = 0;
    int i;
    for (i = 0; k < this.productCount; k++) {
      if (this.values[900 + k] == type) {
        if (i == index) {
          if (unitType == 1) {
            // Uses truncating division, not roundDivide, so the stored raw may fall one short of
            // an exact inverse.
            this.values[0 + k] = (short)(rawValue * 100 / this.portions[k]);
            // Bit 0x4 records that this raw value was written here; reloadItem clears it.
            this.values[1200 + k] = (short)(this.values[1200 + k] | 0x4);
            this.dirty = true;
          } else if (unitType == 2) {
            this.values[300 + k] = (short)(rawValue * 100 / this.portions[k]);
            this.values[1200 + k] = (short)(this.values[1200 + k] | 0x4);
            this.dirty = true;
          } else if (unitType == 3) {
            if (this.simpleMode) {
              this.values[1500 + k] = (short)(rawValue * 100 / this.portions[k]);
            } else {
              // Divides out setting 1 so that getRawValue, which multiplies it back, returns
              // roughly rawValue.
              this.values[600 + k] = (short)(rawValue * 100 / this.context.settings.valueAt(1) * 100 / this.portions[k]);
            } 
            this.values[1200 + k] = (short)(this.values[1200 + k] | 0x4);
            this.dirty = true;
          } else if (unitType == 4) {
            this.values[600 + k] = (short)(rawValue * 100 / this.portions[k]);
            this.values[1200 + k] = (short)(this.values[1200 + k] | 0x4);
            this.dirty = true;
          } 
          return;
        } 
        i++;
      } 
    } 
  }
  
  public final void save() throws IOException {
    if (this.dirty) {
      // Each short needs two bytes, so 1800 values need 3600 free bytes.
      if (this.store.getFreeSize() >= this.values.length * 2) {
        this.store.writeShorts(this.productKey, this.values);
      } else {
        throw new IOException("Base. Store is full");
      } 
    } 
  }
  
  private void load() {
    // A null result or an array of another length leaves the parsed values in place.
    short[] values = this.store.readShorts(this.productKey);
    if (values != null && values.length == this.values.length)
      this.values = values; 
  }
  
  /**
   * Changes the portion, not the raw value, so the scaled total moves by delta. Nothing happens
   * unless raw > 0 and the new total stays in 1..9999. A delta of 0 throws ArithmeticException at
   * the modulo.
   */
  public final void addToValue(int type, int index, int unitType, int delta) {
    this.currentType = type;
    int k = 0;
    int division = 0;
    int n = 0;
    int i;
    for (i = 0; k < this.productCount; k++) {
      if (this.values[900 + k] == type) {
        if (i == index) {
          int baseValue = getRawValue(k, unitType);
          if (baseValue > 0) {
            int currentTotal = roundDivide(baseValue * this.portions[k], 100);
            int newTotal = currentTotal + delta;
            if (newTotal > 0 && newTotal < 10000) {
              // newTotal is positive here, so the remainder is never negative.
              division = newTotal % Math.abs(delta);
              // For unit types 2 and 4, the total snaps to a multiple of the step. For example,
              // total 130 plus delta 50 gives 180, remainder 30, so 150. Total 130 with delta -50
              // gives 80, remainder 30, and adding 50 - 30 gives 100.
              if ((unitType == 4 || unitType == 2) && division > 0) {
                if (delta >= 0) {
                  newTotal -= division;
                } else {
                  newTotal += Math.abs(delta) - division;
                } 
                n = roundDivide(newTotal * 100, baseValue);
              } else {
                n = roundDivide(newTotal * 100, baseValue);
              } 
              // Only the portion changes; the raw value and the dirty flag are untouched.
              this.portions[k] = (short)n;
            } 
          } 
          return;
        } 
        i++;
      } 
    } 
  }
  
  public final void subtractFromValue(int type, int index, int unitType, int delta) {
    // Same rules as addToValue with the sign flipped, so a delta of 0 also throws.
    addToValue(type, index, unitType, delta * -1);
  }
  
  /**
   * Moves the cursor to the next item of currentType after it. If none follows, the cursor stays
   * put.
   */
  public final int nextIndex() {
    for (int i = this.currentIndex + 1; i < this.productCount; i++) {
      if (this.values[900 + i] == this.currentType) {
        this.currentIndex = i;
        break;
      } 
    } 
    return this.currentIndex;
  }
  
  /**
   * Same scaling as computeValue, but for the item under the cursor.
   */
  public final int getValue(int unitType) {
    int result = getRawValue(this.currentIndex, unitType);
    int percentage = this.portions[this.currentIndex];
    result *= percentage;
    result = roundDivide(result, 100);
    return result;
  }
  
  /**
   * Tests the item under the cursor, so selectItem or nextIndex must run first.
   */
  public final boolean hasFlag(int flag) {
    boolean result = false;
    if ((this.values[1200 + this.currentIndex] & flag) > 0)
      result = true; 
    return result;
  }
  
  /**
   * Does nothing when no item of the type has that index.
   */
  public final void setFlag(int type, int index, int flag, boolean set) {
    int k = 0;
    int i;
    for (i = 0; k < this.productCount; k++) {
      if (this.values[900 + k] == type) {
        if (i == index) {
          if (set) {
            this.values[1200 + k] = (short)(this.values[1200 + k] | flag);
          } else {
            this.values[1200 + k] = (short)(this.values[1200 + k] & ~flag);
          } 
          return;
        } 
        i++;
      } 
    } 
  }
  
  /**
   * Returns false both when the bit is clear and when no item matches.
   */
  public final boolean isFlagSet(int type, int index, int flag) {
    int k = 0;
    boolean result = false;
    int i;
    for (i = 0; k < this.productCount; k++) {
      if (this.values[900 + k] == type) {
        if (i == index) {
          if ((this.values[1200 + k] & flag) > 0)
            result = true; 
          return result;
        } 
        i++;
      } 
    } 
    return result;
  }
  
  public final void toggleFlag(int type, int index, int flag) {
    int k = 0;
    int i;
    for (i = 0; k < this.productCount; k++) {
      if (this.values[900 + k] == type) {
        if (i == index) {
          if ((this.values[1200 + k] & flag) > 0) {
            this.values[1200 + k] = (short)(this.values[1200 + k] & ~flag);
          } else {
            this.values[1200 + k] = (short)(this.values[1200 + k] | flag);
          } 
          return;
        } 
        i++;
      } 
    } 
  }
  
  /**
   * Returns 1 for types 1 and 3, 100 for types 2 and 4, and 0 for any other type.
   */
  public final int getUnitFactor(int unitType) {
    int result = 0;
    if (unitType == 1) {
      result = 1;
    } else if (unitType == 2) {
      result = 100;
    } else if (unitType == 3) {
      if (this.simpleMode) {
        result = 1;
      } else {
        result = 1;
      } 
    } else if (unitType == 4) {
      result = 100;
    } 
    return result;
  }
  
  // integer division rounded half up
  private static int roundDivide(int value, int divisor) {
    // For example, with divisor 100, 12350 gives 123 remainder 50, and 50 is half of 100, so 124.
    // A negative value truncates toward zero.
    int quotient = value / divisor;
    int remainder = value % divisor;
    if (remainder * 2 >= divisor) {
      remainder = 1;
    } else {
      remainder = 0;
    } 
    return quotient + remainder;
  }
  
  /**
   * Unknown unit types read as 0. In non-simple mode, type 3 takes block 600 as a percent of
   * setting 1. For example, raw 200 with setting 50 gives 100.
   */
  private int getRawValue(int index, int unitType) {
    int result = 0;
    if (unitType == 1) {
      result = this.values[0 + index];
    } else if (unitType == 2) {
      result = this.values[300 + index];
    } else if (unitType == 3) {
      if (this.simpleMode) {
        result = this.values[1500 + index];
      } else {
        result = this.values[600 + index] * this.context.settings.valueAt(1) / 100;
      } 
    } else if (unitType == 4) {
      result = this.values[600 + index];
    } 
    return result;
  }
  
  /**
   * Returns productCount when nothing matches, one past the last item.
   */
  private int findItemIndex(int type, int index) {
    // k walks all items, while j counts only those of the requested type.
    int j = 0;
    int k;
    for (k = 0; k < this.productCount; k++) {
      if (this.values[900 + k] == type) {
        if (j == index) {
          return k;
        } 
        j++;
      } 
    } 
    return k;
  }
}
