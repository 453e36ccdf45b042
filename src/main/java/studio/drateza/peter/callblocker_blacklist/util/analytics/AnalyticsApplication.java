/*
 * Supplies one Tracker per application, built on the first request. getDefaultTracker is
 * synchronized so that threads asking at once share a single instance.
 */
package studio.drateza.peter.callblocker_blacklist.util.analytics;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application. It holds the one Tracker that every screen shares.
 */
public class AnalyticsApplication extends Application {

    private Tracker mTracker;

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
