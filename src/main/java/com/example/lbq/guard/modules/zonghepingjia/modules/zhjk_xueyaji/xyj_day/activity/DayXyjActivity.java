/*
 * Shows one day's readings as a list, for the day given by the "XYJtime" extra in yyyyMMdd form.
 * On create it reads the saved account and token from SharedPreferences, turns the day into start
 * and end times in epoch seconds, and posts a query through HttpPost. dayHandler gets the response
 * string back. It flattens the nested data.list arrays and groups runs of entries that share a
 * createTime into tiaojianMap under keys 0, 1, 2 and so on. It then attaches the adapter, which
 * draws one row per group.
 */
package com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xueyaji.xyj_day.activity;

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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.lbq.guard.R;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xueyaji.activity.XyjActivity;
import com.example.lbq.guard.net.HttpPost;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener so the back arrow can use the activity itself as its listener;
 * both onClick and onBackPressed lead to XyjActivity.
 */
public class DayXyjActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Starts as null, and that value is passed as the default when no token is saved, so a missing
     * preference leaves it null.
     */
    private String read_token_day_xyj;
    /**
     * Filled the same way from the "account" key of the "mima" preferences, and sent as "mobile".
     */
    private String read_shoujihao_day_xyj;
    /**
     * Holds the raw data.list from the response and stays null until one parses; findAdapter and
     * getCount treat a non-null value as the sign that data has arrived.
     */
    JSONArray array;
    /**
     * Groups of same-time entries, keyed by row position from 0 up with no gaps, so the adapter
     * can look up row i directly.
     */
    Map<Integer,List<JSONObject>> tiaojianMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_xyj);
        findObject();
    }

    /**
     * 获取控件、调用方法区
     */
    private void findObject() {
        ImageView iv_day_xyjls_fh = (ImageView) findViewById(R.id.iv_day_xyjls_fh);
        iv_day_xyjls_fh.setOnClickListener(this);
        // Must run before json(), which copies both fields into the request.
        read_duqu_day_xyj();
        json();
    }

    /**
     * Each call makes a new adapter; it is reached only from dayHandler after tiaojianMap is
     * filled, so the first layout already sees every group.
     */
    private void findAdapter() {
        if (array!=null) {
            ListViewAdapter listViewAdapter = new ListViewAdapter(this);
            ListView lv_day_xyjls = (ListView) findViewById(R.id.lv_day_xyjls);
            lv_day_xyjls.setAdapter(listViewAdapter);
            listViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 调用json方法区
     */

    private void json() {
        Intent intent = getIntent();
        // Expected as yyyyMMdd; if it is missing, the parse below throws, the catch swallows it
        // and no request is sent, so the list stays empty.
        String XYJtime = intent.getStringExtra("XYJtime");

        try {
            String start_XYJtime = XYJtime+" 00:00:00";
            DateFormat df_start = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            Date date_start= df_start.parse(start_XYJtime);
            // Date.getTime is in milliseconds and the range is sent in seconds, hence the division
            // by 1000.
            long beginTime = date_start.getTime()/1000;
            String end_XYJtime = XYJtime+" 23:59:59";

            DateFormat df_end = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            Date date_end= df_end.parse(end_XYJtime);
            // Both bounds use the device's default time zone; on a day without a clock change,
            // endTime - beginTime is 86399.
            long endTime = date_end.getTime()/1000;

            JSONObject json = new JSONObject();
            json.put("token", read_token_day_xyj);
            json.put("mobile", read_shoujihao_day_xyj);
            json.put("deviceType",2);
            json.put("beginTime",beginTime);
            json.put("endTime",endTime);
            json.put("isGroup",true);

            // Returns at once; the result arrives later as a String in dayHandler's msg.obj.
            HttpPost.doAsyncPost_tiaojianchaxun(dayHandler,json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    Handler dayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String)msg.obj;
            try {

                JSONObject data = JSON.parseObject(result);
                // A missing data or list object throws here or on array.size(), and the catch
                // below ends the handler before the adapter is attached.
                array = data.getJSONObject("data").getJSONArray("list");
                List<JSONObject> tempList = new ArrayList<>();
                int i = 0;
                // Each element of list is itself an array; the two loops flatten them in order
                // into tempList.
                for(i = 0;i<array.size();i++){
                    JSONArray jsonArray = array.getJSONArray(i);
                    for (int ii = 0;ii<jsonArray.size();ii++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(ii);
                        tempList.add(jsonObject);
                    }
                }
                List<JSONObject> list = null;
                // Groups only neighbouring entries with equal createTime. For createTimes 100,
                // 100, 160, 100 the map becomes 0 → two entries, 1 → the 160 entry, 2 → the last
                // 100 entry.
                int tempTime = 0;
                i = 0;
                for (JSONObject jsonObject:tempList){
                    int createTime = jsonObject.getIntValue("createTime");
                    // The list!=null test stops a first entry whose createTime is 0 from matching
                    // the starting tempTime.
                    if (list!=null&&tempTime ==createTime){
                        list.add(jsonObject);
                    }else{
                        // The list closed here is never empty, because each new list gets its
                        // first entry at once; i counts up so the keys stay 0..n-1.
                        if (list!=null&&!list.isEmpty())
                            tiaojianMap.put(i++,list);
                        list = new ArrayList<>();
                        list.add(jsonObject);
                        tempTime = createTime;
                    }
                }
                if (list!=null&&!list.isEmpty()) {
                    // The last run is never closed inside the loop, so it is stored here under the
                    // next key.
                    tiaojianMap.put(i, list);
                }
                findAdapter();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };



    /**
     * 控件区
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_day_xyjls_fh://按返回箭头

                Intent intent_iv_day_xyjls_fh = new Intent(DayXyjActivity.this,XyjActivity.class);
                // If XyjActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes the
                // activities above it, this one included.
                intent_iv_day_xyjls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_day_xyjls_fh);

                break;


        }
    }

    /**
     * 读取数据区
     * 读取账号数据
     */
    public void read_mima_day_xyj(String total_shoujihao_day_xyj){
        SharedPreferences shoujihao = null;
        shoujihao = getSharedPreferences("mima", Context.MODE_PRIVATE);
        read_shoujihao_day_xyj = shoujihao.getString("account",total_shoujihao_day_xyj);

    }
    /**
     * 读取token
     */
    public void read_token_day_xyj(String token_day_xyj){
        SharedPreferences token = null;
        token = getSharedPreferences("token",Context.MODE_PRIVATE);
        read_token_day_xyj = token.getString("token",token_day_xyj);

    }
    /**
     * 调用读取方法
     */
    private void read_duqu_day_xyj() {
        read_mima_day_xyj(read_shoujihao_day_xyj);
        read_token_day_xyj(read_token_day_xyj);


    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        // super already finishes this activity; the start below then opens XyjActivity with the
        // same clear-top flag as the back arrow.
        super.onBackPressed();

        Intent intent_iv_day_xyjls_fh = new Intent(DayXyjActivity.this,XyjActivity.class);
        intent_iv_day_xyjls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_day_xyjls_fh);
        finish();

    }

    /**
     * 内部类
     * ListView的数据适配器
     */
    private class ListViewAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater layoutInflater;


        public ListViewAdapter(Context context){
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            // Returns 0 until a response has set array, then one row per group.
            return array==null?0:tiaojianMap.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself; getView reads rows from tiaojianMap by position, not
            // through getItem.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            if (view == null) {
                // Views are recycled. Every field is cleared below, and set only when its item type
                // is present, so a reused row shows nothing left over from another time.
                view = layoutInflater.inflate(R.layout.day_xyj, viewGroup, false);
            }
            TextView tv_day_xyjls_shijian = (TextView)view.findViewById(R.id.tv_day_xyjls_shijian);
            TextView tv_day_xyjls_gaoya = (TextView)view.findViewById(R.id.tv_day_xyjls_gaoya);
            TextView tv_day_xyjls_diya = (TextView)view.findViewById(R.id.tv_day_xyjls_diya);
            TextView tv_day_xyjls_xinlvshuzhi = (TextView)view.findViewById(R.id.tv_day_xyjls_xinlvshuzhi);
            TextView tv_day_xyjls_cankaofanwei_gaoya_shang = (TextView)view.findViewById(R.id.tv_day_xyjls_cankaofanwei_gaoya_shang);
            TextView tv_day_xyjls_cankaofanwei_gaoya_xia = (TextView)view.findViewById(R.id.tv_day_xyjls_cankaofanwei_gaoya_xia);
            TextView tv_day_xyjls_cankaofanwei_diya_shang = (TextView)view.findViewById(R.id.tv_day_xyjls_cankaofanwei_diya_shang);
            TextView tv_day_xyjls_cankaofanwei_diya_xia = (TextView)view.findViewById(R.id.tv_day_xyjls_cankaofanwei_diya_xia);
            TextView tv_day_xyjls_cankaofanwei_xinlv_shang = (TextView)view.findViewById(R.id.tv_day_xyjls_cankaofanwei_xinlv_shang);
            TextView tv_day_xyjls_cankaofanwei_xinlv_xia = (TextView)view.findViewById(R.id.tv_day_xyjls_cankaofanwei_xinlv_xia);
            for (TextView textView : new TextView[]{tv_day_xyjls_shijian, tv_day_xyjls_gaoya, tv_day_xyjls_diya,
                    tv_day_xyjls_xinlvshuzhi, tv_day_xyjls_cankaofanwei_gaoya_shang, tv_day_xyjls_cankaofanwei_gaoya_xia,
                    tv_day_xyjls_cankaofanwei_diya_shang, tv_day_xyjls_cankaofanwei_diya_xia,
                    tv_day_xyjls_cankaofanwei_xinlv_shang, tv_day_xyjls_cankaofanwei_xinlv_xia}) {
                textView.setText("");
            }

            try {
                // itemType 4 also sets the row's time from createTime in seconds, shown as
                // HH:mm:ss in local time. A missing row key throws here and is caught, which
                // leaves the row blank.
                for(JSONObject temptiaojian:tiaojianMap.get(i)){
                    // Only types 4, 3 and 2 fill fields; entries of any other type leave their
                    // fields blank.
                    int itemType = temptiaojian.getIntValue("itemType");
                    // A missing value is shown as 0.0 and a missing bound as ---, so a row never
                    // shows the text null.
                    Double value = temptiaojian.getDouble("value");
                    if (value==null)
                        value = 0.0;
                    String maxValue = temptiaojian.getString("maxValue");
                    if (maxValue==null)
                        maxValue = "---";
                    String minValue = temptiaojian.getString("minValue");
                    if (minValue==null)
                        minValue = "---";

                    if (itemType==4){
                        int createTime = temptiaojian.getIntValue("createTime");
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                        // 1000L makes the product a long; createTime * 1000 in int would overflow
                        // for any time past about 24.8 days after the epoch. For example,
                        // createTime 3600 gives 3600000 ms, shown as 01:00:00 when the default
                        // zone is UTC.
                        String tempTime = simpleDateFormat.format(createTime * 1000L);
                        tv_day_xyjls_shijian.setText(tempTime+"");
                        // Double's text form keeps at least one decimal, so 120 is shown as 120.0.
                        tv_day_xyjls_gaoya.setText(value+"");
                        tv_day_xyjls_cankaofanwei_gaoya_shang.setText(maxValue);
                        tv_day_xyjls_cankaofanwei_gaoya_xia.setText(minValue);
                    }else if (itemType==3){
                        tv_day_xyjls_diya.setText(value+"");
                        tv_day_xyjls_cankaofanwei_diya_shang.setText(maxValue);
                        tv_day_xyjls_cankaofanwei_diya_xia.setText(minValue);
                    }else if (itemType==2) {
                        tv_day_xyjls_cankaofanwei_xinlv_shang.setText(maxValue);
                        tv_day_xyjls_cankaofanwei_xinlv_xia.setText(minValue);
                        tv_day_xyjls_xinlvshuzhi.setText(value+"");
                    }
                }


            } catch (Exception e) {
                // A failure leaves the fields that were cleared above, so the row is returned
                // blank rather than stale.
                e.printStackTrace();
            }
            return view;
        }
    }

}
