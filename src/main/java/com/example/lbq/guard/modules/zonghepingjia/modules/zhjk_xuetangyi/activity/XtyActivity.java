/*
 * Builds a list screen from two JSON arrays fetched by separate posts, plus a text block of
 * suggestions fetched by a third, encrypted post. onCreate reads the stored account and token from
 * SharedPreferences before any request is built. The two list replies arrive as strings on
 * handler_tiaojian_xty and handler_jizhi_xty. Each handler stores its array and calls findAdapter,
 * which attaches an adapter only once both arrays are set, so the list appears after the later
 * reply. Rows pair the two arrays by index, and tapping a row opens DayXtyActivity with that row's
 * createTime. The header image and the back key both return to AssessActivity with CLEAR_TOP.
 */
package com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xuetangyi.activity;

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
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xuetangyi.xty_day.activity.DayXtyActivity;
import com.example.lbq.guard.net.HttpPost;
import com.example.lbq.guard.widget.AESOperator;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class XtyActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView health_advic_xtytv;
    /**
     * Holds the "data.itemLimitList.list" array; null until handler_jizhi_xty parses a reply, and
     * read directly by the adapter.
     */
    com.alibaba.fastjson.JSONArray array_jizhi_xty;

    /**
     * Holds the top-level "data" array from the first post; null until handler_tiaojian_xty parses
     * a reply.
     */
    com.alibaba.fastjson.JSONArray array_tiaojian_xty;

    private String read_shoujihao_xty;
    private String read_token_xty;

    /**
     * Created with the no-argument constructor on the activity's thread, so handleMessage runs
     * there and may touch views. Any parse error or missing key is printed, and the array keeps
     * its previous value.
     */
    Handler handler_tiaojian_xty=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result= (String) msg.obj;
            try {
                JSONObject data= JSON.parseObject(result);
                array_tiaojian_xty=data.getJSONArray("data");
                findAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Walks data → itemLimitList → list; if any level is missing, the chained call throws inside
     * the try and findAdapter is not reached.
     */
    Handler handler_jizhi_xty=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result= (String) msg.obj;
            try {
                JSONObject data= JSON.parseObject(result);
                array_jizhi_xty=data.getJSONObject("data").getJSONObject("itemLimitList").getJSONArray("list");
                findAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("print",result);
        }
    };

    //处理Post请求返回的健康建议
    Handler mHandler = new Handler() {
        // Receives the body string posted from the OkHttp callback thread and builds one
        // "itemName:suggest" line per entry whose deviceType is 5. optInt yields 0 for a missing
        // deviceType, so such entries are skipped. Example: entries with deviceType 5, itemName
        // "A", empty suggest, and deviceType 3 give the text "A:现阶段很健康！" plus a newline.
        public void handleMessage(Message msg) {
            try {
                StringBuffer builder = new StringBuffer();
                String result = (String) msg.obj;
                org.json.JSONObject object = new org.json.JSONObject(result);
                JSONArray jsonArray = object.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    org.json.JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    int deviceType = jsonObject1.optInt("deviceType");
                    if (deviceType==5) {
                        String itemName = jsonObject1.optString("itemName");
                        String suggest = jsonObject1.optString("suggest");
                        // optString returns an empty string for an absent key, so this default
                        // also covers entries with no suggest field.
                        if (suggest.isEmpty()){
                            suggest = "现阶段很健康！";
                        }
                        builder.append(itemName+":"+suggest+"\n");
                    }
                }
                health_advic_xtytv.setText(builder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xty);

        health_advic_xtytv = (TextView) findViewById(R.id.health_advic_xtytv);

        // findObject must run first: it fills the token and mobile fields that
        // getHealthySuggetInfo puts into its request.
        findObject();
        getHealthySuggetInfo();

    }

    private void findObject() {

        ImageView iv_xtyls_fh = (ImageView) findViewById(R.id.iv_xtyls_fh);

        iv_xtyls_fh.setOnClickListener(this);


        // The stored values have to be loaded before the two requests below read read_token_xty
        // and read_shoujihao_xty.
        read_duqu_xty();
        json_tiaojian_xty_ch();
        json_jizhi_xty_ch();
    }

    /**
     * Called by both list handlers; it does nothing while either array is null. Once both are set,
     * each call builds a fresh adapter, which reads the activity's fields rather than copying
     * them.
     */
    private void findAdapter()
    {
        if (array_jizhi_xty==null||array_tiaojian_xty==null) {
        } else{
            ListView lv_xtyls = (ListView) findViewById(R.id.lv_xtyls);
            XtyActivity.ListViewAdapter listViewAdapter_xty = new XtyActivity.ListViewAdapter(this);
            lv_xtyls.setAdapter(listViewAdapter_xty);
            listViewAdapter_xty.notifyDataSetChanged();
        }
    }

    /**
     * Posts token, mobile, deviceType 5, itemType 16 and isGroup true; the reply string is
     * delivered to handler_tiaojian_xty.
     */
    private void json_tiaojian_xty_ch() {
        try {
            JSONObject json_tiaojian_xty_ch = new JSONObject();
            json_tiaojian_xty_ch.put("token",read_token_xty);
            json_tiaojian_xty_ch.put("mobile",read_shoujihao_xty);
            json_tiaojian_xty_ch.put("deviceType",5);
            json_tiaojian_xty_ch.put("itemType",16);
            json_tiaojian_xty_ch.put("isGroup",true);

            HttpPost.doAsyncPost_zuixin(handler_tiaojian_xty,json_tiaojian_xty_ch.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same credentials with itemType 16 only; itemType 16 is one of the two values getView
     * renders.
     */
    private void json_jizhi_xty_ch() {
        try {
            JSONObject json_jizhi_xty_ch = new JSONObject();
            json_jizhi_xty_ch.put("token",read_token_xty);
            json_jizhi_xty_ch.put("mobile",read_shoujihao_xty);
            json_jizhi_xty_ch.put("itemType",16);
            HttpPost.doAsyncPost_meitianjizhi(handler_jizhi_xty,json_jizhi_xty_ch.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The argument is only the fallback when "account" is absent. read_duqu_xty passes the field's
     * current value, so the field stays null if nothing is stored.
     */
    public void read_mima_xty(String total_shoujihao_xty){
        SharedPreferences mima_xty=getSharedPreferences("mima",Context.MODE_PRIVATE);
        read_shoujihao_xty= mima_xty.getString("account",total_shoujihao_xty);

    }
    /**
     * Shares its name with the field it assigns. As above, the argument is the fallback used when
     * the "token" preference is absent.
     */
    public void read_token_xty(String token_xty){
        SharedPreferences token_xty1=getSharedPreferences("token",Context.MODE_PRIVATE);
        read_token_xty= token_xty1.getString("token",token_xty);
    }
    private void read_duqu_xty() {
        read_mima_xty(read_shoujihao_xty);
        read_token_xty(read_token_xty);
    }
    @Override
    public void onClick(View view) {
        // Only the header image registers this listener, so only that id is handled.
        switch (view.getId()){
            case R.id.iv_xtyls_fh:
                Intent intent_iv_xtyls_fh = new Intent(this, AssessActivity.class);
                intent_iv_xtyls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_xtyls_fh);
                break;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has begun finishing this activity. CLEAR_TOP removes
        // activities above an existing AssessActivity in the task.
        Intent intent_iv_xtyls_fh = new Intent(this, AssessActivity.class);
        intent_iv_xtyls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_xtyls_fh);
        finish();
    }

    /**
     * Serialises token and mobile, encrypts the string with AESOperator and sends it as form field
     * "json". If building or encrypting throws, json remains null when the form is built.
     */
    public void getHealthySuggetInfo() {
        String json = null;
        try {
            Log.e("print","发送post请求！！");
            //创建一个Json对象
            org.json.JSONObject json_hs = new org.json.JSONObject();
            json_hs.put("token",read_token_xty);
            json_hs.put("mobile",read_shoujihao_xty);
            json = AESOperator.encrypt(json_hs.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String url = "https://api.example/healthdata/itemDetail/latestDataList";
        RequestBody body = new FormEncodingBuilder()
                .add("json",json)
                .build();//新建一个RequestBody
        // Tagging with the URL lets calls be matched by that tag through the OkHttp client.
        final Request request = new Request.Builder()//新建一个Request对象
                .url(url)
                .post(body)
                .tag(url)
                .build();
        //将请求发送到队列中执行，异步请求
        OkHttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("print","post请求失败！");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    Log.e("print","post请求成功！");
                    String result=response.body().string();
                    Message message = new Message();
                    message.obj = result;
                    // mHandler was created on the activity's thread, so this hands the string back
                    // to it for setText.
                    mHandler.sendMessage(message);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //数据适配器加载listview
    private class  ListViewAdapter extends BaseAdapter implements View.OnClickListener{
        //列表项布局加载器
        private Context context;
        private LayoutInflater layoutInflater;
        /**
         * Inflater is taken once from the activity context and reused for every row.
         */
        public  ListViewAdapter(Context context){
            this.context=context;
            this.layoutInflater=LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // getView indexes both arrays by the same position, so each row pairs entries from
            // the two arrays by index, as many as the shorter array holds.
            if (array_jizhi_xty==null||array_tiaojian_xty==null){
                return 0;
            }
            return Math.min(array_jizhi_xty.size(), array_tiaojian_xty.size());
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than a JSON row.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses the recycled view when given and inflates R.layout.xty only otherwise. The
         * listener and tag are set on every bind because a recycled view still carries its
         * previous position. Text fields are filled only when the first array's entry has itemType
         * 16 or 26. For any other itemType the row's text views are left as they were.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // 加载列表项布局的同时，其中位置参数，必须设置为false
            if(view==null) {
                view = layoutInflater.inflate(R.layout.xty, viewGroup, false);

            }
            TextView tv_xtyls_shijian=view.findViewById(R.id.tv_xtyls_shijian);
            TextView tv_xtyls_xuetang=view.findViewById(R.id.tv_xtyls_xuetang);
            TextView tv_xtyls_cankaofanwei_xia=view.findViewById(R.id.tv_xtyls_cankaofanwei_xia);
            TextView tv_xtyls_cankaofanwei_shang=view.findViewById(R.id.tv_xtyls_cankaofanwei_shang);
            TextView tv_xtyls_zuigao=view.findViewById(R.id.tv_xtyls_zuigao);
            TextView tv_xtyls_zuidi=view.findViewById(R.id.tv_xtyls_zuidi);

            LinearLayout lnlt_xtyls=view.findViewById(R.id.lnlt_xtyls);

            // Every row's container shares this one listener; its tag tells the row's day.
            lnlt_xtyls.setOnClickListener(this);
            // The position is boxed into an Integer; onClick casts it back to int to find the row.
            lnlt_xtyls.setTag(i);

            try {

                // Both arrays are indexed by the same position; getCount keeps it below the
                // shorter size.
                JSONObject jsonObject_jizhi_xty=array_jizhi_xty.getJSONObject(i);
                JSONObject jsonObject_tiaojian_xty=array_tiaojian_xty.getJSONObject(i);
                int itemType=jsonObject_jizhi_xty.getIntValue("itemType");

                if (itemType==16){
                    // getIntValue returns 0 for a missing key, so the row then shows "0".
                    int createTime=jsonObject_jizhi_xty.getIntValue("createTime");
                    tv_xtyls_shijian.setText(createTime+"");

                    // getString yields null for an absent or null key, which is replaced by "---".
                    // Numeric JSON values come back as their text form.
                    String maxValue_zuigao=jsonObject_jizhi_xty.getString("maxValue");
                    if (maxValue_zuigao==null){
                        maxValue_zuigao="---";
                    }
                    tv_xtyls_zuigao.setText(maxValue_zuigao);

                    String minValue_zuidi=jsonObject_jizhi_xty.getString("minValue");
                    if (minValue_zuidi==null){
                        minValue_zuidi="---";
                    }
                    tv_xtyls_zuidi.setText(minValue_zuidi);

                    // getDouble returns a boxed Double that is null when the key is absent. That
                    // case becomes 0.0, so the text reads "0.0", while a value of 5.6 shows "5.6".
                    Double value=jsonObject_tiaojian_xty.getDouble("value");
                    if (value==null){
                        value= 0.0;
                    }
                    tv_xtyls_xuetang.setText(value+"");

                    String maxValue=jsonObject_tiaojian_xty.getString("maxValue");
                    if (maxValue==null){
                        maxValue="---";
                    }
                    tv_xtyls_cankaofanwei_shang.setText(maxValue);

                    String minValue=jsonObject_tiaojian_xty.getString("minValue");
                    if (minValue==null){
                        minValue="---";
                    }
                    tv_xtyls_cankaofanwei_xia.setText(minValue);
                }

                // Fills the same six fields from the same keys as the itemType 16 branch.
                if (itemType==26){
                    int createTime=jsonObject_jizhi_xty.getIntValue("createTime");
                    tv_xtyls_shijian.setText(createTime+"");

                    String maxValue_zuigao=jsonObject_jizhi_xty.getString("maxValue");
                    if (maxValue_zuigao==null){
                        maxValue_zuigao="---";
                    }
                    tv_xtyls_zuigao.setText(maxValue_zuigao);

                    String minValue_zuidi=jsonObject_jizhi_xty.getString("minValue");
                    if (minValue_zuidi==null){
                        minValue_zuidi="---";
                    }
                    tv_xtyls_zuidi.setText(minValue_zuidi);

                    Double value=jsonObject_tiaojian_xty.getDouble("value");
                    if (value==null){
                        value= 0.0;
                    }
                    tv_xtyls_xuetang.setText(value+"");

                    String maxValue=jsonObject_tiaojian_xty.getString("maxValue");
                    if (maxValue==null){
                        maxValue="---";
                    }
                    tv_xtyls_cankaofanwei_shang.setText(maxValue);

                    String minValue=jsonObject_tiaojian_xty.getString("minValue");
                    if (minValue==null){
                        minValue="---";
                    }
                    tv_xtyls_cankaofanwei_xia.setText(minValue);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
        /**
         * Shared by every row container. It reads createTime through getString, unlike the integer
         * form shown in the row, and passes it as "XTYtime". A missing createTime sends a null
         * extra.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.lnlt_xtyls:

                    Intent intent_lnlt_xtyls =new Intent();
                    intent_lnlt_xtyls.setClass(XtyActivity.this, DayXtyActivity.class);
                    intent_lnlt_xtyls.putExtra("XTYtime", array_jizhi_xty.getJSONObject((int) view.getTag()).getString("createTime"));
                    startActivity(intent_lnlt_xtyls);
                    break;
            }

        }
    }

}
