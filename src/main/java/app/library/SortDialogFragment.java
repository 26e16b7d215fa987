/*
 * Shows a dialog listing sort options and marks the current choice with a tick and blue text.
 * onCreateView inflates the list and title, and onActivityCreated later attaches a SortAdapter and
 * the click handler, relying on listView already being set. A tap closes the dialog and reports
 * the row index and label to the OnSortSelectedListener.
 */
package app.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.utils.AppUtils;

public class SortDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    private TextView titleView;
    private ListView listView;
    private Context context;
    private String[] options;
    private String title;
    /**
     * Compared with each option using equals. A value that matches no option, or null, leaves
     * every row unticked.
     */
    String selected;
    private OnSortSelectedListener listener;

    @SuppressLint("ValidFragment")
    public SortDialogFragment(Context context, String[] options, String title, String selected) {
        this.context = context;
        this.options = options;
        this.title = title;
        this.selected = selected;
    }

    public interface OnSortSelectedListener {
        void onSortSelected(int position, String option);
    }

    public void setListener(OnSortSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built here rather than in onCreateView, so it reads the activity through
        // getActivity() once the fragment is attached.
        listView.setAdapter(new SortAdapter(context, options, selected));
        listView.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.custom_sort_list, null, false);
        listView = rootView.findViewById(R.id.listView1);

        titleView = rootView.findViewById(R.id.dialogtitle);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        titleView.setText(title);

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog closes before the callback runs. The position indexes into options, and the
        // option at that index is passed with it.
        dismiss();
        if (listener != null) {
            listener.onSortSelected(position, options[position]);
        }
    }

    /**
     * Holds a row's views in its tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView label;
        private ImageView tick;
    }

    public class SortAdapter extends BaseAdapter {
        private String[] options;
        /**
         * The inflater, screen width and 60dp row height are all taken from the hosting activity
         * when the adapter is built, not from the constructor's context argument.
         */
        private Context context = getActivity();
        private LayoutInflater inflater = LayoutInflater.from(context);
        private AbsListView.LayoutParams itemLayoutParams;
        private int width;
        String selected;

        public SortAdapter(Context context, String[] options, String selected) {
            this.options = options;
            width = AppUtils.getScreenSize(this.context).x;
            itemLayoutParams = new AbsListView.LayoutParams(width, (int) AppUtils.convertDpToPixel(60, this.context));
            this.selected = selected;
        }

        public int getCount() {
            return options.length;
        }

        /**
         * Returns the index, not the label. Callers get labels from options.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;

            // A new row is inflated only when there is no view to recycle; otherwise the holder
            // cached in its tag is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.custom_sort_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.label = (TextView) convertView.findViewById(R.id.sortfilterItemTxtView);
                viewHolder.tick = (ImageView) convertView.findViewById(R.id.selected_tick);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Rows are recycled, so each branch resets both the tick and the text look. Otherwise
            // a row that showed the selected option would keep its tick or blue text. The style
            // call uses the resource-only overload from API 23 and the context overload before
            // that.
            if (options[position].equals(selected)) {
                viewHolder.tick.setVisibility(View.VISIBLE);
                viewHolder.label.setTextColor(getResources().getColor(R.color.new_blue));
            } else {
                viewHolder.tick.setVisibility(View.GONE);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    viewHolder.label.setTextAppearance(R.style.text_style_black_white);
                } else {
                    viewHolder.label.setTextAppearance(getActivity(), R.style.text_style_black_white);
                }
            }

            viewHolder.label.setText(options[position]);

            return convertView;
        }
    }
}
