package com.elvinex.attendance.ucheckplusprof_sirip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_sirip.Activity.ProfSettingActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Bluetooth.BluetoothHelper;
import com.elvinex.attendance.ucheckplusprof_sirip.Fragment.BeaconScanFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowToast;


/** 비콘 검색 작업 (J15): 설정 화면 페이저의 2번 페이지 */
public class BeaconScanJobTest extends JobTest {

    @Test
    public void scanListsBeaconsBySignalAndStopEndsTheRunningScan() throws Exception {
        // 이 기기는 BLE 를 지원한다 (5.0+ BluetoothLeScanner 스캔)
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

        // 웹 홈 화면의 설정 링크 → 확인 → 설정 화면. 탭 바에 없는 페이저의 2번 페이지를 페이저 어댑터로 띄운다
        Activity web = AppHost.login("prof01", "pass1234");
        WebView webView = web.findViewById(R.id.fragment_webview);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "ucheck://requestPage?pageType=app&nextPage=setting");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(50);
        Activity settings = AppHost.start(shadowOf(web).getNextStartedActivity());
        assertTrue(settings instanceof ProfSettingActivity);
        ViewPager pager = settings.findViewById(R.id.setting_viewpager);
        PagerAdapter pages = pager.getAdapter();
        Fragment page = (Fragment) pages.instantiateItem(pager, 2);
        pages.setPrimaryItem(pager, 2, page);
        pages.finishUpdate(pager);
        AppHost.idle(50);
        assertTrue(page instanceof BeaconScanFragment && page.isResumed());
        View view = page.getView();
        TextView button = view.findViewById(R.id.beacon_scan_list_btn);

        // SCAN: BLE 스캐너로 스캔을 시작하고 알린다
        button.performClick();
        assertEquals(settings.getString(R.string.beacon_scan_started), ShadowToast.getTextOfLatestToast());
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothHelper.getInstance().getmBluetoothAdapter().getBluetoothLeScanner());
        AppHost.waitUntil(() -> scanner.getActiveScans().size() == 1);
        ScanCallback started = scanner.getActiveScans().get(0).scanCallback();

        // 주변 비콘 셋이 보이면 신호 세기 순으로, 이름은 끝 세 글자만, 안테나 단계와 함께 나온다
        // (보고마다 목록 앞쪽 항목의 세기가 2dBm 씩 깎이므로 위 두 행의 값은 안테나 단계로만 본다)
        found(scanner, started, "AA:00:00:00:00:01", "ROOM-2002", -61);
        found(scanner, started, "AA:00:00:00:00:02", "UCHK-1001", -40);
        found(scanner, started, "AA:00:00:00:00:03", "AB", -100);
        AppHost.idle(50);
        // ViewPager 는 제 페이지 목록에 없는 이 페이지를 배치하지 않으므로, 보이는 페이지처럼 배치한다
        view.measure(View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(pager.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(0, 0, pager.getWidth(), pager.getHeight());
        RecyclerView list = view.findViewById(R.id.qna_article_recycler_list);
        assertEquals(3, list.getChildCount());
        assertRow(list.getChildAt(0), "******001 (", R.drawable.antenna_6);
        assertRow(list.getChildAt(1), "******002 (", R.drawable.antenna_5);
        assertRow(list.getChildAt(2), "AB (-100dBm)", R.drawable.antenna_0);

        // STOP: 시작한 콜백으로 스캐너의 스캔을 멈추고 알린다
        button.performClick();
        assertEquals(settings.getString(R.string.beacon_scan_stopped), ShadowToast.getTextOfLatestToast());
        assertEquals("SCAN", button.getText().toString());
        assertTrue(scanner.getScanCallbacks().isEmpty());
    }

    private static void assertRow(View row, String text, int antenna) {
        String shown = ((TextView) row.findViewById(R.id.beacon_list_row_local_name_tv)).getText().toString();
        assertTrue(shown, shown.startsWith(text) && shown.endsWith("dBm)"));
        assertEquals(antenna, shadowOf(((ImageView) row.findViewById(R.id.beacon_list_row_antenna_iv)).getDrawable()).getCreatedFromResId());
    }

    /** 스캐너에 결과를 주고, 실제 스택처럼 콜백에 전한다 (Robolectric 스캐너는 앱의 빈 필터 목록(=모두 받기)에 결과를 전하지 않는다) */
    private static void found(ShadowBluetoothLeScanner scanner, ScanCallback callback, String mac, String name, int rssi) {
        BluetoothDevice device = BluetoothHelper.getInstance().getmBluetoothAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(new byte[]{2, 1, 6}), rssi, 0L);
        scanner.addScanResult(result);
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
    }
}
