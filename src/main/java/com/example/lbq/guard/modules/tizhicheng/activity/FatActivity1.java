/*
 * Reads body-composition results from a Bluetooth scale, shows them and uploads them. onCreate
 * binds the views, reads the account and token from SharedPreferences, registers tzcClient as the
 * static callback of BlutoothClass and starts that service. Each callback posts a numbered message
 * to handler: a live weight moves the gauge, a connection change updates the status label (and
 * retries the connection when it is down), and a full result goes to filldata_tzc, which shows
 * each value and posts a JSON body. The server reply comes back in myHandler, which on success
 * schedules a confirmation dialog and fills in the reference ranges. onDestroy removes the
 * callback only if it still belongs to this instance.
 */
package com.example.lbq.guard.modules.tizhicheng.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.lbq.guard.R;
import com.example.lbq.guard.activity.MainActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_tizhicheng.activity.TzcActivity;
import com.example.lbq.guard.net.HttpPost;
import com.example.lbq.guard.widget.CommomDialog;
import com.example.lbq.guard.widget.HyalineProgressBar;
import com.example.tz_blutooth.ble.BlutoothClass;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener for the back and history icons that findObject wires up.
 */
public class FatActivity1 extends AppCompatActivity implements View.OnClickListener {
    private String tag = "cy";
    private ImageView iv_tzc_fh, iv_tzc_lstz;
    private TextView tv_tzc_bmi_shuzhi, tv_tzc_bmi_ckfw_xia, tv_tzc_bmi_ckfw_shang;
    private TextView tv_tzc_shuju, tv_tzc_tz_shuzhi, tv_tzc_tzl_shuzhi, tv_tzc_qztz_shuzhi, tv_tzc_nzzf_shuzhi, tv_tzc_jcdx_shuzhi, tv_tzc_jr_shuzhi, tv_tzc_gl_shuzhi, tv_tzc_tnl_shuzhi, tv_tzc_tsf_shuzhi, tv_tzc_ybb_shuzhi;
    private TextView tv_tzc_tz_ckfw_shang, tv_tzc_tzl_ckfw_shang, tv_tzc_qztz_ckfw_shang, tv_tzc_nzzf_ckfw_shang, tv_tzc_jcdx_ckfw_shang, tv_tzc_jr_ckfw_shang, tv_tzc_gl_ckfw_shang, tv_tzc_tnl_ckfw_shang, tv_tzc_tsf_ckfw_shang, tv_tzc_ybb_ckfw_shang;
    private TextView tv_tzc_tz_ckfw_xia, tv_tzc_tzl_ckfw_xia, tv_tzc_qztz_ckfw_xia, tv_tzc_nzzf_ckfw_xia, tv_tzc_jcdx_ckfw_xia, tv_tzc_jr_ckfw_xia, tv_tzc_gl_ckfw_xia, tv_tzc_tnl_ckfw_xia, tv_tzc_tsf_ckfw_xia, tv_tzc_ybb_ckfw_xia;
    private TextView tv_tzc_lianjie;
    private HyalineProgressBar hp_bar_tzc;
    /**
     * Filled by read_shuju from SharedPreferences before any upload, and sent as the mobile and
     * token fields; they stay null when the stored keys are absent.
     */
    private String read_shoujihao_fat, read_token_fat;
    private double weight_bd;

    /**
     * Message codes from the scale callbacks: 1 means a full result is in msg.obj and should be
     * uploaded, 2 means a live weight is in the Bundle, 3 means the connection state
     * changed. This is a no-argument Handler, so it runs on the looper of the thread that creates
     * the activity. Callbacks from Bluetooth threads reach the views only through it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Log.e(tag, "msg.what == 1");
                // Reads the message, not the field myresult, so a result that arrives before this
                // runs cannot replace this one.
                filldata_tzc((Map<String, Object>) msg.obj);
            }
            if (msg.what == 2) {
                FatActivity1.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /*******************界面上显示体重******************/
                        double weight_two = msg.getData().getDouble("tv_tzc_shuju");
                        tv_tzc_shuju.setText(weight_two + "");
                        hp_bar_tzc.setdata(weight_two);

