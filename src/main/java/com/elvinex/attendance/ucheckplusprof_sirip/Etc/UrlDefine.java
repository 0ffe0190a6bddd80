package com.elvinex.attendance.ucheckplusprof_sirip.Etc;

/**
 * Endpoint paths begin with "/" and are joined onto a host with no separator added.
 */
public class UrlDefine {

    /** 서버 모드 */
    // UATTEND_API_HOST 는 포트 입력하지 말 것.
    public final static boolean IS_DEV = false;

    /**
     * The host has no trailing slash or port, so host plus path keeps a single slash, as CHECK_URL
     * shows.
     */
    public final static String UATTEND_API_HOST             = "https://attendance-api.example";
    public final static String CHECK_URL                    = UATTEND_API_HOST + "/api/ucheck/date/get.do";

    /**
     * Format pattern taking one %s argument. The doubled backslash leaves one backslash before ';'
     * in the string.
     */
    public final static String BASE64_PREFIX                = "data:%s\\;base64,";

    // 인증토큰 발송
    public final static String REQ_AUTH_USER                = "/sacApp2/getToken.do";
    /**
     * Relative path like the other REQ_ constants, so it needs a host prefix before use.
     */
    public final static String REQ_AUTH_TOKEN_REFRESH       = "/sacApp2/refreshToken.do";
    // Push 발송 device Token 전송
    public final static String REQ_SEND_PUSH_GCM_TOKEN      = "/sacApp2/setGcmId.do";
    // 교수 담당 전체 과목 정보 받
    public final static String REQ_GET_INFO                 = "/sacApp2/getProTotalInfo.do";
    // 교수 담당 과목별 학생 목록
    public final static String REQ_PROF_LECTURE_LIST        = "/sacApp2/proLectureList.do";
    // 교수 과목별 출석 목록
    public final static String REQ_PROF_ATTEND_LIST         = "/sacApp2/proAttendList.do";
    // 교수 출석 진행을 위한 Beacon 정보 수신
    public final static String REQ_PROF_PTP_BEACON_INFO     = "/sacApp2/proPtpBeaconInfo.do";
    // 비콘 없이 출석 처리 요청(플레이스트포)
    public final static String REQ_ATTENDING_TYPE_COMMON    = "/sacApp2/proAttendCheck.do";
    // 이의신청 요청하기
    public final static String REQ_OBJECTION                = "/sacApp2/objection.do";
    // 이의신청 삭제
    public final static String REQ_OBJECTION_CANCEL         = "/sacApp2/objectionCancel.do";
    // 이의신청 내역 모두 가져오기
    public final static String REQ_OBJECTION_DETAIL         = "/sacApp2/objectionDetail.do";
    // SACAPP 2 서버, 이미지 파일 다운로드
    public final static String REQ_FILE_DOWNLOAD            = "/sacApp2/fileDownload.do";
    // 출석 푸시 수신 결과 저장 요청
    public final static String REQ_PUSH_RECEIVED_RESULT     = "/sacApp2/ackPush.do";

    // API v2
    // "과목 별 수강생, 출석,지각,결석, 신청 내역 가져오기"
    public static final String REQ_CUSTOMER_LIST_2  = "/api/ucheck/customer/list.do";


    /** 비콘 스캔, 구동시 필수값 */
    public final static String BEACON_SEED_UUID  = "0000fff0-0000-1000-8000-00805f9b34fb";
}
