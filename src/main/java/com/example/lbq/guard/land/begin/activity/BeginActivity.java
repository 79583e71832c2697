/*
 * Drives the login screen. On Android 6.0 and later, a fixed set of permissions must be granted
 * before the update check and view setup run; earlier versions run both at once. View setup
 * restores the account, password and remember flag from the mima preferences, and text watchers
 * mirror both inputs into total_shoujihao and total_mima. The login button posts an encrypted
 * password or token login. A successful reply stores the token, user name and credentials, opens
 * MainActivity and closes this screen.
 */
package com.example.lbq.guard.land.begin.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lbq.guard.R;
import com.example.lbq.guard.activity.MainActivity;
import com.example.lbq.guard.adapter.WatcherAdapter;
import com.example.lbq.guard.down.OkHttpManager;
import com.example.lbq.guard.land.forget_mima.activity.ForgetActivity;
import com.example.lbq.guard.land.register.activity.RegisterActivity;
import com.example.lbq.guard.update.UpdateManager;
import com.example.lbq.guard.widget.AESOperator;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.taobao.library.EasyPermission;
import com.taobao.library.PermissionResultCallback;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BeginActivity extends AppCompatActivity implements View.OnClickListener {
    private EasyPermission mEasyPermission;
    private Button btn_dl_bg_denglu;
    private TextView tv_dl_wjmima;
    private LinearLayout lnlo_dl_zhuce;
    private EditText et_dl_shoujihao;
    private EditText et_dl_mima;
    private CheckBox cb_jzmima;
    /**
     * Sent as loginType: 1 for account and password, 2 for token. onClick sets it just before
     * calling the builder that reads it.
     */
    private int index_leixing;
    private String token;
    private String userName;
    /**
     * Live copies of the two inputs, updated only by the text watchers. json_1_begin sends these,
     * not the EditText contents.
     */
    private String total_mima;
    private String total_shoujihao;
    /**
     * Filled by read_mima_begin. read_token_begin chooses the login type in onClick, and null
     * selects the password login.
     */
    private String read_mima_begin;
    private String read_shoujihao_begin;
    private String read_token_begin;
    /**
     * Controls whether the password is stored on a successful login. findObject loads it from
     * preferences, and the checkbox keeps it in step after that.
     */
    private boolean remember_psd_boolean = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_begin);
        // On API 23+ the update check and view wiring wait for the permission callback; if
        // permissions are denied they do not run.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            checkPermissionNew();
        } else {
            upDate();
            findObject();
        }
    }
    private void upDate(){
        UpdateManager UpdateManager=new UpdateManager(BeginActivity.this);
        UpdateManager.checkUpdate();
    }
    private void checkPermissionNew() {
        // The helper is built once and reused, so repeated calls only run check() again.
        if (mEasyPermission == null) {
            mEasyPermission = new EasyPermission.Builder(this, new PermissionResultCallback() {
                @Override
                public void onPermissionGranted(List<String> grantedPermissions) {
                    upDate();
                    findObject();
                }
                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    // Denial gives no way into the app: confirming the dialog finishes the
                    // activity and then kills the process.
                    new AlertDialog.Builder(BeginActivity.this).setTitle("Android6.0系统后必须同意所有用户权限才能使用哦！")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BeginActivity.this.finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(0);
                                }
                            })
                            .show();
                }
            })
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_SMS", "android.permission.RECEIVE_SMS")
                    .rationalMessage("若想使用此功能，必须给我权限")
                    .deniedMessage("您没有授予我权限，功能将不能正常使用。你可以去设置页面重新授予权限")
                    .settingBtn(true)
                    .build();
        }
        mEasyPermission.check();
    }

    /**
     * Every result is handed to the permission helper when it exists. Before API 23 it is null and
     * nothing is forwarded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mEasyPermission != null) {
            mEasyPermission.handleResult(requestCode, resultCode, data);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void findObject() {
        btn_dl_bg_denglu = (Button) findViewById(R.id.btn_dl_bg_denglu);
        btn_dl_bg_denglu.setOnClickListener(this);

        tv_dl_wjmima = (TextView) findViewById(R.id.tv_dl_wjmima);
        tv_dl_wjmima.setOnClickListener(this);

        lnlo_dl_zhuce = (LinearLayout) findViewById(R.id.lnlo_dl_zhuce);
        lnlo_dl_zhuce.setOnClickListener(this);

        et_dl_shoujihao = (EditText) findViewById(R.id.et_dl_shoujihao);

        // The watchers must be attached before the fields are filled below. setText fires
        // afterTextChanged, and that is what copies restored values into total_shoujihao and
        // total_mima; otherwise a remembered login would send null values.
        et_dl_shoujihao.addTextChangedListener(adapter_shoujihao);

        et_dl_mima = (EditText) findViewById(R.id.et_dl_mima);
        et_dl_mima.addTextChangedListener(adapter_mima);

        cb_jzmima = (CheckBox) findViewById(R.id.cb_jzmima);
        // Checking colours the label blue and sets remember_psd_boolean; unchecking turns it grey
        // and clears the flag.
        cb_jzmima.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_jzmima.setTextColor(0xFF5AC8FB);
                    remember_psd_boolean = true;
                    Log.e("print=3333",remember_psd_boolean+"。。。");
                } else {
                    cb_jzmima.setTextColor(Color.LTGRAY);
                    remember_psd_boolean = false;
                    Log.e("print=444",remember_psd_boolean+"。。。");
                }
            }
        });
        // The current total_* values act only as defaults for keys not yet stored, and they are
        // null on first start. The call also overwrites remember_psd_boolean from preferences.
        read_mima_begin(total_shoujihao,total_mima);
        Log.e("print=",remember_psd_boolean+"。。。");
        if(remember_psd_boolean){
            Log.e("print=111",remember_psd_boolean+"。。。");
            et_dl_shoujihao.setText(read_shoujihao_begin);
            et_dl_mima.setText(read_mima_begin);
            // setChecked(true) fires the listener above, which applies the checked colour; the
            // flag is already true at this point.
            cb_jzmima.setChecked(true);
        }else {
            Log.e("print=222",remember_psd_boolean+"。。。");
            // Clearing still triggers the watchers, so total_shoujihao and total_mima become empty
            // strings rather than null.
            et_dl_shoujihao.setText("");
            et_dl_mima.setText("");
        }
    }

    /**
     * Field initializers run before onCreate, so both watchers exist by the time findObject
     * attaches them.
     */
    WatcherAdapter adapter_shoujihao = new WatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            total_shoujihao = "";
            total_shoujihao = et_dl_shoujihao.getText().toString();
        }
    };
    WatcherAdapter adapter_mima = new WatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            total_mima = "";
            total_mima = et_dl_mima.getText().toString();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dl_wjmima:
                Intent intent_tv_dl_wjmima = new Intent();
                intent_tv_dl_wjmima.setClass(this, ForgetActivity.class);
                startActivity(intent_tv_dl_wjmima);
                break;
            case R.id.btn_dl_bg_denglu:
                // The type is set right before the builder is called because the builder reads
                // index_leixing. Example: with no token, index_leixing becomes 1 and the body is
                // {loginType:1, account, password}.
                if (read_token_begin==null) {
                    index_leixing = 1;
                    json_1_begin();
                } else {
                    index_leixing = 2;
                    json_2_begin();
                }
                break;
            case R.id.lnlo_dl_zhuce:
                Intent intent_lnlo_dl_zhuce = new Intent();
                intent_lnlo_dl_zhuce.setClass(this, RegisterActivity.class);
                startActivity(intent_lnlo_dl_zhuce);
                break;
        }
    }

    /**
     * An encryption failure propagates to the caller's catch. The callbacks run on an OkHttp
     * worker thread, so UI work inside them goes through runOnUiThread.
     */
    public void doAsyncPost_denglu(String json) throws Exception {
        Log.e("print", "发送post请求！！");
        String encryptStr = AESOperator.encrypt(json);
        String url = "https://health.example/healthdata/user/login";
        RequestBody formBody = new FormEncodingBuilder()
                .add("json", encryptStr)
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .tag(url)
                .build();
        Call call = OkHttpManager.getInstance().getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("print", "post请求失败！...e=" + e);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Log.e("print", "post请求成功！");
                // The body can be consumed only once, so it is kept for both parsing and the log
                // line below.
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // If success is missing, or data.userName or data.token is missing when it is
                    // true, a JSONException is thrown and only printed; the user sees nothing.
                    if (true == jsonObject.getBoolean("success")) {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        userName = dataJsonObject.getString("userName");
                        token = dataJsonObject.getString("token");

                        /** 保存token */
                        save_token_begin(token);
                        /** 保存userName */
                        save_userName_begin(userName);

                        /** 当用户登录成功后再保存账号，勾选记住密码时才保存密码*/
                        save_mima_begin(et_dl_shoujihao.getText().toString(), remember_psd_boolean ? et_dl_mima.getText().toString() : null,remember_psd_boolean);
                        // The preferences are written with commit before MainActivity starts. When
                        // the box is unchecked the password argument is null, but the account is
                        // still saved.
                        Intent intent_btn_dl_bg_denglu = new Intent();
                        intent_btn_dl_bg_denglu.setClass(BeginActivity.this, MainActivity.class);
                        startActivity(intent_btn_dl_bg_denglu);
                        finish();
                        runOnUiThread(new Runnable() {// 子线程中弹Toast须回到主线程
                            @Override
                            public void run() {
                                Toast.makeText(BeginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // This branch runs only when success is false, so the message always reads
                        // "false:账号/密码不正确！".
                        final boolean success = jsonObject.getBoolean("success");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(BeginActivity.this, success+":账号/密码不正确！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try, so the raw reply is logged whether parsing succeeded or
                // failed.
                Log.e("print", result);
            }
        });
    }
    /**保存账号密码*/
    public void save_mima_begin(String total_shoujihao,String total_mima,boolean remember_password){
        // Account, password and remember flag share the mima file. read_mima_begin reads the same
        // keys, so the names must match on both sides.
        SharedPreferences sharedPre = getSharedPreferences("mima",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("account",total_shoujihao);
        editor.putString("password",total_mima);
        editor.putBoolean("remember_password",remember_password);
        editor.commit();
        Log.e("print","account="+total_shoujihao+"..."+remember_password);
    }
    /**保存账号密码*/
    public void save_mima_begin_login(String total_shoujihao,String total_mima){
        // Writes the same account and password keys as save_mima_begin but leaves
        // remember_password unchanged.
        SharedPreferences sharedPre = getSharedPreferences("mima",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("account",total_shoujihao);
        editor.putString("password",total_mima);
        editor.commit();
    }
    /*** 保存token*/
    public void save_token_begin(String token_begin){
        // Token and user name each live in their own preference file, under a key with the same
        // name.
        SharedPreferences sharedPre = getSharedPreferences("token",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("token",token_begin);
        editor.commit();
        Log.e("print","save_token_begin");
    }
    /*** 保存 userName */
    public void save_userName_begin(String userName_begin){
        SharedPreferences sharedPre = getSharedPreferences("userName",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("userName",userName_begin);
        editor.commit();
    }
    public void read_mima_begin(String total_shoujihao_begin,String total_mima_begin){
        // A missing key yields the passed argument, and remember_password defaults to false. On
        // first start, findObject therefore takes its else branch and shows empty fields.
        SharedPreferences sharedPre = getSharedPreferences("mima",MODE_PRIVATE);
        read_shoujihao_begin = sharedPre.getString("account",total_shoujihao_begin);
        read_mima_begin = sharedPre.getString("password",total_mima_begin);
        remember_psd_boolean = sharedPre.getBoolean("remember_password",false);
        Log.e("print","save_mima_begin: "+read_shoujihao_begin+"---"+remember_psd_boolean);
    }
    /**
     * Builds the password login body from the watcher copies. JSONException and any failure from
     * doAsyncPost_denglu are only printed, so the user gets no feedback.
     */
    private void json_1_begin() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("loginType", index_leixing);
            Log.e("print", "index_leixing=" + index_leixing + "11111");
            jsonObject.put("account", total_shoujihao);
            jsonObject.put("password", total_mima);
            doAsyncPost_denglu(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the token login body: only loginType and read_token_begin, with no account or
     * password.
     */
    private void json_2_begin() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("loginType", index_leixing);
            Log.e("print", "index_leixing=" + index_leixing + "2222");
            jsonObject.put("token", read_token_begin);
            doAsyncPost_denglu(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Locks the screen to portrait unless landscape was requested, setting this before
     * super.onResume().
     */
    @Override
    protected void onResume() {
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }
    /**
     * An intent carrying FLAG_ACTIVITY_CLEAR_TOP closes this login screen instead of reusing it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            finish();
        }
    }
}
