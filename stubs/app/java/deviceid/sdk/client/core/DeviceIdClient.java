/*
 * Stand-in for the device-id SDK's client (outside code no registry serves): it hands out one
 * random id per process, made on the first call, where the real SDK would register the device.
 */
package deviceid.sdk.client.core;

import java.util.UUID;

public class DeviceIdClient {
    private static String deviceId;

    public static synchronized String getDeviceId() {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        return deviceId;
    }
}
