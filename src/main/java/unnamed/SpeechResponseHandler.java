/*
 * Receives word events from the stimulus scheduler and copies them into the speech panel. Each new
 * word is shown and stored, and the field's text is saved as the response to the previous word
 * before the field is cleared.
 */
package unnamed;

final class SpeechResponseHandler implements SequenceListener {
   private SpeechTestPanel2 panel;

   SpeechResponseHandler(SpeechTestPanel2 panel) {
      this.panel = panel;
   }

   @Override
   public final void onStepBegin(String text, int index) {
      this.panel.promptLabel.setText(SpeechTestPanel2.wrapText(text));
      // The index is 1-based: word N goes to slot N-1, and the response to word N-1 goes to slot
      // N-2.
      this.panel.trial.words[index - 1] = text;
      if (index > 1) {
         this.panel.trial.typedResponses[index - 2] = this.panel.responseField.getText();
      }

      this.panel.wordCount = index;
      this.panel.countLabel.setText(this.panel.countPrefix + index);
      this.panel.responseField.setText("");
   }

   @Override
   public final void onSequenceComplete(int i) {
      System.out.println("complete: " + i + " - " + this.panel.responseField.getText());
      if (i > 0) {
         this.panel.trial.typedResponses[i - 1] = this.panel.responseField.getText();
      }

      if (this.panel.completionListener != null) {
         this.panel.completionListener.onComplete();
      }
   }
}
