package studio.drateza.peter.callblocker_blacklist.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v7.app.NotificationCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import studio.drateza.peter.callblocker_blacklist.R;
import studio.drateza.peter.callblocker_blacklist.database.Contact;
import studio.drateza.peter.callblocker_blacklist.database.DAO;
import studio.drateza.peter.callblocker_blacklist.mvp.view.MainActivity;

/**
 * Handles boot and phone-state broadcasts. On ringing, it hangs up numbers that match the block
 * rules and records each blocked call as a History entry.
 */
public class BlockCallReceiver extends BroadcastReceiver {
    public static final String TAG = "PhoneStateReceiver";
    /**
     * This is static because a receiver declared in the manifest gets a new instance for each
     * broadcast, so an instance field would start at zero every time.
     */
    public static long lastTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignore broadcasts arriving within 3 seconds of the last ringing one
        if (System.currentTimeMillis() - lastTime < 3000) {
            return;
        }
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            context.startService(new Intent(context, ServiceBlockCall.class));
        }
        if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            Log.d(TAG, "Call State = " + phoneState);

            if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                Log.d(TAG, "Idle");
            } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                // Only ringing starts the window, so an idle or boot broadcast just before a call
                // does not drop it.
                lastTime = System.currentTimeMillis();
                String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                checkBlocked(context, phoneNumber);
            } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                Log.d(TAG, "Off-hook");
            }
        }
    }

    // Hangs up the current call through the hidden ITelephony interface via reflection, and
    // tells whether it did
    private boolean endCall(Context context) {
        try {
            TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The lookup uses the runtime class, so getDeclaredMethod searches the concrete
            // TelephonyManager class.
            Class clazzTelephony = Class.forName(telephonyService.getClass().getName());
            Method methodGetITelephony = clazzTelephony.getDeclaredMethod("getITelephony");
            // getITelephony is not public, so access has to be forced before it can be invoked.
            methodGetITelephony.setAccessible(true);
            Object telephonyInterface = methodGetITelephony.invoke(telephonyService);
            Class clazzITelephony = Class.forName(telephonyInterface.getClass().getName());
            Method methodEndCall = clazzITelephony.getDeclaredMethod("endCall");
            methodEndCall.invoke(telephonyInterface);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The "unknown" rule does not depend on the stored rows: the caller is checked last as a row
     * of its own, so with no stored rows it still applies, and History names the caller by its
     * number unless a blacklist row matched first.
     */
    private void checkBlocked(Context context, String phoneNumber) {
        Log.i("checkBlocked", System.currentTimeMillis() + "");
        DAO dao = new DAO(context);
        ArrayList<Contact> contacts = dao.getAllContacts();
        contacts.add(new Contact(phoneNumber, phoneNumber, 0L, "Unknown"));
        for (Contact contact : contacts) {
            if (isBlocked(context, contact, phoneNumber)) {
                // A call that could not be ended is neither recorded nor announced as blocked.
                if (!endCall(context)) {
                    break;
                }
                if (dao.insertContact(new Contact(contact.name, phoneNumber, System.currentTimeMillis(), Contact.TYPE_HISTORY)) > 0) {
                    notifyHistoryChanged(context);
                }
                showNotification(context, dao);
                // Stops after the first match, so each call gives one hang-up, one History row and
                // one notification.
                break;
            }
        }
    }

    private void notifyHistoryChanged(Context context) {
        // The action is this class's full name, so listeners must register for exactly that
        // string.
        Intent intent = new Intent(BlockCallReceiver.class.getName());
        context.sendBroadcast(intent);
    }

    private boolean isBlocked(Context context, Contact contact, String phoneNumber) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // && binds tighter than ||, so this is (blacklist on, Blacklist type, number match) or
        // (unknown on, the caller's own row, caller not in contacts). Blacklist defaults on and
        // unknown defaults off.
        return preferences.getBoolean("blacklist", true) && contact.type.equals(Contact.TYPE_BLACKLIST) && PhoneNumberUtils.compare(contact.number, phoneNumber)
                || preferences.getBoolean("unknown", false) && contact.type.equals("Unknown") && !isInContact(context, phoneNumber);
    }

    private void showNotification(Context context, DAO dao) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MainActivity.class.getName(), "notification");
        int count = 0;
        ArrayList<Contact> contacts = dao.getAllContacts();
        for (Contact contact : contacts) {
            // 24 * 3600 * 1000 = 86,400,000 ms, which fits in an int. The count includes the row
            // just inserted.
            if (contact.type.equals(Contact.TYPE_HISTORY) && System.currentTimeMillis() - contact.time < 24 * 3600 * 1000) {
                count++;
            }
        }
        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.noti_blocked_call))
                .setContentText(count + " " + context.getString(R.string.noti_content_text))
                .setSmallIcon(R.drawable.ic_block)
                .setContentIntent(PendingIntent.getActivity(context, ServiceBlockCall.NOTIFICATION_REQUEST_CODE, intent, 0))
                .build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id means each block replaces the previous notification instead of adding
        // another.
        notificationManager.notify(99, notification);
    }

    private boolean isInContact(Context context, String phoneNumber) {
        Uri contactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String projection[] = {ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor contactsCursor = context.getContentResolver().query(contactsUri, projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE NOCASE ASC");
        try {
            while (contactsCursor.moveToNext()) {
                String phoneNum = contactsCursor.getString(contactsCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Compared as the blacklist rule compares, so the same number in another format
                // still counts as in contacts.
                if (PhoneNumberUtils.compare(phoneNum, phoneNumber))
                    return true;
            }
        } finally {
            contactsCursor.close();
        }
        return false;
    }
}
