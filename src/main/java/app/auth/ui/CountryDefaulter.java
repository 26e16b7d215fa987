/*
 * Declares one no-argument callback, onCountryDefault, for an implementer to supply.
 */
package app.auth.ui;

public interface CountryDefaulter {
    public void onCountryDefault();
}
