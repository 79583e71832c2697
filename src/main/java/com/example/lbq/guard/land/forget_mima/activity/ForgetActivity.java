/*
 * Runs a password-reset screen with four inputs: phone number, new password, password confirmation
 * and verification code. Text watchers copy each input into its total_* field on every edit. The
 * phone watcher enables the get-code text only for a valid 11-digit number, then attaches a
 * listener that starts a 60-second countdown and hands the number to HttpPost. The submit button
 * rejects blank inputs, builds JSON from the total_* fields and calls doAsyncPost_xiugaimima,
 * whose callback shows the outcome in a toast on the UI thread and opens BeginActivity on success.
 * The back arrow and the back key both return to BeginActivity.
 */
package com.example.lbq.guard.land.forget_mima.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lbq.guard.R;
import com.example.lbq.guard.adapter.WatcherAdapter;
import com.example.lbq.guard.down.OkHttpManager;
import com.example.lbq.guard.land.begin.activity.BeginActivity;
import com.example.lbq.guard.net.HttpPost;
import com.example.lbq.guard.widget.AESOperator;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity listens for clicks on the back arrow and the submit button. Clicks on the get-code
 * text go to the listener that the phone watcher installs instead.
 */
public class ForgetActivity extends AppCompatActivity implements View.OnClickListener {
    /*——布局组件*/
    private ImageView iv_xgmima_fanhui;
    private TextView tv_xgmima_hqyzm;
    private Button btn_xgmima_ljxg;
    private EditText et_xgmima_shoujihao,et_xgmima_xinmima,et_xgmima_qrxinmima,et_xgmima_yanzhengma;

    /*——定义组件*/
    private String total_shoujihao,total_xinmima,total_qrxinmima,total_yanzhengma;
    /**
     * Created while the activity is being built on the main thread, so the countdown runnables it
     * posts may update views directly.
     */
    protected Handler taskHandler = new Handler();
    private static final int DELAY_MILLIS = 1000;
    /**
     * Seconds left before the get-code text can be tapped again. showVerifySuccess resets it to
     * 60, and each tick lowers it by one.
     */
    private int verifyCodeCountdown = 60;



