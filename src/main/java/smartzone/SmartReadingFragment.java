package smartzone;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.evrorex.maglibrary.utils.AppPreferences;

import app.library.LibraryDetailFragment;

/**
 * The Smart Reading Zone tab: the library of the zone the user is in (smartzone_libId and
 * smartzone_name, stored when the zone was found), shown with the library screen. A zone whose
 * validity (smartzone_valdity, epoch seconds) has passed sends the host back to the zone finder.
 * The host must implement SmartZoneListener.
 */
public class SmartReadingFragment extends Fragment {

    private SmartZoneListener listener;
    private int containerId;

    public interface SmartZoneListener {
        void reloadGeoFenceFragment();

        void onSmartZoneRequested();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (SmartZoneListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        if (savedInstanceState != null) {
            containerId = savedInstanceState.getInt("containerId");
        }
        if (containerId == 0) {
            containerId = View.generateViewId();
        }
        layout.setId(containerId);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            AppPreferences prefs = AppPreferences.getInstance(getContext());
            Fragment library = LibraryDetailFragment.newInstance(prefs.getString("smartzone_libId", ""),
                    prefs.getString("smartzone_name", ""), "", "", true, "", "");
            getChildFragmentManager().beginTransaction().replace(containerId, library).commitAllowingStateLoss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("containerId", containerId);
    }

    @Override
    public void onResume() {
        super.onResume();
        long validity = AppPreferences.getInstance(getContext()).getLong("smartzone_valdity");
        if (validity <= System.currentTimeMillis() / 1000 && listener != null) {
            listener.reloadGeoFenceFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
