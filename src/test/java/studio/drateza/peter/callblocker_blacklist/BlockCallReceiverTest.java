/*
 * Checks the call-blocking path from a PHONE_STATE broadcast to its effects: the hang-up counted
 * by ShadowTelephonyStandIn, the history row written through DAO, the list on screen and the
 * notification. Each test starts from a reset harness with one phone contact and one blacklisted
 * number, so that blacklist row is always the first row in the table. ring clears the repeat guard
 * before each broadcast, so each call in a series within one test is judged on its own.
 */
package studio.drateza.peter.callblocker_blacklist;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import studio.drateza.peter.callblocker_blacklist.database.Contact;
import studio.drateza.peter.callblocker_blacklist.database.DAO;
import studio.drateza.peter.callblocker_blacklist.host.ContactsStandIn;
import studio.drateza.peter.callblocker_blacklist.host.ShadowTelephonyStandIn;
import studio.drateza.peter.callblocker_blacklist.mvp.view.FragmentHistory;
import studio.drateza.peter.callblocker_blacklist.service.BlockCallReceiver;
import studio.drateza.peter.callblocker_blacklist.service.ServiceBlockCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static studio.drateza.peter.callblocker_blacklist.AppHarness.app;
import static studio.drateza.peter.callblocker_blacklist.AppHarness.launch;
import static studio.drateza.peter.callblocker_blacklist.AppHarness.list;
import static studio.drateza.peter.callblocker_blacklist.AppHarness.names;
import static studio.drateza.peter.callblocker_blacklist.AppHarness.navigate;
import static studio.drateza.peter.callblocker_blacklist.AppHarness.phoneState;
import static studio.drateza.peter.callblocker_blacklist.AppHarness.title;

@RunWith(RobolectricTestRunner.class)
public class BlockCallReceiverTest {

    private static final String RINGING = TelephonyManager.EXTRA_STATE_RINGING;

    private DAO dao;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        dao = new DAO(app());
        ContactsStandIn.install(app().getContentResolver(), "Alice", "5550101");
        // Time 0 and the blacklist type. History rows added later come after this row, which is
        // why later lookups start at index 1.
        dao.insertContact(new Contact("Spam", "5550199", 0L, Contact.TYPE_BLACKLIST));
    }

    @Test
    public void ringingBlacklistedNumberIsEndedRecordedAndNotified() throws Exception {
        // A history row is already there, so after one more block the list must show two rows and
        // the table must hold three.
        dao.insertContact(new Contact("Spam", "5550199", 1L, Contact.TYPE_HISTORY));
        AppCompatActivity activity = launch(null);
        // The history screen is open before the call, so its list must refresh without any
        // navigation.
        navigate(activity, R.id.nav_history);
        ListView rows = list(activity, R.id.lv_history);

        phoneState(RINGING, "5550199");

        assertEquals(1, ShadowTelephonyStandIn.getCallsEnded());
        assertEquals("[Spam, Spam]", names(rows).toString());
        assertEquals(3, dao.getAllContacts().size());
        // After this single blocked call the text starts with 1, even though the history now holds
        // two rows.
        assertEquals("1 " + app().getString(R.string.noti_content_text),
                shadowOf(notification()).getContentText());
    }

    @Test
    public void notificationOpensTheHistory() throws Exception {
        phoneState(RINGING, "5550199");
        // The pending intent's saved intent is what a tap on the notification would start.
        Intent tapped = shadowOf(notification().contentIntent).getSavedIntent();

        // Launched through the harness, which takes the activity class from that intent, so the
        // intent's extra reaches MainActivity.onCreate unchanged.
        AppCompatActivity activity = launch(tapped);

        assertEquals("History", title(activity));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content)
                instanceof FragmentHistory);
    }

    @Test
    public void historyOpenedAgainStillRefreshes() throws Exception {
        // Leaving the history and coming back creates a new history fragment; the blocked call
        // must still update that new one.
        AppCompatActivity activity = launch(null);
        navigate(activity, R.id.nav_history);
        navigate(activity, R.id.nav_blacklist);
        navigate(activity, R.id.nav_history);

        phoneState(RINGING, "5550199");

        assertEquals("[Spam]", names(list(activity, R.id.lv_history)).toString());
    }

    @Test
    public void rulesDecideWhichCallersAreBlocked() {
        // With the blacklist rule off, a blacklisted number rings through.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean("blacklist", false).commit();
        ring("5550199");
        assertEquals(0, ShadowTelephonyStandIn.getCallsEnded());

        // With the unknown rule on, a number in the phone's contacts is let through, also when
        // written with a dash. A number found nowhere is ended.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean("unknown", true).commit();
        ring("5550101");
        ring("555-0101");
        assertEquals(0, ShadowTelephonyStandIn.getCallsEnded());
        ring("5550177");
        assertEquals(1, ShadowTelephonyStandIn.getCallsEnded());
        // Index 1 because the setUp blacklist row comes first. An unknown caller has no name, so
        // its number is stored as the name as well.
        assertEquals("5550177", dao.getAllContacts().get(1).number);
        assertEquals("5550177", dao.getAllContacts().get(1).name);

        // Null arguments delete every row, the blacklist included. An unknown caller is still
        // ended, so this rule does not depend on the table.
        dao.deleteContact(null, null);
        ring("5550188");
        assertEquals(2, ShadowTelephonyStandIn.getCallsEnded());
    }

    @Test
    public void idleOffHookAndRepeatsWithinThreeSecondsDoNothing() {
        // IDLE and OFFHOOK must be ignored. lastTime is cleared after each one so that the repeat
        // guard is not what stops them.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "5550199");
        BlockCallReceiver.lastTime = 0;
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550199");
        BlockCallReceiver.lastTime = 0;
        // Two RINGINGs with no reset between them: only the first is ended and recorded. That
        // gives one hang-up, and two rows counting the blacklist row.
        phoneState(RINGING, "5550199");
        phoneState(RINGING, "5550199");

        assertEquals(1, ShadowTelephonyStandIn.getCallsEnded());
        assertEquals(2, dao.getAllContacts().size());
    }

    @Test
    public void bootStartsTheServiceThatKeepsAReceiverRegistered() {
        // The boot broadcast must start ServiceBlockCall.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(ServiceBlockCall.class.getName(), started.getComponent().getClassName());

        // First only the manifest receiver is counted. The running service adds one registered
        // BlockCallReceiver, and destroying the service removes that one again.
        int manifestOnly = receivers();
        ServiceController<ServiceBlockCall> service =
                Robolectric.buildService(ServiceBlockCall.class, started).create().startCommand(0, 1);
        assertEquals(manifestOnly + 1, receivers());
        service.destroy();
        assertEquals(manifestOnly, receivers());
    }

    private void ring(String number) {
        BlockCallReceiver.lastTime = 0;
        phoneState(RINGING, number);
    }

    private static int receivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
            // Counts only BlockCallReceiver instances among all registered receivers.
            if (wrapper.getBroadcastReceiver() instanceof BlockCallReceiver) {
                count++;
            }
        }
        return count;
    }

    private static Notification notification() {
        NotificationManager manager =
                (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(99);
    }
}
