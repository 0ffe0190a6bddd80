package com.elvinex.attendance.ucheckplusprof_sirip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_sirip.Activity.ProfSettingActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Adapter.BeaconScanListAdapter;
import com.elvinex.attendance.ucheckplusprof_sirip.Bluetooth.BluetoothHelper;
import com.elvinex.attendance.ucheckplusprof_sirip.Fragment.BeaconScanFragment;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_BeaconScan.BeaconScanItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_BeaconScan.BeaconScanListItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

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
        // The ViewPager never adds this page itself, so the test runs the adapter calls a pager
        // makes to add a page and show it. Fragment pager adapters commit their transaction in
        // finishUpdate, and the idle then lets the fragment resume.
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
        // The scan starts asynchronously, so its callback is read only once the scanner holds
        // exactly one active scan.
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
        // A two-letter name is shown whole with no mask. At -100 dBm it gets the lowest antenna
        // level.
        assertRow(list.getChildAt(2), "AB (-100dBm)", R.drawable.antenna_0);
        // 각 행은 제 광고의 major(MAC 끝 숫자)를 지닌다, 뒤에 온 기기의 것이 아니라
        BeaconScanItem[] picked = new BeaconScanItem[1];
        ((BeaconScanListAdapter) list.getAdapter()).setOnBeaconListEventListener((pos, type, item) -> picked[0] = item);
        // picked is set by the listener. Each click overwrites it, so it is read right after each
        // click.
        int[] majors = new int[3];
        for (int i = 0; i < 3; i++) {
            list.getChildAt(i).performClick();
            majors[i] = ((BeaconScanListItem) picked[0]).major;
        }
        assertArrayEquals(new int[]{2, 1, 3}, majors);

        // STOP: 시작한 콜백으로 스캐너의 스캔을 멈추고 알린다
        button.performClick();
        assertEquals(settings.getString(R.string.beacon_scan_stopped), ShadowToast.getTextOfLatestToast());
        assertEquals("SCAN", button.getText().toString());
        // An empty callback list means stopScan received the same callback the scan started with.
        // A different callback instance would leave the scan registered.
        assertTrue(scanner.getScanCallbacks().isEmpty());

        // 블루투스가 꺼진 채 SCAN 을 누르고 3초 안에 STOP: 켜짐을 기다리던 스캔도 시작되지 않는다
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(BluetoothHelper.getInstance().getmBluetoothAdapter()).setEnabled(false);
        button.performClick();
        button.performClick();
        // 4 seconds is past the 3-second window, so a scan that was still going to start would
        // have started by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(scanner.getScanCallbacks().isEmpty());

        // BLE 없는 기기의 클래식 검색: 이름 없는 기기는 재사용된 행에 앞 비콘의 이름을 남기지 않는다
        shadowOf(settings.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        button.performClick();
        // Unlike the beacons above, this device has no name set.
        BluetoothDevice unnamed = BluetoothHelper.getInstance().getmBluetoothAdapter().getRemoteDevice("AA:00:00:00:00:04");
        settings.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, unnamed));
        AppHost.idle(50);
        // The row is laid out again so the list reflects the single classic result that replaced
        // the three beacons.
        view.layout(0, 0, pager.getWidth(), pager.getHeight());
        assertEquals(1, list.getChildCount());
        // The broadcast carries no EXTRA_RSSI, and the row shows -1 dBm with the top antenna
        // level. Only the space before the parenthesis precedes the signal, so no earlier name is
        // left in the reused row.
        assertRow(list.getChildAt(0), " (-1dBm)", R.drawable.antenna_6);
    }

    /** disable() 이 늘 false 를 돌려주는 어댑터 */
    @Implements(BluetoothAdapter.class)
    public static class RefusingAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean disable() {
            return false;
        }
    }

    @Test
    @Config(shadows = RefusingAdapter.class)
    public void disableGivesUpWhenTheAdapterKeepsRefusing() throws Exception {
        // The adapter starts enabled, so disableBluetoothAdapter actually calls the refusing
        // disable().
        shadowOf(BluetoothHelper.getInstance().getmBluetoothAdapter()).setEnabled(true);
        // 끝나지 않으면 get 이 TimeoutException 으로 실패한다
        assertFalse(CompletableFuture.supplyAsync(BluetoothHelper.getInstance()::disableBluetoothAdapter).get(10, TimeUnit.SECONDS));
    }

    private static void assertRow(View row, String text, int antenna) {
        String shown = ((TextView) row.findViewById(R.id.beacon_list_row_local_name_tv)).getText().toString();
        // Only the prefix and the "dBm)" suffix are checked, because the RSSI shown for the top
        // rows shifts as later reports arrive.
        assertTrue(shown, shown.startsWith(text) && shown.endsWith("dBm)"));
        // The antenna is identified by the resource id its drawable was created from.
        assertEquals(antenna, shadowOf(((ImageView) row.findViewById(R.id.beacon_list_row_antenna_iv)).getDrawable()).getCreatedFromResId());
    }

    /** 스캐너에 결과를 주고, 실제 스택처럼 콜백에 전한다 (Robolectric 스캐너는 앱의 빈 필터 목록(=모두 받기)에 결과를 전하지 않는다) */
    private static void found(ShadowBluetoothLeScanner scanner, ScanCallback callback, String mac, String name, int rssi) {
        BluetoothDevice device = BluetoothHelper.getInstance().getmBluetoothAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // iBeacon 광고: major 는 MAC 의 끝 숫자
        byte[] record = Arrays.copyOf(new byte[]{2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15}, 30);
        // Only the last MAC character is used, and it must be a digit. For example, "...:01" gives
        // major 1.
        record[26] = (byte) (mac.charAt(mac.length() - 1) - '0');
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, 0L);
        scanner.addScanResult(result);
        // The callback is called directly because the scanner shadow does not deliver results to
        // an empty filter list.
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
    }
}
