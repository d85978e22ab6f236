/*
 * getSDKAppID wraps its ConfigParameters in a one-element array for getDeviceData, which casts it
 * back and returns the values AdyenConfigParameters holds under DEVICE_PARAMETER_BLOCK_LIST. The
 * two static counters are shared by all callers and rewritten on each call, but the returned
 * collection never depends on them.
 */
package atd.h;

import com.adyen.threeds2.parameters.ConfigParameters;
import com.adyen.threeds2.util.AdyenConfigParameters;

import java.util.Collection;

/* Reads the device parameter block list from ConfigParameters */
public final class getSDKTransactionID {
    private static int getDeviceData = 1;
    private static int getSDKTransactionID;

    public static Object getDeviceData(Object[] arguments, int first, int second, int timestamp) {
        ConfigParameters configParameters = (ConfigParameters) arguments[0];
        // Scrambles the internal counters before and after the lookup; the parities are not used
        int counter = getSDKTransactionID;
        int shared = counter & 0x27;
        int merged = counter ^ 0x27 | shared;
        int sum = (shared ^ merged) + ((merged & shared) << 1);
        // The bit steps add 39 to the counter, so this stores (counter + 39) % 128; starting from
        // 0 it becomes 39.
        getDeviceData = sum % 128;
        int parity = sum % 2;
        Collection<String> paramValues = AdyenConfigParameters.getParamValues(configParameters,
                AdyenConfigParameters.DEVICE_PARAMETER_BLOCK_LIST);
        int nextCounter = getDeviceData;
        // The same kind of steps add 5, so 39 becomes 44. Both counters stay within 0 to 127.
        int next = (-1 << 1) - (0xffffffff ^ (nextCounter & 6) + (nextCounter | 6));
        getSDKTransactionID = next % 128;
        int nextParity = next % 2;
        return paramValues;
    }

    public static Collection<String> getSDKAppID(ConfigParameters configParameters) {
        return (Collection) getDeviceData(new Object[]{configParameters}, 572501821, -572501821,
                (int) System.currentTimeMillis());
    }
}
