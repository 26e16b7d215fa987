/*
 * Runs the login landing screen, which picks one of two option sets from saved preferences and
 * forwards each choice to the host activity's LoginListener. If both a dynamic-link URL and a
 * title are stored, a single "Continue with <title>" option replaces the Srz, email and
 * access-code options, and tapping it opens WebLoginActivity with that URL. The fragment also
 * defines Firebase phone-verification callbacks: the verification id from onCodeSent is kept in a
 * field, and an SMS code that arrives in onVerificationCompleted is paired with it into a
 * credential and signed in through FirebaseAuth. A DatabaseHelper is opened while the views are
 * built and closed in onDestroyView.
 */
package app.auth.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.Gson;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.WebLoginActivity;
import com.evrorex.maglibrary.models.CheckSyncResponse;
import com.evrorex.maglibrary.task.CheckSyncTask;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.views.LoadingDialog;
import database.DatabaseHelper;

import java.util.HashMap;

public class LoginHomeFragment extends Fragment implements CheckSyncTask.CheckSyncCallback {

    private View rootView;
    private TextView txtContactUs,textDynamicLinkLogin;
    private LinearLayout layoutContactUs, layoutAccessCode, layoutContinueSrz, layoutContinueEmail, layoutDynamicLinkLogin,layoutLibraryCardLogin;
    private LoginListener listener;
    private NestedScrollView loginScrollLayout;
    private FirebaseAuth firebaseAuth;
    /**
     * Empty until onCodeSent stores the id Firebase returns; signInWithCode pairs this value with
     * the SMS code, so a code that arrives earlier is paired with "".
     */
    private String verificationId = "";
    private DatabaseHelper dialogHelper;
    private LoadingDialog progressDialog;
    private WebView webView;
    private boolean dynamicLinkEnabled = false;

    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onVerificationFailed(@NonNull FirebaseException e) {
        }

        @Override
        public void onCodeSent(@NonNull String s, @NonNull PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            // Stored so that a later onVerificationCompleted can build its credential from this
            // id.
            verificationId = s;
        }

