/*
 * A login screen that collects either an email address or a mobile number, validates it locally,
 * and asks the host activity (LoginListener) to send a one-time code. newInstance stores three
 * flags in the arguments bundle. onCreate reads them, and onCreateView uses them to choose the
 * title text and which of the two input panels is visible. After the views are bound,
 * loadUserDetails reads the stored user from the database and onCountryDefault may preset the dial
 * code and flag from its country. The public applyCountry lets the host set a country later. The
 * dial code chosen this way is sent along with the mobile number.
 */
package app.auth.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import country.Country;
import database.DatabaseHelper;

public class EmailLoginFragment extends Fragment {
    /**
     * These flags stay false unless arguments were supplied through newInstance.
     */
    private Boolean isMobileLogin = false;

    private Boolean isFromCoupon = false;

    private View rootView;
    private android.widget.TextView txtContinueMobile, txtContinueEmail, txtMobileCode;
    private Button btnEmailSubmit;
    private EditText edtEmail;
    private LinearLayout layoutOpenCountries;
    private LoginListener listener;
    private UserDetails userDetails;
    private LinearLayout layoutMobile, layoutEmail;
    private EditText edtMobile;
    private Button btnMobileSubmit;
    private TextView txtViewContact, txTitle;
    private LinearLayout layoutContact;
    private ImageView imgFlag, back_btn;
    /**
     * Bundle keys: newInstance writes them and onCreate reads them back, so the two sides must use
     * the same constants.
     */
    private static final String ARG_MOBILE_LOGIN = "arg_mobile_login";
    private static final String ARG_FROM_COUPON = "arg_from_coupon";
    private static final String ARG_FROM_LIBRARY_CARD = "arg_from_library_card";

    private Boolean isFromLibraryCard = false;

    public EmailLoginFragment() {
        // Required empty public constructor
    }
    /**
     * Dial code sent with the mobile number; it stays empty until applyCountry runs, and an empty
     * code is then sent unchanged.
     */
    private String countryCode ="";
    /**
     * Put flags in the arguments rather than in fields so that they survive the fragment being
     * recreated by the framework.
     */
    public static EmailLoginFragment  newInstance(boolean isMobile, boolean isFromCoupon, boolean isFromLibraryCard){
        EmailLoginFragment fragment = new EmailLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_MOBILE_LOGIN, isMobile);
        bundle.putBoolean(ARG_FROM_COUPON, isFromCoupon);
        bundle.putBoolean(ARG_FROM_LIBRARY_CARD, isFromLibraryCard);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement LoginListener; otherwise this cast throws.
        listener = (LoginListener)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, for example when the public constructor is used directly, all three
        // flags keep their false defaults.
        if (getArguments() != null) {
            isMobileLogin = getArguments().getBoolean(ARG_MOBILE_LOGIN);
            isFromCoupon = getArguments().getBoolean(ARG_FROM_COUPON);
            isFromLibraryCard = getArguments().getBoolean(ARG_FROM_LIBRARY_CARD);
        }
        AppUtils.trackScreen(getContext(), "Email Login Page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         rootView =  inflater.inflate(
            R.layout.fragment_email_mob_new, container, false);
        // Every view is looked up before any listener or text is set, because the handlers below
        // use these fields.
        layoutOpenCountries = rootView.findViewById(R.id.layout_open_countries);
        layoutEmail = rootView.findViewById(R.id.layoutEmail);
        layoutMobile = rootView.findViewById(R.id.layoutMobile);
        layoutContact = rootView.findViewById(R.id.layout_contact_us);
        txtContinueMobile = rootView.findViewById(R.id.txt_continue_mobile);
        // Both switch links start hidden; their handlers swap the panels only if something makes
        // the links visible.
        txtContinueMobile.setVisibility(View.GONE);
        txtContinueEmail = rootView.findViewById(R.id.txt_continue_email);
        txtContinueEmail.setVisibility(View.GONE);
        txtMobileCode = rootView.findViewById(R.id.txt_mobile_code);
        btnEmailSubmit = rootView.findViewById(R.id.btn_email_submit);
        btnMobileSubmit = rootView.findViewById(R.id.btn_mobile_submit);
        edtEmail = rootView.findViewById(R.id.edt_email);
        edtMobile = rootView.findViewById(R.id.edt_mobile);
        txtViewContact = rootView.findViewById(R.id.txt_contact_us);
        txTitle = rootView.findViewById(R.id.txt_title_email_mob);
        imgFlag = rootView.findViewById(R.id.img_flag);
        back_btn = rootView.findViewById(R.id.back);
        // A local view, captured by the click handlers below, which change its text even though it
        // starts hidden.
        TextView txtVerify = rootView.findViewById(R.id.verify_txt);
        txtVerify.setVisibility(View.GONE);
        // The coupon title takes priority over the library card title, so if both flags are true
        // the coupon text is shown.
        if(isFromCoupon){
            txTitle.setText("Start reading by providing your email address and redeeming your access code");
        }else{
            if(isFromLibraryCard){
                txTitle.setText("Start reading by providing your email address and library card details");
            }else {
                txTitle.setText("Start reading by providing the email address registered with your organization");
            }
        }

