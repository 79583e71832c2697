/*
 * Shows wristband data on a two-page ViewPager (steps at page 0, sleep at page 1), receives
 * Bluetooth readings, and uploads records to the server. The shClient callback object is installed
 * into BlutoothClass.shClient. Its methods store each reading in a field and post a bare code to
 * handler, which hands the stored value to whichever fragment listener was registered through the
 * shixian_ setters. The fragments push JSON records through put_json_ss and put_json_sm into a
 * shared array. A sleep push starts houTai on a Timer thread, and the server reply returns through
 * myHandler, which may show a dialog and then forwards the reply as code 4. Credentials are read
 * in onCreate before any upload can start, and onDestroy removes the client again.
 */
package com.example.lbq.guard.modules.shouhuan.activity;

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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.lbq.guard.R;
import com.example.lbq.guard.activity.MainActivity;
import com.example.lbq.guard.modules.shouhuan.adapter.FragmentAdapter;
import com.example.lbq.guard.modules.shouhuan.fragment.Fragment_sh_jibu;
import com.example.lbq.guard.modules.shouhuan.fragment.Fragment_sh_shuimian;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_shouhuan.activity.ShActivity;
import com.example.lbq.guard.net.HttpPost;
import com.example.lbq.guard.widget.CommomDialog;
import com.example.tz_blutooth.ble.BlutoothClass;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the fragments' push interfaces, so Fragment_sh_jibu and Fragment_sh_shuimian can hand
 * their JSON records to the activity, and also drives the pager and radio group.
 */
