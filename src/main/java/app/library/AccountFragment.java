/*
 * Fills the account page from the local user record and from a server call. onCreateView wires the
 * edit and contact buttons, hides the back and link controls, then runs refreshAccount for the
 * name and email and refreshBalance for the library list. Both methods share the DatabaseHelper
 * and the cached UserDetails set by loadUser, so refreshBalance reuses the user that
 * refreshAccount just read. A result for request code 213 from either edit screen reloads the name
 * and email. The library list is fetched on a pool thread and applied only if the fragment is
 * still added.
 */
package app.library;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.UpdateNameActivity;
import com.evrorex.maglibrary.models.LibUser;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.pdf.WebPageActivity;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.network.ApiServiceFactory;
import database.DatabaseHelper;

/**
 * The account page of the settings: the stored name and email, and the libraries the user
 * belongs to with the date each membership runs until.
 */
public class AccountFragment extends Fragment {

    private TextView nameView, mailIdView, libraryNameView;
    /**
     * Created on the first loadUser and reused afterwards; userDetails holds the last record read.
     */
    private DatabaseHelper database;
    private UserDetails userDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_account, container, false);
        nameView = view.findViewById(R.id.name);
        mailIdView = view.findViewById(R.id.mail_id);
        libraryNameView = view.findViewById(R.id.library_name);
        view.findViewById(R.id.back).setVisibility(View.GONE);
        view.findViewById(R.id.link_email_mob).setVisibility(View.GONE);

        // Both edit buttons open the same screen. The from extra picks the form, 1 for the name
        // and 0 for the password, and both share code 213 so one result handler covers them.
        view.findViewById(R.id.edit_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.trackEvent(getContext(), "Account - Edit Name", "Settings Page", "");
                startActivityForResult(new Intent(getActivity(), UpdateNameActivity.class).putExtra("from", 1), 213);
            }
        });
        view.findViewById(R.id.managePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.trackEvent(getContext(), "Account - Manage Password", "Settings Page", "");
                startActivityForResult(new Intent(getActivity(), UpdateNameActivity.class).putExtra("from", 0), 213);
            }
        });
        TextView contactUsView = view.findViewById(R.id.txt_contact_us);
        contactUsView.setText(Html.fromHtml("For library enquiries,   <font color='#1253B5'>Click here</font>"));
        contactUsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebPageActivity.class);
                intent.putExtra("url", "https://mobile.app.example/app/librarySupport");
                startActivity(intent);
            }
        });

        refreshAccount();
        refreshBalance();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for 213, including a cancel, reloads the name and email; the library list is
        // not refreshed here.
        if (requestCode == 213) {
            refreshAccount();
        }
    }

    /**
     * Creates the helper lazily and reopens the database if it was closed, then caches the user so
     * refreshBalance can skip a second read.
     */
    private UserDetails loadUser() {
        if (database == null) {
            database = new DatabaseHelper(getActivity());
        }
        if (!database.getDatabase().isOpen()) {
            database.open();
        }
        userDetails = database.getUserDetails();
        return userDetails;
    }

    /**
     * Shows the stored name and email again, e.g. after they were edited or a coupon was redeemed.
     */
    public void refreshAccount() {
        // These guards let callers run this before the view exists, or after the fragment left its
        // activity, without touching null views.
        if (nameView == null || getActivity() == null) {
            return;
        }
        UserDetails user = loadUser();
        // An empty first name falls back to the stored dynamic-link user name, and to Guest when
        // that key is absent.
        if (user.getUsrFName() != null && !TextUtils.isEmpty(user.getUsrFName()))
            nameView.setText(user.getUsrFName());
        else
            nameView.setText(AppPreferences.getInstance(getActivity()).getString("dynamicLinkLibraryusrname", "Guest"));

        // The email counts as missing when it is null, empty, "0" or "undefined" in any case, and
        // the My Account label is shown instead.
        if (user.getUsrEmail() != null && !user.getUsrEmail().equals("0") && !user.getUsrEmail().isEmpty()
                && !user.getUsrEmail().equalsIgnoreCase("undefined"))
            mailIdView.setText(user.getUsrEmail());
        else
            mailIdView.setText("My Account");
    }

    /**
     * Loads the user's libraries from the server and lists each with the end of its membership.
     */
    public void refreshBalance() {
        if (libraryNameView == null || getActivity() == null) {
            return;
        }
        // Uses the user cached by refreshAccount when there is one, and reads the database only
        // otherwise.
        final UserDetails user = userDetails != null ? userDetails : loadUser();
        final String key = AppUtils.getLibraryKey(getActivity());
        // Without a library key or a user id there is nothing to request, so the list is cleared
        // rather than left stale.
        if (key == null || key.isEmpty() || user.getUserID() == null) {
            libraryNameView.setText("");
            return;
        }
        new AsyncTask<Void, Void, List<LibUser>>() {
            @Override
            protected List<LibUser> doInBackground(Void... params) {
                // Any failure, network or parsing, returns null, which onPostExecute treats as no
                // update.
                try {
                    return ApiServiceFactory.createServicesApi()
                            .getUserLib(user.getUserID(), key, "android", user.getCountry_Code(), user.getStoreID())
                            .execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<LibUser> libraries) {
                // The request may finish after the fragment was removed; isAdded stops writes to a
                // detached view, and a null list keeps the old text.
                if (!isAdded() || libraries == null) {
                    return;
                }
                StringBuilder text = new StringBuilder();
                SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                for (LibUser library : libraries) {
                    // One library per line, with the newline only between entries.
                    if (text.length() > 0) text.append("\n");
                    text.append(library.getLibName());
                    // The expiry is in epoch seconds; an empty one has no end date.
                    if (library.getExpiry() != null && !library.getExpiry().isEmpty()) {
                        // Multiplying by 1000 turns the seconds into the milliseconds Date
                        // expects, e.g. 86400 becomes 86400000; the string must be all digits for
                        // parseLong.
                        long expiry = Long.parseLong(library.getExpiry()) * 1000L;
                        text.append(" (until ").append(format.format(new Date(expiry))).append(")");
                    }
                }
                libraryNameView.setText(text.toString());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
