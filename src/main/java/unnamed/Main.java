/*
 * Sets the look and feel and the decorated-window flags before any window exists, so every frame
 * and dialog picks them up, then builds the main window on the event thread.
 */
package unnamed;

import com.formdev.flatlaf.FlatLightLaf;

import java.awt.EventQueue;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Starts the program: the light look and feel with its window decorations, then the main window,
 * which shows its own startup dialogs. The argument "noah" starts it as a module of the NOAH host
 * (AppState.debugMode).
 */
public final class Main {

    public static void main(String[] args) {
        FlatLightLaf.setup();
        JFrame.setDefaultLookAndFeelDecorated(true);
        JDialog.setDefaultLookAndFeelDecorated(true);
        // The argument must match exactly, case included.
        AppState.debugMode = Arrays.asList(args).contains("noah");
        EventQueue.invokeLater(MainWindow::getInstance);
    }
}
