/*
 * Plain mutable record of one device seen during a Bluetooth scan; its string fields default to
 * empty and its numeric fields to -1.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Model;

/**
 * @비콘 스캔하다 얻은 정보
 */

public class FoundBluetoothDevices {
    public String localName = "";
    public String rssi = "";        //수신신호감도
    public String distance = "";
    public String bluetoothMac = "";
    public String uuid = "";
    public String batteryLife = "-1";
    public int major = -1;
    public int minor = -1;
    public int txPowerLv = -1;
}
