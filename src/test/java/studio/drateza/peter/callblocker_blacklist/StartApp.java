package studio.drateza.peter.callblocker_blacklist;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import studio.drateza.peter.callblocker_blacklist.host.ContactsStandIn;

/**
 * Starts the app as the launcher does, with a few contacts on the phone, and prints what the
 * screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContactsStandIn.install(app.getContentResolver(),
                "Alice", "5550101", "Bob", "5550102", "Carol", "5550103");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        AppCompatActivity activity =
                (AppCompatActivity) Robolectric.buildActivity(main, launch).setup().get();
        ShadowLooper.idleMainLooper();

        System.out.println("Screen: " + activity.getSupportActionBar().getTitle());
        ListView list = (ListView) activity.findViewById(R.id.lv_blacklist);
        System.out.println("Rows: " + list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.et_name)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.tv_time)).getText());
        }
    }
}
