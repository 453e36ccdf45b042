/*
 * Keeps a presenter and its model alive while the screen that made them is rebuilt. firstTimeIn
 * either finds the retained StateFragment by its tag or adds an empty one, and put and get then
 * write and read that fragment's map. firstTimeIn must run before put or get, because it is the
 * only method that sets mStateFragment.
 */
package studio.drateza.peter.callblocker_blacklist.common;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Keeps objects, such as a presenter and its model, across the recreation of the screen that
 * made them. They are held in a headless fragment that is retained and found again by its tag.
 */
public class StateMaintainer {

    private final FragmentManager mFragmentManager;

    private final String mTag;

    private StateFragment mStateFragment;

    public StateMaintainer(FragmentManager fragmentManager, String tag) {
        mFragmentManager = fragmentManager;
        mTag = tag;
    }

    /**
     * True when no state is kept under this tag yet. An empty one is then added for put.
     */
    public boolean firstTimeIn() {
        mStateFragment = (StateFragment) mFragmentManager.findFragmentByTag(mTag);
        if (mStateFragment != null) {
            return false;
        }
        // The add is only committed, not run at once, so the new fragment is kept here directly
        // and not looked up again.
        mStateFragment = new StateFragment();
        mFragmentManager.beginTransaction().add(mStateFragment, mTag).commit();
        return true;
    }

    /**
     * Stores the object under its class name.
     */
    public void put(Object object) {
        // A second object of the same class replaces the first.
        mStateFragment.mData.put(object.getClass().getName(), object);
    }

    public Object get(String key) {
        return mStateFragment.mData.get(key);
    }

    public static class StateFragment extends Fragment {

        private final HashMap<String, Object> mData = new HashMap<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retained, so this instance and its map outlive a configuration change instead of
            // being rebuilt with the activity.
            setRetainInstance(true);
        }
    }
}
