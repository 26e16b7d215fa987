/*
 * Drives the one-time-code step of sign-in for either an email or a phone number, chosen by
 * isEmail from the arguments. onCreate reads the arguments, onCreateView binds the views and wires
 * the listeners, and refreshViews shows only the email layout or the phone layout. A phone code
 * becomes a PhoneAuthCredential and goes through Firebase sign-in, then a forced ID-token fetch,
 * and only then to the host's proceedLogin. An email code goes to the host directly. A two-minute
 * CountDownTimer gates resend taps through canResend, and SendOtpTask reports a resent email code
 * back through onOtpResult.
 */
package app.auth.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.loginauth.LoginAuthActivity;
import com.evrorex.maglibrary.loginauth.OTPView;
import com.evrorex.maglibrary.models.AuthResponse;
import com.evrorex.maglibrary.utils.AppUtils;

import app.auth.SendOtpTask;

/**
 * Implements SendOtpTask.OtpCallback so that a resend started from this fragment reports back to
 * onOtpResult.
 */
public class OtpFragment extends Fragment implements SendOtpTask.OtpCallback {
	private String email;
	private String dialCode;
	private String mobile;
	private boolean isEmail;
	private boolean isSrzLogin;
	private boolean isLink;
	private FirebaseAuth auth;
	/**
	 * Paired with the typed code in signInWithCode to build the phone credential; it is set only
	 * from the arguments, so a null value there reaches PhoneAuthProvider.getCredential unchanged.
	 */
	private String verificationId;
	/**
	 * The attached activity, cast to LoginListener in onAttach and cleared in onDetach; every call
	 * to it in this class checks for null first, so callbacks that finish after detach do nothing.
	 */
	private LoginListener host;
	/**
	 * True while the countdown runs and false once it finishes; the resend tap handlers act only
	 * when it is false and a timer has been created.
	 */
	private boolean canResend=true;
	private int resendTimeoutMillis = 120000; // 2:00 minute in milliseconds
	private CountDownTimer resendTimer;
	private RelativeLayout backLayout;
	private Button emailButton, mobileButton;
	private OTPView emailOtpView,mobileOtpView;
	private TextView resendEmailText, resendMobileText, emailText, mobileText, titleText;
	private LinearLayout emailLayout, mobileLayout;
	/**
	 * Set true for credentials delivered by automatic verification and false for typed codes; on
	 * sign-in failure it adds the send-failure message before the specific error.
	 */
	private boolean otpRequested=false;
	private boolean isForgotPassword;
	private boolean libraryCardLogin;

