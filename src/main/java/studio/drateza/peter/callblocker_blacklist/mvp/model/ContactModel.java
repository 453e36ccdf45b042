/*
 * Answers and changes the blocked state of a single number for the contact screen, using a DAO
 * created from the presenter's application context. A lookup loads the whole table into memory and
 * scans it, while a deletion runs one SQL delete. No onDestroy is defined here, so the presenter
 * and DAO references live as long as this object.
 */
package studio.drateza.peter.callblocker_blacklist.mvp.model;

import java.util.ArrayList;

import studio.drateza.peter.callblocker_blacklist.database.Contact;
import studio.drateza.peter.callblocker_blacklist.database.Contract;
import studio.drateza.peter.callblocker_blacklist.database.DAO;
import studio.drateza.peter.callblocker_blacklist.mvp.ContactMVP;

public class ContactModel implements ContactMVP.ProvidedModelOps {

    private ContactMVP.RequiredPresenterOps mPresenter;

    private DAO mDAO;

    public ContactModel(ContactMVP.RequiredPresenterOps presenter) {
        this.mPresenter = presenter;
        mDAO = new DAO(mPresenter.getApplicationContext());
    }

    @Override
    public boolean isBlocked(String number) {
        ArrayList<Contact> allContacts = mDAO.getAllContacts();
        for (Contact contact : allContacts) {
            // This is an exact string match, so "+15551234" and "5551234" count as different
            // numbers. The number argument must not be null, or equals throws.
            if (number.equals(contact.number)
                    && contact.type.equals(Contact.TYPE_BLACKLIST)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int deleteBlockedContact(String number) {
        String selection = Contract.ContactList.COLUMN_NAME_TYPE
                + "=? and "
                + Contract.ContactList.COLUMN_NAME_CONTACT_NUMBER
                + "=?";
        String[] selectionArgs = {Contact.TYPE_BLACKLIST, number};
        return mDAO.deleteContact(selection, selectionArgs);
    }

    @Override
    public long insertBlockedContact(Contact contact) {
        // Stores whatever type the contact carries; nothing here forces it to TYPE_BLACKLIST.
        return mDAO.insertContact(contact);
    }

}
