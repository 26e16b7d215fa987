/*
 * Both values come from newInstance and travel in the arguments bundle, so a dialog recreated by
 * the system rebuilds the same text. onCreateDialog reads them, falling back to empty strings, and
 * builds an AlertDialog. Its positive button calls showSubscriptionPrompt and its negative button
 * passes cdnVersion to showSubscriptionPrices. The listener is the host Context, set at attach and
 * cleared at detach.
 */
package subscription;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Offered for a magazine that is part of Gold: the reader chooses between Gold, which opens every
 * Gold magazine (showSubscriptionPrompt), and a subscription to this magazine alone, whose prices
 * the host shows for the magazine's CDN version (showSubscriptionPrices). The host must implement
 * PurchaseListener.
 */
public class GoldSubscriptionDialog extends DialogFragment {

    private PurchaseListener listener;

    public interface PurchaseListener {
        void showSubscriptionPrompt();

        void showSubscriptionPrices(String cdnVersion);
    }

    /**
     * onCreateDialog depends on the arguments set here; a dialog made with the plain constructor
     * has getArguments() null there.
     */
    public static GoldSubscriptionDialog newInstance(String magazineName, String cdnVersion) {
        GoldSubscriptionDialog dialog = new GoldSubscriptionDialog();
        Bundle args = new Bundle();
        args.putString("magazineName", magazineName);
        args.putString("cdnVersion", cdnVersion);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This throws ClassCastException if the host does not implement PurchaseListener.
        listener = (PurchaseListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String magazineName = getArguments().getString("magazineName", "");
        // Both values are final so the click listeners below use the ones read when the dialog was
        // built.
        final String cdnVersion = getArguments().getString("cdnVersion", "");
        return new AlertDialog.Builder(requireContext())
                .setTitle(magazineName)
                .setMessage("Read " + magazineName + " and every other Gold magazine with Gold, or subscribe to "
                        + magazineName + " only.")
                .setPositiveButton("Get Gold", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The null check drops clicks that arrive after onDetach has cleared the
                        // listener.
                        if (listener != null) {
                            listener.showSubscriptionPrompt();
                        }
                    }
                })
                .setNegativeButton("Subscribe to this magazine", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.showSubscriptionPrices(cdnVersion);
                        }
                    }
                })
                .create();
    }

    public void closeDialog() {
        // Dismissing while allowing state loss lets closeDialog work even after the host has saved
        // its instance state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
