/*
 * Declares two no-argument callbacks: one shows the contact screen, one dismisses.
 */
package app.auth.ui;

public interface ContactCallbacks {
    public void showContactUs();
    public void dismiss();
}
