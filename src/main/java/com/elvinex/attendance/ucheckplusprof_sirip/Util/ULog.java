/*
 * Provides static info, error and debug log calls with empty bodies, so each call does nothing.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Util;

/**
 * 로그 찍는 유틸리티
 */
public class ULog {

    private final static String TAG = "LCK";

    public static void i(String log) {
    }

    public static void e(String log) {
    }

    public static void d(String log) {
    }
}
