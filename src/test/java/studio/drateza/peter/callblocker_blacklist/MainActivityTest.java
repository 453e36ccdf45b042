package studio.drateza.peter.callblocker_blacklist;

import android.support.v7.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studio.drateza.peter.callblocker_blacklist.mvp.view.FragmentBlacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static studio.drateza.peter.callblocker_blacklist.AppHarness.launch;
import static studio.drateza.peter.callblocker_blacklist.AppHarness.title;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
    }

    @Test
    public void launcherOpensTheBlacklistScreen() throws Exception {
        AppCompatActivity activity = launch(null);

        assertEquals("Blacklist", title(activity));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content)
                instanceof FragmentBlacklist);
        assertNotNull(activity.findViewById(R.id.nav_view));
        assertNotNull(activity.findViewById(R.id.fab));
    }
}
