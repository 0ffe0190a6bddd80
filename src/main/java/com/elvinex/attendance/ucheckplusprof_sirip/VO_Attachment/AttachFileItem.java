/*
 * Plain holder for one attached file's id, name, number and integer type.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.VO_Attachment;

/**
 * Attach File Item
 */
public class AttachFileItem {

    public String fileId;
    public String fileName;
    public String fileNo;
    public int type;
}
