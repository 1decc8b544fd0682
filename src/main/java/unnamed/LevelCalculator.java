/*
 * Turns a byte buffer of 16-bit samples into one level in dB: each sample passes through a
 * second-order recursive filter, the absolute outputs are averaged, and 20·log10 of that mean is
 * returned.
 */
package unnamed;

/**
 * Measures sound level using a second-order digital filter for VU meter.
 */
public final class LevelCalculator {
  private static final double LN10 = Math.log(10.0D);

  private long lastPeakTime = System.currentTimeMillis();

  public final double computeDb(byte[] raw, int len) {
    int sampleCount = len / 2;
    short[] samples = new short[sampleCount];

    for (int i = 0; i < sampleCount; i++) {
      int k = i << 1; // i * 2
      // Samples are big-endian, high byte first, so bytes 0x01, 0x00 give 256; an odd trailing
      // byte is ignored.
      samples[i] = (short) (((0xFF & raw[k]) << 8) | (0xFF & raw[k + 1]));
    }

    double peak = 0d;

    final float a0 = 0.978f;
    final double a1 = -1.95610f;
    final double a2 = +0.97800f;
    final double b1 = -1.95560f;
    final double b2 = +0.95650f;

    double y1 = 0, y2 = 0, y;
    long now;
    double value, sum = 0;

    for (int i = 0; i < sampleCount; i++) {
      double x1 = i > 0 ? samples[i - 1] : 0;
      double x2 = i > 1 ? samples[i - 2] : 0;
      y = a0 * samples[i] + a1 * x1 + a2 * x2 - b1 * y1 - b2 * y2;
      y2 = y1;
      y1 = y;
      value = Math.abs(y);
      now = System.currentTimeMillis();
      sum += value;

      if (value > peak)
        peak = value;
      else if (now - lastPeakTime > 1000) {
        peak = value;
        lastPeakTime = now;
      }
    }

    // A mean of 1000 gives 60 dB; means below 1 would go negative and are raised to 0.
    value = 20 * Math.log(sum / sampleCount) / LN10;

    return Math.max(0, value);
  }
}
