/*
 * Drives a settings screen where the user picks a text-to-speech language and voice, hears each
 * choice spoken on a sample, and saves it to the default SharedPreferences. onActivityCreated
 * reads the default locale, a title and HTML content from the fragment arguments, then creates the
 * TextToSpeech engine. It keeps both list preferences disabled until onInit has filled them from
 * the engine. Each list value is a position string: "0" is Default, and n maps to localePairs or
 * voices at n - 1. Picking an entry updates the selected indexes and speaks the sample at once.
 * applyPreferenceChange, called from the custom dialog, writes the saved "language_country" or
 * voice name and the summary.
 */
package com.evrorex.maglibrary;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.views.ActionButtonsPreference;
import com.evrorex.maglibrary.views.PreferenceDialogFragment;
import com.evrorex.maglibrary.views.TextViewPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.jsoup.Jsoup;

public class TextToSpeechSettingsFragment extends PreferenceFragmentCompat
        implements TextToSpeech.OnInitListener, PreferenceDialogFragment.OnPreferenceDialogListener {

    /**
     * Keys into the default SharedPreferences. langCountryKey holds values such as "fr_FR",
     * voiceKey holds a voice name, and an empty stored string for either stands for Default.
     */
    public static String langCountryKey = "tts_lang_country";
    public static String voiceKey = "tts_voice";
    public static String speechRateKey = "speech_rate";

    private ListPreference languagePref;
    private ListPreference voicePref;
    private TextViewPreference previewText;
    private ActionButtonsPreference actionButtons;
    private TextToSpeech tts;
    private CharSequence[] languageEntries = null;
    private CharSequence[] languageValues = null;
    private CharSequence[] voiceEntries = null;
    private CharSequence[] voiceValues = null;
    private ArrayList<Pair<String, String>> localePairs = null; // List of <Language, Country>
    private ArrayList<Voice> voices;  // List of Voice in same order of @voiceEntries/@voiceValues
    /**
     * Set only by onInit on SUCCESS; speakSample and applyPreferenceChange leave the engine alone
     * until then.
     */
    private boolean ttsReady = false;
    /**
     * Besides list positions, -1 means no explicit choice (the argument defaults are used) and 0
     * means the Default entry was set by a reset; speakSample handles these two cases differently.
     */
    private int selectedLanguageIndex = -1;  // Index of the selected language in @languageEntries, @languageValues
    private int selectedVoiceIndex = -1;  // Index of the selected voice in @voiceEntries, @voiceValues
    /**
     * Locale passed in the arguments. It is used whenever Default is in effect, and
     * selectedLanguage is the language loadVoices filters on.
     */
    private String defaultLanguage;
    private String defaultCountry;
    private String selectedLanguage;
    private String selectedCountry;
    private String pendingText = "";
    /**
     * Replaced in onActivityCreated with the plain text of the passed content.
     */
    private String sampleText = "This is an example of this language";
    private boolean playing = false;
    private int speakCount = 0; // Number of times speak has been called
    /**
     * Assigned in onActivityCreated before the engine is created, because onInit reads it.
     */
    private SharedPreferences prefs = null;

    /**
     * Read supported languages from TTS Engine
     */
    private void loadLanguages() {

        // Runs only on Lollipop and later. It builds parallel arrays with "Default"/"0" first,
        // then one entry per locale that has a country. For example, available {en_US, fr, fr_FR}
        // gives entries Default, English (United States), French (France), values "0", "1", "2",
        // and localePairs (en,US), (fr,FR). Order follows the set's iterator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Set<Locale> languages = tts.getAvailableLanguages();
            Iterator<Locale> iterator = languages.iterator();

            ArrayList<CharSequence> languageList = new ArrayList<>();
            localePairs = new ArrayList<>();
            ArrayList<CharSequence> languageIndexes = new ArrayList<>();

            //Set the Default language as first preference
            languageList.add("Default");
            languageIndexes.add("0");  // In listPreference, values should be String (not int)

            int index = 1;
            Locale locale;
            while (iterator.hasNext()) {

                locale = iterator.next();
                // Skipping country-less locales means every pair in localePairs has a country, so
                // saved keys always take the "language_country" form.
                if (TextUtils.isEmpty(locale.getCountry())) // Skip locales without country-code
                {
                    continue;
                }

                languageList.add(locale.getDisplayName());
                localePairs.add(Pair.create(locale.getLanguage(), locale.getCountry()));
                languageIndexes.add(String.valueOf(index));
                // index advances only for kept locales, so value n always points to localePairs[n
                // - 1].
                index++;
            }

            languageEntries = new CharSequence[languageList.size()];
            languageEntries = languageList.toArray(languageEntries);

            languageValues = new CharSequence[languageIndexes.size()];
            languageValues = languageIndexes.toArray(languageValues);
        }
    }

    /**
     * Read supported voices for selected language from TTS Engine
     */
    private void loadVoices() {

        // Rebuilds voices and both arrays for selectedLanguage. Only voices that need no network
        // and whose locale language equals it, ignoring case, are kept. Country is not compared,
        // so for "en" both US and UK voices appear, labelled "Voice 1", "Voice 2" and so on in
        // kept order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Set<Voice> tmpVoices = tts.getVoices();
            Iterator<Voice> iterator = tmpVoices.iterator();
            voices = new ArrayList<>();

            ArrayList<CharSequence> voiceList = new ArrayList<>();
            ArrayList<CharSequence> voiceIndexes = new ArrayList<>();
            Voice tmpVoice;

            //Set default as first preference
            voiceList.add("Default");
            voiceIndexes.add("0");  // In listPreference, values should be String (not int)

            int index = 1;
            while (iterator.hasNext()) {
                tmpVoice = iterator.next();

                if (tmpVoice.isNetworkConnectionRequired() == false && tmpVoice.getLocale().getLanguage().equalsIgnoreCase(selectedLanguage)) {
                    voiceList.add("Voice " + index);
                    voices.add(tmpVoice);
                    voiceIndexes.add(String.valueOf(index));
                    index++;
                }
            }

            voiceEntries = new CharSequence[voiceList.size()];
            voiceEntries = voiceList.toArray(voiceEntries);

            voiceValues = new CharSequence[voiceIndexes.size()];
            voiceValues = voiceIndexes.toArray(voiceValues);
        }
    }

    /**
     * Reset the language selection to first entry (Default)
     */
    private void resetLanguageSelection() {

        // Guarded so that it does nothing before onInit has filled the entries. It sets 0 rather
        // than -1, so the next speakSample also clears the saved language.
        if (languagePref != null && languageEntries != null && languageEntries.length > 0) {
            languagePref.setSummary(languageEntries[0]);
            languagePref.setValueIndex(0);
            selectedLanguageIndex = 0;
        }
    }

    /**
     * Reset the voice selection to first entry (Default)
     */
    private void resetVoiceSelection() {

        if (voicePref != null && voiceEntries != null && voiceEntries.length > 0) {
            voicePref.setSummary(voiceEntries[0]);
            voicePref.setValueIndex(0);
            selectedVoiceIndex = 0;
        }
    }

    /**
     * Returns the index of the language stored in @langCountryKey "Pref"
     */
    private int findSelectedLanguageIndex() {

        // Must run after loadLanguages. It returns 0 when nothing is saved or nothing matches, and
        // i + 1 on a case-insensitive match, so the result lines up with the entries. For example,
        // saved "fr_FR" with localePairs [(en,US), (fr,FR)] returns 2. On a match it also sets
        // selectedLanguage and selectedCountry, which loadVoices then filters on.
        int selectedIndex = 0;
        String tmpLangCountry = prefs.getString(langCountryKey, "");

        if (tmpLangCountry.equals("") == false) {

            Pair tmpPair;
            for (int i = 0; i < localePairs.size(); i++) {
                tmpPair = localePairs.get(i);
                if ((tmpPair.first + "_" + tmpPair.second).equalsIgnoreCase(tmpLangCountry)) {
                    selectedIndex = i + 1;
                    selectedLanguage = (String) tmpPair.first;
                    selectedCountry = (String) tmpPair.second;
                    break;
                }
            }
        }

        return selectedIndex;
    }

    /**
     * Returns the index of the voice stored in @voiceKey "Pref"
     * Voice are loaded based on the selection of language
     */
    private int findSelectedVoiceIndex() {

        // Must run after loadVoices. Only voices of the current language can match by name, so a
        // voice saved for another language yields 0 (Default).
        int selectedIndex = 0;
        String tmpVoiceName = prefs.getString(voiceKey, "");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && tmpVoiceName.equals("") == false) {

            for (int i = 0; i < voices.size(); i++) {
                if (voices.get(i).getName().equalsIgnoreCase(tmpVoiceName)) {
                    selectedIndex = i + 1;
                    break;
                }
            }
        }

        return selectedIndex;
    }

    /**
     * Applies the selected language and voice, then speaks the sample text
     */
    private void speakSample() {

        // Silently does nothing until the engine has initialised.
        if (ttsReady == false) {
            return;
        }

        // Stops any sample already playing so the new choice is heard at once.
        if (tts.isSpeaking()) {
            tts.stop();
        }

        //Update language preference
        Pair tmpPair;
        // -1 falls back to the argument locale without touching the saved value, whereas 0 also
        // clears the saved language.
        if (selectedLanguageIndex == -1)  // No selection, assume default
        {
            tmpPair = Pair.create(defaultLanguage, defaultCountry);
        } else if (selectedLanguageIndex == 0)  // Default
        {
            prefs.edit().putString(langCountryKey, "").commit();
            tmpPair = Pair.create(defaultLanguage, defaultCountry);
        } else {
            // Entry n maps to localePairs[n - 1] because entry 0 is Default.
            tmpPair = localePairs.get(selectedLanguageIndex - 1);
        }

        tts.setLanguage(new Locale((String) tmpPair.first, (String) tmpPair.second));

        //Update voice preference
        if (selectedVoiceIndex == 0) {
            prefs.edit().putString(voiceKey, "").commit();
        } else if (selectedVoiceIndex != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts.setVoice(voices.get(selectedVoiceIndex - 1));
        }

        speak(sampleText);
    }

    /**
     * Updates the selected language and reloads its voices
     */
    private void onLanguageSelected(int index) {

        // The Default entry becomes -1, not 0, so speakSample uses the argument locale without
        // rewriting the preference.
        if (index == 0) {
            selectedLanguageIndex = -1;
            selectedLanguage = defaultLanguage;
            selectedCountry = defaultCountry;

            //Load available voices in new locale
            loadVoices();
            // Voices depend on the language, so the voice list is rebuilt and reset to its Default
            // entry whenever the language changes.
            voicePref.setEntries(voiceEntries);
            voicePref.setDefaultValue(voiceEntries[0]);
            voicePref.setEntryValues(voiceValues);
            voicePref.setSummary(voiceEntries[0]);
            resetVoiceSelection();
        } else {
            // Value n maps to localePairs[n - 1]; for example, value "2" with [(en,US), (fr,FR)]
            // selects fr and FR.
            Pair localeCC = localePairs.get(index - 1);
            selectedLanguage = (String) localeCC.first;
            selectedCountry = (String) localeCC.second;

            //Load available voices in new locale
            loadVoices();
            selectedLanguageIndex = index;
            voicePref.setEntries(voiceEntries);
            voicePref.setDefaultValue(voiceEntries[0]);
            voicePref.setEntryValues(voiceValues);
            voicePref.setSummary(voiceEntries[0]);
            // resetVoiceSelection sets selectedVoiceIndex to 0, so the speakSample that follows
            // clears the saved voice.
            resetVoiceSelection();
        }
    }

    /**
     * Updates the selected voice
     */
    private void onVoiceSelected(int index) {

        // Below Lollipop, voices are not supported and the selection stays unchanged; the Default
        // entry maps to -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (index == 0) {
                selectedVoiceIndex = -1;
            } else {
                selectedVoiceIndex = index;
            }
        }
    }

    /**
     * Interface : {@link com.evrorex.maglibrary.views.PreferenceDialogFragment.OnPreferenceDialogListener}
     * Stores the selected values and shows them on the language and voice preferences
     */
    @Override
    public void applyPreferenceChange(String key, boolean closeDialog) {

        // Any dialog event stops the sample that is playing.
        if (ttsReady) {
            tts.stop();
        }

        // Only a closing dialog saves the choice.
        if (closeDialog) {

            if (key.equals("language")) {

                //Track the TTS language preference
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("OS", "Android");
                map.put("Action", "TTS - Preference - Language");
                map.put("Page", "TTS Preference Page");
                AppUtils.logActionEvent(getActivity(), map);

                // Both -1 and 0 save an empty string and show "Default".
                if (selectedLanguageIndex <= 0) {
                    prefs.edit().putString(langCountryKey, "").commit();  // Set to default
                    languagePref.setSummary("Default");
                } else {
                    // Saves, for example, "fr_FR" and shows that locale's display name as the
                    // summary.
                    prefs.edit().putString(langCountryKey, selectedLanguage + "_" + selectedCountry).commit();
                    languagePref.setSummary(languageEntries[selectedLanguageIndex]);
                }
            } else if (key.equals("voice")) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    //Track the TTS voice preference
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("OS", "Android");
                    map.put("Action", "TTS - Preference - Voice");
                    map.put("Page", "TTS Preference Page");
                    AppUtils.logActionEvent(getActivity(), map);

                    if (selectedVoiceIndex <= 0) {
                        prefs.edit().putString(voiceKey, "").commit();  // Set to default
                        voicePref.setSummary("Default");
                    } else {
                        // Saves the engine's voice name rather than its position, because
                        // positions change when another language is loaded.
                        prefs.edit().putString(voiceKey, voices.get(selectedVoiceIndex - 1).getName()).commit();
                        voicePref.setSummary(voiceEntries[selectedVoiceIndex]);
                    }
                }
            }
        }
    }

    /**
     * Shows the custom dialog for the language and voice preferences
     *
     * @param reference : Reference of the preference on which we click to show dialog.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference reference) {

        PreferenceDialogFragment dialogFragment = null;

        // If a dialog with this tag is already showing, returns early so that a second tap cannot
        // open another one.
        if (getFragmentManager().findFragmentByTag("com.dci.evrorex.TextToSpeechSettingsPreference.DIALOG") != null) {
            return;
        }

        if (reference.getKey().equals("language")) {
            // Language and voice use PreferenceDialogFragment, with this fragment as both listener
            // and target; any other key falls through to the default dialog.
            dialogFragment = new PreferenceDialogFragment(this, reference.getKey());
            Bundle bundle = new Bundle(1);
            bundle.putString("key", reference.getKey());
            dialogFragment.setArguments(bundle);
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "com.dci.evrorex.TextToSpeechSettingsPreference.DIALOG");
        } else if (reference.getKey().equals("voice")) {
            dialogFragment = new PreferenceDialogFragment(this, reference.getKey());
            Bundle bundle = new Bundle(1);
            bundle.putString("key", reference.getKey());
            dialogFragment.setArguments(bundle);
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "com.dci.evrorex.TextToSpeechSettingsPreference.DIALOG");
        } else {
            // Let the preference handle its own dialog
            super.onDisplayPreferenceDialog(reference);
        }
    }

    /**
     * Speaks the given text
     */
    public void speak(String text) {

        // QUEUE_FLUSH drops anything still queued, and "FINISHED" is the utterance id. Below
        // Lollipop nothing is spoken, but speakCount still increases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "FINISHED");
        }

        speakCount++;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // prefs must be set before the engine is created, because onInit reads it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        tts = new TextToSpeech(getContext(), this);  // Will call onInit(int status) after initialization

        // getArguments must be non-null and carry the TextToSpeechSettingActivity keys; the
        // default locale comes from them.
        defaultLanguage = getArguments().getString(TextToSpeechSettingActivity.langKey);
        defaultCountry = getArguments().getString(TextToSpeechSettingActivity.countryKey);
        selectedLanguage = defaultLanguage;
        selectedCountry = defaultCountry;
        String titleText = getArguments().getString(TextToSpeechSettingActivity.titleKey);
        String contentText = getArguments().getString(TextToSpeechSettingActivity.contentKey);

        sampleText = toSampleText(contentText);

        // Both lists stay disabled until onInit loads their entries, so no selection can arrive
        // before the arrays exist.
        languagePref = (ListPreference) getPreferenceScreen().findPreference("language");
        languagePref.setEnabled(false);
        voicePref = (ListPreference) getPreferenceScreen().findPreference("voice");
        voicePref.setEnabled(false);

        languagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the position string, for example "2" becomes 2. Returning true lets
                // the ListPreference keep the new value.
                onLanguageSelected(Integer.valueOf(newValue.toString()));
                speakSample();
                return true;
            }
        });

        voicePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                onVoiceSelected(Integer.valueOf(newValue.toString()));
                speakSample();
                return true;
            }
        });

        previewText = ((TextViewPreference) (getPreferenceScreen().findPreference("tv_pref"))).setTexts(titleText, sampleText);
        // The first button replays the sample with the current selection. The second clears both
        // saved values and moves both lists to their Default entry.
        actionButtons = ((ActionButtonsPreference) (getPreferenceScreen().findPreference("action_buttons"))).
                setFirstButtonText(R.string.tts_play).
                setFirstButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        speakSample();
                    }
                }).setButtonsVisible(false).
                setSecondButtonText(R.string.tts_reset).
                setSecondButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prefs.edit().putString(langCountryKey, "").commit();    // Set to default
                        prefs.edit().putString(voiceKey, "").commit();    // Set to default
                        resetLanguageSelection();
                        resetVoiceSelection();
                    }
                }).setButtonsVisible(true);
        actionButtons.setButtonsVisible(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs one page-view event per fragment creation.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("Page", "TTS Preference Page");
        map.put("OS", "Android");
        AppUtils.logPageViewEvent(getActivity(), map);
    }

    @Override
    public void onDestroy() {
        // Null-checked because the engine is created only in onActivityCreated; shutdown releases
        // the engine.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Load the preferences from an XML resource
        setPreferencesFromResource(R.xml.root_preferences, s);
    }

    /**
     * Interface : {@link android.speech.tts.TextToSpeech.OnInitListener}
     */
    @Override
    public void onInit(int status) {
        // On failure, ttsReady stays false and both lists stay disabled.
        if (status == TextToSpeech.SUCCESS) {
            ttsReady = true;
            loadLanguages();
            // Order matters: findSelectedLanguageIndex sets selectedLanguage, which loadVoices
            // filters on, and the voice lookup needs the loaded voices.
            int langIndex = findSelectedLanguageIndex();
            loadVoices();
            int voiceIndex = findSelectedVoiceIndex();
            // A position of 0 becomes -1, so speakSample treats it as no explicit choice and does
            // not clear the saved values.
            selectedLanguageIndex = langIndex > 0 ? langIndex : -1;
            selectedVoiceIndex = voiceIndex > 0 ? voiceIndex : -1;

            languagePref.setEntries(languageEntries);
            languagePref.setEntryValues(languageValues);
            languagePref.setDefaultValue(languageEntries[0]);
            // langIndex 0 shows "Default"; a match shows the saved locale's display name.
            languagePref.setSummary(languageEntries[langIndex]);
            languagePref.setEnabled(true);

            voicePref.setEntries(voiceEntries);
            voicePref.setEntryValues(voiceValues);
            voicePref.setDefaultValue(voiceEntries[0]);
            voicePref.setSummary(voiceEntries[voiceIndex]);
            voicePref.setEnabled(true);

            //Set value index instead of entry because values are in Strings instead of being int index
            languagePref.setValueIndex(langIndex);
            voicePref.setValueIndex(voiceIndex);
        }
    }

    /**
     * Converts the HTML content to plain text
     */
    public String toSampleText(String htmlText) {
        // Jsoup parses the HTML and returns only its visible text with whitespace normalised; for
        // example, "<p>Hello <b>world</b></p>" becomes "Hello world".
        return Jsoup.parse(htmlText).text();
    }
}
