/*
 * Keeps the family member list and the upgrade flag in the preferences, and builds its form in
 * code. Tapping share validates the email, checks it against the stored list and hands the grown
 * list to the host through onFamilyShareUpdated; the list is saved only in updateShareSettings.
 * The upgrade button asks the host for one of three purchase flows. After a purchase,
 * resetShareState sets the flag and redraws. refreshFamilyMembers shows the list and chooses
 * between the share form and the upgrade button from the flag.
 */
package app.library;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.views.LoadingDialog;

import database.DatabaseHelper;

/**
 * The family page of the settings. Once the family upgrade is bought, the user can share the
 * account with family members by email; the members are kept in the preferences as a
 * comma-separated list. The host activity must implement FamilyShareListener.
 */
public class FamilyShareFragment extends Fragment {

    /**
     * KEY_MEMBERS holds the emails joined by commas; KEY_ENABLED becomes true once the upgrade is
     * bought.
     */
    private static final String KEY_MEMBERS = "family_members";
    private static final String KEY_ENABLED = "family_share_enabled";

    private FamilyShareListener listener;
    private UserDetails userDetails;
    private LoadingDialog loadingDialog;
    private TextView accountText, membersText;
    private EditText emailEdit;
    private Button shareButton, upgradeButton;

    public interface FamilyShareListener {
        void onFamilyShareRefreshed(String email);

        void onFamilyShareUpdated(String members, String email);

        void onInAppPurchaseRequested();

        void onGoldPaymentRequested();

        void onSubscriptionDialogRequested();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FamilyShareListener, or this cast throws
        // ClassCastException when the fragment attaches.
        listener = (FamilyShareListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        // 16 dp converted to pixels pads the root and sets the gap above and below the member
        // list.
        int padding = (int) AppUtils.convertDpToPixel(16, context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        accountText = new TextView(context);
        membersText = new TextView(context);
        membersText.setPadding(0, padding, 0, padding);
        emailEdit = new EditText(context);
        emailEdit.setHint("Family member's email");
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        shareButton = new Button(context);
        shareButton.setText("Share");
        upgradeButton = new Button(context);
        upgradeButton.setText("Upgrade to share with your family");
        root.addView(accountText);
        root.addView(membersText);
        root.addView(emailEdit);
        root.addView(shareButton);
        root.addView(upgradeButton);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMember();
            }
        });
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a host there is no purchase flow to start.
                if (listener == null) {
                    return;
                }
                // Carrier users get the gold price dialog, Google Play builds buy the upgrade in
                // the app, and the others go through the gold payment page.
                if (AppUtils.isVodafoneUser(getActivity())) {
                    listener.onSubscriptionDialogRequested();
                } else if (DeviceUtils.getStoreName().equals("Google") && AppUtils.isIabEnabled(getActivity())) {
                    listener.onInAppPurchaseRequested();
                } else {
                    listener.onGoldPaymentRequested();
                }
            }
        });

        // The user is read here so the account line can be filled; refreshFamilyMembers relies on
        // userDetails being set before it runs.
        DatabaseHelper database = new DatabaseHelper(context);
        if (!database.getDatabase().isOpen()) {
            database.open();
        }
        userDetails = database.getUserDetails();
        refreshFamilyMembers();
        return root;
    }

    private void addMember() {
        String email = emailEdit.getText().toString().trim();
        // The check runs on the trimmed text, so an empty field fails here with the same error.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailEdit.setError("Please enter a valid email address");
            return;
        }
        String members = AppPreferences.getInstance(getActivity()).getString(KEY_MEMBERS, "");
        // The comparison ignores case. On an empty list, split yields one empty entry, which never
        // matches a valid email.
        for (String member : members.split(",")) {
            if (member.equalsIgnoreCase(email)) {
                emailEdit.setError("Already shared with " + email);
                return;
            }
        }
        // The first member is stored bare and later ones after a comma: adding b to a gives a,b.
        members = members.isEmpty() ? email : members + "," + email;
        // Nothing is saved here; the new list reaches the preferences only if updateShareSettings
        // is called.
        if (listener != null) {
            listener.onFamilyShareUpdated(members, email);
        }
    }

    /**
     * Stores the new member list and shows it.
     */
    public void updateShareSettings(String members, String email) {
        // Saves the list as given. It does not call refreshFamilyMembers itself; the host is told
        // through onFamilyShareRefreshed.
        AppPreferences.getInstance(getActivity()).putString(KEY_MEMBERS, members);
        if (emailEdit != null) {
            emailEdit.setText("");
        }
        if (listener != null) {
            listener.onFamilyShareRefreshed(email);
        }
    }

    /**
     * Shows the stored member list, and the form that fits whether the upgrade is bought.
     */
    public void refreshFamilyMembers() {
        // Before onCreateView has built the views, or after detach, this returns without doing
        // anything.
        if (membersText == null || getActivity() == null) {
            return;
        }
        AppPreferences prefs = AppPreferences.getInstance(getActivity());
        boolean enabled = prefs.getBoolean(KEY_ENABLED);
        String members = prefs.getString(KEY_MEMBERS, "");
        if (userDetails != null && !TextUtils.isEmpty(userDetails.getUsrEmail())) {
            accountText.setText("Account: " + userDetails.getUsrEmail());
        } else {
            accountText.setText("");
        }
        // Commas become line breaks, so a,b shows as two lines under Shared with.
        membersText.setText(members.isEmpty() ? "Not shared with anyone yet" : "Shared with:\n" + members.replace(",", "\n"));
        // The flag shows either the share form or the upgrade button, never both.
        emailEdit.setVisibility(enabled ? View.VISIBLE : View.GONE);
        shareButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        upgradeButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
        refreshFamilyMembers();
    }

    /**
     * Called once the family upgrade is bought: sharing is open from now on.
     */
    public void resetShareState() {
        AppPreferences.getInstance(getActivity()).putBoolean(KEY_ENABLED, true);
        refreshFamilyMembers();
    }

    public void showLoading() {
        // Created once and reused; show is skipped while the dialog is visible so repeated calls
        // do not stack.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismissed on detach so the dialog does not outlive its activity.
        dismissLoading();
        listener = null;
    }
}
