/*
 * Inflates a fixed layout and passes "Subscription Page" to AppUtils.trackScreen. It then wires
 * four views, each to a single LoginListener call: the access code button to showCoupon, another
 * account to showEmailLogin, back to goBack, and contact to openContactUs. The listener comes from
 * the host at attach and is cleared at detach. Each click checks for null, so taps after detach
 * are ignored.
 */
package login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.utils.AppUtils;

import app.auth.ui.LoginListener;

/**
 * Shown in the login flow when the account has no library to read from. It offers an access
 * code, another account, contact and back. The host must implement LoginListener.
 */
public class SubscriptionDialogFragment extends Fragment {

    private LoginListener listener;

    public SubscriptionDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This throws ClassCastException if the host Context is not a LoginListener.
        listener = (LoginListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_s_r_z_failed, container, false);
        // This runs on every view creation, so coming back to this screen reports it again.
        AppUtils.trackScreen(getContext(), "Subscription Page");

        rootView.findViewById(R.id.btn_access_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.showCoupon();
                }
            }
        });
        rootView.findViewById(R.id.btn_try_another_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.showEmailLogin();
                }
            }
        });
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.goBack();
                }
            }
        });
        rootView.findViewById(R.id.layout_contact_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.openContactUs();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
