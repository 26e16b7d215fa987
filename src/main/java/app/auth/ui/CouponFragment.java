/*
 * Runs a coupon-code screen: it inflates its layout, wires four click handlers, and reports each
 * user action to the hosting activity through a LoginListener cast from the context in onAttach.
 * The submit handler passes the trimmed code to the listener. The public showStatus method
 * switches the screen into a result state, showing either a retry link or a continue button. Retry
 * clears the input and brings back the submit button. Each handler logs an analytics event through
 * AppUtils, and each listener call is skipped once onDetach has cleared the listener.
 */
package app.auth.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.utils.AppUtils;

public class CouponFragment extends Fragment {


    /**
     * Assigned in onCreateView before initViews runs, so every findViewById call in initViews has
     * an inflated view to search.
     */
    private View rootView;
    private Button submitButton,continueButton;
    private EditText couponInput;
    private ImageView backButton;
    /**
     * Kept from onAttach so analytics calls have a context; Android runs onAttach before onCreate,
     * so the trackScreen call in onCreate already sees it.
     */
    private Context context;
    private TextView retryText,statusText;
    private LoginListener listener;

    private void initViews() {
        backButton = rootView.findViewById(R.id.imgBack);
        retryText = rootView.findViewById(R.id.txt_coupon_retry);
        statusText = rootView.findViewById(R.id.txt_coupon_status);
        couponInput = rootView.findViewById(R.id.edit_coupon_code);
        submitButton = rootView.findViewById(R.id.btn_coupon_submit);
        continueButton = rootView.findViewById(R.id.btn_coupon_continue);

        // The status line stays hidden until showStatus supplies a result text.
        statusText.setVisibility(View.GONE);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network check comes first, so with no connection the offline message is
                // shown even when the field is also empty.
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    // The check and the code passed on both use the trimmed text, so input of
                    // only spaces shows the empty-code error.
                    if (!couponInput.getText().toString().trim().isEmpty()) {
                        AppUtils.trackEvent(context,"Redeem - Submit","Redeem Page","");
                        if (listener != null) {
                            listener.showMessage(couponInput.getText().toString().trim());
                        }
                    } else {
                        if (listener != null) {
                            listener.showError2(getResources().getString(R.string.coupon_code_empty));
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.showError2(getResources().getString(R.string.please_check_your_internet));
                    }
                }
            }
        });

        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    // Unlike submit, this check does not trim, so a field holding only spaces
                    // counts as non-empty and gets cleared instead of raising the empty-code
                    // error.
                    if (!couponInput.getText().toString().isEmpty()) {
                        AppUtils.trackEvent(context,"Redeem - Retry","Redeem Page","");
                        // Clearing the text and hiding the status and retry views while showing
                        // submit again returns the screen to the state initViews leaves it in.
                        couponInput.setText("");
                        retryText.setVisibility(View.GONE);
                        statusText.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                    } else {
                        if (listener != null) {
                            listener.showError2(getResources().getString(R.string.coupon_code_empty));
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.showError2(getResources().getString(R.string.please_check_your_internet));
                    }
                }
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue and back log and notify the listener without any network check.
                AppUtils.trackEvent(context,"Redeem - Continue","Redeem Page","");
                if(listener!=null){
                    listener.showLoading();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.trackEvent(context,"Redeem - back","Redeem Page","");
                if(listener!=null){
                    listener.showSuccess();
                }
            }
        });
    }

    public static CouponFragment newInstance() {
        CouponFragment fragment = new CouponFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.trackScreen(context,"Redeem Page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_reedem_coupon, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Needs onCreateView to have run, since it uses the bound views. Failure shows retry and hides
     * continue, success shows continue and hides retry, and submit is hidden in both cases until
     * Retry restores it. For example, showStatus("Invalid code", false) leaves the status text,
     * drawn in the failure color, and the retry link.
     */
    public void showStatus(String text, boolean isSuccess) {
        if (!isSuccess) {
            retryText.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            statusText.setTextColor(Color.parseColor("#F04943"));
        } else {
            retryText.setVisibility(View.GONE);
            continueButton.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
            statusText.setTextColor(Color.parseColor("#479F39"));
        }
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(text);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the hosting activity does not implement
        // LoginListener.
        listener = (LoginListener) context;
        this.context = context;
    }

    @Override
    public void onDetach() {
        // With the listener cleared, a click that arrives after detach only logs its event and
        // calls nothing on the activity.
        super.onDetach();
        if (null != listener) {
            listener = null;
        }
    }
}
