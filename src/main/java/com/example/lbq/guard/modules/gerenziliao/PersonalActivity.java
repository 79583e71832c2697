/*
 * Shows a form filled from SharedPreferences and, on save, posts gender, birthday, height and
 * weight as encrypted JSON to a server. onCreate calls findObject, which binds the views and
 * attaches text watchers and a gender listener, then loads stored values into the duqu_* fields
 * and writes them into the views. The watchers and the listener copy the current form state into
 * the total_* fields and total_xingbie, which the save handler turns into JSON with a birthday
 * timestamp in seconds. The request runs asynchronously through OkHttp. Only a response whose
 * "success" is true causes the total_* values to be written back to SharedPreferences and
 * MainActivity to be started.
 */
package com.example.lbq.guard.modules.gerenziliao;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lbq.guard.R;
import com.example.lbq.guard.activity.MainActivity;
import com.example.lbq.guard.adapter.WatcherAdapter;
import com.example.lbq.guard.down.OkHttpManager;
import com.example.lbq.guard.utils.Conver;
import com.example.lbq.guard.widget.AESOperator;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

//个人资料界面
public class PersonalActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView iv_grzl_fanhui;
    private TextView tv_grzl_baocun;
    private EditText et_grzl_xingming;
    private RadioGroup rdgp_grzl_xingbie;
    private RadioButton rdbtn_grzl_xb_nan;
    private RadioButton rdbtn_grzl_xb_nv;
    private EditText et_grzl_shengao;
    private EditText et_grzl_tizhong;
    private EditText et_grzl_sr_nian;
    private EditText et_grzl_sr_yue;
    private EditText et_grzl_sr_ri;


    /**
     * Loaded by read_token_personal just before each save, with the field's current value as the
     * fallback when the "token" preference is missing.
     */
    private String read_token_personal;//读取本地数据
    private int read_gender_personal;
    private String read_userName_personal;

    /**
     * The total_* fields mirror what the views show right now and are what the save sends. The
     * duqu_* fields hold values read from SharedPreferences, and those reads use the field's
     * current value as their fallback.
     */
    private String total_xingming;
    /**
     * 0 or 1, set by the gender RadioGroup listener.
     */
    private int total_xingbie = 0;
    private int duqu_xingbie_personal;
    private String total_nian;
    private String total_yue;
    private String total_ri;
    private String duqu_nian_personal;
    private String duqu_yue_personal;
    private String duqu_ri_personal;
    private String total_shengao;
    private String total_tizhong;
    private String duqu_height_personal;
    private String duqu_weight_personal;
    /**
     * Built as year-month-day from total_nian, total_yue and total_ri on each save.
     */
    private String total_birthday;
    /**
     * Seconds since the epoch, derived from total_birthday.
     */
    private int birthday;
    
    ////监听器////
    //姓名，输入框
    WatcherAdapter adapter_xingming = new WatcherAdapter (){
        // Runs after every change to the field, including setText calls from xianshi_shuju, so
        // total_xingming always holds the full current text.
        @Override
        public void afterTextChanged(Editable s) {
            total_xingming = "";
            total_xingming = et_grzl_xingming.getText().toString();
        }
    };
    //生日，输入框
    WatcherAdapter adapter_nian = new WatcherAdapter (){
        // Keeps total_nian equal to the year field's whole text after each change.
        @Override
        public void afterTextChanged(Editable s) {
            total_nian = "";
            total_nian = et_grzl_sr_nian.getText().toString();
        }
    };
    WatcherAdapter adapter_yue = new WatcherAdapter (){
        // Keeps total_yue equal to the month field's whole text after each change.
        @Override
        public void afterTextChanged(Editable s) {
            total_yue = "";
            total_yue = et_grzl_sr_yue.getText().toString();
        }
    };
    WatcherAdapter adapter_ri = new WatcherAdapter (){
        // Keeps total_ri equal to the day field's whole text after each change.
        @Override
        public void afterTextChanged(Editable s) {
            total_ri = "";
            total_ri = et_grzl_sr_ri.getText().toString();
        }
    };
    //身高，输入框
    WatcherAdapter adapter_shengao = new WatcherAdapter (){
        // Keeps total_shengao equal to the height field's whole text, which is sent as a string.
        @Override
        public void afterTextChanged(Editable s) {
            total_shengao = "";
            total_shengao = et_grzl_shengao.getText().toString();
        }
    };
    //体重，输入框
    WatcherAdapter adapter_tizhong = new WatcherAdapter (){
        // Keeps total_tizhong equal to the weight field's whole text, which is sent as a string.
        @Override
        public void afterTextChanged(Editable s) {
            total_tizhong = "";
            total_tizhong = et_grzl_tizhong.getText().toString();
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);

        // Wires views and listeners and then loads and displays the stored data, so the form is
        // filled before it is first shown.
        findObject();

    }

    private void findObject() {

        //个人资料返回按钮
        iv_grzl_fanhui = (ImageView) findViewById(R.id.iv_grzl_fanhui);
        iv_grzl_fanhui.setOnClickListener(this);

        //个人资料保存按钮
        tv_grzl_baocun = (TextView) findViewById(R.id.tv_grzl_baocun);
        tv_grzl_baocun.setOnClickListener(this);

        //编辑现有姓名栏
        et_grzl_xingming = (EditText) findViewById(R.id.et_grzl_xingming);
        // These click listeners reach onClick, which has no case for the edit fields, so those
        // clicks do nothing.
        et_grzl_xingming.setOnClickListener(this);
        et_grzl_xingming.addTextChangedListener(adapter_xingming);

        //编辑现有性别RadioGroup
        rdgp_grzl_xingbie = (RadioGroup) findViewById(R.id.rdgp_grzl_xingbie);
        // Maps the checked button to total_xingbie: rdbtn_grzl_xb_nan gives 0 and rdbtn_grzl_xb_nv
        // gives 1. Programmatic setChecked calls also trigger it.
        rdgp_grzl_xingbie.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    //性别，男
                    case R.id.rdbtn_grzl_xb_nan:
                        total_xingbie = 0;
                        break;
                    //性别，女
                    case R.id.rdbtn_grzl_xb_nv:
                        rdbtn_grzl_xb_nv.setChecked(true);
                        total_xingbie  = 1;
                        break;

                }
            }
        });
        rdbtn_grzl_xb_nan = (RadioButton) findViewById(R.id.rdbtn_grzl_xb_nan);
        rdbtn_grzl_xb_nan.setOnClickListener(this);
        rdbtn_grzl_xb_nv = (RadioButton) findViewById(R.id.rdbtn_grzl_xb_nv);
        rdbtn_grzl_xb_nv.setOnClickListener(this);

        //编辑现有生日
        et_grzl_sr_nian = (EditText) findViewById(R.id.et_grzl_sr_nian);
        et_grzl_sr_nian.setOnClickListener(this);
        et_grzl_sr_nian.addTextChangedListener(adapter_nian);
        et_grzl_sr_yue = (EditText) findViewById(R.id.et_grzl_sr_yue);
        et_grzl_sr_yue.setOnClickListener(this);
        et_grzl_sr_yue.addTextChangedListener(adapter_yue);
        et_grzl_sr_ri  = (EditText) findViewById(R.id.et_grzl_sr_ri);
        et_grzl_sr_ri.setOnClickListener(this);
        et_grzl_sr_ri.addTextChangedListener(adapter_ri);

        //编辑现有身高
        et_grzl_shengao = (EditText) findViewById(R.id.et_grzl_shengao);
        et_grzl_shengao.setOnClickListener(this);
        et_grzl_shengao.addTextChangedListener(adapter_shengao);

        //编辑现有体重
        et_grzl_tizhong = (EditText) findViewById(R.id.et_grzl_tizhong);
        et_grzl_tizhong.setOnClickListener(this);
        // Every watcher and the gender listener are registered before duqu_shuju and xianshi_shuju
        // run. The setText and setChecked calls there therefore also fill the total_* fields and
        // total_xingbie, so saving without any edits sends the stored values.
        et_grzl_tizhong.addTextChangedListener(adapter_tizhong);

        //读取储存好的数据
        duqu_shuju();

        //显示个人资料数据
        xianshi_shuju();




    }

    @Override
    public void onClick(View view) {
        // Only the back icon and the save text have cases; any other id falls through the switch
        // without effect.
        switch (view.getId()) {
            //个人资料返回按钮
            case R.id.iv_grzl_fanhui:
                Intent intent_iv_grzl_fanhui = new Intent(this, MainActivity.class);
                intent_iv_grzl_fanhui.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                break;

            case R.id.tv_grzl_baocun:
                // Rereads the token on every save, so a token stored after this screen opened is
                // still used.
                read_token_personal(read_token_personal);
                // For example, "1990", "5" and "3" become "1990-5-3", which is handed to
                // Conver.ConverToDate.
                total_birthday = total_nian +"-"+total_yue +"-"+ total_ri;
                try {
                    Date date = Conver.ConverToDate(total_birthday);
                    // Milliseconds are divided by 1000 and narrowed to int, so 641692800000 ms
                    // becomes 641692800.
                    birthday = (int) (date.getTime()/1000);//获取时间戳(秒)
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("token",read_token_personal);
                    jsonObject.put("gender",total_xingbie);
                    jsonObject.put("birthday",birthday);
                    jsonObject.put("height",total_shengao);
                    jsonObject.put("weight",total_tizhong);
                    // Any exception from the date conversion, the JSON building or the encryption
                    // is caught below and only printed, so no request is sent and the screen stays
                    // open.
                    doAsyncPost_xiugaiyonghu(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }
    ////////POST保存user/edit修改用户信息
    //发送修改请求，表单
    public void doAsyncPost_xiugaiyonghu(String json) throws Exception {
        // Encrypts the JSON text with AESOperator, posts it as the single form field "json" to
        // user/edit and returns at once. The outcome is handled in the enqueued callback.
        Log.e("print", "发送post请求！！");
        //加密
        String encryptStr = AESOperator.encrypt(json);
        String url = "https://service.example/healthdata/user/edit";
        // Uses the client held by the OkHttpManager singleton rather than creating a new one, and
        // tags the request with its URL.
        OkHttpClient client = OkHttpManager.getInstance().getOkHttpClient();
        //Form表单格式的参数
        RequestBody body = new FormEncodingBuilder()
                .add("json", encryptStr)
                .build();
        //创建一个请求
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .tag(url)
                .build();
        //创建一个Call
        Call call = client.newCall(request);

        //执行请求
        call.enqueue(new Callback() {


            //请求失败时调用
            @Override
            public void onFailure(Request request, IOException e) {
                // Transport failures are only logged. The user sees no toast, and no local data
                // changes.
                Log.e("print", "post请求失败！");
                e.printStackTrace();
            }

            //请求成功时调用
            @Override
            public void onResponse(Response response) throws IOException {
                // OkHttp runs this callback off the main thread, so the toasts below are posted
                // with runOnUiThread.
                Log.e("print", "post请求成功！");
                // The body can only be read once, so it is kept in result for both parsing and the
                // final log.
                String result = response.body().string();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getBoolean throws if "success" is missing or not a boolean. The catch below
                    // then prints the error, and nothing is saved or navigated.
                    final boolean success = jsonObject.getBoolean("success");
                    if (true == success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PersonalActivity.this, success + ":修改成功！", Toast.LENGTH_SHORT).show();
                            }
                        });
                        //调用保存本地数据

                        Intent intent_tv_grzl_bacun = new Intent();
                        // On success MainActivity is opened, and then the edited values are stored
                        // locally. SharedPreferences therefore changes only after the server
                        // accepted the update.
                        intent_tv_grzl_bacun.setClass(PersonalActivity.this,MainActivity.class);
                        startActivity(intent_tv_grzl_bacun);
                        // Writes total_xingbie, the birthday parts, height and weight. The name
                        // and the birthday timestamp are not stored here.
                        baocun_shuju();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // success is always false in this branch, so the toast text begins
                                // with "false".
                                Toast.makeText(PersonalActivity.this, success + ":修改失败！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Logged after the parse attempt whatever the outcome, including when parsing
                // failed.
                Log.e("print", result);

            }
        });

    }


    ///////SharedPreferences操作,PUT存数据,GET读数据///////

    //--读取token，userName
    public void read_token_personal(String rd_token_personal) {
        // Each value lives in its own preferences file named after its key; this one is "token".
        // The argument is only the fallback for a missing key.
        SharedPreferences shared_rd_token_personal = getSharedPreferences("token", Context.MODE_PRIVATE);
        read_token_personal = shared_rd_token_personal.getString("token", rd_token_personal);
    }

    public void read_userName_personal(String rd_userName_personal) {
        // The username is only read in this class, from the "userName" file. Nothing here writes
        // it.
        SharedPreferences shared_ry_userName_personal = getSharedPreferences("userName", Context.MODE_PRIVATE);
        read_userName_personal = shared_ry_userName_personal.getString("userName", rd_userName_personal);
    }
    //--性别，保存/读取
    public void baocun_gender_personal(int total_xingbie_personal) {
        // commit() writes synchronously, so the value is on disk before the next preferences call.
        SharedPreferences sharedPre_gj_pm = getSharedPreferences("total_xingbie", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_gj_pm = sharedPre_gj_pm.edit();
        editor_gj_pm.putInt("total_xingbie",total_xingbie_personal);
        editor_gj_pm.commit();

    }

    public void duqu_gender_personal(int dex_xingbie_personal) {
        SharedPreferences shared_gj_pm = getSharedPreferences("total_xingbie", Context.MODE_PRIVATE);
        // With no stored value, the fallback duqu_xingbie_personal is still 0 on first load, so
        // rdbtn_grzl_xb_nan ends up checked.
        duqu_xingbie_personal = shared_gj_pm.getInt("total_xingbie", dex_xingbie_personal);

    }


    // --生日，保存/读取
    public void baocun_birthday_personal(String total_nian_personal,String total_yue_personal,String total_ri_personal) {
        // Year, month and day go as three separate strings into one "total_birthday" file and are
        // committed together.
        SharedPreferences sharedPre_shijian = getSharedPreferences("total_birthday", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_shijian = sharedPre_shijian.edit();
        editor_shijian.putString("total_nian",total_nian_personal);
        editor_shijian.putString("total_yue",total_yue_personal);
        editor_shijian.putString("total_ri",total_ri_personal);
        editor_shijian.commit(); // 此语句不能省去，否则不能保存数据

    }

    public void duqu_birthday_personal(String total_nian_personal,String total_yue_personal,String total_ri_personal) {
        SharedPreferences shared_shijian = getSharedPreferences("total_birthday", Context.MODE_PRIVATE);
        // Each part falls back to the passed value. On first load that value is null, so an empty
        // field shows.
        duqu_nian_personal = shared_shijian.getString("total_nian", total_nian_personal);
        duqu_yue_personal = shared_shijian.getString("total_yue", total_yue_personal);
        duqu_ri_personal = shared_shijian.getString("total_ri", total_ri_personal);
    }



    // --身高，保存/读取
    public void  baocun_height_personal(String total_shengao_personal) {
        // Height is stored as the raw text from the field under "total_shengao".
        SharedPreferences sharedPre_shijian = getSharedPreferences("total_shengao", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_shijian = sharedPre_shijian.edit();
        editor_shijian.putString("total_shengao",total_shengao_personal);
        editor_shijian.commit(); // 此语句不能省去，否则不能保存数据
    }

    public void duqu_height_personal(String total_shengao_personal) {
        SharedPreferences shared_shijian = getSharedPreferences("total_shengao", Context.MODE_PRIVATE);
        // Leaves duqu_height_personal unchanged when no height was stored.
        duqu_height_personal = shared_shijian.getString("total_shengao", total_shengao_personal);
    }


    // --体重，保存/读取
    public void  baocun_weight_personal(String total_tizhong_personal) {
        // Weight is stored as the raw text from the field under "total_tizhong".
        SharedPreferences sharedPre_shijian = getSharedPreferences("total_tizhong", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_shijian = sharedPre_shijian.edit();
        editor_shijian.putString("total_tizhong",total_tizhong_personal);
        editor_shijian.commit(); // 此语句不能省去，否则不能保存数据
    }

    public void duqu_weight_personal(String total_tizhong_personal) {
        SharedPreferences shared_shijian = getSharedPreferences("total_tizhong", Context.MODE_PRIVATE);
        // Leaves duqu_weight_personal unchanged when no weight was stored.
        duqu_weight_personal = shared_shijian.getString("total_tizhong", total_tizhong_personal);
    }

    //修改完保存，调用
    public void baocun_shuju(){
            // Saves from the total_* fields, not from the views, so the values are the last ones
            // the watchers captured.
            baocun_gender_personal(total_xingbie);
            baocun_birthday_personal(total_nian,total_yue,total_ri);
            baocun_height_personal(total_shengao);
            baocun_weight_personal(total_tizhong);
    }
    //读取
    private void duqu_shuju(){
        //读取name，gender等
        read_userName_personal(read_userName_personal);

        // Each read passes its own target field as the fallback, so a missing key keeps that
        // field's current value.
        duqu_gender_personal(duqu_xingbie_personal);

        duqu_birthday_personal(duqu_nian_personal,duqu_yue_personal,duqu_ri_personal);
        duqu_height_personal(duqu_height_personal);
        duqu_weight_personal(duqu_weight_personal);
    }
    //显示个人资料数据
    private void xianshi_shuju(){
        // When no username is stored, setText(null) shows an empty field.
        et_grzl_xingming.setText(read_userName_personal);
        // Only 0 and 1 check a button. Any other stored value leaves both unchecked and
        // total_xingbie at its initial 0.
        if(duqu_xingbie_personal ==0){//男性
            rdbtn_grzl_xb_nan.setChecked(true);
        }if(duqu_xingbie_personal ==1){
            rdbtn_grzl_xb_nv.setChecked(true);
        }
        // These setText calls fire the watchers, so the total_* fields start equal to the loaded
        // values. A null value becomes "".
        et_grzl_sr_nian.setText(duqu_nian_personal);
        et_grzl_sr_yue.setText(duqu_yue_personal);
        et_grzl_sr_ri.setText(duqu_ri_personal);
        et_grzl_shengao.setText(duqu_height_personal);
        et_grzl_tizhong.setText(duqu_weight_personal);

    }

    //按返回键，同时按返回图标的效果
    @Override
    public void onBackPressed() {
        // After the default back handling, MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP.
        // If MainActivity is already in the task, the activities above it are removed and it
        // receives the intent.
        super.onBackPressed();
        Intent intent_iv_grzl_fanhui = new Intent(this, MainActivity.class);
        intent_iv_grzl_fanhui.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_grzl_fanhui);
        finish();
    }
}
