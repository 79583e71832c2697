/*
 * Runs one blood pressure measurement screen. It registers a callback with BlutoothClass, starts
 * that service and asks it to connect. Callback events (live cuff pressure, the final
 * systolic/diastolic/heart-rate result, connection changes) are turned into messages so the UI is
 * updated on the main thread. The final result is shown and uploaded as JSON with the stored phone
 * number and token. The server reply then fills each reading's reference range and, after a delay,
 * shows a success dialog. findObject must run before bluetoothServer so that views and credentials
 * exist before the first callback arrives.
 */
package com.example.lbq.guard.modules.xueyaji.activity;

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
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xueyaji.activity.XyjActivity;
import com.example.lbq.guard.net.HttpPost;
import com.example.lbq.guard.widget.CommomDialog;
import com.example.lbq.guard.widget.HyalineProgressBar;
import com.example.tz_blutooth.ble.BlutoothClass;

import java.util.Timer;
import java.util.TimerTask;

//血压机
public class PressActivity extends AppCompatActivity implements View.OnClickListener {
  //UI
  private ImageView iv_xyj_fh, iv_xyj_lstz;
  /**
   * Live cuff pressure during a measurement, shown as text and mirrored on the progress bar.
   */
  private TextView tv_xyj_shuju;
  private HyalineProgressBar hp_bar_xyj;
  /**
   * In each row, shuzhi shows the measured value, ckfw_xia the server's minValue and ckfw_shang
   * the server's maxValue for that reading.
   */
  private TextView tv_xyj_xl_shuzhi, tv_xyj_xl_ckfw_shang, tv_xyj_xl_ckfw_xia;
  private TextView tv_xyj_szy_shuzhi, tv_xyj_szy_ckfw_shang, tv_xyj_szy_ckfw_xia;
  private TextView tv_xyj_ssy_shuzhi, tv_xyj_ssy_ckfw_shang, tv_xyj_ssy_ckfw_xia;
  private TextView tv_xyj_lianjie;
  //数据
  private int yali_bd;
  private String tag = "cy";
  /**
   * Written by getData on the callback side and read when the handler processes message 1, so the
   * handler shows whatever values are stored at that moment.
   */
  private int myshousuoya, myshuzhangya, myxinlv;
  /**
   * Loaded from SharedPreferences by read_shuju and sent with every upload.
   */
  private String read_shoujihao_press, read_token_press;
  //当其他类想要改变UI界面的时候就使用handler(他可以把相应的UI界面放到主线程中做出反应)
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {

      if (msg.what == 1) {
        filldata_xyj(myshousuoya, myshuzhangya, myxinlv);
      }

      if (msg.what == 2) {
        //Bundle里面存放的就是压力值
        int yali_two = msg.getData().getInt("yali_bd");
        tv_xyj_shuju.setText("" + yali_two);
        hp_bar_xyj.setdata(yali_two);
      }

      if (msg.what == 3) {
        // The state comes from the static BlutoothClass.connected when the message is handled, not
        // from the callback's argument. When disconnected, it asks for a connection again with the
        // same arguments used at startup.
        if (true == BlutoothClass.connected){
          sound();
          tv_xyj_lianjie.setText("已连接");
        }else{
          tv_xyj_lianjie.setText("未连接");
          BlutoothClass.toConnect(true, "XYJ");
        }
      }
    }
  };
  //血压机逻辑
  private BlutoothClass.XYJClient xyjClient = new BlutoothClass.XYJClient() {

    @Override
    public void getTemData(int yali) {
      //这是反馈当前测量过程中的压力值
      Log.e(tag, "压力==" + yali);
      yali_bd = yali;
      Message msg_two = new Message();
      msg_two.what = 2;
      Bundle data = new Bundle();
      data.putInt("yali_bd", yali);
      msg_two.setData(data);
      handler.sendMessage(msg_two);
    }

    @Override
    public void getData(int shousuoya, int shuzhangya, int xinlv) {
      //这是测量完成之后反馈的结果
      Log.e(tag, "收缩压==" + shousuoya);
      Log.e(tag, "舒张压==" + shuzhangya);
      Log.e(tag, "心率==" + xinlv);

      // Stored before the message is sent, because message 1 carries no payload and filldata_xyj
      // reads these fields.
      myshousuoya = shousuoya;
      myshuzhangya = shuzhangya;
      myxinlv = xinlv;
      Message msg_one = new Message();
      msg_one.what = 1;
      handler.sendMessage(msg_one);
    }

    @Override
    public boolean connected(Boolean connected) {
      Message msg_third = new Message();
      msg_third.what = 3;
      handler.sendMessage(msg_third);
      Log.e(tag, "connected==" + connected);
      return false;
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_press);
    // Views and credentials are set up first, because bluetoothServer can trigger callbacks that
    // use them.
    findObject();
    bluetoothServer();
  }

  private void findObject() {
    iv_xyj_fh = (ImageView) findViewById(R.id.iv_xyj_fh);
    iv_xyj_fh.setOnClickListener(this);

    iv_xyj_lstz = (ImageView) findViewById(R.id.iv_xyj_lstz);
    iv_xyj_lstz.setOnClickListener(this);

    tv_xyj_shuju = (TextView) findViewById(R.id.tv_xyj_shuju);
    hp_bar_xyj = (HyalineProgressBar) findViewById(R.id.hp_bar_xyj);

    tv_xyj_xl_shuzhi = (TextView) findViewById(R.id.tv_xyj_xl_shuzhi);
    tv_xyj_xl_ckfw_shang = (TextView) findViewById(R.id.tv_xyj_xl_ckfw_shang);
    tv_xyj_xl_ckfw_xia = (TextView) findViewById(R.id.tv_xyj_xl_ckfw_xia);

    tv_xyj_szy_shuzhi = (TextView) findViewById(R.id.tv_xyj_szy_shuzhi);
    tv_xyj_szy_ckfw_shang = (TextView) findViewById(R.id.tv_xyj_szy_ckfw_shang);
    tv_xyj_szy_ckfw_xia = (TextView) findViewById(R.id.tv_xyj_szy_ckfw_xia);

    tv_xyj_ssy_shuzhi = (TextView) findViewById(R.id.tv_xyj_ssy_shuzhi);
    tv_xyj_ssy_ckfw_shang = (TextView) findViewById(R.id.tv_xyj_ssy_ckfw_shang);
    tv_xyj_ssy_ckfw_xia = (TextView) findViewById(R.id.tv_xyj_ssy_ckfw_xia);

    tv_xyj_lianjie = (TextView) findViewById(R.id.tv_xyj_lianjie);
    read_shuju();
  }

  private void bluetoothServer() {
    // Registered in the static slot before connecting, so the first events reach this instance;
    // onDestroy clears it.
    BlutoothClass.xyjClient = xyjClient;
    xyj_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    xyj_BluetoothAdapter.enable();
    if (!xyj_BluetoothAdapter.isEnabled()) {
      xyj_BluetoothAdapter.enable();
    }
    BlutoothClass.toConnect(true, "XYJ");
    // BlutoothClass is started as a service.
    Intent xyj_intent_ser = new Intent(this, BlutoothClass.class);
    startService(xyj_intent_ser);
  }

  private BluetoothAdapter xyj_BluetoothAdapter;

  /**
   * Shows the three readings and builds the upload body. A reading is added only when its view was
   * found. Example: 120/80 with heart rate 72 gives data [{deviceType 2, itemType 4, value 120},
   * {deviceType 2, itemType 3, value 80}, {deviceType 2, itemType 2, value 72}], in that order.
   */
  private void filldata_xyj(int myshousuoya, int myshuzhangya, int myxinlv) {
    try {
      //请求正文格式
      JSONObject json = new JSONObject();
      json.put("mobile", read_shoujihao_press);//手机号
      json.put("token", read_token_press);//令牌

      JSONObject data_xl;
      JSONObject data_szy;
      JSONObject data_ssy;
      JSONArray jsonArray = new JSONArray();//用户数据集合

      if (tv_xyj_ssy_shuzhi != null) {
        tv_xyj_ssy_shuzhi.setText(myshousuoya + "");
        data_ssy = new JSONObject();
        //数据通道
        data_ssy.put("deviceType", 2);
        //采集类型,4为收缩压
        data_ssy.put("itemType", 4);
        //数值
        data_ssy.put("value", myshousuoya);
        jsonArray.add(data_ssy);
      }

      if (tv_xyj_szy_shuzhi != null) {
        tv_xyj_szy_shuzhi.setText(myshuzhangya + "");
        data_szy = new JSONObject();
        //数据通道
        data_szy.put("deviceType", 2);
        //采集类型,3为舒张压
        data_szy.put("itemType", 3);
        //数值
        data_szy.put("value", myshuzhangya);
        jsonArray.add(data_szy);
      }

      if (tv_xyj_xl_shuzhi != null) {
        tv_xyj_xl_shuzhi.setText(myxinlv + "");
        data_xl = new JSONObject();
        //数据通道
        data_xl.put("deviceType", 2);
        //采集类型,2为心率
        data_xl.put("itemType", 2);
        //数值
        data_xl.put("value", myxinlv);
        jsonArray.add(data_xl);
      }

      json.put("data", jsonArray);
      // The reply arrives later on myHandler as a String in msg.obj.
      HttpPost.doAsyncPost_baocunshuju(myHandler, json.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      // Returns to MainActivity, clearing activities above it, and closes this screen.
      case R.id.iv_xyj_fh:
        Intent intent_iv_xyj_fh = new Intent(this, MainActivity.class);
        intent_iv_xyj_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_xyj_fh);
        finish();
        break;
      // Opens XyjActivity the same way.
      case R.id.iv_xyj_lstz:
        Intent intent_iv_xyj_lstz = new Intent(this, XyjActivity.class);
        intent_iv_xyj_lstz.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_xyj_lstz);
        finish();
    }
  }

  //读取电话号码
  public void read_mima_press(String total_shoujihao_press) {
    SharedPreferences preference = getSharedPreferences("mima", MODE_PRIVATE);
    // The argument is returned when "account" is absent. read_shuju passes the current field,
    // which is still null on the first load.
    read_shoujihao_press = preference.getString("account", total_shoujihao_press);
    Log.e("print", "read_shoujihao_fat: " + read_shoujihao_press);
  }

  //读取令牌值
  public void read_token_press(String token_press) {
    SharedPreferences preference = getSharedPreferences("token", MODE_PRIVATE);
    // Same fallback rule as the phone number, for the "token" key.
    read_token_press = preference.getString("token", token_press);
  }

  //读取数据
  private void read_shuju() {
    read_mima_press(read_shoujihao_press);
    read_token_press(read_token_press);
  }

  //上传数据返回消息
  Handler myHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      String result = (String) msg.obj;
      try {
        JSONObject data = JSON.parseObject(result);
        Boolean s = data.getBoolean("success");
        // If "success" is missing, unboxing the null throws and the catch below handles it, so
        // neither the toast nor the dialog appears.
        if (s == false) {
          Toast.makeText(getApplicationContext(), "数据未保存", Toast.LENGTH_SHORT).show();
        } else {
          //上传成功之后弹出提示框
          up_jishi();
          JSONArray array = data.getJSONArray("data");
          for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            int itemType = jsonObject.getIntValue("itemType");
            String minValue = jsonObject.getString("minValue");
            // A missing bound is shown as "---" so the old text is always replaced.
            if (minValue == null) minValue = "---";
            String maxValue = jsonObject.getString("maxValue");
            if (maxValue == null) maxValue = "---";

            //2为心率,3为舒张压,4为收缩压
            if (itemType == 2) {
              tv_xyj_xl_ckfw_xia.setText(minValue);
              tv_xyj_xl_ckfw_shang.setText(maxValue);
            }
            if (itemType == 3) {
              tv_xyj_szy_ckfw_xia.setText(minValue);
              tv_xyj_szy_ckfw_shang.setText(maxValue);
            }
            if (itemType == 4) {
              tv_xyj_ssy_ckfw_xia.setText(minValue);
              tv_xyj_ssy_ckfw_shang.setText(maxValue);
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      // The raw reply is logged whether or not parsing succeeded.
      Log.e("print", result);
    }
  };

  /**
   * The timer fires once after 2000 ms and cancels itself, which ends its thread. The dialog is
   * shown on the main thread, and only while this screen is still open.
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
    timer.schedule(timerTask, 2000);
  }

  //上传数据成功提示框
  private void up_success() {
    // Only a confirm click dismisses the dialog here; any other close handling belongs to
    // CommomDialog.
    new CommomDialog(PressActivity.this, R.style.dialog, "保存数据成功!", new CommomDialog.OnCloseListener() {
      @Override
      public void onClick(Dialog dialog, boolean confirm) {
        if (confirm) {
          Log.i("sss", "onClick: ");
          dialog.dismiss();
        }
      }
    }).setTitle("提示").show();
  }

  //声音提醒设备已连接
  private void sound() {
    // Uses the device's default notification sound.
    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
    if (r != null) {//没有通知铃声时不响
      r.play();
    }
  }

  @Override
  public void onBackPressed() {
    // The system back action finishes this screen; MainActivity is then started with CLEAR_TOP, as
    // with the back icon.
    super.onBackPressed();
    Intent intent_iv_xyj_fh = new Intent(this, MainActivity.class);
    intent_iv_xyj_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent_iv_xyj_fh);
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // A newer instance of this screen may already have set its own callback.
    if (BlutoothClass.xyjClient == xyjClient) {
      BlutoothClass.xyjClient = null;
    }
  }
}