        // The mobile-login flag alone decides which panel is visible and which verify text is set.
        if (!isMobileLogin) {
            layoutMobile.setVisibility(View.VISIBLE);
            layoutEmail.setVisibility(View.GONE);
            txtVerify.setText("Once you verify your mobile number, you'll be able to read thousands of magazines, newspapers and journals");
        }else{
            layoutMobile.setVisibility(View.GONE);
            layoutEmail.setVisibility(View.VISIBLE);
            txtVerify.setText("Once you verify your email address, you'll be able to read thousands of magazines, newspapers and journals");
        }


        // The country picker is handled entirely by the host; this fragment only asks for it to be
        // opened.
        layoutOpenCountries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null!=listener){
                    listener.openCountryPicker();
                }
            }
        });
        txtContinueMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries to preset the dial code from the stored country before showing the mobile
                // panel; this only has an effect when the mobile-login flag is false.
                onCountryDefault();
                layoutMobile.setVisibility(View.VISIBLE);
                layoutEmail.setVisibility(View.GONE);
                txtVerify.setText("Once you verify your mobile number, you'll be able to read thousands of magazines, newspapers and journals");

            }
        });
        txtContinueEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutMobile.setVisibility(View.GONE);
                layoutEmail.setVisibility(View.VISIBLE);
                txtVerify.setText("Once you verify your email address, you'll be able to read thousands of magazines, newspapers and journals");

            }
        });
        btnMobileSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The network is checked first, so when offline only the no_internet error is
                // shown and the input is never validated.
                if(AppUtils.isNetworkAvailable(getActivity())) {
                    // The empty check, isValidMobile and the request all use the trimmed text.
                    // For example, "  12345  " is checked as "12345" and rejected.
                    if (!edtMobile.getText().toString().trim().isEmpty()) {
                        if (isValidMobile(edtMobile.getText().toString().trim())) {
                            if (null != listener) {
                                // countryCode may still be empty here if no country was applied.
                                listener.sendMobileOtp(countryCode, edtMobile.getText().toString().trim());
                            }
                        } else {
                            if (null != listener) {
                                // Both error paths go through showError2 with a string resource,
                                // so the host decides how to display them.
                                listener.showError2(getResources().getString(R.string.mobile_number_invalid));
                            }
                        }
                    } else {
                        if (null != listener) {
                            listener.showError2(getResources().getString(R.string.mobile_number_empty));
                        }
                    }
                }
                else {
                    if (null != listener) {
                        listener.showError2(getActivity().getString(com.evrorex.maglibrary.R.string.no_internet));
                    }
                }
            }
        });
        btnEmailSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is tracked before any check, so every tap is logged, including taps
                // made offline or with invalid input.
                AppUtils.trackEvent(getContext(), "Email - Submit", "Email Login Page",
                    "Otp Page");
                if(AppUtils.isNetworkAvailable(getActivity())) {
                    // The empty check uses untrimmed text, so whitespace-only input skips the
                    // empty-email message and reaches isValidEmail as an empty string.
                    if (!edtEmail.getText().toString().isEmpty()) {
                        if (AppUtils.isValidEmail(edtEmail.getText().toString().trim())) {
                            if (null != listener) {
                                // The two middle flags are always passed as false here; only the
                                // library-card flag comes from the arguments.
                                listener.sendEmailOtp(edtEmail.getText().toString().trim(), false, false, isFromLibraryCard);
                            }
                        } else {
                            if (null != listener) {
                                listener.showError2(getResources().getString(R.string.invalid_emailid));
                            }
                        }
                    } else {
                        if (null != listener) {
                            listener.showError2(getResources().getString(R.string.email_id_empty));
                        }
                    }
                }
                else {
                    if (null != listener) {
                        listener.showError2(getActivity().getString(com.evrorex.maglibrary.R.string.no_internet));
                    }
                }

            }
        });

         // Tracks the tap and then asks the host to open the contact screen.
         layoutContact.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 AppUtils.trackEvent(getContext(), "Email - Contact Us", "Email Login Page",
                     "Contact Us Page");
                 if (null != listener){
                     listener.openContactUs();
                 }
             }
         });

        // Back is handed to the host; the event is logged with an empty label.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.trackEvent(getContext(), "Email - back", "Email Login Page",
                    "");
                if (null != listener){
                    listener.goBack();
                }
            }
        });

        // The HTML font tag colours only the phrase "Click here" inside the text.
        txtViewContact.setText(Html.fromHtml("For library enquiries,   <font color='#1253B5'>Click here</font>"));


        // This must run after the views are bound, because applyCountry writes to txtMobileCode
        // and imgFlag.
        loadUserDetails();
        return rootView;
    }

    /**
     * This does something only when the mobile-login flag is false and the stored user has a
     * non-empty country code. It picks the first country whose ISO code matches, ignoring case, so
     * a stored "gb" matches "GB". If no country matches, the dial code and flag are left as they
     * are.
     */
    private void onCountryDefault(){
        if(!isMobileLogin) {
            if (userDetails != null && null != userDetails.getCountry_Code() && !userDetails.getCountry_Code().equals("")) {
                List<Country> countryList = new ArrayList<>();
                for (Country c : Country.getCountries()) {
                    countryList.add(c);
                }
                // The list is a copy of Country.getCountries(); an empty list skips the search.
                if (countryList.size() > 0) {
                    for (Country country : countryList) {
                        if (country.getIsoCode().equalsIgnoreCase(userDetails.getCountry_Code())) {
                            applyCountry(country);
                            break;
                        }
                    }
                }

            }
        }
    }



    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * Updates the visible dial code, the flag and the countryCode that gets sent, all together.
     * Call it only after onCreateView, since it uses the bound views.
     */
    public void applyCountry(Country country) {
        txtMobileCode.setText(country.getDialCode());
        imgFlag.setImageResource(country.getFlagResId());
        countryCode = country.getDialCode();
    }

    /**
     * Rejects input made only of letters and accepts lengths from 7 to 13. For example, "12345"
     * fails on length, "abcdefgh" fails the pattern, and "abc1234" passes because it contains
     * digits and has 7 characters.
     */
    private boolean isValidMobile(String phone) {
        return !Pattern.matches("[a-zA-Z]+", phone) && phone.length() > 6 && phone.length() <= 13;
    }

    /**
     * Reads the stored user synchronously through DatabaseHelper, then applies its country using
     * the current value of the mobile-login flag.
     */
    private void loadUserDetails(){
        DatabaseHelper d = new DatabaseHelper(getActivity());
        d.open();
        userDetails = d.getUserDetails();
        onCountryDefault();
    }
}
