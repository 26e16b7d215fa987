/*
 * Shows a bottom-sheet search filter with two tabs, a language list and an All/Gold radio choice,
 * and reports choices to its host activity through ISearchFiltersDialog. newInstance stores the
 * language code and gold flag in static fields. onCreateView opens the database, loads languages
 * into a list headed by a synthetic All entry, then initUI wires the views. A radio change after
 * the initial one, or Clear, calls back to the host and dismisses; onDetach closes the database.
 * Because filter state is static, every instance shares it and it outlives a single dialog.
 */
package com.evrorex.maglibrary.search.model.discoverpages;

import app.search.adapter.LanguageAdapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.GetLanguages;
import com.evrorex.maglibrary.search.model.Language;

import java.util.ArrayList;
import java.util.List;

import database.DatabaseHelper;

public class SearchFiltersDialog extends BottomSheetDialogFragment implements LanguageAdapter.OnLanguageListener {

    /**
     * Static, so every instance reads the values from the last newInstance call or reset; isGold
     * is "1" for Gold and "0" for All.
     */
    private static String currentFilter;
    private static String isGold = "0";
    private View view;
    private TextView txtLanguage;
    private RecyclerView recyclerViewLanguages;
    private RadioGroup radioGroup;
    private RadioButton radioButtonAll, radioButtonGold;
    private DatabaseHelper evrorexDBHelper;

    /**
     * Database rows; tempArrayList holds the same rows behind the All entry, and
     * tempSelectedLanguages is what is sent to the host.
     */
    private ArrayList<GetLanguages> languagesArrayList = new ArrayList<>();
    private List<GetLanguages> tempArrayList = new ArrayList<>();
    private List<GetLanguages> tempSelectedLanguages = new ArrayList<>();
    private TextView btnDone;
    private TextView btnClear;
    private TextView txtMagazine;
    private ISearchFiltersDialog iSearchFiltersDialog;
    /**
     * Per-instance guard so the radio event caused by initUI's own setChecked does not notify the
     * host and dismiss the sheet.
     */
    private boolean isFirstTime = false;
    private List<Language> tempLanuage = new ArrayList<>();

    /**
     * Instantiates a new search filters dialog.
     */
    public SearchFiltersDialog() {

    }

    /**
     * Instantiates a new search filters dialog.
     *
     * @return the search filters dialog
     */
    public static SearchFiltersDialog newInstance(String categoryFilter, String _isGold) {
        // Set before construction, so the new instance and any other live instance see these
        // values when their views are created.
        currentFilter = categoryFilter;
        isGold = _isGold;
        return new SearchFiltersDialog();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        this.view = inflater.inflate(R.layout.fragment_search_filters_dialog, container, false);
        // Opened here and closed in onDetach.
        evrorexDBHelper = new DatabaseHelper(getActivity());
        evrorexDBHelper.open();
        // The host activity must implement ISearchFiltersDialog, or this cast throws
        // ClassCastException.
        iSearchFiltersDialog = (ISearchFiltersDialog) getActivity();
        languagesArrayList = evrorexDBHelper.getLanguages();
        // If the database returns null or no rows, tempArrayList stays empty and gets no All
        // entry.
        if (languagesArrayList != null && languagesArrayList.size() > 0) {
            // Rows whose code equals the filter ignoring case are marked selected and All is
            // prepended unselected; for example filter "EN" over rows en and fr gives All, en
            // (selected), fr. A null or empty filter instead selects All.
            if (currentFilter != null && !currentFilter.equalsIgnoreCase("")) {
                for (GetLanguages languages : languagesArrayList) {
                    if (languages.getLang_code().equalsIgnoreCase(currentFilter)) {
                        languages.setSelected(true);
                    }
                    tempArrayList.add(languages);
                }
                GetLanguages all = new GetLanguages();
                all.setLang_code("All");
                all.setDisplay_name("All");
                all.setLang("All");
                all.set_lang("All");
                all.setSelected(false);
                tempArrayList.add(0, all);
            } else {
                GetLanguages all = new GetLanguages();
                all.setLang_code("All");
                all.setDisplay_name("All");
                all.setLang("All");
                all.set_lang("All");
                all.setSelected(true);
                tempArrayList.add(0, all);
                tempArrayList.addAll(languagesArrayList);
            }
        }

        initUI();
        return view;
    }

    /**
     * With isOnBoolean false the accumulated selection is replaced by selectedLanguages; with true
     * it is appended to. The host always receives the current isGold, and the sheet closes only
     * when isOnCancel is true.
     */
    private void notifyActivityData(List<GetLanguages> selectedLanguages, boolean isOnCancel, boolean isOnBoolean) {
        if (!isOnBoolean) {
            tempSelectedLanguages.clear();
        }
        tempSelectedLanguages.addAll(selectedLanguages);
        if (iSearchFiltersDialog != null) {
            iSearchFiltersDialog.onFilterSelectionCompleted(tempSelectedLanguages, isGold);
        }
        if (isOnCancel) {
            dismiss();
        }
    }

