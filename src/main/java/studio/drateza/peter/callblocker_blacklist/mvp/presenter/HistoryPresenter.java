/*
 * Shows the log of blocked calls and keeps it current: the constructor registers a broadcast
 * receiver on an action named after BlockCallReceiver's class, and each broadcast makes the view
 * reload its list. Rows are bound from a cursor with ContactName and Time columns, the time kept
 * as a tag on the time view and shown formatted. Entries are deleted one at a time through
 * deleteHistory(time) or all at once through the delete button's confirmation dialog; both paths
 * refresh only when the model reports removed rows, and both toast the count. onDestroy
 * unregisters the receiver and recycles the backgrounds, so setView must run before the presenter
 * binds rows again.
 */
package studio.drateza.peter.callblocker_blacklist.mvp.presenter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import studio.drateza.peter.callblocker_blacklist.R;
import studio.drateza.peter.callblocker_blacklist.mvp.HistoryMVP;
import studio.drateza.peter.callblocker_blacklist.service.BlockCallReceiver;
import studio.drateza.peter.callblocker_blacklist.util.AppHelper;

public class HistoryPresenter implements HistoryMVP.ProvidedPresenterOps, HistoryMVP.RequiredPresenterOps{
    private WeakReference<HistoryMVP.RequiredViewOps> mView;
    private HistoryMVP.ProvidedModelOps mModel;
    private TypedArray circleBackgrounds;
    private Typeface roboto;
    /**
     * One receiver instance for the presenter's lifetime: registered in the constructor and again
     * in setView, unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver;

    public HistoryPresenter(HistoryMVP.RequiredViewOps view){
        mView = new WeakReference<>(view);
        roboto = Typeface.createFromAsset(view.getAppContext().getAssets(), "fonts/Roboto-Regular.ttf");
        circleBackgrounds = view.getAppContext().getResources().obtainTypedArray(R.array.circle_background);

        // The receiver dereferences mView when a broadcast arrives, so it must be unregistered
        // before onDestroy clears mView.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mView.get().notifyListDataChanged();
                Log.i("onReceive", "onReceive");
            }
        };
        // The filter matches intents whose action equals BlockCallReceiver's fully qualified class
        // name; the sender has to use the same string.
        mView.get().getActivityContext().registerReceiver(mReceiver, new IntentFilter(BlockCallReceiver.class.getName()));
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, e.g. when onDestroy runs twice; that case is swallowed so the cleanup below
        // still runs.
        try {
            mView.get().getActivityContext().unregisterReceiver(mReceiver);
        }catch (IllegalArgumentException e){
            // Receiver was not registered
        }
        // After recycling, the typed array must not be read until setView obtains a new one.
        circleBackgrounds.recycle();
        // Cleared only after unregistering, because unregistering goes through the view's context.
        mView = null;
    }

    @Override
    public View inflateListviewItem(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.fragment_history_item, parent, false);
    }

    @Override
    public Cursor getCursor() {
        return mModel.getCursor();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tvName = (TextView) view.findViewById(R.id.et_name);
        TextView tvFirstLetter = (TextView) view.findViewById(R.id.tv_first_letter);
        TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
        // "ContactName" and "Time" must match the history cursor's columns; a missing one makes
        // getColumnIndexOrThrow throw.
        String name = cursor.getString(cursor.getColumnIndexOrThrow("ContactName"));
        tvName.setText(name);

        if (name != null && name.length() >0){
            tvFirstLetter.setText(String.valueOf(name.charAt(0)));
            tvFirstLetter.setBackgroundDrawable(circleBackgrounds.getDrawable(name.charAt(0)%circleBackgrounds.length()));
        }else {
            // The text is cleared so a recycled row does not keep the previous entry's initial.
            tvFirstLetter.setText("");
            tvFirstLetter.setBackgroundDrawable(circleBackgrounds.getDrawable(0));
        }
        long time = cursor.getLong(cursor.getColumnIndexOrThrow("Time"));
        // The raw long is kept as the view's tag, so the exact stored value can be read back from
        // the row while its text shows the formatted date.
        tvTime.setTag(time);
        tvTime.setText(AppHelper.getDatetime(time));

        tvName.setTypeface(roboto);
        tvFirstLetter.setTypeface(roboto);
        tvTime.setTypeface(roboto);
    }

    @Override
    public void onItemClicked(View v) {
        // Only btn_delete is handled; any other id does nothing.
        switch (v.getId()){
            case R.id.btn_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(mView.get().getActivityContext())
                        .setTitle(R.string.title_delete_history)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // deleteAllHistory returns the count removed; zero skips the
                                // refresh, but the toast still reports it, e.g. "0 " followed by
                                // the message.
                                int n = mModel.deleteAllHistory();

                                if(n>0){
                                    mView.get().notifyListDataChanged();
                                }

                                String message = n+" "+mView.get().getAppContext().getString(R.string.toast_delete_history);
                                mView.get().showToast(message);
                            }
                        });
                mView.get().showDialog(builder.create());
                break;
        }
    }

    @Override
    public void deleteHistory(long time) {
        // Deletes by the exact time value; the count decides whether the list reloads, and the
        // toast is shown either way, e.g. "1 " plus the message after one entry is removed.
        int n = mModel.deleteHistory(time);
        if(n>0){
            mView.get().notifyListDataChanged();
        }
        String message = n+" "+mView.get().getAppContext().getString(R.string.toast_delete_history);
        mView.get().showToast(message);
    }

    @Override
    public void setView(HistoryMVP.RequiredViewOps view) {
        mView = new WeakReference<>(view);
        // onDestroy unregistered the receiver and recycled the backgrounds, so a new view taking
        // this presenter back registers and obtains them again.
        circleBackgrounds = view.getAppContext().getResources().obtainTypedArray(R.array.circle_background);
        // Registered on the new view's activity context, the same context onDestroy later uses to
        // unregister.
        view.getActivityContext().registerReceiver(mReceiver, new IntentFilter(BlockCallReceiver.class.getName()));
    }

    @Override
    public void setModel(HistoryMVP.ProvidedModelOps model) {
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
