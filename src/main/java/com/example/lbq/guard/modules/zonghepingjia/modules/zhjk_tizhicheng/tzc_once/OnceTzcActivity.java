/*
 * Shows every item of one reading, picked by its createTime, in a fixed grid of text views. On
 * creation it binds the views, loads the account and token from SharedPreferences and posts a
 * query carrying the "DayTZCtime" extra passed by DayTzcActivity. dayHandler parses "data.list"
 * from the reply and routes each entry by its itemType to one group of three views, filling value,
 * maxValue and minValue. Back, by button or key, returns to DayTzcActivity.
 */
package com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_tizhicheng.tzc_once;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.lbq.guard.R;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_tizhicheng.tzc_day.activity.DayTzcActivity;
import com.example.lbq.guard.net.HttpPost;

public class OnceTzcActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Filled by read_duqu_once_tzc before json() builds the request; each stays null when its
     * preference key is absent.
     */
    private String read_shoujihao_once_tzc;
    private String read_token_once_tzc;

    private ImageView iv_once_tzcls_fh;

    /**
     * Each group holds a value view and two bound views; the handler writes them only by itemType.
     */
    private TextView tv_once_tzcls_tz_shuzhi;
    private TextView tv_once_tzcls_tz_ckfw_xia;
    private TextView tv_once_tzcls_tz_ckfw_shang;

    private TextView tv_once_tzcls_tzl_shuzhi;
    private TextView tv_once_tzcls_tzl_ckfw_xia;
    private TextView tv_once_tzcls_tzl_ckfw_shang;

    private TextView tv_once_tzcls_qztz_shuzhi;
    private TextView tv_once_tzcls_qztz_ckfw_xia;
    private TextView tv_once_tzcls_qztz_ckfw_shang;

    private TextView tv_once_tzcls_ybb_shuzhi;
    private TextView tv_once_tzcls_ybb_ckfw_xia;
    private TextView tv_once_tzcls_ybb_ckfw_shang;

    private TextView tv_once_tzcls_bmi_shuzhi;
    private TextView tv_once_tzcls_bmi_ckfw_xia;
    private TextView tv_once_tzcls_bmi_ckfw_shang;

    private TextView tv_once_tzcls_tsf_shuzhi;
    private TextView tv_once_tzcls_tsf_ckfw_xia;
    private TextView tv_once_tzcls_tsf_ckfw_shang;

    private TextView tv_once_tzcls_jr_shuzhi;
    private TextView tv_once_tzcls_jr_ckfw_xia;
    private TextView tv_once_tzcls_jr_ckfw_shang;

    private TextView tv_once_tzcls_gl_shuzhi;
    private TextView tv_once_tzcls_gl_ckfw_xia;
    private TextView tv_once_tzcls_gl_ckfw_shang;

    private TextView tv_once_tzcls_jcdx_shuzhi;
    private TextView tv_once_tzcls_jcdx_ckfw_xia;
    private TextView tv_once_tzcls_jcdx_ckfw_shang;

    private TextView tv_once_tzcls_nzzf_shuzhi;
    private TextView tv_once_tzcls_nzzf_ckfw_xia;
    private TextView tv_once_tzcls_nzzf_ckfw_shang;

    private TextView tv_once_tzcls_tnl_shuzhi;
    private TextView tv_once_tzcls_tnl_ckfw_xia;
    private TextView tv_once_tzcls_tnl_ckfw_shang;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_once_tzc);
        findObject();
    }

    /**
     * All views are bound before json() posts the request, so the handler can write to them
     * whenever the reply arrives.
     */
    private void findObject() {
        iv_once_tzcls_fh = (ImageView) findViewById(R.id.iv_once_tzcls_fh);
        iv_once_tzcls_fh.setOnClickListener(this);

        tv_once_tzcls_tz_shuzhi = (TextView) findViewById(R.id.tv_once_tzcls_tz_shuzhi);
        tv_once_tzcls_tz_ckfw_xia = (TextView) findViewById(R.id.tv_once_tzcls_tz_ckfw_xia);
        tv_once_tzcls_tz_ckfw_shang = (TextView) findViewById(R.id.tv_once_tzcls_tz_ckfw_shang);

        tv_once_tzcls_tzl_shuzhi = (TextView) findViewById(R.id.tv_once_tzcls_tzl_shuzhi);
        tv_once_tzcls_tzl_ckfw_xia = (TextView) findViewById(R.id.tv_once_tzcls_tzl_ckfw_xia);
        tv_once_tzcls_tzl_ckfw_shang = (TextView) findViewById(R.id.tv_once_tzcls_tzl_ckfw_shang);

        tv_once_tzcls_qztz_shuzhi = (TextView) findViewById(R.id.tv_once_tzcls_qztz_shuzhi);
        tv_once_tzcls_qztz_ckfw_xia = (TextView) findViewById(R.id.tv_once_tzcls_qztz_ckfw_xia);
        tv_once_tzcls_qztz_ckfw_shang = (TextView) findViewById(R.id.tv_once_tzcls_qztz_ckfw_shang);

        tv_once_tzcls_ybb_shuzhi = (TextView) findViewById(R.id.tv_once_tzcls_ybb_shuzhi);
        tv_once_tzcls_ybb_ckfw_xia = (TextView) findViewById(R.id.tv_once_tzcls_ybb_ckfw_xia);
        tv_once_tzcls_ybb_ckfw_shang = (TextView) findViewById(R.id.tv_once_tzcls_ybb_ckfw_shang);

        tv_once_tzcls_bmi_shuzhi = (TextView) findViewById(R.id.tv_once_tzcls_bmi_shuzhi);
        tv_once_tzcls_bmi_ckfw_xia = (TextView) findViewById(R.id.tv_once_tzcls_bmi_ckfw_xia);
        tv_once_tzcls_bmi_ckfw_shang = (TextView) findViewById(R.id.tv_once_tzcls_bmi_ckfw_shang);

        tv_once_tzcls_tsf_shuzhi = (TextView) findViewById(R.id.tv_once_tzcls_tsf_shuzhi);
        tv_once_tzcls_tsf_ckfw_xia = (TextView) findViewById(R.id.tv_once_tzcls_tsf_ckfw_xia);
        tv_once_tzcls_tsf_ckfw_shang = (TextView) findViewById(R.id.tv_once_tzcls_tsf_ckfw_shang);

        tv_once_tzcls_jr_shuzhi = (TextView) findViewById(R.id.tv_once_tzcls_jr_shuzhi);
        tv_once_tzcls_jr_ckfw_xia = (TextView) findViewById(R.id.tv_once_tzcls_jr_ckfw_xia);
        tv_once_tzcls_jr_ckfw_shang = (TextView) findViewById(R.id.tv_once_tzcls_jr_ckfw_shang);

        tv_once_tzcls_gl_shuzhi = (TextView) findViewById(R.id.tv_once_tzcls_gl_shuzhi);
        tv_once_tzcls_gl_ckfw_xia = (TextView) findViewById(R.id.tv_once_tzcls_gl_ckfw_xia);
        tv_once_tzcls_gl_ckfw_shang = (TextView) findViewById(R.id.tv_once_tzcls_gl_ckfw_shang);

        tv_once_tzcls_jcdx_shuzhi = (TextView) findViewById(R.id.tv_once_tzcls_jcdx_shuzhi);
        tv_once_tzcls_jcdx_ckfw_xia = (TextView) findViewById(R.id.tv_once_tzcls_jcdx_ckfw_xia);
        tv_once_tzcls_jcdx_ckfw_shang = (TextView) findViewById(R.id.tv_once_tzcls_jcdx_ckfw_shang);

        tv_once_tzcls_nzzf_shuzhi = (TextView) findViewById(R.id.tv_once_tzcls_nzzf_shuzhi);
        tv_once_tzcls_nzzf_ckfw_xia = (TextView) findViewById(R.id.tv_once_tzcls_nzzf_ckfw_xia);
        tv_once_tzcls_nzzf_ckfw_shang = (TextView) findViewById(R.id.tv_once_tzcls_nzzf_ckfw_shang);

        tv_once_tzcls_tnl_shuzhi = (TextView) findViewById(R.id.tv_once_tzcls_tnl_shuzhi);
        tv_once_tzcls_tnl_ckfw_xia = (TextView) findViewById(R.id.tv_once_tzcls_tnl_ckfw_xia);
        tv_once_tzcls_tnl_ckfw_shang = (TextView) findViewById(R.id.tv_once_tzcls_tnl_ckfw_shang);
        // Credentials are read before json() copies them into the request.
        read_duqu_once_tzc();
        json();
    }

    private void json() {
        Intent intent = getIntent();
        // DayTZCtime is the createTime string of the tapped day-list row; it is sent as that
        // string, and a missing extra puts null under "createTime".
        String DayTZCtime = intent.getStringExtra("DayTZCtime");

        try {
            JSONObject json = new JSONObject();
            json.put("token", read_token_once_tzc);
            json.put("mobile", read_shoujihao_once_tzc);
            // Unlike the day query, no itemType or time range is sent, so one reply can carry many
            // item types at that createTime.
            json.put("deviceType", 3);
            json.put("createTime", DayTZCtime);
            // Same asynchronous endpoint as the day list; the reply arrives as a String in
            // dayHandler's msg.obj.
            HttpPost.doAsyncPost_tiaojianchaxun(dayHandler, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built during activity construction on the main thread, so it runs there and may set text
     * directly.
     */
    Handler dayHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            try {
                // Local here: the reply only fills the views and is not kept.
                JSONArray array;
                JSONObject data = JSON.parseObject(result);
                // A missing "data" throws, and a missing "list" gives null, which throws at
                // size(); both are caught and printed, leaving the views as laid out.
                array = data.getJSONObject("data").getJSONArray("list");

                // The try wraps the whole loop, so an entry that fails to parse stops every later
                // entry from being shown.
                for (int i = 0; i < array.size(); i++) {
                // getIntValue returns 0 for a missing itemType, which matches no group below.
                JSONObject jsonObject = array.getJSONObject(i);

                //取itemType
                int itemType = jsonObject.getIntValue("itemType");

                //取maxValue
                String maxValue = jsonObject.getString("maxValue");
                // Missing bounds show as "---" and a missing value as "0.0", as in the day list.
                if (maxValue == null) {
                    maxValue = "---";
                }

                //取minValue
                String minValue = jsonObject.getString("minValue");
                if (minValue == null) {
                    minValue = "---";
                }

                //取value
                Double value = jsonObject.getDouble("value");
                if (value == null) {
                    value = 0.0;
                }

                // Ten codes (14, 12, 6, 13, 8, 9, 5, 7, 11, 10) each map to one group; any other
                // code is read and ignored, and when two entries share a code, the later one in
                // the list overwrites the earlier.
                if (itemType == 14) {
                    // For example, an entry with itemType 14, value 65.5 and no maxValue shows
                    // "65.5" in the value view and "---" in the ckfw_shang view.
                    tv_once_tzcls_tz_shuzhi.setText(""+value);
                    // In every group maxValue goes to the ckfw_shang view and minValue to the
                    // ckfw_xia view.
                    tv_once_tzcls_tz_ckfw_shang.setText(maxValue);
                    tv_once_tzcls_tz_ckfw_xia.setText(minValue);
                }

                if (itemType == 12) {
                    tv_once_tzcls_tzl_shuzhi.setText(""+value);
                    tv_once_tzcls_tzl_ckfw_shang.setText(maxValue);
                    tv_once_tzcls_tzl_ckfw_xia.setText(minValue);
                }

                if (itemType == 6) {
                    tv_once_tzcls_qztz_shuzhi.setText(""+value);
                    tv_once_tzcls_qztz_ckfw_shang.setText(maxValue);
                    tv_once_tzcls_qztz_ckfw_xia.setText(minValue);
                }

                if (itemType == 13) {
                    tv_once_tzcls_bmi_shuzhi.setText(""+value);
                    tv_once_tzcls_bmi_ckfw_shang.setText(maxValue);
                    tv_once_tzcls_bmi_ckfw_xia.setText(minValue);
                }

                if (itemType == 8) {
                    tv_once_tzcls_tsf_shuzhi.setText(""+value);
                    tv_once_tzcls_tsf_ckfw_shang.setText(maxValue);
                    tv_once_tzcls_tsf_ckfw_xia.setText(minValue);
                }

                if (itemType == 9) {
                    tv_once_tzcls_jr_shuzhi.setText(""+value);
                    tv_once_tzcls_jr_ckfw_shang.setText(maxValue);
                    tv_once_tzcls_jr_ckfw_xia.setText(minValue);
                }

                if (itemType == 5) {
                    tv_once_tzcls_gl_shuzhi.setText(""+value);
                    tv_once_tzcls_gl_ckfw_shang.setText(maxValue);
                    tv_once_tzcls_gl_ckfw_xia.setText(minValue);
                }

                if (itemType == 7) {
                    tv_once_tzcls_jcdx_shuzhi.setText(""+value);
                    tv_once_tzcls_jcdx_ckfw_shang.setText(maxValue);
                    tv_once_tzcls_jcdx_ckfw_xia.setText(minValue);
                }

                if (itemType == 11) {
                    tv_once_tzcls_nzzf_shuzhi.setText(""+value);
                    tv_once_tzcls_nzzf_ckfw_shang.setText(maxValue);
                    tv_once_tzcls_nzzf_ckfw_xia.setText(minValue);
                }

                if (itemType == 10) {
                    tv_once_tzcls_tnl_shuzhi.setText(""+value);
                    tv_once_tzcls_tnl_ckfw_shang.setText(maxValue);
                    tv_once_tzcls_tnl_ckfw_xia.setText(minValue);
                }
            }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View view) {

        switch(view.getId()){
            case R.id.iv_once_tzcls_fh:
                // CLEAR_TOP closes every activity above an existing DayTzcActivity in this task,
                // this screen included.
                Intent intent_iv_once_tzcls_fh = new Intent(this, DayTzcActivity.class);
                intent_iv_once_tzcls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_once_tzcls_fh);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("all")
    public void read_mima_once_tzc(String total_shoujihao_once_tzc) {
        // 读取SharedPreferences，文件名为"mima"，存取模式为私有模式
        SharedPreferences sharedPreferences = getSharedPreferences("mima", MODE_PRIVATE);
        // Same stores and keys as the day screen, so both screens send the same account and token.
        read_shoujihao_once_tzc = sharedPreferences.getString("account", total_shoujihao_once_tzc);
    }

    public void read_token_once_tzc(String token_once_tzc) {
        // 读取SharedPreferences，文件名为"token"，存取模式为私有模式
        SharedPreferences sharedPreferences = getSharedPreferences("token", MODE_PRIVATE);
        read_token_once_tzc = sharedPreferences.getString("token", token_once_tzc);
    }

    /**
     * Each field's current value, null on a new activity, is passed as its own default.
     */
    private void read_duqu_once_tzc() {
        read_mima_once_tzc(read_shoujihao_once_tzc);
        read_token_once_tzc(read_token_once_tzc);
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen; the start then returns to DayTzcActivity the same way as the
        // layout's back button.
        super.onBackPressed();
        Intent intent_iv_once_tzcls_fh = new Intent(this, DayTzcActivity.class);
        intent_iv_once_tzcls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_once_tzcls_fh);
        finish();
    }
}
