/*
 * Scans for nearby Bluetooth devices and beacons and shows them in a list ordered by signal
 * strength. A button press toggles scanning. On start it picks classic, legacy LE or Lollipop LE
 * scanning from device support, builds one BluetoothScanCallback bound to a fresh device map, and
 * runs a BeaconDiscoveryTask that starts that scan. Each scan hit records the device and its scan
 * data, then showCurrentDevices posts every known device to the handler, which merges it into the
 * list. While scanning, a timer clears the list and the map every ten seconds. Stopping, pausing
 * or destroying the fragment cancels the scan with the same callback object that started it.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusprof_sirip.Adapter.BeaconScanListAdapter;
import com.elvinex.attendance.ucheckplusprof_sirip.Bluetooth.BluetoothHelper;
import com.elvinex.attendance.ucheckplusprof_sirip.Etc.SimpleDividerItemDecoration;
import com.elvinex.attendance.ucheckplusprof_sirip.Etc.UrlDefine;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.FoundBluetoothDevices;
import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_BeaconScan.BeaconScanItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_BeaconScan.BeaconScanListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment state is reached from the main thread, a timer thread and scan callbacks. The list and
 * its adapter change only inside the handler, while the two device maps are synchronized maps.
 */
public class BeaconScanFragment extends BaseFragment {

    // Widget
    private RelativeLayout mEmptyResultRL;
    private RecyclerView mBeaconLv;
    private Button mBeaconScanBtn;
    private TextView mBeaconScanResultTv;

    // Etc.
    private final int BT_INIT_MS = (1000 * 3);     // BT 초기화 대기 시간
    /**
     * The first tick fires as soon as the timer starts, then every 10000 ms. Each tick sends
     * message 4, so a device stays listed only until the next tick unless a new scan hit brings it
     * back.
     */
    private final int LIST_REFRESH_INTERVAL_MS = 1000 * 10;   // 10초
    private BeaconScanListAdapter mBeaconScanListAdapter;
    /**
     * Handed to the adapter once in bindEvent and afterwards only changed in place (clear, add,
     * remove, sort), never reassigned.
     */
    private ArrayList<BeaconScanItem> mBeaconScanListItemArr = new ArrayList<>();
    /**
     * Built in the constructor, so it runs on the looper of the thread that constructs the
     * fragment. The timer thread and scan callbacks reach the list only by posting messages to it.
     */
    private Handler mBeaconScanHandler;
    private BluetoothHelper mBluetoothHelper;

    // Etc 2
    private boolean mIsScanning;
    /**
     * Starts as a fresh Timer so the first cancel has an object to act on. Each scan start
     * replaces it, since a cancelled java.util.Timer cannot take new tasks.
     */
    private Timer mListRefreshTimer = new Timer();
    /**
     * Only the latest task is kept; startScanningProc cancels the previous one before replacing
     * it.
     */
    private BeaconDiscoveryTask mDiscoveryTask;

    // Instance
    private Map<String, Pair<BluetoothDevice, Integer>> mCurrentlyConnected;
    // 기기별 마지막 배터리와 스캔 레코드 (mCurrentlyConnected 와 같은 키)
    private Map<String, Pair<String, byte[]>> mScanRecords = Collections.synchronizedMap(new HashMap<String, Pair<String, byte[]>>());
    /**
     * Rebuilt on every start press and kept until the next one, so the stop path uses the exact
     * instance the scan was started with. stopScan and stopLeScan match a running scan by that
     * instance.
     */
    private BluetoothScanCallback mBluetoothCallBack;
    /**
     * Chosen at the same start press as the callback; the callback carries its own copy, which is
     * what the task and cancelAllDiscovery switch on.
     */
    private BluetoothType mBluetoothType;

