/*
 * Lists the device's phone contacts and lets the presenter bind each row and react to clicks,
 * giving feedback through lock and unlock sounds and toasts. Without READ_CONTACTS it only
 * inflates a placeholder layout and skips presenter, sound and adapter setup, so those fields stay
 * null. With the permission it sets up the presenter, either new or retained, loads the two
 * sounds, and then queries the contacts itself to feed the adapter. The presenter calls back to
 * play sounds, show toasts and trigger a re-query through notifyDataChanged.
 */
package studio.drateza.peter.callblocker_blacklist.mvp.view;

import android.Manifest;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import studio.drateza.peter.callblocker_blacklist.R;
import studio.drateza.peter.callblocker_blacklist.common.StateMaintainer;
import studio.drateza.peter.callblocker_blacklist.mvp.ContactMVP;
import studio.drateza.peter.callblocker_blacklist.mvp.model.ContactModel;
import studio.drateza.peter.callblocker_blacklist.mvp.presenter.ContactPresenter;
import studio.drateza.peter.callblocker_blacklist.util.analytics.AnalyticsApplication;

public class FragmentContact extends Fragment implements ContactMVP.RequiredViewOps {

    // for analytics
    Tracker mTracker;
    
    private ContactMVP.ProvidedPresenterOps mPresenter;
    private StateMaintainer mStateMaintainer;
    
    /**
     * Null whenever READ_CONTACTS is missing; notifyDataChanged and onDestroyView test this field
     * to tell the two layouts apart.
     */
    private AdapterContact adapter;
    
	private SoundPool soundPool;
	/**
	 * Sound IDs returned by SoundPool.load and passed to play by playLockSound and
	 * playUnlockSound.
	 */
	private int soundLock, soundUnlock;

    // -----------------------------------------------------------------
    // Interface Methods

    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        View view ;
        int permissionCheck = ContextCompat.checkSelfPermission(getActivityContext(),
                Manifest.permission.READ_CONTACTS);

        // Only the granted branch creates mStateMaintainer, mPresenter, soundPool and adapter.
        if (permissionCheck!= PackageManager.PERMISSION_GRANTED){
            view = inflater.inflate(R.layout.fragment_contact_no_permission, container, false);
        }

        else {
            // Note: do the initialization before the inflating.
            mStateMaintainer =
                    new StateMaintainer(getFragmentManager(), FragmentContact.class.getName());
            setupMVP();
            setupSound();

            view = inflater.inflate(R.layout.fragment_contact, container, false);
            ListView list = (ListView) view.findViewById(R.id.lv_contact);
            // Unlike the other list fragments, the cursor comes from this fragment's own query,
            // not from the presenter.
            adapter = new AdapterContact(getActivity(), getCursor(), false);
            list.setAdapter(adapter);
        }

        return view;
	}
	
	void setupMVP(){
        // On first entry a presenter and model are created, linked both ways and stored. Later
        // entries fetch the presenter by ContactPresenter's class name and point it at this
        // fragment.
        if (mStateMaintainer.firstTimeIn()) {
            final ContactPresenter presenter = new ContactPresenter(this);
            final ContactModel model = new ContactModel(presenter);
            presenter.setModel(model);

            // assign to the presenter field in FragmentContact
            mPresenter = presenter;

            mStateMaintainer.put(presenter);
            mStateMaintainer.put(model);
        } else {
            mPresenter = (ContactMVP.ProvidedPresenterOps) mStateMaintainer
                    .get(ContactPresenter.class.getName());

            // Set the new View after config change
            mPresenter.setView(this);
        }
	}

	void setupSound(){
		// The pool plays at most 5 streams at once on the DTMF audio stream. The last argument is
		// the sample-rate quality.
		soundPool = new SoundPool(5,AudioManager.STREAM_DTMF,0);
		// SoundPool.load works asynchronously, so a play call made before loading finishes can be
		// silent.
		soundLock = soundPool.load(getActivity(),R.raw.lock,1);
		soundUnlock = soundPool.load(getActivity(),R.raw.unlock,1);
	}
	
	private Cursor getCursor() {
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// CursorAdapter needs an _id column, which Phone._ID provides.
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		ContentResolver cr = getActivity().getContentResolver();
		// No selection is given, so every phone-number row is returned and a contact with two
		// numbers shows up twice. NOCASE makes "alice" sort before "Bob".
		return cr.query(uri, projection, null, null,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
						+ " COLLATE NOCASE ASC");
	}

    @Override
    public Context getActivityContext() {
        return getActivity();
    }
	
	@Override
	public Context getAppContext(){
		return getActivity().getApplicationContext();
	}

	@Override
	public void playLockSound(){
		// Needs setupSound to have run, which happens only when the permission was granted. Both
		// volumes are 1, priority 0, loop 0 (play once) and rate 1 (normal speed).
		soundPool.play(soundLock,1f,1f,0,0,1f);
	}

	@Override
	public void playUnlockSound(){
		soundPool.play(soundUnlock,1f,1f,0,0,1f);
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without READ_CONTACTS there are no sounds and no adapter; onCreateView makes both again.
        if (adapter != null) {
            // changeCursor closes the contacts cursor it replaces.
            adapter.changeCursor(null);
            // After release neither the pool nor its sound IDs can be played.
            soundPool.release();
        }
    }

    @Override
    public void notifyDataChanged() {
        if (adapter!=null) {
            // Each refresh runs the contacts query again, and changeCursor closes the previous
            // cursor.
            adapter.changeCursor(getCursor());
        }
    }

    @Override
    public void showToast(String string){
        Toast.makeText(getActivityContext(),string,Toast.LENGTH_SHORT).show();
    }

    // -----------------------------------------------------------------------
	// Inner Class
	
	public class AdapterContact extends CursorAdapter {

        public AdapterContact(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Row layouts are inflated here rather than by the presenter. The presenter only fills
			// them in bindView.
			return LayoutInflater.from(context).inflate(R.layout.fragment_contact_item, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
            mPresenter.bindView(view,context,cursor);
            // Rows are recycled, so the click listener is set again on every bind.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   mPresenter.onItemClicked(v);
                }
            });
		}

	}
	
}
