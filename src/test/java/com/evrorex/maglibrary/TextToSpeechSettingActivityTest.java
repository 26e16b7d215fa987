/*
 * Tests the speech settings screen's language and voice lists under Robolectric, using a shadowed
 * speech engine that reports two English locales. openSettings builds the activity with article
 * extras, fires the engine's init callback with SUCCESS by hand and returns the settings fragment.
 * The tests then click list preferences, drive the resulting AlertDialog through the main looper,
 * and read the default shared preferences and the preference summaries. The controller field is
 * set by openSettings and reused by the rebuild test, so each test calls openSettings before
 * anything else.
 */
package com.evrorex.maglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToSpeechSettingActivityTest.EngineWithLanguages.class)
public class TextToSpeechSettingActivityTest {

    /** The device's speech engine, which offers US and British English. */
    @Implements(TextToSpeech.class)
    public static class EngineWithLanguages extends ShadowTextToSpeech {
        @Implementation
        protected Set<Locale> getAvailableLanguages() {
            // LinkedHashSet keeps US before UK, and the index checks rely on that order: entry 0
            // is Default, entry 1 is US and entry 2 is the United Kingdom.
            return new LinkedHashSet<>(java.util.Arrays.asList(Locale.US, Locale.UK));
        }
    }

    /** 7.3: the language list starts with Default; a chosen language plays a sample and is stored. */
    @Test
    public void chosenLanguageIsSpokenAndStored() {
        TextToSpeechSettingsFragment fragment = openSettings();
        // The last engine instance is the one the activity created during setup.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ListPreference language = fragment.findPreference("language");
        assertEquals("Default", language.getEntries()[0].toString());
        assertEquals("English (United Kingdom)", language.getEntries()[2].toString());

        language.performClick();
        // The preference opens its dialog through the main looper, so idling is needed before the
        // latest dialog can be fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2 is "English (United Kingdom)"; picking it speaks a sample built from the
        // content extra with its paragraph tags removed.
        dialog.getListView().performItemClick(null, 2, 2);
        assertEquals("A short look at story 1.", shadowOf(tts).getLastSpokenText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after OK lets the dialog's close and the preference change run before the stored
        // value is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The choice is stored as language and country joined by an underscore, so the United
        // Kingdom entry becomes en_GB.
        assertEquals("en_GB", PreferenceManager.getDefaultSharedPreferences(fragment.getContext())
                .getString(TextToSpeechSettingsFragment.langCountryKey, ""));
        assertEquals("English (United Kingdom)", language.getSummary().toString());
    }

    /** 7.3: after a language is chosen, OK on the voice list without a pick keeps the Default voice. */
    @Test
    public void voiceOkWithoutPickKeepsDefault() {
        TextToSpeechSettingsFragment fragment = openSettings();
        ListPreference language = fragment.findPreference("language");
        ListPreference voice = fragment.findPreference("voice");

        language.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog languageDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        languageDialog.getListView().performItemClick(null, 2, 2);
        languageDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        voice.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Default", voice.getSummary().toString());
        // The "unset" default tells an absent key apart from a stored empty string; the check
        // expects the empty string to be stored.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(fragment.getContext())
                .getString(TextToSpeechSettingsFragment.voiceKey, "unset"));
    }

    /** 7.3: the language list, open while the screen is rebuilt, closes; the rebuilt screen's list stores the choice. */
    @Test
    public void languageDialogClosesWhenTheScreenIsRebuilt() {
        ((ListPreference) openSettings().findPreference("language")).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate destroys the activity and builds a new one, which makes a new engine whose init
        // callback must again be fired by hand.
        controller.recreate();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog opened on the old activity must not still be showing after the rebuild.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The fragment is looked up on the controller's new activity, not on the one openSettings
        // returned before the rebuild.
        TextToSpeechSettingsFragment fragment = (TextToSpeechSettingsFragment)
                controller.get().getSupportFragmentManager().findFragmentById(R.id.content);
        ((ListPreference) fragment.findPreference("language")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en_GB", PreferenceManager.getDefaultSharedPreferences(fragment.getContext())
                .getString(TextToSpeechSettingsFragment.langCountryKey, ""));
    }

    /**
     * Set by openSettings; the rebuild test needs it to recreate the activity and reach the new
     * instance.
     */
    private ActivityController<TextToSpeechSettingActivity> controller;

    /** Opens the screen with the extras ArticleActivity sends from the player's settings icon, its engine ready. */
    private TextToSpeechSettingsFragment openSettings() {
        // The extras give the starting language and country (en, US), the article HTML whose text
        // becomes the spoken sample, and a title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextToSpeechSettingActivity.class)
                .putExtra(TextToSpeechSettingActivity.langKey, "en")
                .putExtra(TextToSpeechSettingActivity.countryKey, "US")
                .putExtra(TextToSpeechSettingActivity.contentKey, "<p>A short look at story 1.</p>")
                .putExtra(TextToSpeechSettingActivity.titleKey, "Story 1");
        controller = Robolectric.buildActivity(TextToSpeechSettingActivity.class, intent).setup();
        TextToSpeechSettingActivity activity = controller.get();
        // The shadowed engine's init callback is fired with SUCCESS before the fragment is
        // returned, so the screen starts with a ready engine.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return (TextToSpeechSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
