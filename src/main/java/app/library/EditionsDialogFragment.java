/*
 * Shows a list of editions in a dialog and passes the file name of the one the user taps on to a
 * listener. onCreateView inflates the layout and gives the RecyclerView a vertical
 * LinearLayoutManager. onActivityCreated runs later and attaches an OtherEditionsAdapter, so
 * recyclerView is already set by then. The adapter calls back into onEditionSelected, which
 * forwards to the EditionSelectionListener set through setListener.
 */
package app.library;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.OtherEditionsAdapter;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.OtherEditions;

import java.util.List;

public class EditionsDialogFragment extends DialogFragment implements OtherEditionsAdapter.OnEditionSelectedListener {

    private RecyclerView recyclerView;
    /**
     * Context passed to the adapter. It is null when the dialog was rebuilt through the
     * no-argument constructor.
     */
    private Context context;
    /**
     * Rows to display. Only the two-argument constructor sets this list; onActivityCreated uses
     * null to detect a rebuilt dialog.
     */
    List<OtherEditions> editions;

    private EditionSelectionListener listener;


    public EditionsDialogFragment(Context context, List<OtherEditions> editions) {
        this.context = context;
        this.editions = editions;
    }

    /** Android recreates a shown dialog through this one; it has no editions then, and closes. */
    public EditionsDialogFragment() {
    }

    /**
     * Callback from the adapter. It only forwards the file name and leaves the dialog open; with
     * no listener set, a tap does nothing.
     */
    @Override
    public void onEditionSelected(String filename) {
        if (listener != null) {
            listener.onSelected(filename);
        }
    }

    public interface EditionSelectionListener {
        void onSelected(String filename);
    }

    public void setListener(EditionSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no editions there is nothing to adapt, so the dialog closes before an adapter is
        // built.
        if (editions == null) {
            dismiss();
            return;
        }

        OtherEditionsAdapter sAdapter = new OtherEditionsAdapter(editions,context);
        recyclerView.setAdapter(sAdapter);

        sAdapter.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with no parent and not attached, because DialogFragment adds the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.custom_edition_list, null, false);
        recyclerView = rootView.findViewById(R.id.listView1);

        TextView title = rootView.findViewById(R.id.dialogtitle);
        title.setText("Editions");

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The title feature has to be requested before the dialog's content is set, which happens
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        return rootView;
    }
}
