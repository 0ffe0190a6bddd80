/*
 * Plain holder for one global notice: its number, title, contents, and start and end dates. All
 * are kept as strings with no parsing or checks.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.VO_GlobalNotify;

/**
 * Global Notify Item
 */
public class GlobalNotifyItem {

    public String globalNotifyNo;
    public String globalNotifyTitle;
    public String globalNotifyContents;
    public String globalNotifyStartDate;
    public String globalNotifyEndDate;

    /**
     * Default Constructor
     */
    public GlobalNotifyItem () {
        super();
    }
}
