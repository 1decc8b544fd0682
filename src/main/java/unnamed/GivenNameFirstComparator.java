/*
 * Orders Patient3 objects by first name, ignoring case by upper-casing both, and falls back to
 * last name when first names match, so Ann Smith sorts before Ann Taylor.
 */
package unnamed;

import java.util.Comparator;

final class GivenNameFirstComparator implements Comparator {
   @Override
   public final int compare(Object object, Object o) {
      int compareTo;
		if ((compareTo = ((Patient3) object).firstName.toUpperCase().compareTo(((Patient3)o).firstName.toUpperCase())) == 0) {
         return ((Patient3) object).lastName.toUpperCase().compareTo(((Patient3)o).lastName.toUpperCase());
      }
      return compareTo;
   }
}
