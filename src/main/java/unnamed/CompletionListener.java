/*
 * Run when a word sequence ends, after its last response is stored.
 */
package unnamed;

public interface CompletionListener {
   void onComplete();
}
