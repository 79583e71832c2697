/*
 * Runs a started Android service that holds at most one Bluetooth LE link, to a device of the type
 * set through toConnect. It scans with service filters taken from PROFILES and connects to the
 * first result. It then finds the matching service and enables its notifications through a write
 * queue that runs one operation at a time. Outgoing commands enter through writeStringToGatt or
 * xt_writeStringToGatt and join the same queue. Incoming frames go to TiZhiCheng, ShouHuan or
 * XueTang, or are read here in Bluetooth SIG formats, and the results go to the static client of
 * the connected type. Each scan and GATT callback carries its own callback object, and work is
 * skipped unless that object is still current, so an abandoned link changes nothing.
 */
package com.example.tz_blutooth.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Finds the health device chosen with toConnect over Bluetooth LE, connects to it, feeds its
 * notifications to the protocol classes beside it and hands the readings to the screen's client.
 */
public class BlutoothClass extends Service {

    /**
     * In every client interface here, connected gets true after setup and false after a drop, and
     * its return value is never read. getTemData gets the weight on every TZC frame; getData gets
     * the full set only for a complete frame.
     */
    public interface TZCClient {
        void getTemData(double weight);
        void getData(Map<String, Object> result);
        boolean connected(Boolean connect);
    }
    /**
     * shouHuan calls one of these per frame, chosen by ShouHuan.sign. getRemindData's flag is true
     * only when judg reads "ok".
     */
    public interface SHClient {
        void getWholeData(Map<String, Object> wholeData);
        void getShuiMianData(Map<String, Object> shuimianData);
        void getShiShiData(Map<String, Object> shishiData);
        void getRemindData(boolean hadData, Map<String, Object> remindData);
        void getLiXianData(Map<String, Object> lixianData);
        void getCanRefresh();
        boolean connected(Boolean connect);
    }
    /**
     * getTemData gets the rounded value of the 2a36 characteristic. getData gets the rounded
     * values at offsets 1 and 3, plus a pulse that is 0 when the frame carries none.
     */
    public interface XYJClient {
        void getTemData(int yali);
        void getData(int shousuoya, int shuzhangya, int xinlv);
        boolean connected(Boolean connect);
    }
    /**
     * getData gets the rounded SFLOAT values at offsets 1 and 3.
     */
    public interface XYYClient {
        void getData(int xueyang, int xinlv);
        boolean connected(Boolean connect);
    }
    /**
     * getTemData is called for frames whose flags byte is 1, and getData for flags 2, with
     * unsigned 16-bit values.
     */
    public interface FHYClient {
        void getTemData(int temFeihuoliang);
        void getData(int first, int second, int third);
        boolean connected(Boolean connect);
    }
    /**
     * getData gets XueTang.xueTang after a frame that leaves sign at "02" or "03".
     */
    public interface XTYClient {
        void getData(double xuetang);
        boolean connected(Boolean connect);
    }
    /**
     * getData gets the temperature rounded to two decimals.
     */
    public interface EWClient {
        boolean connected(Boolean connect);
        void getData(double temperature);
    }

    /**
     * True only from the READY step of setup until the next drop.
     */
    public static volatile boolean connected = false;
    /**
     * These clients are set from outside. A null client means its data and connection changes are
     * skipped.
     */
    public static volatile TZCClient tzcClient;
    public static volatile SHClient shClient;
    public static volatile XYJClient xyjClient;
    public static volatile XYYClient xyyClient;
    public static volatile FHYClient fhyClient;
    public static volatile XTYClient xtyClient;
    public static volatile EWClient ewClient;
    /**
     * Cleared before each SH frame is decoded; shouHuan reads it afterwards for getRemindData's
     * flag.
     */
    static String judg = "";

