/*
 * A contact form screen. It inflates a layout, binds six text fields, a back area and a submit
 * button, and passes user actions to the host activity through LoginListener. onAttach casts the
 * context to LoginListener, so a host that does not implement it fails there with a
 * ClassCastException. Submit sends the trimmed text of every field to the host with no local
 * validation. onDetach clears the listener, and both click handlers check it for null before
 * calling it.
 */
package app.auth.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.evrorex.maglibrary.R;

public class ContactUsFragment extends Fragment {

    private View rootView;

    private LoginListener listener;

    private EditText nameField;

    private EditText institutionField;

    private EditText designationField;

    private EditText mobileField;

    private EditText emailField;

    private EditText messageField;

    private Button submitButton;

    private RelativeLayout backLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is held only between onAttach and onDetach; outside that window it is null.
        listener = (LoginListener)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);
        // bindViews reads from rootView, so it must run after the inflate above.
        bindViews();
        return rootView;
    }

    private void bindViews() {
        backLayout = rootView.findViewById(R.id.layoutBack);
        nameField = rootView.findViewById(R.id.txt_name);
        institutionField = rootView.findViewById(R.id.txt_institution_name);
        designationField = rootView.findViewById(R.id.txt_designation);
        emailField = rootView.findViewById(R.id.txt_email_address);
        messageField = rootView.findViewById(R.id.txt_message);
        mobileField = rootView.findViewById(R.id.txt_mobile_number);
        submitButton = rootView.findViewById(R.id.btn_submit);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After onDetach the listener is null, so a late click does nothing instead of
                // throwing.
                if (null != listener){
                    listener.goBack();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener){
                    // The arguments follow LoginListener.submitContact's order, with mobile before
                    // email, which differs from the order the fields are bound in; empty fields
                    // are sent as empty strings.
                    listener.submitContact(nameField.getText().toString().trim(),
                            institutionField.getText().toString().trim(),
                            designationField.getText().toString().trim(),
                            mobileField.getText().toString().trim(),
                            emailField.getText().toString().trim(),
                            messageField.getText().toString().trim());
                }
            }
        });



    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener lets the detached activity be released while this fragment
        // instance still exists.
        if (listener != null) {
            listener = null;
        }
    }
}
