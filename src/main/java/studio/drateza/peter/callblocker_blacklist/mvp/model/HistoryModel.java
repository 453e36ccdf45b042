/*
 * Manages call history rows in the shared table for the history screen: it reads them newest
 * first, deletes one row by timestamp or all of them, and inserts new ones. All calls go through a
 * DAO built from the presenter's application context. Every selection here includes the history
 * type, so reads and deletes never reach blacklist rows.
 */
package studio.drateza.peter.callblocker_blacklist.mvp.model;

import android.database.Cursor;

import studio.drateza.peter.callblocker_blacklist.database.Contact;
import studio.drateza.peter.callblocker_blacklist.database.Contract;
import studio.drateza.peter.callblocker_blacklist.database.DAO;
import studio.drateza.peter.callblocker_blacklist.mvp.HistoryMVP;

public class HistoryModel implements HistoryMVP.ProvidedModelOps {

    private HistoryMVP.RequiredPresenterOps mPresenter;

    private DAO mDAO;

    public HistoryModel(HistoryMVP.RequiredPresenterOps presenter) {
        mPresenter = presenter;
        mDAO = new DAO(mPresenter.getApplicationContext());
    }

    @Override
    public Cursor getCursor() {
        String selection = Contract.ContactList.COLUMN_NAME_TYPE
                + "=?";
        String[] selectionArgs = {Contact.TYPE_HISTORY};
        // Descending time puts the most recent row first, so a row at 2000 lists above a row at
        // 1000.
        String sortOrder =
                Contract.ContactList.COLUMN_NAME_TIME + " DESC";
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
    public int deleteAllHistory() {
        String selection = Contract.ContactList.COLUMN_NAME_TYPE
                + "=?";
        String[] selectionArgs = {Contact.TYPE_HISTORY};
        return mDAO.deleteContact(selection, selectionArgs);
    }

    @Override
    public int deleteHistory(long time) {
        String selection = Contract.ContactList.COLUMN_NAME_TYPE
                + "=? and "
                + Contract.ContactList.COLUMN_NAME_TIME
                + "=?";
        // Selection arguments are strings, so the time is converted with String.valueOf; for
        // example, 1000 becomes "1000".
        String[] selectionArgs = {Contact.TYPE_HISTORY, String.valueOf(time)};
        return mDAO.deleteContact(selection, selectionArgs);
    }

    @Override
    public long insertHistory(Contact contact) {
        // Returns the new row id, or -1 on failure. The contact's own type decides which screen
        // will show the row.
        return mDAO.insertContact(contact);
    }

}
