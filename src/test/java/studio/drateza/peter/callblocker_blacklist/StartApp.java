package studio.drateza.peter.callblocker_blacklist;

import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studio.drateza.peter.callblocker_blacklist.host.ContactsStandIn;

import static studio.drateza.peter.callblocker_blacklist.AppHarness.app;

/**
 * Starts the app as the launcher does, with a few contacts on the phone, and prints what the
 * screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Arguments alternate name then number, so this seeds three rows, and it runs before
        // launch so they already exist when the screen starts.
        ContactsStandIn.install(app().getContentResolver(),
                "Alice", "5550101", "Bob", "5550102", "Carol", "5550103");

        AppCompatActivity activity = AppHarness.launch(null);

        ListView rows = AppHarness.list(activity, R.id.lv_blacklist);
        System.out.println("Screen: " + AppHarness.title(activity));
        System.out.println("Rows: " + rows.getAdapter().getCount() + " " + AppHarness.names(rows));
    }
}
