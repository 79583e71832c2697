/*
 * Shows one day's records of itemType 40 as a list. On creation it loads the stored account and
 * token, turns the "EWJtime" intent extra (yyyyMMdd) into that day's start and end in epoch
 * seconds, and posts a query through HttpPost. The reply reaches dayHandler on the main thread,
 * which stores data.list in the shared array field and binds ListViewAdapter, whose rows read that
 * field by position. Both the back icon and the system back key return to EwjActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_ewenji.ewj_day.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_ewenji.activity.EwjActivity;
import com.example.lbq.guard.net.HttpPost;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DayEwjActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Null until read_duqu_day_ewj runs, so it has to run before json() copies these credentials
     * into the request.
     */
    private String read_shoujihao_day_ewj;
    private String read_token_day_ewj;

    /**
     * Holds the latest parsed data.list. dayHandler sets it on the main thread and ListViewAdapter
     * reads it by row index.
     */
    JSONArray array;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_ewj);

        findObject();
    }

    private void findObject() {
        ImageView iv_day_ewjls_fh = (ImageView)findViewById(R.id.iv_day_ewjls_fh);
        iv_day_ewjls_fh.setOnClickListener(this);

        // This order is required, because json() reads both credential fields while it builds the
        // body.
        read_duqu_day_ewj();
        json();
    }

    private void json(){
        Intent intent = getIntent();
        String EWJtime = intent.getStringExtra("EWJtime");
        // A null or badly formed extra makes parse throw. The catch below then skips the request
        // and the list stays empty.
        try {
            String start_EWJtime = EWJtime + " " + "00:00:00";
            // Parsing uses the device's default time zone. On a day with no clock change, endTime
            // minus beginTime is 86399 seconds.
            DateFormat df_start = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            Date date_start = df_start.parse(start_EWJtime);
            long beginTime = date_start.getTime() / 1000L;

            String end_EWJtime = EWJtime + " " + "23:59:59";
            DateFormat df_end = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            Date date_end = df_end.parse(end_EWJtime);
            long endTime = date_end.getTime() / 1000L;

            JSONObject json = new JSONObject();
            json.put("token", read_token_day_ewj);
            json.put("mobile", read_shoujihao_day_ewj);
            json.put("deviceType",8);
            json.put("itemType",40);
            json.put("beginTime", beginTime);
            json.put("endTime", endTime);

            // The call returns at once, and the response arrives later as a String in msg.obj on
            // dayHandler.
            HttpPost.doAsyncPost_tiaojianchaxun(dayHandler, json.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The Handler is created while the activity is constructed on the main thread, so
     * handleMessage can touch views. If the body is unparsable or lacks data or list, the
     * exception is caught and nothing is bound.
     */
    Handler dayHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String result=(String) msg.obj;
            try{
                JSONObject data = JSON.parseObject(result);
                array = data.getJSONObject("data").getJSONArray("list");
                Log.e("print","findAdapter: "+array);

                findAdapter();
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Each successful response attaches a new adapter. A null array is only logged.
     */
    private void findAdapter(){
        if (array==null){
            Log.e("print","findAdapter: "+array);
        }
        if (array!=null){
            ListViewAdapter listViewAdapter = new ListViewAdapter(this);
            ListView lv_day_ewjls = (ListView)findViewById(R.id.lv_day_ewjls);
            lv_day_ewjls.setAdapter(listViewAdapter);
            listViewAdapter.notifyDataSetChanged();
        }
    }
    private class ListViewAdapter extends BaseAdapter{

        private Context context;
        private LayoutInflater layoutInflater;

        public ListViewAdapter(Context context) {
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return array==null?0:array.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position rather than the record, and nothing here calls it.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows are reused, so each field below is set again for every bind.
            if (view==null){
                view = layoutInflater.inflate(R.layout.day_ewj, viewGroup, false);
            }

            TextView tv_day_ewjls_shijian = (TextView)view.findViewById(R.id.tv_day_ewjls_shijian);
            TextView tv_day_ewjls_wendu = (TextView)view.findViewById(R.id.tv_day_ewjls_wendu);
            TextView tv_day_ewjls_cankaofanwei_shang = (TextView)view.findViewById(R.id.tv_day_ewjls_cankaofanwei_shang);
            TextView tv_day_ewjls_cankaofanwei_xia = (TextView)view.findViewById(R.id.tv_day_ewjls_cankaofanwei_xia);

            try {
                JSONObject jsonObject = array.getJSONObject(i);
                int itemType = jsonObject.getIntValue("itemType");
                // Only records with itemType 40 fill the row. Other records return the view
                // without setting any text.
                if (itemType==40){
                    int createTime = jsonObject.getIntValue("createTime");

                    // The cast to long comes before the multiply. For example, 1,700,000,000
                    // seconds times 1000 would overflow int arithmetic.
                    Date date = new Date((long)createTime*1000);
                    SimpleDateFormat format_shijian = new SimpleDateFormat("HH:mm:ss");
                    tv_day_ewjls_shijian.setText(format_shijian.format(date));

                    // fastjson returns null for a missing key, so a missing value is shown as 0.0.
                    Double value = jsonObject.getDouble("value");
                    if (value==null){value=0.0;}

                    tv_day_ewjls_wendu.setText(value+"");


                    String maxValue = jsonObject.getString("maxValue");
                    if (maxValue==null){maxValue="---";}
                    tv_day_ewjls_cankaofanwei_shang.setText(maxValue);

                    String minValue = jsonObject.getString("minValue");
                    if (minValue==null){minValue="---";}
                    tv_day_ewjls_cankaofanwei_xia.setText(minValue);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * The argument is only the default used when no "account" key is stored. read_duqu_day_ewj
     * passes the field's current value, which is null on first use.
     */
    public void read_mima_day_ewj(String total_shoujihao_day_ewj) {
        SharedPreferences shared = getSharedPreferences("mima", Context.MODE_PRIVATE);
        read_shoujihao_day_ewj = shared.getString("account", total_shoujihao_day_ewj);
    }
    public void read_token_day_ewj(String token_day_ewj) {
        SharedPreferences shared = getSharedPreferences("token", Context.MODE_PRIVATE);
        read_token_day_ewj = shared.getString("token", token_day_ewj);
    }
    private void read_duqu_day_ewj() {
        read_mima_day_ewj(read_shoujihao_day_ewj);
        read_token_day_ewj(read_token_day_ewj);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_day_ewjls_fh:
                Intent intent_iv_day_ewjls_fh = new Intent(this, EwjActivity.class);
                intent_iv_day_ewjls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_day_ewjls_fh);
                break;
        }
    }

    /**
     * super.onBackPressed already finishes this activity, and then EwjActivity is brought forward
     * with CLEAR_TOP.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent_iv_day_ewjls_fh = new Intent(this, EwjActivity.class);
        intent_iv_day_ewjls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_day_ewjls_fh);
        finish();
    }
}
