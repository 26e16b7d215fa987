/*
 * Redeems an access code. The entered text goes to ValidateCouponTask with an open DatabaseHelper,
 * and onCouponResult shows either success or the server's message. The submit button stays
 * disabled from the request until the result arrives. The retry link, shown only after a failure,
 * clears the form through refreshCoupons. A code can be set before the view exists, through
 * setCouponCode or the couponCode argument, and is copied into the field once the view is created.
 */
package app.library;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrorex.maglibrary.HomeActivity;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.SettingsActivity;
import com.evrorex.maglibrary.models.AuthResponse;

import app.auth.ValidateCouponTask;
import database.DatabaseHelper;

/**
 * The coupon page of the settings: the user enters an access code and redeems it. A redeemed
 * coupon links the user to its library, so the other settings pages are refreshed afterwards.
 */
public class CouponFragment extends Fragment implements ValidateCouponTask.CouponCallback {

    /**
     * Holds a pending code so that a value set before onCreateView is not lost.
     */
    private String couponCode;
    private EditText codeEdit;
    private TextView statusText;
    private TextView retryText;
    private Button submitButton;
    private DatabaseHelper database;

    private CouponListener listener;

    public interface CouponListener {
        void onDatePickerRequested();

        void onBackRequested();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement CouponListener, or this cast throws ClassCastException
        // when the fragment attaches.
        listener = (CouponListener) context;
    }

    /**
     * Works before or after the view exists: the code is always stored, and written to the field
     * only once the field has been created.
     */
    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
        if (codeEdit != null) {
            codeEdit.setText(couponCode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reedem_coupon, container, false);
        ImageView backButton = view.findViewById(R.id.imgBack);
        retryText = view.findViewById(R.id.txt_coupon_retry);
        statusText = view.findViewById(R.id.txt_coupon_status);
        codeEdit = view.findViewById(R.id.edit_coupon_code);
        submitButton = view.findViewById(R.id.btn_coupon_submit);
        Button continueButton = view.findViewById(R.id.btn_coupon_continue);

        // A code from setCouponCode takes precedence over the couponCode argument.
        if (couponCode == null && getArguments() != null) {
            couponCode = getArguments().getString("couponCode");
        }
        if (couponCode != null) {
            codeEdit.setText(couponCode);
        }
        statusText.setVisibility(View.GONE);
        retryText.setVisibility(View.GONE);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemCoupon();
            }
        });
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCoupons();
            }
        });
        // Back and continue share one listener, so both leave the page through onBackRequested.
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackRequested();
                }
            }
        };
        backButton.setOnClickListener(closeListener);
        continueButton.setOnClickListener(closeListener);
        return view;
    }

    private void redeemCoupon() {
        // The code is trimmed before sending, so surrounding spaces do not count; an input of only
        // blanks gets the empty-code message without a request.
        String code = codeEdit.getText().toString().trim();
        if (code.isEmpty()) {
            showStatus(getString(R.string.coupon_code_empty), false);
            return;
        }
        if (database == null) {
            database = new DatabaseHelper(getActivity());
        }
        if (!database.getDatabase().isOpen()) {
            database.open();
        }
        // Stays disabled until onCouponResult, so a second tap cannot send the same code again.
        submitButton.setEnabled(false);
        new ValidateCouponTask().start(getActivity(), this, true, code, database);
    }

    @Override
    public void onCouponResult(AuthResponse response, boolean isEmail, String email, String cc, String mobile) {
        // The task may report after the fragment is gone, in which case nothing is touched.
        if (!isAdded()) {
            return;
        }
        submitButton.setEnabled(true);
        // Success is matched ignoring case. A failure prefers the server's message and falls back
        // to the technical glitch text when that message is null or empty.
        if (response != null && "Success".equalsIgnoreCase(response.getStatus())) {
            showStatus("Your coupon has been successfully redeemed!", true);
            // The redeemed library is kept where the account page and Home read the user's libraries.
            HomeActivity.storeLibraries(getActivity(), database, response);
            // Only a SettingsActivity host has the pager whose other pages must show the new
            // library.
            if (getActivity() instanceof SettingsActivity) {
                ((SettingsActivity) getActivity()).refreshPager();
            }
        } else if (response != null && response.getMessage() != null && !response.getMessage().isEmpty()) {
            showStatus(response.getMessage(), false);
        } else {
            showStatus(getString(R.string.technical_glitch), false);
        }
    }

    private void showStatus(String message, boolean success) {
        statusText.setText(message);
        statusText.setVisibility(View.VISIBLE);
        // The retry link appears only after a failure.
        retryText.setVisibility(success ? View.GONE : View.VISIBLE);
    }

    /**
     * Clears the entered code so another coupon can be redeemed; the last status stays shown.
     */
    public void refreshCoupons() {
        if (codeEdit == null) {
            return;
        }
        couponCode = null;
        codeEdit.setText("");
        submitButton.setEnabled(true);
        retryText.setVisibility(View.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in redeemCoupon, if one was ever created.
        if (database != null) {
            database.close();
        }
    }
}
