/*
 * Shows the blacklist as a list whose cursor comes from the presenter, and hands row inflation,
 * binding and row clicks to that presenter. onCreateView first obtains a presenter through
 * setupMVP, either a new one wired to a new model or the one kept in StateMaintainer, and only
 * then builds the adapter from mPresenter.getCursor(). The presenter calls back into this fragment
 * to swap in a fresh cursor through notifyListDataChanged, and to show toasts and dialogs.
 * onDestroy detaches the cursor and then notifies the presenter.
 */
package studio.drateza.peter.callblocker_blacklist.mvp.view;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import studio.drateza.peter.callblocker_blacklist.R;
import studio.drateza.peter.callblocker_blacklist.common.StateMaintainer;
import studio.drateza.peter.callblocker_blacklist.mvp.BlacklistMVP;
import studio.drateza.peter.callblocker_blacklist.mvp.model.BlacklistModel;
import studio.drateza.peter.callblocker_blacklist.mvp.presenter.BlacklistPresenter;
import studio.drateza.peter.callblocker_blacklist.util.analytics.AnalyticsApplication;

/**
 * @ingroup View
 * 
 * 作用：展示黑名单列表，并把列表项的点击交给 presenter 处理
 * */
public class FragmentBlacklist extends Fragment
        implements BlacklistMVP.RequiredViewOps {

    // for analytics
    Tracker mTracker;
    
	/** 持有 presenter 的引用 */
    private BlacklistMVP.ProvidedPresenterOps mPresenter;
    /** 管理 configuration change */
	private StateMaintainer mStateMaintainer;
    
	/**
	 * Null until onCreateView runs, which is why notifyListDataChanged checks it before swapping
	 * cursors.
	 */
	private AdapterBlacklist adapter;

	// -----------------------------------------------------------------
    // Interface Methods

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // Note: do the initialization before the inflating.
        mStateMaintainer = new StateMaintainer(getFragmentManager(), getClass().getName());
        // mPresenter is null until setupMVP returns, and the adapter built below needs its cursor.
        setupMVP();

		View view = inflater.inflate(R.layout.fragment_blacklist, container,
				false);

		ListView list = (ListView) view.findViewById(R.id.lv_blacklist);
        // autoRequery is false, so the list changes only when notifyListDataChanged hands the
        // adapter a new cursor.
        adapter = new AdapterBlacklist(getActivity(),mPresenter.getCursor(),false);
		list.setAdapter(adapter);

		return view;
	}

    // Creates the presenter and model on first run, otherwise reuses the retained presenter
    private void setupMVP() {
        // The presenter and model reference each other: the model gets the presenter in its
        // constructor and the presenter gets the model through setModel. Both are stored so a
        // later instance of this fragment can find them.
        if (mStateMaintainer.firstTimeIn()) {
            final BlacklistPresenter presenter = new BlacklistPresenter(this);
            final BlacklistModel model = new BlacklistModel(presenter);
            presenter.setModel(model);

            // assign to the presenter field in FragmentBlacklist
            mPresenter = presenter;

            mStateMaintainer.put(presenter);
            mStateMaintainer.put(model);
            Log.i("mvp","first time");

        } else {
            // The retained presenter is looked up by BlacklistPresenter's class name. setView
            // points it at this new fragment so its callbacks reach the current view.
            mPresenter = (BlacklistMVP.ProvidedPresenterOps) mStateMaintainer
                    .get(BlacklistPresenter.class.getName());

            // Set the new View after config change
            mPresenter.setView(this);
            Log.i("mvp", "second time");
        }
    }

    @Override
    public Context getActivityContext() {
        return getActivity();
    }

    @Override
    public Context getAppContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    public void showToast(String str){
        Toast.makeText(getActivity(),str,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showDialog(Dialog dialog){
        dialog.show();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // changeCursor(null) closes the adapter's current cursor before the presenter is told the
        // fragment is being destroyed.
        adapter.changeCursor(null);
        mPresenter.onDestroy(true);
    }

    @Override
    public void notifyListDataChanged() {
        if (adapter!=null) {
            // changeCursor closes the cursor it replaces, so each refresh asks the presenter for a
            // new cursor instead of reusing the old one.
            adapter.changeCursor(mPresenter.getCursor());
        }
    }
    
    // ----------------------------------------------------------------
    // Inner Class

    /** 把列表项的点击事件传递给 presenter */
    public class AdapterBlacklist extends CursorAdapter {

        public AdapterBlacklist(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Row layouts are chosen and inflated by the presenter, so this adapter holds no
            // layout logic of its own.
            return mPresenter.inflateListviewItem(context,cursor,parent);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            mPresenter.bindView(view,context,cursor);
            // bindView also runs when a row view is recycled, so the listener is set again on
            // every bind, and the presenter gets the clicked row view.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.onItemClicked(v);
                }
            });
        }

    }
}
