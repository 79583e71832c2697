/*
 * Links to the blood-glucose meter over Bluetooth, shows each reading live and uploads it as a
 * fasting or after-meal value, chosen by the "aaa" intent extra. onCreate registers xtyClient with
 * BlutoothClass, asks it to connect to "XTY" and starts it as a service; the client's callbacks
 * only post numbered messages to handler, which does the view updates and starts uploads. Uploads
 * go through HttpPost with myHandler as the reply target, which fills the reference ranges and may
 * start a 2 s timer that shows a success dialog. The account and token sent with each upload come
 * from SharedPreferences. With no "aaa" extra, SweetFragment asks for the kind and replaces this
 * screen with a new one carrying it.
 */
package com.example.lbq.guard.modules.xuetangyi.activity;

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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.lbq.guard.R;
import com.example.lbq.guard.activity.MainActivity;
import com.example.lbq.guard.modules.xuetangyi.Frament.SweetFragment;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xuetangyi.activity.XtyActivity;
import com.example.lbq.guard.net.HttpPost;
import com.example.lbq.guard.widget.CommomDialog;
import com.example.lbq.guard.widget.HyalineProgressBar;
import com.example.tz_blutooth.ble.BlutoothClass;

import java.util.Timer;
import java.util.TimerTask;

public class SweetActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView iv_xty_fh;//返回按钮
    private ImageView iv_xty_lstz;//历史纪录
    private TextView tv_xty_shuju;//数据
    private TextView tv_xty_lianjie;//连接装态
    private TextView tv_xty_kf_ckfw_shang;//空腹参考范围上
    private TextView tv_xty_kf_ckfw_xia;//空腹参考范围下
    private TextView tv_xty_ch_ckfw_shang;//餐后参考范围上
    private TextView tv_xty_ch_ckfw_xia;//餐后参考范围下
    private HyalineProgressBar hp_bar_xty;//中部波浪图
    private BluetoothAdapter xty_BluetoothAdapter;
    private TextView tv_xty_kf_shuzhi;
    private TextView tv_xty_ch_shuzhi;
    private String tag = "cy";
    private double myxuetang;
    /**
     * flag is only read in myFlag and is never set to true in this class.
     */
    private Boolean flag = false;

    //账号与token定义
    private String read_shoujihao_sweet;
    private String read_token_sweet;

    //连接血糖仪
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                filldata_xty_kf(myxuetang);
            }
            if (msg.what == 2) {
                double xuetang_two = msg.getData().getDouble("tv_xty_shuju");
                tv_xty_shuju.setText(""+xuetang_two);//设置表头数据实时刷新
                hp_bar_xty.setdata(xuetang_two);//设置波浪图实时刷新
                Log.e(tag, "tv_xty_shuju.setTex: "+xuetang_two);
            }
            if (msg.what == 3) {
                // Reads the static BlutoothClass.connected, not the argument given to connected();
                // when it is false, a new connection is requested, so each disconnected report
                // triggers another attempt.
                if (true == BlutoothClass.connected) {
                    sound();//连接成功响一声
                    tv_xty_lianjie.setText("已连接");
                } else {
                    tv_xty_lianjie.setText("未连接");
                    BlutoothClass.toConnect(true,"XTY");
                }
            }
            if (msg.what == 4) {
                filldata_xty_ch(myxuetang);
            }

        }
    };
    private  BlutoothClass.XTYClient xtyClient = new BlutoothClass.XTYClient() {
        @Override
        public void getData(double xuetang) {
            Log.e(tag, "血糖值==" + xuetang + "mmol/L");
            // Stored in a field and not in the message, so a newer reading arriving before
            // message 1 or 4 is handled replaces the value it uploads.
            myxuetang = xuetang;
            // a reading is the kind chosen in SweetFragment ("aaa" 1 fasting, 2 after a meal)
            int a = getIntent().getIntExtra("aaa",0);
            // Messages reach the same handler in send order, so for a==1 the upload (1) runs
            // before the display (2). With a==0 neither 1 nor 4 is sent and the reading is only
            // shown. Example: a==2 and a reading of 7.8 sends 4 then 2; the label shows 7.8, and
            // 7.8 is uploaded unless a newer reading changed myxuetang first.
            Message msg_one =new Message();
            msg_one.what = 1;
            if (a == 1) handler.sendMessage(msg_one);
            Message msg_four =new Message();
            msg_four.what = 4;
            if (a == 2) handler.sendMessage(msg_four);
            Message msg_two =new Message();
            msg_two.what = 2;
            Bundle data =new Bundle();
            data.putDouble("tv_xty_shuju",xuetang);
            msg_two.setData(data);
            handler.sendMessage(msg_two);
        }

        @Override
        public boolean connected(Boolean connected) {
            // Posts message 3 whatever the argument is, and the return value is always false.
            Message msg_third =new Message();
            msg_third.what = 3;
            handler.sendMessage(msg_third);
            Log.e(tag,"connected=="+connected);
            return false;
        }

    };

    /**
     * Handles the upload response text: for each entry in "data", item type 26 fills the fasting
     * range and 16 fills the after-meal range. A missing minValue or maxValue is shown as "---".
     * A successful reply to a fasting save starts the success timer.
     */
    Handler myHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            try {
                JSONObject reply = JSON.parseObject(result);
                JSONArray array = reply.getJSONArray("data");
                // If the reply has no "data" array, array is null and size() throws; the catch
                // below prints the trace and the range views keep their text.
                for (int i = 0; i < array.size(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);

                    int itemType = jsonObject.getIntValue("itemType");
                    String minValue = jsonObject.getString("minValue");
                    if (minValue == null)
                        minValue = "---";
                    String maxValue = jsonObject.getString("maxValue");
                    if (maxValue == null)
                        maxValue = "---";
                    if (itemType == 26) {//空腹血糖
                        tv_xty_kf_ckfw_xia.setText(minValue);
                        tv_xty_kf_ckfw_shang.setText(maxValue);
                        // Checked once per type-26 entry, so each such entry in a successful reply
                        // starts its own timer and dialog.
                        if (reply.getBooleanValue("success")) {
                            up_jishi();
                        }
                    }
                    if (itemType == 16) {//餐后血糖
                        tv_xty_ch_ckfw_xia.setText(minValue);
                        tv_xty_ch_ckfw_shang.setText(maxValue);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("print", result);
        }
    };

    /**
     * Every call starts a Timer that shows the success dialog once, 2 s later, on the main thread
     * if the screen is still open; the Timer ends its thread when the task runs.
     */
    private void up_jishi(){//上传成功后定时弹出框
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                //定时器要执行的任务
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
        timer.schedule(timerTask,2000);//2秒钟后执行一次
    }
    //连接血糖仪结束

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweet);
        bluetoothServer();//开启连接血糖仪
        // judge runs before findObject, so the views and the account and token are not loaded yet.
        // Both fill methods test tv_xty_kf_shuzhi for null, so the a==1 and a==2 calls from judge
        // do nothing, and uploads come only from readings.
        judge();//接口批判断，空腹，餐后按钮
        findObject();//绑定控件
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer SweetActivity may have set its own client already.
        if (BlutoothClass.xtyClient == xtyClient) {
            BlutoothClass.xtyClient = null;
        }
    }

    /**
     * Picks the path from the "aaa" extra: 1 is fasting, 2 is after a meal, and 0 (extra absent)
     * shows SweetFragment; any other value does nothing.
     */
    private void judge(){
        int a = getIntent().getIntExtra("aaa",0);//获取Activity传递过来的值，判断空腹，餐后按钮
        Log.e(tag,"a="+a);
        if (a == 1){
            Log.e(tag,"myxuetang="+myxuetang);
            filldata_xty_kf(myxuetang);
        }
        if (a == 2){
            Log.e(tag,"myxuetang="+myxuetang);
            filldata_xty_ch(myxuetang);
        }
        if (a == 0){
            myFlag();
        }
    }

    /**
     * Always shows a new SweetFragment because flag stays false, and judge ignores the Boolean
     * result.
     */
    private Boolean myFlag(){
        if (!flag){
            SweetFragment fragment = new SweetFragment();
            fragment.show(getFragmentManager(), "login");
        }
        return true;
    }

    private void findObject(){
        iv_xty_fh = (ImageView) findViewById(R.id.iv_xty_fh);
        iv_xty_fh.setOnClickListener(this);
        iv_xty_lstz = (ImageView) findViewById(R.id.iv_xty_lstz);
        iv_xty_lstz.setOnClickListener(this);
        tv_xty_shuju = (TextView) findViewById(R.id.tv_xty_shuju);
        tv_xty_lianjie = (TextView) findViewById(R.id.tv_xty_lianjie);
        tv_xty_kf_ckfw_shang = (TextView) findViewById(R.id.tv_xty_kf_ckfw_shang);
        tv_xty_kf_ckfw_xia = (TextView) findViewById(R.id.tv_xty_kf_ckfw_xia);
        tv_xty_ch_ckfw_shang = (TextView) findViewById(R.id.tv_xty_ch_ckfw_shang);
        tv_xty_ch_ckfw_xia = (TextView) findViewById(R.id.tv_xty_ch_ckfw_xia);
        hp_bar_xty = (HyalineProgressBar) findViewById(R.id.hp_bar_xty);
        tv_xty_kf_shuzhi = (TextView) findViewById(R.id.tv_xty_kf_shuzhi);
        tv_xty_ch_shuzhi = (TextView) findViewById(R.id.tv_xty_ch_shuzhi);
        // Account and token are loaded here; messages to handler are handled only after onCreate
        // returns, so uploads triggered by readings see them.
        read_shuju();
    }

    private void bluetoothServer(){//连接血糖仪代码
        // Set before toConnect and startService so that callbacks from the connection reach this
        // activity's client.
        BlutoothClass.xtyClient = xtyClient ;
        xty_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // enable() only requests the change and returns at once, so isEnabled() can still be false
        // right after it, and a second request is made.
        xty_BluetoothAdapter.enable();
        if (!xty_BluetoothAdapter.isEnabled()) {
            xty_BluetoothAdapter.enable();
        }
        BlutoothClass.toConnect(true,"XTY");
        // startService needs a Service component, so BlutoothClass runs as the app's Bluetooth
        // service; starting it again while it runs does not create a second instance.
        Intent xty_intent_ser = new Intent(SweetActivity.this,BlutoothClass.class);
        SweetActivity.this.startService(xty_intent_ser);
    }

    /**
     * Shows the value and uploads it as item type 26 (fasting), device type 5, with the stored
     * account and token. Only this path's reply starts the success timer (see myHandler).
     */
    private void filldata_xty_kf(double myxuetang){
        try {
            if( tv_xty_kf_shuzhi != null){
                tv_xty_kf_shuzhi.setText(""+myxuetang);//空腹血糖代码
                // Payload for a reading of 5.6:
                // {"token":..,"mobile":..,"data":[{"deviceType":5,"itemType":26,"value":5.6}]}.
                // myHandler expects the reply text in msg.obj.
                JSONObject json_xtz = new JSONObject();
                json_xtz.put("token",read_token_sweet);
                json_xtz.put("mobile",read_shoujihao_sweet);
                JSONObject data = new JSONObject();
                data.put("deviceType", 5);
                data.put("itemType", 26);
                data.put("value",myxuetang);
                JSONArray jsonArray = new JSONArray();
                jsonArray.add(data);
                json_xtz.put("data",jsonArray);
                HttpPost.doAsyncPost_baocunshuju(myHandler,json_xtz.toString());
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Same request as filldata_xty_kf but with item type 16 and the after-meal label; it also
     * tests tv_xty_kf_shuzhi, so both methods skip together while the views are unbound.
     */
    private void filldata_xty_ch(double myxuetang){
        try {
            if( tv_xty_kf_shuzhi != null){
                tv_xty_ch_shuzhi.setText(""+myxuetang);//餐后血糖代码
                JSONObject json_xtz = new JSONObject();
                json_xtz.put("token",read_token_sweet);
                json_xtz.put("mobile",read_shoujihao_sweet);
                JSONObject data = new JSONObject();
                data.put("deviceType", 5);
                data.put("itemType", 16);
                data.put("value",myxuetang);
                JSONArray jsonArray = new JSONArray();
                jsonArray.add(data);
                json_xtz.put("data",jsonArray);
                HttpPost.doAsyncPost_baocunshuju(myHandler,json_xtz.toString());
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_xty_fh:
                Intent intent_iv_xty_fh = new Intent(this, MainActivity.class);
                // CLEAR_TOP removes any activities above an existing MainActivity in the task, and
                // finish closes this screen.
                intent_iv_xty_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_xty_fh);
                finish();
                break;
            case R.id.iv_xty_lstz:
                // The history screen replaces this one in the same way.
                Intent intent_iv_xty_lstz = new Intent(this,XtyActivity.class);
                intent_iv_xty_lstz.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_xty_lstz);
                finish();
                break;

        }

    }

    public void read_mima_sweet(String total_shoujihao_sweet){//读取登录的名字
        SharedPreferences prefs_ac_sweet=getSharedPreferences("mima",MODE_PRIVATE);
        // The parameter is only the default used when "account" is missing from the "mima"
        // preferences. read_shuju passes the field, still null on the first call, so no saved
        // account leaves it null.
        total_shoujihao_sweet=prefs_ac_sweet.getString("account",total_shoujihao_sweet);
        read_shoujihao_sweet =total_shoujihao_sweet;
        Log.e(tag, "account="+ read_shoujihao_sweet);
    }
    public void read_token_sweet(String token_sweet){//判断登录时的Token
        SharedPreferences prefs_sweet=getSharedPreferences("token",MODE_PRIVATE);
        // This method shares its name with the read_token_sweet field. The log shows only whether
        // a token was found, never its value.
        token_sweet=prefs_sweet.getString("token",token_sweet);
        read_token_sweet =token_sweet;
        Log.e(tag, "token loaded="+ (read_token_sweet != null));
    }

    private void read_shuju (){//调用token
        read_mima_sweet(read_shoujihao_sweet);
        read_token_sweet(read_token_sweet);
    }

    private void up_success(){//数据上传成功 创建commomdialog
        // The dialog closes only on a confirm click; a non-confirm callback leaves it open.
        CommomDialog commomDialog = new CommomDialog(SweetActivity.this, R.style.dialog, "保存数据成功!", new CommomDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    Log.i("sss", "onClick: ");
                    dialog.dismiss();
                }
            }
        });
        commomDialog.setTitle("提示").show();
    }

    private void sound(){//血糖仪连接 声响
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
        if (r != null) {//没有通知铃声时不响
            r.play();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes this activity by default. MainActivity is then started
        // with CLEAR_TOP as the back arrow does, and the extra finish() has no further effect.
        super.onBackPressed();
        Intent intent_iv_xty_fh = new Intent(this, MainActivity.class);
        intent_iv_xty_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_xty_fh);
        finish();
    }
}
