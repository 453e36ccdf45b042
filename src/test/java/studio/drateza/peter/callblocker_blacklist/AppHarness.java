/*
 * Test helpers shared by every Robolectric test. reset clears static state left by an earlier
 * test, and launch starts an activity from its intent. navigate imitates a drawer tap, and
 * phoneState imitates the system's call-state broadcast. Each helper that posts work idles the
 * main looper afterwards, so callers can check the result at once.
 */
package studio.drateza.peter.callblocker_blacklist;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import studio.drateza.peter.callblocker_blacklist.database.DatabaseHelper;
import studio.drateza.peter.callblocker_blacklist.host.ShadowTelephonyStandIn;
import studio.drateza.peter.callblocker_blacklist.service.BlockCallReceiver;

/**
 * Starts the app as Android does and sends what the system would; resets the state that
 * Robolectric keeps between tests.
 */
final class AppHarness {

    private AppHarness() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Forgets the previous test's database, last broadcast and hang-ups. */
    static void reset() throws Exception {
        // Otherwise the helper singleton would keep the previous test's application and database.
        // It is cleared by reflection so that DAO opens a fresh one.
        Field instance = DatabaseHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The receiver ignores a repeat that arrives soon after lastTime; setting it to zero lets
        // the test's first broadcast count.
        BlockCallReceiver.lastTime = 0;
        ShadowTelephonyStandIn.reset();
    }

    /** The launcher's intent, or the given one, started through the manifest's activity. */
    static AppCompatActivity launch(Intent intent) throws Exception {
        if (intent == null) {
            // With no intent given, the package's launch intent is used, as a home-screen tap
            // would.
            intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        }
        // The class comes from the intent's component, so a notification's saved intent opens
        // whichever activity it names.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        AppCompatActivity activity =
                (AppCompatActivity) Robolectric.buildActivity(type, intent).setup().get();
        // Runs posted work, such as the first fragment commit, before the caller looks at the
        // screen.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static String title(AppCompatActivity activity) {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** A choice in the drawer. */
    static void navigate(AppCompatActivity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    /** The names that the list's rows show, in order; a header has none. */
    static List<String> names(ListView rows) {
        List<String> names = new ArrayList<>();
        // Reads only the rows laid out as children, not every adapter item.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.et_name);
            // Rows without the name view, such as a header, are skipped.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** A PHONE_STATE broadcast as the system sends it. */
    static void phoneState(String state, String number) {
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Lets the receivers and any list refresh they trigger run before returning.
        ShadowLooper.idleMainLooper();
    }
}
