/*
 * Runs the error screen for a failed Srz login, offering alternatives that are forwarded to the
 * host activity's LoginListener: the access-code button calls hideLoading, the try-another-account
 * button calls showCoupon, and back calls goBack. The contact-us row instead starts
 * WebPageActivity directly, with a fixed support URL in the "url" extra. Views are bound in
 * onCreateView, and the listener is cast from the context in onAttach and cleared in onDetach.
 */
package app.auth.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.pdf.WebPageActivity;
import com.evrorex.maglibrary.utils.AppUtils;

public class SrzFailedFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the "param1" and "param2" arguments in onCreate; both stay null when the
     * fragment has no arguments.
     */
    private String errorType,errorMessage;
    private View rootView;
    private TextView enquiryText;
    private Button accessCodeButton,tryAnotherButton;
    private ImageView backButton;
    private Context context;
    private LinearLayout contactUsLayout;
    private LoginListener listener;

    public SrzFailedFragment() {
        // Required empty public constructor
    }

    /**
     * Must run after rootView is inflated, because every lookup searches that view.
     */
    private void bindViews() {
        tryAnotherButton = rootView.findViewById(R.id.btn_try_another_account);
        accessCodeButton = rootView.findViewById(R.id.btn_access_code);
        backButton = rootView.findViewById(R.id.back);
        contactUsLayout = rootView.findViewById(R.id.layout_contact_us);
        enquiryText = rootView.findViewById(R.id.txt_contact_us);
        // Html.fromHtml applies the font tag, so only "Click here" takes the given color.
        enquiryText.setText(Html.fromHtml("For library enquiries,   <font color='#1253B5'>Click here</font>"));

        // Each button logs its event first and then checks for a listener, so a tap after onDetach
        // only logs.
        accessCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.trackEvent(getContext(), "Srz Error - Access Code", "Srz Error Page", "Email Login Page");
                if (listener != null) {
                    listener.hideLoading();
                }
            }
        });

        tryAnotherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.trackEvent(getContext(), "Srz Error - Try Other", "Srz Error Page", "");
                if (listener != null) {
                    listener.showCoupon();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.trackEvent(getContext(), "Srz Error - back", "Srz Error Page", "");
                if (listener != null) {
                    listener.goBack();
                }
            }
        });

        contactUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened here rather than through the listener, with the support page passed under
                // the "url" extra.
                Intent intent = new Intent(getActivity(), WebPageActivity.class);
                intent.putExtra("url", "https://mobile.example/support/librarySupport");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getString returns null for a missing key, so a partly filled Bundle leaves
            // that field null.
            errorType = getArguments().getString(ARG_PARAM1);
            errorMessage = getArguments().getString(ARG_PARAM2);
        }
        AppUtils.trackScreen(getContext(),"Srz Error Page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_s_r_z_failed, container, false);
        bindViews();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (null != listener) {
            listener = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the hosting activity does not implement LoginListener; the
        // context is kept in a field as well.
        listener = (LoginListener) context;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
