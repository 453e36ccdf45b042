/*
 * Shows call history in a list whose cursor comes from the presenter, with a header row holding a
 * delete button. onCreateView sets up the presenter first, then builds the header and the list,
 * and adds the header before attaching the adapter. A click on the header's button goes to
 * presenter.onItemClicked. A click on a row's delete button reads a time tag from that row and
 * passes it to deleteHistory. The presenter refreshes the list through notifyListDataChanged, and
 * onDestroy detaches the cursor before notifying the presenter.
 */
package studio.drateza.peter.callblocker_blacklist.mvp.view;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import studio.drateza.peter.callblocker_blacklist.R;
import studio.drateza.peter.callblocker_blacklist.common.StateMaintainer;
import studio.drateza.peter.callblocker_blacklist.mvp.HistoryMVP;
import studio.drateza.peter.callblocker_blacklist.mvp.model.HistoryModel;
import studio.drateza.peter.callblocker_blacklist.mvp.presenter.HistoryPresenter;
import studio.drateza.peter.callblocker_blacklist.util.analytics.AnalyticsApplication;

public class FragmentHistory extends Fragment implements HistoryMVP.RequiredViewOps {

    // for analytics
    Tracker mTracker;

    private HistoryMVP.ProvidedPresenterOps mPresenter;
    private StateMaintainer mStateMaintainer;

    /**
     * Null until onCreateView runs, which is why notifyListDataChanged checks it.
     */
    private AdapterHistory adapter;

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
        // mPresenter must be set before the header listener can fire and before the adapter asks
        // it for a cursor.
        setupMVP();

        // Inflated with no parent, because the ListView takes ownership of the header when
        // addHeaderView is called.
        View headerView = LayoutInflater.from(getActivityContext()).inflate(R.layout.fragment_history_header,null);
        ImageButton btnDelete = (ImageButton) headerView.findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.onItemClicked(view);
            }
        });

        View view = inflater.inflate(R.layout.fragment_history, container,false);

        ListView list = (ListView) view.findViewById(R.id.lv_history);
        // The header is added before setAdapter, because older platform releases reject
        // addHeaderView once an adapter is set. It also takes list position 0, shifting every data
        // row down by one.
        list.addHeaderView(headerView);
        adapter = new AdapterHistory(getActivity(), mPresenter.getCursor(), false);
        list.setAdapter(adapter);

        return view;
    }

    // Creates the presenter and model on first run, otherwise reuses the retained presenter
    private void setupMVP() {
        // On first entry a presenter and model are created, linked both ways and stored. Later
        // entries fetch the presenter by HistoryPresenter's class name and rebind it to this
        // fragment.
        if (mStateMaintainer.firstTimeIn()) {
            final HistoryPresenter presenter = new HistoryPresenter(this);
            final HistoryModel model = new HistoryModel(presenter);
            presenter.setModel(model);

            // assign to the presenter field in FragmentHistory
            mPresenter = presenter;

            mStateMaintainer.put(presenter);
            mStateMaintainer.put(model);
        } else {
            mPresenter = (HistoryMVP.ProvidedPresenterOps) mStateMaintainer
                    .get(HistoryPresenter.class.getName());

            // Set the new View after config change
            mPresenter.setView(this);
        }
    }


    @Override
    public Context getActivityContext() {
        return getActivity();
    }


    @Override
    public Context getAppContext() {
        return getActivityContext().getApplicationContext();
    }

    @Override
    public void showToast(String string) {
        // Uses the application context, so the toast does not depend on the activity.
        Toast.makeText(getAppContext(), string, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showDialog(Dialog dialog) {
        dialog.show();
    }

    @Override
    public void notifyListDataChanged() {
        if (adapter != null) {
            // changeCursor closes the old cursor, so each refresh asks the presenter for a new
            // one.
            adapter.changeCursor(mPresenter.getCursor());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the adapter's cursor before the presenter is told about destruction.
        adapter.changeCursor(null);
        mPresenter.onDestroy();
    }

    // --------------------------------------------------------------------------
    // Inner class

    public class AdapterHistory extends CursorAdapter {

        public AdapterHistory(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Row layouts come from the presenter.
            return mPresenter.inflateListviewItem(context, cursor, parent);
        }

        @Override
        public void bindView(final View view, Context context, Cursor cursor) {
            mPresenter.bindView(view, context, cursor);
            // The listener goes on the row's own delete button and is set again on each bind,
            // because rows are recycled. view is final so the listener reads the tag of the row it
            // belongs to at click time.
            view.findViewById(R.id.btn_delete_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // presenter.bindView must have stored a Long tag on tv_time. A missing tag
                    // makes the unboxing throw NullPointerException, and a tag of another type
                    // throws ClassCastException.
                    long time = (Long) view.findViewById(R.id.tv_time).getTag();
                    mPresenter.deleteHistory(time);
                }
            });

        }

    }
}
