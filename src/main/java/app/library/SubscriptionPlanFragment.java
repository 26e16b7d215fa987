/*
 * A dialog fragment that loads a magazine's subscription plans and lets the user pick one.
 * onCreateView starts a background task that fetches the price record through ApiServiceFactory
 * using the magazine id and version, then reads the magazine's stored issues from the local
 * database. It turns both into plan rows through buildPriceList, buildSubscriptionPrice,
 * formatLocalPrice and computeSavings. Each amount shown is converted from US dollars with the
 * rate in the ForexPrice given to newInstance. Tapping a plan either opens GoldOfferDialog or
 * hands the plan to the host activity, which must implement SubscriptionPlanListener, and then
 * dismisses this dialog.
 */
package app.library;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import database.DatabaseHelper;
import app.network.ApiServiceFactory;

import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.SkuDetails;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.ForexPrice;
import com.evrorex.maglibrary.models.Issues;
import com.evrorex.maglibrary.models.SubscriptionPrice;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.GoldOfferDialog;
import com.evrorex.maglibrary.views.MProgress;

import java.util.ArrayList;
import java.util.HashMap;

public class SubscriptionPlanFragment extends DialogFragment implements View.OnClickListener {
	private String magId, cdnVersion, magName;

	private RecyclerView priceList;
	private MProgress progressBar;
	private RelativeLayout failureLayout;
	private SubscriptionPlanListener listener;
	/**
	 * Exchange rate and currency symbol used by formatLocalPrice and computeSavings. If it is
	 * missing, price building throws inside the background task, which catches the exception and
	 * shows the failure layout.
	 */
	private ForexPrice forexPrice;

