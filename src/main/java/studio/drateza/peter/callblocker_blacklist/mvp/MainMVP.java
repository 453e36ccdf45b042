/*
 * Declares the contracts for the main screen. Its view swaps fragments and handles the title bar,
 * drawer, dialogs and settings, and its presenter receives navigation, options-menu and click
 * events. The model checks whether a number is already stored and adds blacklist rows.
 */
package studio.drateza.peter.callblocker_blacklist.mvp;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import studio.drateza.peter.callblocker_blacklist.database.Contact;

public interface MainMVP {

    interface RequiredViewOps {

        Context getActivityContext();

        Context getAppContext();

        void showToast(String msg);

        void setBarTitle(String title);

        void replaceFragment(Fragment fragment);

        void showDialog(Dialog dialog);

        void closeDrawer();

        void openSettings();
    }

    interface ProvidedPresenterOps {

        void setView(RequiredViewOps view);

        void setModel(ProvidedModelOps model);

        boolean onNavigationItemSelected(MenuItem item);

        void onViewClicked(View view);

        boolean onOptionsItemSelected(MenuItem item);

        void onDestroy(boolean isChangingConfigurations);
    }

    interface RequiredPresenterOps {

        Context getActivityContext();

        Context getApplicationContext();

    }

    interface ProvidedModelOps {

        /**
         * MainModel compares the number against every stored row, history rows included, using
         * phone-number equivalence.
         */
        boolean isExisted(String number);

        long insertBlacklist(Contact contact);

        void onDestroy(boolean isChangingConfigurations);
    }

}
