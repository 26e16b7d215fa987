/*
 * The host contract used by both login fragments, which cast their context to it in onAttach. It
 * covers navigation between screens, loading and error display, sending and verifying one-time
 * codes, contact submission, and finishing a login with tokens and a FirebaseUser.
 */
package app.auth.ui;

import com.google.firebase.auth.FirebaseUser;

public interface LoginListener {
    public void showLoading();

    public void hideLoading();

    public void showHome();

    public void showSuccess();

    public void showError2(String error);

    public void showCoupon();

    public void showLibraryCard();

    public void closeLogin();

    public void resetLogin();
    public void showRegistration();

    /**
     * EmailLoginFragment passes the dial code from applyCountry, which may be empty, and the
     * trimmed number after validation.
     */
    public void sendMobileOtp(String country_code, String mobile);

    /**
     * EmailLoginFragment passes the trimmed email, false for both key and isFromCoupon, and its
     * own library-card flag.
     */
    public void sendEmailOtp(String email, boolean key,boolean isFromCoupon,boolean isLibraryCode);

    public void verifyEmailOtp(String email, String otp);

    public void showMessage(String msg);

    public void openContactUs();

    public void goBack();

    public void openCountryPicker();

    public void showMobileLogin();

    public void showEmailLogin();

    public void showOtpScreen();

    /**
     * ContactUsFragment passes the trimmed field text in exactly this parameter order.
     */
    public void submitContact(String name, String institution, String designation, String
            mobile, String email, String message);

    public void openLoginOptions(boolean showMobile, boolean showLibCard, boolean showCouponCode);

    public void proceedLogin(String accessToken, String refreshToken, String readrEmail,
                             String country, boolean isVerify, boolean isCoupon, FirebaseUser user,
                             String country_code, String mobile, String code, boolean showMobile, boolean libCode);

    public void getLibDetails(String libraryCode);

    public void showTerms();
}
