/*
 * Package-private callback with one no-argument method that signals readiness.
 */
package app.magazine.tasks;

interface ReadyCallback {
    void onReady();
}
