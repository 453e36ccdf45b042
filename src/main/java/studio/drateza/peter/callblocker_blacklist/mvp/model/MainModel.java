/*
 * Backs the main screen's add-to-blacklist flow: it checks whether a number already exists in the
 * table and inserts new rows, through a DAO from the presenter's application context. onDestroy
 * drops both references unless the configuration is changing.
 */
package studio.drateza.peter.callblocker_blacklist.mvp.model;

import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;

import studio.drateza.peter.callblocker_blacklist.database.Contact;
import studio.drateza.peter.callblocker_blacklist.database.DAO;
import studio.drateza.peter.callblocker_blacklist.mvp.MainMVP;

public class MainModel implements MainMVP.ProvidedModelOps {

    private MainMVP.RequiredPresenterOps mPresenter;

    private DAO mDAO;

    public MainModel(MainMVP.RequiredPresenterOps presenter) {
        this.mPresenter = presenter;
        mDAO = new DAO(mPresenter.getApplicationContext());
    }

    @Override
    public void onDestroy(boolean isChangingConfigurations) {
        if (!isChangingConfigurations) {
            mPresenter = null;
            mDAO = null;
        }
    }

    @Override
    public long insertBlacklist(Contact contact) {
        return mDAO.insertContact(contact);
    }

    @Override
    public boolean isExisted(String newNumber) {
        ArrayList<Contact> allContacts = mDAO.getAllContacts();
        for (Contact contact : allContacts) {
            // PhoneNumberUtils.compare treats differently formatted forms of one number as equal.
            // The scan covers rows of every type, so a number seen only in history also counts as
            // existing.
            if (PhoneNumberUtils.compare(contact.number, newNumber)) {
                return true;
            }
        }
        return false;
    }

}