    /**
     * Resets filter state to defaults: isGold becomes "0" and the static currentFilter becomes "",
     * so the next dialog opens with All selected, and tempArrayList is rebuilt with All selected
     * ahead of the database rows.
     */
    private void refreshAdapter() {
        // clearCheck fires the radio listener with id -1, which its rb != null && i > -1 guard
        // ignores.
        radioGroup.clearCheck();
        isGold = "0";
        tempSelectedLanguages.clear();
        tempArrayList.clear();
        currentFilter = "";
        languagesArrayList.clear();
        if (evrorexDBHelper == null) {
            evrorexDBHelper.open();
        }
        languagesArrayList = evrorexDBHelper.getLanguages();
        if (languagesArrayList != null && languagesArrayList.size() > 0) {
            GetLanguages all = new GetLanguages();
            all.setLang_code("All");
            all.setDisplay_name("All");
            all.setLang("All");
            all.set_lang("All");
            all.setSelected(true);
            tempArrayList.add(0, all);
            tempArrayList.addAll(languagesArrayList);
        }

        recyclerViewLanguages.setAdapter(new LanguageAdapter(tempLanuage, getActivity()));
    }

    public void initUI() {
        recyclerViewLanguages = view.findViewById(R.id.search_language_recyclerview);
        recyclerViewLanguages.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewLanguages.setHasFixedSize(true);
        recyclerViewLanguages.setAdapter(new LanguageAdapter(tempLanuage, getActivity()));
        btnDone = view.findViewById(R.id.btn_done);
        btnClear = view.findViewById(R.id.btn_clear);
        txtLanguage = view.findViewById(R.id.txt_language);
        txtMagazine = view.findViewById(R.id.txt_magazine);
        radioGroup = view.findViewById(R.id.radio_group);
        radioButtonAll = view.findViewById(R.id.search_all_radio_btn);
        radioButtonGold = view.findViewById(R.id.search_gold_radio_btn);
        // Done is hidden, so selections reach the host through the radio listener or Clear.
        btnDone.setVisibility(View.GONE);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iSearchFiltersDialog != null) {
                    iSearchFiltersDialog.onFilterSelectionCompleted(tempSelectedLanguages, isGold);
                    dismiss();
                }
            }
        });
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear acts only when a host listener exists; otherwise the tap does nothing and
                // the sheet stays open. It resets the selection and gold flag but leaves the
                // static currentFilter as it was.
                if (iSearchFiltersDialog != null) {
                    tempSelectedLanguages = new ArrayList<>();
                    isGold = "0";
                    iSearchFiltersDialog.onFilterSelectionCleared();
                    dismiss();
                }
            }
        });
        // magazineColor marks the active tab and selected_color the inactive one; the language tab
        // starts active, and each tab listener swaps the colors and the visible view.
        txtLanguage.setTextColor(getActivity().getResources().getColor(R.color.magazineColor));
        txtLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtLanguage.setTextColor(getActivity().getResources().getColor(R.color.magazineColor));
                txtMagazine.setTextColor(getActivity().getResources().getColor(R.color.selected_color));
                radioGroup.setVisibility(View.GONE);
                recyclerViewLanguages.setVisibility(View.VISIBLE);
            }
        });
        txtMagazine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtMagazine.setTextColor(getActivity().getResources().getColor(R.color.magazineColor));
                txtLanguage.setTextColor(getActivity().getResources().getColor(R.color.selected_color));
                recyclerViewLanguages.setVisibility(View.GONE);
                radioGroup.setVisibility(View.VISIBLE);
            }
        });
        // Registered before the setChecked calls below, so the initial check is seen: the first
        // event only records isGold and sets isFirstTime, and each later change appends the
        // selection, notifies the host and dismisses. A button whose text equals R.string.all
        // ignoring case means "0"; any other button means "1".
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton rb = radioGroup.findViewById(i);
                if (rb != null && i > -1) {
                    try {
                        if (rb.getText().toString().equalsIgnoreCase(getActivity().getString(R.string.all))) {
                            isGold = "0";
                            if (isFirstTime) {
                                notifyActivityData(tempSelectedLanguages, true, true);
                            }
                            isFirstTime = true;
                        } else {
                            isGold = "1";
                            if (isFirstTime) {
                                notifyActivityData(tempSelectedLanguages, true, true);
                            }
                            isFirstTime = true;
                        }
                    } catch (Exception e) {
                        // Logs failures such as getActivity() returning null after detach instead
                        // of crashing.
                        e.printStackTrace();
                    }
                }
            }
        });
        if (isGold.equalsIgnoreCase("1")) {
            radioButtonGold.setChecked(true);
        } else {
            radioButtonAll.setChecked(true);
        }
    }

    @Override
    public void onDetach() {
        if (evrorexDBHelper != null) {
            evrorexDBHelper.close();
        }
        super.onDetach();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the sheet be added even after the host saved its state; an
        // IllegalStateException is swallowed, and the sheet is then not shown.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public void onNotifyLanguage(String code) {

    }

    /**
     * Implemented by the host activity: the completed callback gets the selected languages and
     * gold flag, and the cleared callback reports Clear.
     */
    public interface ISearchFiltersDialog {
        void onFilterSelectionCompleted(List<GetLanguages> tempSelectedLanguages, String isGold);

        void onFilterSelectionCleared();
    }
}
