/*
 * Shows the user's collections as three tabs over a ViewPager whose pages are child fragments from
 * MagazinePagerAdapter. Tabs and pager are linked both ways: swiping moves the tab, and selecting
 * a tab moves the pager, saves the position under the "collection" preference, shows the bottom
 * navigation and sends a tracking event. Setup runs in lifecycle order: onCreate fills tabTitles,
 * onCreateView binds the views, and onActivityCreated builds the tabs, the adapter and the
 * listener. onResume either restores the saved tab or handles a one-shot "continue_read" flag.
 * onSaveInstanceState uses preference flags to decide whether to strip the child fragments before
 * state is saved.
 */
package app.library;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.adapters.MagazinePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener;
import com.google.android.material.tabs.TabLayout.Tab;
import com.google.android.material.tabs.TabLayout.TabLayoutOnPageChangeListener;
import com.evrorex.maglibrary.HomeActivity;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.views.FragmentHost;

import java.util.HashMap;
import java.util.List;

public class CollectionsFragment extends Fragment {

	private TabLayout tabLayout;
	private ViewPager viewPager;
	private ImageView menuButton;
	private Context context;
	private String title;
	/**
	 * Set only when the host is a HomeActivity; the drawer and bottom-navigation calls are skipped
	 * when it is null.
	 */
	private FragmentHost homeCallback;
	/**
	 * The array has three slots, so addTabs creates exactly three tabs. The slots are filled in
	 * onCreate.
	 */
	private String[] tabTitles = new String[3];

	private IntentFilter intentFilter = null;
	private MagazinePagerAdapter pagerAdapter;

	/**
	 * Removes every non-null fragment in a single transaction. It is called from
	 * onSaveInstanceState, so the commit allows state loss rather than being rejected once state
	 * is saved.
	 */
	private void removeFragments(FragmentManager fragmentManager) {
		List<Fragment> fragments = fragmentManager.getFragments();
		if(fragments != null && !fragments.isEmpty()) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			for(Fragment fragment : fragments) {
				if(fragment != null) {
					transaction.remove(fragment);
				}
			}
			transaction.commitAllowingStateLoss();
		}
	}

	public static CollectionsFragment newInstance() {
		CollectionsFragment fragment = new CollectionsFragment();
		return fragment;
	}

	/**
	 * Must run after onCreate, because tabTitles is still null before then.
	 */
	private void addTabs() {
		title = "My Magazines";
		for(int i = 0; i < tabTitles.length; i++) {
			tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
		}
	}

	private void setupTabListener() {
		// Forwards page swipes to the tab strip. The tab listener below handles the opposite
		// direction.
		viewPager.addOnPageChangeListener(new TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.setOnTabSelectedListener(new OnTabSelectedListener() {

			@Override
			public void onTabUnselected(Tab tab) {
			}

			@Override
			public void onTabSelected(Tab tab) {
				// The stored position is read back in onResume, so the last chosen tab is restored
				// when the fragment returns.
				AppPreferences.getInstance(context).putInt("collection", tab.getPosition());
				viewPager.setCurrentItem(tab.getPosition(), true);
				if(homeCallback != null) {
					homeCallback.showBottomNavigation();
				}
				HashMap<String, Object> trackingProperties=new HashMap<>();
				trackingProperties.put("OS","Android");
				trackingProperties.put("Type",tab.getText());
				trackingProperties.put("Action","MC - "+tab.getText());
				trackingProperties.put("Page","My Collections Page");
				AppUtils.trackEvent(context,trackingProperties);
			}

			@Override
			public void onTabReselected(Tab tab) {
			}
		});
	}

	public void setupPager() {
		// Skipped when the fragment is not attached. The "hasRefreshMyCollection" flag set here is
		// read later by onSaveInstanceState.
		if(isAdded()) {
			AppPreferences.getInstance(getActivity()).putBoolean("hasRefreshMyCollection", true);
			addTabs();
			// Uses the child fragment manager, so the pages are nested fragments, which is what
			// removeFragments clears.
			pagerAdapter = new MagazinePagerAdapter(getChildFragmentManager());
			viewPager.setAdapter(pagerAdapter);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupPager();
		setupTabListener();
		if(AppPreferences.getInstance(context).isBookmarksViewAll()) {
			viewPager.setCurrentItem(3);
			AppPreferences.getInstance(context).putBoolean("bookmarks_viewall", false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 421 refreshes the pages. The adapter may be null after onDetach.
		if(resultCode == 421) {
			if(pagerAdapter != null) {
				pagerAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context=context;
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		// The adapter is refreshed before the superclass call.
		pagerAdapter.notifyDataSetChanged();
		super.onConfigurationChanged(configuration);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getActivity() instanceof HomeActivity) {
			// HomeActivity must implement FragmentHost for this cast to succeed.
			homeCallback = (FragmentHost) getActivity();
		}
		tabTitles[0] = getActivity().getResources().getString(R.string.on_my_device);
		tabTitles[1] = "FAVORITES";
		tabTitles[2] = getActivity().getResources().getString(R.string.bookmarks);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.collection_fragment, container, false);
		tabLayout = layout.findViewById(R.id.collectionTabLyout);
		viewPager = layout.findViewById(R.id.collectionViewPager);
		menuButton = layout.findViewById(R.id.img_open_menu);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				HashMap<String, Object> trackingProperties=new HashMap<>();
				trackingProperties.put("OS","Android");
				trackingProperties.put("Action","MC - Hamburger");
				trackingProperties.put("Page","My Collections Page");
				trackingProperties.put("Type","Hamburger Page");
				AppUtils.trackEvent(context,trackingProperties);

				if(homeCallback != null) {
					homeCallback.openDrawer();
				}
			}
		});
		return layout;
	}

	@Override
	public void onDetach() {
		// Nulling the adapter makes the later refresh paths in onActivityResult and onResume do
		// nothing.
		pagerAdapter=null;
		super.onDetach();
	}

	@Override
	public void onResume() {

		// "continue_read" is a one-shot flag. It jumps to the first tab, refreshes the pages and
		// is reset to false. Otherwise the tab stored under "collection" is restored, with 0 as
		// the default.
		if(Boolean.valueOf(AppPreferences.getInstance(context).getBoolean("continue_read",false)))
		{
			if(viewPager != null) {
				viewPager.setCurrentItem(0);
			}

			if(pagerAdapter != null) {
				pagerAdapter.notifyDataSetChanged();
			}
			AppPreferences.getInstance(context).putBoolean("continue_read",false);
		}
		else if(viewPager != null) {
			viewPager.setCurrentItem(AppPreferences.getInstance(context).getInt("collection", 0));
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// While the device is in keyguard restricted mode, the pages are never removed; only the
		// marker is set.
		boolean inKeyguard = ((KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
		if(!inKeyguard) {
			// Trace: after setupPager has set "hasRefreshMyCollection", the first save only writes
			// "collection_store_instance". Every later save finds that key and removes the child
			// pages, because this class never deletes it.
			if(AppPreferences.getInstance(getActivity()).getBoolean("hasRefreshMyCollection", true)) {
				if(AppPreferences.getInstance(getActivity()).contains("collection_store_instance")) {
					removeFragments(getChildFragmentManager());
				}
				else {
					AppPreferences.getInstance(getActivity()).putBoolean("collection_store_instance", true);
				}
			}
			else {
				AppPreferences.getInstance(getActivity()).putBoolean("collection_store_instance", true);
			}

		}
		else {
			AppPreferences.getInstance(getActivity()).putBoolean("collection_store_instance", true);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}
}
