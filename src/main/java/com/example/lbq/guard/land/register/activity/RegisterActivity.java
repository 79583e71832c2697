/*
 * Runs a registration screen with phone number, user name, password and verification code.
 * Watchers copy each input into a total_* field. The phone watcher enables the get-code text only
 * for a valid 11-digit number, then attaches a listener that starts a 60-second countdown and
 * passes the number to HttpPost. Submitting checks for blank inputs and posts the fields through
 * doAsyncPost_zhuce. On success, its callback opens BeginActivity and stores the user name from
 * the reply in SharedPreferences through save_userName_register. Back navigation returns to
 * BeginActivity.
 */
package com.example.lbq.guard.land.register.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * Handles clicks for the back arrow and the register button. The get-code text gets its own
 * listener from the phone watcher.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    /*——布局组件*/
    private ImageView iv_zc_fanhui;
    private Button btn_zc_ljzc;
    private TextView tv_zc_hqyzm;
    private EditText et_zc_shoujihao,et_zc_yonghuming,et_zc_mima,et_zc_yanzhengma;
    /*——定义组件*/
    private String total_shoujihao,total_yonghuming,total_mima,total_yanzhengma,userName;
    /**
     * Built on the main thread, so the countdown runnables it posts run there and may change the
     * get-code text.
     */
    protected Handler taskHandler = new Handler();
    private static final int DELAY_MILLIS = 1000;
    /**
     * Seconds remaining on the get-code lock. It is set to 60 when a countdown starts and lowered
     * once per tick.
     */
    private int verifyCodeCountdown = 60;

    /*——监听输入框是否有值，启动按钮*/
    WatcherAdapter adapter_shoujihao=new WatcherAdapter(){
        @Override
        public void afterTextChanged(Editable s) {
            // Accepts 1, then one of 3, 4, 5, 7 or 8, then nine more digits. For example, 16…
            // fails on its second digit.
            if (s.length()==11&&s.toString().matches("^1[34578]\\d{9}$")){    //长度为11且是手机号——》hqyzm
                tv_zc_hqyzm.setEnabled(true);
                tv_zc_hqyzm.setTextColor(0xFF5AC8FB);
                boolean clickable = tv_zc_hqyzm.isClickable();   //倒计时中不可点击，设监听器后保持原状
                // This is rebuilt on each edit that leaves a valid number, and it replaces the
                // placeholder listener from findObject.
                tv_zc_hqyzm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()){
                            case R.id.tv_zc_hqyzm:
                                // The countdown locks the text before the code request is built,
                                // so a failure in HttpPost still leaves the lock running.
                                showVerifySuccess();
                                JSONObject jsonObject=new JSONObject();
                                try {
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
                // setOnClickListener makes a view clickable, so the saved state is put back. This
                // keeps the text locked while a countdown runs.
                tv_zc_hqyzm.setClickable(clickable);
                tv_zc_hqyzm.clearComposingText();
            }else {
                // A disabled view ignores clicks, so the listener attached earlier stays in place
                // but stays inert.
                tv_zc_hqyzm.setEnabled(false);
                tv_zc_hqyzm.setTextColor(Color.LTGRAY);
            }
            total_shoujihao="";   //手机号
            // Runs last on every edit, so total_shoujihao always matches the box, including the
            // empty string once the box is cleared.
            total_shoujihao=et_zc_shoujihao.getText().toString();
        }
    };
    /**
     * The password, user name and code watchers only copy their box into a total_* field for the
     * register handler.
     */
    WatcherAdapter adapter_mima=new WatcherAdapter(){
        @Override
        public void afterTextChanged(Editable s) {
            total_mima="";
            total_mima=et_zc_mima.getText().toString();

        }
    };
    WatcherAdapter adapter_yonghuming=new WatcherAdapter(){
        @Override
        public void afterTextChanged(Editable s) {
            total_yonghuming="";
            total_yonghuming=et_zc_yonghuming.getText().toString();

        }
    };
    WatcherAdapter adapter_yanzhengma=new WatcherAdapter(){
        @Override
        public void afterTextChanged(Editable s) {
            total_yanzhengma="";
            total_yanzhengma=et_zc_yanzhengma.getText().toString();

        }
    };




    /*——生命周期*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Must run after setContentView so that the views exist. It also wires the watchers that
        // fill the total_* fields.
        findObject();
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void findObject() {
        //返回按钮
        iv_zc_fanhui = (ImageView) findViewById(R.id.iv_zc_fanhui);
        iv_zc_fanhui.setOnClickListener(this);
        //注册按钮
        btn_zc_ljzc = (Button) findViewById(R.id.btn_zc_ljzc);
        btn_zc_ljzc.setOnClickListener(this);
        //获取验证码文本
        tv_zc_hqyzm=(TextView)findViewById(R.id.tv_zc_hqyzm);
        // Placeholder only, because onClick has no case for this view. It is replaced once a valid
        // phone number is entered.
        tv_zc_hqyzm.setOnClickListener(this);
        et_zc_shoujihao=(EditText)findViewById(R.id.et_zc_shoujihao);
        et_zc_shoujihao.addTextChangedListener(adapter_shoujihao);
        et_zc_yonghuming=(EditText)findViewById(R.id.et_zc_yonghuming);
        et_zc_yonghuming.addTextChangedListener(adapter_yonghuming);
        et_zc_mima=(EditText)findViewById(R.id.et_zc_mima);
        et_zc_mima.addTextChangedListener(adapter_mima);
        et_zc_yanzhengma=(EditText)findViewById(R.id.et_zc_yanzhengma);
        et_zc_yanzhengma.addTextChangedListener(adapter_yanzhengma);
    }

    /*——获取验证码倒计时*/
    public void showVerifySuccess(){
        // One second per tick. The text shows 60 down to 1, and on the 61st tick, at count 0, it
        // becomes tappable again with the retry label.
        verifyCodeCountdown = 60;
        tv_zc_hqyzm.setClickable(false);
        taskHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (verifyCodeCountdown == 0) {
                    tv_zc_hqyzm.setClickable(true);
                    tv_zc_hqyzm.setText("重新获取验证码");
                } else {
                    tv_zc_hqyzm.setText("          "+verifyCodeCountdown+"秒");
                    verifyCodeCountdown--;
                    // The same runnable posts itself again, so each showVerifySuccess call runs a
                    // single chain until the count reaches 0.
                    taskHandler.postDelayed(this, DELAY_MILLIS);
                }
            }
        }, DELAY_MILLIS);
    }


    /*——布局监听*/
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_zc_fanhui:     //返回
                Intent intent_iv_zc_fanhui = new Intent(RegisterActivity.this, BeginActivity.class);
                // CLEAR_TOP returns to an existing BeginActivity in the task and removes every
                // activity above it.
                intent_iv_zc_fanhui.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_zc_fanhui);
                break;
            case R.id.btn_zc_ljzc:   //注册按钮
                // This reads the boxes rather than the total_* fields. The watchers keep both in
                // step, so the JSON below carries the same values.
                if (et_zc_shoujihao.getText().toString().equals("")
                        ||et_zc_yonghuming.getText().toString().equals("")
                        ||et_zc_mima.getText().toString().equals("")
                        ||et_zc_yanzhengma.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "请填写好完整信息！", Toast.LENGTH_SHORT).show();
                }else {
                    try {
                        JSONObject jsonObject=new JSONObject();
                        try {
                            jsonObject.put("mobile",total_shoujihao);
                            jsonObject.put("captcha",total_yanzhengma);
                            jsonObject.put("userName",total_yonghuming);
                            // The key is spelled passWord here, whereas the user name goes under
                            // userName.
                            jsonObject.put("passWord",total_mima);
                            // A JSONException is caught by the inner handler. Errors from
                            // encryption or the request reach the outer catch and are only
                            // printed.
                            doAsyncPost_zhuce(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
    /*——POST请求用户注册接口*/
    public void doAsyncPost_zhuce(String json) throws Exception {
        Log.e("print", "发送post请求！！");
        // The JSON text passes through AESOperator.encrypt, and the returned string is the only
        // form field, json.
        final String cipher = AESOperator.encrypt(json);
        final String POST_URL = "https://backend.example/healthdata/user/register";
        RequestBody formBody = new FormEncodingBuilder()
                .add("json", cipher)
                .build();
        //创建请求
        Request request = new Request.Builder()
                .url(POST_URL)
                .post(formBody)
                .tag(POST_URL)
                .build();
        // The callback runs on an OkHttp worker thread, not the UI thread. That is why each toast
        // below goes through runOnUiThread.
        OkHttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Network failures are only logged, and the user gets no message.
                Log.e("print", "post请求失败！");   // 异步请求失败了,情况可能有多种多样,自己处理亭
                e.printStackTrace();
            }
            @Override
            public void onResponse(Response response) throws IOException {
                Log.e("print", "post请求成功！");   // 异步请求成功了
                // The body is consumed by this single read, so result is reused for parsing and
                // logging.
                String result = response.body().string(); // 请求获取响应的字符串，响应可能因为多种原因报异常
                /*解析Json*/
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // A missing or non-boolean success throws JSONException, which skips both
                    // branches and lands in the catch below.
                    final boolean success = jsonObject.getBoolean("success");
                    if (true==success){   //如果返回注册成功！则跳转到登录界面
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RegisterActivity.this,success+":注册成功！",Toast.LENGTH_SHORT).show();
                            }
                        });

                        // Navigation happens before the reply's data is read. If data or userName
                        // is missing, the screen has already switched, but nothing is saved.
                        Intent intent_iv_zc_ljzc = new Intent();
                        intent_iv_zc_ljzc.setClass(RegisterActivity.this, BeginActivity.class);
                        startActivity(intent_iv_zc_ljzc);

                        // Expects the reply to hold a data object with a userName string. Either
                        // lookup throws JSONException when its key is absent.
                        JSONObject dataJsonObject=jsonObject.getJSONObject("data");
                        userName =dataJsonObject.getString("userName");
                        // Stores the name the server returned, which may differ from what was
                        // typed.
                        save_userName_register(userName);
                        /*打印userName*/
                        Log.e("print", "save_userName_register: "+ userName);

                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows "false:" followed by a message naming both a wrong entry
                                // and an existing account, because the reply gives no detail.
                                Toast.makeText(RegisterActivity.this,success+":信息填写错误或已注册！",Toast.LENGTH_SHORT).show();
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


    /**
     * Writes the name under key userName in the private preferences file userName, replacing any
     * earlier value. commit writes synchronously, and its boolean result is not checked.
     */
    public void save_userName_register(String userName_register){
        SharedPreferences sharedPre=getSharedPreferences("userName",MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPre.edit();
        editor.putString("userName",userName_register);
        editor.commit();
    }

    /* 非横向时固定为纵向显示  */
    @Override
    protected void onResume() {
        // Locks the screen to portrait unless landscape was requested, before the activity
        // resumes.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }


    /*——监听返回键*/
    @Override
    public void onBackPressed() {
        // The base call finishes this activity, and then BeginActivity is brought up with
        // CLEAR_TOP, matching the back arrow.
        super.onBackPressed();
        Intent intent_iv_zc_fanhui = new Intent(RegisterActivity.this, BeginActivity.class);
        intent_iv_zc_fanhui.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_zc_fanhui);
        finish();

    }

}
