/*
 * Shows vital-capacity readings from a Bluetooth device: interim values while measuring, then
 * three final values, the largest of which is uploaded to a server. onCreate binds the views and
 * loads the stored phone number and token. It then registers fhyClient as BlutoothClass's static
 * callback, asks for a connection to "FHY" and starts BlutoothClass as a service. fhyClient posts
 * to handler: what 2 shows an interim value, what 1 shows the three finals and uploads their
 * maximum, and what 3 updates the connection label. The server reply reaches myHandler, which
 * fills all three reference ranges and, on success, schedules a confirmation dialog; onDestroy
 * drops the callback.
 */
package com.example.lbq.guard.modules.feihuoyi.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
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
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_feihuoliang.activity.FhlActivity;
import com.example.lbq.guard.net.HttpPost;
import com.example.lbq.guard.widget.CommomDialog;
import com.example.lbq.guard.widget.HyalineProgressBar;
import com.example.tz_blutooth.ble.BlutoothClass;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 肺活量界面
 */
public class LungActivity extends AppCompatActivity implements View.OnClickListener {
    //返回，历史追踪的图标
    private ImageView iv_fhy_fh, iv_fhy_lstz;

    // 蓝牙状态信息
    private TextView tv_fhy_lianjie;
    //肺活量值
    private TextView tv_fhy_shuju;

    //肺活量参考范围-第一、二、三次测量的肺活量参考范围
    private TextView tv_fhy_fhl_dyc_ckfw_shang, tv_fhy_fhl_dyc_ckfw_xia;
    /**
     * Second and third pairs of range views; myHandler gives all three pairs the same itemType 15
     * range.
     */
    private TextView tv_fhy_fhl_dec_ckfw_shang, tv_fhy_fhl_dec_ckfw_xia;
    private TextView tv_fhy_fhl_dsc_ckfw_shang, tv_fhy_fhl_dsc_ckfw_xia;

    //肺活量测量值-第一、二、三次测量的肺活量值
    private TextView tv_fhy_fhl_dyc_shuzhi;
    /**
     * Show the second and third final values from the latest getData call.
     */
    private TextView tv_fhy_fhl_dec_shuzhi;
    private TextView tv_fhy_fhl_dsc_shuzhi;
    /**
     * Receives each interim value through setdata while the measurement runs.
     */
    private HyalineProgressBar hp_bar_fhy;

    /**
     * The three final values are written by getData and then read by handler on message what 1, so
     * they travel to the main thread through these fields and not in the message.
     */
    private int myfeihuoliang_first;
    private int myfeihuoliang_second;
    private int myfeihuoliang_third;
    /**
     * The largest of the three finals, as last computed and uploaded by filldata_fhy.
     */
    private int vitalCapacity;
    /**
     * Holds the latest interim value passed to getTemData.
     */
    private int temFeihuoliang_bd;

    private String tag = "cy";
    private BluetoothAdapter fhy_BluetoothAdapter;
    /**
     * Both values stay null when the stored key is missing, and are then sent as null in every
     * upload.
     */
    private String read_token_lung;//存储中读取的token值
    private String read_shoujihao_lung;//存储中读取的手机号

    /**
     * Shows up_success() once, 2000 ms after each success reply from myHandler, on the main thread
     * and only while this screen is still open; the Timer then ends its thread.
     */
    private void up_jishi() {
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
        timer.schedule(timerTask, 2000);// 2秒后执行一次run方法
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findObject must run before bluetoothServer, because once fhyClient is registered its
        // messages start touching the views and reading the stored credentials.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lung);
        findObject();
        bluetoothServer();
    }

