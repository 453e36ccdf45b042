/*
 * Declares the contracts for the call history screen. They follow the blacklist ones, but the
 * presenter offers deletion by time and its onDestroy takes no configuration flag. The model reads
 * history rows newest first and deletes them one at a time or all at once.
 */
package studio.drateza.peter.callblocker_blacklist.mvp;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import studio.drateza.peter.callblocker_blacklist.database.Contact;

public interface HistoryMVP {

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

        void onDestroy();

        void deleteHistory(long time);
    }

    interface RequiredPresenterOps {

        Context getActivityContext();

        Context getApplicationContext();

    }

    interface ProvidedModelOps {

        Cursor getCursor();

        int deleteAllHistory();

        /**
         * Rows are picked by their stored time value, so two history rows with the same time are
         * deleted together.
         */
        int deleteHistory(long time);

        long insertHistory(Contact contact);

    }

}