public class HandActivity extends FragmentActivity implements Fragment_sh_jibu.chuan_json_ss, Fragment_sh_shuimian.chuan_json_sm,
                   View.OnClickListener, ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Log tag for most readings; a few log lines use other literal tags.
     */
    private String tag = "cy";
    private ImageView iv_sh_fh,iv_sh_lstz;
    private BluetoothAdapter sh_BluetoothAdapter;
    private ViewPager sh_ViewPager;
    private RadioGroup sh_RadioGroup;
    /**
     * Page chosen from the radio button id in onCheckedChanged.
     */
    int index;
    private FragmentManager fm;//Fragment管理类
    private ArrayList<Fragment> list;//存储Fragment
    /**
     * Shared by put_json_ss, put_json_sm and houTai, all synchronized on the activity; houTai
     * swaps in a new empty array after each send.
     */
    private JSONArray myJsonArray = new JSONArray();//保存数据传给服务器的json
    /**
     * Null until read_shuju runs from findObject during onCreate.
     */
    private String read_shoujihao_hand, read_token_hand;

    /**
     * Latest readings written by the shClient callbacks. A message carries only its code, so
     * handler reads these fields when it runs and sees the value stored last.
     */
    Map<String, Object> myshuimianData;
    Map<String, Object> myshishiData;
    Boolean myconnected;
    String myresult;

    /**
     * Fragment listeners, null until a fragment calls the matching shixian_ setter; while null,
     * handler only logs the value.
     */
    private chuan_Shuimian csm;
    private chuan_Lianjie_sm clj_sm;
    private chuan_Shishi css;
    private chuan_Lianjie_ss clj_ss;
    private chuan_result_ss crt_ss;
    private chuan_result_sm crt_sm;

    /**
     * Called through BlutoothClass.shClient with maps keyed by the strings used below; only sleep,
     * real-time and connection events reach the fragments.
     */
    private BlutoothClass.SHClient shClient = new BlutoothClass.SHClient() {
        @Override
        public void getWholeData(Map<String, Object> wholeData) {
            // Whole-day totals are only logged.
            Log.e(tag, "年==" + wholeData.get("year"));
            Log.e(tag, "月==" + wholeData.get("month"));
            Log.e(tag, "日==" + wholeData.get("day"));
            Log.e(tag, "全天步数==" + wholeData.get("wholeSteps"));
            Log.e(tag, "全天里程==" + wholeData.get("wholeMileage"));
            Log.e(tag, "全天热量==" + wholeData.get("wholeReliang"));
            Log.e(tag, "全天运动时长==" + wholeData.get("wholeTime"));
        }

        @Override
        public void getShuiMianData(Map<String, Object> shuimianData) {
            Log.e(tag, "开始睡眠时间==" + shuimianData.get("beginSleepTime"));
            Log.e(tag, "结束睡眠时间==" + shuimianData.get("finishSleepTime"));
            Log.e(tag, "深度睡眠时间==" + shuimianData.get("deepSleepTime"));
            Log.e(tag, "浅度睡眠时间==" + shuimianData.get("shallowSleepTime"));
            Log.e(tag, "苏醒时间==" + shuimianData.get("wakeTime"));
            Log.e(tag, "睡眠平均心率==" + shuimianData.get("smXinlvAVG"));
            Log.e(tag, "睡眠时长==" + shuimianData.get("sleepTime"));

            // Stored before the message is sent so the code 1 branch finds the new map.
            myshuimianData = shuimianData;

            // Code 1 sends the map to the sleep listener on the thread that owns handler.
            Message msg_one = new Message();
            msg_one.what = 1;
            handler.sendMessage(msg_one);

        }

        @Override
        public void getShiShiData(Map<String, Object> shishiData) {
            Log.e(tag, "实时步数==" + shishiData.get("ssStep"));
            Log.e(tag, "实时心率==" + shishiData.get("ssXinlv"));
            Log.e(tag, "实时里程==" + shishiData.get("ssLicheng"));
            Log.e(tag, "实时热量==" + shishiData.get("ssReliang"));

            // Same pattern as the sleep data, with code 2 for the real-time listener.
            myshishiData = shishiData;

            Message msg_two = new Message();
            msg_two.what = 2;
            handler.sendMessage(msg_two);
        }

        @Override
        public void getRemindData(boolean hadData, Map<String, Object> remindData) {

            // The reminder map is read only when hadData is true.
            if (hadData) {
                Log.e("tag", "编号==" + remindData.get("no"));
                Log.e("tag", "提醒类型==" + remindData.get("type"));
                Log.e("tag", "提醒时间==" + remindData.get("time"));
                Log.e("tag", "重复星期==" + remindData.get("repeat"));
            }
        }

        @Override
        public void getLiXianData(Map<String, Object> lixianData) {
            // Offline records are only logged.
            Log.e(tag, "离线步数==" + lixianData.get("lxSteps"));
            Log.e(tag, "离线热量==" + lixianData.get("lxReliang"));
            Log.e(tag, "开始记步时间==" + lixianData.get("beginJiBuTime"));
            Log.e(tag, "结束记步时间==" + lixianData.get("finishJiBuTime"));
            Log.e(tag, "平均心率==" + lixianData.get("lxXinlvAVG"));

        }

        @Override
        public void getCanRefresh() {
            Log.e(tag, "你刚刚增添了记录或者删除了记录！");
        }


        @Override
        public boolean connected(Boolean connected) {
            // On each connection change the flag is stored, a notification sound plays, and code 3
            // goes to both fragments; the method always returns false.
            myconnected = connected;
            sound();
            Message msg_third = new Message();
            msg_third.what = 3;
            handler.sendMessage(msg_third);
            Log.e(tag, "connected==" + connected);
            return false;
        }

    };

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * looper. Codes: 1 sleep map, 2 real-time map, 3 connection flag to both listeners, 4 server
     * reply to both listeners.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (csm != null) {
                    csm.put_shuimian(myshuimianData);
                } else {
                    Log.e("print", "getShiShiData: " + myshuimianData);
                }

            }
            if (msg.what == 2) {
                if (css != null) {
                    css.put_shishi(myshishiData);
                } else {
                    Log.e("print", "getShiShiData: " + myshishiData);
                }
            }
            // Each listener is checked on its own, so one missing listener does not stop the other
            // from getting the flag.
            if (msg.what == 3) {
                if (clj_sm != null) {
                    clj_sm.put_Lianjie_sm(myconnected);
                } else {
                    Log.e("print", "getCanRefresh: " + myconnected);
                }
                if (clj_ss != null) {
                    clj_ss.put_Lianjie_ss(myconnected);
                } else {
                    Log.e("print", "getCanRefresh: " + myconnected);
                }
            }
            if (msg.what == 4) {
                Log.e("cy2222", myresult);
                if (crt_sm != null) {
                    crt_sm.put_result_sm(myresult);
                } else {
                    Log.e("print", "put_result_sm: " + myresult);
                }
                if (crt_ss != null) {
                    crt_ss.put_result_ss(myresult);
                } else {
                    Log.e("print", "put_result_ss: " + myresult);
                }
            }
        }
    };

    /**
     * Receives the raw server reply in msg.obj. A reply without success true shows a toast and
     * returns before the result reaches the fragments. A parse failure is only printed, and the
     * reply is still forwarded as code 4.
     */
    Handler myHandler = new Handler() {
        // 重写消息处理函数
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // HttpPost.doAsyncPost_baocunshuju is handed this handler and is expected to put the
            // reply body in msg.obj as a String.
            String result = (String) msg.obj;

            Log.e(tag, "result: " + result);
            try {
                JSONObject data = JSON.parseObject(result);

                Log.e(tag, "data: " + data.toString());
                // A missing "success" key counts as false.
                boolean s = data.getBooleanValue("success");
                if (!s) {
                    Toast.makeText(getApplicationContext(), "数据未保存", Toast.LENGTH_SHORT).show();
                    return;
                } else {

                    // Success starts the 2000 ms delay before the success dialog; the reply is
                    // still forwarded below.
                    up_jishi();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //可以在这里对获取到的msg消息 做UI操作
            Log.e("print", result);

            // Stored in the shared field because the code 4 message carries no payload.
            myresult = result;
            Log.e("cy11111", myresult);

            Message msg_four = new Message();
            msg_four.what = 4;
            handler.sendMessage(msg_four);
            Log.e("print", "handleMessage: " + result);


        }
    };

    /**
     * Shows the success dialog about 2000 ms later on the main thread, if the screen is still open.
     * The Timer ends its thread when the task runs.
     */
    private void up_jishi() {
        // A new Timer for each success, so every reply gets its own one-shot delay.
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // The dialog must be built on the main thread, while the TimerTask runs on the
                // Timer thread.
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
        setContentView(R.layout.activity_hand);

        // fm must be set before findObject, which builds the FragmentAdapter with it.
        fm = getSupportFragmentManager();
        findObject();
        // Runs after findObject, so the pager and credentials are ready before the service starts.
        bluetoothServer();     //进行蓝牙连接
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer HandActivity may have set its own client already.
        if (BlutoothClass.shClient == shClient) {
            BlutoothClass.shClient = null;
        }
    }

    /*
    *
    * 点击监听方法*/

    private void findObject() {
        iv_sh_fh = (ImageView) findViewById(R.id.iv_sh_fh);//返回
        iv_sh_fh.setOnClickListener(this);
        iv_sh_lstz = (ImageView) findViewById(R.id.iv_sh_lstz);//历史数据
        iv_sh_lstz.setOnClickListener(this);
        sh_ViewPager = (ViewPager) findViewById(R.id.sh_ViewPager);//ViewPager
        // Page order follows list order: steps first, sleep second.
        list = getFragmentData();
        FragmentAdapter adapter = new FragmentAdapter(fm, list);
        sh_ViewPager.setAdapter(adapter);
        // A page change checks the matching radio button, which calls onCheckedChanged and sets
        // the same page again, keeping both controls in step.
        sh_ViewPager.setOnPageChangeListener(this);
        sh_RadioGroup = (RadioGroup) findViewById(R.id.sh_RadioGroup);//RadioGroup
        sh_RadioGroup.setOnCheckedChangeListener(this);

        // Loads phone number and token from SharedPreferences before any upload can be triggered.
        read_shuju();
    }

    /*
    * 建立蓝牙连接
    *
    * */
    private void bluetoothServer() {
        // The client is set before the service starts, so the service finds this callback when it
        // delivers data.
        BlutoothClass.shClient = shClient;          //赋值给了shClient，之后shClient实例化，从而执行里面的方法；
        sh_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // enable() only asks the system to turn the radio on and can return before it is on, so
        // isEnabled may still be false just after.
        sh_BluetoothAdapter.enable();
        if (!sh_BluetoothAdapter.isEnabled()) {
            sh_BluetoothAdapter.enable();
        }
        BlutoothClass.toConnect(true, "SH");//连接特定设备


        // BlutoothClass is also started as an Android service.
        Intent sh_intent_ser = new Intent(this, BlutoothClass.class);
        startService(sh_intent_ser);
    }

    @Override
    public synchronized void put_json_ss(JSONArray jsonArray_ss) {

        JSONObject jsonObject_ss = null;
        // Records gather here until houTai sends them.
        for (int i = 0; i < jsonArray_ss.size(); i++) {
            try {
                jsonObject_ss = jsonArray_ss.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            myJsonArray.add(jsonObject_ss);
        }

        Log.e("print", "myJsonArray1111=" + myJsonArray);
    }

    @Override
    public synchronized void put_json_sm(JSONArray jsonArray_sm) {

        JSONObject jsonObject_sm = null;
        for (int i = 0; i < jsonArray_sm.size(); i++) {
            try {
                jsonObject_sm = jsonArray_sm.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            myJsonArray.add(jsonObject_sm);
        }
        TimeTask_scht();

    }

    /**
     * One-method listeners; each is registered by its matching shixian_ setter below.
     */
    public interface chuan_Shuimian {
        void put_shuimian(Map<String, Object> ss);
    }

    public interface chuan_Lianjie_sm {
        void put_Lianjie_sm(Boolean lj);
    }

    public interface chuan_Shishi {
        void put_shishi(Map<String, Object> ss);
    }

    public interface chuan_Lianjie_ss {
        void put_Lianjie_ss(Boolean lj);
    }

    public interface chuan_result_ss {
        void put_result_ss(String lj);
    }

    public interface chuan_result_sm {
        void put_result_sm(String lj);
    }

    /*
     * 由fragment注册回调，数据交给fragment显示
     * */
    public void shixian_Shuimian(chuan_Shuimian csm) {
        this.csm = csm;
    }

    public void shixian_Lianjie_sm(chuan_Lianjie_sm clj_sm) {
        this.clj_sm = clj_sm;
    }

    public void shixian_Shishi(chuan_Shishi css) {
        this.css = css;
    }

    public void shixian_Lianjie_ss(chuan_Lianjie_ss clj_ss) {
        this.clj_ss = clj_ss;
    }

    public void shixian_result_ss(chuan_result_ss crt_ss) {
        this.crt_ss = crt_ss;
    }

    public void shixian_result_sm(chuan_result_sm crt_sm) {
        this.crt_sm = crt_sm;
    }


    /*
    * 上传数据到服务器，结果交给myHandler处理
    * Synchronized with put_json_ss and put_json_sm, so the fragments add no records while the
    * Timer thread sends them.
    * */
    public synchronized void houTai() {
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", read_shoujihao_hand);
            json.put("token", read_token_hand);
            // The request keeps a reference to the filled array, while the field below is replaced
            // for new records.
            json.put("data", myJsonArray);
            Log.e("print", "myJsonArray : " + myJsonArray);
            myJsonArray = new JSONArray(); // what is sent once is not sent again


            // Sent after the swap, so records pushed during the request go into the next batch;
            // the reply arrives in myHandler.
            HttpPost.doAsyncPost_baocunshuju(myHandler, json.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //http 立即发送一次数据
    private Timer timer;
    private TimerTask timerTask;

    /**
     * A delay of 0 runs houTai right away, but on the Timer's own thread rather than the main
     * thread, so the network call runs off the UI.
     */
    private void TimeTask_scht() {
        timer = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                houTai();
            }
        };
        timer.schedule(timerTask, 0);
    }

    /*
    *
    * 实现点击某个空间，跳到某个方法、界面中
    *
    * */
    @Override
    public void onClick(View v) {
        // Both buttons start their target with FLAG_ACTIVITY_CLEAR_TOP and then finish this
        // activity.
        switch (v.getId()) {
            case R.id.iv_sh_fh://返回,跳转主界面
                Intent intent_iv_sh_fh = new Intent(this, MainActivity.class);
                intent_iv_sh_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_sh_fh);
                finish();
                break;
            case R.id.iv_sh_lstz://历史数据
                Intent intent_iv_sh_lstz = new Intent(this, ShActivity.class);
                intent_iv_sh_lstz.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_sh_lstz);
                finish();
                break;
        }
    }

    /**
     * Builds new fragment instances on each call; findObject calls it once.
     */
    public ArrayList<Fragment> getFragmentData() {
        ArrayList<Fragment> list = new ArrayList<>();
        Fragment_sh_jibu fs_jibu = new Fragment_sh_jibu();
        Fragment_sh_shuimian fs_shuimian = new Fragment_sh_shuimian();

        list.add(fs_jibu);
        list.add(fs_shuimian);
        return list;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /*
    * ViewPager页面改变时同步选中对应的RadioButton。*/
    @Override
    public void onPageSelected(int position) {
        ((RadioButton)(sh_RadioGroup.getChildAt(position))).setChecked(true);//ViewPager改变，滚动
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
    /*
    *注册RadioGroup选中改变监听器。*/
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {//RadioGroup控件选中监听
        // Maps the checked button id to a page index; any other id keeps the earlier index.
        switch (checkedId) {
            case R.id.rbtn_sh_jibu:
                index = 0;
                break;
            case R.id.rbtn_sh_shuimian:
                index = 1;
                break;
            case R.id.rbtn_sh_naozhong:
                index = 2;
                break;
        }
        sh_ViewPager.setCurrentItem(index,true);
    }

    /*
     * 读取登陆账号的手机号
     */
    public void read_mima_hand(String total_shoujihao_hand) {
        // The argument is only the default used when "account" is missing from the "mima" file;
        // read_shuju passes the current field, null at first, so a missing key leaves it null.
        SharedPreferences sp_hand = this.getSharedPreferences("mima", MODE_PRIVATE);
        read_shoujihao_hand = sp_hand.getString("account", total_shoujihao_hand);
        Log.e("print", "read_shoujihao_hand=" + read_shoujihao_hand);
    }

    /*
     * 读取后台返回的有效token
     */
    public void read_token_hand(String token_hand) {
        // Same pattern with the "token" key of the "token" file.
        SharedPreferences sp_hand = this.getSharedPreferences("token", MODE_PRIVATE);
        read_token_hand = sp_hand.getString("token", token_hand);
        // Logs only whether a token was found, not the token itself.
        Log.e("print", "read_token_hand loaded: " + (read_token_hand != null));
    }
    private void read_shuju() {
        // Each field is passed as its own default, so a value set earlier is kept when the key is
        // absent.
        read_mima_hand(read_shoujihao_hand);
        read_token_hand(read_token_hand);
    }


    private void up_success() {
        // CommomDialog gets the dialog style, message and close listener; only a confirming click
        // is handled here, by dismissing the dialog.
        new CommomDialog(this, R.style.dialog, "保存数据成功!",
                new CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {//点击完成监听触发时
                        if (confirm) {
                            Log.i("sss", "onClick: ");
                            dialog.dismiss();
                        }
                    }
                }).setTitle("提示").show();
    }

    /**
     * getRingtone returns null when no notification sound is available; then nothing plays.
     */
    private void sound() {
        // Uses the device's default notification sound.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
        if (r != null) {
            r.play();
        }
    }

    @Override
    public void onBackPressed() {
        // Back also opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, the same way as the on-screen
        // back icon.
        super.onBackPressed();
        Intent intent_iv_sh_fh = new Intent(this, MainActivity.class);
        intent_iv_sh_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_sh_fh);
        finish();
    }

}
