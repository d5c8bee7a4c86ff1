package unnamed;

/**
 * Three linked values per slot: weight in g, XE and carbs per 100 g. Setting the weight or the XE
 * recomputes the other from the carbs, and carbs of zero force the other to 0 instead of dividing.
 */
public final class ScoreTable {
  public static int TYPE_WEIGHT;
  
  public static int TYPE_XE;
  
  public static int TYPE_CARBS;
  
  public static int SLOT_COUNT;
  
  public short[] xeValues;
  
  public int xeBase;
  
  /**
   * Values above 32767 wrap when cast to short.
   */
  public short[] weights;
  
  public int weightBase;
  
  public short[] carbValues;
  
  public int carbBase;
  
  public boolean weightDerived;
  
  public GameScreen context;
  
  static {
    TYPE_WEIGHT = 1;
    TYPE_XE = 2;
    TYPE_CARBS = 3;
    SLOT_COUNT = 3;
  }
  
  public ScoreTable(GameScreen context) {
    this.xeValues = new short[SLOT_COUNT];
    this.xeBase = 100;
    this.weights = new short[SLOT_COUNT];
    this.weightBase = 1;
    this.carbValues = new short[SLOT_COUNT];
    this.carbBase = 10;
    this.weightDerived = false;
    this.context = context;
  }
  
  public final int totalWeight() {
    int total = 0;
    for (int i = 0; i < SLOT_COUNT; i++)
      total += this.weights[i]; 
    return total;
  }
  
  public final int totalXe() {
    int total = 0;
    for (int i = 0; i < SLOT_COUNT; i++)
      total += this.xeValues[i]; 
    return total;
  }
  
  public final int getValue(int index, int type) {
    short result = 0;
    if (type == TYPE_WEIGHT) {
      result = this.weights[index];
    } else if (type == TYPE_XE) {
      result = this.xeValues[index];
    } else if (type == TYPE_CARBS) {
      result = this.carbValues[index];
    } 
    return result;
  }
  
  public final void setValue(int index, int type, int value) {
    if (type == TYPE_WEIGHT) {
      setWeight(index, value);
    } else if (type == TYPE_XE) {
      setXe(index, value);
    } else if (type == TYPE_CARBS) {
      setCarbs(index, value);
    } 
  }
  
  public final int getBase(int type) {
    int result = 0;
    if (type == TYPE_WEIGHT) {
      result = this.weightBase;
    } else if (type == TYPE_XE) {
      result = this.xeBase;
    } else if (type == TYPE_CARBS) {
      result = this.carbBase;
    } 
    return result;
  }
  
  /**
   * Negative values are ignored. XE becomes weight * carbs * xeBase / (100 * carbBase) / setting 1.
   */
  private void setWeight(int index, int value) {
    if (value >= 0) {
      this.weights[index] = (short)value;
      if (this.carbValues[index] > 0) {
        this.xeValues[index] = (short)deriveXe(index);
      } else {
        this.xeValues[index] = 0;
      } 
      this.weightDerived = false;
    } 
  }
  
  /**
   * weightDerived turns true here because the weight is now the derived side that setCarbs must
   * refresh.
   */
  private void setXe(int index, int value) {
    if (value >= 0) {
      this.xeValues[index] = (short)value;
      if (this.carbValues[index] > 0) {
        this.weights[index] = (short)deriveWeight(index);
      } else {
        this.weights[index] = 0;
      } 
      this.weightDerived = true;
    } 
  }
  
  /**
   * A negative value is ignored. A zero value is stored but triggers no recompute, since the
   * derivations divide by the carbs.
   */
  private void setCarbs(int index, int value) {
    if (value >= 0)
      this.carbValues[index] = (short)value; 
    if (value > 0) {
      if (this.weightDerived) {
        this.weights[index] = (short)deriveWeight(index);
      } else {
        this.xeValues[index] = (short)deriveXe(index);
      } 
    } 
  }
  
  /**
   * Must only run with non-zero carbs. For example, with XE 2, carbs 20 and setting 50:
   * 2 * 50 * 100 * 10 / 20 / 100 = 50.
   */
  private int deriveWeight(int index) {
    int result = this.xeValues[index] * this.context.settings.valueAt(1) * 100 * this.carbBase;
    result /= this.carbValues[index];
    result /= this.xeBase;
    return result;
  }
  
  /**
   * For example, with weight 50, carbs 20 and setting 50: 50 * 20 * 100 / 1000 = 100, then
   * 100 / 50 = 2.
   */
  private int deriveXe(int index) {
    int result = this.weights[index] * this.carbValues[index] * this.xeBase / (100 * this.carbBase);
    result /= this.context.settings.valueAt(1);
    return result;
  }
}
