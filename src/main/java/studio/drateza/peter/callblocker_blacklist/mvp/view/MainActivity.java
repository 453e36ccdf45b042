/*
 * Hosts one screen at a time in the content area. Drawer choices, options-menu items and
 * floating-button clicks go to the presenter, which answers through view methods such as
 * replaceFragment, setBarTitle and showDialog. The presenter and model live in a StateMaintainer,
 * so a rebuilt activity attaches to the same presenter, and onDestroy tells the presenter whether
 * the activity is only being rebuilt. On a fresh start it opens the history when launched from the
 * blocked-call notification and the blacklist otherwise, then asks for any missing permissions.
 */
package studio.drateza.peter.callblocker_blacklist.mvp.view;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import studio.drateza.peter.callblocker_blacklist.R;
import studio.drateza.peter.callblocker_blacklist.common.StateMaintainer;
import studio.drateza.peter.callblocker_blacklist.mvp.MainMVP;
import studio.drateza.peter.callblocker_blacklist.mvp.model.MainModel;
import studio.drateza.peter.callblocker_blacklist.mvp.presenter.MainPresenter;

/**
 * The app's start: a drawer, an options menu and a floating button around one screen at a time.
 * Every choice is handed to the presenter.
 */
public class MainActivity extends AppCompatActivity implements MainMVP.RequiredViewOps,
        NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Asked for in this order; requestPermissions sends only the ones not yet granted.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};

    private MainMVP.ProvidedPresenterOps mPresenter;
    private StateMaintainer mStateMaintainer;

    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle mToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Keyed by the activity's class name, so every rebuilt copy of this activity finds the
        // same retained fragment.
        mStateMaintainer = new StateMaintainer(getFragmentManager(), getClass().getName());
        // Runs before the drawer and listeners are set up, because they forward to mPresenter, and
        // the first screen below is also chosen through it.
        setupMVP();

        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mToggle = new ActionBarDrawerToggle(this, mDrawer,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.addDrawerListener(mToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToggle.syncState();
        NavigationView navigation = (NavigationView) findViewById(R.id.nav_view);
        navigation.setNavigationItemSelectedListener(this);
        findViewById(R.id.fab).setOnClickListener(this);

        // Only a fresh start picks a screen; after a rebuild the fragment manager restores the
        // screen already shown.
        if (savedInstanceState == null) {
            // The notification of a blocked call opens the history, anything else the blacklist.
            boolean fromNotification = "notification".equals(
                    getIntent().getStringExtra(MainActivity.class.getName()));
            // performIdentifierAction goes through the navigation listener, so the presenter sets
            // the title and screen just as it does for a user's tap.
            navigation.getMenu().performIdentifierAction(
                    fromNotification ? R.id.nav_history : R.id.nav_blacklist, 0);
        }
        requestPermissions();
    }

    // Creates the presenter and model on first run, otherwise reuses the retained presenter
    private void setupMVP() {
        if (mStateMaintainer.firstTimeIn()) {
            // The model gets the presenter and the presenter gets the model, so both must exist
            // before either is stored.
            final MainPresenter presenter = new MainPresenter(this);
            final MainModel model = new MainModel(presenter);
            presenter.setModel(model);
            mPresenter = presenter;

            // Both are stored under their class names, but only the presenter is read back, by
            // MainPresenter's name.
            mStateMaintainer.put(presenter);
            mStateMaintainer.put(model);
        } else {
            mPresenter = (MainMVP.ProvidedPresenterOps) mStateMaintainer
                    .get(MainPresenter.class.getName());
            // Points the retained presenter at this new activity before any callback can reach it.
            mPresenter.setView(this);
        }
    }

    // The contacts screen and the blocking rules need these; nothing else in the app asks.
    private void requestPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // One request covers every missing permission; when all are granted, nothing is asked.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance, so the home button opens the drawer. Items it
        // ignores go to the presenter and then to the default handling.
        return mToggle.onOptionsItemSelected(item) || mPresenter.onOptionsItemSelected(item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return mPresenter.onNavigationItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        mPresenter.onViewClicked(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isChangingConfigurations is true when the activity is only being rebuilt, which lets the
        // presenter tell that case from a real finish.
        mPresenter.onDestroy(isChangingConfigurations());
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void replaceFragment(Fragment fragment) {
        // Replaces the screen without a back stack entry, so Back leaves the activity instead of
        // returning to the previous screen.
        getFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    @Override
    public void showDialog(Dialog dialog) {
        dialog.show();
    }

    @Override
    public void closeDrawer() {
        mDrawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }
}
