/*
 * Shows a list of libraries handed in through the fragment's arguments. It switches between the
 * list, a no-internet panel and an empty-list panel. It also wires header buttons for the menu,
 * account, notifications, library support and joining a library. The context saved in onAttach
 * feeds the database helper, the loading dialog, event tracking and the inner adapter. newInstance
 * must supply the arguments before onCreateView reads them. onCreateView looks up every view
 * before calling updateListVisibility, which depends on those lookups. Tapping a library row
 * records an event and opens the magazine screen with that library's details.
 */
package app.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.AccountActivity;
import com.evrorex.maglibrary.HomeActivity;
import com.evrorex.maglibrary.LibraryMagazineActivity;
import com.evrorex.maglibrary.NotificationCenterActivity;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.LibUser;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.pdf.WebPageActivity;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.views.FragmentHost;
import com.evrorex.maglibrary.views.LibraryScrollListener;
import com.evrorex.maglibrary.views.LoadingDialog;
import com.evrorex.maglibrary.views.EvrorexButtonHindMedium;
import com.evrorex.maglibrary.views.EvrorexTextViewHindRegular;
import com.evrorex.maglibrary.views.EvrorexTextViewHindSemiBold;
import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class LibraryListFragment extends Fragment {
	
	/**
	 * Points at the most recently built fragment; newInstance sets it and onDestroy clears it.
	 */
	private static LibraryListFragment instance;

    private ArrayList<LibUser> libraries;
	private Context context;
	private RecyclerView recyclerView;
	private Button failureButton;
	private FragmentHost homeCallbacks;
	private ImageView menuButton;
	private TextView contactUsText;
	private RelativeLayout noInternetLayout;
	private LinearLayout failureLayout;
	private LinearLayout libraryLayout;
	private UserDetails userDetails;
	private DatabaseHelper userDataStore;
	private LoadingDialog addLibraryDialog;
	/**
	 * Read from the arguments and passed unchanged to the magazine screen on every row click.
	 */
	private boolean isUserExists;
	/**
	 * Overwritten on each row click just before it is put into the launch intent.
	 */
	private String discoverAvail;
	private EvrorexTextViewHindRegular evrorexLibraryText;
	private EvrorexTextViewHindSemiBold welcomeText;
    private EvrorexButtonHindMedium addLibraryButton;

	/**
	 * Creates the database helper only once a context exists and no helper has been made yet. It
	 * opens the database if needed and caches the user details, so userDetails is loaded at most
	 * once per helper.
	 */
	private void ensureUserData() {
		if (userDataStore == null && context != null) {
			userDataStore = new DatabaseHelper(context);

			if (!userDataStore.getDatabase().isOpen()) {
				userDataStore.open();
			}
			userDetails = userDataStore.getUserDetails();
		}
	}

	/**
	 * Stores the list and flag under the same keys that onCreateView reads back; renaming a key on
	 * one side alone breaks the lookup.
	 */
	public static LibraryListFragment newInstance(ArrayList<LibUser> libraryList, boolean isUserExists) {
		instance = new LibraryListFragment();

		Bundle bundle = new Bundle();
		bundle.putBoolean("isUserExists", isUserExists);
		bundle.putParcelableArrayList("libraryList", libraryList);

		instance.setArguments(bundle);
		return instance;
	}

	/**
	 * A non-empty list wins even when offline. With no list, offline shows the no-internet panel,
	 * and an online empty list shows the failure panel. An online null list matches no branch, so
	 * every panel keeps its layout visibility. Example: zero libraries while online selects the
	 * failure panel.
	 */
	private void updateListVisibility() {
		if (libraries != null && libraries.size() > 0) {
			failureLayout.setVisibility(View.GONE);
			noInternetLayout.setVisibility(View.GONE);
			libraryLayout.setVisibility(View.VISIBLE);
			LinearLayoutManager layoutManager = new LinearLayoutManager(context);
			layoutManager.setOrientation(RecyclerView.VERTICAL);
			recyclerView.setLayoutManager(layoutManager);
			// Each call builds a fresh adapter from the current libraries.
			recyclerView.setAdapter(new LibraryAdapter(libraries));
		} else if (!AppUtils.isNetworkAvailable(getActivity())) {
			noInternetLayout.setVisibility(View.VISIBLE);
			failureLayout.setVisibility(View.GONE);
			libraryLayout.setVisibility(View.GONE);
		} else if (libraries != null && libraries.size() == 0){
			failureLayout.setVisibility(View.VISIBLE);
			libraryLayout.setVisibility(View.GONE);
			noInternetLayout.setVisibility(View.GONE);
		}
	}

	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
	} 	

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept for database access, the loading dialog, event tracking and activity launches, all
		// of which run after attach.
		this.context = context;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		 // The view is built online or offline; updateListVisibility shows the no-internet
		 // panel when the device is offline.
		 {
			View header = inflater.inflate(R.layout.activity_library_list, container, false);

			Bundle args = getArguments();
			// Arguments are read without a null check, so the fragment has to be created through
			// newInstance.
			libraries = args.getParcelableArrayList("libraryList");
			isUserExists = args.getBoolean("isUserExists");

			evrorexLibraryText = (EvrorexTextViewHindRegular) header.findViewById(R.id.txtMagzterlibrary);
			welcomeText = (EvrorexTextViewHindSemiBold) header.findViewById(R.id.txtWelcome);
			libraryLayout = (LinearLayout) header.findViewById(R.id.library_layout);
			// Converts dp to pixels using screen density; at density 2.0, 110 dp becomes 220 px
			// and 70 dp becomes 140 px. The int cast drops any fraction.
			int marginTop_WithWelcomeMsg = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
			int marginTop_WithOutWelcomeMsg = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());

			// The welcome header is shown once, then the flag is cleared
			if (AppPreferences.getInstance(requireContext()).shouldShowWelcome()) {
				evrorexLibraryText.setVisibility(View.VISIBLE);
				welcomeText.setVisibility(View.VISIBLE);
				// The cast requires the library layout to sit inside a FrameLayout in the inflated
				// layout.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) libraryLayout.getLayoutParams();
				params.setMargins(0, marginTop_WithWelcomeMsg, 0, 0);
				libraryLayout.setLayoutParams(params);

				AppPreferences.getInstance(requireContext()).setShowWelcome(false);
			} else {
				evrorexLibraryText.setVisibility(View.GONE);
				welcomeText.setVisibility(View.GONE);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) libraryLayout.getLayoutParams();
				params.setMargins(0, marginTop_WithOutWelcomeMsg, 0, 0);
				libraryLayout.setLayoutParams(params);
			}


			failureLayout = (LinearLayout) header.findViewById(R.id.library_list_failure_layout);
			addLibraryButton = (EvrorexButtonHindMedium) header.findViewById(R.id.btn_add_library);
			// The showAddLib preference only controls visibility; the click listener below is
			// attached either way.
			if(AppPreferences.getInstance(requireContext()).getBoolean("showAddLib")){
				addLibraryButton.setVisibility(View.VISIBLE);
			}
			else{
				addLibraryButton.setVisibility(View.GONE);
			}
			addLibraryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					HashMap<String, Object> map = new HashMap<>();
					map.put("OS", "Android");
					map.put("Action", "Home Page - Add Libraries Popup");
					map.put("Page", "Home Page");
					map.put("Type", "Add Libraries Popup");
					AppUtils.trackEvent(context, map);
					// Shown through the child fragment manager, so the dialog belongs to this
					// fragment.
					AddLibraryDialog addlibdialog = AddLibraryDialog.newInstance();
					addlibdialog.show(getChildFragmentManager(),null);

				}
			});
			failureButton = (AppCompatButton) header.findViewById(R.id.library_list_failure_button);
			// Runs before the menu wiring so userDetails is loaded when the check below reads it.
			ensureUserData();
			Toolbar toolBar = (Toolbar) header.findViewById(R.id.library_list_toolbar);
			menuButton = (ImageView) header.findViewById(R.id.img_open_menu);
			contactUsText = (TextView) header.findViewById(R.id.txt_contact_us);
			noInternetLayout = (RelativeLayout) header.findViewById(R.id.nointernet);
			addLibraryDialog = new LoadingDialog(context);
			// Without stored user details the menu button gets no listener and tapping it does
			// nothing.
			if(userDetails != null){
				menuButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (homeCallbacks!= null) {
							homeCallbacks.openMenu();
						}
					}
				});
			}

			recyclerView = (RecyclerView) header.findViewById(R.id.library_list_recycle);

			failureButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					Intent intent = new Intent(context, WebPageActivity.class);
					// Reads the user again at click time instead of using the cached userDetails,
					// and stops silently when none is stored. Request code 100 comes back to
					// onActivityResult, which only passes it to the superclass.
					UserDetails user = userDataStore.getUserDetails();
					if (user == null) {
						return;
					}
					intent.putExtra("url", "https://library.bookhub.example/join?uid=" + user.getUserID() + "&udid=" + user.getUuID());
					intent.putExtra("result", true);
					startActivityForResult(intent, 100);
				}
			});

			// Any other host leaves homeCallbacks null, and every callback checks for null, so
			// menu and navigation calls are skipped. The menu listener registered above reads the
			// field when clicked, so setting it here still takes effect.
			if(getActivity() instanceof HomeActivity){
				homeCallbacks = (FragmentHost) getActivity();
			}

			// Scrolling the list asks the host to show or hide its navigation.
			recyclerView.setOnScrollListener(new LibraryScrollListener() {
				@Override
				public void onShow() {
					if (homeCallbacks!= null) {
						homeCallbacks.showNavigation();
					}
				}

				@Override
				public void onHide() {
					if (homeCallbacks!= null) {
						homeCallbacks.hideNavigation();
					}
				}
			});

			ImageView mAllAccount = header.findViewById(R.id.imgAccount);
			mAllAccount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("OS", "Android");
					map.put("Action", "Home - Account");
					map.put("Page", "Home Page");

					AppUtils.trackEvent(context, map);
					Intent profile = new Intent(getActivity(), AccountActivity.class);
					startActivity(profile);
				}
			});


			// Called only after the three panels and the RecyclerView have been found, because it
			// changes their visibility and sets the adapter.
			updateListVisibility();

		 	// Uses the HTML font tag to colour the "Click here" part of the text.
		 	contactUsText.setText(Html.fromHtml("For library enquiries,   " + "<font color='#1253B5'>" + "Click here" + "</font>"));
		 	contactUsText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent webPageIntent = new Intent(getActivity(),WebPageActivity.class);
					webPageIntent.putExtra("url", "https://mobile.bookhub.example/app/librarySupport");
					startActivity(webPageIntent);
				}
			});

			ImageView mNotification = header.findViewById(R.id.imgNotification);
			mNotification.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					Intent intent = new Intent(getActivity(), NotificationCenterActivity.class);
					// Launched with request code 780, which also arrives at onActivityResult.
					startActivityForResult(intent, 780);
			}
		});

		// The icon is chosen once when the view is built from a preference that defaults to false,
		// so a changed flag shows only after the view is recreated.
		if (AppPreferences.getInstance(getActivity()).getBoolean("Notification_Dot_Enable", false)) {
			mNotification.setImageResource(R.drawable.hamburger_notification_dot);
		} else {
			mNotification.setImageResource(R.drawable.hamburger_notifications);
		}



		return header;

		
		 }
		}

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if no newer fragment has replaced it.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * An inner class, so clicks can read the fragment's context and isUserExists and write its
     * discoverAvail.
     */
    class LibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {


        private ArrayList<LibUser> libraries;

        /**
         * The adapter's libraries field hides the fragment's field of the same name. It is filled
         * with the same LibUser objects placed in a new list.
         */
        public LibraryAdapter(ArrayList<LibUser> libraryList) {
            if (libraries == null) {
                libraries = new ArrayList<LibUser>();
            }
            libraries.addAll(libraryList);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            View listItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.library_item, viewGroup, false);
            return new LibraryViewHolder(listItem);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)  {
            LibraryViewHolder holder = (LibraryViewHolder) viewHolder;
            // Numbering starts at 1: a library at position 0 named "Central" shows as "1.
            // Central".
            holder.nameText.setText((position + 1) + ". " + libraries.get(position).getLibName());
            // Only the name text is clickable. A new listener is set on every bind, and it uses
            // the position from that bind.
            holder.nameText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    HashMap map = new HashMap<String, Object>();
                    map.put("OS", "Android");
                    map.put("Action", "Home - " + libraries.get(position).getLibName() + " - Library Click");
                    map.put("Page", "Home Page - Library List");

                    AppUtils.trackEvent(context, map);


                    Intent intent = new Intent(context, LibraryMagazineActivity.class);
                    intent.putExtra("libraryId", libraries.get(position).getLibId());
                    intent.putExtra("libraryName", libraries.get(position).getLibName());
                    intent.putExtra("libraryType", libraries.get(position).getLibraryType());
                    intent.putExtra("libraryBanner", libraries.get(position).getLogo_banner2());
                    intent.putExtra("logo", libraries.get(position).getLogo1());
                    intent.putExtra("isUserExists", isUserExists);
                    intent.putExtra("libAgeRating",libraries.get(position).getAgeRate());
                    // Uses the library's value when it is present and non-empty and otherwise
                    // sends "1"; a null or empty value therefore results in "1".
                    if (libraries.get(position) != null && libraries.get(position).getDiscoverAvail() != null && !libraries.get(position).getDiscoverAvail().isEmpty()) {
                        discoverAvail = libraries.get(position).getDiscoverAvail();
                    } else {
                        discoverAvail = "1";
                    }
                    intent.putExtra("discoverAvail", discoverAvail);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the adapter's own list, not the fragment's.
            return libraries.size();
        }

        /**
         * Keeps the name view found once per row so bindings do not search again.
         */
        class LibraryViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            public LibraryViewHolder(View itemView)  {
                super(itemView);
                this.nameText = (TextView) itemView.findViewById(R.id.library_list_view_item_name);
            }
        }

	}

}
