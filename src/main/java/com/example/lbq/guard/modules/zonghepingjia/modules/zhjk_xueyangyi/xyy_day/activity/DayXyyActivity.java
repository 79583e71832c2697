/*
 * Shows one day of readings from the server as a list, one row per measurement time. onCreate
 * wires the back button and loads the saved account and token from SharedPreferences. json() then
 * turns the day named in the intent into begin and end epoch seconds and posts an async query,
 * with dayHandler as the callback. dayHandler flattens the nested "list" array, groups entries
 * that share a createTime into tiaojianMap, and only then calls findAdapter. Each row shows the
 * item type 1 and item type 2 values of one group, with their ranges.
 */
package com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xueyangyi.xyy_day.activity;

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
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xueyangyi.activity.XyyActivity;
import com.example.lbq.guard.net.HttpPost;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DayXyyActivity extends AppCompatActivity implements View.OnClickListener {

    //读取token，手机号用
    private String read_token_day_xyy;
    private String read_shoujihao_day_xyy;
    /**
     * Maps row position (0, 1, 2, ...) to the entries that share one createTime; dayHandler fills
     * it and the adapter reads it directly.
     */
    Map<Integer,List<JSONObject>> tiaojianMap = new HashMap<Integer, List<JSONObject>>();
    /**
     * Raw "list" array from the last response; it stays null until a response parses, and
     * findAdapter and getCount treat null as nothing loaded.
     */
    JSONArray array;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_xyy);

        // Must run after setContentView, since it looks up views in the inflated layout.
        findObject();

    }


    private void findObject() {

        ImageView iv_day_xyyls_fh=(ImageView) findViewById(R.id.iv_day_xyyls_fh);
        iv_day_xyyls_fh.setOnClickListener(this);
        //读取存储的token，手机号
        read_duqu_day_xyy();

        // Runs after the credentials are read, because json() puts them into the request body.
        json();

    }

    private void findAdapter() {
        if(array == null){
            return;
        }
        // A fresh adapter is attached for each response; it holds no data of its own and reads
        // tiaojianMap on every getView.
        ListViewAdapter listViewAdapter=new ListViewAdapter(this);
        ListView lv_day_xyyls=(ListView)findViewById(R.id.lv_day_xyyls);
        lv_day_xyyls.setAdapter(listViewAdapter);
        listViewAdapter.notifyDataSetChanged();


    }

    private void json() {


        //选择历史纪录的返回值
        Intent intent = getIntent();
        // Expected as a yyyyMMdd day string; a missing or differently shaped value makes parse
        // throw below, the catch logs it, and no request is sent.
        String XYYtime = intent.getStringExtra("XYYtime");

        try {
            //开始时间戳计算
            String start_XYYtime=XYYtime+" 00:00:00";
            DateFormat df_start = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            Date  date_start = df_start.parse(start_XYYtime);
            // Parsed in the device's default time zone and divided by 1000 to get epoch seconds;
            // with endTime taken from 23:59:59, the window spans 86399 seconds on a day without a
            // clock change.
            long beginTime = date_start.getTime()/1000;

            //结束时间戳计算
            String end_XYYtime=XYYtime+" 23:59:59";
            DateFormat df_end = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            Date  date_end = df_end.parse(end_XYYtime);
            long endTime = date_end.getTime()/1000;

            // dayHandler expects the reply to carry data.list as an array whose elements are
            // themselves arrays of entries.
            JSONObject json = new JSONObject();
            json.put("token",read_token_day_xyy);
            json.put("mobile",read_shoujihao_day_xyy);
            json.put("deviceType", 1);
            json.put("beginTime", beginTime);
            json.put("endTime",endTime);
            //是否分组，一共6个参数
            json.put("isGroup", true);

            //请求查询服务器
            HttpPost.doAsyncPost_tiaojianchaxun(dayHandler, json.toString());

        } catch (Exception e) {
            // A parse or request-setup failure is only logged, and the screen stays empty.
            e.printStackTrace();
        }
    }


    /**
     * Row adapter over tiaojianMap; getItem and getItemId only echo the position, because getView
     * looks up its group by position itself.
     */
    private class ListViewAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private Context context;

        public ListViewAdapter(Context context) {

            this.context=context;
            this.layoutInflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Counts groups, not raw entries, and returns 0 before a response arrives.
            return array == null ? 0 : tiaojianMap.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {


            //调整到页面的xml
            if (view == null) {
                // Inflates only when no recycled row is offered; a recycled row keeps its old
                // text, hence the clearing below.
                view = layoutInflater.inflate(R.layout.day_xyy, viewGroup, false);
            }

            //新建实例
            TextView tv_day_xyyls_shijian=(TextView) view.findViewById(R.id.tv_day_xyyls_shijian);
            TextView tv_day_xyyls_xueyang=(TextView) view.findViewById(R.id.tv_day_xyyls_xueyang);
            TextView tv_day_xyyls_xinlv=(TextView) view.findViewById(R.id.tv_day_xyyls_xinlv);

            TextView tv_day_xyyls_cankaofanwei_xuyang_xia=(TextView) view.findViewById(R.id.tv_day_xyyls_cankaofanwei_xuyang_xia);
            TextView tv_day_xyyls_cankaofanwei_xueyang_shang=(TextView) view.findViewById(R.id.tv_day_xyyls_cankaofanwei_xueyang_shang);
            TextView tv_day_xyyls_cankaofanwei_xinlv_xia=(TextView) view.findViewById(R.id.tv_day_xyyls_cankaofanwei_xinlv_xia);
            TextView tv_day_xyyls_cankaofanwei_xinlv_shang=(TextView) view.findViewById(R.id.tv_day_xyyls_cankaofanwei_xinlv_shang);
            //复用的行先清空，缺少的检测项不显示别的时间的值
            for (TextView textView : new TextView[]{tv_day_xyyls_shijian, tv_day_xyyls_xueyang, tv_day_xyyls_xinlv,
                    tv_day_xyyls_cankaofanwei_xuyang_xia, tv_day_xyyls_cankaofanwei_xueyang_shang,
                    tv_day_xyyls_cankaofanwei_xinlv_xia, tv_day_xyyls_cankaofanwei_xinlv_shang}) {
                textView.setText("");
            }


            try {



                // Positions run from 0 to getCount()-1, which matches the gap-free keys written in
                // dayHandler.
                List<JSONObject> jsonObjects = tiaojianMap.get(i);
                //遍历同一时间的所有检测项
                for(JSONObject temptiaojian: jsonObjects) {

                    //项目类型
                    int itemType = temptiaojian.getIntValue("itemType");
                    //检测值预留
                    Double value = temptiaojian.getDouble("value");
                    // A missing value is shown as 0.0 rather than left blank; missing range bounds
                    // below are shown as ---.
                    if (value == null) {
                        value = 0.0d;
                    }

                    //范围上限
                    String maxValue = temptiaojian.getString("maxValue");
                    if (maxValue == null) {
                        maxValue = "---";
                    }
                    //范围下限
                    String minValue = temptiaojian.getString("minValue");
                    if (minValue == null) {
                        minValue = "---";
                    }
                    // Only type 1 carries the row's time, so a group without a type 1 entry shows
                    // a blank time; if a group holds two entries of one type, the later one
                    // overwrites the earlier.
                    if (itemType==1){
                        int createTime = temptiaojian.getIntValue("createTime");
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                        // createTime is in seconds, and multiplying by 1000L widens it to long
                        // before scaling, so the millisecond value cannot overflow int; the time
                        // is formatted in the default time zone.
                        String tempTime = simpleDateFormat.format(createTime * 1000L);
                        tv_day_xyyls_shijian.setText( tempTime+ "");
                        tv_day_xyyls_xueyang.setText(value+"");
                        tv_day_xyyls_cankaofanwei_xueyang_shang.setText(maxValue);
                        tv_day_xyyls_cankaofanwei_xuyang_xia.setText(minValue);
                    }
                    // Any itemType other than 1 or 2 is ignored.
                    if (itemType==2){
                        tv_day_xyyls_xinlv.setText(value+"");
                        tv_day_xyyls_cankaofanwei_xinlv_shang.setText(maxValue);
                        tv_day_xyyls_cankaofanwei_xinlv_xia.setText(minValue);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    //按条件查询
    Handler dayHandler = new Handler() {
        // The Handler is built without a Looper argument, so it is bound to the creating thread's
        // Looper and may update views; msg.obj must be the response body String.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            try {
                JSONObject data = JSON.parseObject(result);
                // A response without data or list throws here and is caught, leaving the list
                // empty.
                array = data.getJSONObject("data").getJSONArray("list");

                List<JSONObject> tempList = new ArrayList<JSONObject>();

                // Flattens the inner arrays into one sequence in server order, which the grouping
                // below depends on.
                for (int i = 0; i < array.size(); i++) {
                    JSONArray jsonArray = array.getJSONArray(i);
                    for (int ii = 0; ii < jsonArray.size(); ii++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(ii);
                        tempList.add(jsonObject);
                    }
                }

                int i = 0;
                int tempTime = 0;
                List<JSONObject> list = null;

                // Groups only consecutive entries with equal createTime: times 100, 100, 160, 100
                // give 0=[a,b], 1=[c], 2=[d]. The null check makes the first entry open a group
                // even when its time is 0.
                for (JSONObject jsonObject : tempList) {
                    int createTime = jsonObject.getIntValue("createTime");
                    if (list != null && tempTime == createTime) {
                        list.add(jsonObject);
                    } else {

                        // The previous group is stored and the index advanced only when a new time
                        // starts, so the keys stay 0..n-1.
                        if (list != null && !list.isEmpty()) {
                            tiaojianMap.put(i, list);
                            i++;
                        }

                        list = new ArrayList<JSONObject>();
                        list.add(jsonObject);
                        tempTime = createTime;
                    }
                }

                // The last group is never closed inside the loop, so it is stored here.
                if (list != null && !list.isEmpty()) {
                    tiaojianMap.put(i, list);
                }
                // The adapter is attached only after tiaojianMap is complete.
                findAdapter();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };




    @Override
    public void onClick(View view) {
        switch(view.getId()){
            // FLAG_ACTIVITY_CLEAR_TOP reuses an XyyActivity already in the task and drops the
            // activities above it, including this one.
            case R.id.iv_day_xyyls_fh://返回
                Intent intent_iv_day_xyyls_fh=new Intent(this,XyyActivity.class);
                intent_iv_day_xyyls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_day_xyyls_fh);
                break;
        }
    }


    //手机号

    public void read_mima_day_xyy(String total_shoujihao_day_xyy) {
        SharedPreferences preferences_day_xyy=getSharedPreferences("mima", Context.MODE_PRIVATE);
        // The current field is passed as the default, so when no "account" is stored the field
        // keeps its prior value, which is null on the first read.
        read_shoujihao_day_xyy=preferences_day_xyy.getString("account",total_shoujihao_day_xyy);
    }

    // token


    public void read_token_day_xyy(String token_day_xyy) {
        SharedPreferences preferences_day_xyy=getSharedPreferences("token",Context.MODE_PRIVATE);
        // Same default rule for "token", which is kept in its own preferences file.
        read_token_day_xyy=preferences_day_xyy.getString("token",token_day_xyy);
    }


    //读取数据

    private void read_duqu_day_xyy() {
        //手机号
        read_mima_day_xyy(read_shoujihao_day_xyy);
        //token
        read_token_day_xyy(read_token_day_xyy);

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The hardware back key returns the same way as the back arrow, and finish() then closes
        // this screen.
        Intent intent_iv_day_xyyls_fh=new Intent(this,XyyActivity.class);
        intent_iv_day_xyyls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_day_xyyls_fh);
        this.finish();

    }
}
