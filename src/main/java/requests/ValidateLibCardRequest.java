package requests;

/**
 * JSON body of validateLibraryCard: the library id (under "email") and the card number (under "otp").
 */
public class ValidateLibCardRequest {

    private String email;
    private String otp;

    public ValidateLibCardRequest(String email, String otp) {
        this.email = email;
        this.otp = otp;
    }
}
