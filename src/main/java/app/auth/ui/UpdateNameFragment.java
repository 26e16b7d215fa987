/*
 * Lets the user change their name on the server and then on the device. onCreateView binds the
 * views, and onActivityCreated, which runs afterwards, gets the shared Values and AppPreferences,
 * opens the database, loads the user and wires the click handlers. Saving is refused unless there
 * is a network, a non-blank name and a user ID. Otherwise UpdateUserTask builds the request off
 * the main thread and calls the update API, then writes the name to the local user row only on a
 * "Success" status. Both the back button and a finished task hand control to the host through
 * CountryDefaulter.onCountryDefault.
 */
package app.auth.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import crypto.CryptoHelper;
import database.DatabaseHelper;
import app.network.ApiServiceFactory;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.UpdateNameActivity;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.models.UserResponse;
import com.evrorex.maglibrary.pdf.WebPageActivity;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.Values;

import java.util.HashMap;
import java.util.Locale;

public class UpdateNameFragment extends Fragment {

	/**
	 * The host cast in onAttach and cleared in onDetach. Both the back button and the finished
	 * update call it.
	 */
	private CountryDefaulter navigator;
	private TextView contactUsText;
	private ProgressBar progressBar;
	private Button saveButton;
	private EditText nameEdit;
	private ImageView backButton;
	private TextView headerText;

	/**
	 * Loaded in onActivityCreated. The background task loads it again if it is still null.
	 */
	private UserDetails userDetails;

	private AppPreferences prefsUtils;

	private Values values;

	private DatabaseHelper dbHelper;

