/*
 * Keeps a BlockCallReceiver registered for phone-state and boot broadcasts while the service runs,
 * so calls can be screened without an activity open.
 */
package studio.drateza.peter.callblocker_blacklist.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

public class ServiceBlockCall extends Service {

    /**
     * Request code for the PendingIntent that BlockCallReceiver puts on its blocked-call
     * notification.
     */
    static final int NOTIFICATION_REQUEST_CODE = 123;
    private BroadcastReceiver mReceiver;

    public ServiceBlockCall() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mReceiver = new BlockCallReceiver();
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        this.registerReceiver(mReceiver, filter);
        // START_STICKY asks the system to restart the service after killing it, which registers
        // the receiver again.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(mReceiver);
    }
}
