/*
 * Shows one day's readings fetched from the server as a list. onCreate binds the back icon, loads
 * the saved account and token from SharedPreferences, then json() turns the "XTYtime" intent extra
 * into a day span in seconds and posts the query with dayHandler as the callback. The handler
 * stores the response's list in the shared array field and only then builds the adapter, whose
 * rows read from that same field. Both the back icon and the system back key bring XtyActivity to
 * the front.
 */
package com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xuetangyi.xty_day.activity;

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
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xuetangyi.activity.XtyActivity;
import com.example.lbq.guard.net.HttpPost;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DayXtyActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Account loaded from the "mima" preferences; stays null until read_duqu_day_xty runs and is
     * sent as "mobile".
     */
    private String read_shoujihao_day_xty;
    /**
     * Token loaded from the "token" preferences and sent with every query.
     */
    private String read_token_day_xty;
    /**
     * Records of the latest response, written by dayHandler and read by the adapter on each
     * getCount and getView.
     */
    JSONArray array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_xty);
        findObject();
    }

    private void findObject() {
        ImageView iv_day_xtyls_fh= (ImageView) findViewById(R.id.iv_day_xtyls_fh);
        iv_day_xtyls_fh.setOnClickListener(this);//返回键监听

        // Must come before json(), since the request reads both preference fields.
        read_duqu_day_xty();//读取数据
        json();//传值
    }
    /**
     * Called only from dayHandler after array is set; a null array leaves the list empty.
     */
    private void findAdapter() {
        if (array!=null){
            //初始化适配器，把构造方法所需的参数传进去
            DayXtyActivity.ListViewAdapter listViewAdapter = new DayXtyActivity.ListViewAdapter(DayXtyActivity.this);
            ListView lv_day_xtyls = (ListView) findViewById(R.id.lv_day_xtyls);
            lv_day_xtyls.setAdapter(listViewAdapter);
            // A fresh adapter is set per response, so the rows always reflect the latest array.
            listViewAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 访问网络，获取数据
     */
    private void json(){
        // A missing or malformed extra makes the parse throw; it is logged, no request is sent and
        // the list stays empty.
        try {
            // the day of the row tapped ("yyyyMMdd"), from its start to its end
            String XTYtime=getIntent().getStringExtra("XTYtime");
            // Seconds since the epoch, using the device's default time zone.
            Long beginTime=new SimpleDateFormat("yyyyMMdd HH:mm:ss").parse(XTYtime+" 00:00:00").getTime()/1000;
            Date date=new SimpleDateFormat("yyyyMMdd HH:mm:ss").parse(XTYtime+" 23:59:59");
            // Same day at 23:59:59, so endTime is always beginTime plus 86399 seconds.
            Long endTime=date.getTime()/1000;

        JSONObject json = new JSONObject();
            json.put("token", read_token_day_xty);
            json.put("mobile", read_shoujihao_day_xty);
            json.put("deviceType", 5);   //监测设备类型
            json.put("itemType",16);   //监测指标类型
            json.put("beginTime",beginTime); //开始时间（秒）
            json.put("endTime",endTime); //结束时间（秒）
            // The reply arrives asynchronously in dayHandler as a String in msg.obj.
            HttpPost.doAsyncPost_tiaojianchaxun(dayHandler, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_day_xtyls_fh://返回键监听
                Intent intent_iv_day_xtyls_fh=new Intent(DayXtyActivity.this,XtyActivity.class);
                // CLEAR_TOP removes activities above an existing XtyActivity in the task instead
                // of stacking a new copy.
                intent_iv_day_xtyls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_day_xtyls_fh);
                break;

        }
    }

    /**
     * 读取sp，上个手机号的值
     */
    public void read_mima_day_xty(String total_shoujihao_day_xty) {
        //context表示当前文本sharedPreferences的上下文环境
        SharedPreferences sharedPreferences = getSharedPreferences("mima", MODE_PRIVATE);
        // The fallback is the argument, which read_duqu_day_xty passes as the field's current
        // value, null on first load.
        read_shoujihao_day_xty=  sharedPreferences.getString("account", total_shoujihao_day_xty);//有name存放数据

    }

    /**
     * 读取sp，上个tokens的值
     */
    public void read_token_day_xty(String token_day_xty) {
        //context表示当前文本sharedPreferences的上下文环境
        SharedPreferences sharedPreferences = getSharedPreferences("token", MODE_PRIVATE);
        // Same pattern as read_mima_day_xty, reading key "token" from the "token" file.
        read_token_day_xty=  sharedPreferences.getString("token", token_day_xty);//有name存放数据

    }

    /**
     * 调用读取sp的方法
     */
    private void read_duqu_day_xty() {
        read_mima_day_xty(read_shoujihao_day_xty);
        read_token_day_xty(read_token_day_xty);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Repeats the back-icon navigation before closing this screen.
        Intent intent_iv_day_xtyls_fh=new Intent(DayXtyActivity.this,XtyActivity.class);
        intent_iv_day_xtyls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_day_xtyls_fh);
        finish();
    }

    //自定义BaseAdapter
    private class ListViewAdapter extends BaseAdapter  {
        private Context context;
        private LayoutInflater layoutInflater;//用于加载列表项布局


        public ListViewAdapter(Context context){
            this.context=context;
            layoutInflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
             // Zero until a response has set array.
             return array == null ? 0 : array.size();//getCount()获得列表的长度
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the record; rows fetch records from array directly.
            return i;//获得索引
        }

        @Override
        public long getItemId(int i) {
            return i;//获得列表的ID
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {


            // Recycled row views are reused; only a null view is inflated.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.day_xty,viewGroup,false);

            }
                TextView tv_day_xtyls_shijian= (TextView) view.findViewById(R.id.tv_day_xtyls_shijian);
                TextView tv_day_xtyls_xuetang= (TextView) view.findViewById(R.id.tv_day_xtyls_xuetang);
                TextView tv_day_xtyls_cankaofanwei_shang= (TextView) view.findViewById(R.id.tv_day_xtyls_cankaofanwei_shang);
                TextView tv_day_xtyls_cankaofanwei_xia= (TextView) view.findViewById(R.id.tv_day_xtyls_cankaofanwei_xia);



            try {
                JSONObject jsonObject = array.getJSONObject(i);
                int itemType = jsonObject.getIntValue("itemType");
                // Only records of item type 16 fill the row's four fields.
                if (itemType==16){
                    int createTime = jsonObject.getIntValue("createTime");
                    // createTime is in seconds; the long literal makes the product long, whereas
                    // in int any value above 2147483 would overflow.
                    Date date=new Date(createTime *1000L);
                    SimpleDateFormat format_shijian=new SimpleDateFormat("HH:mm:ss");
                    tv_day_xtyls_shijian.setText((format_shijian.format(date)));//时间

                    Double value = jsonObject.getDouble("value");//血糖
                    // A missing value is shown as 0.0.
                    if (value == null) {
                        value = 0d;
                    }
                    tv_day_xtyls_xuetang.setText(value + "");

                    String maxValue = jsonObject.getString("maxValue");//上限
                    // Absent bounds are shown as "---".
                    if (maxValue == null) {
                        maxValue = "---";
                    }
                    tv_day_xtyls_cankaofanwei_shang.setText(maxValue);

                    String minValue = jsonObject.getString("minValue");//下限
                    if (minValue == null) {
                        minValue = "---";
                    }
                    tv_day_xtyls_cankaofanwei_xia.setText(minValue);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

    }
    /**
     * Runs on the thread that created the activity, so it may touch the views.
     */
    Handler dayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String result = (String) msg.obj;
            try {
                JSONObject data = JSON.parseObject(result);
                // If "data" is absent the null access throws and is logged, leaving array
                // unchanged; if only "list" is absent array becomes null.
                array=data.getJSONObject("data").getJSONArray("list");

                // Builds the list only after array holds the new records.
                findAdapter();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

}
