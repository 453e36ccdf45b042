/*
 * Declares the contracts for a screen that toggles whether a contact's number is blocked. The
 * model checks, inserts and deletes blacklist rows, and the presenter binds list rows and handles
 * clicks. The view refreshes data, shows toasts and plays lock or unlock sounds.
 */
package studio.drateza.peter.callblocker_blacklist.mvp;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import studio.drateza.peter.callblocker_blacklist.database.Contact;

public interface ContactMVP {

    interface RequiredViewOps {

        Context getActivityContext();

        Context getAppContext();

        void notifyDataChanged();

        void showToast(String msg);

        void playUnlockSound();

        void playLockSound();

    }

    interface ProvidedPresenterOps {

        void setView(RequiredViewOps view);

        void setModel(ProvidedModelOps model);

        void bindView(View view, Context context, Cursor cursor);

        void onItemClicked(View view);
    }

    interface RequiredPresenterOps {

        Context getActivityContext();

        Context getApplicationContext();
    }

    interface ProvidedModelOps {

        /**
         * ContactModel matches the number as an exact string, with no phone-number normalization.
         */
        boolean isBlocked(String number);

        int deleteBlockedContact(String number);

        long insertBlockedContact(Contact contact);

    }

}
