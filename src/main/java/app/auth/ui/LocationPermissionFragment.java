/*
 * Gets the device's location, has an SrzChecker judge it, and then shows either an email form or a
 * hand-off to another screen. If fine-location permission is already granted, the fetch starts as
 * soon as the view is built. Otherwise the button or LocationFinder's onPermissionDenied leads to
 * a permission request with code 0. A refusal opens a dialog that can send the user to the app's
 * settings, and returnedFromSettings makes onResume retry once they return. The checker reports
 * back through onAuthSuccess or onAuthFailed. Both of these, like every click, reach the host only
 * through the LoginListener stored in onAttach.
 */
package app.auth.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.magazine.tasks.LocationFinder;
import app.magazine.tasks.SrzChecker;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.loginauth.LoginAuthActivity;
import com.evrorex.maglibrary.models.AuthResponse;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;

public class LocationPermissionFragment extends Fragment implements SrzChecker.SrzCallback {

    private String param1Value;
    private String param2Value;
    private LoginListener navigator;

    /**
     * Shown whenever no fetch is running. Tapping it starts requestLocation again.
     */
    private Button turnOnLocButton;
    /**
     * Set in onAttach and cleared in onDetach. Callbacks that arrive late check it to learn
     * whether the fragment is still attached.
     */
    private Activity activity;
    /**
     * Set just before the app-settings screen opens. onResume consumes it once to retry the
     * location fetch.
     */
    private boolean returnedFromSettings = false;
    /**
     * This area and userInfoLayout are swapped: the button area shows by default, and the email
     * form shows after a successful check.
     */
    private LinearLayout locationBtnLayout;
    private LinearLayout userInfoLayout;
    private EditText emailEdit;
    private Button submitButton;
    private FrameLayout parentLayout;
    private ImageView backButton;
    private ProgressBar progressWheel;
    private TextView locationPermissionText;

    public LocationPermissionFragment() {
        // Required empty public constructor
    }
    /**
     * Marks the idle state: the spinner is hidden, the retry button is shown and the permission
     * prompt text is restored. onAuthSuccess also calls it, so the spinner stops whatever the
     * check returns.
     */
    private void showLocationDisabled() {
        progressWheel.setVisibility(View.GONE);
        turnOnLocButton.setVisibility(View.VISIBLE);
        locationPermissionText.setText(getResources().getString(R.string.enable_location_permission));
    }

