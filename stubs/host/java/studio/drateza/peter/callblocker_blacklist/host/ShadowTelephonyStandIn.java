/*
 * Shadows TelephonyManager so getITelephony yields a proxy that counts endCall invocations, which
 * getCallsEnded reads and reset clears.
 */
package studio.drateza.peter.callblocker_blacklist.host;

import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for the device's phone service, which Robolectric lacks: TelephonyManager keeps
 * Robolectric's behaviour, and its hidden getITelephony gives a phone whose endCall hangs up and
 * counts the calls ended. Every other ITelephony call answers the type's empty value.
 */
@Implements(TelephonyManager.class)
public class ShadowTelephonyStandIn extends ShadowTelephonyManager {

    /** The method that SDK 35's ITelephony no longer declares. */
    public interface EndCall {
        boolean endCall();
    }

    private static int callsEnded;

    public static int getCallsEnded() {
        return callsEnded;
    }

    public static void reset() {
        callsEnded = 0;
    }

    @Implementation
    protected static ITelephony getITelephony() {
        return (ITelephony) Proxy.newProxyInstance(ShadowTelephonyStandIn.class.getClassLoader(),
                new Class<?>[] {ITelephony.class, EndCall.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // endCall only counts and reports success, and no call actually ends,
                        // unlike a real phone service.
                        if (method.getName().equals("endCall")) {
                            callsEnded++;
                            return true;
                        }
                        Class<?> type = method.getReturnType();
                        return type == boolean.class ? Boolean.FALSE
                                : type.isPrimitive() && type != void.class ? 0 : null;
                    }
                });
    }
}
