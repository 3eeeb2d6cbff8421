/*
 * Decides whether the app runs in an emulator from file paths, the kernel tty driver list,
 * telephony identifiers, Build properties, the Bluetooth adapter, the light sensor and CPU text.
 * isEmulator runs eleven such checks in a fixed order and returns true at the first that reports
 * true. The static checks can also be called on their own. Most checks catch exceptions, pass them
 * to DebugLog.exception and report false, so a probe that fails counts as evidence against an
 * emulator.
 */
package org.vellevio.devicefp;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 检测是否运行在模拟器中
 */

public class DeviceChecker {
    /**
     * The existence of either path is enough for hasQemuSocket to report true.
     */
    private static String[] qemuSocketPaths = {"/dev/socket/qemud", "/dev/qemu_pipe"};//模拟器qemu socket
    private static String[] qemuFilePaths = {"/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props"};// 模拟器关键文件
    /**
     * Each name is matched as a substring anywhere in the text of /proc/tty/drivers.
     */
    private String[] emulatorDrivers = {"goldfish"}; // 模拟器驱动名
    /**
     * Compared without regard to case against getLine1Number. A null or unlisted number gives
     * false.
     */
    private String[] fakePhoneNumbers = {
            "15555215554", "15555215556", "15555215558", "15555215560", "15555215562", "15555215564",
            "15555215566", "15555215568", "15555215570", "15555215572", "15555215574", "15555215576",
            "15555215578", "15555215580", "15555215582", "15555215584"};// 模拟器的手机号
    private String[] fakeDeviceIds = {"000000000000000"}; // 模拟器设备id
    private String[] fakeSubscriberIds = {"310260000000000"};// 模拟器IMSI

