/*
 * Orders patients by first name, ignoring case, and breaks ties by last name; the list panel uses
 * it when sorting in first-name mode.
 */
package unnamed;

import java.util.Comparator;

final class FirstNameComparator implements Comparator
{
    @Override public final int compare(Object obj1, Object obj2)
    {
        final Patient3 lhs = (Patient3) obj1;
        final Patient3 rhs = (Patient3) obj2;
        int result;
        
        if ((result = lhs.firstName.toUpperCase().compareTo(rhs.firstName.toUpperCase())) == 0)
            return lhs.lastName.toUpperCase().compareTo(rhs.lastName.toUpperCase());

        return result;
    }
}
