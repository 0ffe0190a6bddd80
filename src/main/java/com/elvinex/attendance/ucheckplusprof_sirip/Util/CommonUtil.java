/*
 * Groups static helpers that share no state: device and version checks, hex and byte conversion,
 * text highlighting, mapping server and attendance codes to localized strings, file and browser
 * intents, bitmap scaling, and beacon signal handling. The three scan-record parsers share one
 * search for the two-byte marker 0x02 0x15 near the start of an advertisement. After the marker
 * they read a 16-byte UUID, then a two-byte major and a two-byte minor, at fixed offsets.
 * getGeneratedUUID writes that same marker at bytes 4 and 5. Several helpers catch their own
 * exceptions and report through ULog, whose methods do nothing, so failures show up only as
 * default return values such as "", -1 or null.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Util;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_sirip.Etc.UrlDefine;
import com.elvinex.attendance.ucheckplusprof_sirip.R;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//자주 사용하는 유틸리티
public class CommonUtil {

    /**
     * GPS 문제가 있는 기기 모델명 목록
     */
    public static final String[] GPS_ISSUE_DEVICES = {"Nexus 5", "Nexus 5X", "NEXUS 7", "TG-L900S", "TG-L800S"};

    /**
     * Matches when a listed name contains the current model, both uppercased. For example, model
     * "Nexus 5" matches both the "Nexus 5" and "Nexus 5X" entries, while "Nexus 5 Pro" matches
     * none because the test is entry.contains(model), not the reverse.
     */
    public static boolean checkDeviceHasGPSIssue() {
        for (int i = 0; i < GPS_ISSUE_DEVICES.length; i++) {
            if (GPS_ISSUE_DEVICES[i].toUpperCase().contains(Build.MODEL.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    // example: ab0102 => [0xab, 0x01, 0x02]
    public static byte[] getByteArrfromHexString(String aHexString) {
        int lengthOfString = aHexString.length();
        // Each byte needs two hex digits, so an odd length cannot be split into pairs and is
        // rejected before any parsing.
        if (lengthOfString % 2 != 0)
            throw new IllegalArgumentException("Input string must contain an even number of characters");

        byte ret[] = new byte[lengthOfString / 2];
        char sourceArr[] = aHexString.toCharArray();
        for (int i = 0; i < sourceArr.length; i += 2) {
            // Parses each pair in base 16 and narrows it to byte, so "ff" gives 255 and is stored
            // as -1; a non-hex character makes parseInt throw NumberFormatException.
            ret[i / 2] = (byte) Integer.parseInt(new StringBuilder(2).append(sourceArr[i]).append(sourceArr[i + 1]).toString(), 16);
        }
        return ret;
    }

    public static void setSpanColoredString(final TextView tvColoredTarget,String content, String coloredString,int coloredColor) {
        // The SPANNABLE buffer type makes getText() return a Spannable, which the cast below
        // relies on; because the text is replaced here, any earlier spans are dropped.
        tvColoredTarget.setText(content, TextView.BufferType.SPANNABLE);
        // Coloring is skipped, leaving plain text, when coloredString is null or empty or longer
        // than content, since it could not occur there.
        if(!TextUtils.isEmpty(coloredString) && coloredString.length() <= content.length()) {
            Spannable spannable = (Spannable) tvColoredTarget.getText();

            // 글자 그대로, 아래 indexOf 처럼 대소문자 없이 나온 횟수를 센다
            Matcher matcher = Pattern.compile(Pattern.quote(coloredString), Pattern.CASE_INSENSITIVE).matcher(content);
            // The regex only counts non-overlapping matches; the loop below then finds each one
            // with a lowercase indexOf. For example, content "Abab" with "ab" gives count 2 and
            // spans at 0-2 and 2-4.
            int count = 0;
            while (matcher.find())
                count++;

            int currentIndex = 0;
            for (int i = 0; i < count; i++) {
                int startIndex = content.toLowerCase().indexOf(coloredString.toLowerCase(), currentIndex);
                if (startIndex >= 0) {
                    spannable.setSpan(new ForegroundColorSpan(coloredColor), startIndex, startIndex + coloredString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Resuming after the end of the match keeps spans from overlapping, so "aaa"
                    // with "aa" colors only 0-2, which agrees with the single regex match counted
                    // above.
                    currentIndex = startIndex + coloredString.length();
                }
            }
        }
    }

    /**
     * 버전명 String 획득
     **/
    public static String getVersionString(Context context) {
        // Builds the app_version resource text, then versionName, then the version code in
        // parentheses; for example "1.2.0" and 15 give the prefix plus "1.2.0(15)".
        StringBuilder version = new StringBuilder(context.getString(R.string.app_version));
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the name part stays empty and the method still returns
            // the prefix and the code.
            e.printStackTrace();
        }
        version.append(versionName)
                .append("(")
                .append(getCurrentVersionCode(context))
                .append(")");
        return version.toString();
    }

    /**
     * 버전명 int 획득
     **/
    public static int getCurrentVersionCode(Context context) {
        // Stays 0 when the package lookup throws, so callers get 0 rather than an exception.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * WebUrl로 웹페이지 열기
     * */
    public static void openWebpageByUrl(Context context,String uriUrl) {
        // startActivity is not wrapped in a try/catch, so an ActivityNotFoundException for a URL
        // no app can open reaches the caller, unlike in openFile.
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
        launchBrowser.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launchBrowser.setData(Uri.parse(uriUrl));
        context.startActivity(launchBrowser);
    }

    /**
     * AES 생성할때 해쉬값 구하기
     * */
    public static String getAESHash() {
        //날짜 기준으로 해시
        SimpleDateFormat sdfToday = new SimpleDateFormat("yyyyMMdd",Locale.KOREA);

        // Pins the zone so the date part changes at midnight in the Asia/Seoul zone on every
        // device, whatever its local zone; without it, devices elsewhere would build a different
        // string near the day boundary.
        sdfToday.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        String strDate = sdfToday.format(new Date());
        String strKey = "AES_KEY_SUFFIX_PLACEHOLDER";
        // The result is the eight-digit yyyyMMdd date followed by strKey, so it stays the same for
        // a whole Seoul calendar day.
        return strDate+strKey;
    }

    /* 출석코드 Int 숫자를 문자열로 변경 */
    public static String getStringFromAttendCode(Context context,int attendCode) {
        // The array position is the code: 0 failed, 1 attend, 2 lateness, 3 not_attend, 4 leave
        // and 5 half, by resource name. Any code outside 0-5 throws
        // ArrayIndexOutOfBoundsException.
        String[] attendTagCodes = new String[] {    context.getString(R.string.attend_state_tag_failed),
                context.getString(R.string.attend_state_tag_attend),
                context.getString(R.string.attend_state_tag_lateness),
                context.getString(R.string.attend_state_tag_not_attend),
                context.getString(R.string.attend_state_tag_leave),
                context.getString(R.string.attend_state_tag_half)
        };
        return attendTagCodes[attendCode];
    }

    // 이의신청 코드 Int 숫자를 문자열로 변경
    public static String getStringFromObjectionCode(Context context,int objectionCode) {
        // Codes 1-3 map to resources and 4 maps to an empty string; any other value, including 0
        // and negatives, falls through to the unknown-status text.
        switch (objectionCode) {
            case 1:  return context.getString(R.string.objection_nothing);
            case 2:  return context.getString(R.string.objection_processing);
            case 3:  return context.getString(R.string.objection_done);
            case 4:  return "";
        }
        return context.getString(R.string.unknown_status_type_string);
    }

    public static String getSafeWord(String rawContent) {
        // Doubles every single quote, the SQL string-literal escape, so it's becomes it''s; a null
        // argument throws NullPointerException at isEmpty.
        if(rawContent.isEmpty())
            return rawContent;
        else
        return rawContent.replace("'","''"); // '는 ''로 변환
    }

    public static String byteArrayToHex(byte[] ba) {
        // Returns null, not an empty string, for null or empty input.
        if (ba == null || ba.length == 0) {
            return null;
        }

        // Reserves two characters per byte; the output is lowercase hex with no separators.
        StringBuffer sb = new StringBuffer(ba.length * 2);
        String hexNumber;
        for (int x = 0; x < ba.length; x++) {
            // Masking with 0xff turns a signed byte into 0-255, and the leading "0" plus keeping
            // the last two chars pads single digits. For example, 5 gives "05", and -1 gives 255,
            // then "0ff", then "ff".
            hexNumber = "0" + Integer.toHexString(0xff & ba[x]);

            sb.append(hexNumber.substring(hexNumber.length() - 2));
        }
        return sb.toString();
    }

    /**
     * Returns "" for null or empty input, for a record with no marker, or when a read runs past
     * the end of the array; otherwise it returns the uppercase dashed UUID.
     */
    public static String parseBTUUIDFromScanRecord(byte[] scanRecord) {
        if(scanRecord == null || scanRecord.length == 0)
            return "";

        // ScanRecord로부터 UUID부분 파싱
        String uuid = "";
        try {
            // ble polo 건너뛰기용 index
            int ploss = 0;
            // ble polo 체크 변수
            boolean isExistPolo = false;
            // ※ ble polo가 삽입되어 있는 경우, polo비트만큼 정보가 밀려있기 때문에 polo 건너뛰기 기능 구현
                for (int i = 2; i <= 5; i++) {
                    // Looks for the bytes 0x02 and 0x15 at indices i+2 and i+3 for i = 2..5, so
                    // the marker can start at index 4 through 7. The first hit wins, and ploss
                    // records how far the later fields are shifted. A record shorter than the
                    // indices read throws, and the exception is caught below.
                    if ((scanRecord[i + 2] & 0xff) == 0x2 && (scanRecord[i + 2 + 1] & 0xff) == 0x15) {
                        // polo 찾음!
                        ploss = i;
                        isExistPolo = true;
                        break;
                    }
                }

            if (isExistPolo) {
                byte[] uuidRawByte = new byte[16];
                // The 16 UUID bytes start at 4 + ploss, directly after the marker; for example, a
                // marker at indices 4 and 5 (ploss 2) gives UUID bytes 6 through 21.
                System.arraycopy(scanRecord, 4 + ploss, uuidRawByte, 0, 16);
                uuid = byteArrayToHex(uuidRawByte);

                // Splits the 32 hex characters into 8-4-4-4-12 groups joined with dashes.
                uuid = uuid.substring(0, 8) + "-" + uuid.substring(8, 12) + "-" + uuid.substring(12, 16) + "-" + uuid.substring(16, 20)
                        + "-" + uuid.substring(20, 32);
            }
        } catch (Exception e) {
            // An ArrayIndexOutOfBoundsException from a short record lands here before uuid is
            // assigned, so the method returns an empty string.
            ULog.e("[\uc624\ub958] ScanRecord\ub85c\ubd80\ud130 UUID \ud30c\uc2f1 \uc2e4\ud328 : " + e.getMessage());
        }

        // Converts the hex letters to uppercase, so "ab" becomes "AB"; the dashes are unchanged.
        if(!TextUtils.isEmpty(uuid))
            uuid = uuid.toUpperCase(Locale.KOREA); // 대문자로 변환해서 리턴!

        return uuid;
    }

    public static int parseBTMajorFromScanRecord(byte[] scanRecord) {
        // Returns -1 for empty input, a missing marker, or a record too short to hold the major
        // bytes.
        if(scanRecord == null || scanRecord.length == 0)
            return -1;

        // ScanRecord로부터 Major부분 파싱
        int major = -1;
        try {
            // ble polo 건너뛰기용 index
            int ploss = 0;
            // ble polo 체크 변수
            boolean isExistPolo = false;
            // ※ ble polo가 삽입되어 있는 경우, polo비트만큼 정보가 밀려있기 때문에 polo 건너뛰기 기능 구현
                for (int i = 2; i <= 5; i++) {
                    // Uses the same marker search as the UUID parser, so all three parsers agree
                    // on ploss for the same record.
                    if ((scanRecord[i + 2] & 0xff) == 0x2 && (scanRecord[i + 2 + 1] & 0xff) == 0x15) {
                        // polo 찾음!
                        ploss = i;
                        isExistPolo = true;
                        break;
                    }
                }

            if (isExistPolo) {
                // Reads two bytes big-endian right after the 16-byte UUID, at 20 + ploss (marker +
                // 18), as high * 256 + low. For example, 0x01 0x02 gives 258, and masking keeps
                // the result in 0-65535.
                major = (scanRecord[20 + ploss] & 0xff) * 256 + (scanRecord[21 + ploss] & 0xff);
            }
        } catch (Exception e) {
            ULog.e("[\uc624\ub958] ScanRecord\ub85c\ubd80\ud130 Major\uac12 \ud30c\uc2f1 \uc2e4\ud328 : " + e.getMessage());
        }
        return major;
    }

    public static int parseBTMinorFromScanRecord(byte[] scanRecord) {
        // Returns -1 under the same conditions as the major parser.
        if(scanRecord == null || scanRecord.length == 0)
            return -1;

        // ScanRecord로부터 Minor부분 파싱
        int minor = -1;
        try {
            // ble polo 건너뛰기용 index
            int ploss = 0;
            // ble polo 체크 변수
            boolean isExistPolo = false;
            // ※ ble polo가 삽입되어 있는 경우, polo비트만큼 정보가 밀려있기 때문에 polo 건너뛰기 기능 구현
                for (int i = 2; i <= 5; i++) {
                    if ((scanRecord[i + 2] & 0xff) == 0x2 && (scanRecord[i + 2 + 1] & 0xff) == 0x15) {
                        // polo 찾음!
                        ploss = i;
                        isExistPolo = true;
                        break;
                    }
                }

            if (isExistPolo) {
                // The minor is the two bytes after the major, at 22 + ploss, read big-endian the
                // same way; 0xff 0xff gives 65535.
                minor = (scanRecord[22 + ploss] & 0xff) * 256 + (scanRecord[23 + ploss] & 0xff);
            }
        } catch (Exception e) {
            ULog.e("[\uc624\ub958] ScanRecord\ub85c\ubd80\ud130 Minor\uac12 \ud30c\uc2f1 \uc2e4\ud328 : " + e.getMessage());
        }
        return minor;
    }

    /**
     * Tx / rssi를 활용하여 Beacon과 현재 위치 사이의 거리를 리턴합니다.
     */
    public static String getDistance(double rssi) {
        // Log-distance estimate of 10^((txPower - rssi) / 25) metres, with txPower -62 as the
        // expected RSSI at one metre. For example, rssi -62 gives 10^0, "1m"; rssi -87 gives 10^1,
        // "10m"; and rssi -50 gives 10^-0.48, "0.331m".
        DecimalFormat formatter = new DecimalFormat("#.###");
        int txPower = -62;
        double power = rssi - txPower;
        double ratio = power / -25d;
        double distance = Math.pow(10d, ratio);
        // Rounds to at most three decimals; DecimalFormat uses the default locale, which may print
        // a comma as the decimal separator.
        return formatter.format(distance) + "m";
    }

    // ScanRecord[] Generate
    public static byte[] getGeneratedUUID(String preBtUUID, String currentObjNum, String currentMajorObjNum) {

        // Stays null if anything in the try block throws.
        byte[] byteResult = null;

        try {
            // The ternaries below skip null object numbers, but a null preBtUUID is appended as
            // the text "null".
            StringBuilder strSBResult = new StringBuilder("");

            // Generate로 샘플 UUID 생성
            strSBResult.append(preBtUUID)
                    .append(currentObjNum != null ? currentObjNum : "")
                    .append(currentMajorObjNum != null ? currentMajorObjNum : "")
                    .append(UrlDefine.BEACON_SEED_UUID); // 꼬리 UUID(정해진 값)

            // 32자리 길이 확보를 위해서 부족한 부분은 0으로 채운다.
            while (strSBResult.length() < 32) {
                // Pads with '0' characters up to 32; longer input is kept whole, not cut to 32.
                strSBResult.append("0");
            }

            // getBytes() encodes the characters with the default charset, so each byte is a
            // character code, not a decoded hex pair as in getByteArrfromHexString; the array is
            // at least 32 bytes long.
            byteResult = strSBResult.toString().getBytes();

            // Overwrites bytes 4 and 5 with 0x02 and 0x15, the marker the parse methods search
            // for. With the marker at index 4, they take ploss 2 and read the UUID from bytes 6-21
            // of this array.
            byteResult[4] = (byte) 2;
            byteResult[5] = (byte) 21;
        } catch (Exception e) {
            ULog.e("[\uc624\ub958] \ub85c\uceec\ub124\uc784, \ube14\ub8e8\ud22c\uc2a4 \ud074\ub798\uc2a4, \ub9e5 \uc8fc\uc18c\ub85c\ubd80\ud130 ScanRecord[] Generate \uc2e4\ud328");
        }

        return byteResult;
    }

    /**
     * 핸드폰 설정 언어를 반환합니다.
     * */
    public static String getDeviceLanguage(Context context) {
        String language = "ko";

        // API 24 and later read the first entry of the locale list; older versions use the single
        // configuration locale.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            language = context.getResources().getConfiguration().locale.getLanguage();
        }

        if(!TextUtils.isEmpty(language)) {
            // Values containing the escaped text are replaced by "ko".
            if(language.contains("\ud55c\uad6d")) language = "ko"; // ko로 대체

            // _, - 문자 제거
            language = language.replace("_","");
            // Removes every '_' and '-' and trims spaces; for example, "en" is returned unchanged.
            language = language.replace("-","");
            language = language.trim();
        } else {
            // An empty language falls back to "ko", the same as the initial value.
            language = "ko"; // 디폴트
        }

        return language;
    }

    public static String getStringOfLettersOrDigitsOnly(String str) {
        // Keeps letters, digits, '-' and '_' in order and drops everything else, so "ab-1 _c!"
        // gives "ab-1_c". Character.isLetter also accepts non-Latin letters such as Hangul, and
        // null or empty input gives "".
        StringBuilder result = new StringBuilder("");

        if(!TextUtils.isEmpty(str) ) {
            for(int i = 0; i < str.length(); i++) {
                if(Character.isLetter(str.charAt(i)) || Character.isDigit(str.charAt(i)) || String.valueOf(str.charAt(i)).equalsIgnoreCase("-") || String.valueOf(str.charAt(i)).equalsIgnoreCase("_"))
                    result.append(str.charAt(i));
            }
        }
        return result.toString();
    }

    /**
     * 문자열로 부터 링크 추출
     * */
    public static String[] extractLinks(String strText) {
        List<String> links = new ArrayList<String>();
        // Collects every Patterns.WEB_URL match in order of appearance; no matches give an empty
        // array, and a null strText throws from matcher().
        Matcher m = Patterns.WEB_URL.matcher(strText);
        while (m.find()) {
            String url = m.group();
            links.add(url);
        }

        return links.toArray(new String[links.size()]);
    }

    /**
     * 파일 열기
     * */
    public static void openFile(Uri uriFileUri, Context context) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        // getMimeType may return null, in which case the intent carries only the URI.
        intent.setDataAndType(uriFileUri, getMimeType(context, uriFileUri));
        // Grants the receiving app temporary read access, which it needs for content URIs it could
        // not otherwise open.
        intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );

        try { // Activity 분리 안되도록 보호코드로 처리
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) { // 이쪽 들어오면 파일 열 수 없는 상태의 mimetype
            // When no app can handle the URI and type, the exception is caught and logged via
            // ULog, which does nothing, so the call simply returns.
            ULog.i("Cannot open file.");
        }
    }

    /**
     * 파일 MIME 타입 찾기
     * */
    public static String getMimeType(Context context, Uri uri) {
        String mimeType;

        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            mimeType = context.getContentResolver().getType(uri);
        } else  {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            // The extension is lowercased before the table lookup; a missing or unknown extension
            // yields null.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }

        return mimeType;
    }

    /**
     * Bitmap to Byte 변환
     * */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compresses to JPEG at quality 100, which is still lossy and drops any alpha channel; a
        // null bitmap throws NullPointerException.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        return byteArray;
    }

    /**
     * 사진 리사이즈
     * */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int maxSize, boolean isWidth){

        // Scales only when either side is at least maxSize; smaller bitmaps and null are returned
        // as given.
        if(bitmap != null && (bitmap.getWidth() >= maxSize || bitmap.getHeight() >= maxSize)) {
            ULog.e("\ube44\ud2b8\ub9f5 \ub9ac\uc0ac\uc774\uc988 \ud544\uc694, \uac00\ub85c : " + bitmap.getWidth() + " \uc138\ub85c : " + bitmap.getHeight());
            // 리사이즈 마지노선 이상 Bitmap일 경우만 아래 로직 진행
            int width = 0;
            int height = 0;

            if(isWidth) {
                // Width becomes maxSize and height keeps the aspect ratio, truncated, so 4000x3000
                // with maxSize 1000 gives ratio 0.25 and 1000x750. The other side is not capped,
                // so a 1000x4000 image stays 1000x4000.
                float ratio = (float)maxSize/(float)bitmap.getWidth();
                width = maxSize;
                height = (int) (bitmap.getHeight() * ratio);
            } else {
                // In the mirror case height becomes maxSize, so 3000x4000 with maxSize 1000 gives
                // 750x1000.
                float ratio = (float)maxSize/(float)bitmap.getHeight();
                width = (int) (bitmap.getWidth() * ratio);
                height = maxSize;
            }

            try {
                // If a side truncates to 0, as when 5000x1 is scaled by 0.2, createScaledBitmap
                // throws IllegalArgumentException; it is caught here and the original bitmap is
                // returned.
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                ULog.e("\uc774\ubbf8\uc9c0 \ud30c\uc77c\uc744 \uac00\ub85c : "+width+" \uc138\ub85c : "+height+" \ub85c \ub9ac\uc0ac\uc774\uc988\ud588\uc2b5\ub2c8\ub2e4.");
            } catch(Exception e) {
                ULog.e("\uc774\ubbf8\uc9c0 \ud30c\uc77c \ub9ac\uc0ac\uc774\uc988 \uc2e4\ud328 : "+e.getMessage());
            }
        } else if (bitmap != null) {
            ULog.e("\ube44\ud2b8\ub9f5 \ub9ac\uc0ac\uc774\uc988 \ubd88\ud544\uc694, \uac00\ub85c : " + bitmap.getWidth() + " \uc138\ub85c : " + bitmap.getHeight());
        }

        return bitmap;
    }

    public static String getResultMsgResFromResultString(String resultCode, Context context) {
        // A null or empty code gives "". Otherwise the code is compared case-insensitively with
        // each key in order, and the first match returns its string resource, so
        // "ERROR.API.UNKNOWN" maps like "error.api.unknown". An unrecognised code returns the
        // error_api_another_api_code text, then " : ", then the raw code.
        if(TextUtils.isEmpty(resultCode))
            return "";
        else if("error.api.data_not_found".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_data_not_found);
        else if("error.api.system_err".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_system_err);
        else if("error.api.unknown".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_unknown);
        else if("error.api.tokeninvalid".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_tokeninvalid);
        else if("error.api.incorrect_id_pwd".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_incorrect_id_pwd);
        else if("error.api.user_not_found".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_user_not_found);
        else if("error.api.auth_is_empty".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_auth_is_empty);
        else if("error.api.phone_change_finished".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_phone_change_finished);
        else if("error.api.phone_change_ing".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_phone_change_ing);
        else if("error.api.incorrect_phone".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_incorrect_phone);
        else if("error.api.location_auth_failed".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_location_auth_failed);
        else if("error.api.attendance_not_time".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_attendance_not_time);
        else if("error.api.already_processed".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_already_processed);
        else if("error.api.room_is_different".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_room_is_different);
        else if("error.api.attend_info_is_null".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_attend_info_is_null);
        else if("error.api.lecture_is_cancel".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_lecture_is_cancel);
        else if("error.api.no_out_check".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_no_out_check);
        else if("error.api.not_allowed_time".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_not_allowed_time);
        else if("error.api.no_generated_auth_code".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_no_generated_auth_code);
        else if("error.api.pass_auth_time".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_pass_auth_time);
        else if("error.api.auth_code_incorrect".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_auth_code_incorrect);
        else if("error.api.data_is_duplicate".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_data_is_duplicate);
        else if("error.api.mac_dup_check".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_mac_dup_check);
        else if("error.api.clicker_not_time".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_clicker_not_time);
        else if("error.api.date_expire".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_date_expire);
        else if("error.api.date_key_invalid".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_date_key_invalid);
        else if("error.api.login_limit".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_login_limit);
        else if("error.api.not_setting_apppassword".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_not_setting_apppassword);
        else if("error.api.file_not_found".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_file_not_found);
        else if("error.api.supplement_not_found".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_supplement_not_found);
        else if("error.api.login_not_available".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_login_not_available);
        else if("error.api.incorrect_id".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_incorrect_id);
        else if("error.api.incorrect_pwd".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_incorrect_pwd);
        else if("error.api.not_yet_available".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_not_yet_available);
        else if("error.api.not_yet_available".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_not_yet_available);
        else if("error.api.need_update".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_need_update);
        else if("error.api.api_is_untested".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_api_is_untested);
        else if("error.api.suspension_account".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_suspension_account);
        else if("error.api.uos.incorrect_pwd".equalsIgnoreCase(resultCode))
            return context.getString(R.string.error_api_uos_incorrect_pwd);
        else if("text.api.server_check".equalsIgnoreCase(resultCode))
            return context.getString(R.string.text_api_server_check);
        else if("text.api.attend_check".equalsIgnoreCase(resultCode))
            return context.getString(R.string.text_api_attend_check);
        else if("text.api.attend_processed".equalsIgnoreCase(resultCode))
            return context.getString(R.string.text_api_attend_processed);
        else if("text.api.lateness_check".equalsIgnoreCase(resultCode))
            return context.getString(R.string.text_api_lateness_check);
        else if("text.api.lateness_processed".equalsIgnoreCase(resultCode))
            return context.getString(R.string.text_api_lateness_processed);
        else if("text.api.absence_check".equalsIgnoreCase(resultCode))
            return context.getString(R.string.text_api_absence_check);
        else if("text.api.absence_processed".equalsIgnoreCase(resultCode))
            return context.getString(R.string.text_api_absence_processed);
        else if("text.api.check_out_success".equalsIgnoreCase(resultCode))
            return context.getString(R.string.text_api_check_out_success);
        else
            return context.getString(R.string.error_api_another_api_code)+" : "+resultCode;
    }
    public static int getAntennaImageRes(int rssi) {
        // A higher RSSI (closer to 0) picks a fuller icon, and the checks run from weakest up. For
        // example, -85 fails <-95 and <-90 but passes <-80, giving antenna_2; -61 gives antenna_5
        // and -60 gives antenna_6.
        int resImg = R.drawable.antenna_6;

        if (rssi < -95) // ~-96 도달하기 힘든 수준
            resImg = R.drawable.antenna_0;
        else if (rssi < -90)// -95~-91
            resImg = R.drawable.antenna_1;
        else if (rssi < -80)// -90~-81
            resImg = R.drawable.antenna_2;
        else if (rssi < -75)// -80~-76
            resImg = R.drawable.antenna_3;
        else if (rssi < -70)// -75~-71
            resImg = R.drawable.antenna_4;
        else if (rssi < -60)// -70~-61
            resImg = R.drawable.antenna_5;
        else // -60~
            resImg = R.drawable.antenna_6;

        return resImg;
    }
}
