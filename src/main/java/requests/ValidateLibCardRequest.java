package requests;

/**
 * JSON body of validateLibraryCard: the library card number (or email) and its PIN (or OTP).
 */
public class ValidateLibCardRequest {

    private String email;
    private String otp;

    public ValidateLibCardRequest(String email, String otp) {
        this.email = email;
        this.otp = otp;
    }
}
