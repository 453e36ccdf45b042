/*
 * Declares the four contracts linking the blacklist screen's view, presenter and model. The view
 * exposes contexts, dialogs, toasts and a list-refresh hook. The presenter supplies the cursor and
 * row views for a cursor-backed list and handles clicks, and the model reads and changes blacklist
 * rows. onDestroy takes a flag telling whether a configuration change is under way.
 */
package studio.drateza.peter.callblocker_blacklist.mvp;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import studio.drateza.peter.callblocker_blacklist.database.Contact;

public interface BlacklistMVP {

    interface RequiredViewOps {

        Context getActivityContext();

        Context getAppContext();

        void showDialog(Dialog dialog);

        void showToast(String msg);

        void notifyListDataChanged();
    }

    interface ProvidedPresenterOps {

        void setView(RequiredViewOps view);

        void setModel(ProvidedModelOps model);

        Cursor getCursor();

        View inflateListviewItem(Context context, Cursor cursor, ViewGroup parent);

        void bindView(View view, Context context, Cursor cursor);

        void onItemClicked(View view);

        void onDestroy(boolean isChangingConfiguration);

    }

    interface RequiredPresenterOps {

        Context getActivityContext();

        Context getApplicationContext();

    }

    interface ProvidedModelOps {

        Cursor getCursor();

        void goToContact();

        int deleteFromBlacklist(String number);

        long insertIntoBlacklist(Contact contact);

        /**
         * BlacklistModel releases its presenter and DAO only when this flag is false, so they
         * survive a configuration change.
         */
        void onDestroy(boolean isChangingConfiguration);

    }

}
