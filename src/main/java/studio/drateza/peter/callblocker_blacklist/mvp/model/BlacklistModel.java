/*
 * Serves the blacklist screen by querying and deleting the rows whose type is the blacklist
 * marker, through a DAO built from the presenter's application context. The presenter must return
 * a context when this model is constructed. onDestroy clears both references unless a
 * configuration change is under way, and a later call then throws NullPointerException on the DAO.
 */
package studio.drateza.peter.callblocker_blacklist.mvp.model;

import android.database.Cursor;

import studio.drateza.peter.callblocker_blacklist.database.Contact;
import studio.drateza.peter.callblocker_blacklist.database.Contract;
import studio.drateza.peter.callblocker_blacklist.database.DAO;
import studio.drateza.peter.callblocker_blacklist.mvp.BlacklistMVP;

public class BlacklistModel implements BlacklistMVP.ProvidedModelOps {

    private BlacklistMVP.RequiredPresenterOps mPresenter;

    private DAO mDAO;

    public BlacklistModel(BlacklistMVP.RequiredPresenterOps mPresenter) {
        this.mPresenter = mPresenter;
        mDAO = new DAO(mPresenter.getApplicationContext());
    }

    @Override
    public void onDestroy(boolean isChangingConfiguration) {
        if (!isChangingConfiguration) {
            mPresenter = null;
            mDAO = null;
        }
    }

    @Override
    public Cursor getCursor() {
        // The placeholder is bound to TYPE_BLACKLIST, which keeps history rows out. COLLATE NOCASE
        // sorts names case-insensitively, so "alice" lists before "Bob".
        String selection = Contract.ContactList.COLUMN_NAME_TYPE
                + "=?";
        String[] selectionArgs = {Contact.TYPE_BLACKLIST};
        String sortOrder =
                Contract.ContactList.COLUMN_NAME_CONTACT_NAME + " COLLATE NOCASE ASC";
        return mDAO.getCursor(
                Contract.ContactList.TABLE_NAME,
                null,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );
    }

    @Override
    public void goToContact() {

    }

    @Override
    public int deleteFromBlacklist(String number) {
        // Both conditions must hold, so a history row with the same number stays. Every blacklist
        // row with that exact number string is removed, and the count is returned.
        String selection = Contract.ContactList.COLUMN_NAME_TYPE
                + "=? and "
                + Contract.ContactList.COLUMN_NAME_CONTACT_NUMBER
                + "=?";
        String[] selectionArgs = {Contact.TYPE_BLACKLIST, number};
        return mDAO.deleteContact(selection, selectionArgs);
    }

    @Override
    public long insertIntoBlacklist(Contact contact) {
        return 0;
    }

}
