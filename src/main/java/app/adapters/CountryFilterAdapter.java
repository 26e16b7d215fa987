/*
 * Shows countries as filter rows and marks the row whose category id matches currentCountryId with
 * the primary color and a selected check. A row tap records its index and id, sends an analytics
 * event and reports both to OnCountrySelectedListener. The tap does not move the check mark; the
 * mark moves only when setCountries supplies a new current id and the rows are rebound.
 */
package app.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.Category;
import com.evrorex.maglibrary.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CountryFilterAdapter extends
		RecyclerView.Adapter<CountryFilterAdapter.CountryViewHolder> {
	private Context context;
	private ArrayList<Category> countries;
	private OnCountrySelectedListener listener;
	private int selectedIndex = 0;
	private int initialIndex;
	/**
	 * Overwritten during binding when a row matches currentCountryId, and on each tap.
	 */
	private String selectedCountryId = "mag_lang='All'";
	private String currentCountryId = "";

	public CountryFilterAdapter(Context context,
			ArrayList<Category> countries, int initSelect,
			OnCountrySelectedListener listener, String id) {
		this.context = context;
		// Held by reference, so setCountries clears and refills this same list object.
		this.countries = countries;
		this.initialIndex = initSelect;
		this.selectedIndex = initSelect;
		this.listener = listener;
		this.currentCountryId = id;
	}

	@Override
	public int getItemCount() {
		return countries.size();
	}

	@Override
	public void onBindViewHolder(CountryViewHolder holder, final int position) {
		final Category country = countries.get(position);
		holder.nameView.setText(country.getName());

		// Compares ids without regard to case. The other branch resets text style and check icon,
		// because a recycled row may still carry the selected look.
		if (currentCountryId.equalsIgnoreCase(country.getCategory_id())) {
			holder.nameView.setTextColor(ContextCompat.getColor(context,R.color.light_theme_colorPrimary));
			holder.checkView.setImageResource(R.drawable.check_lang_selected);
			selectedCountryId = country.getCategory_id();
		} else {
			// The setTextAppearance overload without a Context exists from API 23; older versions
			// need the Context overload.
			if (Build.VERSION.SDK_INT >= 23) {
				holder.nameView
						.setTextAppearance(R.style.text_style_greyest_black_white);
			} else {
				holder.nameView.setTextAppearance(context,
						R.style.text_style_greyest_black_white);
			}
			holder.checkView.setImageResource(R.drawable.check_lang);
		}
		holder.itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIndex = position;
				// Appending "" turns a null id into the string "null" instead of throwing.
				selectedCountryId = country.getCategory_id() + "";

	    		HashMap<String,String> hmAnalytics = new HashMap<String,String>();
	    		hmAnalytics.put("OS", "Android");
	    		hmAnalytics.put("Type", "Newspaper Page");
	    		hmAnalytics.put("Action", "NP - Country Filter - "+country.getCategory_id());
	    		hmAnalytics.put("Page", "Newspaper Filter Page");
	    		AppUtils.trackEvent(context, hmAnalytics);
				if (listener != null)
					listener.onCountrySelected(selectedCountryId, selectedIndex);
			}
		});
	}

	@Override
	public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CountryViewHolder(LayoutInflater.from(context).inflate(
				R.layout.newpaper_language_row, parent, false));
	}

	class CountryViewHolder extends RecyclerView.ViewHolder {
		TextView nameView;
		ImageView checkView;
		LinearLayout parentLayout;

		public CountryViewHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.txtLang);
			checkView = (ImageView) itemView.findViewById(R.id.check_view);
			parentLayout = (LinearLayout) itemView.findViewById(R.id.lay_parent);
		}
	}

	public static interface OnCountrySelectedListener {
		public void onCountrySelected(String id, int pos);
	}
	
	/**
	 * Replaces the rows and the current id, then rebinds all rows so the matching row shows as
	 * selected.
	 */
	public void setCountries(String currId, ArrayList<Category> countries , int pos){
		this.initialIndex = pos;
		this.selectedIndex = pos;
		this.currentCountryId = currId;
		this.countries.clear();
		this.countries.addAll(countries);
		notifyDataSetChanged();
	}
}
