/*
 * Shows one day's list of readings of item type 14 for the signed-in account. On creation it loads
 * the account and token from SharedPreferences and turns the "TZCtime" extra, a yyyyMMdd day, into
 * a start and end in epoch seconds. It then posts a query through HttpPost. The reply reaches
 * dayHandler, which stores its "data.list" array in the shared field and builds the list adapter
 * over it. Each row shows a reading's time, value and range, and tapping a row opens
 * OnceTzcActivity with that reading's createTime; back, by button or key, returns to TzcActivity.
 */
package com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_tizhicheng.tzc_day.activity;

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
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_tizhicheng.activity.TzcActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_tizhicheng.tzc_once.OnceTzcActivity;
import com.example.lbq.guard.net.HttpPost;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DayTzcActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled by read_duqu_day_tzc before json() copies them into the request; each stays null when
     * its preference key is absent, because the null field is passed as the default.
     */
    private String read_shoujihao_day_tzc;
    private String read_token_day_tzc;
    /**
     * Latest "list" array from the server, replaced on each parsed reply; the adapter and every
     * row click listener read entries from it by position.
     */
    JSONArray array;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_tzc);
        findObject();
    }

    private void findObject() {
        ImageView iv_day_tzcls_fh = (ImageView) findViewById(R.id.iv_day_tzcls_fh);
        iv_day_tzcls_fh.setOnClickListener(this);
        // Credentials must be loaded before json(), which puts them into the request body.
        read_duqu_day_tzc();
        json();
    }

    /**
     * Builds a fresh adapter over the current array on each reply; while no reply has produced an
     * array, the list stays empty.
     */
    private void findAdapter() {
        if(array!=null) {
            ListViewAdapter listViewAdapter = new ListViewAdapter(this);
            ListView lv_day_tzcls = (ListView) findViewById(R.id.lv_day_tzcls);
            lv_day_tzcls.setAdapter(listViewAdapter);
            listViewAdapter.notifyDataSetChanged();
        }
    }

    private void json() {
        Intent intent = getIntent();
        // TZCtime must be yyyyMMdd; if the extra is missing, parsing "null 00:00:00" throws, the
        // exception is printed and no request is sent.
        String TZCtime = intent.getStringExtra("TZCtime");

        try {
            //当天开始时间(yyyyMMdd 00:00:00),转为秒
            String start_TZCtime = TZCtime+" 00:00:00";
            DateFormat df_start = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            Date date_start=df_start.parse(start_TZCtime);
            // Parsing uses the device's default time zone, so the bounds are local 00:00:00 and
            // 23:59:59; divided to seconds they are 86399 apart on a day without a clock change.
            long beginTime = date_start.getTime()/1000;

            //当天结束时间(yyyyMMdd 23:59:59),转为秒
            String end_TZCtime = TZCtime+" 23:59:59";
            DateFormat df_end = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            Date date_end=df_end.parse(end_TZCtime);
            long endTime = date_end.getTime()/1000;

            JSONObject json = new JSONObject();
            json.put("token", read_token_day_tzc);
            json.put("mobile", read_shoujihao_day_tzc);
            // deviceType 3 and itemType 14 narrow the query; the adapter also checks itemType 14
            // before filling a row.
            json.put("deviceType", 3);
            json.put("itemType", 14);
            json.put("beginTime", beginTime);
            json.put("endTime", endTime);
            // Asynchronous: the answer arrives later as a String in msg.obj of dayHandler.
            HttpPost.doAsyncPost_tiaojianchaxun(dayHandler, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created during activity construction with the no-argument constructor, so it runs on the
     * main thread's looper and may touch views directly.
     */
    Handler dayHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            try {
                JSONObject data = JSON.parseObject(result);
                // A missing "data" throws and is only printed, keeping the earlier array; a
                // missing "list" yields null, so findAdapter shows nothing new.
                array = data.getJSONObject("data").getJSONArray("list");
                findAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View view) {

        switch(view.getId()){
            case R.id.iv_day_tzcls_fh:
                Intent intent_iv_day_tzcls_fh = new Intent(this, TzcActivity.class);
                // CLEAR_TOP closes every activity above an existing TzcActivity in this task, this
                // screen included.
                intent_iv_day_tzcls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_day_tzcls_fh);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the activity's array field directly, so its count follows whatever array the field
     * holds when the list asks.
     */
    private class ListViewAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private Context context;

        public ListViewAdapter(Context context) {
            super();
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return array==null?0:array.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the JSON entry; rows fetch their data from
            // the array by position.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = layoutInflater.inflate(R.layout.day_tzc, viewGroup, false);
            }

            TextView tv_day_tzcls_shijian = (TextView)view.findViewById(R.id.tv_day_tzcls_shijian);
            TextView tv_day_tzcls_tizhong = (TextView)view.findViewById(R.id.tv_day_tzcls_tizhong);
            TextView tv_day_tzcls_cankaofanwei_xia = (TextView)view.findViewById(R.id.tv_day_tzcls_cankaofanwei_xia);
            TextView tv_day_tzcls_cankaofanwei_shang = (TextView)view.findViewById(R.id.tv_day_tzcls_cankaofanwei_shang);
            RelativeLayout rllt_day_tzcls = (RelativeLayout) view.findViewById(R.id.rllt_day_tzcls);


            try {

                // Only entries whose itemType is 14 set any text or click listener on the row.
                JSONObject jsonObject = array.getJSONObject(i);

                //取itemType
                int itemType = jsonObject.getIntValue("itemType");
                //判断itemType为体重时;执行
                if (itemType == 14) {
                    //取createTime
                    int createTime = jsonObject.getIntValue("createTime");
                    //把时间戳转化为时间(样式为;HH:mm:ss)
                    Date date = new Date(createTime * 1000L);
                    // createTime holds seconds; the 1000L factor makes the multiply long, since in
                    // int arithmetic any value above 2147483 would overflow. The time of day is
                    // shown in the default time zone.
                    SimpleDateFormat format_shijian = new SimpleDateFormat("HH:mm:ss");
                    tv_day_tzcls_shijian.setText(format_shijian.format(date));


                    // The position is stored as a tag and read once when the listener below is
                    // created, so each listener keeps the index it was bound for.
                    rllt_day_tzcls.setTag(i);
                    rllt_day_tzcls.setOnClickListener(new View.OnClickListener() {
                        String time = null;
                        int res = (int)rllt_day_tzcls.getTag();

                        @Override
                        public void onClick(View view) {

                            switch(view.getId()){
                                case R.id.rllt_day_tzcls:

                                    try {
                                        // createTime is re-read as a String at click time; if the
                                        // lookup fails, time stays null and the next screen
                                        // receives a null extra.
                                        JSONObject json = (JSONObject)array.get(res);
                                        time = json.getString("createTime");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    Intent intent_rllt_day_tzcls = new Intent(DayTzcActivity.this,OnceTzcActivity.class);
                                    intent_rllt_day_tzcls.putExtra("DayTZCtime", time);
                                    startActivity(intent_rllt_day_tzcls);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                    //取value
                    Double value = jsonObject.getDouble("value");
                    // fastjson returns null for an absent key, so a missing value shows as "0.0".
                    if (value == null) {
                        value = 0.0;
                    }
                    tv_day_tzcls_tizhong.setText(value+"");


                    //取maxValue
                    String maxValue = jsonObject.getString("maxValue");
                    // Missing range bounds show as "---".
                    if (maxValue == null) {
                        maxValue = "---";
                    }
                    tv_day_tzcls_cankaofanwei_shang.setText(maxValue);

                    //取minValue
                    String minValue = jsonObject.getString("minValue");
                    if (minValue == null) {
                        minValue = "---";
                    }
                    tv_day_tzcls_cankaofanwei_xia.setText(minValue);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    @SuppressWarnings("all")

    public void read_mima_day_tzc(String total_shoujihao_day_tzc) {
        // 读取SharedPreferences，文件名为"mima"，存取模式为私有模式
        SharedPreferences sharedPreferences = getSharedPreferences("mima", MODE_PRIVATE);
        // The passed value is only the default used when "account" is absent from the "mima"
        // store.
        read_shoujihao_day_tzc = sharedPreferences.getString("account", total_shoujihao_day_tzc);
    }

    public void read_token_day_tzc(String token_day_tzc) {
        // 读取SharedPreferences，文件名为"token"，存取模式为私有模式
        SharedPreferences sharedPreferences = getSharedPreferences("token", MODE_PRIVATE);
        read_token_day_tzc = sharedPreferences.getString("token", token_day_tzc);
    }

    /**
     * Passes each field's current value, null on a new activity, as its own default.
     */
    private void read_duqu_day_tzc() {
        read_mima_day_tzc(read_shoujihao_day_tzc);
        read_token_day_tzc(read_token_day_tzc);
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen; the start then brings TzcActivity forward with CLEAR_TOP, as
        // the layout's back button does.
        super.onBackPressed();
        Intent intent_iv_day_tzcls_fh = new Intent(this, TzcActivity.class);
        intent_iv_day_tzcls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_day_tzcls_fh);
        finish();
    }
}
