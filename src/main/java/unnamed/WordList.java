/*
 * Named word list with an audio file path and its words.
 */
package unnamed;

import java.util.ArrayList;

public final class WordList {
   public String name;
   public String filePath;
   public final ArrayList words = new ArrayList();
}