    private static final String TAG = "BlutoothClass";
    // type, service, write characteristic (null: none), then the characteristics it notifies
    private static final String[][] PROFILES = {
            {"TZC", TiZhiCheng.TZ_BLE, TiZhiCheng.TZ_BLE_WRITE, TiZhiCheng.TZ_BLE_READ},
            {"TZC", TiZhiCheng.TZ_BLE2, TiZhiCheng.TZ_BLE_WRITE2, TiZhiCheng.TZ_BLE_READ2},
            {"SH", ShouHuan.SH_BLE, ShouHuan.SH_BLE_WRITE, ShouHuan.SH_BLE_READ},
            {"XTY", XueTang.XueTang_BLE, XueTang.XueTang_BLE_WRITE, XueTang.XueTang_BLE_READ},
            {"XTY", XueTang.XueTang_BLE2, XueTang.XueTang_BLE_WRITE2, XueTang.XueTang_BLE_READ2},
            {"XYJ", "1810", null, "2a35", "2a36"},
            {"XYY", "1822", null, "2a5f"},
            {"EWJ", "1809", null, "2a1c"},
            {"FHY", "ffd0", null, "ffd1"}};
    /**
     * Descriptor 2902, written to switch on notifications or indications for each characteristic a
     * row lists.
     */
    private static final UUID CCCD = uuid("2902");
    /**
     * Marker queued after the descriptor writes. When next reaches it, setup is complete and
     * ready() runs.
     */
    private static final Object READY = new Object();
    private static final String HEX = "0123456789ABCDEF";

    /**
     * The running instance, set in onCreate and cleared in onDestroy. toConnect and write do
     * nothing while it is null.
     */
    private static volatile BlutoothClass svc;
    /**
     * Written by toConnect from any thread and read by search. Being volatile, each read sees the
     * latest write.
     */
    private static volatile String target;
    private static volatile boolean wanted;

    /**
     * Main-looper handler, so search retries and reportOn run on the UI thread.
     */
    private Handler handler;
    /**
     * Type being scanned for or connected to. search compares it with target to avoid restarting,
     * and drop leaves it set.
     */
    private String connType;
    /**
     * Current scan callback, or null when not scanning. found ignores results from any other
     * instance.
     */
    private ScanCallback scan;
    /**
     * Current GATT callback object. Callbacks from a different object belong to an earlier link
     * and are ignored.
     */
    private Gatt conn;
    private BluetoothGatt gatt;
    /**
     * PROFILES row whose service was found. It stays null until discovery succeeds, so changed
     * ignores earlier frames.
     */
    private String[] profile;
    /**
     * Write characteristic of that row. It is null when the row names none or the device lacks it,
     * and enqueue refuses byte writes while it is null.
     */
    private BluetoothGattCharacteristic writeChar;
    /**
     * Pending GATT work in order: descriptors, byte arrays for writeChar, and the READY marker.
     */
    private final LinkedList<Object> ops = new LinkedList<Object>();
    /**
     * True while a started write waits for its callback; next starts nothing while it is set.
     */
    private boolean busy;

    /**
     * Posted for retries and by toConnect, so search runs on the main thread.
     */
    private final Runnable search = new Runnable() {
        @Override
        public void run() {
            search();
        }
    };
    /**
     * Repeats connected(true) when a repeated request finds the link already up. It checks
     * connected under the lock, because the link may have dropped before it runs.
     */
    private final Runnable reportOn = new Runnable() {
        @Override
        public void run() {
            synchronized (BlutoothClass.this) {
                if (connected) {
                    report(true);
                }
            }
        }
    };

    /** Remembers the device type to look for ("TZC", "SH", "XYJ", "XYY", "FHY", "XTY", "EWJ") and starts looking. */
    public static void toConnect(boolean connect, String type) {
        // With connect false, the posted search drops any link or scan. With no service running,
        // the values wait until onStartCommand calls search.
        wanted = connect;
        target = type;
        BlutoothClass s = svc;
        if (s != null) {
            s.handler.post(s.search);
        }
    }

