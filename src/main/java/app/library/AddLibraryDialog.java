/*
 * Shows a popup with three ways to add a library. Each tap launches LoginAuthActivity carrying one
 * shortcut action string. openLogin starts the activity and then dismisses the popup, while the
 * close icon only dismisses. The view binding exists only between onCreateView and onDestroyView.
 */
package app.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evrorex.maglibrary.loginauth.LoginAuthActivity;

import app.binding.AddLibBinding;

/**
 * The "add a library" popup of the library list: library card, access code or the smart reading
 * zone. Each choice opens the sign-in screen straight at that step, through the same shortcut
 * actions that LoginAuthActivity handles.
 */
public class AddLibraryDialog extends DialogFragment {

    private AddLibBinding binding;

    /**
     * Takes no arguments, because the three choices are fixed in the layout.
     */
    public static AddLibraryDialog newInstance() {
        return new AddLibraryDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = AddLibBinding.inflate(inflater, container, false);
        binding.imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        binding.layoutLibraryCardLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin("CONTINUE_WITH_LIBRARY_CARD_SHORTCUT");
            }
        });
        binding.layoutAccessCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin("CONTINUE_WITH_ENTER_ACCESS_CODE_SHORTCUT");
            }
        });
        binding.layoutContinueSrz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin("CONTINUE_WITH_SRZ_SHORTCUT");
            }
        });
        return binding.getRoot();
    }

    /**
     * With no attached activity there is no context for the Intent, so the tap is ignored and the
     * popup stays open.
     */
    private void openLogin(String action) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), LoginAuthActivity.class);
        intent.setAction(action);
        startActivity(intent);
        // Dismissed after the launch so the popup is gone when the user comes back.
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment does not keep destroyed views alive between view lifetimes.
        binding = null;
    }
}
