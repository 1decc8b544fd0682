package unnamed;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Comparator used to sort the list of patient sessions by date in descending order (most recent first).
 *
 * @see SessionListPanel
 */
final class DateDescendingComparator implements Comparator {
    /**
     * Parses sortKey as dd/MM/yyyy and returns later dates first. A new format is built on each
     * call because SimpleDateFormat is not thread-safe. Any parse failure compares as equal (0).
     */
    private static int compareDates(Patient2 p1, Patient2 p2) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            Date d1 = format.parse(p1.sortKey);
            Date d2 = format.parse(p2.sortKey);
            return d2.compareTo(d1);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public final int compare(Object left, Object right) {
        return compareDates((Patient2) left, (Patient2) right);
    }
}
