/*
 * Runs the body-composition scale screen. It registers a callback with BlutoothClass, turns
 * Bluetooth on, asks BlutoothClass to connect and starts it as a service. Each callback is turned
 * into a message for a Handler built on the main thread: live weights (what 2) update the large
 * reading and the progress bar, connection reports (what 3) update the status text and either play
 * a tone or retry, and a full result map (what 1) fills ten value views and is uploaded with the
 * stored account and token. The server reply goes to myHandler, which fills each item's lower and
 * upper reference range and shows a success dialog 2000 ms later. The credentials, read in
 * findObject, and the latest result map are the state shared across these steps.
 */
package com.example.lbq.guard.modules.tizhicheng.activity;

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
 * Serves as both the activity and the click listener for its two header icons. The scale callback
 * is kept in a field so onDestroy can compare it with the one BlutoothClass holds.
 */
public class FatActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView iv_tzc_fh;
    private ImageView iv_tzc_lstz;
    private TextView tv_tzc_shuju;
    private TextView tv_tzc_lianjie;
    private HyalineProgressBar hp_bar_tzc;
    private BluetoothAdapter tzc_BluetoothAdapter;
    /**
     * Account read from the "mima" preferences under key "account"; it is sent as "mobile" in
     * every upload.
     */
    private String read_shoujihao_fat;
    /**
     * Token read from the "token" preferences under key "token"; it is sent as "token" in every
     * upload.
     */
    private String read_token_fat;
    /**
     * Latest live weight, written by getTemData each time the scale reports one.
     */
    private  double weight_bd;
    private String tag="cy";

    /**
     * Last full result map from getData; bluetoothServer fills the views from it if it is already
     * set.
     */
    private Map<String, Object> myresult;
    /**
     * Each measurement has three views: _shuzhi shows the value from the result map, _ckfw_xia
     * gets the server's minValue and _ckfw_shang gets its maxValue.
     */
    private TextView tv_tzc_tz_shuzhi;
    private TextView tv_tzc_tz_ckfw_shang;
    private TextView tv_tzc_tz_ckfw_xia;

    private TextView tv_tzc_tzl_shuzhi;
    private TextView tv_tzc_tzl_ckfw_shang;
    private TextView tv_tzc_tzl_ckfw_xia;

    private TextView tv_tzc_qztz_shuzhi;
    private TextView tv_tzc_qztz_ckfw_shang;
    private TextView tv_tzc_qztz_ckfw_xia;

    private TextView tv_tzc_bmi_shuzhi;
    private TextView tv_tzc_bmi_ckfw_shang;
    private TextView tv_tzc_bmi_ckfw_xia;

    private TextView tv_tzc_tsf_shuzhi;
    private TextView tv_tzc_tsf_ckfw_shang;
    private TextView tv_tzc_tsf_ckfw_xia;

    private TextView tv_tzc_jr_shuzhi;
    private TextView tv_tzc_jr_ckfw_shang;
    private TextView tv_tzc_jr_ckfw_xia;

    private TextView tv_tzc_gl_shuzhi;
    private TextView tv_tzc_gl_ckfw_shang;
    private TextView tv_tzc_gl_ckfw_xia;

    private TextView tv_tzc_nzzf_shuzhi;
    private TextView tv_tzc_nzzf_ckfw_shang;
    private TextView tv_tzc_nzzf_ckfw_xia;

    private TextView tv_tzc_tnl_shuzhi;
    private TextView tv_tzc_tnl_ckfw_shang;
    private TextView tv_tzc_tnl_ckfw_xia;

    private TextView tv_tzc_jcdx_shuzhi;
    private TextView tv_tzc_jcdx_ckfw_shang;
    private TextView tv_tzc_jcdx_ckfw_xia;
    /**
     * Created during construction on the main thread, so it is bound to the main looper and every
     * branch below runs where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A full result: fill the views and start the upload.
            if (msg.what == 1) {
                Log.e(tag, "msg.what == 1");
                filldata_tzc((Map<String, Object>) msg.obj);
            }
            // A live weight. Its value is read from the Bundle key "tv_tzc_shuju" that getTemData
            // writes, so the two keys must stay equal.
            if (msg.what == 2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        double weight_two = msg.getData().getDouble("tv_tzc_shuju");
                        tv_tzc_shuju.setText(weight_two + "");
                        hp_bar_tzc.setdata(weight_two);
                        Log.e(tag,"tv_tzc_shuju.setTex: " + weight_two);
                    }
                });
            }
            // A connection report. The branch reads the static BlutoothClass.connected flag, not
            // the Boolean that was passed to connected().
            if (msg.what == 3) {
                if (BlutoothClass.connected == true) {
                    sound();
                    tv_tzc_lianjie.setText("已连接");
                } else {
                    tv_tzc_lianjie.setText("未连接");
                    // Another connection attempt is made on every not-connected report, so a lost
                    // scale is retried without the user doing anything.
                    BlutoothClass.toConnect(true, "TZC");
                }
            }

        }
    };

    // 体脂秤的接口
    private BlutoothClass.TZCClient tzcClient = new BlutoothClass.TZCClient() {

        // May be called off the main thread, so the weight travels in a message instead of being
        // written to the views here.
        @Override
        public void getTemData(double weight) {
            // 体重
            weight_bd = weight;
            Message msg_two = new Message();
            msg_two.what = 2;
            Bundle data = new Bundle();
            data.putDouble("tv_tzc_shuju", weight); // 将数据转移到msg_two
            msg_two.setData(data);
            handler.sendMessage(msg_two);
        }

        // Receives the full analysis once a measurement ends; keys read later are weight, tizhilv,
        // quzhiWeight, nzzfPoint, bmi, muscle, water, bone, bodyAge and jcdx.
        @Override
        public void getData(Map<String, Object> result) {
            Log.e(tag,"result==" + result.toString());
            // The map is stored in a field and also sent in the what=1 message, which filldata_tzc
            // reads, so a later result cannot replace it first.
            myresult=result;
            Log.e(tag,"myresult==" + myresult);
            // Only a non-null map is handed to filldata_tzc.
            if (result != null) {
                Message msg_one = new Message();
                msg_one.what = 1;
                msg_one.obj = result;
                handler.sendMessage(msg_one);
            }
        }

        // The argument is only logged. The method returns true in every case and leaves the
        // decision to the what=3 branch.
        @Override
        public boolean connected(Boolean connect) {
            Message msg_third = new Message();
            msg_third.what=3;

            handler.sendMessage(msg_third);
            Log.e(tag, "connected==" + connect);
            return true;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fat);
        // findObject() must run first, because it binds the views and loads the credentials that
        // bluetoothServer() and later callbacks use.
        findObject();
        // Runs after the views exist, since a callback may arrive as soon as the connection is
        // requested.
        bluetoothServer();
    }

    /**
     * Binds every view used by the handlers and then loads the saved credentials.
     */
    private void findObject() {
        iv_tzc_fh= (ImageView) findViewById(R.id.iv_tzc_fh);
        iv_tzc_fh.setOnClickListener(this);
        iv_tzc_lstz= (ImageView) findViewById(R.id.iv_tzc_lstz);
        iv_tzc_lstz.setOnClickListener(this);
        tv_tzc_shuju= (TextView) findViewById(R.id.tv_tzc_shuju);
        hp_bar_tzc= (HyalineProgressBar) findViewById(R.id.hp_bar_tzc);
        tv_tzc_lianjie= (TextView) findViewById(R.id.tv_tzc_lianjie);
        //体重
        tv_tzc_tz_shuzhi= (TextView) findViewById(R.id.tv_tzc_tz_shuzhi);
        tv_tzc_tz_ckfw_shang= (TextView) findViewById(R.id.tv_tzc_tz_ckfw_shang);
        tv_tzc_tz_ckfw_xia= (TextView) findViewById(R.id.tv_tzc_tz_ckfw_xia);
        //体脂
        tv_tzc_tzl_shuzhi= (TextView) findViewById(R.id.tv_tzc_tzl_shuzhi);
        tv_tzc_tzl_ckfw_shang= (TextView) findViewById(R.id.tv_tzc_tzl_ckfw_shang);
        tv_tzc_tzl_ckfw_xia= (TextView) findViewById(R.id.tv_tzc_tzl_ckfw_xia);
        //去脂体重
        tv_tzc_qztz_shuzhi= (TextView) findViewById(R.id.tv_tzc_qztz_shuzhi);
        tv_tzc_qztz_ckfw_shang= (TextView) findViewById(R.id.tv_tzc_qztz_ckfw_shang);
        tv_tzc_qztz_ckfw_xia= (TextView) findViewById(R.id.tv_tzc_qztz_ckfw_xia);
        //BMI
        tv_tzc_bmi_shuzhi= (TextView) findViewById(R.id.tv_tzc_bmi_shuzhi);
        tv_tzc_bmi_ckfw_shang= (TextView) findViewById(R.id.tv_tzc_bmi_ckfw_shang);
        tv_tzc_bmi_ckfw_xia= (TextView) findViewById(R.id.tv_tzc_bmi_ckfw_xia);
        //水分含量
        tv_tzc_tsf_shuzhi= (TextView) findViewById(R.id.tv_tzc_tsf_shuzhi);
        tv_tzc_tsf_ckfw_shang= (TextView) findViewById(R.id.tv_tzc_tsf_ckfw_shang);
        tv_tzc_tsf_ckfw_xia= (TextView) findViewById(R.id.tv_tzc_tsf_ckfw_xia);
        //肌肉
        tv_tzc_jr_shuzhi= (TextView) findViewById(R.id.tv_tzc_jr_shuzhi);
        tv_tzc_jr_ckfw_shang= (TextView) findViewById(R.id.tv_tzc_jr_ckfw_shang);
        tv_tzc_jr_ckfw_xia= (TextView) findViewById(R.id.tv_tzc_jr_ckfw_xia);
        //骨量
        tv_tzc_gl_shuzhi= (TextView) findViewById(R.id.tv_tzc_gl_shuzhi);
        tv_tzc_gl_ckfw_shang= (TextView) findViewById(R.id.tv_tzc_gl_ckfw_shang);
        tv_tzc_gl_ckfw_xia= (TextView) findViewById(R.id.tv_tzc_gl_ckfw_xia);
        //内脏脂肪
        tv_tzc_nzzf_shuzhi= (TextView) findViewById(R.id.tv_tzc_nzzf_shuzhi);
        tv_tzc_nzzf_ckfw_shang= (TextView) findViewById(R.id.tv_tzc_nzzf_ckfw_shang);
        tv_tzc_nzzf_ckfw_xia= (TextView) findViewById(R.id.tv_tzc_nzzf_ckfw_xia);
        //体内龄
        tv_tzc_tnl_shuzhi= (TextView) findViewById(R.id.tv_tzc_tnl_shuzhi);
        tv_tzc_tnl_ckfw_shang= (TextView) findViewById(R.id.tv_tzc_tnl_ckfw_shang);
        tv_tzc_tnl_ckfw_xia= (TextView) findViewById(R.id.tv_tzc_tnl_ckfw_xia);
        //基础代谢
        tv_tzc_jcdx_shuzhi= (TextView) findViewById(R.id.tv_tzc_jcdx_shuzhi);
        tv_tzc_jcdx_ckfw_shang= (TextView) findViewById(R.id.tv_tzc_jcdx_ckfw_shang);
        tv_tzc_jcdx_ckfw_xia= (TextView) findViewById(R.id.tv_tzc_jcdx_ckfw_xia);
        //读取保存的账号和令牌
        read_shuju();
    }

    private void bluetoothServer() {
        // The static callback is set before the connection is requested, so callbacks caused by
        // that request reach this screen's client.
        BlutoothClass.tzcClient = tzcClient;
        // 获得本机的蓝牙
        tzc_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 得到本机的蓝牙是否打开，如果没打开，则强制打开
        tzc_BluetoothAdapter.enable();
        // enable() works asynchronously, so isEnabled() can still be false right after the first
        // call; in that case enable() is called again.
        if (!tzc_BluetoothAdapter.isEnabled()) {
            tzc_BluetoothAdapter.enable();
        }

        // 连接体脂秤并启动蓝牙服务
        BlutoothClass.toConnect(true, "TZC");
        // BlutoothClass is started as a service, which keeps the scale link running apart from
        // this screen's views.
        Intent tzc_intent_ser = new Intent(this, BlutoothClass.class);
        startService(tzc_intent_ser);
        // On a fresh screen this is usually null, and nothing is shown until getData delivers a
        // map.
        if(myresult!= null) {
            filldata_tzc(myresult);
        }else {
            Log.e(tag,"myresult:为null ");
        }
    }

    /**
     * Fills the value views from the map and builds a request of the form
     * {"mobile":…,"token":…,"data":[{"deviceType":3,"itemType":N,"value":"…"},…]}, one data entry
     * per measurement whose view exists. The entries are added in the order 14, 12, 6, 11, 13, 9,
     * 8, 5, 10, 7.
     */
    private void filldata_tzc(Map<String, Object> myresult) {
        Log.e(tag,"filldata_tzc进入");
        try {
            JSONObject json=new JSONObject();
            json.put("mobile",read_shoujihao_fat);
            json.put("token",read_token_fat);
            JSONArray jsonArray=new JSONArray();

            // findViewById gives null when the layout lacks the id; that measurement is then left
            // out of both the display and the upload.
            if(tv_tzc_tz_shuzhi!= null) {
                // The cast unboxes an Object, so the map value must be a Double. A missing key
                // throws NullPointerException and another type throws ClassCastException; either
                // one jumps to the catch.
                tv_tzc_tz_shuzhi.setText((double) myresult.get("weight") + "");
                JSONObject data_tz=new JSONObject();
                data_tz.put("deviceType",3);
                data_tz.put("itemType",14);
                // The ".##" pattern keeps at most two fraction digits and no required integer
                // digit, and Locale.US fixes '.' as the separator. For example, 65.456 gives
                // "65.46", 70.0 gives "70" and 0.5 gives ".5".
                DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                double d=(double) myresult.get("weight");
                String tz=df.format(d);
                data_tz.put("value",tz);
                jsonArray.add(data_tz);
            }
            Log.e(tag, "jsonArray1=" + jsonArray);

            if(tv_tzc_tzl_shuzhi!= null) {
                tv_tzc_tzl_shuzhi.setText((double) myresult.get("tizhilv") + "");
                JSONObject data_tzl=new JSONObject();
                data_tzl.put("deviceType",3);
                data_tzl.put("itemType",12);
                DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                double d=(double) myresult.get("tizhilv");
                String tzl=df.format(d);
                data_tzl.put("value",tzl);
                jsonArray.add(data_tzl);
            }
            Log.e(tag, "jsonArray2=" + jsonArray);

            // The value is formatted before the text is set, but the view still gets the raw
            // double, while the upload gets the two-digit string. This is the same split as the
            // other double items.
            if(tv_tzc_qztz_shuzhi!= null) {

                JSONObject data_qztz=new JSONObject();
                data_qztz.put("deviceType",3);
                data_qztz.put("itemType",6);
                DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                double d=(double) myresult.get("quzhiWeight");
                String qztz=df.format(d);
                tv_tzc_qztz_shuzhi.setText(d+ "");
                data_qztz.put("value", qztz);
                jsonArray.add(data_qztz);
            }
            Log.e(tag, "jsonArray3=" + jsonArray);

            // nzzfPoint, bodyAge and jcdx are cast to int and so must be Integer values. Their
            // upload value is plain string concatenation with no formatting.
            if(tv_tzc_nzzf_shuzhi!= null) {
                tv_tzc_nzzf_shuzhi.setText((int) myresult.get("nzzfPoint") + "");
                JSONObject data_nzzf=new JSONObject();
                data_nzzf.put("deviceType",3);
                data_nzzf.put("itemType",11);
                data_nzzf.put("value", "" + myresult.get("nzzfPoint"));
                jsonArray.add(data_nzzf);
            }
            Log.e(tag, "jsonArray4=" + jsonArray);

            if(tv_tzc_bmi_shuzhi!= null) {
                tv_tzc_bmi_shuzhi.setText((double) myresult.get("bmi") + "");
                JSONObject data_bmi=new JSONObject();
                data_bmi.put("deviceType",3);
                data_bmi.put("itemType",13);
                DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                double d=(double) myresult.get("bmi");
                String bmi=df.format(d);
                data_bmi.put("value", bmi);
                jsonArray.add(data_bmi);
            }
            Log.e(tag, "jsonArray5=" + jsonArray);

            if(tv_tzc_jr_shuzhi!= null) {
                tv_tzc_jr_shuzhi.setText((double) myresult.get("muscle") + "");
                JSONObject data_jr=new JSONObject();
                data_jr.put("deviceType",3);
                data_jr.put("itemType",9);
                DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                double d=(double) myresult.get("muscle");
                String muscle=df.format(d);
                data_jr.put("value", muscle);
                jsonArray.add(data_jr);
            }
            Log.e(tag, "jsonArray6=" + jsonArray);

            if(tv_tzc_tsf_shuzhi!= null) {
                tv_tzc_tsf_shuzhi.setText((double) myresult.get("water") + "");
                JSONObject data_tsf=new JSONObject();
                data_tsf.put("deviceType",3);
                data_tsf.put("itemType",8);
                DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                double d=(double) myresult.get("water");
                String water=df.format(d);
                data_tsf.put("value", water);
                jsonArray.add(data_tsf);
            }
            Log.e(tag, "jsonArray7=" + jsonArray);


            if(tv_tzc_gl_shuzhi!= null) {
                tv_tzc_gl_shuzhi.setText((double) myresult.get("bone") + "");
                JSONObject data_gl=new JSONObject();
                data_gl.put("deviceType",3);
                data_gl.put("itemType",5);
                DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                double d=(double) myresult.get("bone");
                String bone=df.format(d);
                data_gl.put("value", bone);
                jsonArray.add(data_gl);
            }
            Log.e(tag, "jsonArray8=" + jsonArray);

            if(tv_tzc_tnl_shuzhi!= null) {
                tv_tzc_tnl_shuzhi.setText((int) myresult.get("bodyAge") + "");
                JSONObject data_tnl=new JSONObject();
                data_tnl.put("deviceType",3);
                data_tnl.put("itemType",10);
                data_tnl.put("value", "" + myresult.get("bodyAge"));
                jsonArray.add(data_tnl);
            }
            Log.e(tag, "jsonArray10=" + jsonArray);

            if(tv_tzc_jcdx_shuzhi!= null) {
                tv_tzc_jcdx_shuzhi.setText((int) myresult.get("jcdx") + "");
                JSONObject data_jcdx=new JSONObject();
                data_jcdx.put("deviceType",3);
                data_jcdx.put("itemType",7);
                data_jcdx.put("value", "" + myresult.get("jcdx"));
                jsonArray.add(data_jcdx);
            }
            Log.e(tag, "jsonArray11=" + jsonArray);

        Log.e(tag,"sssdadad");
            // Entries are added only for views that exist, so the array can hold fewer than ten
            // items.
            json.put("data",jsonArray);

            // The post is asynchronous, and the server's reply string arrives later as msg.obj in
            // myHandler.
            HttpPost.doAsyncPost_baocunshuju(myHandler, json.toString());

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Created on the main thread like handler, so range views can be set directly. It expects
     * msg.obj to be the raw JSON reply string.
     */
    Handler myHandler = new Handler() {
        // 处理保存数据后服务器的返回结果
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj; // 拿到json字符串
            JSONObject data = null;
            try {
                data = JSON.parseObject(result);
                Boolean s = data.getBoolean("success");
                // A false "success" shows a toast and returns, which skips the dialog and the
                // ranges. A missing "success" key unboxes null and throws into the catch instead.
                if (s == false) {
                    Toast.makeText(getApplicationContext(), "数据未保存", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The timer starts before the ranges are filled, so the ranges appear at once and
                // the success dialog follows 2000 ms later.
                up_jishi();
                JSONArray array = data.getJSONArray("data");
                // Each element describes one item. Only its itemType, minValue and maxValue are
                // used.
                for (int i = 0; i < array.size(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    //获取临界值
                    int itemType = jsonObject.getIntValue("itemType");
                    String minValue = jsonObject.getString("minValue");
                    // A missing bound is shown as "---", so the range view never keeps stale text
                    // for an item the server returned.
                    if (minValue == null) {
                        minValue = "---";
                    }
                    String maxValue = jsonObject.getString("maxValue");
                    if (maxValue == null) {
                        maxValue = "---";
                    }


                    // The itemType numbers match the ones sent in filldata_tzc: 5 bone, 6 fat-free
                    // weight, 7 basal metabolism, 8 water, 9 muscle, 10 body age, 11 visceral fat,
                    // 12 body-fat rate, 13 BMI, 14 weight. Any other number changes nothing.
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
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after the loop or after an exception, but not after the early return on a
            // failed save.
            Log.e("print", result);

        }
    };

    /**
     * The one run comes 2000 ms after scheduling. It cancels its Timer, which ends the timer's
     * thread, and shows CommomDialog on the main thread only while this screen is still open. A
     * new Timer is made on every successful save.
     */
    private void up_jishi() {
        // Declared final so the task can cancel its own timer.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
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
        timer.schedule(task, 2000);
    }

    @Override
    public void onClick(View view) {
        // Both icons leave this screen by starting another activity and then finishing this one.
        switch(view.getId()){
            case R.id.iv_tzc_fh:
                Intent intent_iv_tzc_fh=new Intent(this, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity in
                // the task instead of stacking a second copy.
                intent_iv_tzc_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_tzc_fh);
                finish();
                break;
            case R.id.iv_tzc_lstz:
                // Opens the history screen, with the same clear-top behavior and finishing as the
                // back icon.
                Intent intent_iv_tzc_lstz=new Intent(this,TzcActivity.class);
                intent_iv_tzc_lstz.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_tzc_lstz);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The argument is the fallback returned when "account" is absent.
     */
    public void read_mima_fat(String s) {
        SharedPreferences sp=getSharedPreferences("mima",MODE_PRIVATE);
        read_shoujihao_fat=sp.getString("account",s);
    }
    /**
     * The argument is the fallback returned when "token" is absent.
     */
    public void read_token_fat(String s) {
        SharedPreferences sp=getSharedPreferences("token",MODE_PRIVATE);
        read_token_fat=sp.getString("token",s);
    }

    /**
     * The current field values are passed as fallbacks. On the first call from findObject they are
     * null, so a missing preference leaves the field null.
     */
    private void read_shuju() {
        read_mima_fat(read_shoujihao_fat);
        read_token_fat(read_token_fat);
    }
    /**
     * The listener dismisses the dialog only when confirm is true.
     */
    private void up_success(){
        new CommomDialog(this, R.style.dialog, "保存数据成功!",  new CommomDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    dialog.dismiss();
                }
            }
        }).setTitle("提示").show();
    }

// 音频
    private void sound() {
        // Uses the device's default notification sound, played once per connected report from the
        // what=3 branch.
        Uri notification_bdq = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification_bdq);
        if (r != null) {//没有通知铃声时不响
            r.play();
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, MainActivity is brought forward with clear-top and this
        // screen finishes, just as with the back icon.
        super.onBackPressed();
        Intent intent_iv_tzc_fh=new Intent();
        intent_iv_tzc_fh.setClass(this, MainActivity.class);
        intent_iv_tzc_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_tzc_fh);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance of this screen may already have set its own callback.
        if (BlutoothClass.tzcClient == tzcClient) {
            // Releases the static reference so BlutoothClass no longer calls into this finished
            // screen.
            BlutoothClass.tzcClient = null;
        }
    }

}
