package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Finds what the program shows, in every open window, and clicks it the way a user would: from
 * the event thread, without waiting, since many clicks open a modal dialog.
 */
final class ScreenDriver {

    private ScreenDriver() {
    }

    static <T extends Component> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    /** The showing button (or menu item) with this text, in any window; null after millis. */
    static AbstractButton button(String text, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            for (Window w : Window.getWindows()) {
                for (AbstractButton b : find(w, AbstractButton.class)) {
                    if (b.isShowing() && text.equals(b.getText())) {
                        return b;
                    }
                }
            }
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    static void click(AbstractButton b) {
        EventQueue.invokeLater(b::doClick);
    }

    static void click(String text) throws InterruptedException {
        AbstractButton b = button(text, 10000);
        if (b == null) {
            throw new AssertionError("no button " + text);
        }
        click(b);
    }

    /** Clicks the item with this text of one of the menus of the bar. */
    static void clickMenu(JMenuBar bar, String text) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                JMenuItem item = menu.getItem(j);
                if (item != null && text.equals(item.getText())) {
                    click(item);
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /** The option pane of the message or question dialog showing now; null after millis. */
    static JOptionPane optionPane(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            for (Window w : Window.getWindows()) {
                if (w.isShowing()) {
                    List<JOptionPane> panes = find(w, JOptionPane.class);
                    if (!panes.isEmpty()) {
                        return panes.get(0);
                    }
                }
            }
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
        return null;
    }
}
