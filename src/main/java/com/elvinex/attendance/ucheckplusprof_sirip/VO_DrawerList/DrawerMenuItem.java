/*
 * Base drawer menu entry carrying only an integer type, which is -1 until assigned.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.VO_DrawerList;

public class DrawerMenuItem {
    public int type = -1;

    /**
     * Default Constructor
     */
    public DrawerMenuItem () {
        super();
    }
}
