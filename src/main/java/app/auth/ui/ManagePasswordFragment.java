/*
 * Runs a screen for setting or changing the user's password through ManagePasswordTask, whose
 * replies come back in onManagePasswordResult. When the view is created it sends a type "0"
 * request with an empty password to fetch the current one. The reply chooses between "Set" wording
 * (no password known) and "Reset" wording, and the fetched value is kept for comparison. The
 * submit button validates both fields locally and then sends a type "1" request; a successful
 * reply dismisses the screen through ContactCallbacks. A non-cancelable loading dialog covers each
 * request.
 */
package app.auth.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.auth.ManagePasswordTask;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.AuthResponse;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.views.LoadingDialog;

public class ManagePasswordFragment extends Fragment implements ManagePasswordTask.ManagePasswordCallback {

    private static final String ARG_PARAM1 = "param1";

    /**
     * Read from the arguments in onCreate; stays false when no arguments were set.
     */
    private boolean isResetFlow;
    private ContactCallbacks listener;
    private LinearLayout mainLayout;
    private TextView titleText;
    private EditText newPasswordInput, confirmPasswordInput;
    /**
     * Starts empty and is replaced only by a successful type "0" reply. An empty value selects the
     * "Set" wording, and on submit it is compared with the encoded new password.
     */
    private String currentPassword = "";
    private LoadingDialog progressDialog;


    public ManagePasswordFragment() {
        // Required empty public constructor
    }

    public static ManagePasswordFragment newInstance(boolean param1) {
        ManagePasswordFragment fragment = new ManagePasswordFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    private void notifyListenerBack() {
        if (listener != null) listener.dismiss();
    }

    private void updatePassword(String newPassword, String type) {
        showProgress();
        // The type string is passed back as passwordType in onManagePasswordResult, which is how
        // the callback tells a fetch ("0") from an update ("1").
        new ManagePasswordTask().start(getActivity(), this, "" + newPassword, "" + type);
    }

    public void showProgress() {
        // Nothing is done with the dialog while the activity is missing or finishing, and show is
        // skipped if the dialog is already up, so repeated requests never stack dialogs.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public void hideProgress() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isResetFlow = getArguments().getBoolean(ARG_PARAM1);
        }
        AppUtils.trackScreen(getActivity(), "Manage Password Page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_manage_password, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (ContactCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressDialog = new LoadingDialog(getActivity());
        // Not cancelable, so the user cannot dismiss it during a request; only hideProgress closes
        // it.
        progressDialog.setCancelable(false);

        if (AppUtils.isNetworkAvailable(getActivity())) {
            // The fetch is started before the fields below are looked up, and the reply handler
            // writes to those fields.
            updatePassword("", "0");
        } else {
            Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        newPasswordInput = (EditText) view.findViewById(R.id.edt_new_password);
        confirmPasswordInput = (EditText) view.findViewById(R.id.edt_confirm_new_password);
        Button btnSubmit = (Button) view.findViewById(R.id.btn_password_submit);
        ImageView imgBack = (ImageView) view.findViewById(R.id.back);
        mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
        titleText = (TextView) view.findViewById(R.id.txt_title_reset_password);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.dismiss();
            }
        });


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.trackEvent(getContext(), "Update Password", "Manage Password Page", "Manage Password Page");
                // Both fields are checked after trimming; if either is blank, the fill-all-fields
                // toast is shown.
                if (!newPasswordInput.getText().toString().trim().isEmpty() && !confirmPasswordInput.getText().toString().trim().isEmpty()) {
                    if (!newPasswordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim())) {
                        Toast.makeText(getActivity(), "Passwords do not match, please try again", Toast.LENGTH_LONG).show();
                    } else {
                        String s = confirmPasswordInput.getText().toString().trim();
                        // split into single characters
                        String[] strings = s.split("(?!^)");
                        // The network is checked before any format rule, so when offline the
                        // offline toast is shown whatever the password looks like.
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            // Requires the first character to be an ASCII letter, so "1abc" gets
                            // the start-with-a-letter message.
                            if (strings[0].matches(".*[a-zA-Z]+.*")) {
                                // Together with the next check, this allows lengths 3 to 15: "ab"
                                // is rejected, "abc" passes, and a 16-character password is
                                // rejected.
                                if (confirmPasswordInput.getText().toString().trim().length() > 2) {
                                    if (confirmPasswordInput.getText().toString().trim().length() > 15) {
                                        Toast.makeText(getActivity(), "Password can contain up to 15 characters", Toast.LENGTH_LONG).show();
                                    } else {
                                        // currentPassword holds the value the server returned, and
                                        // it is compared with AppUtils.encodePassword of the new
                                        // password; a match stops the update with the same-as-old
                                        // message.
                                        if (!currentPassword.equals(AppUtils.encodePassword(confirmPasswordInput.getText().toString().trim()))) {
                                            updatePassword(confirmPasswordInput.getText().toString().trim(), "1");
                                        } else {
                                            Toast.makeText(getActivity(), "Your new password cannot be the same as your old password", Toast.LENGTH_LONG).show();
                                        }

                                    }
                                } else {
                                    Toast.makeText(getActivity(), "Password must contain at least 3 characters", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), "Password must start with a letter", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                        }
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_fill_all_the_feilds), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    public void onManagePasswordResult(AuthResponse result, String passwordType) {
        hideProgress();
        // Type "0" is the fetch started in onViewCreated; any other type is treated as the result
        // of an update.
        if (passwordType.equals("0")) {

            if (result != null && result.getStatus() != null
                    && (result.getStatus().equalsIgnoreCase("Success") || result.getStatus().equalsIgnoreCase("1"))) {

                // Only a status of "Success" or "1", ignoring case, replaces the stored password;
                // any other reply keeps the earlier value, which is "" at first.
                currentPassword = result.getPassword();
            }

            if (currentPassword.isEmpty()) {
                newPasswordInput.setHint("Password");
                confirmPasswordInput.setHint("Confirm Password");
                titleText.setText("Set Your Password");
            } else {
                newPasswordInput.setHint("New Password");
                confirmPasswordInput.setHint("Confirm New Password");
                titleText.setText("Reset Your Password");
            }
            // The form is revealed after every fetch reply, including a null or failed one.
            mainLayout.setVisibility(View.VISIBLE);

            // A null reply still shows the form with the "Set" wording, because currentPassword
            // stays empty, and adds a technical-glitch toast.
            if (result == null) {
                Toast.makeText(getActivity(), "" + getResources().getString(R.string.technical_glitch), Toast.LENGTH_SHORT).show();
            }
        } else {
            // For an update, success dismisses the screen. A failure ("Failure" or "0") with a
            // non-empty message shows that message. Any other status, or a null reply, shows the
            // technical-glitch toast.
            if (result != null && result.getStatus() != null) {
                if (result.getStatus().equalsIgnoreCase("Success") || result.getStatus().equalsIgnoreCase("1")) {
                    notifyListenerBack();
                } else if ((result.getStatus().equalsIgnoreCase("Failure") || result.getStatus().equalsIgnoreCase("0")) && (result.getMessage() != null && !result.getMessage().equals(""))) {
                    Toast.makeText(getActivity(), "" + result.getMessage(), Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.technical_glitch), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "" + getResources().getString(R.string.technical_glitch), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
