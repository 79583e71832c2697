/*
 * Shows ear-thermometer history as a list, plus a text block of health suggestions, all filled
 * from three asynchronous server requests. onCreate loads the saved account and token. It then
 * sends a history request and a per-day extremes request through HttpPost, and a suggestion
 * request through OkHttp. Each reply reaches a Handler on the main thread, which parses it into a
 * field or view. The list adapter is built only once both the history and extremes arrays are set,
 * and row i joins entry i of each. Tapping a row opens DayEwjActivity with that row's createTime.
 */
package com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_ewenji.activity;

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
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_ewenji.ewj_day.activity.DayEwjActivity;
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

public class EwjActivity extends AppCompatActivity implements View.OnClickListener{
    private String read_shoujihao_ewj;//  帐号
    private String read_token_ewj;// token
    /**
     * Found in onCreate before any request is sent, so mHandler can write the suggestions into it
     * whenever that reply arrives.
     */
    private TextView health_advic_hwjtv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ewj);
        health_advic_hwjtv= (TextView) findViewById(R.id.health_advic_hwjtv);
        findObject();
        // Must follow findObject, which sets the token and account fields that this request reads.
        getHealthySuggetInfo();
    }
    // 耳温计历史记录
    private void findObject()
    {
        // 返回键
        ImageView iv_ewjls_fh = (ImageView) findViewById(R.id.iv_ewjls_fh);
        iv_ewjls_fh.setOnClickListener(this);
        // Has to run before the two request builders, which copy the token and mobile fields into
        // their bodies when called.
        read_duqu_ewj(); // 读取账号和token
        json_tiaojian_ewj();// 请求条件
        json_jizhi_ewj();
    }
    // 两组数据都到齐后设置adapter
    private void findAdapter() {
        // Both reply handlers call this, so only the later of the two replies builds the list. If
        // either reply fails to parse, its array stays null and no adapter is set. Each qualifying
        // call makes a fresh adapter that reads the two array fields live.
        if(array_jizhi_ewj !=null && array_tiaojian_ewj !=null) {
            // 历史记录
            ListView lv_ewjls = (ListView) findViewById(R.id.lv_ewjls);
            ListViewAdapter listViewAdapter_ewj = new ListViewAdapter(this);
            lv_ewjls.setAdapter(listViewAdapter_ewj);
            listViewAdapter_ewj.notifyDataSetChanged();
        }
    }
    // 请求json数据
    com.alibaba.fastjson.JSONArray array_jizhi_ewj,array_tiaojian_ewj;
    private void json_tiaojian_ewj() {
        try {
            JSONObject json_tiaojian_ewj = new JSONObject();
            json_tiaojian_ewj.put("token", read_token_ewj);
            json_tiaojian_ewj.put("mobile", read_shoujihao_ewj);
            // mHandler keeps only suggestions with this same deviceType 8, and getView fills only
            // rows with this itemType 40.
            json_tiaojian_ewj.put("deviceType", 8);// 8代表耳温计
            json_tiaojian_ewj.put("itemType", 40);// 40耳温计测量项
            json_tiaojian_ewj.put("isGroup", true);
            // handler_tiaojian_ewj reads the reply from msg.obj as a String.
            HttpPost.doAsyncPost_zuixin(handler_tiaojian_ewj, json_tiaojian_ewj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void json_jizhi_ewj()
    {
        try {
            JSONObject json_jizhi_ewj = new JSONObject();
            json_jizhi_ewj.put("token", read_token_ewj);
            json_jizhi_ewj.put("mobile", read_shoujihao_ewj);
            json_jizhi_ewj.put("itemType", 40);// 40耳温计测量极值
            // Unlike the history request, this body carries no deviceType or isGroup; its reply
            // goes to handler_jizhi_ewj.
            HttpPost.doAsyncPost_meitianjizhi(handler_jizhi_ewj, json_jizhi_ewj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
        // 历史记录
    Handler handler_tiaojian_ewj = new Handler() {
        // The enclosing Handler is made with the no-argument constructor while the activity is
        // built on the main thread, so it and the other handlers run there and may touch views.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            try {
                // Expects the top-level data to be an array; any exception, including a null
                // reply, is caught and leaves array_tiaojian_ewj as it was.
                JSONObject data = JSON.parseObject(result);
                array_tiaojian_ewj = data.getJSONArray("data");
                findAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    // 每天极值
    Handler handler_jizhi_ewj = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            try {
                JSONObject data = JSON.parseObject(result);
                // Expects data.itemLimitList.list; a missing level makes the chain throw a
                // NullPointerException, which is caught below, and the array stays unset.
                array_jizhi_ewj = data.getJSONObject("data").getJSONObject("itemLimitList").getJSONArray("list");
                findAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("print",result);
        }
    };
    // 耳温计历史记录 适配
    private class ListViewAdapter extends BaseAdapter {

        String createTime;
        private Context context;
        private LayoutInflater layoutInflater;

        public ListViewAdapter(Context context) {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // For example, 5 extremes and 3 history entries give 3 rows; with either array unset
            // there are none.
            if (array_jizhi_ewj!=null && array_tiaojian_ewj!=null) {
                // Row i pairs entry i of both arrays, so only as many rows as the shorter one holds.
                return Math.min(array_jizhi_ewj.size(), array_tiaojian_ewj.size());
            }else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            // getItem and getItemId only echo the position; getView looks up row data by index.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled row when given one and inflates R.layout.ewj only otherwise.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.ewj, viewGroup, false);
            }
            // 耳温计
            TextView tv_ewjls_shijian = (TextView) view.findViewById(R.id.tv_ewjls_shijian);// 时间
            TextView tv_ewjls_wendu = (TextView) view.findViewById(R.id.tv_ewjls_wendu);// 温度
            TextView tv_ewjls_cankaofanwei_xia = (TextView) view.findViewById(R.id.tv_ewjls_cankaofanwei_xia);// 参考范围
            TextView tv_ewjls_cankaofanwei_shang = (TextView) view.findViewById(R.id.tv_ewjls_cankaofanwei_shang);// 参考范围
            TextView tv_ewjls_zuigao = (TextView) view.findViewById(R.id.tv_ewjls_zuigao);// 历史最高
            TextView tv_ewjls_zuidi = (TextView) view.findViewById(R.id.tv_ewjls_zuidi);// 历史最低
            final LinearLayout lnlt_ewjls= (LinearLayout) view.findViewById(R.id.lnlt_ewjls);
            // A recycled view is cleared of its last row's texts and click listener first, so a
            // row that fails the itemType check or throws shows nothing of another.
            for (TextView textView : new TextView[]{tv_ewjls_shijian, tv_ewjls_wendu, tv_ewjls_cankaofanwei_xia,
                    tv_ewjls_cankaofanwei_shang, tv_ewjls_zuigao, tv_ewjls_zuidi}) {
                textView.setText("");
            }
            lnlt_ewjls.setOnClickListener(null);
            try {
                // Row i reads the extremes entry and the history entry at the same index, so the
                // two server lists must be in matching order; fastjson's getIntValue below reads a
                // missing itemType as 0, which leaves the row blank.
                JSONObject jsonObject_jizhi_ewj = array_jizhi_ewj.getJSONObject(i);
                JSONObject jsonObject_tiaojian_ewj = array_tiaojian_ewj.getJSONObject(i);
                // 耳温计
                int itemType = jsonObject_jizhi_ewj.getIntValue("itemType");
                // Only rows whose itemType is 40 are filled; other rows stay blank.
                if (itemType == 40) {
                    createTime = jsonObject_jizhi_ewj.getString("createTime");
                    // String concatenation shows a missing createTime as the text null.
                    tv_ewjls_shijian.setText(""+createTime);
                    // The index is stored on the row layout because the same view is rebound as
                    // rows scroll; the click reads the tag at tap time, so it sees the row last
                    // bound to this view.
                    lnlt_ewjls.setTag(i);
                    lnlt_ewjls.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String EWJtime=null;
                            switch (v.getId()) {
                                case R.id.lnlt_ewjls:
                                {
                                    int res = (Integer) lnlt_ewjls.getTag();
                                    try
                                    {
                                        // If this lookup throws, EWJtime stays null and
                                        // DayEwjActivity is still started, with a null extra.
                                        JSONObject json_EWJ=(JSONObject) array_jizhi_ewj.get(res);
                                        EWJtime=json_EWJ.getString("createTime");
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    Intent intent_ewjls= new Intent(EwjActivity.this, DayEwjActivity.class);
                                    intent_ewjls.putExtra("EWJtime",EWJtime);
                                    startActivity(intent_ewjls);
                                }
                                break;
                            }

                        }
                    });
                    // getString yields null when the key is absent, and the checks below turn that
                    // into ---; this extremes entry fills the highest and lowest columns.
                    Object maxValue = jsonObject_jizhi_ewj.getString("maxValue");
                    if (maxValue==null){
                        maxValue="---";
                    }
                    tv_ewjls_zuigao.setText(maxValue+"");
                    Object minValue=jsonObject_jizhi_ewj.getString("minValue");
                    if (minValue==null){
                        minValue="---";
                    }
                    tv_ewjls_zuidi.setText(minValue+"");
                    // getDouble returns a boxed Double that is null when absent, so a missing
                    // reading shows as 0.0 rather than ---.
                    Object value= jsonObject_tiaojian_ewj.getDouble("value");
                    if (value==null){
                        value=0.0;
                    }
                    tv_ewjls_wendu.setText(value+"");
                    // The reference range comes from the history entry's own maxValue and
                    // minValue, not from the extremes entry used above.
                    Object maxValue_shang= jsonObject_tiaojian_ewj.getString("maxValue");
                    if (maxValue_shang==null){
                        maxValue_shang="---";
                    }
                    tv_ewjls_cankaofanwei_shang.setText(maxValue_shang+"");
                    Object minValue_xia= jsonObject_tiaojian_ewj.getString("minValue");
                    if (minValue_xia==null){
                        minValue_xia="---";
                    }
                    tv_ewjls_cankaofanwei_xia.setText(minValue_xia+"");
                } // 耳温计

            } catch (Exception e) {
                // A failure part way through leaves the fields set before it filled and the rest
                // blank, since all were cleared above.
                e.printStackTrace();
            }
            return view;
        }
    }
    /**
     * 获取我的健康建议
     */
    public void getHealthySuggetInfo() {
        String encryptStr = null;
        try {
            Log.e("print","发送post请求！！");
            // The body is token and mobile as JSON, encrypted by AESOperator and sent as the
            // single form field json.
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("token",read_token_ewj);
            json.put("mobile",read_shoujihao_ewj);
            encryptStr = AESOperator.encrypt(json.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        String url = "https://api.example/healthdata/itemDetail/latestDataList";

        RequestBody body = new FormEncodingBuilder().add("json", encryptStr).build();
        Request request = new Request.Builder().url(url).post(body).tag(url).build();
        OkHttpManager.getInstance().getOkHttpClient().newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // A network failure is only logged, and the suggestion text keeps whatever
                        // it showed.
                        Log.e("print","post请求失败！");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // This runs on an OkHttp worker thread, so the body is handed as a String
                        // to mHandler, which updates the view on the main thread. No status check
                        // is made, so any response body is forwarded for parsing.
                        try {
                            Log.e("print","post请求成功！");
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

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                StringBuffer builder = new StringBuffer();
                String result = (String) msg.obj;
                // Expects a top-level data array; a JSONException from any parse step skips the
                // update entirely.
                org.json.JSONObject json = new org.json.JSONObject(result);
                JSONArray array = json.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    org.json.JSONObject jsonObject = array.getJSONObject(i);
                    // optInt gives 0 when deviceType is missing, so only entries marked 8 add a
                    // line.
                    int deviceType = jsonObject.optInt("deviceType");
                    if (deviceType == 8) {
                        String itemName = jsonObject.optString("itemName");
                        String suggest = jsonObject.optString("suggest");
                        // optString returns an empty string for a missing suggest, so both missing
                        // and empty ones get the default text.
                        if (suggest.isEmpty()) {
                            suggest = "现阶段很健康！";
                        }
                        // Each line is itemName:suggest plus a newline, so the text ends with a
                        // trailing newline when any entry matched; with none, it is set to empty.
                        builder.append(itemName + ":" + suggest + "\n");
                    }
                }
                health_advic_hwjtv.setText(builder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // 返回键
            case R.id.iv_ewjls_fh:
            {
                // No finish here: when AssessActivity is already below in the task, CLEAR_TOP
                // itself removes this screen as one of those above it.
                Intent intent_iv_ewjls_fh = new Intent(this, AssessActivity.class);
                // 清除栈中目标之上的活动
                intent_iv_ewjls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_ewjls_fh);
            }
            break;
            default:
                break;
        }
    }
    // 返回按钮
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen by default; AssessActivity is then brought
        // forward with CLEAR_TOP, as the back icon does.
        super.onBackPressed();
        Intent intent_iv_ewjls_fh = new Intent(this, AssessActivity.class);
        // 清除栈中目标之上的活动
        intent_iv_ewjls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_ewjls_fh);
        finish();
    }
    // 读取账号
    public void read_mima_ewj(String total_shoujihao_ewj)
    {
        // Reads key account from preference file mima and key token from file token, the same
        // files AssessActivity reads; the argument is only the fallback for a missing key.
        SharedPreferences sharedPreferences = getSharedPreferences("mima", Context.MODE_PRIVATE);
        read_shoujihao_ewj = sharedPreferences.getString("account", total_shoujihao_ewj); // 读取出来的账号
    }
    // 读取token
    public void read_token_ewj(String token_ewj)
    {
        SharedPreferences sharedPreferences = getSharedPreferences("token", Context.MODE_PRIVATE);
        read_token_ewj = sharedPreferences.getString("token", token_ewj); // 读取出来的token
    }
    // 账号和token读取
    private void read_duqu_ewj() {
        // Both fields are still null on this first call, so a missing preference leaves them null
        // and the three requests send a null token or mobile.
        read_mima_ewj(read_shoujihao_ewj);
        read_token_ewj(read_token_ewj);
    }
}