	/**
	 * Argument keys written here must match those read in onCreate; "cdnversion" is lowercase in
	 * both places.
	 */
	public static SubscriptionPlanFragment newInstance(String magName, String magId, String version, ForexPrice forexPrice) {
		SubscriptionPlanFragment frag = new SubscriptionPlanFragment();
		Bundle args = new Bundle();
		args.putString("magId", magId);
		args.putString("cdnversion", version);
		args.putString("magName", magName);
		args.putParcelable("forexPrice", forexPrice);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The host must implement the listener, otherwise attaching fails with a RuntimeException
		// rather than silently losing plan selections.
		if(context instanceof SubscriptionPlanListener) {
			listener = (SubscriptionPlanListener)context;
		} else {
			throw new RuntimeException(context.toString() + " must implement ISubscriptionPlanTapped");
		}

	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.subscribe_view_close:
				getDialog().dismiss();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			magId = getArguments().getString("magId");
			cdnVersion = getArguments().getString("cdnversion");
			magName = getArguments().getString("magName");
			forexPrice = getArguments().getParcelable("forexPrice");
		}
		// Frameless translucent style, so the layout supplies its own background; onStart later
		// sizes and dims the window on some screen types.
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_subscription_plan, container, false);

		AppCompatTextView name = (AppCompatTextView) view.findViewById(R.id.subscribe_view_mag_name);
		name.setText(magName);

		LinearLayout close = (LinearLayout) view.findViewById(R.id.subscribe_view_close);
		close.setOnClickListener(this);

		priceList = (RecyclerView) view.findViewById(R.id.subscribe_price_list);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		priceList.setLayoutManager(linearLayoutManager);
		priceList.addItemDecoration((new ItemSpacingDecoration(getActivity(), getActivity().getResources().getString(R.string.screen_type))));

		progressBar = (MProgress) view.findViewById(R.id.subscribe_price_list_progress);
		failureLayout = (RelativeLayout) view.findViewById(R.id.subscribe_failure_layout);
		// Fetching and list building run off the main thread, and the results are applied in
		// onPostExecute. THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks
		// instead of queueing on the serial executor. strings[0] is magId and strings[1] is the
		// version.
		new AsyncTask<String, Void, ArrayList<SubscriptionPrice>>() {
			@Override
			protected ArrayList<SubscriptionPrice> doInBackground(String... strings) {
				try {
					// Synchronous call. A null body falls through to return null, which shows the
					// failure layout.
					SubscriptionPrice sub = ApiServiceFactory.createServicesApi().getSubscriptionPrice(strings[0], strings[1]).execute().body();
					if(sub != null) {
						DatabaseHelper db = new DatabaseHelper(getActivity());
						if(!db.getDatabase().isOpen()) db.open();
						// Stored issues supply the single-issue price for the savings labels; a
						// null or empty list makes buildPriceList return null.
						ArrayList<Issues> issueList = db.getIssues(strings[0],"0","");
						return buildPriceList(sub, issueList);
					}
				} catch (Exception e) {
					// Any exception here, including a number-parsing error while building prices,
					// becomes a null result and so the failure layout.
					e.printStackTrace();
					return null;
				}
				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<SubscriptionPrice> subscriptionPrices) {
				super.onPostExecute(subscriptionPrices);

				// The fragment may have been dismissed while the request ran; isAdded keeps this
				// from touching views of a detached fragment.
				if(isAdded()) {
					if(subscriptionPrices != null) {
						PriceAdapter adapter = new PriceAdapter(subscriptionPrices);
						priceList.setAdapter(adapter);
					} else {
						priceList.setVisibility(View.GONE);
						failureLayout.setVisibility(View.VISIBLE);
					}
					progressBar.setVisibility(View.GONE);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magId, cdnVersion);
		// The screen view is tracked as soon as the view is created, whether or not the price
		// fetch later succeeds.
		HashMap<String ,Object> result = new HashMap<String,Object>();
		result.put("Page", "Mag Subscription popup - Mag");
		result.put("OS","Android");
		AppUtils.trackScreen(getContext(),result);
		return view;
	}

	/**
	 * Builds one plan row. The arguments are a display label, the plan's dollar price, the issue
	 * count as text, the product identifier, the product type checked against "managedUser", and
	 * the local single-issue price used for savings. With a helper and cached SKU details, the
	 * billing price is shown and savings use the billing amount; otherwise the converted price is
	 * shown. buildPriceList passes null for the helper, so its rows take the converted-price
	 * branch.
	 */
	private SubscriptionPrice buildSubscriptionPrice(IabHelper mHelper, String duration, String usdCost, String noOfIss, String sku, String containsSecondary, String onePrice) {
		SubscriptionPrice subscription = new SubscriptionPrice();
		subscription.setSubscriptionDuration(duration);
		subscription.setUsdSubPrice(usdCost);

		// The issue count is stored already joined with the localized label, so this field is
		// display text, not a number.
		subscription.setSubscriptionNoOfIssue(noOfIss + " " + getResources().getString(R.string.no_of_issues));
		subscription.setPriceRident(sku);

		String localCost = formatLocalPrice(usdCost);
		// Index 1 takes the amount after "symbol space", for example "160.0". This relies on the
		// currency symbol containing no whitespace.
		String variablePrice = localCost.split("\\s") [1];
		subscription.setLocalPrice(variablePrice);

		if(mHelper != null) {
			// false when the product type is managedUser
			SkuDetails details = mHelper.getSKUDetails(sku, !containsSecondary.equalsIgnoreCase("managedUser"));
			if(details != null) {
				subscription.setSubscriptionPrice(details.getPrice());
				subscription.setPaymentThroughGoogle(true);
				// Micro-units are divided as a long, so the fraction is dropped: 4990000 micros
				// gives 4, and savings are computed from that whole amount.
				long localcost = Long.parseLong(details.getmPriceMicro()) / 1000000;
				ArrayList<String> savings = computeSavings(String.valueOf(localcost), onePrice, noOfIss);
				subscription.setSavePercentage(savings.get(0));
				subscription.setPricePerIssue(savings.get(1));
			} else {
				subscription.setSubscriptionPrice(localCost);
				subscription.setPaymentThroughGoogle(false);
				// The same numeric part as variablePrice is fed to the savings calculation.
				ArrayList<String> savings = computeSavings(localCost.split("\\s") [1], onePrice, noOfIss);
				subscription.setSavePercentage(savings.get(0));
				subscription.setPricePerIssue(savings.get(1));
			}
		} else {
			subscription.setSubscriptionPrice(localCost);
			subscription.setPaymentThroughGoogle(false);
			ArrayList<String> savings = computeSavings(localCost.split("\\s") [1], onePrice, noOfIss);
			subscription.setSavePercentage(savings.get(0));
			subscription.setPricePerIssue(savings.get(1));
		}

		return subscription;
	}

	/**
	 * Returns exactly two strings: index 0 is the savings label and index 1 is the per-issue
	 * label. Both are empty when the plan has one issue or fewer, when there is no positive
	 * saving, or when any value fails to parse, such as an empty onePrice.
	 */
	private ArrayList<String> computeSavings(String price, String onePrice, String noOfIss) {
		ArrayList<String> savingsList = new ArrayList<>();

		try {
			int issueCount = Integer.parseInt(noOfIss);
			if(issueCount > 1) {
				float onePriceVal = Float.parseFloat(onePrice);
				float priceVal = Float.parseFloat(price);
				// The cast truncates the list total to a whole number before the percentage is
				// taken: 5 issues at 2.99 gives 14, not 14.95.
				float currentListTotal = (int)(issueCount * onePriceVal);
				// Example: 12 issues at 2.5 each list at 30. A price of 24 saves (30-24)/30*100 =
				// 20, shown as "Save 20%", with 24/12 = 2.00 per issue.
				float savings = (currentListTotal - priceVal) / currentListTotal * 100;
				int percent = (int)savings;
				// Multiplying and then dividing by 100 leaves the value as is; the rounding to two
				// decimals comes from String.format below.
				float perIssueCostF = (((priceVal/issueCount) * 100)) / 100;
				// A zero or negative saving, where the plan costs at least as much as single
				// issues, shows no labels.
				if(percent > 0) {
					savingsList.add("Save " + percent + "%");
					savingsList.add("("	+ forexPrice.getCurrencySymbol() + " " + String.format("%.2f", perIssueCostF) + " per issue)");
				} else {
					savingsList.add("");
					savingsList.add("");
				}
			} else {
				savingsList.add("");
				savingsList.add("");
			}
		} catch (Exception e) {
			e.printStackTrace();
			savingsList.add("");
			savingsList.add("");
		}

		return savingsList;
	}

	/**
	 * Converts a dollar string to "symbol amount" using the forex factor, rounded to two decimals.
	 * Example: "2" at factor "80" gives 160.0, returned as the symbol followed by " 160.0".
	 * String.valueOf drops trailing zeros, so 1.50 appears as "1.5". Parse errors propagate to the
	 * caller.
	 */
	private String formatLocalPrice(String usdPrice) {
		float factor = Float.parseFloat(forexPrice.getForexPrice());
		float price = Float.parseFloat(usdPrice);
		String localPrice = String.valueOf(Math.round(price * factor * 100.0) / 100.0);

		return forexPrice.getCurrencySymbol() + " " + localPrice;
	}

	/**
	 * Returns null when there are no stored issues, and onPostExecute treats that as a failure.
	 * Otherwise it returns plans in the fixed order one year, six months, three months, one month.
	 * Each plan is included only when its identifier is non-empty and is not the literal text
	 * "null".
	 */
	private ArrayList<SubscriptionPrice> buildPriceList(SubscriptionPrice mPrice, ArrayList<Issues> issues) {
		Issues firstIssue = null;
		if (issues != null && issues.size() > 0){
			// The first issue with a non-empty edition price identifier supplies the single-issue
			// reference price. If no issue has one, price stays empty and computeSavings returns
			// blank labels.
			for (Issues iss: issues) {
				if (iss.getEditionPriceIdentifier() != null && !iss.getEditionPriceIdentifier().isEmpty()){
					firstIssue = iss;
					break;
				}
			}
			String price = "";
			if (firstIssue!=null){
				String localCost = formatLocalPrice(firstIssue.getEditionPrice());
				price = localCost.split("\\s") [1];
			}


			// Build list of all possibly available prices
			ArrayList<SubscriptionPrice> priceList = new ArrayList<SubscriptionPrice>();
			if (mPrice.getOneyearident()!=null && !mPrice.getOneyearident().isEmpty() && !mPrice.getOneyearident().equals("null")){
				// Issue counts come from the first entry of the record's issue-count list. An
				// empty list throws here, and doInBackground catches it.
				String noOfIss = mPrice.getNumOfIss().get(0).getOne_year();
				priceList.add(buildSubscriptionPrice(null,getResources().getString(R.string.one_year),
						mPrice.getOneyearsub(), noOfIss, mPrice.getOneyearident(), mPrice.getOneyeartype(), price));
			}

			if (mPrice.getSixmonthident()!=null && !mPrice.getSixmonthident().isEmpty() && !mPrice.getSixmonthident().equals("null")){
				String noOfIss = mPrice.getNumOfIss().get(0).getSix_month();
				priceList.add(buildSubscriptionPrice(null,getResources().getString(R.string.six_months),
						mPrice.getSixmonthsub(), noOfIss, mPrice.getSixmonthident(), mPrice.getSixmonthtype(), price));
			}

			if (mPrice.getThreemonthident()!=null && !mPrice.getThreemonthident().isEmpty() && !mPrice.getThreemonthident().equals("null")){
				String noOfIss = mPrice.getNumOfIss().get(0).getThree_month();
				priceList.add(buildSubscriptionPrice(null,getResources().getString(R.string.three_months),
						mPrice.getThreemonthsub(), noOfIss, mPrice.getThreemonthident(), mPrice.getThreemonthtype(), price));
			}

			if (mPrice.getOnemonthident()!=null && !mPrice.getOnemonthident().isEmpty() && !mPrice.getOnemonthident().equals("null")){
				String noOfIss = mPrice.getNumOfIss().get(0).getOne_month();
				priceList.add(buildSubscriptionPrice(null,getResources().getString(R.string.one_month),
						mPrice.getOnemonthsub(), noOfIss, mPrice.getOnemonthident(), mPrice.getOnemonthtype(), price));
			}

			return priceList;
		}
		return null;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Cleared so that plan taps after detach do not reach a stale host; the click handler
		// checks for null.
		listener = null;
	}

	@Override
	public void onStart() {
		super.onStart();

		// The screen_type resource picks the sizing. "1" leaves the window as styled; "2" and "3"
		// resize it to fractions of the display and dim what is behind it.
		String screenType = getActivity().getResources().getString(R.string.screen_type);

		if(!screenType.equalsIgnoreCase("1")) {
			int orientation = getActivity().getResources().getConfiguration().orientation;
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;


			int dialogWidth, dialogHeight;

			if(screenType.equalsIgnoreCase("2")) {
				if(orientation == Configuration.ORIENTATION_PORTRAIT) {
					// Example: a 1080x1920 portrait display gives an 810x1440 dialog.
					dialogWidth = (int) (width * 0.75);
					dialogHeight = (int) (height * 0.75);
				} else {
					dialogWidth = (int) (width * 0.5);
					dialogHeight = (int) (height * 0.8);
				}

				getDialog().getWindow().setLayout(dialogWidth, dialogHeight);

				Window window = getDialog().getWindow();
				WindowManager.LayoutParams windowParams = window.getAttributes();
				windowParams.dimAmount = .75f;
				// Assignment replaces any existing window flags with only FLAG_DIM_BEHIND, which
				// makes dimAmount take effect.
				windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				window.setAttributes((android.view.WindowManager.LayoutParams) windowParams);

			} else if(screenType.equalsIgnoreCase("3")) {
				if(orientation == Configuration.ORIENTATION_PORTRAIT) {
					dialogWidth = (int) (width * 0.7);
					dialogHeight = (int) (height *0.45);
				} else {
					dialogWidth = (int) (width * 0.5);
					dialogHeight = (int) (height * 0.8);
				}

				getDialog().getWindow().setLayout(dialogWidth, dialogHeight);

				Window window = getDialog().getWindow();
				WindowManager.LayoutParams windowParams = window.getAttributes();
				windowParams.dimAmount = .75f;
				windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				window.setAttributes((android.view.WindowManager.LayoutParams) windowParams);

			}
		}
	}

	/**
	 * Gives every row a 14dp top offset and a 7dp bottom offset, so consecutive rows end up 21dp
	 * apart.
	 */
	private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
		private int topSpacing, bottomSpacing;

		public ItemSpacingDecoration(Context context, String screenType) {
			topSpacing = (int) AppUtils.dpToPx(14, context);
			bottomSpacing = (int) AppUtils.dpToPx(7, context);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			outRect.top = topSpacing;
			outRect.bottom = bottomSpacing;
		}
	}

	private class PriceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * The adapter keeps its own list, filled from the built plans in the constructor.
		 */
		private ArrayList<SubscriptionPrice> prices = new ArrayList<SubscriptionPrice>();

		PriceAdapter(ArrayList<SubscriptionPrice> list) {
			prices.addAll(list);
		}

		@Override
		public int getItemCount() {
			return prices.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PriceViewHolder h = (PriceViewHolder) holder;
			h.monthsText.setText(prices.get(position).getSubscriptionDuration() + ",");
			h.issuesText.setText(prices.get(position).getSubscriptionNoOfIssue());
			h.costPerIssueText.setText(prices.get(position).getPricePerIssue());
			h.savePercentText.setText(prices.get(position).getSavePercentage());
			h.priceButton.setText(prices.get(position).getSubscriptionPrice());
			// The position is stored on the button so that the click handler can find the plan; it
			// is read back as an Integer.
			h.priceButton.setTag(position);
			h.priceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DatabaseHelper db = new DatabaseHelper(getContext());
					if(!db.getDatabase().isOpen())db.open();
					// The country comes from the stored user details; a null or empty value
					// defaults to "US".
					String countryCode = db.getUserDetails().getCountry_Code();
					if (countryCode==null || countryCode.equalsIgnoreCase(""))
						countryCode = "US";

					// Users with country "IN" get GoldOfferDialog with the plan's values instead
					// of the host callback. In both branches this dialog is dismissed and a
					// payment-page event is tracked.
					if (countryCode.equals("IN")){
						int pos = (Integer) v.getTag();
						SubscriptionPrice p = prices.get(pos);
						new GoldOfferDialog(getContext(), p.getUsdSubPrice(), p.getLocalPrice(), p.getSubscriptionDuration(), p.getPriceRident(), p.isPaymentThroughGoogle()).show();
						getDialog().dismiss();
						HashMap<String, Object> result = new HashMap<String, Object>();
						result.put("OS", "Android");
						result.put("Type", "Payment Page");
						result.put("Action", "MSP - " + p.getSubscriptionDuration());
						result.put("Page", "Magazine Subscription Page ");
						// Tracking errors are caught so they cannot interrupt the flow after the
						// dialog has been dismissed.
						try {
							AppUtils.trackEvent(getActivity(), result);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}else {
						int pos = (Integer) v.getTag();
						SubscriptionPrice p = prices.get(pos);
						// The host receives 1 as the currency id on this path.
						if(listener != null) listener.onPlanSelected(p.getUsdSubPrice(), p.getLocalPrice(), p.getSubscriptionDuration(), p.getPriceRident(), p.isPaymentThroughGoogle(), 1);
						getDialog().dismiss();
						HashMap<String, Object> result = new HashMap<String, Object>();
						result.put("OS", "Android");
						result.put("Type", "Payment Page");
						result.put("Action", "MSP - " + p.getSubscriptionDuration());
						result.put("Page", "Magazine Subscription Page ");
						try {
							AppUtils.trackEvent(getActivity(), result);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}
			});
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.subscribe_item, parent, false);
			PriceViewHolder holder = new PriceViewHolder(view);
			return holder;
		}
	}

	private class PriceViewHolder extends RecyclerView.ViewHolder {
		TextView monthsText, issuesText, costPerIssueText, savePercentText;
		Button priceButton;

		public PriceViewHolder(View itemView) {
			super(itemView);

			monthsText = (TextView) itemView.findViewById(R.id.subscribe_item_months);
			issuesText = (TextView) itemView.findViewById(R.id.subscribe_item_issues);
			costPerIssueText = (TextView) itemView.findViewById(R.id.subscribe_item_cost_per_issue);
			savePercentText = (TextView) itemView.findViewById(R.id.subscribe_save_percent);
			priceButton = (Button) itemView.findViewById(R.id.subscribe_item_price_button);
		}
	}

	/**
	 * Implemented by the host activity. It receives the dollar price, local price, duration label,
	 * product identifier, whether billing details were found, and a currency id.
	 */
	public interface SubscriptionPlanListener {
		void onPlanSelected(String dolliarPrice,String localprice, String duration, String sku, boolean containsBenefits, int currencyId);
	}
}
