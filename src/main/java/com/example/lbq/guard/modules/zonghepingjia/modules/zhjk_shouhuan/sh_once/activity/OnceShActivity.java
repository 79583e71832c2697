/*
 * Shows every band measurement recorded at one moment, chosen from the day list. On create it
 * looks up eight groups of three TextViews and loads the phone number and token from
 * SharedPreferences. It then posts a query keyed by the DaySHtime extra, with dayHandler as the
 * target for the reply. dayHandler parses the reply's data.list and routes each record by its
 * itemType to one group of views. The back icon and the back key both return to DayShActivity with
 * CLEAR_TOP.
 */
package com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_shouhuan.sh_once.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.lbq.guard.R;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_shouhuan.sh_day.activity.DayShActivity;
import com.example.lbq.guard.net.HttpPost;

public class OnceShActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView iv_once_shls_fh;
    //读取到的手机号和token
    private  String read_shoujihao_once_sh;
    /**
     * Null until read_duqu_once_sh runs; json() reads them, so it has to be called after that
     * method.
     */
    private  String read_token_once_sh;

    //手环数据
    //步数
    private TextView tv_once_shls_bushu_shuzhi,tv_once_shls_bushu_ckfw_xia,tv_once_shls_bushu_ckfw_shang;
    //心率
    private TextView tv_once_shls_xinlv_shuzhi,tv_once_shls_xinlv_ckfw_xia,tv_once_shls_xinlv_ckfw_shang;
    //能量
    private TextView tv_once_shls_nengliang_shuzhi,tv_once_shls_nengliang_ckfw_xia,tv_once_shls_nengliang_ckfw_shang;
    //距离
    private TextView tv_once_shls_juli_shuzhi,tv_once_shls_juli_ckfw_xia,tv_once_shls_juli_ckfw_shang;
    //睡眠
    //睡眠(睡眠时间,浅睡时间,深睡时间)
    //睡眠时间
    private TextView tv_once_shls_shuimian_shuzhi,tv_once_shls_shuimian_ckfw_xia,tv_once_shls_shuimian_ckfw_shang;
    //深睡时间
    private TextView tv_once_shls_shenshui_shuzhi,tv_once_shls_shenshui_ckfw_xia,tv_once_shls_shenshui_ckfw_shang;
    //浅睡时间
    private TextView tv_once_shls_qianshui_shuzhi,tv_once_shls_qianshui_ckfw_xia,tv_once_shls_qianshui_ckfw_shang;
    //清醒时间
    private TextView tv_once_shls_qingxing_shuzhi,tv_once_shls_qingxing_ckfw_xia,tv_once_shls_qingxing_ckfw_shang;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_once_sh);

        findObject();
    }

    private void findObject() {

        // All views are found before json() posts, because the reply handler writes into these
        // fields and would hit null otherwise.
        iv_once_shls_fh = (ImageView) findViewById(R.id.iv_once_shls_fh);
        iv_once_shls_fh.setOnClickListener(this);

        //手环数据
        //步数
        tv_once_shls_bushu_shuzhi  = (TextView) findViewById(R.id.tv_once_shls_bushu_shuzhi);
        tv_once_shls_bushu_ckfw_xia = (TextView) findViewById(R.id.tv_once_shls_bushu_ckfw_xia);
        tv_once_shls_bushu_ckfw_shang  = (TextView) findViewById(R.id.tv_once_shls_bushu_ckfw_shang);
        //心率
        tv_once_shls_xinlv_shuzhi = (TextView) findViewById(R.id.tv_once_shls_xinlv_shuzhi);
        tv_once_shls_xinlv_ckfw_xia  = (TextView) findViewById(R.id.tv_once_shls_xinlv_ckfw_xia);
        tv_once_shls_xinlv_ckfw_shang  = (TextView) findViewById(R.id.tv_once_shls_xinlv_ckfw_shang);
        //能量
        tv_once_shls_nengliang_shuzhi  = (TextView) findViewById(R.id.tv_once_shls_nengliang_shuzhi);
        tv_once_shls_nengliang_ckfw_xia  = (TextView) findViewById(R.id.tv_once_shls_nengliang_ckfw_xia);
        tv_once_shls_nengliang_ckfw_shang  = (TextView) findViewById(R.id.tv_once_shls_nengliang_ckfw_shang);
        //距离
        tv_once_shls_juli_shuzhi  = (TextView) findViewById(R.id.tv_once_shls_juli_shuzhi);
        tv_once_shls_juli_ckfw_xia = (TextView) findViewById(R.id.tv_once_shls_juli_ckfw_xia);
        tv_once_shls_juli_ckfw_shang = (TextView) findViewById(R.id.tv_once_shls_juli_ckfw_shang);
        //睡眠(睡眠时间,浅睡时间,深睡时间)
        //睡眠时间
        tv_once_shls_shuimian_shuzhi  = (TextView) findViewById(R.id.tv_once_shls_shuimian_shuzhi);
        tv_once_shls_shuimian_ckfw_xia  = (TextView) findViewById(R.id.tv_once_shls_shuimian_ckfw_xia);
        tv_once_shls_shuimian_ckfw_shang  = (TextView) findViewById(R.id.tv_once_shls_shuimian_ckfw_shang);
        //深睡时间
        tv_once_shls_shenshui_shuzhi  = (TextView) findViewById(R.id.tv_once_shls_shenshui_shuzhi);
        tv_once_shls_shenshui_ckfw_xia  = (TextView) findViewById(R.id.tv_once_shls_shenshui_ckfw_xia);
        tv_once_shls_shenshui_ckfw_shang  = (TextView) findViewById(R.id.tv_once_shls_shenshui_ckfw_shang);
        //浅睡时间
        tv_once_shls_qianshui_shuzhi = (TextView) findViewById(R.id.tv_once_shls_qianshui_shuzhi);
        tv_once_shls_qianshui_ckfw_xia = (TextView) findViewById(R.id.tv_once_shls_qianshui_ckfw_xia);
        tv_once_shls_qianshui_ckfw_shang = (TextView) findViewById(R.id.tv_once_shls_qianshui_ckfw_shang);
        //清醒时间
        tv_once_shls_qingxing_shuzhi = (TextView) findViewById(R.id.tv_once_shls_qingxing_shuzhi);
        tv_once_shls_qingxing_ckfw_xia = (TextView) findViewById(R.id.tv_once_shls_qingxing_ckfw_xia);
        tv_once_shls_qingxing_ckfw_shang = (TextView) findViewById(R.id.tv_once_shls_qingxing_ckfw_shang);

        // Credentials are loaded first because json() copies the fields into the body at call
        // time.
        read_duqu_once_sh();

        json();

    }

    /**
     * Bound to the UI thread that creates the activity, so setText calls are made there. msg.obj
     * must be the reply body as a String. One catch covers the whole loop, so a failure on one
     * record stops the records after it from being shown.
     */
    Handler dayHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            try {
                // A missing data object or list throws here, which the catch below handles, and
                // every view keeps its layout text.
                JSONArray array = JSONObject.parseObject(result).getJSONObject("data").getJSONArray("list");
                for (int i = 0; i < array.size(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    int itemType = jsonObject.getIntValue("itemType");
                    // A missing value is shown as 0.0 rather than "null"; Double concatenation
                    // always adds a decimal part, so 72 shows as "72.0".
                    Double value = jsonObject.getDouble("value");
                    if (value == null) {
                        value = 0.0;
                    }
                    String maxValue = jsonObject.getString("maxValue");
                    // A missing bound appears as "---" in its range view.
                    if (maxValue == null) {
                        maxValue = "---";
                    }
                    String minValue = jsonObject.getString("minValue");
                    if (minValue == null) {
                        minValue = "---";
                    }

                    // Each itemType picks exactly one trio. Types not listed below are skipped, a
                    // missing itemType reads as 0 and is skipped too, and when two records share a
                    // type the later one overwrites the earlier.
                    if (itemType == 32) {//步数
                        tv_once_shls_bushu_shuzhi.setText(value + "");
                        tv_once_shls_bushu_ckfw_shang.setText(maxValue);
                        tv_once_shls_bushu_ckfw_xia.setText(minValue);
                    }

                    if (itemType == 2) {//心率
                        tv_once_shls_xinlv_shuzhi.setText(value + "");
                        tv_once_shls_xinlv_ckfw_shang.setText(maxValue);
                        tv_once_shls_xinlv_ckfw_xia.setText(minValue);
                    }
                    if (itemType == 33) {//能量
                        tv_once_shls_nengliang_shuzhi.setText(value + "");
                        tv_once_shls_nengliang_ckfw_shang.setText(maxValue);
                        tv_once_shls_nengliang_ckfw_xia.setText(minValue);
                    }
                    if (itemType == 34) {//距离
                        tv_once_shls_juli_shuzhi.setText(value + "");
                        tv_once_shls_juli_ckfw_shang.setText(maxValue);
                        tv_once_shls_juli_ckfw_xia.setText(minValue);
                    }
                    if (itemType == 29) {//睡眠
                        tv_once_shls_shuimian_shuzhi.setText(value + "");
                        tv_once_shls_shuimian_ckfw_shang.setText(maxValue);
                        tv_once_shls_shuimian_ckfw_xia.setText(minValue);
                    }
                    if (itemType == 35) {//深睡
                        tv_once_shls_shenshui_shuzhi.setText(value + "");
                        tv_once_shls_shenshui_ckfw_shang.setText(maxValue);
                        tv_once_shls_shenshui_ckfw_xia.setText(minValue);
                    }
                    if (itemType == 30) {//浅睡
                        tv_once_shls_qianshui_shuzhi.setText(value + "");
                        tv_once_shls_qianshui_ckfw_shang.setText(maxValue);
                        tv_once_shls_qianshui_ckfw_xia.setText(minValue);
                    }
                    if (itemType == 28) {//清醒
                        tv_once_shls_qingxing_shuzhi.setText(value + "");
                        tv_once_shls_qingxing_ckfw_shang.setText(maxValue);
                        tv_once_shls_qingxing_ckfw_xia.setText(minValue);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    //获取一次详情的传递数据
    private void json() {

        Intent intent = getIntent();
        // The createTime string from the tapped day row. The query names that moment directly, so
        // no begin or end range is built here.
        String DaySHtime = intent.getStringExtra("DaySHtime");
        try {

            JSONObject json = new JSONObject();
            json.put("token", read_token_once_sh);
            json.put("mobile",read_shoujihao_once_sh);
            json.put("deviceType",7);
            // Unlike the day query, no itemType is put in the body, and dayHandler accepts eight
            // different types in the reply.
            json.put("createTime", DaySHtime);
            //传递信息，进行post提交

            HttpPost.doAsyncPost_tiaojianchaxun (dayHandler, json.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_once_shls_fh:
                Intent intent_iv_once_shls_fh = new Intent(this, DayShActivity.class);
                // CLEAR_TOP returns to an existing DayShActivity by finishing the activities above
                // it in the task, this one included.
                intent_iv_once_shls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_once_shls_fh);
                break;


        }

    }

    //读取手机号
    public void read_mima_once_sh(String total_shoujihao_once_sh) {
        SharedPreferences sp = getSharedPreferences("mima", MODE_PRIVATE);
        // The passed-in value is only the fallback used when no "account" entry is stored.
        String shoujihao = sp.getString("account", total_shoujihao_once_sh);
        this.read_shoujihao_once_sh = shoujihao;
    }

    //读取手机的token
    public void read_token_once_sh(String token_once_sh) {
        SharedPreferences sp = getSharedPreferences("token", MODE_PRIVATE);
        // The passed-in value is only the fallback used when no "token" entry is stored.
        String token  = sp.getString("token", token_once_sh);
        this.read_token_once_sh = token;
    }
    //读取和手机号和token
    private void read_duqu_once_sh() {
        // The current fields are passed as fallbacks, so on first run a missing entry leaves them
        // null.
        read_mima_once_sh(read_shoujihao_once_sh);
        read_token_once_sh(read_token_once_sh);
    }



    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity before DayShActivity is started with
        // CLEAR_TOP; the trailing finish() repeats that step.
        super.onBackPressed();
        Intent intent_iv_once_shls_fh = new Intent(this, DayShActivity.class);
        intent_iv_once_shls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_once_shls_fh);
        finish();
    }


}
