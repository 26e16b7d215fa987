/*
 * Shows a screen of three controls, each of which forwards one navigation request to the host
 * activity. onAttach stores the host as a LoginListener, onCreateView inflates the layout and
 * calls setupViews to wire the clicks, and onDetach clears the listener. Because every click first
 * checks the listener for null, a tap after detaching does nothing.
 */
package app.auth.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrorex.maglibrary.R;

public class LocationFailedFragment extends Fragment {

    /**
     * Copied from the "param1" argument entry in onCreate. It stays null when the fragment was
     * created without arguments.
     */
    private String param1Value;
    private String param2Value;
    /**
     * The host context cast in onAttach and set to null in onDetach, so it must be null-checked
     * before every use.
     */
    private LoginListener navigator;

    private ImageView backButton;
    private Context context;
    private View rootView;
    private Button settingsButton;
    private TextView signInEmailText;

    public LocationFailedFragment() {
        // Required empty public constructor
    }

    // Binds the views and their click listeners
    private void setupViews() {

        // Every lookup goes through rootView, so this must run only after onCreateView has
        // inflated it, which is where it is called.
        settingsButton = (Button) rootView.findViewById(R.id.btn_go_to_settings);
        backButton = (ImageView) rootView.findViewById(R.id.back);
        signInEmailText = (TextView) rootView.findViewById(R.id.txt_sign_in_with_email);

        // This button asks the host to reset the login flow. It does not open a settings screen
        // itself.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigator != null) {
                    navigator.resetLogin();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigator != null) {
                    navigator.goBack();
                }
            }
        });

        signInEmailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigator != null) {
                    // These are the same three flags, true, false, false, that
                    // LocationPermissionFragment passes to sendEmailOtp after an email submit.
                    navigator.openLoginOptions(true, false, false);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        this.context = context;
        // The host must implement LoginListener, or this cast throws ClassCastException as the
        // fragment attaches.
        this.navigator = (LoginListener) context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1Value = getArguments().getString("param1");
            param2Value = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves it to the fragment manager to add the view to
        // container.
        rootView = inflater.inflate(R.layout.fragment_s_r_z_loc_failed, container, false);
        setupViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, clicks that are still queued see a null listener and are ignored.
        if (navigator != null) {
            navigator = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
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