	public UpdateNameFragment() {
		// Required empty public constructor
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		values = Values.getInstance();
		
		prefsUtils = AppPreferences.getInstance(getActivity());
		
		dbHelper = new DatabaseHelper(getActivity());
		// The helper is opened only when its database is not already open.
		if(!dbHelper.getDatabase().isOpen()){
			dbHelper.open();
		}
		userDetails = dbHelper.getUserDetails();
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.trackEvent(getContext(), "Update Name - Save", "Update Name Page", "");
				if(AppUtils.isNetworkAvailable(getActivity())){
					if(!nameEdit.getText().toString().trim().isEmpty()){
						// A user ID of "0" counts as no signed-in user, and the save is refused.
						if(userDetails != null && userDetails.getUserID() != null
								 && ! userDetails.getUserID().equals("0")){
							// The spinner shown here is hidden in onPostExecute whatever the
							// result.
							progressBar.setVisibility(View.VISIBLE);
							updateUserName(nameEdit.getText().toString().trim());
						}else{
							Toast.makeText(getActivity(), ""+ getResources().getString(R.string.some_thing_went_wrong),
									Toast.LENGTH_SHORT).show();
						}
					}else{
						progressBar.setVisibility(View.GONE);
						Toast.makeText(getActivity(), ""+ getResources().getString(R.string.name_cannotbe_empty),
								Toast.LENGTH_SHORT).show();
					}
				}else{
					progressBar.setVisibility(View.GONE);
					Toast.makeText(getActivity(), ""+ getResources().getString(R.string.please_check_your_internet),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Html.fromHtml turns the font tag into a coloured "Click here" span after the plain
		// prefix.
		contactUsText.setText(Html.fromHtml("For library enquiries," + "   " + "<font color='#1253B5'>Click here</font>"));
		contactUsText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.trackEvent(getContext(), "Update Name - Contact Us", "Update Name Page", "Contact Us Page");
				
				// WebPageActivity receives the page to load through the "url" extra.
				Intent i = new Intent(getActivity(),WebPageActivity.class);
				i.putExtra("url", "https://mobile.publisher.example/library/librarySupport");
				startActivity(i);
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.trackEvent(getContext(), "Update Name - back", "Update Name Page", "");
				if(navigator != null){
					navigator.onCountryDefault();
				}
			}
		});
		// When the host is UpdateNameActivity, the header and button text are replaced with
		// update-specific wording.
		if(navigator instanceof UpdateNameActivity){
			headerText.setText("Please Update Your Name");
			saveButton.setText("Save");
		}
	}
	
	private void updateUserName(String newName){
		UpdateUserTask updateTask = new UpdateUserTask(newName);
		// The thread-pool executor lets this run alongside other AsyncTasks instead of waiting on
		// the default serial queue.
		updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void saveNameLocally(String newName, String msgResponse){
		// Only the usr_f_name column is written, through dbHelper.updateUser.
		ContentValues userVals = new ContentValues();
		userVals.put("usr_f_name", ""+newName);
		dbHelper.updateUser(userVals);
	}
	
	/**
	 * Sends the new name with device and identity fields, and reports back on the main thread. Any
	 * exception while building or sending the request makes doInBackground return null.
	 */
	class UpdateUserTask extends AsyncTask<Void, Void, UserResponse> {

		String newName;
		public UpdateUserTask(String fullName) {
			this.newName = fullName;
		}

		@Override
		protected UserResponse doInBackground(Void... voids) {
			try {

				String countryCode = Locale.getDefault().getLanguage();
				if (countryCode != null) {
					countryCode.equalsIgnoreCase("");
				}
				// appVersion falls back to "" when the package lookup throws
				// NameNotFoundException.
				String appVersion = null;
				try {
					PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
					appVersion = pInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					appVersion = "";
				}

				if(userDetails == null){
					userDetails = dbHelper.getUserDetails();
				}
				// clientId is the stored user ID, unless that is null, "" or "0", in which case it
				// is "0". For example, an ID of "" gives "0".
				String clientId = userDetails.getUserID() != null && ! userDetails.getUserID().equals("") && !userDetails.getUserID().equals("0")
						? userDetails.getUserID() : "0";

				if(userDetails == null){
					userDetails = dbHelper.getUserDetails();
				}
				String uuid = userDetails.getUuID() != null && ! userDetails.getUuID().equals("")
						&& ! userDetails.getUuID().equals("0") ? userDetails.getUuID() : "0";

				String udid = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
				String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("udid", udid);
				params.put("os", "android");
				// When uuid holds a real value it is encrypted into "uid". Otherwise clientId is
				// encrypted instead. For example, uuid "0" with clientId "42" sends the encrypted
				// "42".
				if(uuid != null && ! uuid.equals("") && ! uuid.equals("0")){
					params.put("uid", CryptoHelper.getInstance().encrypt(uuid, values.getKey()));
				}else{
					params.put("uid", CryptoHelper.getInstance().encrypt(clientId, values.getKey()));
				}
				params.put("fname", newName);
				// lname is sent empty, so the whole entered name travels in fname.
				params.put("lname", "");
				params.put("device", deviceModel);
				params.put("appver", appVersion);

				ApiServiceFactory.createLibraryApi();
				String token = prefsUtils.getAuthToken(getActivity());
				// The dev or live API is chosen by DeviceUtils.isDevMode. execute() is a blocking
				// call, which is allowed here because this runs on a worker thread.
				return (UserResponse) (DeviceUtils.isDevMode ? ApiServiceFactory.createDevLibraryApi()
						: ApiServiceFactory.createLibraryApi()).updateUserDetails(token, params).execute().body();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(UserResponse result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			// Only a "Success" status changes the local database. The host is notified after every
			// outcome, so the screen moves on even when the update failed or returned null.
			if(result != null && result.getStatus() != null && result.getStatus().equalsIgnoreCase("Success")){
				saveNameLocally(newName, result.getMessage());
			}else if(result != null && result.getStatus() != null && result.getStatus().equalsIgnoreCase("Failure")){
			}
			if(navigator != null){
				navigator.onCountryDefault();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement CountryDefaulter, or this cast throws ClassCastException.
		navigator = (CountryDefaulter) context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.trackScreen(getContext(), "Update Name Page");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_update_name, container, false);
		// These views must be bound here, because onActivityCreated attaches their listeners and
		// runs after this method.
		contactUsText = (TextView) rootView.findViewById(R.id.txt_contact_us);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
		saveButton = (Button) rootView.findViewById(R.id.save);
		nameEdit = (EditText) rootView.findViewById(R.id.edit_name);
		backButton = (ImageView) rootView.findViewById(R.id.back);
		headerText = (TextView) rootView.findViewById(R.id.header);
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Once this is cleared, a task that finishes later skips the host call.
		if(navigator != null){
			navigator = null;
		}
	}

}
