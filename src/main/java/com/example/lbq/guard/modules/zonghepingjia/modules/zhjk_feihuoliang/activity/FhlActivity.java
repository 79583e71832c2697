/*
 * Shows a list of itemType 15 records built from two separate server replies, plus a block of
 * health suggestions. findObject loads the stored account and token and then fires two
 * asynchronous queries. One reply (data.itemLimitList.list) lands in array_jizhi_fhl and the other
 * (the data array) in array_tiaojian_fhl. Each handler calls findAdapter, which binds the ListView
 * only after both arrays exist. Row i pairs element i of each array, and tapping a row opens
 * DayFhlActivity with that row's createTime as "FHLtime". getHealthySuggetInfo then sends an
 * AES-encrypted request through OkHttp, and mHandler writes suggestions for deviceType 4 into
 * health_advic_fhtv.
 */
package com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_feihuoliang.activity;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.lbq.guard.R;
import com.example.lbq.guard.down.OkHttpManager;
import com.example.lbq.guard.modules.zonghepingjia.activity.AssessActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_feihuoliang.fhl_day.activity.DayFhlActivity;
import com.example.lbq.guard.net.HttpPost;
import com.example.lbq.guard.widget.AESOperator;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class FhlActivity extends AppCompatActivity implements View.OnClickListener{

    private String read_shoujihao_fhl;
    private String read_token_fhl;
    private TextView health_advic_fhtv;

    /**
     * Each array is set only by its own handler on the main thread. The list needs both to be
     * non-null.
     */
    com.alibaba.fastjson.JSONArray array_jizhi_fhl;
    com.alibaba.fastjson.JSONArray array_tiaojian_fhl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fhl);

        health_advic_fhtv = (TextView) findViewById(R.id.health_advic_fhtv);
        findObject();

        // Has to come after findObject, because it reads the credential fields that findObject
        // loads.
        getHealthySuggetInfo();
    }

    private void findObject() {
        ImageView iv_fhlls_fh = (ImageView)findViewById(R.id.iv_fhlls_fh);

        iv_fhlls_fh.setOnClickListener(this);

        read_duqu_fhl();
        // The two requests run at the same time and may reply in either order. findAdapter waits
        // until both arrays are set.
        json_tiaojian_fhl();
        json_jizhi_fhl();
    }

    private void findAdapter(){
        // Only the second handler to succeed gets past this check. If either request fails, no
        // adapter is attached.
        if (array_jizhi_fhl!=null && array_tiaojian_fhl!=null){
            ListView lv_fhlls = (ListView)findViewById(R.id.lv_fhlls);

            ListViewAdapter listViewAdapter_fhl = new ListViewAdapter(this);
            lv_fhlls.setAdapter(listViewAdapter_fhl);
            listViewAdapter_fhl.notifyDataSetChanged();
        }
    }
    private class ListViewAdapter extends BaseAdapter {

        String createTime;
        private Context context;
        private LayoutInflater layoutInflater;

        public ListViewAdapter(Context context) {
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Math.min keeps index i valid in both arrays. For example, sizes 7 and 5 give 5 rows.
            return array_jizhi_fhl==null || array_tiaojian_fhl==null?0:Math.min(array_jizhi_fhl.size(), array_tiaojian_fhl.size());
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
            if (view==null){
                view = layoutInflater.inflate(R.layout.fhl, viewGroup, false);
            }

            TextView tv_fhlls_shijian = (TextView)view.findViewById(R.id.tv_fhlls_shijian);
            TextView tv_fhlls_feihuoliang = (TextView)view.findViewById(R.id.tv_fhlls_feihuoliang);
            TextView tv_fhlls_cankaofanwei_xia = (TextView)view.findViewById(R.id.tv_fhlls_cankaofanwei_xia);
            TextView tv_fhlls_cankaofanwei_shang = (TextView)view.findViewById(R.id.tv_fhlls_cankaofanwei_shang);
            TextView tv_fhlls_zuigao = (TextView)view.findViewById(R.id.tv_fhlls_zuigao);
            TextView tv_fhlls_zuidi = (TextView)view.findViewById(R.id.tv_fhlls_zuidi);

            LinearLayout lnlt_fhlls = (LinearLayout) view.findViewById(R.id.lnlt_fhlls);

            try {
                JSONObject jsonObject_jizhi_fhl = array_jizhi_fhl.getJSONObject(i);
                JSONObject jsonObject_tiaojian_fhl = array_tiaojian_fhl.getJSONObject(i);
                int itemType = jsonObject_jizhi_fhl.getIntValue("itemType");
                // The itemType check reads only the jizhi record. The matching tiaojian record is
                // used without its own check.
                if (itemType==15){
                    // createTime is kept as the server's string. The adapter field is overwritten
                    // on every bind.
                    createTime = jsonObject_jizhi_fhl.getString("createTime");
                    tv_fhlls_shijian.setText(""+createTime);


                    // The tag records the position of the current bind. A recycled view therefore
                    // opens the record it shows now, not the one it first displayed.
                    lnlt_fhlls.setTag(i);
                    lnlt_fhlls.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String time = null;
                            switch (v.getId()){
                                case R.id.lnlt_fhlls:
                                    // Reads the tag from this row's own layout, which is the same
                                    // view the listener was set on.
                                    int res = (int) lnlt_fhlls.getTag();
                                    try {
                                        // If this lookup fails, time stays null and DayFhlActivity
                                        // still starts with a null "FHLtime".
                                        JSONObject jsonObject = (JSONObject) array_jizhi_fhl.get(res);
                                        time = jsonObject.getString("createTime");
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }

                                    Intent intent_lnlt_fhlls = new Intent(FhlActivity.this, DayFhlActivity.class);
                                    intent_lnlt_fhlls.putExtra("FHLtime", time);
                                    startActivity(intent_lnlt_fhlls);
                                    break;
                            }
                        }
                    });

                    // Highest and lowest come from the jizhi record. The value and reference range
                    // below come from the tiaojian record at the same index.
                    String maxValue_zuigao = jsonObject_jizhi_fhl.getString("maxValue");
                    if (maxValue_zuigao==null){maxValue_zuigao="---";}
                    tv_fhlls_zuigao.setText(maxValue_zuigao);

                    String minValue_zuidi = jsonObject_jizhi_fhl.getString("minValue");
                    if (minValue_zuidi==null){minValue_zuidi="---";}
                    tv_fhlls_zuidi.setText(minValue_zuidi);

                    // A missing value shows as 0.0, and missing limits show as "---".
                    Double value = jsonObject_tiaojian_fhl.getDouble("value");
                    if (value==null){value=0.0;}
                    tv_fhlls_feihuoliang.setText(value+"");

                    String maxValue = jsonObject_tiaojian_fhl.getString("maxValue");
                    if (maxValue==null){maxValue="---";}
                    tv_fhlls_cankaofanwei_shang.setText(maxValue);

                    String minValue = jsonObject_tiaojian_fhl.getString("minValue");
                    if (minValue==null){minValue="---";}
                    tv_fhlls_cankaofanwei_xia.setText(minValue);

                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return view;
        }

    }

    private void json_tiaojian_fhl(){
        try {
            JSONObject json_tiaojian_fhl = new JSONObject();
            json_tiaojian_fhl.put("token", read_token_fhl);
            json_tiaojian_fhl.put("mobile", read_shoujihao_fhl);
            json_tiaojian_fhl.put("deviceType",4);
            json_tiaojian_fhl.put("itemType",15);
            // Unlike the jizhi query, this request also sends deviceType 4 and isGroup true.
            json_tiaojian_fhl.put("isGroup", true);

            HttpPost.doAsyncPost_zuixin(handler_tiaojian_fhl, json_tiaojian_fhl.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    Handler handler_tiaojian_fhl = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String result=(String) msg.obj;
            try{
                JSONObject data = JSON.parseObject(result);
                // The data field must be a JSON array. Otherwise the exception is caught and the
                // array stays null.
                array_tiaojian_fhl = data.getJSONArray("data");

                findAdapter();
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void json_jizhi_fhl(){
        try {
            JSONObject json_jizhi_fhl = new JSONObject();
            json_jizhi_fhl.put("token", read_token_fhl);
            json_jizhi_fhl.put("mobile", read_shoujihao_fhl);
            json_jizhi_fhl.put("itemType",15);

            HttpPost.doAsyncPost_meitianjizhi(handler_jizhi_fhl, json_jizhi_fhl.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    Handler handler_jizhi_fhl = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String result=(String) msg.obj;
            try{
                JSONObject data = JSON.parseObject(result);
                // If any level of data.itemLimitList.list is missing, the exception is caught and
                // array_jizhi_fhl keeps its previous value.
                array_jizhi_fhl = data.getJSONObject("data").getJSONObject("itemLimitList").getJSONArray("list");

                findAdapter();
            }catch(Exception e) {
                e.printStackTrace();
            }
            Log.e("print",result);
        }
    };
    /**
     * The stored "account" value wins, and the argument is only a fallback for when that key is
     * absent.
     */
    public void read_mima_fhl(String total_shoujihao_fhl) {
        SharedPreferences shared = getSharedPreferences("mima", Context.MODE_PRIVATE);
        read_shoujihao_fhl = shared.getString("account", total_shoujihao_fhl);
    }
    public void read_token_fhl(String token_fhl) {
        SharedPreferences shared = getSharedPreferences("token", Context.MODE_PRIVATE);
        read_token_fhl = shared.getString("token", token_fhl);
    }
    private void read_duqu_fhl() {
        read_mima_fhl(read_shoujihao_fhl);
        read_token_fhl(read_token_fhl);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_fhlls_fh:
                Intent intent_iv_fhlls_fh = new Intent(this, AssessActivity.class);
                intent_iv_fhlls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_fhlls_fh);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent_iv_fhlls_fh = new Intent(this, AssessActivity.class);
        intent_iv_fhlls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_fhlls_fh);
        finish();
    }

    /**
     * The token and mobile are built with org.json, encrypted by AESOperator, and posted as the
     * single form field "json". If encryption throws, encryptStr stays null.
     */
    public void getHealthySuggetInfo() {

        String encryptStr = null;
        try {
            Log.e("print", "发送post请求！！");

            org.json.JSONObject json = new org.json.JSONObject();
            json.put("token", read_token_fhl);
            json.put("mobile", read_shoujihao_fhl);
            encryptStr = AESOperator.encrypt(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://health.example/healthdata/itemDetail/latestDataList";

        RequestBody body = new FormEncodingBuilder()
                .add("json", encryptStr)
                .build();

        // The request's tag is set to the URL.
        Request request = new Request.Builder().url(url).post(body).tag(url).build();

        // OkHttp runs these callbacks off the main thread. The body string is therefore passed to
        // mHandler to update the TextView. On failure only a log line is written and the advice
        // text is left unchanged.
        OkHttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("print", "post请求失败！");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    Log.e("print", "post请求成功！");
                    // The response body can be read only once, so the string is captured here.
                    String result = response.body().string();
                    Message message = new Message();
                    message.obj = result;
                    mHandler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Builds one line per deviceType 4 entry, shaped "itemName:suggest" plus a newline. For
     * example, two matching entries give two lines with a trailing newline. On a JSONException the
     * TextView keeps its earlier text.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                StringBuffer builder = new StringBuffer();
                String result = (String) msg.obj;
                JSONArray array = new org.json.JSONObject(result).getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    org.json.JSONObject jsonObject = array.getJSONObject(i);
                    // optInt returns 0 for a missing key, so entries without deviceType are
                    // skipped.
                    int deviceType = jsonObject.optInt("deviceType");

                    if (deviceType == 4) {
                        String itemName = jsonObject.optString("itemName");
                        String suggest = jsonObject.optString("suggest");
                        // optString returns "" for a missing key, so a missing suggestion also
                        // gets the default sentence.
                        if (suggest.isEmpty())
                            suggest = "现阶段很健康！";
                        builder.append(itemName + ":" + suggest + "\n");
                    }
                }
                health_advic_fhtv.setText(builder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