    /**
     * Packs each pair of hex digits into one byte, so "A0FF" gives 0xA0, 0xFF. Halving the length
     * drops an odd last digit, and a pair that is not hex throws NumberFormatException.
     */
    static void writeStringToGatt(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        write(b);
    }

    /**
     * Sends the ASCII bytes of the text unchanged.
     */
    static void xt_writeStringToGatt(String text) {
        write(text.getBytes(Charset.forName("US-ASCII")));
    }

    /**
     * Drops the bytes without notice when no service is running.
     */
    private static void write(byte[] b) {
        BlutoothClass s = svc;
        if (s != null) {
            s.enqueue(b);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        // Published only after handler exists, since toConnect posts through s.handler.
        svc = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command runs search again. START_STICKY asks the system to restart the
        // service if its process is killed.
        search();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The pending retry is removed first, so a queued search cannot start a new scan.
        // drop(false) ends the link without telling the client, and clearing svc turns later
        // static calls into no-ops.
        handler.removeCallbacks(search);
        drop(false);
        svc = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Brings the service in line with target and wanted. It drops everything when no type is
     * wanted and keeps a scan or link of the same type. Otherwise it starts a fresh filtered scan.
     */
    private synchronized void search() {
        // Cancels any pending retry, so one queued earlier does not run again after this pass.
        handler.removeCallbacks(search);
        String t = target;
        if (!wanted || t == null) {
            drop(false);
            return;
        }
        // A scan or link of this type already exists, so nothing restarts. reportOn is reposted,
        // replacing any pending one, to repeat connected(true).
        if (t.equals(connType) && (scan != null || conn != null)) {
            handler.removeCallbacks(reportOn);
            handler.post(reportOn);
            return;
        }
        drop(false);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off or no LE scanner, search runs again every 1000 ms until a scanner is
        // available or wanted turns false.
        BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            handler.postDelayed(search, 1000);
            return;
        }
        List<ScanFilter> filters = new ArrayList<ScanFilter>();
        // Adds one filter per PROFILES row of this type, so "TZC" and "XTY" each scan for either
        // of their two services.
        for (String[] p : PROFILES) {
            if (p[0].equals(t)) {
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid(p[1]))).build());
            }
        }
        // connType and scan are set before the scan starts, so found accepts the first result of
        // this pass.
        connType = t;
        scan = new Scan();
        scanner.startScan(filters, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scan);
    }

    /**
     * scan is cleared even when the adapter is off and stopScan cannot be called, so a late result
     * fails found's identity check.
     */
    private void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = scan != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null) {
            scanner.stopScan(scan);
        }
        scan = null;
    }

    /** Ends the scan or connection; tell reports connected(false) to the client. */
    private synchronized void drop(boolean tell) {
        // Scanning stops and the link closes before the queue and flags are cleared, so next finds
        // nothing left to run.
        stopScan();
        if (gatt != null) {
            gatt.close();
        }
        conn = null;
        gatt = null;
        profile = null;
        writeChar = null;
        ops.clear();
        busy = false;
        connected = false;
        // connType is not cleared above, so report(false) still reaches the client of the type
        // just dropped.
        if (tell) {
            report(false);
        }
    }

    /**
     * Uses only the first result of the current scan. stopScan clears scan, so further results
     * stop at the identity check.
     */
    private synchronized void found(Scan s, BluetoothDevice device) {
        if (s != scan) {
            return;
        }
        stopScan();
        // connectGatt with autoConnect false makes one direct attempt. state() later receives the
        // same BluetoothGatt and stores it too.
        Gatt c = new Gatt();
        conn = c;
        BluetoothGatt g = device.connectGatt(this, false, c);
        if (conn == c) {
            gatt = g;
        }
    }

    /**
     * A successful connect starts service discovery. A failure status or a disconnect ends the
     * link and tells the client false. Other states, such as connecting, change nothing.
     */
    private synchronized void state(Gatt c, BluetoothGatt g, int status, int newState) {
        if (c != conn) {
            return;
        }
        gatt = g;
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            // false means discovery never started, so no discovered callback will follow.
            if (!g.discoverServices()) {
                drop(true);
            }
        } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
            drop(true);
        }
    }

    /**
     * Takes the first PROFILES row of connType whose service the device offers. A failed discovery
     * status skips every row and reaches the drop below.
     */
    private synchronized void discovered(Gatt c, BluetoothGatt g, int status) {
        if (c != conn) {
            return;
        }
        for (String[] p : PROFILES) {
            // For "TZC" on a device that offers only TZ_BLE2, the first row finds no service and
            // the second row is used.
            BluetoothGattService s = p[0].equals(connType) && status == BluetoothGatt.GATT_SUCCESS ? g.getService(uuid(p[1])) : null;
            if (s == null) {
                continue;
            }
            profile = p;
            writeChar = p[2] == null ? null : s.getCharacteristic(uuid(p[2]));
            if (writeChar != null) {
                // With the write property set, writes wait for a response; otherwise they are sent
                // without one.
                writeChar.setWriteType((writeChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                        ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            }
            for (int i = 3; i < p.length; i++) {
                BluetoothGattCharacteristic ch = s.getCharacteristic(uuid(p[i]));
                if (ch == null) {
                    continue;
                }
                // Enables the notification locally, then queues the descriptor write for the
                // device. A characteristic without descriptor 2902 stays enabled only locally.
                g.setCharacteristicNotification(ch, true);
                BluetoothGattDescriptor d = ch.getDescriptor(CCCD);
                if (d == null) {
                    continue;
                }
                d.setValue((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                        ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                ops.add(d);
            }
            // READY goes last, so ready() runs only after every descriptor write has had its
            // callback or been refused. For example, an XYJ row with both characteristics queues
            // two descriptors, then READY.
            ops.add(READY);
            next();
            return;
        }
        Log.e(TAG, "no " + connType + " service found");
        // No usable service: the link is dropped and the client hears false.
        drop(true);
    }

    /**
     * Byte writes need writeChar. They join the same queue behind any setup writes still pending.
     */
    private synchronized void enqueue(byte[] b) {
        if (writeChar == null) {
            Log.e(TAG, "no write characteristic");
            return;
        }
        ops.add(b);
        next();
    }

    /**
     * Any write callback, whatever its status, frees the queue for the next operation.
     */
    private synchronized void written(Gatt c) {
        if (c != conn) {
            return;
        }
        busy = false;
        next();
    }

    /** Runs the queued GATT operations one at a time: a descriptor or characteristic write waits for its callback. */
    private synchronized void next() {
        // The loop stops while a write is in flight, once the link is gone, or when the queue is
        // empty. written() starts it again.
        while (!busy && gatt != null && !ops.isEmpty()) {
            Object op = ops.poll();
            // READY is not a GATT operation, so the loop continues with whatever is queued behind
            // it.
            if (op == READY) {
                ready();
                continue;
            }
            busy = true;
            boolean started;
            if (op instanceof BluetoothGattDescriptor) {
                started = gatt.writeDescriptor((BluetoothGattDescriptor) op);
            } else {
                writeChar.setValue((byte[]) op);
                started = gatt.writeCharacteristic(writeChar);
            }
            // On a refused write, busy is cleared and the loop continues. The refused entry has
            // already left the queue.
            if (!started) {
                Log.e(TAG, "GATT write refused");
                busy = false;
            }
        }
    }

    /**
     * Runs inside next() with the lock held, so anything it enqueues goes behind the remaining
     * entries. For "TZC", the matched service row decides between sendMsg2 and sendMsg.
     */
    private void ready() {
        connected = true;
        report(true);
        if (profile[0].equals("TZC")) {
            loadUser();
            if (profile[1].equals(TiZhiCheng.TZ_BLE2)) {
                TiZhiCheng.sendMsg2();
            } else {
                TiZhiCheng.sendMsg();
            }
        } else if (profile[0].equals("SH")) {
            ShouHuan.proofingTime();
            ShouHuan.sendMge1();
            ShouHuan.getSleep();
        }
    }

    /**
     * connType picks the single client to tell. When connType is null, t is "" and no client is
     * called.
     */
    private void report(boolean on) {
        Boolean b = on;
        String t = connType == null ? "" : connType;
        if (t.equals("TZC") && tzcClient != null) {
            tzcClient.connected(b);
        }
        if (t.equals("SH") && shClient != null) {
            shClient.connected(b);
        }
        if (t.equals("XYJ") && xyjClient != null) {
            xyjClient.connected(b);
        }
        if (t.equals("XYY") && xyyClient != null) {
            xyyClient.connected(b);
        }
        if (t.equals("FHY") && fhyClient != null) {
            fhyClient.connected(b);
        }
        if (t.equals("XTY") && xtyClient != null) {
            xtyClient.connected(b);
        }
        if (t.equals("EWJ") && ewClient != null) {
            ewClient.connected(b);
        }
    }

    /** The gender, height and age PersonalActivity saved become what the scale is sent. */
    private void loadUser() {
        SharedPreferences g = getSharedPreferences("total_xingbie", MODE_PRIVATE);
        // TiZhiCheng.s changes only when total_xingbie is stored. A stored 1 gives "女" and any
        // other number gives "男".
        if (g.contains("total_xingbie")) {
            TiZhiCheng.s = g.getInt("total_xingbie", 0) == 1 ? "女" : "男";
        }
        // A missing, unparsable or non-positive height keeps the current TiZhiCheng.h.
        TiZhiCheng.h = num(getSharedPreferences("total_shengao", MODE_PRIVATE).getString("total_shengao", null), TiZhiCheng.h);
        SharedPreferences b = getSharedPreferences("total_birthday", MODE_PRIVATE);
        int year = num(b.getString("total_nian", null), 0);
        if (year > 0) {
            Calendar now = Calendar.getInstance();
            // Month and day are packed as month*100+day. Born month 6, day 15 gives 615. Today
            // month 3, day 1 gives 301, which is smaller, so the year difference drops by one.
            int birthday = num(b.getString("total_yue", null), 1) * 100 + num(b.getString("total_ri", null), 1);
            int age = now.get(Calendar.YEAR) - year;
            if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < birthday) {
                age--;
            }
            // No stored year, or an age of 0 or less, leaves TiZhiCheng.a as it was.
            if (age > 0) {
                TiZhiCheng.a = age;
            }
        }
    }

    /**
     * Parses a decimal and rounds it, so "170.6" gives 171. Null text (a NullPointerException from
     * trim), text that is not a number, and results of 0 or less all give dflt.
     */
    private static int num(String text, int dflt) {
        try {
            int v = (int) Math.round(Double.parseDouble(text.trim()));
            return v > 0 ? v : dflt;
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    /**
     * Ignores stale links, frames before discovery and null values. A RuntimeException from any
     * decoder is logged with the frame in hex instead of leaving the GATT callback.
     */
    private synchronized void changed(Gatt c, BluetoothGattCharacteristic ch, byte[] value) {
        if (c != conn || profile == null || value == null) {
            return;
        }
        try {
            parse(ch, value);
        } catch (RuntimeException e) {
            Log.e(TAG, "bad " + profile[0] + " data " + hex(value), e);
        }
    }

    /**
     * Dispatches on the row's type: "TZC", "SH" and "XTY" go to their protocol classes, and every
     * other type goes to sig with the characteristic's UUID.
     */
    private void parse(BluetoothGattCharacteristic ch, byte[] value) {
        String t = profile[0];
        String hex = hex(value);
        if (t.equals("TZC")) {
            // The matched service row decides which of the two TZC decoders reads the frame.
            boolean two = profile[1].equals(TiZhiCheng.TZ_BLE2);
            if (two) {
                TiZhiCheng.getMsg2(hex);
            } else {
                TiZhiCheng.getMsg(hex);
            }
            TZCClient client = tzcClient;
            if (client == null) {
                return;
            }
            client.getTemData(TiZhiCheng.weight);
            // model 1 sends all values in one long frame, model 2 one item a frame ending with body age (09)
            if (two ? hex.matches("AC..FE09.{4}CB..") : hex.length() > 7) {
                client.getData(map("weight", TiZhiCheng.weight, "tizhilv", TiZhiCheng.ZhiFangLv,
                        "quzhiWeight", TiZhiCheng.QuZhiWeight, "bmi", TiZhiCheng.BMI, "muscle", TiZhiCheng.muscle,
                        "water", TiZhiCheng.water, "bone", TiZhiCheng.guge, "nzzfPoint", TiZhiCheng.nzZhiFang,
                        "bodyAge", TiZhiCheng.badyAge, "jcdx", TiZhiCheng.jcdx));
            }
        } else if (t.equals("SH")) {
            shouHuan(hex);
        } else if (t.equals("XTY")) {
            // sign is cleared first, so a value left by an earlier frame cannot trigger getData.
            XueTang.sign = "";
            if (profile[1].equals(XueTang.XueTang_BLE2)) {
                // Frames from the second service row are decoded from raw bytes, those from the
                // first from hex text.
                XueTang.KNXT_get(value);
            } else {
                XueTang.XT_get(hex);
            }
            XTYClient client = xtyClient;
            if (client != null && (XueTang.sign.equals("03") || XueTang.sign.equals("02"))) {
                client.getData(XueTang.xueTang);
            }
        } else {
            sig(t, ch.getUuid(), value);
        }
    }

    /**
     * Decodes one frame with sh_get, then calls the client method the resulting sign selects. A
     * sign matching none of the six calls nothing.
     */
    private void shouHuan(String hex) {
        // Both are reset first, so values from an earlier frame cannot select a callback or set
        // the remind flag.
        ShouHuan.sign = "";
        judg = "";
        ShouHuan.sh_get(hex);
        SHClient c = shClient;
        String s = ShouHuan.sign;
        if (c == null) {
            return;
        }
        if (s.equals("86")) {
            c.getShiShiData(map("ssStep", ShouHuan.ssjibu, "ssXinlv", ShouHuan.ssxinlv,
                    "ssLicheng", ShouHuan.sslicheng, "ssReliang", ShouHuan.ssreliang));
        } else if (s.equals("A1")) {
            c.getWholeData(map("year", ShouHuan.year, "month", ShouHuan.month, "day", ShouHuan.day,
                    "wholeSteps", ShouHuan.wholeSteps, "wholeMileage", ShouHuan.wholeMileage,
                    "wholeReliang", ShouHuan.wholeReliang, "wholeTime", ShouHuan.wholeTime));
        } else if (s.equals("A2")) {
            c.getLiXianData(map("lxSteps", ShouHuan.lxjibu, "lxReliang", ShouHuan.lxreliang,
                    "beginJiBuTime", ShouHuan.beginJibuTime, "finishJiBuTime", ShouHuan.finishJibuTime,
                    "lxXinlvAVG", ShouHuan.jbxinlvAVG));
        } else if (s.equals("A3")) {
            c.getShuiMianData(map("beginSleepTime", ShouHuan.beginSleepTime, "finishSleepTime", ShouHuan.finishSleepTime,
                    "deepSleepTime", ShouHuan.deepSleepTime, "shallowSleepTime", ShouHuan.shallowSleepTime,
                    "wakeTime", ShouHuan.wakeTime, "smXinlvAVG", ShouHuan.smxinlvAVG, "sleepTime", ShouHuan.sleepTime));
        } else if (s.equals("89")) {
            c.getRemindData("ok".equals(judg), map("no", ShouHuan.no, "type", ShouHuan.ttype,
                    "time", ShouHuan.time, "repeat", ShouHuan.repeat));
        } else if (s.equals("C9")) {
            c.getCanRefresh();
        }
    }

    /** Blood pressure, pulse oximeter and thermometer (Bluetooth SIG formats) and the spirometer's vendor format. */
    private void sig(String t, UUID uuid, byte[] value) {
        // A detached characteristic holding the frame lends its integer and float decoders.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, 0, 0);
        c.setValue(value);
        // The first byte is a flags field, and readings start at offset 1.
        int flags = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        if (t.equals("XYJ") && xyjClient != null) {
            if (uuid.equals(uuid("2a36"))) {
                xyjClient.getTemData(Math.round(sfloat(c, 1)));
            } else {
                // A pulse is present only with flag value 4. Flag value 2 adds 7 bytes before it,
                // moving it from offset 7 to 14. So flags 6 reads offset 14, flags 4 reads offset
                // 7, and flags 2 gives 0.
                int pulse = (flags & 4) == 0 ? 0 : Math.round(sfloat(c, (flags & 2) != 0 ? 14 : 7));
                xyjClient.getData(Math.round(sfloat(c, 1)), Math.round(sfloat(c, 3)), pulse);
            }
        } else if (t.equals("XYY") && xyyClient != null) {
            xyyClient.getData(Math.round(sfloat(c, 1)), Math.round(sfloat(c, 3)));
        } else if (t.equals("EWJ") && ewClient != null) {
            float celsius = c.getFloatValue(BluetoothGattCharacteristic.FORMAT_FLOAT, 1);
            // Rounds to two decimals: 36.567 becomes round(3656.7) = 3657, then 36.57.
            ewClient.getData(Math.round(celsius * 100) / 100.0);
        } else if (t.equals("FHY") && fhyClient != null) {
            // Flags other than 1 or 2 send nothing.
            if (flags == 1) {
                fhyClient.getTemData(uint16(c, 1));
            }
            if (flags == 2) {
                fhyClient.getData(uint16(c, 1), uint16(c, 3), uint16(c, 5));
            }
        }
    }

    /**
     * Reads a 16-bit SFLOAT, a 12-bit mantissa with a 4-bit exponent, as Android decodes it.
     */
    private static float sfloat(BluetoothGattCharacteristic c, int offset) {
        return c.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset);
    }

    /**
     * Reads an unsigned 16-bit little-endian value, 0 to 65535.
     */
    private static int uint16(BluetoothGattCharacteristic c, int offset) {
        return c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
    }

    /**
     * Takes alternating keys and values. The keys must be Strings and the count even, or a
     * ClassCastException or ArrayIndexOutOfBoundsException follows.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /**
     * Gives two uppercase digits per byte. Masking with 15 removes sign-extension bits, so byte -1
     * gives "FF" and 0x0A gives "0A".
     */
    private static String hex(byte[] value) {
        StringBuilder sb = new StringBuilder();
        for (byte b : value) {
            sb.append(HEX.charAt(b >> 4 & 15)).append(HEX.charAt(b & 15));
        }
        return sb.toString();
    }

    /**
     * A 4-character short form is placed into the Bluetooth base UUID, so "2902" becomes
     * 00002902-0000-1000-8000-00805f9b34fb. Longer text must already be a full UUID.
     */
    private static UUID uuid(String s) {
        return UUID.fromString(s.length() == 4 ? "0000" + s + "-0000-1000-8000-00805f9b34fb" : s);
    }

    /**
     * Each scan gets its own instance, which found compares with scan.
     */
    private class Scan extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            found(this, result.getDevice());
        }
    }

    /**
     * Forwards every GATT callback with itself as the link identity, so the synchronized handlers
     * can skip callbacks from replaced links.
     */
    private class Gatt extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            state(this, g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            discovered(this, g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            written(this);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            written(this);
        }

        /**
         * Both notification callbacks are overridden. The older one reads the value from the
         * characteristic and the newer one receives it directly; both end in changed.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            changed(this, ch, ch.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            changed(this, ch, value);
        }
    }
}
