/*
 * Checks two helpers that login depends on, without the server: an AES round trip with the key
 * built from CommonUtil.getAESHash, and the mapping of server result codes to string resources.
 */
package com.elvinex.attendance.ucheckplusprof_sirip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvinex.attendance.ucheckplusprof_sirip.Encryption.AESHelper;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;

/** 로그인이 기대는 규칙: 날짜 키 AES 와 서버 응답 코드 문구 */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    @Test
    public void aesWithDateKeyRoundTripsAndRefusesEmptyIv() {
        // Builds the key the same way the app does, so the round trip uses the app's real key
        // derivation.
        Key key = AESHelper.makeHashKey(CommonUtil.getAESHash());
        byte[] plain = "prof01 비밀번호".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream enc = new ByteArrayOutputStream();
        assertTrue(AESHelper.encrypt(key, "IV_PLACEHOLDER16", plain, enc));
        ByteArrayOutputStream dec = new ByteArrayOutputStream();
        assertTrue(AESHelper.decrypt(key, "IV_PLACEHOLDER16", enc.toByteArray(), dec));
        // Decrypting with the same key and IV must give back the exact input bytes, including the
        // multibyte UTF-8 text.
        assertArrayEquals(plain, dec.toByteArray());

        // An empty IV makes encrypt report failure through its return value rather than by
        // throwing.
        assertFalse(AESHelper.encrypt(key, "", plain, new ByteArrayOutputStream()));
    }

    @Test
    public void resultCodesMapToStrings() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.error_api_incorrect_id_pwd),
                CommonUtil.getResultMsgResFromResultString("error.api.incorrect_id_pwd", context));
        // A code with no mapping falls back to the generic message, followed by " : " and the raw
        // code.
        assertEquals(context.getString(R.string.error_api_another_api_code) + " : error.api.new_code",
                CommonUtil.getResultMsgResFromResultString("error.api.new_code", context));
    }
}
