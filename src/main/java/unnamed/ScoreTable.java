package unnamed;

/**
 * Three linked values per slot. Setting A or B recomputes the other from C, and a C of zero forces
 * the other to 0 instead of dividing.
 */
public final class ScoreTable {
  public static int TYPE_A;
  
  public static int TYPE_B;
  
  public static int TYPE_C;
  
  public static int SLOT_COUNT;
  
  public short[] valuesB;
  
  public int baseB;
  
  /**
   * Values above 32767 wrap when cast to short.
   */
  public short[] valuesA;
  
  public int baseA;
  
  public short[] valuesC;
  
  public int baseC;
  
  public boolean lastWasA;
  
  public GameScreen context;
  
  static {
    TYPE_A = 1;
    TYPE_B = 2;
    TYPE_C = 3;
    SLOT_COUNT = 3;
  }
  
  public ScoreTable(GameScreen context) {
    this.valuesB = new short[SLOT_COUNT];
    this.baseB = 100;
    this.valuesA = new short[SLOT_COUNT];
    this.baseA = 1;
    this.valuesC = new short[SLOT_COUNT];
    this.baseC = 10;
    this.lastWasA = false;
    this.context = context;
  }
  
  public final int totalA() {
    int j = 0;
    for (int i = 0; i < SLOT_COUNT; i++)
      j += this.valuesA[i]; 
    return j;
  }
  
  public final int totalB() {
    int j = 0;
    for (int i = 0; i < SLOT_COUNT; i++)
      j += this.valuesB[i]; 
    return j;
  }
  
  public final int getValue(int index, int type) {
    short result = 0;
    if (type == TYPE_A) {
      result = this.valuesA[index];
    } else if (type == TYPE_B) {
      result = this.valuesB[index];
    } else if (type == TYPE_C) {
      result = this.valuesC[index];
    } 
    return result;
  }
  
  public final void setValue(int index, int type, int value) {
    if (type == TYPE_A) {
      setValueA(index, value);
    } else if (type == TYPE_B) {
      setValueB(index, value);
    } else if (type == TYPE_C) {
      setValueC(index, value);
    } 
  }
  
  public final int getBase(int type) {
    int result = 0;
    if (type == TYPE_A) {
      result = this.baseA;
    } else if (type == TYPE_B) {
      result = this.baseB;
    } else if (type == TYPE_C) {
      result = this.baseC;
    } 
    return result;
  }
  
  /**
   * Negative values are ignored. B becomes A * C * baseB / (100 * baseC) / setting 1.
   */
  private void setValueA(int index, int value) {
    if (value >= 0) {
      this.valuesA[index] = (short)value;
      if (this.valuesC[index] > 0) {
        value = deriveBValue(index);
        this.valuesB[index] = (short)value;
      } else {
        this.valuesB[index] = 0;
      } 
      this.lastWasA = false;
    } 
  }
  
  /**
   * lastWasA turns true here because A is now the derived side that setValueC must refresh.
   */
  private void setValueB(int index, int value) {
    if (value >= 0) {
      this.valuesB[index] = (short)value;
      if (this.valuesC[index] > 0) {
        value = deriveAValue(index);
        this.valuesA[index] = (short)value;
      } else {
        this.valuesA[index] = 0;
      } 
      this.lastWasA = true;
    } 
  }
  
  /**
   * A negative value is ignored. A zero value is stored but triggers no recompute, since the
   * derivations divide by C.
   */
  private void setValueC(int index, int value) {
    int i = 0;
    if (value >= 0)
      this.valuesC[index] = (short)value; 
    if (value > 0) {
      if (this.lastWasA) {
        i = deriveAValue(index);
        this.valuesA[index] = (short)i;
      } else {
        i = deriveBValue(index);
        this.valuesB[index] = (short)i;
      } 
    } 
  }
  
  /**
   * Must only run with C non-zero. For example, with B = 2, C = 20 and setting 50: 2 * 50 * 100 *
   * 10 / 20 / 100 = 50.
   */
  private int deriveAValue(int index) {
    int i = this.valuesB[index];
    int result = i * this.context.settings.valueAt(1) * 100 * this.baseC;
    i = this.valuesC[index];
    result /= i;
    result /= this.baseB;
    return result;
  }
  
  /**
   * For example, with A = 50, C = 20 and setting 50: 50 * 20 * 100 / 1000 = 100, then 100 / 50 =
   * 2.
   */
  private int deriveBValue(int index) {
    int j = this.valuesA[index];
    int result = j * this.valuesC[index] * this.baseB / (100 * this.baseC);
    result /= this.context.settings.valueAt(1);
    return result;
  }
}