                        Log.e(tag, "tv_tzc_shuju.setTex: " + weight_two);
                    }
                });
            }
            // Tests the static BlutoothClass.connected flag, not the argument the callback
            // received; when it is false, each such message starts another connect attempt with
            // the same arguments bluetoothServer uses.
            if (msg.what == 3) {

                if (true == BlutoothClass.connected) {
                    sound();
                    tv_tzc_lianjie.setText("已连接");
                } else {
                    tv_tzc_lianjie.setText("未连接");
                    BlutoothClass.toConnect(true, "TZC");
                }
            }


        }
    };
    private BluetoothAdapter tzc_BluetoothAdapter;
    /**
     * Last full result stored by getData; bluetoothServer uploads it only if one is already
     * present when it runs.
     */
    private Map<String, Object> myresult;
    /**
     * Callbacks that BlutoothClass calls once bluetoothServer has registered this object. They only
     * store the data and post messages; all view work happens in handler.
     */
    private BlutoothClass.TZCClient tzcClient = new BlutoothClass.TZCClient() {

        // Live weight while the user stands on the scale; only the number travels, in the Bundle
        // key the what == 2 branch reads back.
        public void getTemData(double weight) {
            weight_bd = weight;
            Message msg_two = new Message();

            msg_two.what = 2;
            Bundle data = new Bundle();
            data.putDouble("tv_tzc_shuju", weight);
            msg_two.setData(data);
            handler.sendMessage(msg_two);


        }

        // A full result both overwrites myresult and is sent as msg.obj, so the handler gets this
        // exact map.
        public void getData(Map<String, Object> result) {

            Log.e(tag, "result==" + result.toString());
            myresult = result;
            Log.e(tag, "myresult==" + myresult);

            if (result != null) {
                Message msg_one = new Message();
                msg_one.what = 1;
                msg_one.obj = result;
                handler.sendMessage(msg_one);
            }
        }

        // Sends only the message code; the handler decides what to show from
        // BlutoothClass.connected.
        public boolean connected(Boolean connected) {
            Message msg_third = new Message();
            msg_third.what = 3;
            handler.sendMessage(msg_third);

            Log.e(tag, "connected==" + connected);
            return true;

        }
    };
    /**
     * Receives the server reply for the upload started in filldata_tzc, with the body as a String
     * in msg.obj, on the looper of the thread that created the activity.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;//得到返回结果
            try {
                JSONObject data = JSON.parseObject(result);
                // Comparing the Boolean with false unboxes it, so a reply without a success key
                // throws, the catch below absorbs it, and neither the toast nor the dialog
                // appears.
                Boolean s = data.getBoolean("success");
                if (s == false) {
                    Toast.makeText(getApplicationContext(), "数据未保存", Toast.LENGTH_SHORT).show();
                    return;
                }
                else {
                    up_jishi();
                }

                // The dialog is already scheduled by this point, so a reply whose data array is
                // missing still shows it; the loop then throws and no range is filled in.
                JSONArray array = data.getJSONArray("data");

                for (int i = 0; i < array.size(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    int itemType = jsonObject.getIntValue("itemType");

                    // A missing bound shows as "---"; for example {itemType:14, minValue:null,
                    // maxValue:"70"} sets the weight range to "---" and "70".
                    String minValue = jsonObject.getString("minValue") == null ? "---" : jsonObject.getString("minValue");
                    String maxValue = jsonObject.getString("maxValue") == null ? "---" : jsonObject.getString("maxValue");
                    // Handles the same eleven item codes that filldata_tzc sends, each mapped to
                    // the lower and upper range labels of its row; any other code is ignored.
                    if (itemType == 5) {
                        tv_tzc_gl_ckfw_xia.setText(minValue);
                        tv_tzc_gl_ckfw_shang.setText(maxValue);
                    }
                    if (itemType == 6) {
                        tv_tzc_qztz_ckfw_xia.setText(minValue);
                        tv_tzc_qztz_ckfw_shang.setText(maxValue);
                    }
                    if (itemType == 7) {
                        tv_tzc_jcdx_ckfw_xia.setText(minValue);
                        tv_tzc_jcdx_ckfw_shang.setText(maxValue);
                    }
                    if (itemType == 8) {
                        tv_tzc_tsf_ckfw_xia.setText(minValue);
                        tv_tzc_tsf_ckfw_shang.setText(maxValue);
                    }
                    if (itemType == 9) {
                        tv_tzc_jr_ckfw_xia.setText(minValue);
                        tv_tzc_jr_ckfw_shang.setText(maxValue);
                    }
                    if (itemType == 10) {
                        tv_tzc_tnl_ckfw_xia.setText(minValue);
                        tv_tzc_tnl_ckfw_shang.setText(maxValue);
                    }
                    if (itemType == 11) {
                        tv_tzc_nzzf_ckfw_xia.setText(minValue);
                        tv_tzc_nzzf_ckfw_shang.setText(maxValue);
                    }
                    if (itemType == 12) {
                        tv_tzc_tzl_ckfw_xia.setText(minValue);
                        tv_tzc_tzl_ckfw_shang.setText(maxValue);
                    }
                    if (itemType == 13) {
                        tv_tzc_bmi_ckfw_xia.setText(minValue);
                        tv_tzc_bmi_ckfw_shang.setText(maxValue);
                    }
                    if (itemType == 14) {
                        tv_tzc_tz_ckfw_xia.setText(minValue);
                        tv_tzc_tz_ckfw_shang.setText(maxValue);
                    }
                    if (itemType == 17) {
                        tv_tzc_ybb_ckfw_xia.setText(minValue);
                        tv_tzc_ybb_ckfw_shang.setText(maxValue);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.e("print", result);

        }
    };

    /**
     * Shows the success dialog once, 2 s after the reply, on the main thread and only while this
     * screen is still open. The run cancels the timer, which ends its thread.
     */
    private void up_jishi() {


        // The TimerTask runs on the Timer's own thread, which is why the dialog work is handed to
        // runOnUiThread.
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            up_success();
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 2000);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findObject must run before bluetoothServer: it binds the views and reads the credentials
        // that filldata_tzc needs once a result arrives.
        setContentView(R.layout.activity_fat);
        findObject();
        bluetoothServer();


    }
    private void findObject() {
        iv_tzc_fh = (ImageView) findViewById(R.id.iv_tzc_fh);
        iv_tzc_fh.setOnClickListener(this);
        iv_tzc_lstz = (ImageView) findViewById(R.id.iv_tzc_lstz);
        iv_tzc_lstz.setOnClickListener(this);
        tv_tzc_shuju = (TextView) findViewById(R.id.tv_tzc_shuju);
        hp_bar_tzc = (HyalineProgressBar) findViewById(R.id.hp_bar_tzc);
        tv_tzc_lianjie = (TextView) findViewById(R.id.tv_tzc_lianjie);
        tv_tzc_tz_shuzhi = (TextView) findViewById(R.id.tv_tzc_tz_shuzhi);
        tv_tzc_tz_ckfw_shang = (TextView) findViewById(R.id.tv_tzc_tz_ckfw_shang);
        tv_tzc_tz_ckfw_xia = (TextView) findViewById(R.id.tv_tzc_tz_ckfw_xia);
        tv_tzc_tzl_shuzhi = (TextView) findViewById(R.id.tv_tzc_tzl_shuzhi);
        tv_tzc_tzl_ckfw_shang = (TextView) findViewById(R.id.tv_tzc_tzl_ckfw_shang);
        tv_tzc_tzl_ckfw_xia = (TextView) findViewById(R.id.tv_tzc_tzl_ckfw_xia);
        tv_tzc_qztz_shuzhi = (TextView) findViewById(R.id.tv_tzc_qztz_shuzhi);
        tv_tzc_qztz_ckfw_shang = (TextView) findViewById(R.id.tv_tzc_qztz_ckfw_shang);
        tv_tzc_qztz_ckfw_xia = (TextView) findViewById(R.id.tv_tzc_qztz_ckfw_xia);
        tv_tzc_ybb_shuzhi = (TextView) findViewById(R.id.tv_tzc_ybb_shuzhi);
        tv_tzc_ybb_ckfw_shang = (TextView) findViewById(R.id.tv_tzc_ybb_ckfw_shang);
        tv_tzc_ybb_ckfw_xia = (TextView) findViewById(R.id.tv_tzc_ybb_ckfw_xia);
        tv_tzc_bmi_shuzhi = (TextView) findViewById(R.id.tv_tzc_bmi_shuzhi);
        tv_tzc_bmi_ckfw_shang = (TextView) findViewById(R.id.tv_tzc_bmi_ckfw_shang);
        tv_tzc_bmi_ckfw_xia = (TextView) findViewById(R.id.tv_tzc_bmi_ckfw_xia);
        tv_tzc_tsf_shuzhi = (TextView) findViewById(R.id.tv_tzc_tsf_shuzhi);
        tv_tzc_tsf_ckfw_shang = (TextView) findViewById(R.id.tv_tzc_tsf_ckfw_shang);
        tv_tzc_tsf_ckfw_xia = (TextView) findViewById(R.id.tv_tzc_tsf_ckfw_xia);
        tv_tzc_jr_shuzhi = (TextView) findViewById(R.id.tv_tzc_jr_shuzhi);
        tv_tzc_jr_ckfw_shang = (TextView) findViewById(R.id.tv_tzc_jr_ckfw_shang);
        tv_tzc_jr_ckfw_xia = (TextView) findViewById(R.id.tv_tzc_jr_ckfw_xia);
        tv_tzc_gl_shuzhi = (TextView) findViewById(R.id.tv_tzc_gl_shuzhi);
        tv_tzc_gl_ckfw_shang = (TextView) findViewById(R.id.tv_tzc_gl_ckfw_shang);
        tv_tzc_gl_ckfw_xia = (TextView) findViewById(R.id.tv_tzc_gl_ckfw_xia);
        tv_tzc_nzzf_shuzhi = (TextView) findViewById(R.id.tv_tzc_nzzf_shuzhi);
        tv_tzc_nzzf_ckfw_shang = (TextView) findViewById(R.id.tv_tzc_nzzf_ckfw_shang);
        tv_tzc_nzzf_ckfw_xia = (TextView) findViewById(R.id.tv_tzc_nzzf_ckfw_xia);
        tv_tzc_tnl_shuzhi = (TextView) findViewById(R.id.tv_tzc_tnl_shuzhi);
        tv_tzc_tnl_ckfw_shang = (TextView) findViewById(R.id.tv_tzc_tnl_ckfw_shang);
        tv_tzc_tnl_ckfw_xia = (TextView) findViewById(R.id.tv_tzc_tnl_ckfw_xia);
        tv_tzc_jcdx_shuzhi = (TextView) findViewById(R.id.tv_tzc_jcdx_shuzhi);
        tv_tzc_jcdx_ckfw_shang = (TextView) findViewById(R.id.tv_tzc_jcdx_ckfw_shang);
        tv_tzc_jcdx_ckfw_xia = (TextView) findViewById(R.id.tv_tzc_jcdx_ckfw_xia);
        // Credentials are read last here, still before bluetoothServer registers the callback that
        // can trigger an upload.
        read_shuju();

    }


    /******连接体质称**********/
    private void bluetoothServer() {
        // Registers the callback before the service starts, so the first callbacks already have a
        // receiver; this static slot holds one client at a time.
        BlutoothClass.tzcClient = tzcClient;
        // getDefaultAdapter returns null on a device without Bluetooth, and the next line assumes
        // an adapter.
        tzc_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        tzc_BluetoothAdapter.enable();
        // enable() only requests the change and returns at once, so isEnabled can still be false
        // right after it and a second request is made.
        if (!tzc_BluetoothAdapter.isEnabled()) {
            tzc_BluetoothAdapter.enable();
        }
        BlutoothClass.toConnect(true, "TZC");
        Intent tzc_intent_ser = new Intent(this, BlutoothClass.class);
        this.startService(tzc_intent_ser);

        //*************给后台传数据*******************
        if (myresult != null) {
            filldata_tzc(myresult);
        } else {
            Log.e(tag, "myresult:为null ");
        }

    }


    /**
     * Builds one JSON object {mobile, token, data:[...]} with one entry per reading, each carrying
     * deviceType 3, an item code and a string value, shows the same readings in the views, then
     * posts it asynchronously.
     */
    private void filldata_tzc(Map<String, Object> myresult) {
        Log.e(tag, "filldata_tzc进入");

        try {
            JSONObject json = new JSONObject();
            json.put("mobile", this.read_shoujihao_fat);
            json.put("token", this.read_token_fat);
            JSONArray jsonArray = new JSONArray();

            // Each reading is handled only when its view was found; findViewById gives null when
            // the layout lacks that id, and the reading is then neither shown nor sent.
            if (tv_tzc_tz_shuzhi != null) {
                // Each cast needs the map value to be a boxed Double here; a missing key or
                // another type throws, the catch at the end skips the whole upload, and readings
                // after the failing one are not shown.
                tv_tzc_tz_shuzhi.setText((double) myresult.get("weight") + "");
                JSONObject data_tz = new JSONObject();
                data_tz.put("deviceType", 3);
                data_tz.put("itemType", 14);
                // The US symbols keep '.' as the separator in any device locale; ".##" keeps at
                // most two decimals and no leading zero, so 65.456 is sent as "65.46" and 0.5 as
                // ".5".
                DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                double d = (double) myresult.get("weight");
                String tz = df.format(d);
                data_tz.put("value", tz);
                jsonArray.add(data_tz);

            }
            Log.e(tag, "jsonArray1=" + jsonArray);

            if (tv_tzc_tzl_shuzhi != null) {
                tv_tzc_tzl_shuzhi.setText((double) myresult.get("tizhilv") + "");
                JSONObject data_tzl = new JSONObject();
                data_tzl.put("deviceType", 3);
                data_tzl.put("itemType", 12);
                DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                double d = (double) myresult.get("tizhilv");
                String tzl = df.format(d);
                data_tzl.put("value", tzl);
                jsonArray.add(data_tzl);
            }
            Log.e(tag, "jsonArray2=" + jsonArray);

            if (tv_tzc_qztz_shuzhi != null) {

                JSONObject data_qztz = new JSONObject();
                data_qztz.put("deviceType", 3);
                data_qztz.put("itemType", 6);
                DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                double d = (double) myresult.get("quzhiWeight");
                String qztz = df.format(d);
                // The view shows the unrounded value, so 23.456 appears as "23.456" while "23.46"
                // is sent.
                tv_tzc_qztz_shuzhi.setText(d + "");
                data_qztz.put("value", qztz);
                jsonArray.add(data_qztz);
            }
            Log.e(tag, "jsonArray3=" + jsonArray);

            if (tv_tzc_nzzf_shuzhi != null) {
                // The int cast needs a boxed Integer, and the value is sent as that object's text
                // without rounding, for example "9".
                tv_tzc_nzzf_shuzhi.setText((int) myresult.get("nzzfPoint") + "");
                JSONObject data_nzzf = new JSONObject();
                data_nzzf.put("deviceType", 3);
                data_nzzf.put("itemType", 11);
                data_nzzf.put("value", "" + myresult.get("nzzfPoint"));
                jsonArray.add(data_nzzf);
            }
            Log.e(tag, "jsonArray4=" + jsonArray);

            /******BMI的数值***********/
            if (tv_tzc_bmi_shuzhi != null) {

                tv_tzc_bmi_shuzhi.setText((double) myresult.get("bmi") + "");
                JSONObject data_bmi = new JSONObject();
                data_bmi.put("deviceType", 3);
                data_bmi.put("itemType", 13);
                DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                double d = (double) myresult.get("bmi");
                String bmi = df.format(d);
                data_bmi.put("value", bmi);
                jsonArray.add(data_bmi);
            }
            Log.e(tag, "jsonArray5=" + jsonArray);

            if (tv_tzc_jr_shuzhi != null) {

                tv_tzc_jr_shuzhi.setText((double) myresult.get("muscle") + "");
                JSONObject data_jr = new JSONObject();
                data_jr.put("deviceType", 3);
                data_jr.put("itemType", 9);
                DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                double d = (double) myresult.get("muscle");
                String muscle = df.format(d);
                data_jr.put("value", muscle);
                jsonArray.add(data_jr);
            }
            Log.e(tag, "jsonArray6=" + jsonArray);

            if (tv_tzc_tsf_shuzhi != null) {

                tv_tzc_tsf_shuzhi.setText((double) myresult.get("water") + "");
                JSONObject data_tsf = new JSONObject();
                data_tsf.put("deviceType", 3);
                data_tsf.put("itemType", 8);
                DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                double d = (double) myresult.get("water");
                String water = df.format(d);
                data_tsf.put("value", water);
                jsonArray.add(data_tsf);
            }
            Log.e(tag, "jsonArray7=" + jsonArray);

            if (tv_tzc_gl_shuzhi != null) {

                tv_tzc_gl_shuzhi.setText((double) myresult.get("bone") + "");
                JSONObject data_gl = new JSONObject();
                data_gl.put("deviceType", 3);
                data_gl.put("itemType", 5);
                DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                double d = (double) myresult.get("bone");
                String bone = df.format(d);
                data_gl.put("value", bone);
                jsonArray.add(data_gl);
            }
            Log.e(tag, "jsonArray8=" + jsonArray);

            if (tv_tzc_ybb_shuzhi != null) {
                tv_tzc_ybb_shuzhi.setText((double) myresult.get("ybb") + "");
                JSONObject data_ybb = new JSONObject();
                data_ybb.put("deviceType", 3);
                data_ybb.put("itemType", 17);
                DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                double d = (double) myresult.get("ybb");
                String ybb = df.format(d);
                data_ybb.put("value", ybb);
                jsonArray.add(data_ybb);
            }
            Log.e(tag, "jsonArray9=" + jsonArray);

            if (tv_tzc_tnl_shuzhi != null) {

                tv_tzc_tnl_shuzhi.setText((int) myresult.get("bodyAge") + "");
                JSONObject data_tnl = new JSONObject();
                data_tnl.put("deviceType", 3);
                data_tnl.put("itemType", 10);
                data_tnl.put("value", "" + myresult.get("bodyAge"));
                jsonArray.add(data_tnl);
            }
            Log.e(tag, "jsonArray10=" + jsonArray);

            if (tv_tzc_jcdx_shuzhi != null) {

                tv_tzc_jcdx_shuzhi.setText((int) myresult.get("jcdx") + "");
                JSONObject data_jcdx = new JSONObject();
                data_jcdx.put("deviceType", 3);
                data_jcdx.put("itemType", 7);
                data_jcdx.put("value", "" + myresult.get("jcdx"));
                jsonArray.add(data_jcdx);
            }
            Log.e(tag, "jsonArray11=" + jsonArray);

            Log.e(tag, "sssdadad");
            json.put("data", jsonArray);
            // The reply is delivered to myHandler, which shows the toast or dialog and fills the
            // ranges.
            HttpPost.doAsyncPost_baocunshuju(myHandler, json.toString());

        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }



    @Override
    public void onClick(View view) {
        // Both branches replace this screen with the target and finish it, which leads to
        // onDestroy unhooking the scale callback.
        switch (view.getId()) {
            case R.id.iv_tzc_fh:
                Intent intent_iv_tzc_fh = new Intent(FatActivity1.this,
                        MainActivity.class);

                // CLEAR_TOP removes any activities above an existing MainActivity in the task
                // instead of stacking a new copy on top of them.
                intent_iv_tzc_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_tzc_fh);
                finish();
                break;
            case R.id.iv_tzc_lstz:
                Intent intent_iv_tzc_lstz = new Intent(FatActivity1.this,
                        TzcActivity.class);
                intent_iv_tzc_lstz.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_tzc_lstz);
                finish();
                break;
        }
    }

    /**
     * The argument is the fallback returned when the "mima" preferences have no "account" entry.
     */
    public void read_mima_fat(String total_shoujihao_fat) {
        SharedPreferences read_mima = getSharedPreferences("mima",
                Context.MODE_PRIVATE);
        read_shoujihao_fat = read_mima.getString("account",
                total_shoujihao_fat);

    }
    /**
     * The method shares its name with the field it fills, and the argument is the fallback when
     * the "token" preferences have no "token" entry.
     */
    public void read_token_fat(String token_fat) {
        SharedPreferences read_token_mima = getSharedPreferences("token",
                Context.MODE_PRIVATE);
        read_token_fat = read_token_mima.getString("token", token_fat);
    }
    private void read_shuju() {

        // Passes the current field values as fallbacks; these are still null on the first call
        // from findObject, so an absent key leaves the field null.
        read_mima_fat(read_shoujihao_fat);
        read_token_fat(read_token_fat);

    }

    /**
     * Shows the save confirmation; the listener dismisses it only when confirm is true and
     * otherwise leaves it to CommomDialog.
     */
    private void up_success() {
        //最后的参数是指点击了确定按钮
        new CommomDialog(FatActivity1.this, R.style.dialog, "保存数据成功!", new CommomDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    dialog.dismiss();
                }
            }
        }).setTitle("提示").show();
    }


    private void sound() {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
        // getRingtone can return null when there is no default notification sound; then nothing
        // plays.
        if (r != null) {
            r.play();
        }
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this screen; the code then also opens MainActivity,
        // so Back always lands there rather than on whatever was underneath.
        super.onBackPressed();
        Intent intent_iv_tzc_fh = new Intent();
        intent_iv_tzc_fh.setClass(FatActivity1.this, MainActivity.class);
        intent_iv_tzc_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_tzc_fh);
        finish();
    }

    @Override
    protected void onDestroy() {
        // tzcClient is an anonymous inner class holding this activity, so clearing the static slot
        // also stops BlutoothClass from keeping the destroyed screen reachable.
        super.onDestroy();
        // A newer instance of this screen may already have set its own callback.
        if (BlutoothClass.tzcClient == tzcClient) {
            BlutoothClass.tzcClient = null;
        }
    }
}