        @Override
        public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {
            // getSmsCode can return null, and only a non-null code leads to a sign-in attempt;
            // otherwise the completed credential is not used here.
            String code = phoneAuthCredential.getSmsCode();
            Log.v("LoginHomeFragment", "Received");
            if (code != null) {
                signInWithCode(code, verificationId);
            }
        }
    };

    public LoginHomeFragment() {
        // Required empty public constructor
    }

    private void initViews() {
        layoutContinueSrz = rootView.findViewById(R.id.layout_continue_srz);
        layoutContinueEmail = rootView.findViewById(R.id.layout_continue_email);
        layoutContactUs = rootView.findViewById(R.id.layout_contact_us);
        txtContactUs = rootView.findViewById(R.id.txt_contact_us);
        layoutAccessCode = rootView.findViewById(R.id.layout_access_code);
        layoutDynamicLinkLogin = rootView.findViewById(R.id.layout_dynamic_link_login);
        layoutLibraryCardLogin = rootView.findViewById(R.id.layout_library_card_login);
        textDynamicLinkLogin = rootView.findViewById(R.id.text_dynamic_link_login);

        // Opened on each view creation and closed and nulled in onDestroyView, so every open is
        // paired with one close.
        dialogHelper = new DatabaseHelper(requireContext());
        dialogHelper.open();

        // Both the URL and the title must be present and non-empty. If, for example, only the URL
        // is stored, the regular Srz, email and access-code options are shown instead.
        if(AppPreferences.getInstance(getContext()).getString("dynamicLinkUrl")!=null && !TextUtils.isEmpty(AppPreferences.getInstance(getContext()).getString("dynamicLinkUrl")) && AppPreferences.getInstance(getContext()).getString("dynamicLinkTitle")!=null && !TextUtils.isEmpty(AppPreferences.getInstance(getContext()).getString("dynamicLinkTitle"))) {
            layoutContinueEmail.setVisibility(View.GONE);
            layoutAccessCode.setVisibility(View.GONE);
            layoutContinueSrz.setVisibility(View.GONE);
            layoutDynamicLinkLogin.setVisibility(View.VISIBLE);
            // The stored title is used as it is, so a saved title "City Library" produces
            // "Continue with City Library".
            textDynamicLinkLogin.setText("Continue with " + AppPreferences.getInstance(getContext()).getString("dynamicLinkTitle"));
            // Set only in this branch; otherwise the field keeps its default of false.
            dynamicLinkEnabled = true;
        } else {
            layoutContinueEmail.setVisibility(View.VISIBLE);
            layoutAccessCode.setVisibility(View.VISIBLE);
            layoutContinueSrz.setVisibility(View.VISIBLE);
            layoutDynamicLinkLogin.setVisibility(View.GONE);
        }

        layoutContinueSrz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the Srz option checks the network; when offline it shows a toast and does
                // not call the listener.
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    AppUtils.trackEvent(getContext(), "Login - Srz", "Login Page", "Srz Login Page");
                    if (listener != null) {
                        listener.showEmailLogin();
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        layoutContinueEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.trackEvent(getContext(), "Login - Email", "Login Page", "Email Login Page");
                if (listener != null) {
                    // The three flags are passed as (true, false, false); what they select is
                    // decided by the LoginListener implementation.
                    listener.openLoginOptions(true, false, false);
                }
            }
        });

        layoutContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.trackEvent(getContext(), "Login - Contact Us", "Login Page", "Contact Us Page");
                if (listener != null) {
                    listener.openContactUs();
                }
            }
        });

        layoutAccessCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.trackEvent(getContext(), "Login - AccessCode", "Login Page", "Email Login Pag");
                if (listener != null) {
                    // The access-code option calls hideLoading on the listener rather than opening
                    // a screen from here.
                    listener.hideLoading();
                }
            }
        });

        layoutDynamicLinkLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is read from preferences again at tap time, so the value stored then is
                // used, not the one checked in initViews.
                Intent intent = new Intent(requireActivity(), WebLoginActivity.class);
                intent.putExtra("url", AppPreferences.getInstance(getContext()).getString("dynamicLinkUrl"));
                startActivity(intent);
            }
        });

        // The library-card option is wired in both branches above and logs a property map instead
        // of the four-string trackEvent form.
        layoutLibraryCardLogin.setOnClickListener(v -> {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("OS", "Android");
            properties.put("Action", "Login - Library Card");
            properties.put("Page", "Login Page");
            properties.put("Type", "Email Login Page");
            AppUtils.trackEventProperties(requireContext(), properties);

            if(listener!=null) {
                listener.showOtpScreen();
            }
        });

        // Html.fromHtml applies the font tag, so only "Click here" is drawn in the given color.
        txtContactUs.setText(Html.fromHtml("For library enquiries,   <font color='#1253B5'>Click here</font>"));

    }

    public static LoginHomeFragment newInstance(String param1, String param2) {
        LoginHomeFragment fragment = new LoginHomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.trackScreen(getContext(),"Login Page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_login_home_new, container, false);
        progressDialog = new LoadingDialog(requireContext());
        webView = rootView.findViewById(R.id.webview);
        loginScrollLayout = rootView.findViewById(R.id.layout_login);
        initViews();
        // FirebaseAuth is obtained only here, so signInWithCredential, which dereferences it,
        // works only after onCreateView has run.
        firebaseAuth = FirebaseAuth.getInstance();
        return rootView;
    }

    private void signInWithCredential(@NonNull PhoneAuthCredential phoneAuthCredential) {
        // The outcome arrives in the completion listener. On success the user is read from the
        // task result and logged; on failure nothing is reported.
        firebaseAuth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    String ddd = new Gson().toJson(task.getResult().getUser());
                    FirebaseUser currentUser = task.getResult().getUser();
                    String userdddd = new Gson().toJson(currentUser);
                    Log.v("OTPFragment", "result");
                    Log.v("OTPFragment", "result after ");
                }
            }
        });
    }

    private void signInWithCode(String code, String verId) {
        // Builds the credential from the verification id and the code; before onCodeSent has run,
        // the id is the initial "".
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verId, code);
        signInWithCredential(credential);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialogHelper != null) {
            dialogHelper.close();
            dialogHelper = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting activity does not implement LoginListener.
        listener = (LoginListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (null != listener) {
            listener = null;
        }
    }

    @Override
    public void onCheckSyncResult(CheckSyncResponse result, String status) {
    }
}
