/*
 * Serializable record of one attendance entry, holding lecture, class, room, customer, date and
 * user values as public fields with no accessors.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.VO_AttendLog;

import java.io.Serializable;

/**
 * Attendance Log
 */
public class AttendanceLog implements Serializable {


    /**
     * Kept fixed so that logs serialized earlier still deserialize, because changing it makes them
     * fail.
     */
    private static final long serialVersionUID = 3827058740629035198L;

    public int attend_request_type;
    public String check_type;
    public int class_no;
    public String curriculum_nm;
    public String customer_code;
    public String customer_name;
    public String customer_url;
    public String date;
    public int lecture_no;
    public int lecture_week;
    public String room_cd;
    public String room_nm;
    public String user_no;



}
