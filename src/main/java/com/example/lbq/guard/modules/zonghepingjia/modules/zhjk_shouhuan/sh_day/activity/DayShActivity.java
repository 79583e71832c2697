/*
 * Shows one day's list of step records fetched from the server, and lets the user open a single
 * record. On create, the phone number and token are loaded from SharedPreferences. json() then
 * turns the SHtime extra into a begin and end pair of epoch seconds and posts the query, with
 * dayHandler as the target for the reply. When the reply arrives, dayHandler stores its data.list
 * in array, and findAdapter binds a ListViewAdapter that reads array for each row. Tapping a row
 * passes that record's createTime to OnceShActivity, and the back icon or back key returns to
 * ShActivity.
 */
package com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_shouhuan.sh_day.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.lbq.guard.R;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_shouhuan.activity.ShActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_shouhuan.sh_once.activity.OnceShActivity;
import com.example.lbq.guard.net.HttpPost;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DayShActivity extends AppCompatActivity implements View.OnClickListener {

    //读取到的手机号和token
    private  String read_shoujihao_day_sh;
    /**
     * Both start null and are filled by read_duqu_day_sh; json() builds the request from them at
     * call time, so it must run after that read.
     */
    private  String read_token_day_sh;

    /**
     * Record list from the last parsed reply, shared by findAdapter and every adapter row; null
     * until dayHandler has parsed one.
     */
    JSONArray array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_sh);

        findObject();
    }

    private void findObject() {

        ImageView iv_day_shls_fh = (ImageView) findViewById(R.id.iv_day_shls_fh);
        iv_day_shls_fh.setOnClickListener(this);

        // Credentials are read first because json() copies these fields into the request body
        // immediately.
        read_duqu_day_sh();

        json();

    }

    /**
     * Built with no arguments in a field initializer, so it is bound to the UI thread that creates
     * the activity, and the view work in findAdapter happens there. msg.obj must be the reply body
     * as a String shaped like {data:{list:[...]}}. A missing data object, a body that is not JSON
     * or a null obj throws, is caught here, and leaves array and the list as they were.
     */
    Handler dayHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            try {
                JSONObject data = JSON.parseObject(result);

                // If data is present but has no list, array becomes null and findAdapter does
                // nothing.
                array = data.getJSONObject("data").getJSONArray("list");

                findAdapter();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds a fresh adapter for each reply and binds it to the list view. It is skipped while
     * array is null, so the list keeps its earlier rows.
     */
    private void findAdapter(){
        if (array != null) {
            ListViewAdapter listViewAdapter = new ListViewAdapter(this);
            //填充-绑定
            ListView lv_day_shls = (ListView) findViewById(R.id.lv_day_shls);
            lv_day_shls.setAdapter(listViewAdapter);
            listViewAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Reads rows straight from the outer array field, so its size always follows the latest reply
     * without copying.
     */
    private  class ListViewAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private Context context;
        public ListViewAdapter(Context context){
            this.context=context;
            layoutInflater =LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Zero rows while no reply has been parsed.
            return array == null ? 0 : array.size();
        }
        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the record; getView reads the row data from array.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        //格式化显示视图
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            // A recycled row is reused when one is given, so each field below has to be set again
            // on every call.
            if(view==null){
                //填充-得到布局对象
                view=layoutInflater.inflate(R.layout.day_sh,viewGroup,false);
            }
            TextView tv_day_shls_shijian = (TextView) view.findViewById(R.id.tv_day_shls_shijian);
            TextView tv_day_shls_bushu = (TextView) view.findViewById(R.id.tv_day_shls_bushu);
            TextView tv_day_shls_cankaofanwei_xia = (TextView) view.findViewById(R.id.tv_day_shls_cankaofanwei_xia);
            TextView tv_shls_cankaofanwei_shang = (TextView) view.findViewById(R.id.tv_shls_cankaofanwei_shang);
            final RelativeLayout rllt_day_shls = (RelativeLayout) view.findViewById(R.id.rllt_day_shls);

            try {
                JSONObject jsonObject = array.getJSONObject(i);
                // getIntValue yields 0 when the key is absent, so such rows fail the check below.
                // Only rows with itemType 32 are filled; any other row is returned as inflated or
                // recycled.
                final int itemType = jsonObject.getIntValue("itemType");

                if (itemType == 32) {//步数
                    int createTime = jsonObject.getIntValue("createTime");
                    // createTime is in seconds. It is widened to long before the multiply because,
                    // for example, 1,700,000,000 × 1000 far exceeds the int limit of
                    // 2,147,483,647. The time is then formatted in the device's default time zone.
                    Date date = new Date((long)createTime * 1000);
                    SimpleDateFormat format_shijian = new SimpleDateFormat("HH:mm:ss");
                    tv_day_shls_shijian.setText(format_shijian.format(date));

                    //给条目设置点击，记录条目的索引
                    rllt_day_shls.setTag(i);

                    // res is taken from the tag once, when this listener is made, so it equals i
                    // for this row. Each bind sets a new listener, which keeps a recycled row
                    // pointing at its current record.
                    rllt_day_shls.setOnClickListener(new View.OnClickListener() {
                        int res = (int)rllt_day_shls.getTag();
                        String time = null;
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.rllt_day_shls:
                                    try {
                                        Object object = array.get(res);//得到点击的条目

                                        JSONObject json = (JSONObject) object;
                                        // createTime is read as a string for the extra. If the
                                        // lookup or the cast fails, time stays null and the next
                                        // screen still opens with a null DaySHtime.
                                        time = json.getString("createTime");

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    //跳转到一次详情界面
                                    Intent intent_rllt_day_shls = new Intent(DayShActivity.this, OnceShActivity.class);
                                    intent_rllt_day_shls.putExtra("DaySHtime", time);
                                    startActivity(intent_rllt_day_shls);
                                    break;

                            }

                        }
                    });


                    Double value = jsonObject.getDouble("value");
                    // A Double always prints with a decimal part, so 1234 steps shows as "1234.0".
                    tv_day_shls_bushu.setText(value + "");

                    String maxValue = jsonObject.getString("maxValue");
                    // A missing range bound is shown as "---" instead of an empty text.
                    if (maxValue == null) {
                        maxValue = "---";
                    }
                    tv_shls_cankaofanwei_shang.setText(maxValue);


                    String minValue = jsonObject.getString("minValue");
                    if (minValue == null) {
                        minValue = "---";
                    }
                    tv_day_shls_cankaofanwei_xia.setText(minValue);

                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return view;
        }
    }

    //获取上一个日期详情的传递数据
    private void json() {

        Intent intent = getIntent();
        String SHtime = intent.getStringExtra("SHtime");
        try {
            // SHtime must be yyyyMMdd. A null or malformed value makes parse throw, which is
            // caught below, so no request is sent.
            String start_SHtime = SHtime+" 00:00:00";
            DateFormat df_start = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            Date date_start = df_start.parse(start_SHtime);
            long beginTime = date_start.getTime() / 1000;

            String end_SHtime = SHtime+" 23:59:59";
            DateFormat df_end = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            Date date_end = df_end.parse(end_SHtime);
            // Both bounds are local-time epoch seconds, so on an ordinary day endTime = beginTime
            // + 86399 (23×3600 + 59×60 + 59).
            long endTime = date_end.getTime() / 1000;

            JSONObject json = new JSONObject();
            json.put("token", read_token_day_sh);
            json.put("mobile",read_shoujihao_day_sh);
            json.put("deviceType",7);
            // Asks only for itemType 32, the one type getView fills in.
            json.put("itemType", 32);//步数
            json.put("beginTime", beginTime);
            json.put("endTime", endTime);
            //传递信息，进行post提交

            HttpPost.doAsyncPost_tiaojianchaxun (dayHandler, json.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_day_shls_fh:
                Intent intent_iv_day_shls_fh = new Intent(this, ShActivity.class);
                // CLEAR_TOP returns to an existing ShActivity in the task by finishing the
                // activities above it, this one included, instead of stacking a new copy.
                intent_iv_day_shls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_day_shls_fh);
                break;


        }

    }

    //读取手机号
    public void read_mima_day_sh(String total_shoujihao_day_sh) {
        SharedPreferences sp = getSharedPreferences("mima", MODE_PRIVATE);
        // The second argument is only a fallback: when there is no "account" entry, the field
        // keeps the value passed in, which is null on the first call.
        String shoujihao = sp.getString("account", total_shoujihao_day_sh);
        this.read_shoujihao_day_sh = shoujihao;
    }

    //读取手机的token
    public void read_token_day_sh(String token_day_sh) {
        SharedPreferences sp = getSharedPreferences("token", MODE_PRIVATE);
        // As above, a missing "token" entry leaves the passed-in value in place.
        String token  = sp.getString("token", token_day_sh);
        this.read_token_day_sh = token;
    }
    //读取和手机号和token
    private void read_duqu_day_sh() {
        // The current fields are passed as fallbacks, so on first run a missing entry leaves them
        // null.
        read_mima_day_sh(read_shoujihao_day_sh);
        read_token_day_sh(read_token_day_sh);
    }



    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity before ShActivity is started with CLEAR_TOP;
        // the trailing finish() repeats that step.
        super.onBackPressed();
        Intent intent_iv_day_shls_fh = new Intent(this, ShActivity.class);
        intent_iv_day_shls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_day_shls_fh);
        finish();
    }


}
