package com.evrorex.maglibrary.utils;

import androidx.core.content.FileProvider;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.Map;

/**
 * Robolectric's stand-in for the device around the app (it takes a "Test" + application class of
 * the manifest's package in its place). On a device each test would be a fresh process on Dalvik:
 * Retrofit, which picks its platform from the VM's name, hands answers to the main thread there,
 * the process-wide AppPreferences and FileProvider roots start empty, and URL.getContent() gives a
 * stream as Android's does. An exception that a background thread does not catch would kill the
 * app there: it is kept and fails the test.
 */
public class TestEvrorexApp extends EvrorexApp {

    private static volatile Throwable backgroundFailure;

    /** Throws what a background thread threw since this test's app started, if anything. */
    public static void checkBackgroundThreads() {
        Throwable failure = backgroundFailure;
        if (failure != null) {
            throw new AssertionError("a background thread crashed the app", failure);
        }
    }

    static {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        // Android has no content handlers: URL.getContent() gives the response's stream, where the
        // JVM would decode an image into an AWT image source. The factory can be set once a JVM.
        try {
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier test's application
        }
    }

    @Override
    public void onCreate() {
        backgroundFailure = null;
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (backgroundFailure == null) {
                backgroundFailure = e;
            }
        });
        try {
            Field instance = AppPreferences.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
