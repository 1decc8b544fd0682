/*
 * Measurement for one speech test: per-word scores, played words and typed responses, plus masking
 * level and noise type. low and high come from the range, and level from the channel.
 */
package unnamed;

public final class SpeechTrial extends Measurement {
   public int[] scores;
   public String[] words;
   public String[] typedResponses;
   public int maskingLevel;
   public int noiseType;

   public SpeechTrial(int[] range, int channel, int scoreCount, int maskingLevel, int noiseType) {
      this.low = range[0];
      this.high = range[1];
      this.level = channel;
      this.scores = new int[scoreCount];
      this.words = new String[scoreCount];
      this.typedResponses = new String[scoreCount];
      this.maskingLevel = maskingLevel;
      this.noiseType = noiseType;
      this.ready = true;
   }

   @Override
   public final Measurement copy() {
      // The copy shares the three arrays with this trial instead of cloning them, so an edit made
      // through either one shows in both.
      SpeechTrial result = new SpeechTrial(new int[] {this.low, this.high}, this.level, 0, this.maskingLevel, this.noiseType);
      result.scores = this.scores;
      result.words = this.words;
      result.typedResponses = this.typedResponses;
      result.ready = true;
      result.maskingLevel = this.maskingLevel;
      result.noiseType = this.noiseType;
      return result;
   }
}
