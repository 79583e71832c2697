/*
 * Shows paired records of item type 32 plus a block of health suggestions. After loading the saved
 * account and token, onCreate issues three asynchronous requests. Two go through HttpPost, with
 * replies landing on handler_tiaojian_sh and handler_jizhi_sh. The third is an encrypted OkHttp
 * form post whose reply lands on mHandler. The first two handlers each store an array field and
 * call findAdapter, which builds the list only once both arrays are set, so those replies may
 * arrive in either order. Tapping a row opens DayShActivity for that record's createTime, and back
 * returns to AssessActivity.
 */
package com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_shouhuan.activity;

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
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_shouhuan.sh_day.activity.DayShActivity;
import com.example.lbq.guard.net.HttpPost;
import com.example.lbq.guard.widget.AESOperator;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;

//健康风险
public class ShActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Filled by handler_tiaojian_sh from the reply's data array. Row i takes its value and its
     * reference bounds from entry i here.
     */
    com.alibaba.fastjson.JSONArray array_tiaojian_sh;
    /**
     * Filled by handler_jizhi_sh from data.itemLimitList.list. Row i takes its item type, time,
     * and highest and lowest values from entry i here.
     */
    com.alibaba.fastjson.JSONArray array_jizhi_sh;
    Date date=new Date();
    /**
     * Account and token start null and are filled from shared preferences by read_duqu_sh before
     * any request is built.
     */
    private String read_shoujihao_sh;
    private String read_token_sh;
    private TextView health_advic_shtv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sh);

        // Looked up before the requests are sent, since mHandler writes the suggestions into it.
        health_advic_shtv = (TextView) findViewById(R.id.health_advic_shtv);
        findObject();
        // Runs after findObject, so the credentials it sends are already loaded.
        getHealthySuggetInfo();
    }

    private void findObject() {
        ImageView iv_shls_fh=(ImageView)findViewById(R.id.iv_shls_fh);
        iv_shls_fh.setOnClickListener(this);
        // Credentials must be read first, because both request builders copy them into the JSON.
        read_duqu_sh();
        json_tiaojian_sh();
        json_jizhi_sh();
    }

    /**
     * Replies from doAsyncPost_zuixin arrive here as a String in msg.obj. A reply without a data
     * array leaves the field null, so the list is not built.
     */
    Handler handler_tiaojian_sh=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result= (String) msg.obj;

            try {
                JSONObject data=JSON.parseObject(result);
                array_tiaojian_sh= data.getJSONArray("data");
                findAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    Handler handler_jizhi_sh=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result= (String) msg.obj;
            try {
                JSONObject data=JSON.parseObject(result);
                // Any missing level in data.itemLimitList.list throws and is printed. The earlier
                // array stays in place.
                array_jizhi_sh =data.getJSONObject("data").getJSONObject("itemLimitList").getJSONArray("list");
                findAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Logs the raw reply whether or not parsing succeeded.
            Log.e("print",result);
        }
    };

    /**
     * Called by both handlers. The first reply finds one array still null and does nothing, and
     * the second builds the adapter. Any later reply to either request rebuilds it with the newest
     * arrays.
     */
    private void findAdapter() {
        if((array_jizhi_sh!=null)&&(array_tiaojian_sh!=null)) {
            ListView lv_shls = (ListView) findViewById(R.id.lv_shls);
            ListViewAdapter listViewAdapter_sh = new ListViewAdapter(ShActivity.this);
            lv_shls.setAdapter(listViewAdapter_sh);
            listViewAdapter_sh.notifyDataSetChanged();
        }
    }

    private void json_tiaojian_sh() {
        JSONObject json_tiaojian_sh=null;

        try {
            json_tiaojian_sh=new JSONObject();
            json_tiaojian_sh.put("token",read_token_sh);
            json_tiaojian_sh.put("mobile",read_shoujihao_sh);
            // deviceType 7 and itemType 32 pick the records, and isGroup is sent as true.
            json_tiaojian_sh.put("deviceType",7);
            json_tiaojian_sh.put("itemType",32);
            json_tiaojian_sh.put("isGroup",true);
            HttpPost.doAsyncPost_zuixin(handler_tiaojian_sh,json_tiaojian_sh.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void json_jizhi_sh() {
        JSONObject json_jizhi_sh=null;
        try {
            json_jizhi_sh=new JSONObject();
            json_jizhi_sh.put("token",read_token_sh);
            json_jizhi_sh.put("mobile",read_shoujihao_sh);
            json_jizhi_sh.put("itemType",32);
            // Unlike the other request, this one sends no deviceType, only the item type.
            HttpPost.doAsyncPost_meitianjizhi(handler_jizhi_sh,json_jizhi_sh.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same return path as onBackPressed, but this activity is not finished explicitly. It is
     * closed only through CLEAR_TOP when AssessActivity is already below it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_shls_fh:
                Intent intent_iv_shls_fh = new Intent(ShActivity.this, AssessActivity.class);
                intent_iv_shls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_shls_fh);
                break;
        }
    }

    /**
     * Falls back to the argument when the mima file has no account key. read_duqu_sh passes the
     * field itself, which is null on the first call.
     */
    public void read_mima_sh(String total_shoujihao_sh) {
        SharedPreferences sp = getSharedPreferences("mima", Context.MODE_PRIVATE);
        read_shoujihao_sh = sp.getString("account", total_shoujihao_sh);
    }

    public void read_token_sh(String token_sh) {
        SharedPreferences sp = getSharedPreferences("token", Context.MODE_PRIVATE);
        read_token_sh = sp.getString("token", token_sh);
    }

    private void read_duqu_sh() {
        read_mima_sh(read_shoujihao_sh);
        read_token_sh(read_token_sh);
    }

    //返回键
    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes this activity on the default path. AssessActivity
        // is then started with CLEAR_TOP, as the back arrow does.
        super.onBackPressed();

        Intent intent_iv_shls_fh = new Intent(ShActivity.this, AssessActivity.class);
        intent_iv_shls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_shls_fh);
        finish();
    }


    /**
     * Reads both outer array fields directly, so it must be created only after findAdapter has
     * seen both set.
     */
    private class ListViewAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private Context context;

        /**
         * 构造函数
         *
         * @param context 上下文
         */

        public ListViewAdapter(Context context) {
            this.context = context;//接收上下文参数，通常在创建类对象的时候调用
            layoutInflater = LayoutInflater.from(context);
        }

        /**
         * For example, 5 jizhi entries against 3 tiaojian entries give 3 rows, and the last two
         * jizhi entries are never shown.
         */
        @Override
        public int getCount() {
            // Row i pairs the i-th entry of each list, so there are as many rows as the shorter
            // list holds.
            return (array_jizhi_sh==null) || (array_tiaojian_sh==null)?0:Math.min(array_jizhi_sh.size(), array_tiaojian_sh.size());
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not a JSON record.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A row is inflated only when the list has no recycled view to reuse.
            if (view == null) {//如果是非重用
                view = layoutInflater.inflate(R.layout.sh, viewGroup, false);//那么就用容易接收的写法将xml布局转成view，用view.xml接收
            }
            TextView tv_shls_shijian = (TextView) view.findViewById(R.id.tv_shls_shijian);
            TextView tv_shls_bushu = (TextView) view.findViewById(R.id.tv_shls_bushu);
            TextView tv_shls_cankaofanwei_xia = (TextView) view.findViewById(R.id.tv_shls_cankaofanwei_xia);
            TextView tv_shls_cankaofanwei_shang = (TextView) view.findViewById(R.id.tv_shls_cankaofanwei_shang);
            TextView tv_shls_zuigao = (TextView) view.findViewById(R.id.tv_shls_zuigao);
            TextView tv_shls_zuidi = (TextView) view.findViewById(R.id.tv_shls_zuidi);

            LinearLayout lnlt_shls = (LinearLayout) view.findViewById(R.id.lnlt_shls);
            // A reused row is cleared first, so a row that is skipped or throws below shows
            // nothing of another and opens no day.
            for (TextView textView : new TextView[]{tv_shls_shijian, tv_shls_bushu, tv_shls_cankaofanwei_xia,
                    tv_shls_cankaofanwei_shang, tv_shls_zuigao, tv_shls_zuidi}) {
                textView.setText("");
            }
            lnlt_shls.setOnClickListener(null);

            try {
                JSONObject jsonObject_jizhi_sh = array_jizhi_sh.getJSONObject(i);
                JSONObject jsonObject_tiaojian_sh = array_tiaojian_sh.getJSONObject(i);

                // The item type is checked on the jizhi entry only. The paired tiaojian entry is
                // used without a check of its own.
                int itemType=jsonObject_jizhi_sh.getIntValue("itemType");
                if(itemType==32){
                    String createTime=jsonObject_jizhi_sh.getString("createTime");
                    tv_shls_shijian.setText(createTime);

                    // The tag holds the row position, and each bind of a recycled row overwrites
                    // it. A tap therefore follows the row's current position.
                    lnlt_shls.setTag(i);

                    lnlt_shls.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String time=null;
                            switch (view.getId()){
                                case R.id.lnlt_shls:
                                    int res = (Integer)lnlt_shls.getTag();

                                    try {
                                        // A position out of range throws and is printed, and a
                                        // record without createTime gives null. Either way,
                                        // DayShActivity still starts with a null SHtime extra.
                                        time= ((JSONObject) array_jizhi_sh.get(res)).getString("createTime");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    Intent intent_shls = new Intent(ShActivity.this, DayShActivity.class);
                                    intent_shls.putExtra("SHtime",time);
                                    startActivity(intent_shls);
                                    break;
                            }
                        }
                    });

                    // Missing highest and lowest values from the jizhi entry show as ---.
                    String maxValue_zuigao=jsonObject_jizhi_sh.getString("maxValue");
                    if(maxValue_zuigao==null){
                        maxValue_zuigao="---";
                    }
                    tv_shls_zuigao.setText(maxValue_zuigao);

                    String minValue_zuidi=jsonObject_jizhi_sh.getString("minValue");
                    if(minValue_zuidi==null){
                        minValue_zuidi="---";
                    }
                    tv_shls_zuidi.setText(minValue_zuidi+"");


                    // The value from the tiaojian entry fills the tv_shls_bushu field, and a
                    // missing value shows as 0.0.
                    Double value=jsonObject_tiaojian_sh.getDouble("value");
                    if(value==null){
                        value=0.0;
                    }
                    tv_shls_bushu.setText(value+"");

                    // Missing reference bounds from the tiaojian entry show as ---.
                    String maxValue=jsonObject_tiaojian_sh.getString("maxValue");
                    if(maxValue==null){
                        maxValue="---";
                    }
                    tv_shls_cankaofanwei_shang.setText(maxValue);

                    String minValue=jsonObject_tiaojian_sh.getString("minValue");
                    if(minValue==null){
                        minValue="---";
                    }
                    tv_shls_cankaofanwei_xia.setText(minValue);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            return view;
        }
    }

    /**
     * Parses the suggestion reply with org.json. Each entry of data whose deviceType is 7 adds one
     * line of the form itemName:suggest. optInt gives 0 for an absent deviceType, so such entries
     * are skipped. optString gives an empty string for an absent suggest, which is replaced by the
     * fixed healthy message. A body lacking data throws JSONException, which is printed, and the
     * text view is left unchanged.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            StringBuffer builder = new StringBuffer();
            try {
                String result = (String) msg.obj;
                org.json.JSONArray array = new org.json.JSONObject(result).getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    org.json.JSONObject jsonObject = array.getJSONObject(i);
                    if(jsonObject.optInt("deviceType")==7) {
                        String itemName = jsonObject.optString("itemName");
                        String suggest = jsonObject.optString("suggest");
                        if (suggest.isEmpty()) {
                            suggest = "现阶段很健康！";
                        }
                        builder.append(itemName + ":" + suggest + "\n");
                    }
                }
                // The whole text is replaced at once, so a reply with no matching entries clears
                // the view.
                health_advic_shtv.setText(builder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Builds the request by hand. The token and mobile JSON is encrypted with AESOperator and sent
     * as the form field json, with the URL used as the request tag. The call runs on an OkHttp
     * background thread, so the reply is handed to mHandler instead of touching the view here.
     */
    public void getHealthySuggetInfo() {
        String encryptStr = null;
        try {
            Log.e("print", "发送post请求！！");
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("token", read_token_sh);
            json.put("mobile", read_shoujihao_sh);

            encryptStr = AESOperator.encrypt(json.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String url = "https://service.example/healthdata/itemDetail/latestDataList";
        //okhttp请求
        RequestBody requestBody_pulse = new FormEncodingBuilder().add("json", encryptStr).build();
        Request request_pulse = new Request.Builder().url(url).post(requestBody_pulse).tag(url).build();
        OkHttpManager.getInstance().getOkHttpClient().newCall(request_pulse).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("print", "post请求失败！");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    Log.e("print", "post请求成功！");
                    //获取从服务器端发送过来的数据
                    String result = response.body().string();

                    Message message = new Message();
                    message.obj = result;
                    // Sending through mHandler moves the update onto the thread that created the
                    // activity, where views may be changed.
                    mHandler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }


}
