/*
 * Orders patients by last name, ignoring case, and falls back to first name on ties; the list
 * panel uses it for its last-name sort.
 */
package unnamed;

import java.util.Comparator;

final class LastNameComparator implements Comparator
{
	@Override public final int compare(Object obj1, Object obj2)
	{
		int result;
		Patient3 lhs;
		Patient3 rhs;
		
		lhs = (Patient3) obj1;
		rhs = (Patient3) obj2;
		
		if ((result = lhs.lastName.toUpperCase().compareTo(rhs.lastName.toUpperCase())) == 0)
			return lhs.firstName.toUpperCase().compareTo(rhs.firstName.toUpperCase());

		return result;
	}
}
