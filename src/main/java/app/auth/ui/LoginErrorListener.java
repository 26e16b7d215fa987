/*
 * Declares callbacks for retrying a login step and reporting an error.
 */
package app.auth.ui;

public interface LoginErrorListener {

    public void onRetry();
    public void showError(String error);

}
