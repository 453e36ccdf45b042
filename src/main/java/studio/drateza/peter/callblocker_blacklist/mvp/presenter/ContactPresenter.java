/*
 * Lets the user toggle phone contacts in and out of the blacklist: rows are bound from a contacts
 * cursor using the platform's Phone display-name and number columns, and each row's icon shows
 * whether the model treats that number as blocked. A click reads the name and number back from the
 * row's text views, asks the model whether the number is blocked, and either deletes or inserts
 * it, plays the matching sound and shows a toast. It then tells the view to refresh, so bindView
 * redraws the icons. The model must be set before binding or clicking, since both call it.
 */
package studio.drateza.peter.callblocker_blacklist.mvp.presenter;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import studio.drateza.peter.callblocker_blacklist.R;
import studio.drateza.peter.callblocker_blacklist.database.Contact;
import studio.drateza.peter.callblocker_blacklist.mvp.ContactMVP;

public class ContactPresenter implements ContactMVP.ProvidedPresenterOps,
        ContactMVP.RequiredPresenterOps{
    private WeakReference<ContactMVP.RequiredViewOps> mView;
    private ContactMVP.ProvidedModelOps mModel;
    private TypedArray circleBackgrounds;
    private Typeface roboto;

    public ContactPresenter(ContactMVP.RequiredViewOps view){
        mView = new WeakReference<>(view);
        roboto = Typeface.createFromAsset(mView.get().getActivityContext().getAssets(), "fonts/Roboto-Regular.ttf");
        circleBackgrounds = view.getAppContext().getResources().obtainTypedArray(R.array.circle_background);
    }


    @Override
    public void onItemClicked(View v) {
        // Name and number come from the row's text views, so a click acts on whatever bindView
        // last wrote into this row.
        TextView tvName = (TextView) v.findViewById(R.id.et_name);
        TextView tvNumber = (TextView) v.findViewById(R.id.tv_time);

        // The blocked check and the delete or insert all use the same text, so the toggle is keyed
        // on the number string as shown in the row.
        if(mModel.isBlocked(tvNumber.getText().toString())){
            mModel.deleteBlockedContact(tvNumber.getText().toString());
            mView.get().playUnlockSound();
            // The toast is the name, a space and the localized message, e.g. "Ann " followed by
            // the string.
            mView.get().showToast(tvName.getText().toString() + " "
                    + mView.get().getAppContext().getString(R.string.toast_remove_from_blacklist));

        }else {
            // The contact is stored with 0L and Contact.TYPE_BLACKLIST, the same values used by the
            // manual-entry dialog in MainPresenter.
            Contact contact = new Contact(tvName.getText().toString(), tvNumber.getText().toString(), 0L, Contact.TYPE_BLACKLIST);
            mModel.insertBlockedContact(contact);

            mView.get().playLockSound();
            mView.get().showToast(tvName.getText().toString() + " "
                    + mView.get().getAppContext().getString(R.string.toast_add_to_blacklist));

        }
        // Runs after both branches, so the list rebinds and each row's icon is recomputed through
        // isBlocked.
        mView.get().notifyDataChanged();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Columns come from ContactsContract.CommonDataKinds.Phone, so the cursor must project
        // both; otherwise getColumnIndexOrThrow throws.
        String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        String number = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
        TextView textViewLetter = (TextView) view.findViewById(R.id.tv_first_letter);
        if (name != null && name.length() >0){
            textViewLetter.setText(String.valueOf(name.charAt(0)));
            // Same first-letter colouring as the blacklist rows: character code modulo the array
            // length, and index 0 for a null or empty name.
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
        // The model is queried once per bound row: ic_block for numbers it reports blocked,
        // ic_check otherwise.
        isBlocked.setImageResource(mModel.isBlocked(number) ? R.drawable.ic_block : R.drawable.ic_check);
    }


    @Override
    public void setView(ContactMVP.RequiredViewOps view) {
        // Only the view reference changes; the font and backgrounds keep what the constructor
        // loaded.
        mView = new WeakReference<>(view);
    }

    @Override
    public void setModel(ContactMVP.ProvidedModelOps model) {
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