    /**
     * Each call builds a new LocationFinder, so repeated taps can start several fetches. The
     * loading state is shown first so the retry button is hidden while a fetch runs.
     */
    private void requestLocation() {
        showLocationLoading();
        new LocationFinder(activity, new LocationFinder.LocationCallbacks() {
            @Override
            public void onLocationFound(Location location) {
                // The fix is stored as strings under "latitude", "longitude" and "accuracy" before
                // the check starts, so it is saved whatever the check returns.
                AppPreferences.getInstance(activity).put("latitude",
                        String.valueOf(location.getLatitude()));
                AppPreferences.getInstance(activity).put("longitude",
                        String.valueOf(location.getLongitude()));
                AppPreferences.getInstance(activity).put("accuracy",
                        String.valueOf(location.getAccuracy()));

                // A new checker is made for each fix, with this fragment as its callback, so the
                // answer arrives in onAuthSuccess or onAuthFailed.
                SrzChecker checker = new SrzChecker();
                checker.setCallback(LocationPermissionFragment.this);
                checker.checkLocation(
                        location.getLatitude(),
                        location.getLongitude(),
                        location.getAccuracy()
                );
            }

            @Override
            public void onLocationError(String errorMessage) {
                // An error closes this screen first and then shows the message, and only if the
                // fragment is still attached.
                if (navigator != null) {
                    navigator.goBack();
                }
                if (activity != null) {
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGpsDisabled() {
                if (navigator != null) {
                    // With GPS off, the whole login is closed rather than retried.
                    navigator.closeLogin();
                }
            }

            @Override
            public void onPermissionDenied() {
                // The fragment's own requestPermissions is used so the result comes back to
                // onRequestPermissionsResult here. Request code 0 is the value that method checks
                // for.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }
        });
    }

    private void bindViews(View view) {

        turnOnLocButton = (Button) view.findViewById(R.id.btn_turn_on_loc);
        backButton = (ImageView) view.findViewById(R.id.back);
        userInfoLayout = (LinearLayout) view.findViewById(R.id.layout_user_info);
        locationBtnLayout = (LinearLayout) view.findViewById(R.id.layout_loc_btn);
        submitButton = (Button) view.findViewById(R.id.btn_submit);
        emailEdit = (EditText) view.findViewById(R.id.edt_email);
        parentLayout = (FrameLayout) view.findViewById(R.id.parent_layout);
        progressWheel = (ProgressBar) view.findViewById(R.id.progress_wheel);
        locationPermissionText = (TextView) view.findViewById(R.id.location_permission_text);

        // bindViews runs from onCreateView, after onAttach has set activity, so the permission
        // check has a context. Without the permission, nothing starts until the user taps the
        // button.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        }
        turnOnLocButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.trackEvent(getContext(),"Srz - Turn On Location","Srz Login Page","");

                requestLocation();

                }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.trackEvent(getContext(),"Srz - back","Srz Login Page","");
                if (navigator != null) {
                    navigator.goBack();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.trackEvent(getContext(),"Srz - Email Submit","Srz Login Page","Otp Page");
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    // The checks run in this order: network, then non-empty, then valid email.
                    // Each failure sends its own message through showError2. The empty test uses
                    // the untrimmed text, so an input of "  " passes it, and isValidEmail then
                    // judges the trimmed "".
                    if (!emailEdit.getText().toString().isEmpty()) {
                        if (AppUtils.isValidEmail(emailEdit.getText().toString().trim())) {
                            if (navigator != null) {
                                // The trimmed address is sent with the flags true, false, false.
                                navigator.sendEmailOtp(emailEdit.getText().toString().trim(),true,false,false);
                            }
                        } else {
                            if (navigator != null) {
                                navigator.showError2(getResources().getString(R.string.invalid_emailid));
                            }
                        }
                    } else {
                        if (navigator != null) {
                            navigator.showError2(getResources().getString(R.string.email_id_empty));
                        }
                    }
                } else {
                    if (navigator != null) {
                        navigator.showError2(getActivity().getString(R.string.no_internet));
                    }
                }
            }
        });


    }





    /**
     * The two strings go into the arguments Bundle, which the framework keeps when it recreates
     * the fragment. onCreate reads them back under the same keys.
     */
    public static LocationPermissionFragment newInstance(String param1, String param2) {
        LocationPermissionFragment fragment = new LocationPermissionFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The inverse of showLocationDisabled: the retry button is hidden, the spinner is shown and a
     * waiting message is set.
     */
    private void showLocationLoading() {
        turnOnLocButton.setVisibility(View.GONE);
        progressWheel.setVisibility(View.VISIBLE);
        locationPermissionText.setText("Please wait, We are fetching your location...");
    }


    @Override
    public void onAuthSuccess(AuthResponse response) {
        // If the fragment has detached, the result is dropped, because the views and navigator can
        // no longer be used.
        if (activity != null) {
            showLocationDisabled();
        } else {
            return;
        }

        // A result passes only when the status equals "Success" ignoring case and libname is
        // neither null, "" nor "0". For example, status "SUCCESS" with libname "0" fails. A null
        // response also fails, and any failure goes to registration.
        if (response != null && response.getStatus() != null && !response.getStatus().equalsIgnoreCase("")
                && response.getStatus().equalsIgnoreCase("Success") && response.getLibname() != null
                && !response.getLibname().equals("") && !response.getLibname().equals("0")) {

            // When the activity was started with the "CONTINUE_WITH_SRZ_SHORTCUT" action, the
            // email form is skipped and the host shows mobile login instead.
            if (((LoginAuthActivity) getActivity()) != null && ((LoginAuthActivity) getActivity()).getIntent().getAction() != null && ((LoginAuthActivity) getActivity()).getIntent().getAction().equals("CONTINUE_WITH_SRZ_SHORTCUT")) {
                navigator.showMobileLogin();
            } else {
                // The button area is swapped for the email form, whose submit button leads to
                // sendEmailOtp.
                locationBtnLayout.setVisibility(View.GONE);
                userInfoLayout.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (navigator != null) {
                navigator.showRegistration();
            }
        }
    }



    @Override
    public void onAuthFailed() {
        if (activity != null) {
            // The toast shows only while the fragment is attached, but the host is still asked to
            // go back when it is not.
            Toast.makeText(activity, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
        if (navigator != null) {
            navigator.goBack();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be both an Activity and a LoginListener, or one of these casts throws.
        this.activity = (Activity) context;
        this.navigator = (LoginListener) context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1Value = getArguments().getString("param1");
            param2Value = getArguments().getString("param2");
        }
        // Reports the screen view once per fragment creation.
        AppUtils.trackScreen(getContext(), "Srz Login Page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews may start a location fetch straight away, so the view is ready before the
        // result can arrive.
        View mainView = inflater.inflate(R.layout.fragment_s_r_z_reg, container, false);
        bindViews(mainView);
        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing this is what makes the activity-null checks in the callbacks skip UI work after
        // detaching.
        activity = null;
        if (navigator != null) {
            navigator = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 0, the one sent from onPermissionDenied, is handled. An empty grantResults,
        // which happens when the request is interrupted, is treated as a denial and shows the
        // dialog.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
            } else {
                // The dialog cannot be cancelled, either at the builder or on the created dialog,
                // so the user must pick allow or deny.
                AlertDialog.Builder permissionDialog = new AlertDialog.Builder(activity);
                permissionDialog.setTitle("Permission Required");
                permissionDialog.setCancelable(false);
                permissionDialog.setMessage("To use Smart Reading Zone allow Location permission");
                permissionDialog.setPositiveButton(getResources().getString(R.string.allow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The flag must be set before leaving, because onResume is the only place
                        // that retries after the settings screen closes.
                        returnedFromSettings = true;
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The "package:" URI points the details screen at this app's own entry.
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                });

                permissionDialog.setNegativeButton(getResources().getString(R.string.deny), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Toast.makeText(activity, "Location Permission needed to use Smart Reading Zone. Enable Location Permission and try again.", Toast.LENGTH_SHORT).show();
                        showLocationDisabled();
                        // Denying puts back the button area, so the user can retry from the idle
                        // state.
                        locationBtnLayout.setVisibility(View.VISIBLE);
                        userInfoLayout.setVisibility(View.GONE);
                        dialogInterface.dismiss();
                    }
                });

                AlertDialog permissionAlert = permissionDialog.create();
                permissionAlert.setCancelable(false);

                permissionAlert.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (returnedFromSettings) {
            // The flag is cleared before retrying, so later resumes do not start more fetches.
            returnedFromSettings = false;
            requestLocation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
