package com.elvinex.attendance.ucheckplusprof_sirip.Custom;

public class CustomConst {

    // 대학교 정보
    public static final String HOME_URL = "http://attend.university.example"; // 대학교 홈피 주소
    public static final String CUSTOMER_CODE = "UOS"; // 대학교 코드
    public static final String CUSTOMER_NAME = "샘플대학교"; // 대학교 이름
    public static final String CUSTOMER_ENAME = "Sample University"; // 대학교 영문 이름
    public static final String CUSTOMER_URL = "http://attend.university.example/sac"; // 대학교 주소
    /**
     * Flag in Y/N form for whether mobile attendance is used.
     */
    public static final String MOBILE_OPEN_YN = "N"; // 모바일 출석체크 시스템 사용여부
    /**
     * Groups of the phone number are separated by hyphens.
     */
    public static final String UNIVERSITY_CONTACTS = "-"; // 대학교 전화번호, - 활용해서 구간 나누기
}
