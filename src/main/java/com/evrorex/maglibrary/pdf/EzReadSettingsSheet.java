/*
 * Bottom-sheet dialog fragment with one switch that turns the ezRead+ highlighter on or off and
 * shows an animation or a static icon to match. The stored preference "is_ezread_enabled" holds
 * the state as 1 or 0. onCreateView reads the arguments built by newInstance, then initUI finds
 * the views, shows the saved state and wires the switch. Each toggle logs an analytics event,
 * writes the new value and swaps the two views. The hosting context must implement
 * SheetDestroyListener; it is told when the sheet is destroyed, and onViewCreated forces the sheet
 * fully open once its first layout is done.
 */
package com.evrorex.maglibrary.pdf;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;

import java.util.HashMap;

public class EzReadSettingsSheet extends BottomSheetDialogFragment {
    private View rootView;

    private SwitchCompat ezReadSwitch;

    private LottieAnimationView enabledAnimation;
    private ImageView disabledIcon;

    private Context context;
    /**
     * Boxed Boolean that stays null until onCreateView finds arguments to read it from.
     */
    private Boolean direction;
    private SheetDestroyListener listener;
    private String issueId = "";

    private void updateEzReadState(){
        // The default is 1, so the highlighter counts as enabled until the user first turns it
        // off.
        int ezReadState = AppPreferences.getInstance(context).getInt("is_ezread_enabled", 1);

        if(ezReadState == 1){
            ezReadSwitch.setChecked(true);
            enabledAnimation.setVisibility(View.VISIBLE);
            disabledIcon.setVisibility(View.GONE);
        }else {
            ezReadSwitch.setChecked(false);
            enabledAnimation.setVisibility(View.GONE);
            disabledIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The boolean is stored under the "direction" key and comes back as the direction field in
     * onCreateView.
     */
    public static EzReadSettingsSheet newInstance(boolean backgroundColor, String issueId) {
        Bundle args = new Bundle();
        args.putBoolean("direction", backgroundColor);
        args.putString("issue_id", issueId);
        EzReadSettingsSheet fragment = new EzReadSettingsSheet();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after rootView is inflated and direction is read, because it looks up views in
     * rootView and passes direction on.
     */
    public void initUI() {

        ezReadSwitch = rootView.findViewById(R.id.ezread_switch);
        disabledIcon = rootView.findViewById(R.id.ezreadDisable);
        enabledAnimation = rootView.findViewById(R.id.ezreadEnable);

        setDirection(direction);
        // The saved state is applied before the listener is attached, so the initial setChecked
        // does not log an event or write the preference again.
        updateEzReadState();

        ezReadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                HashMap<String, Object> properties = new HashMap<>();
                properties.put("OS", "Android");
                properties.put("Type", "Magazine Reader Page");
                properties.put("Action", "MRP - ezRead+ Highlighter - " + (isChecked ? "On" : "Off"));
                properties.put("Page", "Magazine Reader Page");
                AppUtils.trackEvent(context, properties);

                if(isChecked){
                    // The value is written as soon as the switch moves, so the next
                    // updateEzReadState, in this sheet or a new one, reads the new state.
                    AppPreferences.getInstance(context).putInt("is_ezread_enabled", 1);
                    enabledAnimation.setVisibility(View.VISIBLE);
                    disabledIcon.setVisibility(View.GONE);
                }
                else {
                    AppPreferences.getInstance(context).putInt("is_ezread_enabled", 0);
                    enabledAnimation.setVisibility(View.GONE);
                    disabledIcon.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    public void setDirection(boolean LTR) {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Precondition: the host context must implement SheetDestroyListener, or this cast throws
        // ClassCastException at attach time.
        listener = (SheetDestroyListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (View) inflater.inflate(R.layout.pdf_settings_layout, container, false);
        if (getArguments() != null) {
            // Arguments are read before initUI because initUI passes direction on to setDirection.
            direction = getArguments().getBoolean("direction", false);
            issueId = getArguments().getString("issue_id", "");
        }
        initUI();

        return rootView;
    }

    public interface SheetDestroyListener {
        void onSheetDestroy();
    }

    @Override
    public void onDestroy() {
        // The host is told before the fragment's own teardown runs; listener is cleared only
        // later, in onDetach.
        listener.onSheetDestroy();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // getDialog() is cast to BottomSheetDialog, so this fragment relies on
                // BottomSheetDialogFragment creating that dialog type.
                BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
                FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(com.evrorex.maglibrary.R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                // Opening fully, with a peek height of 0 and the collapsed state skipped, means
                // the sheet never rests at a partial height.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setPeekHeight(0);
                behavior.setSkipCollapsed(true);
            }
        });
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Adds the fragment with commitAllowingStateLoss, so showing it after the host has saved
        // its state does not throw; an IllegalStateException from the transaction is only printed.
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
