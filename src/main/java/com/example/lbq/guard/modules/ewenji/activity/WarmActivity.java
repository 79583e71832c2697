/*
 * Shows live temperature readings from a Bluetooth device, uploads each one to a server, and shows
 * the reference range the server sends back. onCreate binds the views and loads the stored phone
 * number and token. It then registers ewClient as BlutoothClass's static callback, asks for a
 * connection to "EWJ" and starts BlutoothClass as a service. The callbacks post messages to
 * handler: what 1 uploads the reading through HttpPost with myHandler as the reply target, what 2
 * shows it, and what 3 updates the connection label. myHandler fills in the range and, on success,
 * schedules a confirmation dialog; onDestroy drops the callback.
 */
package com.example.lbq.guard.modules.ewenji.activity;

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
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_ewenji.activity.EwjActivity;
import com.example.lbq.guard.net.HttpPost;
import com.example.lbq.guard.widget.CommomDialog;
import com.example.lbq.guard.widget.HyalineProgressBar;
import com.example.tz_blutooth.ble.BlutoothClass;

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * 耳温界面
 */
public class WarmActivity extends AppCompatActivity implements View.OnClickListener {
    //返回，历史追踪的图标
    private ImageView iv_ewj_fh, iv_ewj_lstz;
    //标题下的数据
    private TextView tv_ewj_shuju, tv_ewj_wd_ckfw_shang, tv_ewj_wd_ckfw_xia;
    //蓝牙连接状态
    private TextView tv_ewj_lianjie;
    //测量数值
    private TextView tv_ewj_wd_shuzhi;
    /**
     * Receives each raw reading through setdata, alongside the text in tv_ewj_shuju.
     */
    private HyalineProgressBar hp_bar_ewj;
    String tag = "cy";
    private BluetoothAdapter ewj_BluetoothAdapter;
    /**
     * Both values stay null when the stored key is missing, and are then sent as null in every
     * upload.
     */
    private String read_token_warm;//存储中读取的token值
    private String read_shoujihao_warm;//存储中读取的手机号

    /**
     * Shows up_success() once, 2000 ms after each success response from myHandler, on the main
     * thread and only while this screen is still open; the Timer then ends its thread.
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
        // findObject must run before bluetoothServer, because once ewClient is registered its
        // messages start touching the views and reading the stored credentials.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warm);
        findObject();
        bluetoothServer();
    }

    /**
     * Binds the views and wires both icons to onClick, then loads the phone number and token that
     * filldata_ewj needs.
     */
    private void findObject() {
        //返回，历史追踪的图标
        iv_ewj_fh = (ImageView) findViewById(R.id.iv_ewj_fh);
        iv_ewj_fh.setOnClickListener(this);
        iv_ewj_lstz = (ImageView) findViewById(R.id.iv_ewj_lstz);
        iv_ewj_lstz.setOnClickListener(this);

        tv_ewj_shuju = (TextView) findViewById(R.id.tv_ewj_shuju);
        tv_ewj_wd_ckfw_shang = (TextView) findViewById(R.id.tv_ewj_wd_ckfw_shang);
        tv_ewj_wd_ckfw_xia = (TextView) findViewById(R.id.tv_ewj_wd_ckfw_xia);
        tv_ewj_lianjie = (TextView) findViewById(R.id.tv_ewj_lianjie);
        tv_ewj_wd_shuzhi = (TextView) findViewById(R.id.tv_ewj_wd_shuzhi);
        hp_bar_ewj = (HyalineProgressBar) findViewById(R.id.hp_bar_ewj);
        //读取存储的数据
        read_shuju();
    }


    /**
     * Created while the activity is constructed, so it handles messages on the main thread; this
     * is what lets the Bluetooth callbacks, which post here, update views safely.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                // The reading comes in the message, so a later reading cannot replace it first.
                filldata_ewj((Double) msg.obj);

            }
            // Mirrors the same reading as what 1, into the title text and the progress bar; no
            // upload happens here.
            if (msg.what == 2) {
                double wendu_two = msg.getData().getDouble("tv_ewj_shuju");
                tv_ewj_shuju.setText(wendu_two + "");
                hp_bar_ewj.setdata(wendu_two);
                Log.e(tag, "tv_ewj_shuju.setTex: " + wendu_two);

            }
            if (msg.what == 3) {
                // Decides from BlutoothClass's static flag, not from the argument passed to
                // connected, so the label follows whatever the flag says when the message is
                // handled.
                if (true == BlutoothClass.connected) {
                    sound();
                    tv_ewj_lianjie.setText("已连接");

                } else {
                    tv_ewj_lianjie.setText("未连接");
                    // Every disconnect report starts another connection attempt for the same
                    // device key.
                    BlutoothClass.toConnect(true, "EWJ");
                }

            }

        }

    };




    /**
     * Registers the callback before requesting the connection so that the earliest status and data
     * callbacks already reach this screen.
     */
    private void bluetoothServer() {
        //后台监测蓝牙是否已经开启
        BlutoothClass.ewClient = ewClient;
        ewj_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        ewj_BluetoothAdapter.enable();
        if (!ewj_BluetoothAdapter.isEnabled()) {
            ewj_BluetoothAdapter.enable();

        }
        //连接蓝牙设备
        BlutoothClass.toConnect(true, "EWJ");
        // Starts BlutoothClass as a service, the same class whose static fields and toConnect are
        // used above.
        Intent ewj_intent_ser = new Intent(this, BlutoothClass.class);//启动一个服务，用来尝试连接蓝牙
        startService(ewj_intent_ser);
    }