    /**
     * Binds the views and wires both icons to onClick, then loads the phone number and token that
     * filldata_fhy needs.
     */
    private void findObject() {
        //返回，历史追踪的图标
        iv_fhy_fh = (ImageView) findViewById(R.id.iv_fhy_fh);
        iv_fhy_fh.setOnClickListener(this);
        iv_fhy_lstz = (ImageView) findViewById(R.id.iv_fhy_lstz);
        iv_fhy_lstz.setOnClickListener(this);

        tv_fhy_shuju = (TextView) findViewById(R.id.tv_fhy_shuju);
        tv_fhy_lianjie = (TextView) findViewById(R.id.tv_fhy_lianjie);

        tv_fhy_fhl_dyc_ckfw_shang = (TextView) findViewById(R.id.tv_fhy_fhl_dyc_ckfw_shang);
        tv_fhy_fhl_dyc_ckfw_xia = (TextView) findViewById(R.id.tv_fhy_fhl_dyc_ckfw_xia);

        tv_fhy_fhl_dec_ckfw_shang = (TextView) findViewById(R.id.tv_fhy_fhl_dec_ckfw_shang);
        tv_fhy_fhl_dec_ckfw_xia = (TextView) findViewById(R.id.tv_fhy_fhl_dec_ckfw_xia);

        tv_fhy_fhl_dsc_ckfw_shang = (TextView) findViewById(R.id.tv_fhy_fhl_dsc_ckfw_shang);
        tv_fhy_fhl_dsc_ckfw_xia = (TextView) findViewById(R.id.tv_fhy_fhl_dsc_ckfw_xia);

        tv_fhy_fhl_dyc_shuzhi = (TextView) findViewById(R.id.tv_fhy_fhl_dyc_shuzhi);
        tv_fhy_fhl_dec_shuzhi = (TextView) findViewById(R.id.tv_fhy_fhl_dec_shuzhi);
        tv_fhy_fhl_dsc_shuzhi = (TextView) findViewById(R.id.tv_fhy_fhl_dsc_shuzhi);
        hp_bar_fhy = (HyalineProgressBar) findViewById(R.id.hp_bar_fhy);
        read_shuju();

    }

    /**
     * Created while the activity is constructed, so it handles messages on the main thread; this
     * lets the Bluetooth callbacks, which post here, update views safely.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            //显示三个值
            if (msg.what == 1) {
                // Passes the fields' values as they are when this message is handled, not as they
                // were when it was sent.
                filldata_fhy(myfeihuoliang_first, myfeihuoliang_second, myfeihuoliang_third);
            }
            //显示肺活量临时值
            if (msg.what == 2) {

                // Reads the interim value from the bundle and shows it in the text and the bar; no
                // upload happens for interim values.
                int temFeihuoliang_two = msg.getData().getInt("temFeihuoliang_two");

                tv_fhy_shuju.setText(temFeihuoliang_two + "");
                hp_bar_fhy.setdata(temFeihuoliang_two);
            }
            if (msg.what == 3) {
                // Decides from BlutoothClass's static flag, not from the argument passed to
                // connected.
                if (true == BlutoothClass.connected) {
                    sound();
                    tv_fhy_lianjie.setText("已连接");

                } else {
                    tv_fhy_lianjie.setText("未连接");
                    // Every disconnect report starts another connection attempt for the same
                    // device key.
                    BlutoothClass.toConnect(true, "FHY");
                }
            }
        }
    };

    //连接蓝牙
    private void bluetoothServer() {
        //后台监测蓝牙是否已经开启
        BlutoothClass.fhyClient = fhyClient;
        // Registering fhyClient first means the earliest status and data callbacks already reach
        // this screen.
        fhy_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        fhy_BluetoothAdapter.enable();
        if (!fhy_BluetoothAdapter.isEnabled())
            fhy_BluetoothAdapter.enable();
        //连接蓝牙设备
        BlutoothClass.toConnect(true, "FHY");
        // Starts BlutoothClass as a service, the same class whose static fields and toConnect are
        // used above.
        Intent fhyintent_intent_ser = new Intent(this, BlutoothClass.class);//启动一个服务，用来尝试连接蓝牙
        startService(fhyintent_intent_ser);
    }

    /**
     * @param myfeihuoliang_first,
     * @param myfeihuoliang_second,
     * @param myfeihuoliang_third
     *            显示肺活量的三个值并上传其中的最大值
     */
    private void filldata_fhy(int myfeihuoliang_first, int myfeihuoliang_second, int myfeihuoliang_third) {
        // The null checks guard only the text updates; the upload below runs even if the views
        // were never bound.
        try {
            if (tv_fhy_fhl_dyc_shuzhi != null) {
                tv_fhy_fhl_dyc_shuzhi.setText(myfeihuoliang_first + "");
            }
            if (tv_fhy_fhl_dec_shuzhi != null) {
                tv_fhy_fhl_dec_shuzhi.setText(myfeihuoliang_second + "");
            }

            if (tv_fhy_fhl_dsc_shuzhi != null) {
                tv_fhy_fhl_dsc_shuzhi.setText(myfeihuoliang_third + "");
            }
            JSONObject json_fhl = new JSONObject();
            json_fhl.put("token", read_token_lung);
            json_fhl.put("mobile", read_shoujihao_lung);

            JSONObject data = new JSONObject();
            // Type codes 4 and 15; itemType 15 is also the row myHandler looks for in the reply.
            data.put("deviceType", 4);
            data.put("itemType", 15);

            // Takes the best of the three attempts: for 2800, 3100 and 2950 the inner max gives
            // 3100, the outer max(2800, 3100) gives 3100, and 3100 is uploaded.
            vitalCapacity = Math.max(myfeihuoliang_first, Math.max(myfeihuoliang_second, myfeihuoliang_third));
            Log.e("print", "vitalCapacity: " + vitalCapacity);
            data.put("value", vitalCapacity);

            JSONArray jsonArray = new JSONArray();
            jsonArray.add(data);

            json_fhl.put("data", jsonArray);
            // The reply comes back as a string in msg.obj on myHandler.
            HttpPost.doAsyncPost_baocunshuju(myHandler, json_fhl.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Both icons leave this screen: each starts its target with FLAG_ACTIVITY_CLEAR_TOP and
        // then finishes this activity.
        switch (view.getId()) {
            //返回图标
            case R.id.iv_fhy_fh:
                Intent intent_iv_fhy_fh = new Intent(this, MainActivity.class);
                intent_iv_fhy_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_fhy_fh);
                finish();
                break;
            //历史追踪图标
            case R.id.iv_fhy_lstz:
                Intent intent_iv_fhy_lstz = new Intent(this, FhlActivity.class);
                intent_iv_fhy_lstz.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_fhy_lstz);
                finish();
                break;
        }

    }

