/*
 * Formats a fixed-point integer with decFactor as its scale; when decFactor is at least 10 the
 * value is first rounded to a multiple of decFactor / 10, leaving one digit after the comma.
 */
package unnamed;

public final class NumberText {

  public static String format(int num, int decFactor) {
    StringBuffer buffer = new StringBuffer();
    int value = num;
    if (decFactor > 9 && Math.abs(value) > 0) {
      int mod = value % (decFactor / 10);
      if (mod * 2 >= decFactor / 10) {
        value = (value - mod) + decFactor / 10;
      } else {
        value -= mod;
      }
    }
    if (decFactor == 0) {
      buffer.append(value);
    } else {
      // Example: 1235 with decFactor 100 rounds to 1240, so left is 12 and right 40, stripped to
      // 4, giving "12,4".
      int left = value / decFactor;
      int right = value % decFactor;
      buffer.append(left);
      if (right > 0) {
        while ((right % 10) == 0) {
          right /= 10;
        }
        buffer.append(',');
        buffer.append(right);
      }
    }
    return buffer.toString();
  }

}
