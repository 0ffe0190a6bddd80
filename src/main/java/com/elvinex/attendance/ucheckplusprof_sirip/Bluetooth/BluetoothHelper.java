/*
 * Wraps the device's default Bluetooth adapter in a singleton that is created on first use, and
 * runs a blocking search for named devices. scanBluetoothDevice polls until the adapter is on. It
 * then starts classic discovery, a pre-Lollipop LE scan or a Lollipop LE scan, depending on which
 * callback is passed. Finally it polls the shared currentlyConnected map for any target key.
 * BluetoothScanCallback builds the matching broadcast receiver or scan callback, which writes
 * found devices into the map it is given. For classic discovery the key is the device address; for
 * LE scans it is the cleaned device name. The caller must pass getCurrentlyConnected() to
 * BluetoothScanCallback and register or pass its callback for results to show up; stopping a scan
 * is left to cancelDiscovery.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Bluetooth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.elvinex.attendance.ucheckplusprof_sirip.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BluetoothHelper {

    private static BluetoothHelper instance = null;
    /**
     * Milliseconds to wait for the adapter to report enabled; with LOOP_TIME of 100 this allows 20
     * sleeps before scanBluetoothDevice gives up with code 1.
     */
    private final int ENABLE_TIMEOUT_TIME = 2000;
    /**
     * Milliseconds a started scan may run without a target match; with LOOP_TIME of 100 this is 70
     * sleeps before scanBluetoothDevice returns code 3.
     */
    private final int SCAN_TIMEOUT_TIME = 7000;
    private final int LOOP_TIME = 100;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Found devices, filled by the BluetoothScanCallback handlers and read by the polling loop in
     * scanBluetoothDevice; wrapped in synchronizedMap because both sides touch it.
     */
    private Map<String, BluetoothDevice> currentlyConnected;

    private BluetoothHelper() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        currentlyConnected = Collections.synchronizedMap(new HashMap<String, BluetoothDevice>());
    }

    /**
     * Builds the helper on the first call and returns that same object afterwards.
     */
    public static BluetoothHelper getInstance() {
        if (instance == null)
            instance = new BluetoothHelper();
        return instance;
    }

    /**
     * NEW_BLE needs both the LE system feature and API 21 or later; LE on an older API gives BLE;
     * a null context or no LE feature gives NORMAL.
     */
    public BluetoothType getBluetoothDeviceType(Context context) {
        if (context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                return BluetoothType.NEW_BLE;
            else
                return BluetoothType.BLE;
        else
            return BluetoothType.NORMAL;
    }

    public BluetoothAdapter getmBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public boolean bluetoothIsEnabled() {
        // False on devices with no adapter, where getDefaultAdapter yields null.
        return (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled());
    }

    public boolean enableBluetoothAdapter() {
        // Calls enable() only when the adapter is off; enable() starts switching on
        // asynchronously, which is why scanBluetoothDevice still polls bluetoothIsEnabled
        // afterwards.
        return (mBluetoothAdapter != null && (bluetoothIsEnabled() || mBluetoothAdapter.enable()));
    }

    public boolean disableBluetoothAdapter() {
        // Stays false without calling disable() when the adapter is already off or absent.
        boolean result = false;
        if (bluetoothIsEnabled()) {
            // Tries disable() at most twice: the loop ends on a true return, after the second
            // false return, or at a second exception (i == 1).
            for (int i = 0; !result && i < 2; i++) {
                try {
                    result = mBluetoothAdapter.disable();
                } catch (Exception e) {
                    if (i == 1)
                        break;
                }
            }
        }
        return result;
    }

    public String getBluetoothMacAddress() {
        // Needs a device with an adapter, since mBluetoothAdapter is dereferenced without a null
        // check.
        return mBluetoothAdapter.getAddress();
    }

    public ArrayList<String> getBondedBluetoothInfo() {
        // Same precondition as getBluetoothMacAddress; one entry is added per bonded device, so
        // two devices with the same name give duplicate entries.
        Set<BluetoothDevice> bondedDeviceSet = mBluetoothAdapter.getBondedDevices();
        ArrayList<String> bondedDeviceNameList = new ArrayList<>();
        for (BluetoothDevice bondedDevice : bondedDeviceSet)
            bondedDeviceNameList.add(bondedDevice.getName());
        return bondedDeviceNameList;
    }

    public boolean startDiscovery() {
        ULog.i("startDiscovery started at normal ");
        // Classic discovery reports devices through ACTION_FOUND broadcasts, which the NORMAL
        // receiver in BluetoothScanCallback handles.
        return (bluetoothIsEnabled() && mBluetoothAdapter.startDiscovery());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean startDiscovery(BluetoothAdapter.LeScanCallback callback) {
        boolean result = false;
        if (bluetoothIsEnabled()) {
            ULog.i("startDiscovery started at 4.3+ ");
            // The boolean returned by startLeScan is not checked; true is reported whenever the
            // adapter was on.
            mBluetoothAdapter.startLeScan(callback);
            result = true;
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean startDiscovery(ScanCallback callback) {
        boolean result = false;
        BluetoothLeScanner scanner;
        if (bluetoothIsEnabled()) {
            // The LE scanner is null while the adapter is off, so a null check guards the start.
            scanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                ULog.i("startDiscovery started at 5.0+ ");
                // An empty filter list reports every advertising device; low-latency mode trades
                // battery for faster results.
                scanner.startScan(new ArrayList<ScanFilter>(), new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), callback);
                result = true;
            }
        }
        return result;
    }

    public boolean cancelDiscovery() {
        return (bluetoothIsEnabled() && mBluetoothAdapter.cancelDiscovery());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean cancelDiscovery(BluetoothAdapter.LeScanCallback callback) {
        boolean result = false;
        if (bluetoothIsEnabled()) {
            mBluetoothAdapter.stopLeScan(callback);
            result = true;
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean cancelDiscovery(ScanCallback callback) {
        boolean result = false;
        BluetoothLeScanner scanner;
        if (bluetoothIsEnabled()) {
            scanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(callback);
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns the live map itself; pass it to BluetoothScanCallback so scanBluetoothDevice can see
     * what the callbacks find.
     */
    public Map<String, BluetoothDevice> getCurrentlyConnected() {
        return currentlyConnected;
    }

    public int scanBluetoothDevice(List<String> targetDeviceNameList) {
        return scanBluetoothDevice(targetDeviceNameList, null, null);
    }

    public int scanBluetoothDevice(List<String> targetDeviceNameList, BluetoothAdapter.LeScanCallback callback) {
        return scanBluetoothDevice(targetDeviceNameList, callback, null);
    }

    public int scanBluetoothDevice(List<String> targetDeviceNameList, ScanCallback callback) {
        return scanBluetoothDevice(targetDeviceNameList, null, callback);
    }

    /**
     * Blocks the calling thread for up to about 9 s. Returns 0 when a target key appears, 1 when
     * the adapter is not on within ENABLE_TIMEOUT_TIME, 2 when the scan could not start, and 3
     * when no target appears within SCAN_TIMEOUT_TIME.
     */
    private int scanBluetoothDevice(List<String> targetDeviceNameList, BluetoothAdapter.LeScanCallback callback, ScanCallback scanCallback) {
        boolean isBluetoothEnable;
        int elapsedTime = LOOP_TIME;
        int returnCode = 0;

        // 1. 블루투스 어댑터 정상적으로 켜졌는지 확인
        do{
            isBluetoothEnable = bluetoothIsEnabled();
            // elapsedTime counts 100, 200, and so on, one step per pass; the check first exceeds
            // 2000 at 2100 on the 21st pass, after 20 sleeps of 100 ms. An adapter that turns on
            // in time still costs at least one sleep.
            if (elapsedTime > ENABLE_TIMEOUT_TIME) {
                return 1;
            }
            try {
                Thread.sleep(LOOP_TIME);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop keeps counting as if the full sleep had
                // passed.
                e.printStackTrace();
            }
            elapsedTime += LOOP_TIME;

        }while(!isBluetoothEnable);

        // 2. 스캔시작
        boolean scanStarted = false;
        // The public overloads pass at most one non-null callback; if both were non-null no branch
        // would match and the result would be 2.
        if (callback == null && scanCallback == null) {
            if (startDiscovery()) {
                scanStarted = true;
            }
        } else if (callback != null && scanCallback == null) {
            if (startDiscovery(callback)) {
                scanStarted = true;
            }
        } else if (callback == null) {
            if (startDiscovery(scanCallback)) {
                scanStarted = true;
            }
        }

        // 3. 스캔시작 시간이 기준시간을 넘어갔는지 확인
        returnCode = 2;
        if (scanStarted) {
            returnCode = 0;
            // The timeout counter restarts for the scan phase, so the 7000 ms limit is measured
            // from the scan start.
            elapsedTime = LOOP_TIME;
            while (true) {
                if (elapsedTime > SCAN_TIMEOUT_TIME) {
                    returnCode = 3;
                    break;
                }
                // Targets must use the map's key form: the address for classic discovery, or the
                // cleaned name for LE scans. An empty list can never match, so the loop runs to
                // code 3.
                for (String targetDeviceName: targetDeviceNameList) {
                    if (currentlyConnected.containsKey(targetDeviceName)) {
                        // The map is cleared only on a match; after a timeout its entries remain
                        // and can satisfy the next call at once.
                        currentlyConnected.clear();
                        return 0;
                    }
                }
                try {
                    Thread.sleep(LOOP_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                elapsedTime += LOOP_TIME;
            }
        }
        return returnCode;
    }

    /**
     * 블루투스 타입
     */
    public enum BluetoothType {
        NORMAL, BLE, BluetoothType, NEW_BLE
    }

    /**
     * Builds exactly one handler per type: a receiver for NORMAL, a LeScanCallback for BLE, or a
     * ScanCallback for NEW_BLE. The other two getters return null, and every handler writes into
     * the map passed in.
     */
    public static class BluetoothScanCallback {

        private BluetoothType type;
        private ScanCallback scanCallback;
        private BluetoothAdapter.LeScanCallback leScanCallback;
        private BroadcastReceiver broadcastReceiver;

        @SuppressLint("NewApi")
        public BluetoothScanCallback(BluetoothType type, final Map<String, BluetoothDevice> connectedDevice) {
            this.type = type;
            switch (this.type) {
                case NORMAL: // 클래식(일반) 블루투스 - BLE 미지원 기기
                    ULog.e("클래식 스캔 개시");
                    broadcastReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            String action = intent.getAction();
                            // Only ACTION_FOUND is handled; the receiver must be registered for
                            // that action by the caller.
                            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                                if (bluetoothDevice != null) {
                                    String deviceAddress = bluetoothDevice.getAddress();
                                    if (!TextUtils.isEmpty(deviceAddress)) {
                                        // Keyed by hardware address, so a device seen again just
                                        // replaces its earlier entry.
                                        connectedDevice.put(deviceAddress, bluetoothDevice);
                                    }
                                }
                            }
                        }
                    };
                    break;

                case BLE: // BLE - 안드로이드 5.0 미만 (SDK 21 미만)
                    ULog.e("4.3+ 스캔 개시");
                    leScanCallback = new BluetoothAdapter.LeScanCallback() {
                        @Override
                        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                            if (device != null) {
                                String deviceName = device.getName();
                                if (!TextUtils.isEmpty(deviceName)) {
                                    // The key is the name as returned by
                                    // CommonUtil.getStringOfLettersOrDigitsOnly, so target names
                                    // must be given in that same form; devices whose names clean
                                    // to the same string overwrite each other.
                                    deviceName = CommonUtil.getStringOfLettersOrDigitsOnly(deviceName);
                                    connectedDevice.put(deviceName, device);
                                }
                            }
                        }
                    };
                    break;

                case NEW_BLE: // 안드로이드 5.0 이상 // SDK 21 이상
                    ULog.e("5.0+ 스캔 개시");
                    scanCallback = new ScanCallback() {
                        @Override
                        public void onScanResult(int callbackType, ScanResult result) {
                            // Same naming rule as the BLE callback; devices without a name are
                            // skipped.
                            BluetoothDevice device = result.getDevice();
                            if (device != null) {
                                String deviceName = device.getName();
                                result.getRssi();
                                if (!TextUtils.isEmpty(deviceName)) {
                                    deviceName = CommonUtil.getStringOfLettersOrDigitsOnly(deviceName);
                                    connectedDevice.put(deviceName, device);
                                }
                            }
                            super.onScanResult(callbackType, result);
                        }
                    };
                    break;
            }
        }

        public BluetoothType getType() {
            return type;
        }

        public BluetoothAdapter.LeScanCallback getLeScanCallback() {
            return leScanCallback;
        }

        public ScanCallback getScanCallback() {
            return scanCallback;
        }

        public BroadcastReceiver getBroadcastReceiver() {
            return broadcastReceiver;
        }

    }
}
