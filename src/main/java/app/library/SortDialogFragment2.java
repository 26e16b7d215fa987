/*
 * Shows a dialog listing an "all" row followed by one row per group of OnMyDevice items, each with
 * its item count, and ticks the row that matches the currently selected group. Groups come from
 * the map passed to the constructor, in the map's key order, which a HashMap does not define.
 * onCreateView builds the untitled dialog and onActivityCreated attaches the adapter. A tap
 * dismisses the dialog and passes the row position and that group's items to the SortListener.
 */
package app.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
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
import com.evrorex.maglibrary.models.OnMyDevice;
import com.evrorex.maglibrary.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SortDialogFragment2 extends DialogFragment implements AdapterView.OnItemClickListener {

    private Context context;
    private ListView listView;
    private String title;
    private TextView titleText;
    /**
     * Items keyed by group name; groupNames holds those keys in the order the rows are shown.
     */
    HashMap<String, ArrayList<OnMyDevice>> itemsByGroup;
    List<String> groupNames;

    private SortListener sortListener;
    private String selectedGroup;

    public interface SortListener {
        public void onSortItemSelected(int position, ArrayList<OnMyDevice> devices);
    }

    /**
     * Takes its data through the constructor rather than through arguments, with the lint check
     * for that suppressed. selectedSortBy becomes the dialog title. selectedGroup must not be
     * null, because the adapter calls equals on it.
     */
    @SuppressLint("ValidFragment")
    public SortDialogFragment2(Context context, HashMap<String, ArrayList<OnMyDevice>> itemsByGroup, String selectedSortBy, String selectedGroup) {
        this.context = context;
        this.itemsByGroup = itemsByGroup;
        this.title = selectedSortBy;
        this.groupNames = new ArrayList<>(itemsByGroup.keySet());
        this.selectedGroup = selectedGroup;

    }

    public void setSortListener(SortListener listener){
        this.sortListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);

        // listView is set in onCreateView, which runs before this.
        listView.setAdapter(new SortAdapter(context, itemsByGroup, selectedGroup));
        listView.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.custom_sort_list, null, false);
        listView = (ListView) view.findViewById(R.id.listView1);
        titleText = (TextView) view.findViewById(R.id.dialogtitle);

        // requestFeature has to be called before the dialog's content view is set, so it is done
        // here while the view is still being built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE); // Dialog without title bar
        titleText.setText(title);

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        return view;
    }

    /**
     * Row 0 is the "all" row, and every other row sits one past its group index. Example with
     * groups [A, B]: tapping row 2 passes 2 and B's list, while tapping row 0 passes 0 with A's
     * list, so the listener tells the "all" choice apart by its position. The dialog is dismissed
     * before the listener runs, and nothing is reported when there are no groups.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        dismiss();
        if (sortListener != null) {
            int modifiedPosition;
            if (position != 0) {
                modifiedPosition = position - 1;
            }
            else {
                modifiedPosition = position;
            }
            if (itemsByGroup.size() > 0 && groupNames.size() > 0) {
                sortListener.onSortItemSelected(position, itemsByGroup.get(groupNames.get(modifiedPosition)));
            }
        }
    }

    public class SortAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private int itemWidth;
        private AbsListView.LayoutParams itemLayoutParams;
        private HashMap<String, ArrayList<OnMyDevice>> itemsByGroup;
        private String selectedGroup;

        public SortAdapter(Context context, HashMap<String, ArrayList<OnMyDevice>> itemsByGroup, String selectedGroup) {
            this.context = SortDialogFragment2.this.getActivity();
            inflater = LayoutInflater.from(this.context);
            this.itemsByGroup = itemsByGroup;
            Point point = AppUtils.getScreenSize(this.context);
            itemWidth = point.x;
            itemLayoutParams = new AbsListView.LayoutParams(itemWidth,
                    (int) AppUtils.dpToPx(60, this.context));

            this.selectedGroup = selectedGroup;
        }

        @Override
        public int getCount() {
            // One row more than the number of groups, because of the leading "all" row.
            return groupNames.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("ViewHolder")
        public View getView(int position, View convertView, ViewGroup parent) {
            SortViewHolder holder;
            // Rows are recycled: a new view stores its holder in its tag, and a reused view gets
            // the holder back from there.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.custom_sort_list_item, null);
                holder = new SortViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.sortfilterItemTxtView);
                holder.tickImage = (ImageView) convertView.findViewById(R.id.selected_tick);
                convertView.setTag(holder);
            } else {
                holder = (SortViewHolder) convertView.getTag();
            }

            int modifiedPos = position;
            int allMagsCount = 0;

            // The "all" row is ticked when selectedGroup equals the all_magazine_1 string, and it
            // shows the total of every group's size. Example: groups of 3 and 2 items give "(5)"
            // after that label.
            if (modifiedPos == 0) {
                if (selectedGroup.equals(getString(R.string.all_magazine_1))) {
                    holder.tickImage.setVisibility(View.VISIBLE);
                    holder.textView.setTextColor(getResources().getColor(R.color.new_blue));
                } else {
                    holder.tickImage.setVisibility(View.GONE);
                    // Unselected rows are reset to the black-white style, since a recycled view
                    // may still carry the blue colour. API 23 added the overload without a
                    // context; older versions use the one that takes the activity.
                    if (Build.VERSION.SDK_INT >= 23) {
                        holder.textView.setTextAppearance(R.style.text_style_black_white);
                    } else {
                        holder.textView.setTextAppearance(getActivity(), R.style.text_style_black_white);
                    }
                }

                for (String groupName : groupNames) {
                    int noOfItemsInSameGroup = itemsByGroup.get(groupName).size();
                    allMagsCount += noOfItemsInSameGroup;
                }

                holder.textView.setText(getString(R.string.all_magazine_1) + " (" + allMagsCount + ")");
            } else {
                // Other rows map to groupNames index position minus 1 and show the group name with
                // its item count.
                modifiedPos = modifiedPos - 1;

                if (groupNames.get(modifiedPos).equals(selectedGroup)) {
                    holder.tickImage.setVisibility(View.VISIBLE);
                    holder.textView.setTextColor(getResources().getColor(R.color.new_blue));
                } else {
                    holder.tickImage.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= 23) {
                        holder.textView.setTextAppearance(R.style.text_style_black_white);
                    } else {
                        holder.textView.setTextAppearance(getActivity(), R.style.text_style_black_white);
                    }
                }

                holder.textView.setText(groupNames.get(modifiedPos) 
                        + " (" + itemsByGroup.get(groupNames.get(modifiedPos)).size() + ")");
            }

            return convertView;
        }

        class SortViewHolder {
            private TextView textView;
            private ImageView tickImage;

        }
    }
}
