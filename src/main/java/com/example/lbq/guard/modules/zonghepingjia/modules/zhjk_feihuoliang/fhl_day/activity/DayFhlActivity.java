/*
 * Shows one day's readings of item type 15 in a list. On creation it loads the saved account and
 * token from shared preferences, turns the day string from the launching intent into a
 * seconds-based begin and end window, and posts a query through HttpPost with dayHandler as the
 * reply target. dayHandler parses the reply's data.list into the shared array field and then
 * builds the adapter, which reads that same field for every row. The back arrow and the back key
 * both return to FhlActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_feihuoliang.fhl_day.activity;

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
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_feihuoliang.activity.FhlActivity;
import com.example.lbq.guard.net.HttpPost;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

// 记录肺活量
public class DayFhlActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Rows of the last parsed reply, set only by dayHandler; until then it is null and the adapter
     * reports zero rows.
     */
    JSONArray array;

    /**
     * Account read from the mima preferences file before the query is built; it stays null if no
     * account key is stored.
     */
    private String read_shoujihao_day_fhl;
    /**
     * Token read from the token preferences file; it stays null if no token key is stored.
     */
    private String read_token_day_fhl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_fhl);
        findObject();
    }

    private void findObject() {
        ImageView iv_day_fhlls_fh= (ImageView) findViewById(R.id.iv_day_fhlls_fh);
        iv_day_fhlls_fh.setOnClickListener(this);
        // The credentials must be loaded before json() runs, because json() copies them into the
        // request.
        read_duqu_day_fhl();
        json();

    }

    /**
     * Expects the intent extra FHLtime as an eight-digit yyyyMMdd day. Appending 00:00:00 and
     * 23:59:59 and dividing the parsed milliseconds by 1000 gives the first and last whole second
     * of that day in the device time zone, 86399 seconds apart on a day with no clock change. A
     * missing or malformed extra throws inside the try, is printed, and no request is sent.
     */
    private void json() {
        Intent intent=getIntent();
        String FHLtime=intent.getStringExtra("FHLtime");
        JSONObject json=null;

        try {
            String  start_FHLtime=FHLtime+" 00:00:00";
            DateFormat df_start=new SimpleDateFormat("yyyyMMdd HH:mm:ss") ;
            Date date_start=df_start.parse(start_FHLtime);
            long beginTime= date_start.getTime()/1000;

            String end_FHLtime=FHLtime+" 23:59:59";
            DateFormat df_end=new SimpleDateFormat("yyyyMMdd HH:mm:ss") ;
            Date date_end=df_end.parse(end_FHLtime);
            long endTime= date_end.getTime()/1000;

            json=new JSONObject();
            json.put("token",read_token_day_fhl);
            json.put("mobile",read_shoujihao_day_fhl);
            // deviceType 4 and itemType 15 select the records, and the adapter shows only rows
            // whose itemType is also 15.
            json.put("deviceType",4);
            json.put("itemType",15);
            json.put("beginTime",beginTime);
            json.put("endTime",endTime);
            // The reply arrives later as a message on dayHandler, with the response body as a
            // String in msg.obj.
            HttpPost.doAsyncPost_tiaojianchaxun(dayHandler,json.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the thread that created the activity, so findAdapter may touch views. A body with no
     * data object throws, and the exception is printed. If only list is missing, array becomes
     * null and findAdapter merely logs it.
     */
    Handler dayHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result=(String) msg.obj;
            try {
                JSONObject data=JSON.parseObject(result);
                array=data.getJSONObject("data").getJSONArray("list");
                findAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds a fresh adapter on every reply. A null array is logged and the list view is left
     * untouched.
     */
    private void findAdapter() {
        if(array==null){
            Log.e("print","findAdapter: "+array);
        }

        if(array!=null) {
            ListViewAdapter listViewAdapter = new ListViewAdapter(DayFhlActivity.this);
            ListView lv_day_fhlls = (ListView) findViewById(R.id.lv_day_fhlls);
            lv_day_fhlls.setAdapter(listViewAdapter);
            listViewAdapter.notifyDataSetChanged();
        }

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_day_fhlls_fh:
                Intent intent_iv_day_fhlls_fh=new Intent(DayFhlActivity.this,FhlActivity.class);
                // CLEAR_TOP brings back an existing FhlActivity in the task by closing the screens
                // above it, this one included, instead of stacking a new copy.
                intent_iv_day_fhlls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_day_fhlls_fh);
                break;
        }
    }

    /**
     * Falls back to the argument when the mima file has no account key. read_duqu_day_fhl passes
     * the field itself, so the fallback is its current value, which is null on the first call.
     */
    public void read_mima_day_fhl(String total_shoujihao_day_fhl){
        SharedPreferences sp=getSharedPreferences("mima", Context.MODE_PRIVATE);
        read_shoujihao_day_fhl=sp.getString("account",total_shoujihao_day_fhl);
    }

    /**
     * Same fallback rule as read_mima_day_fhl, applied to the token key of the token file.
     */
    public void read_token_day_fhl(String token_day_fhl){
        SharedPreferences sp=getSharedPreferences("token",Context.MODE_PRIVATE);
        read_token_day_fhl=sp.getString("token",token_day_fhl);
    }

    private void read_duqu_day_fhl() {
        read_mima_day_fhl(read_shoujihao_day_fhl);
        read_token_day_fhl(read_token_day_fhl);
    }

    //返回键
    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes this activity on the default path. FhlActivity is
        // then started with CLEAR_TOP, as the back arrow does.
        super.onBackPressed();
        Intent intent_iv_day_fhlls_fh=new Intent(DayFhlActivity.this,FhlActivity.class);
        intent_iv_day_fhlls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_day_fhlls_fh);
        finish();
    }

    /**
     * Adapter over the outer array field. getItem and getItemId return the position rather than
     * the JSON row.
     */
    private class ListViewAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private Context context;

        public ListViewAdapter(Context context) {
            this.context=context;
            layoutInflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return array == null ? 0:array.size();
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
            // A row is inflated only when the list has no recycled view to reuse.
            if(view==null){
                view=layoutInflater.inflate(R.layout.day_fhl,viewGroup,false);
            }
            TextView tv_day_fhlls_shijian=(TextView)view.findViewById(R.id.tv_day_fhlls_shijian);
            TextView tv_day_fhlls_feihuoliang=(TextView)view.findViewById(R.id.tv_day_fhlls_feihuoliang);
            TextView tv_day_fhlls_cankaofanwei_shang=(TextView)view.findViewById(R.id.tv_day_fhlls_cankaofanwei_shang);
            TextView tv_day_fhlls_cankaofanwei_xia=(TextView)view.findViewById(R.id.tv_day_fhlls_cankaofanwei_xia);


            try {
                JSONObject jsonObject=array.getJSONObject(i);
                int itemType=jsonObject.getIntValue("itemType");
                // Rows of another item type keep whatever text the recycled view already held.
                if(itemType==15){
                    // createTime is read as int seconds. Multiplying by 1000L widens to long
                    // first, since a value such as 1,700,000,000 times 1000 would overflow int.
                    int createTime=jsonObject.getIntValue("createTime");
                    Date date=new Date(createTime*1000L);
                    SimpleDateFormat format_shijian=new SimpleDateFormat("HH:mm:ss");
                    tv_day_fhlls_shijian.setText(format_shijian.format(date));
                    Double value=jsonObject.getDouble("value");
                    // A missing value shows as 0.0, and missing bounds below show as ---.
                    if(value==null){
                        value=0.0;
                    }
                    tv_day_fhlls_feihuoliang.setText(value+"");
                    String maxValue=jsonObject.getString("maxValue");
                    if(maxValue==null){
                        maxValue="---";
                    }
                    tv_day_fhlls_cankaofanwei_shang.setText(maxValue);
                    String minValue=jsonObject.getString("minValue");
                    if(minValue==null){
                        minValue="---";
                    }
                    tv_day_fhlls_cankaofanwei_xia.setText(minValue);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }
    }
}
