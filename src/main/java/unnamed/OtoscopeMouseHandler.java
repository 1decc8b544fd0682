/*
 * Mouse behaviour for one otoscope thumbnail. A left press marks the view as dragging, and a left
 * release while dragging clears the flag and passes the view's image to its ImageViewListener. A
 * right press builds a fresh popup with select, report, delete, change-ear and cancel items, which
 * edit the shared OtoscopeHolder and AppState.testRegistry. The select, delete and change-ear
 * actions move the selected flag among holders of one channel. They store the chosen holder's
 * bytes in audiogramImage for channel 1 or in tympanogramImage for any other channel, then repaint
 * the parent panel.
 */
package unnamed;

import evertone.tests.otoscope.OtoscopeHolder;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

final class OtoscopeMouseHandler extends MouseAdapter {
    private OtoscopeView view;
    private int panelSize;
    private OtoscopeHolder holder;
    private JPanel panel;

    OtoscopeMouseHandler(OtoscopeView otoscopeView, OtoscopeHolder otoscopeHolder, JPanel parent) {
        view = otoscopeView;
        // Size passed to ColorDotIcon, giving 19-pixel menu dots (98 × 0.2 = 19.6, truncated), the
        // same size as the markers OtoscopeView draws.
        panelSize = 98;
        holder = otoscopeHolder;
        panel = parent;
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
            view.dragging = true;
            return;
        }

        if (SwingUtilities.isRightMouseButton(e)) {
            JPopupMenu menu = new JPopupMenu();
            ResourceBundle messages = AppConfig.getInstance().messages;

            JMenuItem selectItem = new JMenuItem(messages.getString("otoscope_select"),
                    new ColorDotIcon(Color.green, panelSize));
            selectItem.addActionListener(event -> {
                // Clears the first other selected holder on the same channel and stops there, so
                // only one earlier selection is cleared.
                for (OtoscopeHolder existing : AppState.testRegistry.notes) {
                    if (existing.channel == holder.channel && existing != holder && existing.selected) {
                        existing.selected = false;
                        break;
                    }
                }
                // Selecting a channel-2 holder, for example, replaces tympanogramImage with that
                // holder's bytes.
                if (holder.channel == 1) {
                    AppState.testRegistry.audiogramImage = holder.image;
                } else {
                    AppState.testRegistry.tympanogramImage = holder.image;
                }
                holder.selected = true;
                // Selecting also marks the image for the report. Both this item and the report
                // item are disabled while the holder is selected, so a selected image cannot be
                // dropped from the report here.
                holder.report = true;
                panel.repaint();
            });
            selectItem.setEnabled(!holder.selected);
            menu.add(selectItem);

            JMenuItem reportItem = new JMenuItem(messages.getString("otoscope_report"),
                    new ColorDotIcon(Color.orange, panelSize));
            reportItem.addActionListener(event -> {
                // Toggles report inclusion; reachable only for unselected holders because the item
                // is disabled otherwise.
                holder.report = !holder.report;
                panel.repaint();
            });
            reportItem.setEnabled(!holder.selected);
            menu.add(reportItem);

            JMenuItem deleteItem = new JMenuItem(messages.getString("delete"));
            deleteItem.addActionListener(event -> {
                // The holder is removed before the successor search, so the search cannot pick the
                // deleted holder.
                AppState.testRegistry.notes.remove(holder);
                panel.remove(view);

                // A deleted selected image hands its selection to the newest remaining image of the same ear
                if (holder.selected) {
                    boolean found = false;
                    // With remaining notes [A on 1, B on 2, C on 1], deleting a selected channel-1
                    // image selects C and stores its bytes in audiogramImage.
                    for (int i = AppState.testRegistry.notes.size() - 1; i >= 0; i--) {
                        OtoscopeHolder h = AppState.testRegistry.notes.get(i);
                        if (h.channel == holder.channel) {
                            h.selected = true;
                            h.report = true;
                            if (holder.channel == 1) {
                                AppState.testRegistry.audiogramImage = h.image;
                            } else {
                                AppState.testRegistry.tympanogramImage = h.image;
                            }
                            found = true;
                            break;
                        }
                    }
                    // When no holder is left on that channel, the channel's registry field is
                    // cleared to null.
                    if (!found) {
                        if (holder.channel == 1) {
                            AppState.testRegistry.audiogramImage = null;
                        } else {
                            AppState.testRegistry.tympanogramImage = null;
                        }
                    }
                }

                panel.repaint();
            });
            menu.add(deleteItem);

            JMenuItem changeEarItem = new JMenuItem(messages.getString("change_ear"));
            changeEarItem.addActionListener(event -> {
                // A selected image leaving its channel first hands the selection to the last other
                // holder there. If there is none, it clears that channel's field. The h != holder
                // test is needed because the moving holder is still in the list.
                if (holder.selected) {
                    boolean found = false;
                    for (int i = AppState.testRegistry.notes.size() - 1; i >= 0; i--) {
                        OtoscopeHolder h = AppState.testRegistry.notes.get(i);
                        if (h.channel == holder.channel && h != holder) {
                            h.selected = true;
                            h.report = true;
                            if (holder.channel == 1) {
                                AppState.testRegistry.audiogramImage = h.image;
                            } else {
                                AppState.testRegistry.tympanogramImage = h.image;
                            }
                            found = true;
                            break;
                        }
                    }
                    // Cleared after the search, so the moved holder starts unselected on its new
                    // channel unless the branch below picks it.
                    holder.selected = false;
                    if (!found) {
                        if (holder.channel == 1) {
                            AppState.testRegistry.audiogramImage = null;
                        } else {
                            AppState.testRegistry.tympanogramImage = null;
                        }
                    }
                }

                // Moving also recolours the ring. The holder becomes the new channel's selection
                // only if that channel has none: moving a channel-1 image to an empty channel 2
                // selects it and sets tympanogramImage. Any channel value other than 1 moves to 1.
                if (holder.channel == 1) {
                    holder.channel = 2;
                    view.channelColor = UiConstants.redColor;
                    if (AppState.testRegistry.tympanogramImage == null) {
                        holder.selected = true;
                        holder.report = true;
                        AppState.testRegistry.tympanogramImage = holder.image;
                    }
                } else {
                    holder.channel = 1;
                    view.channelColor = UiConstants.navyColor;
                    if (AppState.testRegistry.audiogramImage == null) {
                        holder.selected = true;
                        holder.report = true;
                        AppState.testRegistry.audiogramImage = holder.image;
                    }
                }

                panel.repaint();
                // The view's listener receives the decoded image after every ear change.
                view.listener.onView(view.image);
            });
            menu.add(changeEarItem);

            menu.addSeparator();
            // This item has no action; choosing it just closes the popup.
            menu.add(new JMenuItem(messages.getString("cancel")));
            // The popup opens at the click point in the thumbnail's own coordinates.
            menu.show(view, e.getX(), e.getY());
        }
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e) && view.dragging) {
            view.dragging = false;
            view.listener.onView(view.image);
        }
    }

    @Override
    public final void mouseExited(MouseEvent e) {
        // Leaving the thumbnail with the left button held drops the drag, so the later release
        // does not notify the listener.
        if (SwingUtilities.isLeftMouseButton(e)) {
            view.dragging = false;
        }
    }
}
