/*
 * Collects a password for an email that arrives in the arguments and hands it to the host
 * activity, or starts the forgot-password flow for the address typed in the email field. onCreate
 * reads the arguments and onCreateView only inflates the layout. onViewCreated fills the email
 * field and wires both taps. All the work goes through the LoginListener that onAttach casts from
 * the activity, and onDetach clears it.
 */
package app.auth.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.utils.AppUtils;

public class PasswordFragment extends Fragment {
	private String email;
	private String dialCode;
	private String mobile;
	private boolean isEmail;
	private boolean isSrzLogin;
	private boolean isLibraryCardLogin;
	private boolean isLink;
	private FirebaseAuth auth;
	private String verificationId;
	private LoginListener host;
	private boolean resendEnabled=true;
	private int resendTimeoutMillis = 120000; // 2:00 minute in milliseconds
	private boolean passwordRequested=false;

	public PasswordFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param email   email id
	 * @param dialCode dial code
	 * @param mobile  mobile
	 * @param isEmail is E-mail
	 * @param isSrzLogin is srz login
	 * @return A new instance of fragment PasswordFragment.
	 */
	public static PasswordFragment newInstance(String email, String dialCode, String mobile, boolean isEmail,
											   boolean isSrzLogin, boolean isLink, String verificationId,boolean isLibraryCardLogin) {
		// Stores each parameter under the keys that onCreate reads back, so the values survive the
		// system recreating the fragment.
		PasswordFragment fragment = new PasswordFragment();
		Bundle args = new Bundle();
		args.putString("email", email);
		args.putString("dial_code", dialCode);
		args.putString("mobile", mobile);
		args.putBoolean("is_email", isEmail);
		args.putBoolean("is_srz_login", isSrzLogin);
		args.putBoolean("is_library_card_login", isLibraryCardLogin);
		args.putBoolean("is_link",isLink);
		args.putString("verification_id",verificationId);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// Throws ClassCastException if the activity does not implement LoginListener.
		host = (LoginListener) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments leave the email null, so the email field starts empty.
		if (getArguments() != null) {
			email = getArguments().getString("email");
			dialCode = getArguments().getString("dial_code");
			mobile = getArguments().getString("mobile");
			isEmail = getArguments().getBoolean("is_email");
			isSrzLogin = getArguments().getBoolean("is_srz_login");
			isLibraryCardLogin = getArguments().getBoolean("is_library_card_login");
			isLink = getArguments().getBoolean("is_link");
			verificationId=getArguments().getString("verification_id");
		}
		AppUtils.trackScreen(getContext(), "Password Page");
		auth = FirebaseAuth.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_verify_password_auth, container, false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		host = null;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		EditText edtEmail = view.findViewById(R.id.edt_email);
		// The field is prefilled but editable: forgot-password uses its current text, while submit
		// still sends the email taken from the arguments.
		edtEmail.setText(email);
		TextView txtForgotPassword = view.findViewById(R.id.txtForgotPassword);

		txtForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils.trackEvent(getContext(),"Forgot Password","Email Password Page","Password Page");
				// Checks run in order: network, then non-empty, then valid format. Only a trimmed,
				// valid address reaches the host's sendEmailOtp, and each failed check shows its
				// own message.
				if (AppUtils.isNetworkAvailable(getActivity())) {
					if (!edtEmail.getText().toString().isEmpty()) {
						if (AppUtils.isValidEmail(edtEmail.getText().toString().trim())) {
							if(host!=null){
								host.sendEmailOtp(edtEmail.getText().toString().trim(),false,true,false);
							}
						} else {
							if (host != null) {
								host.showError2(getResources().getString(R.string.invalid_emailid));
							}
						}

					} else {
						if (host != null) {
							host.showError2(getResources().getString(R.string.email_id_empty));
						}
					}
				} else {
					if (host != null) {
						host.showError2(getActivity().getString(R.string.no_internet));
					}
				}
			}
		});

		Button btnPasswordSubmit = view.findViewById(R.id.btn_password_submit);
		EditText edtPassword = view.findViewById(R.id.edt_password);

		btnPasswordSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils.trackEvent(getContext(),"Submit Password","Email Password Page","Password Page");
				// Only a non-blank password is sent. It is trimmed and passed through
				// AppUtils.encodePassword, then sent with "1" and an empty code in the positions
				// where the OTP screen sends "0" and the typed code. The forgot-password flag is
				// always false here.
				if (!edtPassword.getText().toString().trim().isEmpty()) {
						host.proceedLogin("", email, "", "", isEmail, isSrzLogin, null,"","1",
										AppUtils.encodePassword(""+(edtPassword.getText().toString().trim())), false,isLibraryCardLogin);
				} else {
					host.showError2(getActivity().getString(R.string.password_cannotbe_empty));
				}
			}
		});
	}
}