    /*——监听输入框是否有值，启动按钮*/
    WatcherAdapter adapter_shoujihao=new WatcherAdapter(){
        @Override
        public void afterTextChanged(Editable s) {
            // The number must be 1, then one of 3, 4, 5, 7 or 8, then nine more digits. A number
            // such as 12… is rejected because its second digit is 2.
            if (s.length()==11&&s.toString().matches("^1[34578]\\d{9}$")){    //长度为11且是手机号——》hqyzm
                tv_xgmima_hqyzm.setEnabled(true);
                tv_xgmima_hqyzm.setTextColor(0xFF5AC8FB);
                boolean clickable = tv_xgmima_hqyzm.isClickable();   //倒计时中不可点击，设监听器后保持原状
                // A new listener replaces the old one on every edit that leaves a valid number. It
                // also replaces the activity listener set in findObject.
                tv_xgmima_hqyzm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()){
                            case R.id.tv_xgmima_hqyzm:
                                // The countdown starts before the JSON is built, so the text is
                                // locked even if the request step throws.
                                showVerifySuccess();
                                JSONObject jsonObject=new JSONObject();
                                try {
                                    // Holds the phone text from the most recent watcher call,
                                    // which is the current text by the time the user taps.
                                    jsonObject.put("mobile",total_shoujihao);
                                    HttpPost.doAsyncPost_duanxinyanzheng(jsonObject.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                break;
                        }
                    }
                });
                // setOnClickListener marks a view clickable, so the earlier state is restored
                // here. Otherwise typing during a countdown would unlock the text early.
                tv_xgmima_hqyzm.setClickable(clickable);
                tv_xgmima_hqyzm.clearComposingText();
            }else {
                // Invalid input disables the text. A disabled view receives no clicks, so any
                // listener set earlier stays attached but cannot fire.
                tv_xgmima_hqyzm.setEnabled(false);
                tv_xgmima_hqyzm.setTextColor(Color.LTGRAY);
            }
            total_shoujihao="";   //手机号
            // Runs after the enable logic on every edit, so the field mirrors the box, including
            // the empty string after the box is cleared.
            total_shoujihao=et_xgmima_shoujihao.getText().toString();

        }
    };
    /**
     * The remaining three watchers only mirror their box into the matching total_* field for the
     * submit handler.
     */
    WatcherAdapter adapter_xinmima=new WatcherAdapter(){
        @Override
        public void afterTextChanged(Editable s) {
            total_xinmima="";
            total_xinmima=et_xgmima_xinmima.getText().toString();

        }
    };
    WatcherAdapter adapter_qrxinmima=new WatcherAdapter(){
        @Override
        public void afterTextChanged(Editable s) {
            total_qrxinmima="";
            total_qrxinmima=et_xgmima_qrxinmima.getText().toString();

        }
    };
    WatcherAdapter adapter_yanzhengma=new WatcherAdapter(){
        @Override
        public void afterTextChanged(Editable s) {
            total_yanzhengma="";
            total_yanzhengma=et_xgmima_yanzhengma.getText().toString();

        }
    };



    /*——生命周期*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        // Must follow setContentView so that findViewById can resolve the views. It also attaches
        // the watchers that keep the total_* fields current.
        findObject();
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void findObject() {
        //返回按钮
        iv_xgmima_fanhui = (ImageView) findViewById(R.id.iv_xgmima_fanhui);
        iv_xgmima_fanhui.setOnClickListener(this);
        //获取验证码
        tv_xgmima_hqyzm =(TextView)findViewById(R.id.tv_xgmima_hqyzm);
        // Placeholder only, because onClick has no case for this view. The phone watcher swaps in
        // the listener that requests a code.
        tv_xgmima_hqyzm.setOnClickListener(this);
        //连接修改
        btn_xgmima_ljxg = (Button) findViewById(R.id.btn_xgmima_ljxg);
        btn_xgmima_ljxg.setOnClickListener(this);
        et_xgmima_shoujihao=(EditText)findViewById(R.id.et_xgmima_shoujihao);
        et_xgmima_shoujihao.addTextChangedListener(adapter_shoujihao);
        et_xgmima_xinmima=(EditText)findViewById(R.id.et_xgmima_xinmima);
        et_xgmima_xinmima.addTextChangedListener(adapter_xinmima);
        et_xgmima_qrxinmima=(EditText)findViewById(R.id.et_xgmima_qrxinmima);
        et_xgmima_qrxinmima.addTextChangedListener(adapter_qrxinmima);
        et_xgmima_yanzhengma=(EditText)findViewById(R.id.et_xgmima_yanzhengma);
        et_xgmima_yanzhengma.addTextChangedListener(adapter_yanzhengma);
    }

    /*——获取验证码倒计时*/
    public void showVerifySuccess(){
        // With DELAY_MILLIS 1000, the first tick shows 60 after one second. The 60th tick shows 1
        // and leaves 0, and the 61st tick unlocks the text, about 61 seconds after the tap.
        verifyCodeCountdown = 60;
        tv_xgmima_hqyzm.setClickable(false);
        taskHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (verifyCodeCountdown == 0) {
                    tv_xgmima_hqyzm.setClickable(true);
                    tv_xgmima_hqyzm.setText("重新获取验证码");
                } else {
                    tv_xgmima_hqyzm.setText("          "+verifyCodeCountdown+"秒");
                    verifyCodeCountdown--;
                    // Posts the same runnable again, giving one chain of ticks per call. The view
                    // stays unclickable while the chain runs, so taps cannot start a second one.
                    taskHandler.postDelayed(this, DELAY_MILLIS);
                }
            }
        }, DELAY_MILLIS);
    }



    /*——布局监听*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_xgmima_fanhui:     //登录
                Intent intent_iv_xgmima_fanhui = new Intent(ForgetActivity.this, BeginActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses a BeginActivity that is already in the task and
                // removes the activities above it, this one included.
                intent_iv_xgmima_fanhui.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_xgmima_fanhui);
                break;
            case R.id.btn_xgmima_ljxg:     //连接修改按钮
                // The blank check reads the boxes directly. The request body uses the total_*
                // fields, which the watchers keep equal to those boxes.
                if (et_xgmima_shoujihao.getText().toString().equals("")
                        ||et_xgmima_xinmima.getText().toString().equals("")
                        ||et_xgmima_qrxinmima.getText().toString().equals("")
                        ||et_xgmima_yanzhengma.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "请填写好完整信息！", Toast.LENGTH_SHORT).show();
                }else {
                    try {
                        JSONObject jsonObject=new JSONObject();
                        jsonObject.put("mobile",total_shoujihao);
                        jsonObject.put("captcha",total_yanzhengma);
                        jsonObject.put("againPassword",total_qrxinmima);
                        // Both the confirmation and the new password are sent. No match check
                        // happens on the device.
                        jsonObject.put("password",total_xinmima);
                        doAsyncPost_xiugaimima(jsonObject.toString());
                    } catch (Exception e) {
                        // Exceptions from encryption or building the request are only printed, and
                        // the user sees no message.
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
    /*——POST请求用户修改密码接口*/
    public void doAsyncPost_xiugaimima(String json) throws Exception {
        Log.e("print", "发送post请求！！");
        // The JSON string goes through AESOperator.encrypt, and the result is sent as the single
        // form field json.
        final String cipher = AESOperator.encrypt(json);
        final String POST_URL = "https://backend.example/healthdata/user/editPassword";
        RequestBody formBody = new FormEncodingBuilder()
                .add("json", cipher)
                .build();
        //创建请求
        Request request = new Request.Builder()
                .url(POST_URL)
                .post(formBody)
                .tag(POST_URL)
                .build();
        // enqueue returns at once. The callbacks run on an OkHttp worker thread, which is why the
        // toasts below are wrapped in runOnUiThread.
        OkHttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A failed request is only logged, so the screen shows nothing.
                Log.e("print", "post请求失败！");   // 异步请求失败了,情况可能有多种多样,自己处理亭
                e.printStackTrace();
            }
            @Override
            public void onResponse(Response response) throws IOException {
                Log.e("print", "post请求成功！");   // 异步请求成功了
                // The response body can be read only once, so the text is kept in result for
                // parsing and for the log below.
                String result = response.body().string(); // 请求获取响应的字符串，响应可能因为多种原因报异常
                /*解析Json*/
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // getBoolean throws JSONException when success is missing or not a boolean.
                    // Both branches are then skipped, and the catch below only prints the error.
                    final boolean success = jsonObject.getBoolean("success");
                    if (true==success){   //如果返回修改成功！则跳转到登录界面
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // success is true here, so the toast reads "true:" followed by the
                                // message.
                                Toast.makeText(ForgetActivity.this,success+":修改成功！",Toast.LENGTH_SHORT).show();
                            }
                        });
                        Intent intent_iv_xgmima_ljxg = new Intent();
                        intent_iv_xgmima_ljxg.setClass(ForgetActivity.this, BeginActivity.class);
                        // BeginActivity is started without flags, and this activity is not
                        // finished here.
                        startActivity(intent_iv_xgmima_ljxg);

                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows "false:" plus the failure text. Everything else on the
                                // form is left as typed.
                                Toast.makeText(ForgetActivity.this,success+":修改失败！",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                /*打印响应字符串*/
                Log.e("print", result);
            }
        });
    }

    /* 非横向时固定为纵向显示  */
    @Override
    protected void onResume() {
        // Portrait is forced unless landscape was requested explicitly. Setting it before
        // super.onResume applies it as the screen comes back.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    /*——监听返回键*/
    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity. BeginActivity is then opened with
        // CLEAR_TOP, as the back arrow does.
        super.onBackPressed();
        Intent intent_iv_xgmima_fanhui = new Intent(ForgetActivity.this, BeginActivity.class);
        intent_iv_xgmima_fanhui.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_xgmima_fanhui);
        finish();

    }
}