	/**
	 * Must run after the fields are set and the views are bound; onCreateView and onOtpResult both
	 * call it. The title is hidden when isLink is set.
	 */
	private void refreshViews() {
		if (isEmail) {
			mobileLayout.setVisibility(View.GONE);
			emailLayout.setVisibility(View.VISIBLE);
			emailText.setText("Enter the OTP sent to you at " + email);
		} else {
			mobileLayout.setVisibility(View.VISIBLE);
			emailLayout.setVisibility(View.GONE);
			mobileText.setText("Enter the OTP sent to you at " + dialCode + " " + mobile);
		}
		if (isLink) {
			titleText.setVisibility(View.GONE);
		} else {
			titleText.setVisibility(View.VISIBLE);
		}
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
	 * @return A new instance of fragment OtpFragment.
	 */
	public static OtpFragment newInstance(String email, String dialCode, String mobile, boolean isEmail,
										  boolean isSrzLogin, boolean isLink,String verificationId,boolean isForgotPassword,boolean libraryCardLogin) {
		// Packs every parameter into the arguments Bundle under the keys that onCreate reads back,
		// so the values survive the system recreating the fragment.
		OtpFragment fragment = new OtpFragment();
		Bundle args = new Bundle();
		args.putString("email", email);
		args.putString("dial_code", dialCode);
		args.putString("mobile", mobile);
		args.putBoolean("is_email", isEmail);
		args.putBoolean("is_srz_login", isSrzLogin);
		args.putBoolean("is_link",isLink);
		args.putBoolean("is_forgot_password",isForgotPassword);
		args.putBoolean("library_card_login",libraryCardLogin);
		args.putString("verification_id",verificationId);
		fragment.setArguments(args);
		return fragment;
	}

	private void showKeyboard(View view) {
		// The view is focused first because showSoftInput attaches the keyboard to the focused
		// view.
		view.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	private void signInWithCredential(PhoneAuthCredential credential) {
		// The host is told to show home before the asynchronous sign-in result is known; the
		// outcome arrives later through the listeners below.
		if(host!=null){
			host.showHome();
		}
		auth.signInWithCredential(credential)
				.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(@NonNull Task<AuthResult> task) {
						if (task.isSuccessful()) {
							// Sign in success, update UI with the signed-in user's information
							FirebaseUser user = task.getResult().getUser();
							// A successful sign-in does not go straight to the host; it continues
							// to a forced token refresh first.
							verifyUserToken(user);
						}
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
						if (host != null) {
							// A failed automatic credential shows the send-failure message and
							// then a second message, so in that case the host receives two errors.
							if(otpRequested){
								host.showError2(getResources().getString(R.string.failed_to_send_otp));
							}
							// Firebase raises this exception type for a wrong or expired code, and
							// it maps to the invalid-OTP string; any other failure shows its raw
							// message.
							if (e instanceof FirebaseAuthInvalidCredentialsException) {
								host.showError2(getResources().getString(R.string.invalid_otp));
							} else {
								host.showError2("" + e.getMessage());
							}
						}
					}
				});
	}

	private void startResendTimer() {
		// Each call resets the prompt to 2:00 and builds a new timer that ticks once per second.
		canResend = true;
		if (isEmail) {
			resendEmailText.setText("Resend OTP in 2:00");
		}else{
			resendMobileText.setText("Resend OTP in 2:00");
		}
		resendTimer = new CountDownTimer(resendTimeoutMillis, 1000) {
			public void onTick(long millisUntilFinished) {
				// Update the timer text here
				String timerText;

				// Splits the remaining time into minutes and seconds. For example, 65000 ms gives
				// 1 and 5, and the zero-padding branch then shows "Resend OTP in 1:05".
				long minutes = millisUntilFinished / 60000;
				long seconds = (millisUntilFinished % 60000) / 1000;
				if (seconds < 10) {
					timerText = String.format("Resend OTP in %s:0%s", minutes, seconds);
				} else {
					timerText = String.format("Resend OTP in %s:%s", minutes, seconds);
				}
				if (isEmail) {
					resendEmailText.setText(timerText);
				} else {
					resendMobileText.setText(timerText);
				}
			}

			public void onFinish() {
				// Enable the button when the timer is finished
				canResend = false;
				if (isEmail) {
					resendEmailText.setTypeface(resendEmailText.getTypeface(), Typeface.BOLD);
					resendEmailText.setText("Resend OTP");
				} else {
					resendMobileText.setTypeface(resendMobileText.getTypeface(), Typeface.BOLD);
					resendMobileText.setText("Resend OTP");
				}

			}
		}.start();
	}

