/*
 * Static helpers that start other apps through intents and format stored times. Each starter needs
 * a context that can launch activities, and builds its intent from the app's package name or
 * string resources. getDatetime turns the millisecond times kept in history rows into the text the
 * history list shows.
 */
package studio.drateza.peter.callblocker_blacklist.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.text.DateFormat;
import java.util.Date;

import studio.drateza.peter.callblocker_blacklist.R;

/**
 * Hands the user to the store, a share sheet or a mail composer, and formats times for display.
 */
public class AppHelper {

    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=";

    public static void rateApp(Context context) {
        view(context, Uri.parse("market://details?id=" + context.getPackageName()));
    }

    public static void downloadApps(Context context) {
        // The developer name is URI-encoded, so a space in it becomes %20 in the search query.
        view(context, Uri.parse("market://search?q=pub:"
                + Uri.encode(context.getString(R.string.developer_name))));
    }

    public static void share(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text) + " "
                        + STORE_LINK + context.getPackageName());
        // The chooser is titled with the nav_share string, and the shared text is share_text
        // followed by the store page for this package.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.nav_share)));
    }

    public static void feedback(Context context) {
        // A mailto URI with no address limits the choice to mail apps and leaves the recipient to
        // the user.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " "
                        + context.getString(R.string.nav_feedback));
        context.startActivity(intent);
    }

    /**
     * The time, in milliseconds since the epoch, as local date and time.
     */
    public static String getDatetime(long time) {
        // Uses the default locale and time zone, with a medium date and a short time; the history
        // test compares against this same call.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(new Date(time));
    }

    private static void view(Context context, Uri uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
