/*
 * Shows live blood-oxygen and heart-rate readings from a Bluetooth oximeter and saves them to a
 * server. onCreate requests a connection, starts the BlutoothClass service, binds the views and
 * registers the xyyClient callback. That callback turns each reading and each connection report
 * into messages 1 to 3 for handler, which updates the number fields, progress bar and status label
 * on the main thread. The upload button posts a JSON body of token, mobile and two items (itemType
 * 1 oxygen, 2 heart rate). myHandler parses the reply, fills the reference ranges and schedules a
 * success dialog. The static BlutoothClass.xyyClient is shared state, set here and cleared in
 * onDestroy.
 */
package com.example.lbq.guard.modules.xueyangyi.activity;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.lbq.guard.R;
import com.example.lbq.guard.activity.MainActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xueyangyi.activity.XyyActivity;
import com.example.lbq.guard.net.HttpPost;
import com.example.lbq.guard.widget.CommomDialog;
import com.example.lbq.guard.widget.HyalineProgressBar;
import com.example.tz_blutooth.ble.BlutoothClass;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks only for the two image views; the refresh and upload buttons get their own
 * anonymous listeners in findObject.
 */
public class OximeterActivity extends AppCompatActivity implements View.OnClickListener{
    private String tag = "cy";
    private BluetoothAdapter xyy_BluetoothAdapter;
    private TextView tv_xyy_xy_shuzhi;  //血氧返回数值
    private TextView tv_xyy_xy_ckfw_xia;//血氧参考范围小的
    private TextView tv_xyy_xy_ckfw_shang;//血氧参考范围大的
    private TextView tv_xyy_xl_ckfw_shang;//心率范围大的
    private TextView tv_xyy_xl_ckfw_xia;//心率参考范围小的
    private TextView tv_xyy_xl_shuzhi;  //心率返回数值
    private TextView tv_xy_lianjie;  //连接显示
    private Button refresh_btn;
    private Button update_btn;
    private TextView tv_xy_shuju;
    private HyalineProgressBar hp_bar_xyy;
    private ImageView iv_xyy_fh,iv_xyy_lstz;
    /**
     * Latest oxygen and heart-rate values, written by xyyClient.getData and read later by handler
     * message 1 and by the timed upload; both stay 0 until the first reading arrives.
     */
    private int myxueyang;
    private int myxinlv;
    /**
     * Filled from SharedPreferences by read_shuju at the end of findObject, and sent as "mobile"
     * and "token" in every upload body.
     */
    private String read_shoujihao_oximeter;
    private String read_token_oximeter;
    /**
     * Set only by TimeTask_scht for the repeating upload; up_jishi uses its own local Timer, so it
     * never replaces these fields.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Built while the activity is created on the main thread, so handleMessage runs there, which
     * lets callbacks from the Bluetooth side change views safely.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 1 carries no values; it reads the fields when handled, so a newer reading
            // that arrives first is what gets shown.
            if(msg.what==1)
                filldata_xyy(myxueyang,myxinlv);   //外界数值输入到界面上
            if(msg.what==2){
                // Message 2 carries the oxygen value in its Bundle and drives the big number and
                // the progress bar; the upload button later checks this text against "0".
                int xueyang_two = msg.getData().getInt("xueyang_bd");
                tv_xy_shuju.setText(xueyang_two+"");
                hp_bar_xyy.setdata(xueyang_two);
            }
            if(msg.what==3){
                //判断连接情况返回
                if(true==BlutoothClass.connected) {
                    sound();
                    tv_xy_lianjie.setText("已连接");
                }else{
                    tv_xy_lianjie.setText("未连接");
                    // Each "not connected" report asks for a new connection, so reports and
                    // retries can repeat while the device stays out of reach.
                    BlutoothClass.toConnect(true, "XYY");
                }
            }
        }
    };
    /**
     * Registered as BlutoothClass.xyyClient; each reading becomes two messages, one per display
     * target, and each connection report becomes message 3.
     */
    private BlutoothClass.XYYClient xyyClient = new BlutoothClass.XYYClient() {
        @Override
        public void getData(int xueyang, int xinlv) {
            myxueyang=xueyang;
            myxinlv =xinlv;
            // A fresh Message is needed for every send, because a Message can't be sent again
            // while it is still queued.
            Message msg_one = new Message();
            msg_one.what=1;
            handler.sendMessage(msg_one);

            Message msg_two = new Message();
            msg_two.what=2;
            Bundle data = new Bundle();
            data.putInt("xueyang_bd",xueyang); //消息码
            msg_two.setData(data);
            handler.sendMessage(msg_two);
        }

        @Override
        public boolean connected(Boolean connected) {
            //返回的连接是否畅通连接成功  true  失败false
            Message msg_third = new Message();
            msg_third.what=3;
            handler.sendMessage(msg_third);
            Log.i("ssss", "connected==" + connected);
            return false;
        }
    };
    /**
     * Receives the save reply that HttpPost.doAsyncPost_baocunshuju is given it for; it expects
     * the reply text as a String in msg.obj.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String)msg.obj;
            try{
                JSONObject data = JSON.parseObject(result);
                // If "success" is missing, s is null and unboxing it throws, which the catch below
                // absorbs, so no toast and no dialog appear.
                Boolean s = data.getBoolean("success");
                if(!s ){
                    Toast.makeText(getApplicationContext(), "数据未保存,确保已登录账号！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is scheduled before the ranges are parsed, so it still appears if the
                // "data" part is missing or malformed.
                up_jishi();
                JSONArray array = data.getJSONArray("data");
                for (int i = 0; i < array.size(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // getIntValue gives 0 for a missing itemType, so such an item matches neither
                    // branch and is skipped.
                    int itemType = jsonObject.getIntValue("itemType");
                    String minValue = jsonObject.getString("minValue");
                    // Example: {"itemType":2,"minValue":"60"} with no maxValue sets the heart-rate
                    // low field to 60 and the high field to "---".
                    minValue=minValue==null?"---":minValue;
                    String maxValue = jsonObject.getString("maxValue");
                    maxValue=maxValue==null?"---":maxValue;
                    if (itemType==1){
                        tv_xyy_xy_ckfw_xia.setText(minValue);
                        tv_xyy_xy_ckfw_shang.setText(maxValue);
                    }
                    if (itemType==2){
                        tv_xyy_xl_ckfw_xia.setText(minValue);
                        tv_xyy_xl_ckfw_shang.setText(maxValue);
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            Log.e("print", result);
        }
    };
    private void up_jishi(){//2秒后在主线程中弹出保存成功对话框
        // Local Timer that shadows the field, so scheduling the dialog never touches the repeating
        // upload timer.
        final Timer timer=new Timer();
        TimerTask timerTask=new TimerTask() {
            @Override
            public void run() {
                // The one run cancels its Timer, which ends the timer's thread, and shows the
                // dialog on the main thread only while this screen is still open.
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
        // The one run comes 2000 ms after a successful save reply.
        timer.schedule(timerTask,2000);
    }

    /**
     * Builds the same body as the upload button but from the callback fields, so before any
     * reading it sends 0 for both items; it runs on the Timer's own thread.
     */
    private void TimeTask_scht(){ //倒计时定时器，1分钟后上传数据
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                try{
                    JSONObject json =new JSONObject();
                    json.put("token",read_token_oximeter);
                    json.put("mobile",read_shoujihao_oximeter);
                    JSONArray jsonArray = new JSONArray();
                    JSONObject data_xy = new JSONObject();
                    data_xy.put("deviceType",1);
                    data_xy.put("itemType",1);
                    data_xy.put("value",myxueyang);
                    jsonArray.add(data_xy);
                    JSONObject data_xl = new JSONObject();
                    data_xl.put("deviceType",1);
                    data_xl.put("itemType",2);
                    data_xl.put("value",myxinlv);
                    jsonArray.add(data_xl);
                    json.put("data", jsonArray);
                    HttpPost.doAsyncPost_baocunshuju(myHandler, json.toString());}
                catch(Exception e){
                    e.printStackTrace();}

            }
        };
        // First run 60000 ms after scheduling, then every 120000 ms: at 60 s, 180 s, 300 s and so
        // on, until the timer is cancelled.
        timer.schedule(timerTask,60000,120000);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oximeter);
        //设备开启的时候进行连接
        BlutoothClass.toConnect(true,"XYY");
        Intent xyy_intent_ser = new Intent(OximeterActivity.this, BlutoothClass.class);
        startService(xyy_intent_ser);
        // Views have to be bound before bluetoothServer registers the callback, because incoming
        // messages write to these fields.
        findObject();          //绑定本类里需要的控件
        bluetoothServer();       //蓝牙数据接收和蓝牙打开
    }
    //绑定本类里需要的控件
    private void findObject() {
        // Clicks on both image views go to this activity's onClick(View).
        iv_xyy_fh=(ImageView)  findViewById(R.id.iv_xyy_fh);
        iv_xyy_fh.setOnClickListener(this);
        iv_xyy_lstz=(ImageView)  findViewById(R.id.iv_xyy_lstz);
        iv_xyy_lstz.setOnClickListener(this);
        tv_xy_shuju=(TextView) findViewById(R.id.tv_xy_shuju);
        hp_bar_xyy = (HyalineProgressBar)findViewById(R.id.hp_bar_xyy);
        tv_xyy_xy_shuzhi = (TextView) findViewById(R.id.tv_xyy_xy_shuzhi);
        tv_xyy_xy_ckfw_xia = (TextView) findViewById(R.id.tv_xyy_xy_ckfw_xia);
        tv_xyy_xy_ckfw_shang = (TextView) findViewById(R.id.tv_xyy_xy_ckfw_shang);
        tv_xyy_xl_ckfw_shang = (TextView) findViewById(R.id.tv_xyy_xl_ckfw_shang);
        tv_xyy_xl_ckfw_xia = (TextView) findViewById(R.id.tv_xyy_xl_ckfw_xia);
        tv_xyy_xl_shuzhi = (TextView) findViewById(R.id.tv_xyy_xl_shuzhi);
        tv_xy_lianjie = (TextView) findViewById(R.id.tv_xy_lianjie);
        refresh_btn=(Button) findViewById(R.id.refresh_btn);
        update_btn=(Button) findViewById(R.id.update_btn);
        //重新连接蓝牙设备
        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the connect request and service start from onCreate and registers
                // xyyClient again, which restores the callback if another screen replaced or
                // cleared it.
                BlutoothClass.toConnect(true,"XYY");
                Intent xyy_intent_ser = new Intent(OximeterActivity.this, BlutoothClass.class);
                startService(xyy_intent_ser);
                BlutoothClass.xyyClient = xyyClient;
            }
        });
        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upload is refused while the progress text is "0" or either reading still shows
                // "— —", the text it holds before any reading arrives.
                if (tv_xy_shuju.getText().toString().equals("0")||
                        tv_xyy_xy_shuzhi.getText().toString().equals("— —")||tv_xyy_xl_shuzhi.getText().toString().equals("— —")){
                    Toast.makeText(getApplicationContext(),"请测量好数据再上传！",Toast.LENGTH_SHORT).show() ;
                }else {
                    // The body is built on a background thread; if either text isn't a whole
                    // number, parseInt throws, the catch prints it, and nothing is posted.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                JSONObject json =new JSONObject();
                                json.put("token",read_token_oximeter);
                                json.put("mobile",read_shoujihao_oximeter);
                                Log.i("sss", Integer.parseInt(tv_xyy_xy_shuzhi.getText().toString())+
                                        ".....\n"+Integer.parseInt(tv_xyy_xl_shuzhi.getText().toString()));
                                JSONArray jsonArray = new JSONArray();
                                JSONObject data_xy = new JSONObject();
                                data_xy.put("deviceType",1);
                                data_xy.put("itemType",1);
                                // Uploads the values as shown in the TextViews, not the callback
                                // fields, so what is sent matches what the user sees.
                                data_xy.put("value", Integer.parseInt(tv_xyy_xy_shuzhi.getText().toString()));
                                jsonArray.add(data_xy);
                                JSONObject data_xl = new JSONObject();
                                data_xl.put("deviceType",1);
                                data_xl.put("itemType",2);
                                data_xl.put("value",Integer.parseInt(tv_xyy_xl_shuzhi.getText().toString()));
                                jsonArray.add(data_xl);
                                json.put("data", jsonArray);
                                HttpPost.doAsyncPost_baocunshuju(myHandler, json.toString());}
                            catch(Exception e){
                                e.printStackTrace();}

                        }
                    }).start();
                }
            }
        });
        // Loads the account and token while onCreate runs, before the user can press upload.
        read_shuju();
    }

    //蓝牙数据接收和蓝牙打开
    private void bluetoothServer(){
        // The callback is registered before Bluetooth is switched on, so readings are delivered as
        // soon as the device connects.
        BlutoothClass.xyyClient = xyyClient;
        xyy_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();//获取蓝牙适配器
        // enable() is asynchronous, so isEnabled() may still be false right after it and the check
        // below can request enabling a second time.
        xyy_BluetoothAdapter.enable(); //开启蓝牙
        if (!xyy_BluetoothAdapter.isEnabled()) {
            xyy_BluetoothAdapter.enable();//打开蓝牙
        }
    }
    //外界数值输入到界面上
    private void filldata_xyy(int  myxueyang,int myxinlv ){
        // The null checks keep a message that arrives before findObject from touching unbound
        // views.
        if(tv_xyy_xy_shuzhi!=null){
            tv_xyy_xy_shuzhi.setText(""+myxueyang);
        }
        if(tv_xyy_xl_shuzhi!=null){
            tv_xyy_xl_shuzhi.setText(""+myxinlv);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_xyy_fh:
                //返回主页.
                Intent intent_iv_xyy_fh=new Intent(this,MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the back stack is brought forward
                // and the activities above it are closed; finish() then ends this screen.
                intent_iv_xyy_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_xyy_fh);
                finish();
                break;
            case R.id.iv_xyy_lstz:
                //测量完成并点击再跳转到综合页面中
                Intent intent_iv_xyy_lstz=new Intent(this,XyyActivity.class);
                intent_iv_xyy_lstz.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_xyy_lstz);
                finish();
                break;
        }
    }
    /*
    * 定义读取存储文件的方法read
    * 文件名称:mima  键值,主键：account ,注册时的值是手机号
    */
    public void read_mima_oximeter(String total_shoujihao_oximeter){
        //实例化SharedPreferences
        SharedPreferences sp =getSharedPreferences("mima", Context.MODE_PRIVATE);
        // The second argument is the fallback when "account" is absent; read_shuju passes the
        // field's current value, so on the first call a missing key leaves it null.
        read_shoujihao_oximeter=sp.getString("account",total_shoujihao_oximeter);
    }
    public void read_token_oximeter(String token_oximeter){
        //实例化SharedPreferences
        SharedPreferences sp =getSharedPreferences("token", Context.MODE_PRIVATE);
        // Same fallback rule: without a stored "token", the field keeps its current value, null on
        // first load.
        read_token_oximeter=sp.getString("token",token_oximeter);
    }
    private void read_shuju(){
        read_mima_oximeter(read_shoujihao_oximeter);
        read_token_oximeter(read_token_oximeter);
    }
    private void up_success(){
        //自定义对话框
        new CommomDialog(this, R.style.dialog, "保存数据成功!", new CommomDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                // The dialog is dismissed only on confirm; any other close is left to
                // CommomDialog.
                if (confirm) {
                    Log.i("sss", "onClick: ");
                    dialog.dismiss();
                }
            }


        }).setTitle("提示").show();

    }

    private void sound(){
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);//获取铃声的Uri
        // getRingtone can return null, for example when no notification sound is set, hence the
        // check before playing.
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification); //得到铃声对象
        if (r != null) {//没有通知铃声时不响
            r.play();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Whatever the back stack holds, back always lands on MainActivity with CLEAR_TOP, the
        // same as the return icon.
        Intent intent_iv_xyy_fh=new Intent(this,MainActivity.class);
        intent_iv_xyy_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_xyy_fh);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance of this screen may already have set its own callback.
        if (BlutoothClass.xyyClient == xyyClient) {
            BlutoothClass.xyyClient = null;
        }
    }

}