    /**
     * Creates the handler that applies every list and layout change, so these happen only on the
     * handler's thread, whichever thread sent the message.
     */
    public BeaconScanFragment() {
        // 핸들러 초기화
        mBeaconScanHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Message codes: 0 starts the scan after the Bluetooth wait, 1 merges one found
                // device, 2 and 3 switch between the list and the empty view, and 4 clears the
                // list and the device map.
                switch (msg.what) {
                    case 0:
                        startScanningProc();
                        break;

                    case 1:
                        // 블루투스 처리 코드
                        // bt UUID / major / minor / rssi 기준
                        try {
                            // Any other object in a message 1 is ignored.
                            if(msg.obj instanceof FoundBluetoothDevices) {
                                FoundBluetoothDevices foundBeacon = (FoundBluetoothDevices) msg.obj;

                                // 기존에 등록되어있는지 여부 체크
                                Iterator<BeaconScanItem> iterator = mBeaconScanListItemArr.iterator();
                                // The loop stops at the first removal, so only entries before a
                                // match are aged. Entries after it keep their RSSI this round.
                                while (iterator.hasNext()) {
                                    BeaconScanItem beacon = iterator.next();
                                    // Only BeaconScanListItem entries take part. When the found
                                    // device has no MAC, the first such entry is removed, whatever
                                    // device it is, and the loop ends.
                                    if(beacon instanceof BeaconScanListItem) {
                                        // 같은 비콘이면 리스트에서 삭제
                                        // ios 는 로컬 mac address 없이 UUID + Major + minor 조합으로 찾음.

                                        if (TextUtils.isEmpty(foundBeacon.bluetoothMac)) {
                                            // 동일한 flow
                                            iterator.remove();
                                            break;

                                        } else if (foundBeacon.bluetoothMac.equalsIgnoreCase(((BeaconScanListItem) beacon).macAddress)
                                                ) {
                                            // Same MAC, compared ignoring case: the old entry goes
                                            // and the new one is appended, so each MAC is listed
                                            // at most once.
                                            iterator.remove();
                                            break;

                                        } else {
                                            ((BeaconScanListItem) beacon).rssi = String.valueOf(Integer.parseInt(((BeaconScanListItem) beacon).rssi) - 2);

                                            // Rssi 가 너무 작을 경우 리스트에서 삭제
                                            if(Integer.parseInt(((BeaconScanListItem) beacon).rssi) < -120){
                                                // Every non-matching entry loses 2 for each report
                                                // that passes over it. An entry at -119 drops to
                                                // -121 on one miss and is removed; one at -60 needs
                                                // 31 misses to fall below -120.
                                                iterator.remove();
                                            }
                                        }
                                    }
                                }

                                // 나머지 추가
                                BeaconScanListItem item = new BeaconScanListItem();
                                // rssi is kept as a decimal string. The loop above and the sort
                                // below parse it with Integer.parseInt, and a
                                // NumberFormatException there jumps to the catch, skipping the
                                // rest of this update.
                                item.type = 0;
                                item.localName = foundBeacon.localName;
                                item.macAddress = foundBeacon.bluetoothMac;
                                item.uuid = foundBeacon.uuid;
                                item.rssi = foundBeacon.rssi;
                                item.major = foundBeacon.major;
                                item.minor = foundBeacon.minor;
                                item.txPower = foundBeacon.txPowerLv;

                                mBeaconScanListItemArr.add(item);
                                // RSSI 순으로 정렬
                                sortBeaconListItemWithRssi(mBeaconScanListItemArr);

                                // 블루투스 새로 추가시 매번 초기화하고 등록해주기 위해서 아래 함수 사용
                                mBeaconScanListAdapter.notifyDataSetChanged();
                            }
                        }catch (Exception e){
                            // The report is dropped and only logged; the next report for the
                            // device tries again.
                            ULog.e("블루투스 장비가 발견되었으나 처리에 실패 e : " + e.getMessage());
                        }


                        break;

                    // layout 관련
                    case 2:
                        // Shows the list and hides the empty-result view.
                        mBeaconLv.setVisibility(RecyclerView.VISIBLE);
                        mEmptyResultRL.setVisibility(RelativeLayout.GONE);
                        mBeaconScanListAdapter.notifyDataSetChanged();
                        break;

                    case 3:
                        // The reverse of message 2: hides the list and shows the empty-result
                        // view.
                        mBeaconLv.setVisibility(RecyclerView.GONE);
                        mEmptyResultRL.setVisibility(RelativeLayout.VISIBLE);
                        mBeaconScanListAdapter.notifyDataSetChanged();
                        break;

                    case 4:
                        // Sent by the refresh timer. Emptying the map as well means that later
                        // re-posts from showCurrentDevices cover only devices reported after this
                        // tick.
                        mBeaconScanListItemArr.clear();
                        mCurrentlyConnected.clear();
                        mBeaconScanListAdapter.notifyDataSetChanged();
                        break;

                }

                super.handleMessage(msg);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.beacon_scan_fragment, null);
        bindEvent(view);
        return view;
    }

    /**
     * Looks up the views and wires the adapter and button. It runs from onCreateView, so the views
     * and adapter exist before the button can start a scan that sends handler messages.
     */
    private void bindEvent(View view){
        // set
        mEmptyResultRL = (RelativeLayout) view.findViewById(R.id.qna_article_no_notices_rl);
        mBeaconLv = (RecyclerView) view.findViewById(R.id.qna_article_recycler_list);
        mBeaconScanBtn = (Button) view.findViewById(R.id.beacon_scan_list_btn);
        mBeaconScanResultTv = (TextView) view.findViewById(R.id.beacon_scan_result_tv);

        // Instance Declare
        mBeaconScanListAdapter = new BeaconScanListAdapter(mBeaconScanListItemArr, getContext());
        mBluetoothHelper = BluetoothHelper.getInstance();

        // Recycler View Setting
        mBeaconLv.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        mBeaconLv.setLayoutManager(new LinearLayoutManager(getContext()));
        mBeaconLv.setItemAnimator(new DefaultItemAnimator());
        mBeaconLv.setAdapter(mBeaconScanListAdapter);

        // Listener
        mBeaconScanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startOrStopNearbyBT();
            }
        });

        mBeaconScanListAdapter.setOnBeaconListEventListener(new BeaconScanListAdapter.OnBeaconListEventListener() {
            @Override
            public void onListItemSelected(int index, int viewType, BeaconScanItem item) {

            }
        });
    }

    /**
     * Toggles on mIsScanning. The start branch prepares state and begins the scan, now or after
     * enabling Bluetooth; the stop branch resets the UI and cancels everything.
     */
    private void startOrStopNearbyBT(){
        ULog.e("startOrStopNearbyBT");
        // 1차
        if(!mIsScanning) {
            // A new map and callback are built on each starting press only, so the stopping press
            // cancels the scan with the callback that started it. The type is looked up again on
            // each start, using getBluetoothDeviceType.
            mCurrentlyConnected = Collections.synchronizedMap(new HashMap<String, Pair<BluetoothDevice, Integer>>());
            mBluetoothType = getBluetoothDeviceType(getContext());
            mBluetoothCallBack = new BluetoothScanCallback(mBluetoothType, mCurrentlyConnected);
            ULog.e("startOrStopNearbyBT started");
            Toast.makeText(getContext(), getString(R.string.beacon_scan_started), Toast.LENGTH_SHORT).show();
            // The flag is set before startScanningProc runs, which relies on it to start the
            // refresh timer rather than cancel it.
            mIsScanning = true;
            mBeaconScanListItemArr.clear();
            mBeaconScanListAdapter.notifyDataSetChanged();


            // 스캔 버튼 string 으로 변경
            mBeaconScanBtn.setText("STOP");

            // 1. 기본적으로 블루투스가 켜질때까지 사용자 동의를 얻기 위해 알림을 가장 먼저 그려준다.
            mBeaconScanResultTv.setText(getResources().getString(R.string.beacon_scan_started));

            // 2. 스캔 로직 처리 (블루투스가 켜져 있는지 여부)
            if(!mBluetoothHelper.bluetoothIsEnabled()) {
                ULog.i("블루투스가 꺼져 있어서 켬");
                // The delayed start is queued only if enableBluetoothAdapter returns true. A stop
                // press within the 3000 ms wait removes it in cancelAllDiscovery.
                if (mBluetoothHelper.enableBluetoothAdapter()) {
                    // 함수 콜 한 직후이므로 블루투스 활성화 될 때까지 Delay 준다.
                    mBeaconScanHandler.sendEmptyMessageDelayed(0, BT_INIT_MS);
                }

            }else{
                // 블루투스가 켜져있으므로 바로 스캔하기 시작한다.
                startScanningProc();
            }

        }else{
            // 2차
            ULog.e("startOrStopNearbyBT stopped");
            Toast.makeText(getContext(), getString(R.string.beacon_scan_stopped), Toast.LENGTH_SHORT).show();
            mIsScanning = false;

            // 스캔 버튼 string 으로 변경
            mBeaconScanBtn.setText("SCAN");

            // 블루투스 스캔 관련 스레드 등을 멈춘다.
            mBeaconScanResultTv.setText(getResources().getString(R.string.beacon_scan_stopped));
            // Runs after mIsScanning is false, so its call to startOrStopListRefreshTimer cancels
            // the timer.
            cancelAllDiscovery();
        }
    }

    /**
     * Reached directly when Bluetooth is already on, or from message 0 three seconds after
     * enabling it. mIsScanning must already be true, or the timer call at the end cancels instead
     * of starting.
     */
    private void startScanningProc(){
        // 기존 검색 태스크 멈추기
        if(mDiscoveryTask != null) {
            mDiscoveryTask.cancel(true);
            mDiscoveryTask = null;
        }

        mDiscoveryTask = new BeaconDiscoveryTask(mBluetoothCallBack);
        // The three integer arguments are not read by doInBackground.
        mDiscoveryTask.execute(0, 0, 0);

        startOrStopListRefreshTimer();
    }

    /**
     * Does nothing when not scanning, so onPause can call it every time. Otherwise it matches the
     * stop branch of startOrStopNearbyBT, without the toast.
     */
    public void stopScanningProc(){
        // 스캔 동작 멈춤
        if(mIsScanning){
            ULog.e("스캔이 중지되었습니다.");
            mIsScanning = false;
            // 스캔 버튼 string 으로 변경
            mBeaconScanBtn.setText("SCAN");

            // 블루투스 스캔 관련 스레드 등을 멈춘다.
            mBeaconScanResultTv.setText(getResources().getString(R.string.beacon_scan_stopped));
            cancelAllDiscovery();
        }
    }

    /**
     * The branch depends only on mIsScanning, so every caller sets or clears the flag before
     * calling.
     */
    private void startOrStopListRefreshTimer(){
        if(mIsScanning){
            // 시작
            ULog.e("리프레시 타이머 개시");
            // 타이머 별동 동작에 의해서 알아서 리스트의 블루투스 데이터 갱신
            mListRefreshTimer = new Timer();
            mListRefreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread, so it only posts message 4 and leaves the list to
                    // the handler.
                    mBeaconScanHandler.sendEmptyMessage(4);
                }
            }, 0, LIST_REFRESH_INTERVAL_MS);
        }else{
            // 스캔 중지 시 해제
            mListRefreshTimer.cancel();
        }
    }

    /******************************* 블루투스 처리 로직 *************************************************/
    // 블루투스 지원 여부 판단
    public enum BluetoothType{
        /**
         * NORMAL means classic discovery through a broadcast receiver, BLE the startLeScan API and
         * NEW_BLE the BluetoothLeScanner API.
         */
        NORMAL,
        BLE,
        NEW_BLE
    }

    // 블루투스 단말 정보 세팅
    public BluetoothType getBluetoothDeviceType(Context context){
        // BLE 지원 여부 확인
        if (context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Lollipop 사용 여부
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A device with the LE feature gets NEW_BLE on API 23 and BLE on API 19. A null
                // context or missing LE feature falls to NORMAL.
                return BluetoothType.NEW_BLE;

            }else{
                return BluetoothType.BLE;

            }

        } else {
            // BLE 미지원시 기본 블루투스.
            return BluetoothType.NORMAL;
        }
    }

    /**
     * 모든 블루투스 검색 Task와 관련된 작업을 중지
     */
    private void cancelAllDiscovery(){
        // Before the first start press no callback exists, so there is nothing to cancel.
        if(mBluetoothCallBack == null){
            return;
        }

        // 블루투스 켜짐 대기 중 예약된 스캔 시작(message 0)도 취소
        mBeaconScanHandler.removeMessages(0);

        // Cancels the timer only when mIsScanning is already false. The stop paths clear it first,
        // and by onDestroy, onPause has already done so.
        startOrStopListRefreshTimer();
        ULog.e("모든 스캔작업 정지");

        // 1. 작업 중지
        switch (mBluetoothCallBack.getType()){
            case NORMAL:
                cancelDiscovery();
                try {
                    // Unregistering a receiver that is not registered throws
                    // IllegalArgumentException. That happens when onDestroy runs after an earlier
                    // stop already unregistered it, and the catch absorbs it.
                    getActivity().unregisterReceiver(mBluetoothCallBack.broadcastReceiver);
                    ULog.i("클래식 블루투스 스캔 브로드캐스트 등록해제");
                }catch (Exception e){
                    ULog.i("broadcast receiver already unregister");
                }
                break;
            case BLE:
                ULog.i("ble 스캔 중단됨");
                cancelDiscovery(mBluetoothCallBack.getLeScanCallback());
                break;
            case NEW_BLE:
                ULog.i("new_ble 스캔 중단됨");
                cancelDiscovery(mBluetoothCallBack.getScanCallback());
                break;
        }
    }

    // 블루투스 디바이스 검색 중단
    private void cancelDiscovery(){
        // Acts only while the adapter is enabled; discovery cannot be running with Bluetooth off.
        BluetoothAdapter adapter = BluetoothHelper.getInstance().getmBluetoothAdapter();
        if(adapter.isEnabled()) {
            adapter.cancelDiscovery();
        }
    }

    // 블루투스 디바이스 검색 중단
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void cancelDiscovery(BluetoothAdapter.LeScanCallback callback){
        // Needs the same LeScanCallback instance that was passed to startLeScan.
        BluetoothAdapter adapter = BluetoothHelper.getInstance().getmBluetoothAdapter();
        if(adapter.isEnabled()) {
            adapter.stopLeScan(callback);
        }
    }

    private void cancelDiscovery(ScanCallback callback){
        // Below Lollipop nothing happens; NEW_BLE is chosen only at API 21 and above, where this
        // branch runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothAdapter adapter = BluetoothHelper.getInstance().getmBluetoothAdapter();

            if(adapter.isEnabled()) {
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                // getBluetoothLeScanner returns null when the adapter is not on, so the stop is
                // skipped then.
                if (scanner != null) {
                    ULog.e("stopped scan");
                    scanner.stopScan(callback);
                } else {
                    ULog.e("NOT stopped scan");
                }
            }
        }
    }


    // 클래식 블루투스 및 BLE 스캔 진입 함수
    private ArrayList<BluetoothDevice> scanAllBluetoothDevices(ScanCallback callback){
        // Passing only a ScanCallback selects the BluetoothLeScanner path.
        return scanAllBluetoothDevices(null, callback);
    }

    private ArrayList<BluetoothDevice> scanAllBluetoothDevices(BluetoothAdapter.LeScanCallback callback){
        // Passing only an LeScanCallback selects the startLeScan path.
        return scanAllBluetoothDevices(callback, null);
    }

    public ArrayList<BluetoothDevice> scanAllBluetoothDevices(){
        // Passing neither callback selects classic discovery, whose results come through the
        // broadcast receiver.
        return scanAllBluetoothDevices(null, null);
    }


    // 실질적으로 이 함수를 사용함.
    @SuppressLint("NewApi")
    private ArrayList<BluetoothDevice> scanAllBluetoothDevices(@Nullable BluetoothAdapter.LeScanCallback callback, @Nullable ScanCallback scanCallback){
        // The scan API follows from which callback is non-null, and a ScanCallback wins if both
        // are given. Results arrive through the callbacks; the returned list is created empty and
        // nothing is added to it here.
        ULog.i("블루투스 기기 검색 개시");

        // 반환 리스트 생성
        ArrayList<BluetoothDevice> devices = new ArrayList<>();
        BluetoothAdapter adapter = mBluetoothHelper.getmBluetoothAdapter();

        if(adapter != null) {
            // 스캔 콜백 설정

            if(callback == null && scanCallback == null){
                // 클래식 Bluetooth
                ULog.i("startScan for ALL, startDiscovery");
                adapter.startDiscovery();

            }else if(scanCallback != null){
                // BLE Bluetooth ( Android 5.0+ ) 작업 수행하는 경우
                ULog.i("startScan for 5.0+ startDiscovery");
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                // An empty filter list reports every advertising device.
                ArrayList<ScanFilter> filterList = new ArrayList<>();
                ScanSettings.Builder settingsBuilder = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);

                // A delay of 0 delivers each result at once through onScanResult instead of in
                // batches.
                settingsBuilder.setReportDelay(0L);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // setCallbackType exists from API 23. ALL_MATCHES reports every advertisement,
                    // not just the first sighting, so RSSI keeps updating.
                    settingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                }

                ScanSettings settings = settingsBuilder.build();
                // With no scanner, nothing starts and no error is raised.
                if (scanner != null) {
                    // 블루투스 작업 시작
                    ULog.i("startScan for 5.0+, startScan");
                    scanner.startScan(filterList, settings, scanCallback);
                }

            }else if(callback != null){
                // BLE Bluetooth ( Android 4.3+ )
                ULog.d("startLeScan for 4.3+, startLeScan");
                adapter.startLeScan(callback);
            }

        }else{
            ULog.e("블루투스 기능이 꺼져있습니다.");
        }

        return devices;
    }

    /**
     * Orders the strongest signal first: between -50 and -80, -50 sorts ahead. Pairs where either
     * item is not a BeaconScanListItem compare equal, and since Collections.sort is stable, equal
     * items keep their order.
     */
    private void sortBeaconListItemWithRssi(ArrayList<BeaconScanItem> beaconScanItemArr){
        if(beaconScanItemArr == null || beaconScanItemArr.size() == 0){
            return;
        }

        Collections.sort(beaconScanItemArr, new Comparator<BeaconScanItem>() {
            @Override
            public int compare(BeaconScanItem o1, BeaconScanItem o2) {
                if(o1 instanceof BeaconScanListItem && o2 instanceof BeaconScanListItem){
                    int rssi1 = Integer.parseInt(((BeaconScanListItem) o1).rssi);
                    int rssi2 = Integer.parseInt(((BeaconScanListItem) o2).rssi);

                    if (rssi1 < rssi2) return 1;
                    if (rssi2 < rssi1) return -1;
                    return 0;
                }

                return 0;
            }
        });
    }

    /**
     * Called from every scan listener after it puts the device in the map. It stores the caller's
     * battery and record under its key, then posts a message 1 for every device now in the map,
     * each built from its own stored record, so one report refreshes the whole list.
     */
    @SuppressLint("NewApi")
    private void showCurrentDevices(String key, String newBattery, byte[] newScanRecord) {
        mScanRecords.put(key, new Pair<>(newBattery, newScanRecord));
        // 순회 중에 다른 스레드가 맵을 바꾸지 못하도록 맵으로 동기화한다
        synchronized (mCurrentlyConnected) {
            for (String deviceKey : mCurrentlyConnected.keySet()) {
                FoundBluetoothDevices foundBluetoothDevices = new FoundBluetoothDevices();
                // The key was read under the map's lock, so its entry is still present here.
                Pair<BluetoothDevice, Integer> device = mCurrentlyConnected.get(deviceKey);
                // 각 기기는 자기가 마지막으로 보낸 배터리와 스캔 레코드로 다시 보낸다
                Pair<String, byte[]> own = mScanRecords.get(deviceKey);
                // 다른 스레드가 막 넣어 아직 제 레코드가 없는 기기는 그 스레드의 호출이 보낸다
                if (own == null) {
                    continue;
                }
                String battery = own.first;
                byte[] scanRecord = own.second;

                // 로컬 네임
                foundBluetoothDevices.localName = device.first.getName();

                // 거리 및 rssi
                foundBluetoothDevices.rssi = String.valueOf(device.second);
                // Distance comes only from the stored RSSI. Classic devices all store -1, so they
                // all get the same distance.
                foundBluetoothDevices.distance = CommonUtil.getDistance(device.second);

                // 블루투스 mac
                foundBluetoothDevices.bluetoothMac = device.first.getAddress();

                // uuid
                foundBluetoothDevices.uuid = scanRecord != null ? CommonUtil.parseBTUUIDFromScanRecord(scanRecord) : "";

                // battery
                foundBluetoothDevices.batteryLife = battery;

                // 블루투스 major minor
                foundBluetoothDevices.major = scanRecord != null ? CommonUtil.parseBTMajorFromScanRecord(scanRecord) : -1;
                // With no scan record, uuid is empty and major and minor are -1. That is the case
                // for classic devices that have neither a UUID nor a device class.
                foundBluetoothDevices.minor = scanRecord != null ? CommonUtil.parseBTMinorFromScanRecord(scanRecord) : -1;

                // The handler builds the list entry, so the list itself is never touched on this
                // thread.
                mBeaconScanHandler.sendMessage(Message.obtain(mBeaconScanHandler, 1, foundBluetoothDevices));
            }
        }
    }

    // 블루투스 검색 태스크
    public class BeaconDiscoveryTask  extends AsyncTask<Integer, Integer, Integer> {
        private BluetoothScanCallback mCallBack;

        public BeaconDiscoveryTask(BluetoothScanCallback callBack) {
            mCallBack = callBack;
        }

        /**
         * Runs on a background thread and only starts the scan. It returns as soon as the start
         * call does, and results arrive later through the callback.
         */
        @Override
        protected Integer doInBackground(Integer... integers) {
            switch (mCallBack.getType()){
                case NORMAL:
                    // 노멀 타입
                    ULog.i("노멀 타입 블루투스 디바이스 검색 개시");

                    // 클래식 블루투스 브로드캐스트 리시버 등록.
                    if(mBluetoothCallBack != null){
                        ULog.i("클래식 블루투스 스캔 브로드캐스트 등록");
                        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                        filter.addAction(BluetoothDevice.ACTION_UUID);
                        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

                        // Registered on the activity; cancelAllDiscovery unregisters this same
                        // receiver object from it.
                        getActivity().registerReceiver(mBluetoothCallBack.broadcastReceiver, filter);
                        scanAllBluetoothDevices();
                    }
                    break;
                case BLE:
                    // BLE 타입
                    ULog.i("BLE 타입 블루투스 디바이스 검색 개시");
                    scanAllBluetoothDevices(mCallBack.getLeScanCallback());
                    break;
                case NEW_BLE:
                    // 5.0+ 버전 스캔 타입
                    ULog.i("NEW_BLE 타입 블루투스 디바이스 검색 개시");
                    scanAllBluetoothDevices(mCallBack.getScanCallback());

                    break;
            }

            return 0;
        }
    }

    // 블루투스 타입별 스캔 콜백 모음
    public class BluetoothScanCallback {

        /**
         * Only the listener matching type is built; the other two stay null, and the getters
         * return null for them.
         */
        private BluetoothType type;
        private BluetoothAdapter.LeScanCallback leScanCallback;
        private ScanCallback scanCallback;
        private BroadcastReceiver broadcastReceiver;

        /**
         * Each listener writes into the map passed in, which is the fragment's mCurrentlyConnected
         * from the same start press. It then calls showCurrentDevices, and the map write comes
         * first so the re-post includes this device.
         */
        @SuppressLint("NewApi")
        public BluetoothScanCallback(final BluetoothType type, final Map<String, Pair<BluetoothDevice, Integer>> currentlyConnected) {
            this.type = type;

            switch (type) {
                case NORMAL:
                    ULog.i("normal, broadcast receiver 생성");
                    broadcastReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            ULog.i("normal bluetooth onReceive : " + intent.toString());

                            String action = intent.getAction();
                            // The other registered actions (UUID and discovery started or
                            // finished) reach the receiver but are ignored.
                            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                                BluetoothClass btClass = intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS);
                                ParcelUuid uuid = intent.getParcelableExtra(BluetoothDevice.EXTRA_UUID);

                                // 디바이스가 추출 되었을 경우,  -- 1.이름  2.모듈정보(블루투스), 3.맥주소, 4.실시간 RSSI(-1 값으로 입력시킴. 의미 없음)
                                if (device != null) {
                                    String name = (!TextUtils.isEmpty(device.getName())) ? device.getName() : "";
                                    String mac = device.getAddress();
                                    String deviceType = (btClass != null && !TextUtils.isEmpty(btClass.toString())) ? btClass.toString() : "";

                                    if(!TextUtils.isEmpty(mac)){
                                        // 블루투스 리스트에 추가
                                        currentlyConnected.put(mac, new Pair<>(device, -1));   // RSSI value 는 동일하다고 가정하고 강제로 넣음.

                                        // 받아온 uuid 값을 비콘용 이름, uuid 로 설정해서 전달
                                        byte[] uuidData = new byte[32];
                                        // uuidData is a UUID extra's text as UTF-8 bytes, or a
                                        // generated value when name and class are both present,
                                        // and otherwise null. The preset 32-byte array remains
                                        // only when a UUID extra is present but its conversion
                                        // throws.
                                        if(uuid != null){
                                            try {
                                                uuidData = uuid.getUuid().toString().getBytes("UTF-8");

                                            } catch (Exception e) {
                                                ULog.e("[오류] convert uuid failed : " + e.getMessage());
                                            }

                                        }else if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(deviceType)){
                                            // uuid 가 존재하지 않으면 UUID 를 Generate 해준다.
                                            ULog.i("UUID가 존재하지 않아 Generate 한다.");
                                            uuidData = CommonUtil.getGeneratedUUID(name,  deviceType, mac);
                                        }else{
                                            // 두개 다 없는 경우 uuid 정보 없이 전달
                                            uuidData = null;
                                        }

                                        // 블루투스 iBeacon 방식으로 브로드캐스트
                                        showCurrentDevices(mac, "-1", uuidData);
                                    }
                                }
                            }
                        }
                    };
                    break;

                case BLE:
                    // ble 타입 4.3+ android
                    ULog.i("bluetooth ble");

                    // Keyed by the cleaned device name, not the MAC, so devices whose names clean
                    // to the same text share one map entry and overwrite each other. Devices
                    // without a name are skipped.
                    leScanCallback = new BluetoothAdapter.LeScanCallback() {
                        @Override
                        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                            // 디바이스가 추출 되었을 경우, 이름 기준으로 리스트에 추가

                            if (device != null) {
                                String name = device.getName();
                                if(!TextUtils.isEmpty(name)){
                                    name = CommonUtil.getStringOfLettersOrDigitsOnly(name);

                                    // 블루투스 리스트 추가
                                    currentlyConnected.put(name, new Pair<>(device, rssi));

                                    // regard as iBeacon ( 블루투스 iBeacon 방식으로 브로드캐스트 )
                                    showCurrentDevices(name, "-1", scanRecord);
                                }
                            }
                        }
                    };

                    break;

                case NEW_BLE:
                    // 신 블루투스 with android 5.0+
                    ULog.i("bluetooth ble_new");

                    // Uses the same name keying as the BLE listener, but also takes a battery
                    // level from the scan record.
                    scanCallback = new ScanCallback() {
                        @Override
                        public void onScanResult(int callbackType, ScanResult result) {
                            super.onScanResult(callbackType, result);

                            if(result == null){
                                return;
                            }

                            BluetoothDevice device = result.getDevice();
                            if (device != null) {
                                // 디바이스 이름 가져오기
                                byte[] scanRecord = result.getScanRecord().getBytes();
                                String name = device.getName();
                                int rssi = result.getRssi();

                                if(!TextUtils.isEmpty(name)) {
                                    name = CommonUtil.getStringOfLettersOrDigitsOnly(name);

                                    // 블루투스 리스트 추가
                                    currentlyConnected.put(name, new Pair<>(device, rssi));

                                    // 배터리 레벨 가져오기
                                    byte[] battery = result.getScanRecord().getServiceData(ParcelUuid.fromString(UrlDefine.BEACON_SEED_UUID));
                                    // Takes the first byte of the service data under
                                    // BEACON_SEED_UUID, or -1 when that data is absent or empty.
                                    // The byte is signed, so 0x64 becomes "100" while a value
                                    // above 0x7F prints as negative; 0xC8 gives "-56".
                                    byte batteryLevel = (battery != null && battery.length > 0) ? battery[0] : -1;

                                    showCurrentDevices(name, String.valueOf(batteryLevel), scanRecord);
                                }
                            }
                        }
                    };

                    break;

                default:
                    ULog.e("[오류] 알 수 없는 스캔 타입 검출.");
                    break;
            }
        }

        public BluetoothType getType() {
            return type;
        }

        public BluetoothAdapter.LeScanCallback getLeScanCallback() {
            return leScanCallback;
        }

        public ScanCallback getScanCallback() {
            return scanCallback;
        }
    }

    /**
     * No scan or timer runs on after the fragment is paused. onResume does not restart scanning,
     * so the user presses the button again.
     */
    @Override
    public void onPause() {
        // 스캔 멈춤
        stopScanningProc();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs after onPause, so the flag is already false and the timer call inside cancels. A
     * repeated receiver unregister falls into its catch.
     */
    @Override
    public void onDestroy() {
        // 스캔 작업 정지
        cancelAllDiscovery();
        super.onDestroy();
    }
}
