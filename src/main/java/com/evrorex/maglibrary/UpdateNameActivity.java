/*
 * Hosts one of two account fragments, chosen by the "from" extra. A value of 1 shows
 * UpdateNameFragment, and any other value or no extra shows ManagePasswordFragment. Each fragment
 * callback closes the screen through onBackPressed, and only onCountryDefault sets RESULT_OK
 * first.
 */
package com.evrorex.maglibrary;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.auth.ui.ContactCallbacks;
import app.auth.ui.CountryDefaulter;
import app.auth.ui.ManagePasswordFragment;
import app.auth.ui.UpdateNameFragment;

public class UpdateNameActivity extends AppCompatActivity implements CountryDefaulter,ContactCallbacks {
    private void showFragment(Fragment f){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_layout,f,f.getTag());
        // commitAllowingStateLoss lets the replace succeed even after the activity state is saved.
        // The cost is that the transaction may be lost if the state is later restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void showContactUs() {
        // Closing here leaves the result at whatever was set before, which is RESULT_CANCELED by
        // default.
        onBackPressed();
    }

    /**
     * Reports success to the caller and closes the screen.
     */
    @Override
    public void onCountryDefault() {
        setResult(RESULT_OK);
        onBackPressed();
    }

    @Override
    public void dismiss() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_name);
        if(getIntent().hasExtra("from") && getIntent().getIntExtra("from", 0) == 1){
            showFragment(new UpdateNameFragment());
        }
        else {
            showFragment(new ManagePasswordFragment());
        }
    }
}
