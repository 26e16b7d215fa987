package fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog with a magazine's information: a title and an HTML message (for an issue screen, the
 * collection, its title and the details). The three values are kept as arguments so the dialog
 * survives being recreated.
 */
public class InfoDialogFragment extends DialogFragment {

    public InfoDialogFragment() {
    }

    public InfoDialogFragment(String type, String message, String title) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("message", message);
        args.putString("title", title);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String type = args.getString("type", "");
        String message = args.getString("message", "");
        return new AlertDialog.Builder(requireContext())
                .setTitle(type)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