    /**
     * Only File.exists is tested, so a path the app cannot read still counts. A SecurityException
     * from exists is caught and yields false.
     */
    public static boolean hasQemuSocket() {
        try {
            for (String pipe : qemuSocketPaths) {
                File qemu_socket = new File(pipe);
                if (qemu_socket.exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            DebugLog.exception(e);
        }
        return false;
    }

    public static Boolean hasQemuFile() {
        try {
            for (String path : qemuFilePaths) {
                File qemu_file = new File(path);
                if (qemu_file.exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            DebugLog.exception(e);
        }
        return false;
    }

    /**
     * Any one of the fourteen conditions makes the result true. For example, a FINGERPRINT
     * beginning "generic/" matches startsWith("generic"). A null Build field throws inside the
     * try, so the method returns false.
     */
    public static Boolean isEmulatorBuild(Context context) {
        try {
            String BRAND = Build.BRAND;
            String DEVICE = Build.DEVICE;
            String HARDWARE = Build.HARDWARE;
            String MODEL = Build.MODEL;
            String PRODUCT = Build.PRODUCT;
            String FINGERPRINT = Build.FINGERPRINT;
            return BRAND.equals("generic") ||
                    DEVICE.equals("generic") ||
                    MODEL.equals("sdk") ||
                    PRODUCT.equals("sdk") ||
                    HARDWARE.equals("goldfish") ||
                    FINGERPRINT.startsWith("generic") ||
                    FINGERPRINT.toLowerCase().contains("vbox") ||
                    FINGERPRINT.toLowerCase().contains("test-keys") ||
                    MODEL.contains("google_sdk") ||
                    MODEL.contains("Emulator") ||
                    MODEL.contains("Android SDK built for x86") ||
                    Build.MANUFACTURER.contains("Genymotion") ||
                    (BRAND.startsWith("generic") && DEVICE.startsWith("generic")) ||
                    "google_sdk".equals(PRODUCT);
        } catch (Exception e) {
            DebugLog.exception(e);
        }

        return false;
    }

    /**
     * Runs cat on /proc/cpuinfo, joins the output lines with no separator and lowercases the whole
     * text. result is assigned only after the loop finishes. So a process that cannot start, a
     * line over 102,400 characters, or any other Throwable leaves the empty string.
     */
    public static String readCpuInfo() {
        String result = ""; // 返回值
        BufferedReader br = null;//读取命令输出
        java.lang.Process process = null;
        try {
            String[] command = new String[]{"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder processBuilder = new ProcessBuilder(command);

            //执行命令
            process = processBuilder.start();//执行命令
            StringBuffer sb = new StringBuffer();
            br = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));

            String str = "";
            while ((str = br.readLine()) != null) {
                if (str.length() > 1024 * 100) {
                    throw new Exception("input str is too long");
                }
                sb.append(str);
            }
            result = sb.toString().toLowerCase(); // 加工处理
        } catch (Throwable ex) {
            DebugLog.exception(ex);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    DebugLog.exception(e);
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    // 检查cpu信息中是否含有intel或amd
    public static boolean isIntelOrAmdCpu() {
        // An empty string from readCpuInfo contains neither word, so a failed read gives false.
        String result = readCpuInfo();
        if (result.contains("intel") || result.contains("amd")) {
            return true;
        }
        return false;
    }

    /**
     * Matches the operator name "android" in any letter case. There is no try block, so an
     * exception from the telephony lookup reaches the caller, including isEmulator.
     */
    public static boolean isAndroidOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator_name = telephonyManager.getNetworkOperatorName();
        if (operator_name.toLowerCase().equals("android")) {
            return true;
        }
        return false;
    }

    /**
     * A missing SensorManager is treated as having the sensor and returns false. Only a manager
     * with no default light sensor returns true.
     */
    public static Boolean lacksLightSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return false;
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null) {
            return true;
        }
        return false;
    }

    /**
     * The first true ends the call. Later probes, including starting the cpuinfo process, run only
     * when every earlier one is false. False comes back only after all eleven report false.
     */
    public boolean isEmulator(Context context) {
        if (hasQemuSocket()) {
            return true;
        }

        if (hasGoldfishDriver()) {
            return true;
        }

        if (hasQemuFile()) {
            return true;
        }

        if (hasFakePhoneNumber(context)) {
            return true;
        }
        if (hasFakeDeviceId(context)) {
            return true;
        }
        if (hasFakeSubscriberId(context)) {
            return true;
        }

        if (DeviceChecker.isEmulatorBuild(context)) {
            return true;
        }

        if (DeviceChecker.isAndroidOperator(context)) {
            return true;
        }

        if (hasNoBluetoothName()) {
            return true;
        }

        if (DeviceChecker.lacksLightSensor(context)) {
            return true;
        }

        if (DeviceChecker.isIntelOrAmdCpu()) {
            return true;
        }

        return false;
    }


    /**
     * checks if the emulator has an goldfish driver
     *
     * @return true if it does
     */
    public Boolean hasGoldfishDriver() { // 读取/proc/tty/drivers文件，检测模拟器关键字
        InputStream in = null;
        File file = new File("/proc/tty/drivers");

        // A missing or unreadable file skips the search, and the method returns false.
        if (file.exists() && file.canRead()) {
            // proc files report a length of zero, so the file is read to its end. Bytes are
            // decoded with the platform default charset before the substring search.
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // The inner catch handles read errors and the outer one a failure to open. In both
            // cases data keeps whatever bytes were read before the error.
            try {
                in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[1024];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        data.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    DebugLog.exception(e);
                }
            } catch (IOException e) {
                DebugLog.exception(e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        DebugLog.exception(e);
                    }
                }
            }

            // After a partial read, the driver search still runs on the bytes gathered so far.
            String content = data.toString();

            for (String device : emulatorDrivers) {
                if (content.indexOf(device) != -1) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * checks if the phone has a fake phone number
     *
     * @return true if it does
     */
    public@SuppressLint({"MissingPermission", "HardwareIds"})
    Boolean hasFakePhoneNumber(Context context) {
        // Without the phone-state permission, getLine1Number can throw SecurityException. It is
        // caught here and yields false.
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);

            String phone_number = mTelephonyMgr.getLine1Number();

            for (String number : fakePhoneNumbers) {
                if (number.equalsIgnoreCase(phone_number)) {
                    return true;
                }
            }
        } catch (Exception e) {
            DebugLog.exception(e);
        }
        return false;
    }

    /**
     * 获取IMEI,检查是否模拟器
     *
     * @return true if has fake device
     */
    public@SuppressLint("MissingPermission")
    Boolean hasFakeDeviceId(Context context) {
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            // The device id is compared with the single listed id, ignoring case. A null id never
            // matches, because equalsIgnoreCase returns false for null.
            String device_id = mTelephonyMgr.getDeviceId();

            for (String id : fakeDeviceIds) {
                if (id.equalsIgnoreCase(device_id)) {
                    return true;
                }
            }
        } catch (Exception e) {
            DebugLog.exception(e);
        }

        return false;
    }

    /**
     * 获取IMSI,检查是否模拟器
     *
     * @return true if has fake subscriberId
     */
    public@SuppressLint({"MissingPermission", "HardwareIds"})
    Boolean hasFakeSubscriberId(Context context) {
        // getSystemService runs outside the try, so only exceptions from getSubscriberId onward
        // are caught.
        TelephonyManager mTelephonyMgr = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imsi = mTelephonyMgr.getSubscriberId();

            for (String id : fakeSubscriberIds) {
                if (id.equalsIgnoreCase(imsi)) {
                    return true;
                }
            }
        } catch (Exception e) {
            DebugLog.exception(e);
        }

        return false;
    }

    /**
     * Returns true when there is no Bluetooth adapter, or when the adapter name is null or empty.
     * An exception, such as a SecurityException from getName, goes to DebugLog.exception and gives
     * false.
     */
    public boolean hasNoBluetoothName() {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                return true;
            }
            if (TextUtils.isEmpty(bluetoothAdapter.getName())) {
                return true;
            }
        } catch (Exception e) {
            DebugLog.exception(e);
        }
        return false;
    }

}
