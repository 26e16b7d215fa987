/*
 * A dialog fragment offering two fixed-price plans, each showing a struck-through original price
 * next to the offer price. Purchase buttons first check for Wi-Fi. If Wi-Fi is on, they show an
 * alert asking the user to enable mobile data, with a shortcut to system settings; otherwise they
 * forward the request to the host activity through GoldPriceListener. The lite button chooses
 * between a trial callback and a purchase callback using the same free-trial eligibility check
 * that sets its label. When created for the main activity, the lite plan section is hidden.
 */
package app.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.utils.AppUtils;

import android.view.ContextThemeWrapper;

public class VodafoneGoldPriceFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * Set from the arguments in onCreate. When true, onCreateView hides the lite plan and its
	 * divider.
	 */
	private boolean isMainActivity = false;

	private GoldPriceListener listener;

	/**
	 * Host callbacks. The fragment only requests actions, and the host carries out the trial or
	 * purchase.
	 */
	public interface GoldPriceListener {
		void onOneMonthPurchaseRequested();
		void onLitePurchaseRequested();
		void onLiteTrialRequested();
	}

	public static VodafoneGoldPriceFragment newInstance(boolean isMainActivity) {
		VodafoneGoldPriceFragment frag = new VodafoneGoldPriceFragment();
		Bundle args = new Bundle();
		// The key "isMainActivity1" must match the one read in onCreate.
		args.putBoolean("isMainActivity1", isMainActivity);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * The positive button opens system settings but leaves this fragment showing, while Cancel
	 * also dismisses this fragment. The alert uses a light device theme wrapper instead of the
	 * fragment's translucent theme.
	 */
	public void showMobileDataDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light));
		dialog.setTitle("Enable Vodafone mobile data");
		dialog.setMessage("We see that your device is connected to a Wi-Fi connection. Please enable Vodafone mobile data on your device to claim this offer and proceed with the payment process.");
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				startActivity(new Intent(Settings.ACTION_SETTINGS));
			}
		});
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dismiss();
			}
		});
		dialog.show();

	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The host must implement GoldPriceListener, or attaching fails with a RuntimeException.
		if(context instanceof GoldPriceListener) {
			listener = (GoldPriceListener)context;

		} else {
			throw new RuntimeException(context.toString() + " must implement IGoldPriceVodaFone");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			// Back and close both just dismiss the dialog.
			case R.id.gold_vodafone_back:
				getDialog().dismiss();
				break;
			case R.id.gold_vodafone_closebtn:
				getDialog().dismiss();
				break;
			case R.id.gold_lite_vodafone_button:
				// On Wi-Fi no callback fires; the user is asked to switch to mobile data first.
				if(AppUtils.isWifiConnected(getActivity())){
					showMobileDataDialog();
				}else {
					// Eligibility is checked again at tap time, using the same call that chose the
					// button label in onCreateView.
					if(AppUtils.isFreeTrialEligible(getActivity())){
						if(listener != null) listener.onLiteTrialRequested();
					}else {
						if(listener != null) listener.onLitePurchaseRequested();
					}
				}
				break;
			case R.id.gold_one_month_vodafone_button:
				if(AppUtils.isWifiConnected(getActivity())){
					showMobileDataDialog();
				}else {
					if(listener != null) listener.onOneMonthPurchaseRequested();
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		if (getArguments() != null) {
			// Defaults to false when the key is absent.
			isMainActivity = getArguments().getBoolean("isMainActivity1", false);
		}
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gold_price_vodafone, container, false);

		((TextView) view.findViewById(R.id.gold_plan_vodafone_text_view)).setText(Html.fromHtml("Special offer for <b>Vodafone Users</b>"));

		LinearLayout closeButton = (LinearLayout) view.findViewById(R.id.gold_vodafone_closebtn);
		closeButton.setOnClickListener(this);


		AppCompatButton goldLiteButton = (AppCompatButton) view.findViewById(R.id.gold_lite_vodafone_button);
		goldLiteButton.setOnClickListener(this);
		// The label changes to the trial wording only for eligible users; otherwise the layout's
		// own text remains.
		if(AppUtils.isFreeTrialEligible(getActivity())){
			goldLiteButton.setText("Try free for 4 months");
		}
		TextView goldLitePrice = (TextView) view.findViewById(R.id.gold_lite_vodafone_price);
		String goldLite = "\u20b9" + " " + "249.00" + " " + "\u20b9" + " 49.00";

		// strike through the original price only
		SpannableString span1 = new SpannableString(goldLite);
		// The span ends at the length of the first price with its symbol, so only the original
		// price is struck through and the offer price after it stays plain.
		span1.setSpan(new StrikethroughSpan(), 0, ("\u20b9" + " " + "249.00").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		goldLitePrice.setText(span1);


		AppCompatButton goldOneMonthButton = (AppCompatButton) view.findViewById(R.id.gold_one_month_vodafone_button);
		goldOneMonthButton.setOnClickListener(this);
		TextView goldOneMonthPrice = (TextView) view.findViewById(R.id.gold_one_month_vodafone_price);
		String goldOneMonth = "\u20b9" + " " + "399.00" + " " + "\u20b9" + " 199.00";

		SpannableString span2 = new SpannableString(goldOneMonth);
		span2.setSpan(new StrikethroughSpan(), 0, ("\u20b9" + " " + "399.00").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		goldOneMonthPrice.setText(span2);

		LinearLayout backButton = (LinearLayout) view.findViewById(R.id.gold_vodafone_back);
		backButton.setOnClickListener(this);

		// Hiding both views removes the lite option from the dialog; its button stays wired but
		// cannot be reached while hidden.
		if(isMainActivity) {
			View divider = view.findViewById(R.id.vodafone_gold_price_vodafone_dummy_view);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.vodafone_gold_price_lite);
			divider.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Cleared so that callbacks after detach are skipped; onClick checks for null.
		listener = null;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Type "2" uses 75% by 55% of the display in portrait, and type "3" uses 65% by 42.5%.
		// Both use 50% by 80% in landscape, and "1" is left unsized.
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
					dialogWidth = (int) (width * 0.75);
					dialogHeight = (int) (height * 0.55);
				} else {
					dialogWidth = (int) (width * 0.5);
					dialogHeight = (int) (height * 0.8);
				}

				getDialog().getWindow().setLayout(dialogWidth, dialogHeight);

				Window window = getDialog().getWindow();
				WindowManager.LayoutParams windowParams = window.getAttributes();
				windowParams.dimAmount = .75f;
				// Replaces the existing window flags with FLAG_DIM_BEHIND so that the 0.75 dim is
				// applied.
				windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				window.setAttributes((android.view.WindowManager.LayoutParams) windowParams);

			} else if(screenType.equalsIgnoreCase("3")) {
				if(orientation == Configuration.ORIENTATION_PORTRAIT) {
					dialogWidth = (int) (width * 0.65);
					dialogHeight = (int) (height * 0.425);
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

}
