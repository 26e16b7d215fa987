/*
 * Runs a foreground service that reads an article aloud with the platform TextToSpeech engine, one
 * period-delimited sentence at a time, and shows a custom notification with play, pause, previous,
 * next and close buttons. The first start intent carries the article, a list of article
 * identifiers and the current position; it creates the engine, and onInit then sets language and
 * speech rate and speaks the first sentence. Each completed utterance speaks the next sentence,
 * using sentenceIndex and playbackActive, which pause, stop and article changes also reset. Later
 * intents from the notification buttons are handled only once the engine is ready. Next and
 * previous fetch another article on a background thread and restart speech when it arrives. Other
 * components follow progress through local "SpeechServiceUpdates" broadcasts carrying a string
 * code.
 */
package com.evrorex.maglibrary;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.evrorex.maglibrary.models.GetArticle;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.CountdownTimer;
import com.evrorex.maglibrary.utils.ErrorLogger;
import parsing.ArticleParser;
import app.network.ApiServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import retrofit2.Call;

/**
 * Implements three listeners: engine initialisation, the utterance-completion callback that chains
 * sentences, and connectivity callbacks from the receiver registered in onCreate.
 */
public class SpeechService extends Service implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener, ConnectionChangeReceiver.ConnectivityListener {

    /**
     * Created only on the first start intent, so it is null until then; action handling is gated
     * by ttsReady.
     */
    private TextToSpeech tts;
    /**
     * Plain text of the current article; it is split on every period each time a sentence is
     * needed, and sentenceIndex indexes into that split.
     */
    private String speechText;
    /**
     * Set once on the first start; a non-null value means the engine was already created, so a
     * later intent that is not dispatched as an action stops the service.
     */
    private String initialText;
    /**
     * Index of the next sentence to speak. It is incremented after each speak call, decremented by
     * stopSpeaking so a resume repeats the interrupted sentence, and reset to 0 whenever the
     * article changes.
     */
    private int sentenceIndex = 0;
    /**
     * Offline voices whose language matches the chosen locale, filled by loadVoices;
     * findSavedVoiceIndex returns positions in this list.
     */
    private ArrayList<Voice> voices;
    /**
     * Countdown that records a listen event when it finishes; it is paused on pause and cancelled
     * and recreated when the article changes.
     */
    private CountdownTimer usageTimer;
    /**
     * Article identifiers passed to loadArticle; position is an index into this list.
     */
    private ArrayList<String> articleUrls;

    private ConnectionChangeReceiver connectionReceiver;
    private NotificationManager notificationManager = null;
    private NotificationCompat.Builder notificationBuilder = null;
    /**
     * Gates the sentence chain in onUtteranceCompleted; it is cleared before speech is stopped so
     * the completion callback queues no further sentence.
     */
    private boolean playbackActive = true;
    private GetArticle article = null;
    private RemoteViews collapsedViews;
    private RemoteViews expandedViews;
    /**
     * Cached so requestAudioFocus2 asks the AudioManager again only after focus was abandoned.
     */
    private boolean hasAudioFocus = false;
    /**
     * Drives which of the play and pause buttons the notification shows.
     */
    private boolean isPlaying = false;
    int spareCounter = 0;
    /**
     * Index into articleUrls of the article being read.
     */
    private int position;
    /**
     * Only the value 1 enables previous and next; any other value makes those buttons broadcast
     * code "8" and stop the service.
     */
    private int userType = 0;
    private SharedPreferences preferences = null;
    /**
     * Set only by a successful onInit; until then onStartCommand does not dispatch button actions.
     */
    private boolean ttsReady = false;
    private int tickIntervalMs = 1000; // 1 second
    private int timeoutMs = 30000; // 30 seconds
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * Polls once a second after a sentence is queued and broadcasts the speaking state once the
     * engine reports it is speaking.
     */
    private Timer speakingTimer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must happen here because onDestroy unregisters the receiver without checking whether it
        // was registered.
        registerConnectivityReceiver();

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Both views are built before showNotification, which sets their visibility, attaches them
        // to the builder and calls startForeground.
        collapsedViews = new RemoteViews(getPackageName(), R.layout.notification_text_to_speech);
        expandedViews = new RemoteViews(getPackageName(), R.layout.notification_text_to_speech_expanded);
        showNotification(isPlaying);

