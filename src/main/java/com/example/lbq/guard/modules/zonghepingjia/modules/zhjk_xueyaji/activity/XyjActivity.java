/*
 * Shows a list of grouped device-type-2 readings with reference ranges and per-date highs and
 * lows, plus a block of health suggestions. onCreate reads the saved account and token, then
 * starts three asynchronous requests. Replies to the two HttpPost requests go to
 * handler_tiaojian_xyj and handler_jizhi_xyj, and the reply to the encrypted OkHttp POST goes to
 * mHandler. The first two handlers group their records into tiaojianMap and jizhiMap, and each
 * calls findAdapter, which attaches ListViewAdapter only once both arrays are set, so the list
 * appears after the later of the two replies. Tapping a row opens DayXyjActivity with that row's
 * date.
 */
package com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xueyaji.activity;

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
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xueyaji.xyj_day.activity.DayXyjActivity;
import com.example.lbq.guard.net.HttpPost;
import com.example.lbq.guard.widget.AESOperator;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class XyjActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Raw record arrays from the two replies; findAdapter and getCount treat null as not yet
     * loaded.
     */
    com.alibaba.fastjson.JSONArray array_jizhi_xyj;
    com.alibaba.fastjson.JSONArray array_tiaojian_xyj;
    /**
     * Keyed by the createTime string of each run of records; getView looks groups up with a
     * yyyyMMdd date, so a key matches only when createTime has that form.
     */
    Map<String, List<JSONObject>> jizhiMap = new HashMap();
    /**
     * Keyed 0, 1, 2 and so on in reply order, so list position i maps straight to group i;
     * getCount returns its size.
     */
    Map<Integer, List<JSONObject>> tiaojianMap = new HashMap();
    private String read_shoujihao_xyj;
    private String read_token_xyj;
    private TextView health_advic_xyjtv;
    /**
     * Created on the main thread while the activity is constructed, so its messages run on the
     * main thread, which lets findAdapter touch views.
     */
    Handler handler_tiaojian_xyj = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reply body is expected as a String in msg.obj.
            String result = (String) msg.obj;
            try {
                JSONObject data = JSON.parseObject(result);
                array_tiaojian_xyj = data.getJSONArray("data");
                List<JSONObject> tempList = new ArrayList<>();
                int i = 0;
                for (i = 0; i < array_tiaojian_xyj.size(); i++) {
                    JSONObject jsonObject = array_tiaojian_xyj.getJSONObject(i);
                    tempList.add(jsonObject);
                }
                // Splits the records into runs of consecutive entries sharing one int createTime.
                // Example: createTimes 100, 100, 200, 100 give groups 0:[a,b], 1:[c], 2:[d],
                // because a repeated time that is not adjacent starts a new group.
                int tempTime = 0;
                List<JSONObject> list = null;
                i = 0;
                Iterator<JSONObject> it = tempList.iterator();
                while (it.hasNext()) {
                    JSONObject jsonObject = it.next();
                    int createTime = jsonObject.getIntValue("createTime");

                    // Same time as the current run: extend the run and skip the flush below.
                    if (list != null && tempTime == createTime) {
                        list.add(jsonObject);
                        continue;
                    } else if (list != null && !list.isEmpty()) {
                        tiaojianMap.put(i, list);
                        i = i + 1;
                    }

                    list = new ArrayList<>();
                    list.add(jsonObject);
                    tempTime = createTime;
                }

                // The last run is never flushed inside the loop, so it is stored here; an empty
                // data array leaves the map untouched.
                if (list != null && !list.isEmpty()) {
                    tiaojianMap.put(i, list);
                }
                // Either reply may arrive first; findAdapter builds the list only once both arrays
                // are present.
                findAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    Handler handler_jizhi_xyj = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            try {
                JSONObject data = JSON.parseObject(result);
                // Records come from data.itemLimitList.list. If a level is missing, the chain
                // throws and the catch below absorbs it, leaving array_jizhi_xyj as it was.
                array_jizhi_xyj = data.getJSONObject("data").getJSONObject("itemLimitList").getJSONArray("list");
                List<JSONObject> tempList = new ArrayList<>();
                for (int i = 0; i < array_jizhi_xyj.size(); i++) {
                    JSONObject jsonObject = array_jizhi_xyj.getJSONObject(i);
                    tempList.add(jsonObject);
                }

                // Same run grouping as the other handler, but keyed by the createTime string
                // itself, so a later run with an already used key replaces the earlier run.
                String tempTime = "";
                List<JSONObject> list = null;
                Iterator<JSONObject> it = tempList.iterator();
                while (it.hasNext()) {
                    JSONObject jsonObject = it.next();
                    String createTime = jsonObject.getString("createTime");
                    if (list != null && tempTime.equals(createTime)) {
                        list.add(jsonObject);
                        continue;
                    } else if (list != null && !list.isEmpty()) {
                        jizhiMap.put(tempTime, list);
                    }

                    list = new ArrayList<>();
                    list.add(jsonObject);
                    tempTime = createTime;
                }

                if (list != null && !list.isEmpty()) {
                    jizhiMap.put(tempTime, list);
                }
                findAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Logs the raw reply whether or not parsing succeeded.
            Log.e("print", result);
        }
    };
    /**
     * Receives the latest-data reply from getHealthySuggetInfo and builds one line
     * "itemName:suggest" per entry with deviceType 2, using a fixed message when suggest is empty,
     * then shows all lines in health_advic_xyjtv.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                StringBuffer builder = new StringBuffer();
                String result = (String) msg.obj;
                JSONArray array = new org.json.JSONObject(result).getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    org.json.JSONObject jsonObject = array.getJSONObject(i);
                    // optInt yields 0 when deviceType is missing, so such entries are skipped.
                    if (jsonObject.optInt("deviceType") == 2) {
                        String itemName = jsonObject.optString("itemName");
                        String suggest = jsonObject.optString("suggest");
                        if (suggest.isEmpty()) {
                            suggest = "现阶段很健康！";
                        }
                        builder.append(itemName + ":" + suggest + "\n");

                    }
                }
                health_advic_xyjtv.setText(builder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xyj);
        health_advic_xyjtv = (TextView) findViewById(R.id.health_advic_xyjtv);

        // findObject must run first because it loads the token and mobile that
        // getHealthySuggetInfo reads.
        findObject();
        getHealthySuggetInfo();
    }

    private void findObject() {
        ImageView iv_xyjls_fh = (ImageView) findViewById(R.id.iv_xyjls_fh);
        iv_xyjls_fh.setOnClickListener(this);
        // Credentials are loaded before either request body is built, since both bodies copy the
        // fields at call time.
        read_duqu_xyj();
        json_tiaojian_xyj();
        json_jizhi_xyj();
    }

    private void findAdapter() {
        // Both arrays being non-null means both replies parsed; each call creates a fresh adapter
        // over the shared maps.
        if (array_jizhi_xyj != null && array_tiaojian_xyj != null) {
            ListView lv_xyjls = (ListView) findViewById(R.id.lv_xyjls);
            ListViewAdapter listViewAdapter_xyj = new ListViewAdapter(this);
            lv_xyjls.setAdapter(listViewAdapter_xyj);
            listViewAdapter_xyj.notifyDataSetChanged();
        }
    }

    private void json_tiaojian_xyj() {
        try {
            JSONObject json_tiaojian_xyj = new JSONObject();
            json_tiaojian_xyj.put("token", read_token_xyj);
            json_tiaojian_xyj.put("mobile", read_shoujihao_xyj);
            // deviceType 2 is the same device filter that mHandler applies to the suggestion
            // reply.
            json_tiaojian_xyj.put("deviceType", 2);
            json_tiaojian_xyj.put("isGroup", true);

            HttpPost.doAsyncPost_zuixin(handler_tiaojian_xyj, json_tiaojian_xyj.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void json_jizhi_xyj() {
        try {
            JSONObject json_jizhi_xyj = new JSONObject();
            json_jizhi_xyj.put("token", read_token_xyj);
            json_jizhi_xyj.put("mobile", read_shoujihao_xyj);
            json_jizhi_xyj.put("deviceType", 2);
            HttpPost.doAsyncPost_meitianjizhi(handler_jizhi_xyj, json_jizhi_xyj.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_xyjls_fh:
                Intent intent_iv_xyjls_fh = new Intent(this, AssessActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an AssessActivity already in the task and closes
                // the activities above it, this one included.
                intent_iv_xyjls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_xyjls_fh);
                break;
        }
    }


    /**
     * The argument is only the fallback when the mima preferences have no account key.
     */
    public void read_mima_xyj(String total_shoujihao_xyj) {
        SharedPreferences pref_xyj = getSharedPreferences("mima", MODE_PRIVATE);
        read_shoujihao_xyj = pref_xyj.getString("account", total_shoujihao_xyj);
    }

    public void read_token_xyj(String token_xyj) {
        SharedPreferences pref_xyj = getSharedPreferences("token", MODE_PRIVATE);
        read_token_xyj = pref_xyj.getString("token", token_xyj);
    }

    private void read_duqu_xyj() {
        // The current fields are passed as fallbacks. On first use they are null, so missing
        // preferences leave both fields null.
        read_mima_xyj(read_shoujihao_xyj);
        read_token_xyj(read_token_xyj);
    }

    //ListView适配器
    private class ListViewAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater layoutInflater;

        public ListViewAdapter(Context context) {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Zero rows until both replies are in, so getView never runs against half-filled maps.
            if (array_jizhi_xyj == null || array_tiaojian_xyj == null) {
                return 0;
            } else {
                return tiaojianMap.size();
            }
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
            // Rows are recycled, so every text field and the click listener are reset below before
            // the row is refilled.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.xyj, viewGroup, false);
            }
            final TextView tv_xyjls_shijian = (TextView) view.findViewById(R.id.tv_xyjls_shijian);
            final TextView tv_xyjls_gaoya = (TextView) view.findViewById(R.id.tv_xyjls_gaoya);
            final TextView tv_xyjls_diya = (TextView) view.findViewById(R.id.tv_xyjls_diya);
            final TextView tv_xyjls_xinlvshuzhi = (TextView) view.findViewById(R.id.tv_xyjls_xinlvshuzhi);
            final TextView tv_xyjls_cankaofanwei_gaoya_xia = (TextView) view.findViewById(R.id.tv_xyjls_cankaofanwei_gaoya_xia);
            final TextView tv_xyjls_cankaofanwei_gaoya_shang = (TextView) view.findViewById(R.id.tv_xyjls_cankaofanwei_gaoya_shang);
            final TextView tv_xyjls_cankaofanwei_diya_xia = (TextView) view.findViewById(R.id.tv_xyjls_cankaofanwei_diya_xia);
            final TextView tv_xyjls_cankaofanwei_diya_shang = (TextView) view.findViewById(R.id.tv_xyjls_cankaofanwei_diya_shang);
            final TextView tv_xyjls_cankaofanwei_xinlv_xia = (TextView) view.findViewById(R.id.tv_xyjls_cankaofanwei_xinlv_xia);
            final TextView tv_xyjls_cankaofanwei_xinlv_shang = (TextView) view.findViewById(R.id.tv_xyjls_cankaofanwei_xinlv_shang);
            final TextView tv_xyjls_zuigao_gaoya = (TextView) view.findViewById(R.id.tv_xyjls_zuigao_gaoya);
            final TextView tv_xyjls_zuigao_diya = (TextView) view.findViewById(R.id.tv_xyjls_zuigao_diya);
            final TextView tv_xyjls_zuigao_xinlv = (TextView) view.findViewById(R.id.tv_xyjls_zuigao_xinlv);
            final TextView tv_xyjls_zuidi_gaoya = (TextView) view.findViewById(R.id.tv_xyjls_zuidi_gaoya);
            final TextView tv_xyjls_zuidi_diya = (TextView) view.findViewById(R.id.tv_xyjls_zuidi_diya);
            final TextView tv_xyjls_zuidi_xinlv = (TextView) view.findViewById(R.id.tv_xyjls_zuidi_xinlv);
            final LinearLayout lnlt_xyjls = (LinearLayout) view.findViewById(R.id.lnlt_xyjls);
            for (TextView textView : new TextView[]{tv_xyjls_shijian, tv_xyjls_gaoya, tv_xyjls_diya, tv_xyjls_xinlvshuzhi,
                    tv_xyjls_cankaofanwei_gaoya_xia, tv_xyjls_cankaofanwei_gaoya_shang, tv_xyjls_cankaofanwei_diya_xia,
                    tv_xyjls_cankaofanwei_diya_shang, tv_xyjls_cankaofanwei_xinlv_xia, tv_xyjls_cankaofanwei_xinlv_shang,
                    tv_xyjls_zuigao_gaoya, tv_xyjls_zuigao_diya, tv_xyjls_zuigao_xinlv, tv_xyjls_zuidi_gaoya,
                    tv_xyjls_zuidi_diya, tv_xyjls_zuidi_xinlv}) {
                textView.setText("");
            }
            lnlt_xyjls.setOnClickListener(null);
            try {

                // Row i shows the tiaojian group stored under key i; itemType picks which set of
                // fields each record fills.
                List<JSONObject> temptiaojianMap = tiaojianMap.get(i);
                String tempTime = null;
                for (JSONObject temptiaojian : temptiaojianMap) {
                    int itemType = temptiaojian.getIntValue("itemType");
                    Double value = temptiaojian.getDouble("value");
                    // A missing value shows as 0.0 and missing bounds show as ---.
                    if (value == null) {
                        value = 0.0;
                    }
                    String maxValue = temptiaojian.getString("maxValue");
                    if (maxValue == null) {
                        maxValue = "---";
                    }
                    String minValue = temptiaojian.getString("minValue");
                    if (minValue == null) {
                        minValue = "---";
                    }
                    // Only the itemType 4 record sets the date and the click handling, so a group
                    // without one gets no date, no jizhi lookup and no click target.
                    if (itemType == 4) {
                        tv_xyjls_gaoya.setText(value + "");
                        int createTime = temptiaojian.getIntValue("createTime");
                        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                        // createTime is in seconds. Multiplying by 1000L converts it to
                        // milliseconds in long arithmetic, so a large seconds count does not
                        // overflow int. Formatting uses the device's default time zone.
                        tempTime = simpleDateFormat.format(createTime * 1000L);
                        tv_xyjls_shijian.setText(tempTime + "");
                        // The row index is kept in the tag so the listener reads the group at
                        // click time.
                        lnlt_xyjls.setTag(i);
                        lnlt_xyjls.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int res = (Integer) lnlt_xyjls.getTag();
                                switch (view.getId()) {
                                    case R.id.lnlt_xyjls:
                                        String time = null;

                                        try {
                                            // The group's first record supplies the date. If this
                                            // throws, time stays null and the extra is sent as
                                            // null.
                                            JSONObject json = tiaojianMap.get(res).get(0);
                                            time = simpleDateFormat.format(json.getIntValue("createTime") * 1000L);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Intent intent_xyjls = new Intent(XyjActivity.this, DayXyjActivity.class);
                                        intent_xyjls.putExtra("XYJtime", time);
                                        startActivity(intent_xyjls);
                                        break;
                                }
                            }
                        });
                        tv_xyjls_cankaofanwei_gaoya_shang.setText(maxValue);
                        tv_xyjls_cankaofanwei_gaoya_xia.setText(minValue);
                    }
                    if (itemType == 3) {
                        tv_xyjls_diya.setText(value + "");
                        tv_xyjls_cankaofanwei_diya_shang.setText(maxValue);
                        tv_xyjls_cankaofanwei_diya_xia.setText(minValue);
                    }
                    if (itemType == 2) {
                        tv_xyjls_cankaofanwei_xinlv_shang.setText(maxValue);
                        tv_xyjls_cankaofanwei_xinlv_xia.setText(minValue);
                        tv_xyjls_xinlvshuzhi.setText(value + "");
                    }
                }

                // The yyyyMMdd date from the itemType 4 record is the key into jizhiMap for the
                // zuigao and zuidi values.
                if (tempTime != null && !tempTime.equals("")) {
                    List<JSONObject> tempjizhiMap = jizhiMap.get(tempTime);
                    // If jizhiMap has no entry for that date, iterating the null list throws, the
                    // catch below absorbs it, and the zuigao and zuidi fields stay blank.
                    for (JSONObject tempjizhi : tempjizhiMap) {
                        int itemType = tempjizhi.getIntValue("itemType");
                        String maxValue_zuigao = tempjizhi.getString("maxValue");
                        if (maxValue_zuigao == null) {
                            maxValue_zuigao = "---";
                        }
                        String minValue_zuidi = tempjizhi.getString("minValue");
                        if (minValue_zuidi == null) {
                            minValue_zuidi = "---";
                        }
                        if (itemType == 4) {
                            tv_xyjls_zuigao_gaoya.setText(maxValue_zuigao);
                            tv_xyjls_zuidi_gaoya.setText(minValue_zuidi);
                        }
                        if (itemType == 3) {
                            tv_xyjls_zuigao_diya.setText(maxValue_zuigao);
                            tv_xyjls_zuidi_diya.setText(minValue_zuidi);
                        }
                        if (itemType == 2) {
                            tv_xyjls_zuigao_xinlv.setText(maxValue_zuigao);
                            tv_xyjls_zuidi_xinlv.setText(minValue_zuidi);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    //返回键
    @Override
    public void onBackPressed() {
        // After the default back handling, AssessActivity is brought forward with CLEAR_TOP, the
        // same as the back arrow in onClick.
        super.onBackPressed();
        Intent intent_iv_xyjls_fh = new Intent(this, AssessActivity.class);
        intent_iv_xyjls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_xyjls_fh);
        finish();
    }

    /**
     * Sends token and mobile as JSON, encrypted by AESOperator, in the form field json, and hands
     * the reply to mHandler.
     */
    public void getHealthySuggetInfo() {
        String encryptStr = null;
        try {
            Log.e("print", "发送post请求！！");
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("token", read_token_xyj);
            json.put("mobile", read_shoujihao_xyj);
            // If building or encrypting throws, encryptStr stays null and the request is still
            // built with it.
            encryptStr = AESOperator.encrypt(json.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String url = "https://health.example/healthdata/itemDetail/latestDataList";
        RequestBody body = new FormEncodingBuilder().add("json", encryptStr).build();
        Request request = new Request.Builder().url(url)
                .post(body).tag(url)
                .build();

        // enqueue runs the call off the main thread, and OkHttp invokes the callback on one of its
        // worker threads.
        OkHttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                // On failure the error is only logged, and the suggestion text is left as it was.
                Log.e("print", "post请求失败！");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    Log.e("print", "post请求成功！");
                    String result = response.body().string();
                    // The body goes to mHandler so that the TextView update runs on the main
                    // thread; string() reads the whole body at once.
                    Message message = new Message();
                    message.obj = result;
                    mHandler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