    // 蓝牙回调：肺活量数据和连接状态
    private BlutoothClass.FHYClient fhyClient = new BlutoothClass.FHYClient() {

        @Override
        public void getTemData(int temFeihuoliang) {
            Log.e(tag, "肺活量临时值==" + temFeihuoliang);
            // Keeps the latest interim value, then sends it on in the message bundle rather than
            // through the field.
            temFeihuoliang_bd = temFeihuoliang;
            Message msg_two = new Message();
            msg_two.what = 2;
            Bundle data_2 = new Bundle();
            data_2.putInt("temFeihuoliang_two", temFeihuoliang);

            msg_two.setData(data_2);
            handler.sendMessage(msg_two);

        }

        @Override
        public void getData(int feihuoliang_first, int feihuoliang_second, int feihuoliang_third) {
            Log.e(tag, "肺活量第一次测量值==" + feihuoliang_first);
            Log.e(tag, "肺活量第二次测量值==" + feihuoliang_second);
            Log.e(tag, "肺活量第三次测量值==" + feihuoliang_third);

            // The fields must be set before the message is sent, because handler reads them
            // instead of the message.
            myfeihuoliang_first = feihuoliang_first;
            myfeihuoliang_second = feihuoliang_second;
            myfeihuoliang_third = feihuoliang_third;
            Message msg_one = new Message();
            msg_one.what = 1;
            handler.sendMessage(msg_one);
        }

        @Override
        public boolean connected(Boolean connected) {
            // Sends only the message kind; handler re-reads the connection state itself, so the
            // argument is used just for logging.
            Message msg_third = new Message();
            msg_third.what = 3;
            handler.sendMessage(msg_third);
            Log.e(tag, "connected==" + connected);
            return false;
        }
    };

