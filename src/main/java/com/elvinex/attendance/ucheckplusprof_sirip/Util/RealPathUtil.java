package com.elvinex.attendance.ucheckplusprof_sirip.Util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 파일 선택 화면에서 받은 Uri 를 읽을 수 있는 파일 경로로 바꾸는 유틸리티
 */
public class RealPathUtil {

    /**
     * file:// 은 그대로, content:// 는 MediaStore 경로가 읽을 수 있으면 그 경로를,
     * 아니면 캐시 폴더에 원래 파일 이름으로 복사한 경로를 돌려준다.
     * @param context
     * @param uri
     * @return 읽을 수 있는 파일 경로, 얻을 수 없으면 null
     */
    public static String getRealPath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }

        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            return isReadableFile(uri.getPath()) ? uri.getPath() : null;
        }

        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            String path = queryString(context, uri, MediaStore.MediaColumns.DATA);
            if (isReadableFile(path)) {
                return path;
            }
            return copyToCache(context, uri);
        }

        ULog.e("지원하지 않는 Uri : " + uri);
        return null;
    }

    private static boolean isReadableFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.canRead();
    }

    // content Uri 의 컬럼 하나를 읽는다, 제공자가 컬럼을 모르면 null
    private static String queryString(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            ULog.e("Uri 컬럼 조회 실패 : " + column + " / " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    // 캐시 폴더에 표시 이름(확장자 포함)으로 복사한다
    private static String copyToCache(Context context, Uri uri) {
        String fileName = queryString(context, uri, OpenableColumns.DISPLAY_NAME);
        if (TextUtils.isEmpty(fileName)) {
            fileName = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        File target = new File(context.getCacheDir(), fileName);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            out = null;
            return target.getAbsolutePath();
        } catch (Exception e) {
            ULog.e("첨부 파일 캐시 복사 실패 : " + e.getMessage());
            target.delete();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                //Nothing..
            }
        }
    }
}