	private void verifyUserToken(FirebaseUser user) {
		// Passing true makes Firebase fetch a fresh token from the server rather than return a
		// cached one, so the host receives a newly issued ID token.
		user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
			@Override
			public void onComplete(@NonNull Task<GetTokenResult> task) {
				if (task.isSuccessful()) {
					String idToken = task.getResult().getToken();
					// The activity check keeps a late callback from driving login after the screen
					// has closed.
					if (getActivity() != null && !getActivity().isFinishing()) {
						proceedLogin(false,user, idToken);
					}
				} else if (host != null) {
					// Falls back to the generic fetch error when the exception carries no message.
					if (task.getException().getMessage() != null) {
						host.showError2(task.getException().getMessage());
					} else {
						host.showError2(getResources().getString(R.string.error_fetching));
					}
				}
			}
		});
	}

	/**
	 * The parameter shadows the field, so the branch follows the caller's choice rather than the
	 * current channel. The email branch sends the trimmed code with empty phone fields, a null
	 * user and "0". The phone branch sends the Firebase user and its token, with empty strings in
	 * those later positions.
	 */
	private void proceedLogin(boolean isEmail, FirebaseUser user, String firebaseToken) {
		if (host != null) {
			if (isEmail) {
				host.proceedLogin(emailOtpView.getText().toString().trim(), email, "", "",
						isEmail, isSrzLogin, null,"", "0", "", isForgotPassword,libraryCardLogin);
			} else {
				host.proceedLogin(mobileOtpView.getText().toString().trim(), email, dialCode, mobile,
						isEmail, isSrzLogin, user, firebaseToken, "", "", isForgotPassword,libraryCardLogin);
			}
		}
	}

	private void signInWithCode(String code,String verificationId) {
		// The code is passed as typed; Firebase checks it against the session named by
		// verificationId only when the credential is used for sign-in.
		PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
		otpRequested=false;
		signInWithCredential(credential);
	}

	/**
	 * Entry point for a credential the host obtained through automatic verification. It skips the
	 * code field and flags the attempt, so a failure also reports a send failure.
	 */
	public void signInWithAutoCredential(PhoneAuthCredential credential){
		otpRequested=true;
		signInWithCredential(credential);
	}
	/**
	 * Fills the phone field and hands the code to the host without a Firebase sign-in, passing a
	 * null user and an empty token.
	 */
	public void autoFillMobileOtp(String code){
		mobileOtpView.setText(code);
		proceedLogin(false,null,"");
	}

	public void autoFillAndVerify(String code) {
		// Ignores null or empty codes; otherwise the code is shown and then verified the same way
		// as a typed one.
		if(code!=null && !code.isEmpty() && !code.equals("")) {
			mobileOtpView.setText(code);
			signInWithCode(code, verificationId);
		}
	}


	/**
	 * Called by SendOtpTask after a resend finishes. It closes the loading dialog opened by the
	 * resend tap, adopts the channel and contact values that are reported, redraws the prompt and
	 * starts a fresh countdown; the result object is not read here.
	 */
	@Override
	public void onOtpResult(AuthResponse result, boolean isEmail,String email, String dialCode, String mobile,
									boolean isSrzLogin, boolean isForgotPassword, boolean isLink) {
		((LoginAuthActivity)getActivity()).dismissLoading();
		this.email = email;
		this.dialCode = dialCode;
		this.mobile = mobile;
		this.isEmail = isEmail;
		this.isForgotPassword = isForgotPassword;
		refreshViews();
		startResendTimer();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the OTP views already exist when focus and the first
		// countdown start here.
		if (isEmail) {
            showKeyboard(emailOtpView);
        } else {
            showKeyboard(mobileOtpView);
        }
		startResendTimer();
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// Throws ClassCastException if the hosting activity does not implement LoginListener.
		host = (LoginListener) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the fields keep their defaults, null strings and false flags, which
		// selects the phone layout.
		if (getArguments() != null) {
			email = getArguments().getString("email");
			dialCode = getArguments().getString("dial_code");
			mobile = getArguments().getString("mobile");
			isEmail = getArguments().getBoolean("is_email");
			isSrzLogin = getArguments().getBoolean("is_srz_login");
			isLink = getArguments().getBoolean("is_link");
			isForgotPassword=getArguments().getBoolean("is_forgot_password");
			libraryCardLogin=getArguments().getBoolean("library_card_login");
			verificationId=getArguments().getString("verification_id");
		}
		AppUtils.trackScreen(getContext(), "Otp Page");
		auth = FirebaseAuth.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_verify_o_t_p_auth, container, false);
		backLayout = view.findViewById(R.id.layoutBack);
		emailLayout = view.findViewById(R.id.layoutEmail);
		mobileLayout = view.findViewById(R.id.layoutMobile);
		emailText = view.findViewById(R.id.txt_email);
		mobileText = view.findViewById(R.id.txt_mobile);
		resendEmailText = view.findViewById(R.id.resend_otp_email);
		resendMobileText = view.findViewById(R.id.resend_otp_mob);
		mobileButton = view.findViewById(R.id.btn_mobile);
		emailButton = view.findViewById(R.id.btn_email);
		emailOtpView=view.findViewById(R.id.email_otp_view);
		mobileOtpView = view.findViewById(R.id.mobile_otp_view);
		titleText = view.findViewById(R.id.txtTitle);

		// region Listeners
		resendEmailText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Acts only after the countdown has finished. The email code is requested again
				// with empty phone values, and the loading dialog shown here is closed in
				// onOtpResult.
				if (resendTimer != null && !canResend) {
					if (AppUtils.isNetworkAvailable(getActivity())) {
						AppUtils.trackEvent(getContext(),"Otp - Resend","Otp Page","");
						((LoginAuthActivity)getActivity()).showLoadingDialog();
						new SendOtpTask().start(getContext(), OtpFragment.this, email, "", "", isEmail,isSrzLogin,isForgotPassword,libraryCardLogin);
					} else {
						if (host != null) {
							host.showError2(getActivity().getString(R.string.no_internet));
						}
					}
				}
			}
		});

		resendMobileText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Once the countdown ends and the network is up, a tap here calls the host's
				// showLibraryCard; this fragment requests no new code on this path.
				if (resendTimer != null && !canResend) {
					if (AppUtils.isNetworkAvailable(getActivity())) {
						if (host != null) {
							host.showLibraryCard();
						}
					} else {
						if (host != null) {
							host.showError2(getActivity().getString(R.string.no_internet));
						}
					}
				}
			}
		});

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils.trackEvent(getContext(),"Otp - back","Otp Page","");
				if (host != null) {
					host.goBack();
				}
			}
		});

		emailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils.trackEvent(getContext(),"Otp - Submit","Otp Page","");
				// Email codes are not checked in this fragment; the host's proceedLogin receives
				// the trimmed typed text.
				if (AppUtils.isNetworkAvailable(getActivity())) {
					if (!emailOtpView.getText().toString().isEmpty()) {
						proceedLogin(true, null, "");
					} else {
						if (host != null) {
							host.showError2(getResources().getString(R.string.otp_cannotbe_empty));
						}
					}
				} else {
					if (host != null) {
						host.showError2(getActivity().getString(R.string.no_internet));
					}
				}
			}
		});

		mobileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AppUtils.isNetworkAvailable(getActivity())) {
					if (!mobileOtpView.getText().toString().isEmpty()) {
						// Phone codes go through Firebase sign-in first, and this path clears
						// otpRequested.
						signInWithCode(mobileOtpView.getText().toString().trim(), verificationId);
					} else {
						if (host != null) {
							host.showError2(getResources().getString(R.string.otp_cannotbe_empty));
						}
					}
				} else {
					if (host != null) {
						host.showError2(getActivity().getString(R.string.no_internet));
					}
				}
			}
		});

		emailOtpView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// When the entry reaches four characters, the email code is submitted with the
				// same checks as the button, so no button tap is needed.
				if (charSequence.toString().length() == 4) {
					AppUtils.trackEvent(getContext(),"Otp - Submit","Otp Page","");
					if (AppUtils.isNetworkAvailable(getActivity())) {
						if (!emailOtpView.getText().toString().isEmpty()) {
							proceedLogin(true, null, "");
						} else {
							if (host != null) {
								host.showError2(getResources().getString(R.string.otp_cannotbe_empty));
							}
						}
					} else {
						if (host != null) {
							host.showError2(getActivity().getString(R.string.no_internet));
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		// endregion

		refreshViews();

		return view;
	}

	@Override
	public void onDestroyView() {
		// Stops the countdown so that its ticks no longer write to the views being torn down.
		if (resendTimer != null) {
			resendTimer.cancel();
		}
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the host makes later callbacks from Firebase or the timer skip their host
		// calls.
		if (host != null) {
			host = null;
		}
		// Hides the keyboard opened in onActivityCreated when an activity and a focused view are
		// still available.
		if (getActivity() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			View view = getActivity().getCurrentFocus();
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

}
