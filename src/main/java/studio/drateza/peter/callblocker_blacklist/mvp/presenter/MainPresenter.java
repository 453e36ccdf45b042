/*
 * Drives the main screen: it switches fragments and the toolbar title in response to drawer and
 * menu selections, and opens the add-to-blacklist flow from the floating button. That flow is a
 * chooser dialog whose first item opens the contacts fragment and whose second shows a
 * manual-entry dialog. The manual dialog checks the typed number against the model before
 * inserting, then switches to the blacklist fragment. The weakly held view does all UI work
 * (dialogs, fragments, drawer, title), while the model answers existence checks and inserts;
 * setModel must be called before the manual dialog's OK button or onDestroy is used.
 */
package studio.drateza.peter.callblocker_blacklist.mvp.presenter;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.lang.ref.WeakReference;

import studio.drateza.peter.callblocker_blacklist.R;
import studio.drateza.peter.callblocker_blacklist.database.Contact;
import studio.drateza.peter.callblocker_blacklist.mvp.MainMVP;
import studio.drateza.peter.callblocker_blacklist.mvp.view.FragmentBlacklist;
import studio.drateza.peter.callblocker_blacklist.mvp.view.FragmentContact;
import studio.drateza.peter.callblocker_blacklist.mvp.view.FragmentHistory;
import studio.drateza.peter.callblocker_blacklist.util.AppHelper;

public class MainPresenter implements MainMVP.ProvidedPresenterOps, MainMVP.RequiredPresenterOps{
    private WeakReference<MainMVP.RequiredViewOps> mView;
    private MainMVP.ProvidedModelOps mModel;

    public MainPresenter(MainMVP.RequiredViewOps view){
        mView = new WeakReference<>(view);
    }

    @Override
    public void onDestroy(boolean isChangingConfiguration) {
        // Set the View to null.
        mView = null;

        // Notify the Model that the configuration
        // is changing.
        mModel.onDestroy(isChangingConfiguration);

        // Set the Model to null if the configuration
        // isn't changing.
        if (!isChangingConfiguration)
            mModel = null;
    }

    @Override
    public void onViewClicked(View v) {
        // Only the fab id opens the chooser; other clicks are ignored.
        switch (v.getId()){
            case R.id.fab:
                AlertDialog.Builder builder = new AlertDialog.Builder(mView.get().getActivityContext())
                        .setTitle(R.string.dialog_title_add_to_blacklist)
                        .setItems(R.array.array_choose_contact, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(which == 0){
                                    mView.get().replaceFragment(new FragmentContact());
                                    mView.get().setBarTitle(mView.get().getAppContext().getString(R.string.nav_contacts));
                                }else if(which == 1){
                                    mView.get().showDialog(getManualDialog());
                                }
                            }
                        });
                mView.get().showDialog(builder.create());
                break;
        }
    }

    private Dialog getManualDialog(){
        // Inflated with a null root because the AlertDialog holds the layout; the two buttons are
        // wired by hand instead of through the builder's buttons, so the dialog stays open when
        // the input is rejected.
        final View view = LayoutInflater.from(mView.get().getActivityContext()).inflate(R.layout.dialog_fill_contact, null);
        final AlertDialog dialog = new AlertDialog.Builder(mView.get().getActivityContext())
                .setView(view).create();

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing guard keeps dismiss from running on a dialog that is no longer on
                // screen.
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });

        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText etNumber = (EditText) view.findViewById(R.id.et_number);
                // The number is read on each click, so the user can correct an error and press OK
                // again.
                String number = etNumber.getText().toString();

                // Checks run in order: an empty number, then a number the model already has;
                // either one sets an error on the field and returns with the dialog still open.
                // Only after both pass is the name read, and an empty name is stored as it is.
                if (number.length() == 0){
                    etNumber.setError(mView.get().getAppContext().getString(R.string.number_empty));
                    return;
                }else if(mModel.isExisted(number)){
                    etNumber.setError(mView.get().getAppContext().getString(R.string.number_existed));
                    return;
                }else {
                    EditText etName = (EditText) view.findViewById(R.id.et_name);
                    String name = etName.getText().toString();

                    Contact contact = new Contact(name, number, 0L, Contact.TYPE_BLACKLIST);
                    // insertBlacklist returns a row id; the dialog closes either way, but the view
                    // switches to the blacklist fragment only when the id is positive, so a failed
                    // insert leaves the current screen in place.
                    long id = mModel.insertBlacklist(contact);

                    if (dialog.isShowing()){
                        dialog.dismiss();
                    }

                    if (id > 0){
                        mView.get().replaceFragment(new FragmentBlacklist());
                        mView.get().setBarTitle(mView.get().getAppContext().getString(R.string.nav_blacklist));
                    }
                }
            }
        });

        return dialog;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Stays null for the entries that act without a fragment (settings, rate, share, other
        // apps, feedback), so only the three list entries replace the content.
        Fragment fragment = null;

        switch (item.getItemId()){
            case R.id.nav_blacklist:
                fragment = new FragmentBlacklist();
                mView.get().setBarTitle(mView.get().getAppContext().getString(R.string.nav_blacklist));
                break;
            case R.id.nav_history:
                fragment = new FragmentHistory();
                mView.get().setBarTitle(mView.get().getAppContext().getString(R.string.nav_history));
                break;
            case R.id.nav_contacts:
                fragment = new FragmentContact();
                mView.get().setBarTitle(mView.get().getAppContext().getString(R.string.nav_contacts));
                break;
            case R.id.nav_settings:
                mView.get().openSettings();
                break;
            case R.id.nav_rate:
                AppHelper.rateApp(mView.get().getActivityContext());
                break;
            case R.id.nav_share:
                AppHelper.share(mView.get().getActivityContext());
                break;
            case R.id.nav_get_apps:
                AppHelper.downloadApps(mView.get().getActivityContext());
                break;
            case R.id.nav_feedback:
                AppHelper.feedback(mView.get().getActivityContext());
                break;
        }

        if (fragment != null)
            mView.get().replaceFragment(fragment);

        // The drawer closes for every item, and true is returned unconditionally, so each
        // selection counts as handled.
        mView.get().closeDrawer();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the three handled menu ids return true; any other id returns false, leaving it to
        // the caller.
        boolean result = false;
        switch (item.getItemId()){
            case R.id.menu_settings:
                mView.get().openSettings();
                result = true;
                break;
            case R.id.menu_rate:
                AppHelper.rateApp(mView.get().getActivityContext());
                result = true;
                break;
            case R.id.menu_get_apps:
                AppHelper.downloadApps(mView.get().getActivityContext());
                result = true;
                break;
        }
        return result;
    }

    @Override
    public void setView(MainMVP.RequiredViewOps view) {
        // Replaces only the view reference; the model set earlier stays.
        mView = new WeakReference<>(view);
    }

    @Override
    public void setModel(MainMVP.ProvidedModelOps model) {
        mModel = model;
    }

    @Override
    public Context getActivityContext() {
        return mView.get().getActivityContext();
    }

    @Override
    public Context getApplicationContext() {
        return mView.get().getAppContext();
    }
}
