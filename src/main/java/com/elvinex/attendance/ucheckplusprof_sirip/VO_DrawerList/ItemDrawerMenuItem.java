/*
 * Drawer menu entry that adds an itemName string to the inherited integer type, which stays -1
 * unless set.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.VO_DrawerList;

public class ItemDrawerMenuItem extends DrawerMenuItem {

    public String itemName;

    /**
     * Default Constructor
     */
    public ItemDrawerMenuItem () {
        super();
    }
}
