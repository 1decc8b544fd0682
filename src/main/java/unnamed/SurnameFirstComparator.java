/*
 * Orders Patient3 objects by last name, ignoring case by upper-casing both, and falls back to
 * first name when last names match, so Smith Ann sorts before Smith Bob.
 */
package unnamed;

import java.util.Comparator;

final class SurnameFirstComparator implements Comparator {
   @Override
   public final int compare(Object object, Object o) {
      int compareTo;
		if ((compareTo = ((Patient3) object).lastName.toUpperCase().compareTo(((Patient3)o).lastName.toUpperCase())) == 0) {
         return ((Patient3) object).firstName.toUpperCase().compareTo(((Patient3)o).firstName.toUpperCase());
      }
      return compareTo;
   }
}
