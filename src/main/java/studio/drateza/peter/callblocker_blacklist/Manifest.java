/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package studio.drateza.peter.callblocker_blacklist;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "studio.drateza.peter.callblocker_blacklist.permission.C2D_MESSAGE";
    }
}
