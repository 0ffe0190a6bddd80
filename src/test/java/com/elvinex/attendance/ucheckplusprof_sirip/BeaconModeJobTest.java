/*
 * Drives the virtual-beacon screen end to end under Robolectric. The test logs in through AppHost,
 * hands the ptp app link to the web screen's WebViewClient, accepts the dialog and starts
 * BLEAdvertiseModeActivity from the intent the web screen launched. Once the server's beacon info
 * has armed the icon, it starts advertising at low power and checks the adapter name, the single
 * advertise request and the logged power. It then checks that the power buttons are locked while
 * running and that a second tap stops advertising and resets the view.
 */
package com.elvinex.attendance.ucheckplusprof_sirip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_sirip.Activity.BLEAdvertiseModeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


/** 가상 비콘(PTP) 모드 작업 (J14) */
public class BeaconModeJobTest extends JobTest {

    @Test
    public void ptpLinkStartsAndStopsAdvertisingUnderServerName() throws Exception {
        // 웹 홈 화면의 가상 비콘 링크 → 확인 대화상자 → 가상 비콘 화면
        Activity web = AppHost.login("prof01", "pass1234");
        WebView webView = web.findViewById(R.id.fragment_webview);
        // Calling shouldOverrideUrlLoading directly is how the custom-scheme link reaches the app.
        // The confirmation dialog it opens must be accepted before any activity is started.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "ucheck://requestPage?pageType=app&nextPage=ptp");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets queued main-thread work run, so the positive button's handler has started the next
        // activity before getNextStartedActivity reads it.
        AppHost.idle(50);
        Activity ptp = AppHost.start(shadowOf(web).getNextStartedActivity());
        assertTrue(ptp instanceof BLEAdvertiseModeActivity);
        // proPtpBeaconInfo.do 의 답이 오면 아이콘이 눌린다
        View icon = ptp.findViewById(R.id.ble_adv_icon_iv);
        // Polls for the click listener instead of sleeping for a fixed time. A click before
        // proPtpBeaconInfo.do has answered would race the server reply.
        AppHost.waitUntil(icon::hasOnClickListeners);
        TextView state = ptp.findViewById(R.id.ble_adv_state_tv);

        // 세기 '낮음'을 고르고 아이콘으로 송출 시작
        ptp.findViewById(R.id.ble_txpower_low_btn).performClick();
        // The power button is pressed before the icon, so advertising starts with the low setting.
        // The log assertion below depends on this order.
        icon.performClick();
        AppHost.waitUntil(() -> ptp.getString(R.string.ptp_state_running).contentEquals(state.getText()));
        // 광고기가 본 것: 어댑터 이름(서버의 local_name), 광고 요청 하나, 세기(광고기가 남기는 로그)
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothLeAdvertiser advertiser = shadowOf(adapter.getBluetoothLeAdvertiser());
        // The expected adapter name is the server's local_name for the logged-in account. Changing
        // the server data changes this value.
        assertEquals("UCHK-1001", adapter.getName());
        // Exactly one request shows that one tap started one advertisement. A second start would
        // raise the count.
        assertEquals(1, advertiser.getAdvertisementRequestCount());
        assertTrue(ShadowLog.getLogsForTag("BluetoothLeAdvertiser").stream()
                .anyMatch(log -> log.msg.equals("TxPower == ADVERTISE_TX_POWER_LOW")));
        assertEquals(View.VISIBLE, ptp.findViewById(R.id.ble_adv_progress).getVisibility());

        // 송출 중에는 세기 버튼이 잠긴다
        ptp.findViewById(R.id.ble_txpower_high_btn).performClick();
        // While running, the high-power button only raises a warning toast. The introduction text
        // still describes the low setting, which proves the choice was not changed.
        assertEquals(ptp.getString(R.string.ptp_setting_txpower_running_warn), ShadowToast.getTextOfLatestToast());
        assertEquals(ptp.getString(R.string.ptp_setting_txpower_low_introduce),
                ((TextView) ptp.findViewById(R.id.ble_txpower_introduce_tv)).getText().toString());

        // 다시 누르면 멈춘다
        icon.performClick();
        // Checked straight after the click with no wait, so the stop path must finish on the main
        // thread within the click.
        assertEquals(0, advertiser.getAdvertisementRequestCount());
        assertEquals(ptp.getString(R.string.ptp_state_idle), state.getText().toString());
        assertEquals(View.GONE, ptp.findViewById(R.id.ble_adv_progress).getVisibility());
    }
}
