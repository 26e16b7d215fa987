/*
 * Shows the stores from the API as a checkable list and saves the user's pick to the local user
 * record. It then chains background work: the banners are refetched, then the magazines for each
 * selected category, while a news flag is worked out for the store. When that is done, the host is
 * told through StoreSelectionListener. The fields countryCode, storeId and storeName hold the
 * current pick. They are shared by the list click handler, the preselect step in loadStores and
 * saveStoreSelection. onCreate must run before onCreateView, because it creates the session, the
 * inflater and the loading dialog that the view code and the adapter use.
 */
package app.library;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.SettingsActivity;
import com.evrorex.maglibrary.UserChoiceActivity;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.Banners;
import com.evrorex.maglibrary.models.CategoryMagazines;
import com.evrorex.maglibrary.models.Stores;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.views.LoadingDialog;

import database.DatabaseHelper;
import app.network.ApiServiceFactory;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class CountrySelectionFragment extends Fragment{

	private CountryAdapter adapter;
	/**
	 * Backs the adapter. It is filled by addStores, or replaced by the sorted API result when it
	 * is still empty when loadStores runs.
	 */
	private ArrayList<Stores> stores ;
	private ListView listView;
	private LayoutInflater inflater;
	private DatabaseHelper session;
	private Stores selectedStore;
	private String storeName="";
	/**
	 * The current pick, written by the preselect step in loadStores or by a list click, and read
	 * by submitSelection and saveStoreSelection.
	 */
	String countryCode="",storeId="";
	private AppCompatButton submitButton;
	private LinearLayout coordinateLayout,storeContainer;
	Context context;
	/**
	 * Shown in onCreate and dismissed by whichever ends the flow: loadStores, the offline branch
	 * of onCreateView, or updateNewsCountries.
	 */
	private LoadingDialog progressDialog;

	/**
	 * May be null; every call site checks it before notifying.
	 */
	private StoreSelectionListener listener;

	/**
	 * Starts with an empty list so that getCount and addStores work before any fetch.
	 */
	public CountrySelectionFragment()
	{
		stores = new ArrayList<>();
	}

	// Flags whether news is offered for the store, fetching the country list first if it is not cached.
	private void updateNewsCountries(String store_id)
	{
		try
		{
			// An empty value sends control to the network fetch; any other value is parsed as the
			// cached response.
			String status = AppPreferences.getInstance(getActivity()).getString("getnewscountries");
			if (status.isEmpty()) {
				// The fetch runs off the main thread. onPostExecute then does the same finishing
				// steps as the cached branch.
				new AsyncTask<String, Void, Void>()
				{
					@Override
					protected Void doInBackground(String... params) {
						URL url;
						HttpURLConnection conn = null;
						Reader in = null;
						String responseText;
						JSONObject jsonObj;

						try {
							url = new URL(app.config.Backend.url("http://live.example/webservices/getCountries.php"));
							conn = (HttpURLConnection) url.openConnection();
							// Timeouts are in milliseconds: 10 s to read and 15 s to connect.
							conn.setReadTimeout(10000);
							conn.setConnectTimeout(15000);
							conn.setRequestMethod("GET");
							conn.setDoInput(true);
							conn.connect();
							InputStream is = conn.getInputStream();
							in = new InputStreamReader(is, "UTF-8");

							// The response is read to the end in chunks of up to 500 characters.
							// trim drops surrounding whitespace.
							StringBuilder sb = new StringBuilder();
							char[] buffer = new char[500];
							int charsRead;
							while ((charsRead = in.read(buffer)) != -1)
								sb.append(buffer, 0, charsRead);
							responseText = sb.toString().trim();

							// The text is cached before it is parsed, so later calls take the
							// cached branch with this text even if parsing below throws.
							AppPreferences.getInstance(getActivity()).putString("getnewscountries", responseText);

							jsonObj = new JSONObject(responseText);

							JSONArray jsonArray = jsonObj.getJSONArray("stores");
							// Only the key names of the first element of "stores" are compared
							// with the store ID.
							JSONObject firstStore = (JSONObject) jsonArray.get(0);
							Iterator<?> keys = firstStore.keys();

							// Example: keys "a","b","c" and ID "b": "a" writes news 0, then "b"
							// writes 1 and breaks, so news ends as 1. ID "z" leaves news as 0. An
							// object with no keys leaves news unchanged.
							while (keys.hasNext()) {
								String element = keys.next().toString();

								if (params[0].equals(element)) {
									AppPreferences.getInstance(getActivity()).putInt("news", 1);
									break;
								} else {
									AppPreferences.getInstance(getActivity()).putInt("news", 0);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (in != null) {
								try { in.close(); } catch (Exception ignored) { }
							}
							if (conn != null)
								conn.disconnect();
						}
						return null;
					}

					// doInBackground catches every exception, so this always runs: the dialog is
					// dismissed and the listener is told even when the fetch failed.
					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						AppPreferences.getInstance(getActivity()).putInt("store", 1);
						AppPreferences.getInstance(getActivity()).putLong("home_banner_update_time", 0L);
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();

						if(listener != null)
							listener.onStoreSelected(storeId);
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, store_id);
			}
			else
			{
				// The cached branch runs on the calling thread, so the listener is notified before
				// this method returns.
				JSONObject jsonObj = new JSONObject(status);

				JSONArray jsonArray = jsonObj.getJSONArray("stores");
				JSONObject firstStore = (JSONObject) jsonArray.get(0);
				Iterator<?> keys = firstStore.keys();

				while (keys.hasNext()) {
					String element = keys.next().toString();

					if (store_id.equals(element)) {
						AppPreferences.getInstance(getActivity()).putInt("news", 1);
						break;
					} else {
						AppPreferences.getInstance(getActivity()).putInt("news", 0);
					}
				}

				AppPreferences.getInstance(getActivity()).putInt("store", 1);
				AppPreferences.getInstance(getActivity()).putLong("home_banner_update_time", 0L);
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();

				if(listener != null)
					listener.onStoreSelected(storeId);
			}
		}
		catch (Exception e)
		{
			// Reached on JSON errors in the cached branch. The listener is still notified so the
			// flow continues, but "store" and "home_banner_update_time" are not written.
			e.printStackTrace();
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			if(listener != null)
				listener.onStoreSelected(storeId);
		}
	}

	/**
	 * Fetches the stores only when none were supplied through addStores. It then builds the
	 * adapter and checks the row whose ID matches the store saved in the user record.
	 */
	private void loadStores()
	{
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected void onPreExecute() {
				progressDialog.setCancelable(false);
				progressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				if (stores == null || stores.size() == 0)
				{
					try {
						Call<List<Stores>> call = ApiServiceFactory.createMagServicesDefaultApi().getStores();
						// body() is null for an unsuccessful response, and the check below treats
						// that like an empty list. A failure leaves stores as it was.
						List<Stores> storelist = call.execute().body();
						if (storelist != null && storelist.size() > 0) {
							// The sorted order is the order the list shows, and the positions used
							// by the click handler.
							Collections.sort(storelist);
							stores = (ArrayList<Stores>) storelist;
						}
					}catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The adapter is built after the fetch so that getCount reads the final list.
				adapter = new CountryAdapter();
				listView.setAdapter(adapter);

				if (stores != null && stores.size() > 0) {
					for (int i = 0; i < stores.size(); i++) {
						selectedStore = stores.get(i);

						// The match ignores case. The first match seeds the pick fields, so
						// submitting without a click resubmits the saved store.
						if (selectedStore.getStore_id().equalsIgnoreCase(session.getUserDetails().getStoreID())) {
							listView.setSelected(true);
							listView.setSelection(i);
							listView.setItemChecked(i, true);
							adapter.notifyDataSetChanged();

							countryCode = selectedStore.getCountry_code();
							storeId = selectedStore.getStore_id();
							storeName = selectedStore.getStore_name();
							break;
						}
					}
				}

				if (getActivity() != null)
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();

				// The container stays hidden when no stores were loaded.
				if (stores != null && stores.size() > 0)
					storeContainer.setVisibility(View.VISIBLE);

			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * A long snackbar anchored on coordinateLayout, whose OK action only dismisses it. Because of
	 * ""+text, a null text shows as "null".
	 */
	private void showMessage(String text){
		Snackbar snackbar = Snackbar.make(coordinateLayout, ""+text, Snackbar.LENGTH_LONG)
			.setAction("OK", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});

		snackbar.setActionTextColor(Color.WHITE);

		View sbView = snackbar.getView();
		TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
		textView.setGravity(Gravity.FILL);
		textView.setTextColor(Color.YELLOW);

		snackbar.show();
	}

	private void bindListeners()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id)
			{
				// In settings the click is logged and only stored in the pick fields, so the
				// submit button is needed. In UserChoiceActivity the click submits at once.
				if(getActivity() instanceof SettingsActivity) {
					HashMap<String, Object> eventParams = new HashMap<>();
					eventParams.put("OS", "Android");
					eventParams.put("Type", "Country Page");
					eventParams.put("Action", "SP - Country Change");
					eventParams.put("Page", "Settings Page");

					AppUtils.logSettingsEvent(context, eventParams);
				}

				countryCode = stores.get(position).getCountry_code();
				storeId = stores.get(position).getStore_id();
				storeName = stores.get(position).getStore_name();

				if(getActivity() instanceof UserChoiceActivity)
					submitSelection();
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submitSelection();
			}
		});
	}

	/**
	 * Cases in order: offline gives a message; an empty ID gives an error; a null saved store, or
	 * one that differs ignoring case, is saved and the news flag updated; the same store only
	 * notifies the listener in UserChoiceActivity, otherwise it shows "already selected". Example:
	 * saved "12" and picked "12" in settings gives only the message.
	 */
	public void submitSelection()
	{
		if(AppUtils.isNetworkAvailable(context))
		{
			// storeId starts as "", not null, so an empty ID is treated as no selection.
			if(storeId == null || storeId.isEmpty())
				showMessage(getResources().getString(R.string.something_went_worng));
			else
			{
				if(session.getUserDetails().getStoreID() == null)
				{
					saveStoreSelection();
					updateNewsCountries(storeId);
				}
				else if(!storeId.equalsIgnoreCase("") && !session.getUserDetails().getStoreID().equalsIgnoreCase(storeId))
				{
					saveStoreSelection();
					updateNewsCountries(storeId);
				}
				else if(getActivity() instanceof UserChoiceActivity)
				{
					if(listener != null)
						listener.onStoreSelected(storeId);
				}
				else
					showMessage(getResources().getString(R.string.you_have_already_selected));
			}
		}
		else
			showMessage(getResources().getString(R.string.please_check_your_internet));

	}

	/**
	 * The pick is written to the user record before BannerFetchTask starts. That task and
	 * CategoryMagazineTask read the country and store back from session.getUserDetails(). The
	 * chain runs alongside the updateNewsCountries call that follows.
	 */
	protected void saveStoreSelection()
	{
		if(progressDialog != null && !progressDialog.isShowing())
			progressDialog.show();

		progressDialog.setCancelable(false);

		ContentValues values = new ContentValues();
		values.put("store_id", storeId);
		values.put("country_code", countryCode);
		session.updateUserDetails(values);

		HashMap<String, Object> eventParams = new HashMap<>();
		eventParams.put("New Store Name",storeName);
		eventParams.put("New Store ID",storeId);
		eventParams.put("OS","Android");

		AppUtils.logStoreChangeEvent(getContext(), eventParams);

		// UserChoiceActivity gets no location-changed message.
		if(!(getActivity() instanceof UserChoiceActivity))
			showMessage(getResources().getString(R.string.loaction_changed));

		new BannerFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void setListener(StoreSelectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Call this before the view is created: a non-empty list makes loadStores skip the network
	 * fetch. It appends, so adding the same list twice shows each store twice.
	 */
	public void addStores(ArrayList<Stores> stores)
	{
		if(this.stores == null)
			this.stores = new ArrayList<>();

		this.stores.addAll(stores);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		inflater = LayoutInflater.from(context);
		session = new DatabaseHelper(context);
		session.open();
		progressDialog = new LoadingDialog(context, false);
		progressDialog.show();
		progressDialog.setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_store, null);

		coordinateLayout = (LinearLayout) v.findViewById(R.id.coordinateLayout);
		storeContainer = (LinearLayout) v.findViewById(R.id.storeContainer);
		listView = (ListView)v.findViewById(R.id.country_list);
		submitButton = (AppCompatButton) v.findViewById(R.id.btnLocSubmit);

		// Network state is checked only here. When offline, no stores load and the submit button
		// is hidden, but the listeners are still bound.
		if (AppUtils.isNetworkAvailable(context))
		{
			if(getActivity() instanceof UserChoiceActivity)
			{
				submitButton.setVisibility(View.GONE);

				v.findViewById(R.id.txt_title).setVisibility(View.GONE);
				v.findViewById(R.id.txt_title_user_choice).setVisibility(View.VISIBLE);
				v.findViewById(R.id.titleDivider).setVisibility(View.VISIBLE);
			}
			else
			{
				submitButton.setVisibility(View.VISIBLE);

				v.findViewById(R.id.txt_title).setVisibility(View.VISIBLE);
				v.findViewById(R.id.txt_title_user_choice).setVisibility(View.GONE);
			}
			v.findViewById(R.id.txt_no_internet).setVisibility(View.GONE);
			loadStores();
		}
		else
		{
			v.findViewById(R.id.txt_no_internet).setVisibility(View.VISIBLE);
			submitButton.setVisibility(View.GONE);
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}

		bindListeners();

		return v;
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Rows come straight from stores. getItem returns the position, not the store, so the click
	 * handler indexes stores itself.
	 */
	public class CountryAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return stores.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int pos, View v, ViewGroup vg)
		{
			CountrySelectionFragment.ViewHolder viewHolder;

			// A recycled row reuses the holder kept in its tag, so only new rows are inflated.
			if (v == null)
			{
				v = inflater.inflate(R.layout.store_content, null);
				viewHolder = new CountrySelectionFragment.ViewHolder();
				viewHolder.label = (CheckedTextView) v.findViewById(R.id.countryName);
				v.setTag(viewHolder);
			}
			else
				viewHolder = (CountrySelectionFragment.ViewHolder) v.getTag();

				// Because of ""+, a null store name shows as "null".
				viewHolder.label.setText(""+stores.get(pos).getStore_name());

			return v;
		}
	}
	public static class ViewHolder
	{
		private CheckedTextView label;
	}

	/**
	 * The first link of the chain started by saveStoreSelection. Stored banners are deleted before
	 * the fetch, so a failed fetch leaves none stored.
	 */
	private class BannerFetchTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			session.deleteBanners();

			try
			{
				UserDetails userDetails = session.getUserDetails();

				ApiServices apiServices = ApiServiceFactory.createDevMobileClApi();
				Call<List<Banners>> call;

				// One branch calls a separate banner endpoint with only "1". The other sends the
				// country, store, platform and the "referrer_banner" value from the "referral"
				// preferences, which defaults to empty.
				if(AppUtils.isVodafoneUser(getActivity()))
					call = apiServices.getVodafoneBanners("1");
				else
				{
					SharedPreferences pref = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
					call = apiServices.getBanners(userDetails.getCountry_Code(),userDetails.getStoreID(),"1", "android", pref.getString("referrer_banner", ""));
				}

				List<Banners> banners = call.execute().body();
				if (banners != null && banners.size() > 0) {
					session.insertBanners(banners, "1", session.getUserDetails().getStoreID());
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}


			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Started even when the banner fetch failed, since doInBackground catches its
			// exceptions.
			new CountrySelectionFragment.CategoryMagazineTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Fetches one CategoryMagazines per comma-separated ID in "mag_temp_selected" and stores each
	 * non-null result. Example: "4,9" makes two requests; an empty string splits into one empty
	 * ID. A failed request only skips its own ID.
	 */
	private class CategoryMagazineTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			String s = AppPreferences.getInstance(getActivity()).getString("mag_temp_selected");
			String[] mIds = s.split(",");

			UserDetails userDetails = session.getUserDetails();

			for(int i=0;i<mIds.length;i++)
			{
				CategoryMagazines categoryMagazines = null;

				try {
					Call<CategoryMagazines> call = ApiServiceFactory.createDevMobileClApi().getMagazineForCategories(userDetails.getCountry_Code(), userDetails.getStoreID(), mIds[i], "android");
					categoryMagazines = call.execute().body();
				}catch (Exception e)
				{
					e.printStackTrace();
				}

				if(categoryMagazines != null)
				{
					session.insertCategoryMagazine(categoryMagazines.getMid(),categoryMagazines.getCid(),categoryMagazines.getCat_desc(),session.getUserDetails().getStoreID());
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
		}
	}

	/**
	 * The host implements this to go on once a store is confirmed. It receives the store ID, not
	 * the name.
	 */
	public interface StoreSelectionListener
	{
		void onStoreSelected(String storeID);
	}
}
