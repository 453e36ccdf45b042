/*
 * Drives MainActivity through Robolectric as a user would: the screen chosen on launch, the drawer
 * and options menu, the floating button's dialogs and the settings screen. setUp clears static
 * state and launches from the package's launch intent before each test, so each test starts on the
 * blacklist screen with an empty database. started reads started activities one at a time from
 * Robolectric's queue, so the order of the checks must match the order of the taps.
 */
package studio.drateza.peter.callblocker_blacklist;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import studio.drateza.peter.callblocker_blacklist.database.Contact;
import studio.drateza.peter.callblocker_blacklist.database.DAO;
import studio.drateza.peter.callblocker_blacklist.mvp.view.FragmentBlacklist;
import studio.drateza.peter.callblocker_blacklist.mvp.view.FragmentContact;
import studio.drateza.peter.callblocker_blacklist.mvp.view.FragmentHistory;
import studio.drateza.peter.callblocker_blacklist.mvp.view.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static studio.drateza.peter.callblocker_blacklist.AppHarness.app;
import static studio.drateza.peter.callblocker_blacklist.AppHarness.launch;
import static studio.drateza.peter.callblocker_blacklist.AppHarness.list;
import static studio.drateza.peter.callblocker_blacklist.AppHarness.navigate;
import static studio.drateza.peter.callblocker_blacklist.AppHarness.title;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Used to build the expected store URIs, so it must match the package the app runs under.
     */
    private static final String PACKAGE = "studio.drateza.peter.callblocker_blacklist";

    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        activity = launch(null);
    }

    @Test
    public void launcherOpensTheBlacklistScreenAndAsksForPermissions() {
        // No permission is granted under Robolectric by default, so all three are requested, in
        // the order of the activity's list.
        assertEquals("Blacklist", title(activity));
        assertTrue(screen() instanceof FragmentBlacklist);
        assertNotNull(activity.findViewById(R.id.nav_view));
        assertNotNull(activity.findViewById(R.id.fab));
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void drawerSwapsScreensAndHandsTheUserOn() {
        // Each in-app choice swaps the fragment in the content area and sets the bar title.
        navigate(activity, R.id.nav_history);
        assertEquals("History", title(activity));
        assertTrue(screen() instanceof FragmentHistory);
        navigate(activity, R.id.nav_contacts);
        assertEquals("Contacts", title(activity));
        assertTrue(screen() instanceof FragmentContact);
        navigate(activity, R.id.nav_blacklist);
        assertEquals("Blacklist", title(activity));
        assertTrue(screen() instanceof FragmentBlacklist);

        // The rest of the drawer starts other activities and must leave the blacklist screen and
        // title in place, as the last two checks confirm.
        navigate(activity, R.id.nav_settings);
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
        navigate(activity, R.id.nav_rate);
        assertEquals(Uri.parse("market://details?id=" + PACKAGE), started().getData());
        navigate(activity, R.id.nav_share);
        // The share choice starts a chooser, which wraps the send intent in EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + PACKAGE));
        navigate(activity, R.id.nav_get_apps);
        // The developer name is encoded, so its space appears as %20.
        assertEquals("market://search?q=pub:Drateza%20Studio", started().getDataString());
        navigate(activity, R.id.nav_feedback);
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(screen() instanceof FragmentBlacklist);
        assertEquals("Blacklist", title(activity));
    }

    @Test
    public void optionsMenuOpensSettingsAndTheStore() {
        // clickMenuItem reports whether the item was handled, so each assertTrue also proves the
        // activity took the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_settings));
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_rate));
        // In these market URIs the word after the scheme is the host: details for rating, search
        // for the developer's apps.
        assertEquals("details", started().getData().getHost());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_get_apps));
        assertEquals("search", started().getData().getHost());
    }

    @Test
    public void numberEnteredByHandIsBlacklisted() {
        // Starts from the history screen to show that adding a number switches to the blacklist.
        navigate(activity, R.id.nav_history);
        Dialog dialog = manualDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText("Spam");
        ((EditText) dialog.findViewById(R.id.et_number)).setText("5550199");
        dialog.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();

        // A valid entry closes the dialog and stores one blacklist row with the typed number. That
        // row then shows on the blacklist screen under the typed name.
        assertFalse(dialog.isShowing());
        Contact stored = new DAO(app()).getAllContacts().get(0);
        assertEquals("5550199", stored.number);
        assertEquals(Contact.TYPE_BLACKLIST, stored.type);
        assertTrue(screen() instanceof FragmentBlacklist);
        assertEquals("Blacklist", title(activity));
        ListView rows = list(activity, R.id.lv_blacklist);
        assertEquals(1, rows.getAdapter().getCount());
        TextView name = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.et_name);
        assertEquals("Spam", name.getText().toString());
    }

    @Test
    public void emptyOrStoredNumberIsRefusedAndTheDialogStays() {
        // A history row holding the number that is typed later, so the duplicate check covers rows
        // of either type.
        new DAO(app()).insertContact(new Contact("Old", "5550199", 5L, Contact.TYPE_HISTORY));
        Dialog dialog = manualDialog();
        EditText number = (EditText) dialog.findViewById(R.id.et_number);

        // OK with an empty number puts number_empty on the field.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(app().getString(R.string.number_empty), number.getError().toString());
        number.setText("5550199");
        // A number already in the table, even as history, puts number_existed on the field.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(app().getString(R.string.number_existed), number.getError().toString());

        // After both refusals the dialog is still up and no row was added.
        assertTrue(dialog.isShowing());
        assertEquals(1, new DAO(app()).getAllContacts().size());
    }

    @Test
    public void firstChoiceOpensTheContacts() {
        // Choice 0 of the floating button's list opens the contacts screen.
        choose(0);
        assertEquals("Contacts", title(activity));
        assertTrue(screen() instanceof FragmentContact);
    }

    @Test
    public void settingsScreenHoldsTheTwoRules() {
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        PreferenceActivity settings = (PreferenceActivity) Robolectric
                .buildActivity(SettingsActivity.class, started()).setup().get();
        ListView rules = settings.getListView();

        // The defaults are those BlockCallReceiver reads: blacklist on, unknown off.
        assertTrue(prefs().getBoolean("blacklist", false));
        assertFalse(prefs().getBoolean("unknown", true));
        // A click on item 1 toggles the unknown switch, which is saved at once.
        rules.performItemClick(rules.getAdapter().getView(1, null, rules), 1, 1);
        assertTrue(prefs().getBoolean("unknown", false));
    }

    private android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private android.app.Fragment screen() {
        return activity.getFragmentManager().findFragmentById(R.id.content);
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call reads the next start.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The floating button, then a choice of array_choose_contact. */
    private void choose(int which) {
        // The floating button shows a list dialog; the chosen row's view is built and clicked, and
        // then posted work runs.
        activity.findViewById(R.id.fab).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(which, null, choices), which, which);
        ShadowLooper.idleMainLooper();
    }

    private Dialog manualDialog() {
        // Choice 1 opens the dialog for typing a name and number, which then is the latest dialog.
        choose(1);
        return ShadowDialog.getLatestDialog();
    }
}
