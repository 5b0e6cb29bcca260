/*
 * Shows modal Swing dialogs for errors and confirmations. When no display is available, it prints
 * the title and message to the console instead, so callers never get a HeadlessException.
 */
package util;

import java.awt.HeadlessException;

import javax.swing.JOptionPane;

public class ErrorMessagePane {
	public static void showError(String message, String title, int errType) {
        try {
            // A null parent centres the dialog on the screen, and errType picks the icon.
            JOptionPane.showMessageDialog(null, message, title, errType);
        } catch (HeadlessException he) {
            System.out.println("ErrorMessagePane: failed to show error " +
                    "title > " + title +
                    ", message > " + message);
        }
    }

    public static int showErrorGetOkCancel(String message, String title, int errType) {
        // Starts as CANCEL_OPTION so that, if no dialog can be shown, the caller gets the same
        // result as a user pressing Cancel.
        int response = JOptionPane.CANCEL_OPTION;
        try {
            response = JOptionPane.showConfirmDialog(null,
                                  message, title,
                                  JOptionPane.OK_CANCEL_OPTION);
        } catch (HeadlessException he) {
            System.out.println("ErrorMessagePane: failed to show error " +
                               "title > " + title +
                               ", message > " + message);
        }

        return response;
    }

}
