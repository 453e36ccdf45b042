/*
 * Presents the stored blacklist as a list: the view supplies contexts and shows dialogs, the model
 * supplies the cursor and performs deletions, and this presenter inflates and fills each row in
 * between. The constructor loads the Roboto font and the circle background array once, so every
 * row bound later reuses them. Clicking a row asks for confirmation and then deletes by the number
 * shown in that row, refreshing the list only when the model reports rows removed. The model must
 * be set through setModel before getCursor, a confirmed click or onDestroy runs, since each of
 * them calls it.
 */
package studio.drateza.peter.callblocker_blacklist.mvp.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import studio.drateza.peter.callblocker_blacklist.R;
import studio.drateza.peter.callblocker_blacklist.mvp.BlacklistMVP;

public class BlacklistPresenter implements BlacklistMVP.ProvidedPresenterOps,
        BlacklistMVP.RequiredPresenterOps {
    /**
     * Weak so the presenter does not keep a destroyed view alive; each use calls get() and assumes
     * the view is still there.
     */
    private WeakReference<BlacklistMVP.RequiredViewOps> mView;
    private BlacklistMVP.ProvidedModelOps mModel;
    private TypedArray circleBackgrounds;
    private Typeface roboto;

    public BlacklistPresenter(BlacklistMVP.RequiredViewOps view){
        mView = new WeakReference<>(view);
        roboto = Typeface.createFromAsset(view.getAppContext().getAssets(), "fonts/Roboto-Regular.ttf");
        circleBackgrounds = view.getAppContext().getResources().obtainTypedArray(R.array.circle_background);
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
    public View inflateListviewItem(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot false lets the row take its layout parameters from the list's parent
        // without being added to it; the list adds the row itself.
        return LayoutInflater.from(context).inflate(R.layout.fragment_blacklist_item, parent, false);
    }

    @Override
    public Cursor getCursor() {
        return mModel.getCursor();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // These column names must match the blacklist cursor's columns; getColumnIndexOrThrow
        // throws IllegalArgumentException if either is missing.
        String name = cursor.getString(cursor.getColumnIndexOrThrow("ContactName"));
        String number = cursor.getString(cursor.getColumnIndexOrThrow("ContactNumber"));
        TextView textViewLetter = (TextView) view.findViewById(R.id.tv_first_letter);
        if (name != null && name.length() >0){
            textViewLetter.setText(String.valueOf(name.charAt(0)));
            // The colour comes from the first character's code modulo the array length, so the
            // same initial always gets the same circle; with five entries, 'M' (77) gives index 2.
            // A null or empty name only falls back to background index 0.
            textViewLetter.setBackgroundDrawable(circleBackgrounds.getDrawable(name.charAt(0)%circleBackgrounds.length()));
        }else {
            textViewLetter.setBackgroundDrawable(circleBackgrounds.getDrawable(0));
        }

        TextView tvName  = (TextView) view.findViewById(R.id.et_name);
        tvName.setText(name);
        TextView tvNumber = (TextView) view.findViewById(R.id.tv_time);
        tvNumber.setText(number);

        textViewLetter.setTypeface(roboto);
        tvName.setTypeface(roboto);
        tvNumber.setTypeface(roboto);

        ImageView isBlocked = (ImageView) view.findViewById(R.id.iv_block);
        // Every row gets the block icon, whatever the cursor holds.
        isBlocked.setImageResource(R.drawable.ic_block);
    }

    @Override
    public void onItemClicked(final View v) {
        // The dialog uses the activity context, which dialogs need for a window; the number to
        // delete is read from the clicked row's tv_time view when Yes is pressed, not when the
        // dialog is built.
        AlertDialog.Builder builder = new AlertDialog.Builder(mView.get().getActivityContext())
                .setMessage(R.string.toast_remove_blacklist)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String number = ((TextView)v.findViewById(R.id.tv_time)).getText().toString();
                        // deleteFromBlacklist returns a count; zero means nothing matched, and the
                        // list is then not refreshed.
                        if(mModel.deleteFromBlacklist(number) > 0){
                            mView.get().notifyListDataChanged();
                        }
                    }
                }).setNegativeButton(android.R.string.no, null);

        final AlertDialog dialog = builder.create();
        // The view shows the dialog; the No button has a null listener, so it only dismisses.
        mView.get().showDialog(dialog);
    }

    @Override
    public void setView(BlacklistMVP.RequiredViewOps view) {
        // Replaces just the view reference, e.g. when a recreated view reattaches to this
        // presenter; the font and backgrounds from the constructor are kept.
        mView = new WeakReference<>(view);
    }

    @Override
    public void setModel(BlacklistMVP.ProvidedModelOps model) {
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
