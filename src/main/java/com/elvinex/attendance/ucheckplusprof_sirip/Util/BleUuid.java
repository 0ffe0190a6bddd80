/*
 * Holds three Bluetooth LE UUID strings as public constants in the dashed 8-4-4-4-12 text form for
 * other code.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Util;

public class BleUuid {

    public static final String SERVICE_DEVICE_INFORMATION = "0000180a-0000-1000-8000-00805f9b34fb";
    public static final String SERVICE_BATTERY_SERVICE = "0000180F-0000-1000-8000-00805f9b34fb";
    public static final String CHAR_MANUFACTURER_STRING = "00001203-0000-0000-0000-000000000000";

}
