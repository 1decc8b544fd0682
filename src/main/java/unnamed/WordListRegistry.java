/*
 * Holds two groups of word lists, chosen by a primary flag, and finds a list by name or returns
 * the group's names in order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class WordListRegistry {
   public final ArrayList firstLists = new ArrayList();
   public final ArrayList secondLists = new ArrayList();

   /**
    * Returns the words of the first list whose name matches ignoring case, or null when none does.
    */
   public final ArrayList findList(String name, boolean primary) {
      ArrayList lists = primary ? this.firstLists : this.secondLists;
      Iterator it = lists.iterator();

      WordList list;
      do {
         if (!it.hasNext()) {
            return null;
         }

         list = (WordList)it.next();
      } while (!name.equalsIgnoreCase(list.name));

      return list.words;
   }

   public final ArrayList getLists(boolean primary) {
      return primary ? this.firstLists : this.secondLists;
   }

   public final String[] listNames(boolean primary) {
      ArrayList lists = this.getLists(primary);
      String[] names = new String[lists.size()];

      for (int i = 0; i < lists.size(); i++) {
         names[i] = ((WordList)lists.get(i)).name;
      }

      return names;
   }
}
