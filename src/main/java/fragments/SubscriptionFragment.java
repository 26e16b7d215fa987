/*
 * Builds its whole view in code as a single button, with no layout file. A click is forwarded to
 * the host's onSubscribeRequested. The listener is taken from the Context at attach and cleared at
 * detach, so clicks after detach do nothing.
 */
package fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

/**
 * The issue screen's subscription offer: one button that asks the host to start a subscription.
 * The host must implement Listener; close() takes the offer off the screen.
 */
public class SubscriptionFragment extends Fragment {

    private Listener listener;

    public interface Listener {
        void onSubscribeRequested();

        void onInfoRequested(String type, String collection, String collectionTitle, String details);

        void onSubscriptionPrices(String usdPrice);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This throws ClassCastException if the host Context does not implement Listener.
        listener = (Listener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button subscribe = new Button(inflater.getContext());
        subscribe.setText("Subscribe");
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSubscribeRequested();
                }
            }
        });
        return subscribe;
    }

    public void close() {
        if (isAdded()) {
            // The isAdded() guard keeps close() from reaching a fragment manager when the fragment
            // is not attached. Allowing state loss lets removal go through even after the host has
            // saved its state.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