    /**
     * @param total_shoujihao_lung
     * 读取存储的手机号
     */
    public void read_mima_lung(String total_shoujihao_lung) {
        //创建数据模式
        SharedPreferences pref = getSharedPreferences("mima", MODE_PRIVATE);
        //读取数据方法
        read_shoujihao_lung = pref.getString("account", total_shoujihao_lung);
    }

    /**
     * Reads "token" from the "token" preferences, falling back to the argument when the key is
     * absent.
     */
    public void read_token_lung(String token_lung) {
        //创建数据模式
        SharedPreferences pref = getSharedPreferences("token", MODE_PRIVATE);
        //读取数据方法
        read_token_lung = pref.getString("token", token_lung);
    }


    //读取数据方法
    private void read_shuju() {
        // Passes the fields' current values as defaults; at creation these are null, so a missing
        // key leaves the field null.
        read_mima_lung(read_shoujihao_lung);
        read_token_lung(read_token_lung);
    }




    /**
     * Runs when HttpPost delivers the upload reply; msg.obj holds the raw reply text.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            try {
                JSONObject data = JSON.parseObject(result);

                Boolean s = data.getBoolean("success");
                //根据success判断执行相应操作
                if (s != true) {
                    // A false success flag shows the "not saved" toast and returns before any
                    // range is read, which also skips the log line at the end.
                    Toast.makeText(getApplicationContext(), "数据未保存", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The success dialog is scheduled before the reference ranges are parsed.
                    up_jishi();

                }
                // A missing data array makes the loop throw, which lands in the catch below; the
                // dialog is already scheduled by then.
                JSONArray array = data.getJSONArray("data");
                for (int i = 0; i < array.size(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);

                    int itemType = jsonObject.getIntValue("itemType");

                    // A missing minValue or maxValue is shown as "---" rather than left blank.
                    String minValue = jsonObject.getString("minValue");
                    if (minValue == null) {
                        minValue = "---";
                    }
                    String maxValue = jsonObject.getString("maxValue");
                    if (maxValue == null) {
                        maxValue = "---";
                    }
                    // One range applies to all three attempts: with minValue 2500 and maxValue
                    // 4000, each _xia view shows 2500 and each _shang view shows 4000; a later row
                    // with type 15 overwrites an earlier one.
                    if (itemType ==15 ){
                        tv_fhy_fhl_dyc_ckfw_xia.setText(minValue);
                        tv_fhy_fhl_dyc_ckfw_shang.setText(maxValue);
                        tv_fhy_fhl_dec_ckfw_xia.setText(minValue);
                        tv_fhy_fhl_dec_ckfw_shang.setText(maxValue);
                        tv_fhy_fhl_dsc_ckfw_xia.setText(minValue);
                        tv_fhy_fhl_dsc_ckfw_shang.setText(maxValue);
                    }
                }

            } catch (Exception e) {
                // Any exception from parsing ends the loop here; the reply is still logged below.
                e.printStackTrace();
            }
            Log.e("print", result);
        }
    };
    /**
     * Shows a titled dialog; only a confirm press dismisses it through this listener.
     */
    private void up_success() {
        new CommomDialog(this, R.style.dialog, "保存数据成功!", new CommomDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    Log.i("sss", "onClick: ");
                    dialog.dismiss();
                }
            }
        }).setTitle("提示").show();
    }
    /**
     * Plays the device's default notification sound once on each successful connection report.
     */
    private void sound() {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
        if (r != null) {//没有通知铃声时不响
            r.play();
        }
    }

    /**
     * 点击手机返回时回到主界面并关闭当前界面
     */
    @Override
    public void onBackPressed() {

        // Super finishes this screen; MainActivity is then started with FLAG_ACTIVITY_CLEAR_TOP,
        // which removes any activities above an existing MainActivity.
        super.onBackPressed();
        Intent intent_iv_fhy_fh = new Intent();
        intent_iv_fhy_fh.setClass(this, MainActivity.class);
        intent_iv_fhy_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_fhy_fh);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the static callback so BlutoothClass stops posting to this destroyed screen's
        // handler.
        super.onDestroy();
        // A newer instance of this screen may already have set its own callback.
        if (BlutoothClass.fhyClient == fhyClient) {
            BlutoothClass.fhyClient = null;
        }
    }
}