        // Regaining focus resumes reading. Every kind of loss, including the transient duck case
        // and AUDIOFOCUS_NONE, pauses instead of lowering the volume.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        // Gain audio focus
                        resumePlayback();
                        break;
                    case AudioManager.AUDIOFOCUS_NONE:
                        pausePlayback();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        // Lost audio focus
                        pausePlayback();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        // Temporary loss of audio focus
                        pausePlayback();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        // Temporary loss of audio focus, but allow ducking
                        pausePlayback();
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent; in that case
        // nothing is done.
        if (intent != null) {
            String action = intent.getAction();

            // Button actions run only after the engine is ready. Otherwise the intent is treated
            // as the first start when initialText is still null, and as a reason to stop the
            // service when it is not.
            if (action != null && ttsReady) {
                switch (action) {
                    // Stops speech and the usage countdown; the tracking event is sent only for
                    // taps on the notification, which add the fromNotification extra.
                    case "action_pause":
                        pausePlayback();

                        if (usageTimer != null) {
                            usageTimer.pause();
                        }
                        if (intent.hasExtra("fromNotification")) {
                            HashMap<String, Object> pairs = new HashMap<>();
                            pairs.put("OS", "Android");
                            pairs.put("Action", "Notification - TTS - Pause");
                            pairs.put("Page", "TTS Notification");
                            AppUtils.trackEvent(this, pairs);
                        }
                        break;

                    case "action_play":
                        resumePlayback();

                        // The play event is tracked only once a usage timer exists and the tap
                        // came from the notification.
                        if (usageTimer != null && intent.hasExtra("fromNotification")) {
                            HashMap<String, Object> pairs = new HashMap<>();
                            pairs.put("OS", "Android");
                            pairs.put("Action", "Notification - TTS - Play");
                            pairs.put("Page", "TTS Notification");
                            AppUtils.trackEvent(this, pairs);
                        }

                        break;

                    case "action_delete":
                        if (intent.hasExtra("fromNotification")) {
                            HashMap<String, Object> pairs = new HashMap<>();
                            pairs.put("OS", "Android");
                            pairs.put("Action", "Notification - TTS - Close");
                            pairs.put("Page", "TTS Notification");
                            AppUtils.trackEvent(this, pairs);
                        }

                        stopService();
                        break;

                    // Moves forward only if a later article exists. For example, with 5
                    // identifiers, position 3 loads index 4, while at position 4 nothing loads and
                    // only the icons are refreshed.
                    case "action_next":
                        if (userType == 1) {
                            if (position < (articleUrls.size() - 1)) {
                                if (tts.isSpeaking()) {
                                    tts.stop();
                                }

                                // Stops the old chain and rewinds to the first sentence before the
                                // new article's text replaces speechText.
                                playbackActive = false;
                                sentenceIndex = 0;

                                // playNextArticle increments position before the fetch starts, so
                                // the broadcast below carries the new index.
                                playNextArticle();
                                Intent updateIntent = new Intent("SpeechServiceUpdates");
                                updateIntent.putExtra("SpeechServiceUpdates", "3");
                                updateIntent.putExtra("Position", position);
                                LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);

                                // The usage countdown restarts for the new article.
                                if (ttsReady) {
                                    if (usageTimer != null) {
                                        usageTimer.cancel();
                                    }
                                    startUsageTimer();
                                }

                                if (intent.hasExtra("fromNotification")) {
                                    HashMap<String, Object> pairs = new HashMap<>();
                                    pairs.put("OS", "Android");
                                    pairs.put("Action", "Notification - TTS - Next");
                                    pairs.put("Page", "TTS Notification");
                                    AppUtils.trackEvent(this, pairs);
                                }
                            }
                        } else {
                            notifyAndStop();
                        }
                        // Icon changes are made on the RemoteViews and become visible with the
                        // next notify call.
                        updateNavIcons();
                        break;

                    // Mirrors the next action: it steps back only when position is above 0 and
                    // broadcasts code "4" with the decremented index.
                    case "action_previous":
                        if (userType == 1) {
                            if (position > 0) {
                                if (tts.isSpeaking()) {
                                    tts.stop();
                                }

                                playbackActive = false;
                                sentenceIndex = 0;

                                playPreviousArticle();
                                Intent updateIntent = new Intent("SpeechServiceUpdates");
                                updateIntent.putExtra("SpeechServiceUpdates", "4");
                                updateIntent.putExtra("Position", position);
                                LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);

                                if (ttsReady) {
                                    if (usageTimer != null) {
                                        usageTimer.cancel();
                                    }
                                    startUsageTimer();
                                }

                                if (intent.hasExtra("fromNotification")) {
                                    HashMap<String, Object> pairs = new HashMap<>();
                                    pairs.put("OS", "Android");
                                    pairs.put("Action", "Notification - TTS - Previous");
                                    pairs.put("Page", "TTS Notification");
                                    AppUtils.trackEvent(this, pairs);
                                }
                            }
                        } else {
                            notifyAndStop();
                        }
                        updateNavIcons();
                        break;

                    // Jumps to a position chosen by another component, with no user-type check;
                    // the position extra defaults to 0.
                    case "action_notify_position":
                        if (tts.isSpeaking()) {
                            tts.stop();
                        }

                        playbackActive = false;
                        sentenceIndex = 0;

                        this.position = intent.getIntExtra("position", 0);

                        if (ttsReady) {
                            if (usageTimer != null) {
                                usageTimer.cancel();
                            }
                            startUsageTimer();
                        }

                        // articleUrls.get throws for an index outside the list, and that exception
                        // is logged here. Code "5" is sent as soon as the fetch starts, before the
                        // article has arrived.
                        try {
                            loadArticle(articleUrls.get(position));

                            Intent updateIntent = new Intent("SpeechServiceUpdates");
                            updateIntent.putExtra("SpeechServiceUpdates", "5");
                            LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                        break;
                }
            } else if (initialText == null) {
                // Reads the article, its spoken text and the navigation state before the engine
                // exists; onInit continues from here.
                readIntentExtras(intent);

                // Initialize tts
                initialText = speechText;
                tts = new TextToSpeech(getApplicationContext(), this);
            } else {
                stopService();
            }
        }

        // Asks the system to recreate the service after it is killed; see the null-intent check
        // above.
        return START_STICKY;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            ttsReady = true;
            isPlaying = true;
            // A value of true hides the progress bar.
            updateProgressVisibility(true);
            updatePlayPauseVisibility(isPlaying);
            loadCoverImage();
            updateNavIcons();

            // Voices must be loaded before configureTts, because speakSentences picks the saved
            // voice from this list.
            loadVoices();

            startUsageTimer();

            if (article != null) {
                try {
                    configureTts(article.getCountry(), article.getLangcode());
                } catch (Exception ex) {
                    new Gson().toJson(article);
                    ErrorLogger.log(ex);
                    isPlaying = false;
                    updatePlayPauseVisibility(isPlaying);
                    // The id 9877 matches the startForeground call, so this replaces the
                    // foreground notification.
                    notificationManager.notify(9877, notificationBuilder.build());
                    broadcastSpeakingState(false);
                }
            } else {
                stopService();
            }
        } else {
            stopService();
        }
    }

    @Override
    public void onUtteranceCompleted(String uttId) {
        if (playbackActive) { //Only play next sentence if tts have not been stopped
            String[] sentences = speechText.split("\\.");

            if (sentenceIndex == sentences.length) {
                sentenceIndex = 0;
            } else {
                HashMap<String, String> map = new HashMap<>();
                // Each utterance carries the same id, so every completion reaches this callback
                // again.
                map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "FINISHED");
                tts.speak(sentences[sentenceIndex], TextToSpeech.QUEUE_FLUSH, map);

                sentenceIndex++;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the receiver, both timers and the engine; after shutdown the engine cannot be
        // reused.
        unregisterReceiver(connectionReceiver);

        if (usageTimer != null) {
            usageTimer.cancel();
        }
        if (speakingTimer != null) {
            speakingTimer.cancel();
        }

        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Without a network connection it returns without fetching. Otherwise it shows the progress
     * bar, fetches the article off the main thread, and on success rebuilds speechText and
     * restarts speech from the first sentence.
     */
    private void loadArticle(String articleId) {
        if (AppUtils.isNetworkAvailable(this)) {
            isPlaying = false;
            updateProgressVisibility(false);

            if (notificationManager != null && notificationBuilder != null) {
                notificationManager.notify(9877, notificationBuilder.build());
            }

            new AsyncTask<String, Void, GetArticle>() {
                @Override
                protected GetArticle doInBackground(final String... params) {
                    // The Retrofit call runs synchronously on the pool thread. Any exception gives
                    // null, and body() is also null for an unsuccessful response.
                    Call<GetArticle> buy = ApiServiceFactory.createArticlesBaseApi().getDetailedArticle(params[0]);

                    try {
                        return buy.execute().body();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(GetArticle result) {
                    // Runs on the main thread, so the notification views and engine can be used
                    // here.
                    super.onPostExecute(result);

                    if (result != null) {
                        article = result;

                        // The title, description and content are joined first and the result is
                        // then reduced to plain text, so sentence splitting works on the spoken
                        // text.
                        speechText = buildArticleText(article);
                        speechText = toPlainText(speechText);

                        sentenceIndex = 0;

                        isPlaying = true;
                        updateProgressVisibility(isPlaying);
                        updatePlayPauseVisibility(isPlaying);
                        loadCoverImage();

                        try {
                            configureTts(article.getCountry(), article.getLangcode());
                        } catch (Exception ex) {
                            new Gson().toJson(article);
                            ErrorLogger.log(ex);
                            isPlaying = false;
                            updatePlayPauseVisibility(isPlaying);
                            notificationManager.notify(9877, notificationBuilder.build());
                            broadcastSpeakingState(false);
                        }
                    } else {
                        // A failed fetch ends the whole service, not just the article change.
                        stopService();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, articleId);
        }
    }

    private void readIntentExtras(Intent intent) {
        // If the extra is missing, buildArticleText catches the failure and returns the fallback
        // text, and onInit later stops the service because article is null.
        article = (GetArticle) intent.getSerializableExtra("current_article");
        speechText = buildArticleText(article);
        speechText = toPlainText(speechText);

        // Defaults of 0 disable next and previous and start at the first identifier.
        userType = intent.getIntExtra("user_type", 0);
        position = intent.getIntExtra("current_position", 0);
        articleUrls = intent.getStringArrayListExtra("article_url_list");
    }

    /**
     * Code "7" means the engine started speaking and "-2" means it is not speaking.
     */
    private void broadcastSpeakingState(Boolean isSpeaking) {
        Intent updateIntent = new Intent("SpeechServiceUpdates");
        if (isSpeaking) {
            updateIntent.putExtra("SpeechServiceUpdates", "7");
        } else {
            updateIntent.putExtra("SpeechServiceUpdates", "-2");
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);
    }

    private void configureTts(String countryCode, String languageCode) {
        // Sets the playing flag before speech is attempted; pausePlayback clears it.
        AppPreferences.getInstance(this).putBoolean("tts_article_playing", true);
        int result;

        // English always uses the country-less English locale. Other languages combine the
        // language and country codes, and a null language code throws, which callers catch.
        if (languageCode.equalsIgnoreCase("en")) {
            result = tts.setLanguage(Locale.ENGLISH);
        } else {
            Locale locale = new Locale(languageCode, countryCode);
            result = tts.setLanguage(locale);
        }

        // The stored rate is divided by 5, so the default 5 gives normal speed 1.0 and 10 gives
        // 2.0. A stored 1 gives 0.2, which is raised to 0.3 below; the float cast avoids integer
        // division.
        int rate = PreferenceManager.getDefaultSharedPreferences(this).getInt(TextToSpeechSettingsFragment.speechRateKey, 5);
        float speechRate = (float) rate / 5;

        // Ensure speech rate is at least 0.3
        float s = Math.max(speechRate, 0.3f);
        tts.setSpeechRate(s);
        System.out.println("speechRate s - " + s);

        // Missing or unsupported language data goes to speakSentences(null), which only broadcasts
        // "-2"; otherwise the completion listener is attached before the first sentence is spoken.
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            speakSentences(null);
        } else {
            if (tts != null) {
                tts.setOnUtteranceCompletedListener(this);
                speakSentences(speechText);
            }
        }
    }

    /**
     * Fetches the cover image and waits on Glide's future on a pool thread. Only when a bitmap
     * arrives does it set the title and logo on both views and repost the notification, so a
     * failed download also leaves the title unchanged.
     */
    private void loadCoverImage() {
        if (AppUtils.isNetworkAvailable(this) && article != null) {
            AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... params) {
                    Bitmap bitmap = null;

                    try {
                        bitmap = Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(params[0])
                                .submit()
                                .get();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);

                    if (result != null) {
                        // Html.fromHtml renders markup in the title instead of showing it
                        // literally.
                        collapsedViews.setTextViewText(R.id.article_name, Html.fromHtml(article.getTitle()));
                        expandedViews.setTextViewText(R.id.article_name, Html.fromHtml(article.getTitle()));

                        collapsedViews.setImageViewBitmap(R.id.magazine_logo, result);
                        expandedViews.setImageViewBitmap(R.id.magazine_logo, result);

                        notificationManager.notify(9877, notificationBuilder.setContentIntent(createContentIntent()).build());
                    }
                }
            };

            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, article.getCoverImage());
        }
    }

    /**
     * Code "8" is broadcast before the service stops, for callers whose user type does not allow
     * navigation.
     */
    private void notifyAndStop() {
        Intent updateIntent = new Intent("SpeechServiceUpdates");
        updateIntent.putExtra("SpeechServiceUpdates", "8");
        LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);

        stopService();
    }

    /**
     * A state of true means content is ready and hides the progress bar; false shows it.
     */
    private void updateProgressVisibility(boolean state) {
        try {
            if (state) {
                collapsedViews.setViewVisibility(R.id.progress_bar, View.GONE);
                expandedViews.setViewVisibility(R.id.progress_bar, View.GONE);
            } else {
                collapsedViews.setViewVisibility(R.id.progress_bar, View.VISIBLE);
                expandedViews.setViewVisibility(R.id.progress_bar, View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A state of true means playing, so the pause button shows; false shows the play button.
     */
    private void updatePlayPauseVisibility(boolean state) {
        try {
            if (state) {
                collapsedViews.setViewVisibility(R.id.article_play, View.GONE);
                expandedViews.setViewVisibility(R.id.article_play, View.GONE);
                collapsedViews.setViewVisibility(R.id.article_pause, View.VISIBLE);
                expandedViews.setViewVisibility(R.id.article_pause, View.VISIBLE);
            } else {
                collapsedViews.setViewVisibility(R.id.article_play, View.VISIBLE);
                expandedViews.setViewVisibility(R.id.article_play, View.VISIBLE);
                collapsedViews.setViewVisibility(R.id.article_pause, View.GONE);
                expandedViews.setViewVisibility(R.id.article_pause, View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each button sends a service intent to this class with its action and the fromNotification
     * extra, which onStartCommand uses for tracking. Each uses its own request code, 32 to 36.
     * From Android 12 a PendingIntent must declare mutability, hence FLAG_IMMUTABLE there.
     */
    private void configureNotificationActions(RemoteViews expandedView, RemoteViews collapsedView) {
        Intent deleteIntent = new Intent(getApplicationContext(), SpeechService.class).setAction("action_delete").putExtra("fromNotification", true);
        PendingIntent deleteActionIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.getService(getApplicationContext(), 32, deleteIntent, PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getService(getApplicationContext(), 32, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The close action is bound to the article_collapse view.
        expandedView.setOnClickPendingIntent(R.id.article_collapse, deleteActionIntent);
        collapsedView.setOnClickPendingIntent(R.id.article_collapse, deleteActionIntent);

        Intent pauseIntent = new Intent(getApplicationContext(), SpeechService.class).setAction("action_pause").putExtra("fromNotification", true);
        PendingIntent pauseActionIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.getService(getApplicationContext(), 33, pauseIntent, PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getService(getApplicationContext(), 33, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.article_pause, pauseActionIntent);
        collapsedView.setOnClickPendingIntent(R.id.article_pause, pauseActionIntent);

        Intent playIntent = new Intent(getApplicationContext(), SpeechService.class).setAction("action_play").putExtra("fromNotification", true);
        PendingIntent playActionIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.getService(getApplicationContext(), 34, playIntent, PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getService(getApplicationContext(), 34, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.article_play, playActionIntent);
        collapsedView.setOnClickPendingIntent(R.id.article_play, playActionIntent);

        Intent nextIntent = new Intent(getApplicationContext(), SpeechService.class).setAction("action_next").putExtra("fromNotification", true);
        PendingIntent nextActionIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.getService(getApplicationContext(), 35, nextIntent, PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getService(getApplicationContext(), 35, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.article_next, nextActionIntent);
        collapsedView.setOnClickPendingIntent(R.id.article_next, nextActionIntent);

        Intent prevIntent = new Intent(getApplicationContext(), SpeechService.class).setAction("action_previous").putExtra("fromNotification", true);
        PendingIntent prevActionIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.getService(getApplicationContext(), 36, prevIntent, PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getService(getApplicationContext(), 36, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.article_prev, prevActionIntent);
        collapsedView.setOnClickPendingIntent(R.id.article_prev, prevActionIntent);
    }

    private void updateNavIcons() {
        // An article whose shoppable value is "1" disables both navigation icons whatever the
        // position.
        if (article != null && (article.getShoppable() != null && !article.getShoppable().equalsIgnoreCase(""))) {
            if (article.getShoppable().equalsIgnoreCase("1")) {
                collapsedViews.setImageViewResource(R.id.article_prev, R.drawable.previous_speech_icon_disable);
                expandedViews.setImageViewResource(R.id.article_prev, R.drawable.previous_speech_icon_disable);
                collapsedViews.setImageViewResource(R.id.article_next, R.drawable.next_speech_icon_disable);
                expandedViews.setImageViewResource(R.id.article_next, R.drawable.next_speech_icon_disable);
                return;
            }
        }

        // At the first position the previous icon is disabled and the next icon is enabled when a
        // next article exists. At the last position only the next icon changes.
        if (position == 0) {
            collapsedViews.setImageViewResource(R.id.article_prev, R.drawable.previous_speech_icon_disable);
            expandedViews.setImageViewResource(R.id.article_prev, R.drawable.previous_speech_icon_disable);
            if (articleUrls != null && articleUrls.size() > 1) {
                collapsedViews.setImageViewResource(R.id.article_next, R.drawable.next_speech_icon);
                expandedViews.setImageViewResource(R.id.article_next, R.drawable.next_speech_icon);
            }
        } else if (articleUrls != null && position == articleUrls.size() - 1) {
            collapsedViews.setImageViewResource(R.id.article_next, R.drawable.next_speech_icon_disable);
            expandedViews.setImageViewResource(R.id.article_next, R.drawable.next_speech_icon_disable);
            collapsedViews.setImageViewResource(R.id.article_prev, R.drawable.previous_speech_icon);
            expandedViews.setImageViewResource(R.id.article_prev, R.drawable.previous_speech_icon);
        } else {
            collapsedViews.setImageViewResource(R.id.article_prev, R.drawable.previous_speech_icon);
            expandedViews.setImageViewResource(R.id.article_prev, R.drawable.previous_speech_icon);
            collapsedViews.setImageViewResource(R.id.article_next, R.drawable.next_speech_icon);
            expandedViews.setImageViewResource(R.id.article_next, R.drawable.next_speech_icon);
        }
    }

    /**
     * Code "0" is the last broadcast, sent from stopService.
     */
    private void broadcastStateZero() {
        Intent updateIntent = new Intent("SpeechServiceUpdates");
        updateIntent.putExtra("SpeechServiceUpdates", "0");
        LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);
    }

    /**
     * Registers the receiver for connectivity broadcasts and announces with code "-1" that the
     * service has been created.
     */
    private void registerConnectivityReceiver() {
        if (connectionReceiver == null) {
            connectionReceiver = new ConnectionChangeReceiver(this);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectionReceiver, intentFilter);

        Intent updateIntent = new Intent("SpeechServiceUpdates");
        updateIntent.putExtra("SpeechServiceUpdates", "-1");
        LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);
    }

    private void playPreviousArticle() {
        // Checks the bound and then pre-decrements, so position already holds the new index when
        // loadArticle and the caller's broadcast use it.
        if ((position - 1) >= 0) {
            loadArticle(articleUrls.get(--position));
        }
    }

    private void playNextArticle() {
        // Checks the bound and then pre-increments, so position already holds the new index when
        // loadArticle and the caller's broadcast use it.
        if ((position + 1) < articleUrls.size()) {
            loadArticle(articleUrls.get(++position));
        }
    }

    /**
     * The order matters. It shows the play button, then cancels the speaking poll, then stops
     * speech (which rewinds sentenceIndex by one), then releases focus, clears the playing flag
     * and broadcasts "1". If it is called between sentences, nothing is rewound.
     */
    private void pausePlayback() {
        isPlaying = false;
        updatePlayPauseVisibility(isPlaying);
        notificationManager.notify(9877, notificationBuilder.build());

        if (speakingTimer != null) {
            speakingTimer.cancel();
        }

        if (tts.isSpeaking()) {
            stopSpeaking();
        }

        abandonAudioFocus2();

        AppPreferences.getInstance(this).putBoolean("tts_article_playing", false);

        Intent updateIntent = new Intent("SpeechServiceUpdates");
        updateIntent.putExtra("SpeechServiceUpdates", "1");
        LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);
    }

    private void resumePlayback() {
        // Nothing changes unless focus is granted. configureTts re-speaks from the current
        // sentenceIndex, and code "2" is broadcast even when configureTts throws.
        if (requestAudioFocus2()) {
            isPlaying = true;
            updatePlayPauseVisibility(isPlaying);
            if (notificationManager != null && notificationBuilder != null) {
                notificationManager.notify(9877, notificationBuilder.build());
            }

            try {
                configureTts(article.getCountry(), article.getLangcode());
            } catch (Exception ex) {
                new Gson().toJson(article);
            }

            Intent updateIntent = new Intent("SpeechServiceUpdates");
            updateIntent.putExtra("SpeechServiceUpdates", "2");
            LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);
        }
    }

    /**
     * Builds the foreground notification on channel "5921". Since Android 8 the channel's low
     * importance and null sound apply, and PRIORITY_HIGH affects only older versions. It is also
     * called again from speakSentences when focus is denied.
     */
    private void showNotification(boolean isPlaying) {
        updateProgressVisibility(isPlaying);
        updatePlayPauseVisibility(isPlaying);

        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "5921");
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Add the required parameters to the notification
        notificationBuilder
                .setContentIntent(createContentIntent())
                .setSmallIcon(R.drawable.notification_icon)
                .setAutoCancel(false)
                .setCustomBigContentView(expandedViews)
                .setCustomContentView(collapsedViews)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSound(null)
                .setColor(getResources().getColor(R.color.colorPrimary)); // Set notification accent color

        // Set the notification channel for Oreo and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "5921";
            NotificationChannel channel = new NotificationChannel(channelId, "Article Speaker", NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null); // Disable sound
            notificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId(channelId);
        }

        configureNotificationActions(expandedViews, collapsedViews);
        // Uses the same id 9877 that every later notify call updates.
        startForeground(9877, notificationBuilder.build());
    }

    /**
     * sentenceIndex already points past the sentence being spoken. For example, while sentence 2
     * plays the index is 3, and this sets it back to 2 so a resume repeats that sentence.
     */
    private void stopSpeaking() {
        playbackActive = false;
        tts.stop();
        sentenceIndex--;
    }

    /**
     * Each call creates a new countdown with the 30 s timeout and 1 s interval and replaces the
     * field; callers that change article cancel the old one first.
     */
    private void startUsageTimer() {
        (usageTimer = new CountdownTimer(timeoutMs, tickIntervalMs, true) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                HashMap<String, Object> pairs = new HashMap<>();
                pairs.put("OS", "Android");
                pairs.put("Action", "SRP - TTS - Listen");
                pairs.put("Page", "Stories Reader Page");
                AppUtils.trackEvent(SpeechService.this, pairs);
            }
        }).start();
    }

    /**
     * Opens ArticleActivity with its own action. FLAG_ACTIVITY_SINGLE_TOP reuses an instance
     * already at the top of the stack instead of creating another.
     */
    private PendingIntent createContentIntent() {
        int apiVersion = Build.VERSION.SDK_INT;

        Intent openUI = new Intent(getApplicationContext(), ArticleActivity.class);
        openUI.setAction("text_to_speech_notification");
        openUI.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pending = null;

        if (apiVersion >= Build.VERSION_CODES.S) {
            pending = PendingIntent.getActivity(getApplicationContext(), 0, openUI, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pending = PendingIntent.getActivity(getApplicationContext(), 0, openUI, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return pending;
    }

    /**
     * Releases focus, broadcasts "0", clears the running flag and removes the notification, in
     * that order; stopSelf then leads to onDestroy.
     */
    private void stopService() {
        abandonAudioFocus2();
        broadcastStateZero();
        AppPreferences.getInstance(this).putBoolean("tts_service_running", false);
        stopForeground(true);
        stopSelf();
    }

    private void abandonAudioFocus2() {
        // A result of 1 equals AUDIOFOCUS_REQUEST_GRANTED; on any other result the cached flag
        // stays as it was.
        int result = ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
        if (result == 1) {
            hasAudioFocus = false;
        }
    }

    private boolean requestAudioFocus2() {
        // While focus is held it returns true without a new request.
        if (!hasAudioFocus) {
            //request audio focus so we know when we miss out
            int result = ((AudioManager) getSystemService(AUDIO_SERVICE)).requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = true;
            } else {
                hasAudioFocus = false;
            }
        }
        return hasAudioFocus;
    }

    @Override
    public void onConnectivityChanged(boolean isOnline) {
        Log.e("@@@@", "isonline -> " + isOnline);
    }

    /**
     * The saved language setting takes priority, then the article's language and country, then
     * "en". Voices are kept only if they work offline and match on language alone. Any exception
     * is printed and voices keeps whatever state it had.
     */
    private void loadVoices() {
        try {
            String[] locale = getSavedLocale();

            if (locale == null) {
                if (article != null && article.getLangcode() != null && article.getCountry() != null) {
                    locale = new String[]{article.getLangcode(), article.getCountry()};
                } else {
                    locale = new String[]{"en"};
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Iterator<Voice> iter = tts.getVoices().iterator();

                voices = new ArrayList<>();
                while (iter.hasNext()) {
                    Voice voice = iter.next();
                    if (!(voice.isNetworkConnectionRequired()) && voice.getLocale().getLanguage().equalsIgnoreCase(locale[0])) {
                        voices.add(voice);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the position in voices of the saved voice name, compared ignoring case, or -1 when
     * no name is saved or none matches.
     */
    private int findSavedVoiceIndex() {
        String savedVoice = preferences.getString(TextToSpeechSettingsFragment.voiceKey, "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!savedVoice.equals("")) {

                for (int i = 0; i < voices.size(); i++) {
                    if (voices.get(i).getName().equalsIgnoreCase(savedVoice)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Joining with ". " makes the title and description separate sentences for the period split. A
     * null field becomes the text "null" through string concatenation, and a null article falls
     * back to the word "article".
     */
    private String buildArticleText(GetArticle articleObj) {
        try {
            return articleObj.getTitle() + ". " + articleObj.getShortDesc() + ". " + articleObj.getArticleContent() + ".";
        } catch (Exception ex) {
            new Gson().toJson(articleObj);
        }

        return "article";
    }

    /**
     * Splits the stored setting on "_". speakSentences reads both parts, so a stored value needs
     * an underscore; an empty setting returns null.
     */
    private String[] getSavedLocale() {
        String language = preferences.getString(TextToSpeechSettingsFragment.langCountryKey, "");
        String[] locale = null;
        if (!language.equals("")) {
            locale = language.split("_");
        }

        return locale;
    }

    /**
     * A null text only broadcasts "-2". Without focus, it rebuilds the notification showing the
     * play button. Otherwise it applies any saved locale and voice, speaks the sentence at
     * sentenceIndex, starts the speaking poll and advances the index.
     */
    public void speakSentences(String text) {
        if (text != null) {
            if (requestAudioFocus2()) {
                String[] sentences = text.split("\\.");
                playbackActive = true;
                HashMap<String, String> myHashAlarm = new HashMap();
                myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "FINISHED");

                String[] locale = getSavedLocale();

                if (locale != null) {
                    // A saved locale overrides the language that configureTts set from the
                    // article.
                    tts.setLanguage(new Locale(locale[0], locale[1]));
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int index = findSavedVoiceIndex();
                    if (index != -1) {
                        tts.setVoice(voices.get(index));
                    }
                }

                // QUEUE_FLUSH drops anything still queued. The utterance id is what makes the
                // engine call onUtteranceCompleted.
                tts.speak(sentences[sentenceIndex], TextToSpeech.QUEUE_FLUSH, myHashAlarm);

                // Initialize the Timer
                if (speakingTimer != null) {
                    speakingTimer.cancel();
                }
                // The task captures this local timer so it can cancel itself after the first
                // detection; the field lets pause and onDestroy cancel it too.
                Timer timer = new Timer();
                speakingTimer = timer;

                // Start the Timer immediately and execute a task every 1000ms (1 second)
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // If TTS is speaking, broadcast it
                        if (tts.isSpeaking()) {
                            broadcastSpeakingState(true);
                            timer.cancel(); // Cancel the timer since the speaking state has been detected
                        }
                    }
                }, 0, 1000); // Execute immediately and then every 1000ms (1 second)

                sentenceIndex++;
            } else {
                isPlaying = false;
                showNotification(false);
            }
        } else {
            broadcastSpeakingState(false);
        }
    }

    /**
     * Passes the article string through ArticleParser and returns the text() of the result, which
     * is what gets split and spoken.
     */
    public String toPlainText(String mArticleData) {
        return ArticleParser.parse(mArticleData).text();
    }
}
