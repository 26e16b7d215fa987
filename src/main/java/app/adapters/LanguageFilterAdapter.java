/*
 * Shows languages as filter rows and marks the row whose language code matches currentLangCode
 * with the primary color and a selected check. A row tap records its position and code, sends an
 * analytics event and reports both to OnLanguageSelectedListener. The tap does not move the check
 * mark; the mark moves only when setLanguages supplies a new current code and the rows are
 * rebound.
 */
package app.adapters;

import android.content.Context;
import android.os.Build;
import android.util.Log;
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
import com.evrorex.maglibrary.models.GetLanguages;
import com.evrorex.maglibrary.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class LanguageFilterAdapter extends
		RecyclerView.Adapter<LanguageFilterAdapter.LanguageViewHolder> {
	private Context context;
	private ArrayList<GetLanguages> languages;
	private OnLanguageSelectedListener listener;
	private int selectedIndex = 0;
	private int initialIndex;
	/**
	 * Overwritten during binding when a row matches currentLangCode, and on each tap.
	 */
	private String selectedLangCode = "mag_lang='All'";
	private String currentLangCode;
	private int lastPosition = -1;
	private int initialSelection = -1;

	public LanguageFilterAdapter(Context cont,
			ArrayList<GetLanguages> langs, int initSelect,
			OnLanguageSelectedListener listen, String current) {
		context = cont;
		// Held by reference, so setLanguages clears and refills this same list object.
		languages = langs;
		initialIndex = initSelect;
		selectedIndex = initSelect;
		listener = listen;
		// Must not be null: every bind calls equalsIgnoreCase on it.
		currentLangCode = current;
	}

	@Override
	public int getItemCount() {
		return languages.size();
	}

	@Override
	public void onBindViewHolder(LanguageViewHolder holder, int position) {
		GetLanguages lang = languages.get(position);
		holder.nameView.setText(lang.getDisplay_name());

		Log.v("Selected LAng", "Selected Lang: "+currentLangCode);
		
		// Compares codes without regard to case. The other branch resets text style and check
		// icon, because a recycled row may still carry the selected look.
		if (currentLangCode.equalsIgnoreCase(lang.getLang_code())) {
			holder.nameView.setTextColor(ContextCompat.getColor(context,R.color.light_theme_colorPrimary));
			holder.checkView.setImageResource(R.drawable.check_lang_selected);
			selectedLangCode = lang.getLang_code();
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
				// Uses the position captured when the row was bound, not one read at click time.
				selectedIndex = position;
				// Appending "" turns a null code into the string "null" instead of throwing.
				selectedLangCode = lang.getLang_code() + "";

	    		HashMap<String,String> hmAnalytics = new HashMap<String,String>();
	    		hmAnalytics.put("OS", "Android");
	    		hmAnalytics.put("Type", "Newspaper Page");
	    		// The action label carries the display name, not the language code.
	    		hmAnalytics.put("Action", "NP - Language Filter - "+lang.getDisplay_name());
	    		hmAnalytics.put("Page", "Newspaper Filter Page");
	    		AppUtils.trackEvent(context, hmAnalytics);
				
				if (listener != null)
					listener.onLanguageSelected(selectedLangCode,
							selectedIndex);
			}
		});
	}

	@Override
	public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new LanguageViewHolder(LayoutInflater.from(context).inflate(
				R.layout.newpaper_language_row, parent, false));
	}

	class LanguageViewHolder extends RecyclerView.ViewHolder {
		TextView nameView;
		ImageView checkView;
		LinearLayout parentLayout;

		public LanguageViewHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.txtLang);
			checkView = (ImageView) itemView.findViewById(R.id.check_view);
			parentLayout = (LinearLayout) itemView.findViewById(R.id.lay_parent);
		}
	}

	public static interface OnLanguageSelectedListener {
		public void onLanguageSelected(String code, int position);
	}
	
	/**
	 * Replaces the rows and the current code, then rebinds all rows so the matching row shows as
	 * selected.
	 */
	public void setLanguages(String currentCode, ArrayList<GetLanguages> langs, int pos){
		this.initialIndex = pos;
		this.selectedIndex = pos;
		this.currentLangCode = currentCode;
		languages.clear();
		languages.addAll(langs);
		notifyDataSetChanged();
	}
}
