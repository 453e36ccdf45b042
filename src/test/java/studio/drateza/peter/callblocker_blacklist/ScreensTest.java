/*
 * Checks the three list screens against rows put straight into the database: the blacklist, the
 * phone contacts with their block state, and the history. Each test resets the harness and inserts
 * rows with store before launching, so the screens load those rows when created. Taps then go
 * through the rows' views and dialogs, and the effect is read back from the list, toasts, sounds
 * and DAO. text and icon read a row's text views and the resource its block icon was made from.
 */
package studio.drateza.peter.callblocker_blacklist;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import studio.drateza.peter.callblocker_blacklist.database.Contact;
import studio.drateza.peter.callblocker_blacklist.database.DAO;
import studio.drateza.peter.callblocker_blacklist.host.ContactsStandIn;
import studio.drateza.peter.callblocker_blacklist.mvp.view.FragmentContact;
import studio.drateza.peter.callblocker_blacklist.util.AppHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static studio.drateza.peter.callblocker_blacklist.AppHarness.app;
import static studio.drateza.peter.callblocker_blacklist.AppHarness.launch;
import static studio.drateza.peter.callblocker_blacklist.AppHarness.list;
import static studio.drateza.peter.callblocker_blacklist.AppHarness.names;
import static studio.drateza.peter.callblocker_blacklist.AppHarness.navigate;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private DAO dao;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        dao = new DAO(app());
    }

    @Test
    public void blacklistIsSortedByNameAndATapRemovesTheNumber() throws Exception {
        // Two blacklist rows out of name order, plus one history row that the blacklist screen
        // must leave out.
        store("bob", "5550102", Contact.TYPE_BLACKLIST, 0L);
        store("Alice", "5550101", Contact.TYPE_BLACKLIST, 0L);
        store("Caller", "5550103", Contact.TYPE_HISTORY, 9L);
        AppCompatActivity activity = launch(null);
        ListView rows = list(activity, R.id.lv_blacklist);

        // Only the two blacklist rows appear, sorted by name.
        assertEquals(2, rows.getChildCount());
        // The badge shows the name's first letter on a drawn background. For a blacklist row, the
        // time column shows the number.
        assertEquals("A", text(rows.getChildAt(0), R.id.tv_first_letter));
        assertNotNull(rows.getChildAt(0).findViewById(R.id.tv_first_letter).getBackground());
        assertEquals(R.drawable.ic_block, icon(rows.getChildAt(0)));
        assertEquals("5550101", text(rows.getChildAt(0), R.id.tv_time));
        assertEquals("bob", text(rows.getChildAt(1), R.id.et_name));

        // A tap asks for confirmation. After it the row is gone from the list and the table,
        // leaving the other blacklist row and the history row.
        rows.getChildAt(0).performClick();
        confirm();

        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("bob", names(rows).get(0));
        assertEquals(2, dao.getAllContacts().size());
    }

    @Test
    public void contactTapBlocksThenUnblocks() throws Exception {
        // The contacts screen needs READ_CONTACTS. Two phone contacts are installed, and one of
        // them is already blacklisted.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsStandIn.install(app().getContentResolver(), "bob", "5550102", "Alice", "5550101");
        store("bob", "5550102", Contact.TYPE_BLACKLIST, 0L);
        AppCompatActivity activity = launch(null);
        ListView rows = contacts(activity);
        // The fragment's private soundPool is read by reflection so the sounds it played can be
        // checked.
        Field pool = FragmentContact.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(
                activity.getFragmentManager().findFragmentById(R.id.content)));

        // Contacts appear sorted, and each icon shows whether its number has a blacklist row.
        assertEquals("[Alice, bob]", names(rows).toString());
        assertEquals(R.drawable.ic_check, icon(rows.getChildAt(0)));
        assertEquals(R.drawable.ic_block, icon(rows.getChildAt(1)));

        // The first tap blacklists the unblocked contact: the icon turns to block, a toast names
        // the contact, the lock sound plays and a row is added.
        rows.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.ic_block, icon(rows.getChildAt(0)));
        assertEquals("Alice " + app().getString(R.string.toast_add_to_blacklist),
                ShadowToast.getTextOfLatestToast());
        assertTrue(sounds.wasResourcePlayed(R.raw.lock));
        assertEquals(2, dao.getAllContacts().size());

        // A second tap undoes it: the check icon returns, the unlock sound plays and the row is
        // removed.
        rows.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.ic_check, icon(rows.getChildAt(0)));
        assertEquals("Alice " + app().getString(R.string.toast_remove_from_blacklist),
                ShadowToast.getTextOfLatestToast());
        assertTrue(sounds.wasResourcePlayed(R.raw.unlock));
        assertEquals(1, dao.getAllContacts().size());
    }

    @Test
    public void contactIsBlockedOnlyByABlacklistRow() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsStandIn.install(app().getContentResolver(), "Alice", "5550101");
        // A history row with the contact's number must not mark the contact as blocked; a tap then
        // adds a blacklist row beside it.
        store("Alice", "5550101", Contact.TYPE_HISTORY, 9L);
        ListView rows = contacts(launch(null));

        assertEquals(R.drawable.ic_check, icon(rows.getChildAt(0)));
        rows.getChildAt(0).performClick();
        assertEquals(2, dao.getAllContacts().size());
    }

    @Test
    public void contactsWithoutPermissionShowThePlaceholder() throws Exception {
        // Without the permission the contacts screen has no list, and its root view is a
        // placeholder TextView.
        AppCompatActivity activity = launch(null);
        assertNull(contacts(activity));
        TextView placeholder = (TextView) activity.getFragmentManager()
                .findFragmentById(R.id.content).getView();
        assertEquals(app().getString(R.string.no_contacts_permission), placeholder.getText().toString());
    }

    @Test
    public void historyIsNewestFirstAndDeletesOneOrAll() throws Exception {
        long now = System.currentTimeMillis();
        // Times a minute apart; the newer row must come first.
        store("Old", "5550101", Contact.TYPE_HISTORY, now - 60000);
        store("New", "5550102", Contact.TYPE_HISTORY, now);
        store("Kept", "5550103", Contact.TYPE_BLACKLIST, 0L);
        AppCompatActivity activity = launch(null);
        navigate(activity, R.id.nav_history);
        ListView rows = list(activity, R.id.lv_history);

        assertEquals("[New, Old]", names(rows).toString());
        // Child 0 carries no name, so child 1 is the newest row, and it shows its time formatted
        // by getDatetime.
        assertEquals(AppHelper.getDatetime(now), text(rows.getChildAt(1), R.id.tv_time));

        // Deleting one row needs no confirmation, and the toast counts one.
        rows.getChildAt(1).findViewById(R.id.btn_delete_item).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[Old]", names(rows).toString());
        assertEquals("1 " + app().getString(R.string.toast_delete_history),
                ShadowToast.getTextOfLatestToast());

        // Added to the table after the list loaded. Deleting all still removes it, so the toast
        // counts two.
        store("Older", "5550104", Contact.TYPE_HISTORY, now - 120000);
        // The delete button in child 0 removes the whole history after confirmation and leaves the
        // blacklist row.
        rows.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        confirm();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("2 " + app().getString(R.string.toast_delete_history),
                ShadowToast.getTextOfLatestToast());
        assertEquals(Contact.TYPE_BLACKLIST, dao.getAllContacts().get(0).type);
        assertEquals(1, dao.getAllContacts().size());
    }

    /**
     * The arguments follow this helper's callers; Contact itself takes time before type.
     */
    private void store(String name, String number, String type, long time) {
        dao.insertContact(new Contact(name, number, time, type));
    }

    private static ListView contacts(AppCompatActivity activity) {
        navigate(activity, R.id.nav_contacts);
        return list(activity, R.id.lv_contact);
    }

    /** The positive button of the dialog on screen. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        ImageView icon = (ImageView) row.findViewById(R.id.iv_block);
        // The resource id the drawable was created from shows which icon is displayed.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