    /**
     * @param mytemperature
     * 显示数据并上传
     */
    private void filldata_ewj(double mytemperature) {
        // The upload sits inside this check, so no reading is sent if the view was never bound.
        if (tv_ewj_wd_shuzhi != null) {
            tv_ewj_wd_shuzhi.setText(mytemperature + "");
            try {
                // For a reading of 36.5 the body becomes token, mobile and a one-element data
                // array holding deviceType 8, itemType 40 and value 36.5.
                JSONObject json_wd = new JSONObject();
                json_wd.put("token", read_token_warm);
                json_wd.put("mobile", read_shoujihao_warm);

                JSONObject data = new JSONObject();
                data.put("deviceType", 8);
                data.put("itemType", 40);
                data.put("value", mytemperature);

                JSONArray jsonArray = new JSONArray();
                jsonArray.add(data);

                json_wd.put("data", jsonArray);
                // The server reply comes back as a string in msg.obj on myHandler, which also
                // reads the range for itemType 40.
                HttpPost.doAsyncPost_baocunshuju(myHandler, json_wd.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * @param view
     * 点击监听事件
     */
    @Override
    public void onClick(View view) {
        // Both icons leave this screen: each starts its target with FLAG_ACTIVITY_CLEAR_TOP and
        // then finishes this activity.
        switch (view.getId()) {
            //返回图标
            case R.id.iv_ewj_fh:
                Intent intent_iv_ewj_fh = new Intent(this, MainActivity.class);
                intent_iv_ewj_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_ewj_fh);
                finish();
                break;
            //历史追踪图标
            case R.id.iv_ewj_lstz:
                Intent intent_iv_ewj_lstz = new Intent(this, EwjActivity.class);
                intent_iv_ewj_lstz.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_ewj_lstz);
                finish();
                break;
        }
    }


    // 蓝牙回调：连接状态和温度数据
    private BlutoothClass.EWClient ewClient = new BlutoothClass.EWClient() {
        // Sends only the message kind; handler re-reads the connection state itself, so the
        // argument is used just for logging.
        @Override
        public boolean connected(Boolean connected) {
            Message msg_third = new Message();
            msg_third.what = 3;
            handler.sendMessage(msg_third);
            Log.e(tag, "connected==" + connected);
            return false;
        }

        @Override
        public void getData(double temperature) {
            Log.e(tag, "温度==" + temperature + "℃");

            // Each reading becomes two messages, handled in order: what 1 shows and uploads it,
            // what 2 updates the title text and bar.
            Message msg_one = new Message();
            msg_one.what = 1;
            msg_one.obj = temperature;
            handler.sendMessage(msg_one);


            Message msg_two = new Message();
            msg_two.what = 2;
            Bundle data = new Bundle();
            data.putDouble("tv_ewj_shuju", temperature);
            msg_two.setData(data);
            handler.sendMessage(msg_two);
        }

    };

    /**
     * @param total_shoujihao_warm
     * 读取存储的手机号
     */
    public void read_mima_warm(String total_shoujihao_warm) {
        //创建数据模式
        SharedPreferences pref = getSharedPreferences("mima", MODE_PRIVATE);
        //读取数据方法
        read_shoujihao_warm = pref.getString("account", total_shoujihao_warm);
    }

    /**
     * Reads "token" from the "token" preferences, falling back to the argument when the key is
     * absent.
     */
    public void read_token_warm(String token_warm) {
        //创建数据模式
        SharedPreferences pref = getSharedPreferences("token", MODE_PRIVATE);
        //读取数据方法
        read_token_warm = pref.getString("token", token_warm);
    }


    //读取数据方法
    private void read_shuju() {
        // Passes the fields' current values as defaults; at creation these are null, so a missing
        // key leaves the field null.
        read_mima_warm(read_shoujihao_warm);
        read_token_warm(read_token_warm);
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
                    // The confirmation dialog is scheduled first, so it appears even if the range
                    // parsing below throws.
                    up_jishi();

                }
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


                    // Only rows with itemType 40, the type sent by filldata_ewj, update the range
                    // views; other rows are ignored.
                    if (itemType == 40) {
                        tv_ewj_wd_ckfw_xia.setText(minValue);
                        tv_ewj_wd_ckfw_shang.setText(maxValue);
                    }

                }
            } catch (Exception e) {
                // Any exception from parsing, such as a non-JSON reply or a missing data array,
                // ends parsing here; the reply is still logged below.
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
        Intent intent_iv_ewj_fh = new Intent(this, MainActivity.class);
        intent_iv_ewj_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_ewj_fh);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the static callback so BlutoothClass stops posting to this destroyed screen's
        // handler.
        super.onDestroy();
        // A newer instance of this screen may already have set its own callback.
        if (BlutoothClass.ewClient == ewClient) {
            BlutoothClass.ewClient = null;
        }
    }
}
