/*
 * Shows a list of dated measurement rows and a block of health advice, filled from three server
 * requests. On creation it reads the stored phone number and token, then sends two posts through
 * HttpPost whose replies reach handler_tiaojian_tzc and handler_jizhi_tzc. It also starts a thread
 * that sends an AES-encrypted request through OkHttp, and that reply reaches mHandler. Each list
 * handler stores its JSON array and calls findAdapter, which builds the list only once both arrays
 * are set, so the list appears after the later of the two replies. Tapping a row opens
 * DayTzcActivity with that row's createTime, and both the back arrow and the back key return to
 * AssessActivity.
 */
package com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_tizhicheng.activity;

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

import com.example.lbq.guard.R;
import com.example.lbq.guard.down.OkHttpManager;
import com.example.lbq.guard.modules.zonghepingjia.activity.AssessActivity;
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_tizhicheng.tzc_day.activity.DayTzcActivity;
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
import org.json.JSONObject;

/**
 * The two list arrays and the stored credentials are fields shared by the handlers, the request
 * builders and the adapter; the activity itself is the click listener for the back arrow.
 */
public class TzcActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Starts null and is filled by read_mima_tzc; the request builders copy it, so it must be read
     * before any request is built.
     */
    private String read_shoujihao_tzc;
    private String read_token_tzc;
    //条件体质测
    Handler handler_tiaojian_tzc = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is taken to be the reply body as a String; if it fails to parse or has no
            // data array, the error is only printed and array_tiaojian_tzc stays null, so
            // findAdapter keeps skipping the list.
            String result = (String) msg.obj;
            try {
                JSONObject data = new JSONObject(result);
                // The array is stored before findAdapter runs, so whichever of the two replies
                // arrives second finds both arrays set.
                array_tiaojian_tzc= data.getJSONArray("data");
                findAdapter();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    //集值
    Handler handler_jizhi_tzc = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            try {
                JSONObject data = new JSONObject(result);
                // The value list sits under data.itemLimitList.list; if any level is missing, the
                // call throws and array_jizhi_tzc stays null.
                array_jizhi_tzc= data.getJSONObject("data").getJSONObject("itemLimitList").getJSONArray("list");
                findAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The raw reply is logged whether or not parsing succeeded.
            Log.e("print",result);
        }
    };
    /**
     * Only the two handlers set these, and the adapter reads them by the same index.
     */
    JSONArray array_jizhi_tzc,array_tiaojian_tzc;
    private TextView health_advic_tzctv;
    /**
     * Created with no looper argument while the activity is built on the main thread, so it runs
     * on the UI thread; this lets the OkHttp callback thread hand its reply here and the text view
     * be updated safely for Android's view rules.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // One line per kept entry: for example {deviceType:3, itemName:"W", suggest:""}
                // gives "W:" followed by the fixed healthy message, and an entry with deviceType 1
                // adds nothing.
                StringBuffer builder = new StringBuffer();
                String result = (String) msg.obj;
                JSONObject jsonObject=new JSONObject(result);
                JSONArray array=jsonObject.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject_1=array.getJSONObject(i);
                    int deviceType=jsonObject_1.optInt("deviceType");
                    //只显示deviceType为3的建议
                    if(deviceType==3){
                        String itemName=jsonObject_1.optString("itemName");
                        String suggest=jsonObject_1.optString("suggest");
                        if(suggest.isEmpty()){
                            suggest="现阶段很健康！";
                        }
                        builder.append(itemName+":"+suggest+"\n");

                    }
                }
                // This replaces the whole text, so an array with no deviceType 3 entries leaves it
                // empty; a parse failure leaves the previous text in place.
                health_advic_tzctv.setText(builder.toString());
            } catch (JSONException e) {

                e.printStackTrace();
            }


        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tzc);
        // The view is looked up before any request starts, because mHandler writes to it.
        health_advic_tzctv=(TextView)findViewById(R.id.health_advic_tzctv);
        // Reads the credentials and sends the two list requests; their replies come back through
        // the field handlers.
        findObject();
        // Started after findObject, so the token and phone fields are already read. enqueue
        // returns at once, so this thread ends quickly and the reply arrives on OkHttp's callback
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getHealthySuggetInfo();
            }
        }).start();
    }


    private void findObject() {
        ImageView iv_tzcls_fh=(ImageView)findViewById(R.id.iv_tzcls_fh);
        iv_tzcls_fh.setOnClickListener(this);
        // Must run before the two request builders, which copy read_token_tzc and
        // read_shoujihao_tzc into their JSON.
        read_duqu_tzc();
        json_tiaojian_tzc();
        json_jizhi_tzc();
    }

    private void findAdapter() {
        // Called from both handlers; the first reply finds one array still null and does nothing.
        // The adapter reads the fields directly rather than copies of them.
        if (array_jizhi_tzc!=null&&array_tiaojian_tzc!=null){
            ListView lv_tzcls=(ListView)findViewById(R.id.lv_tzcls);
            ListViewAdapter listViewAdapter_tzc=new ListViewAdapter(this);
            lv_tzcls.setAdapter(listViewAdapter_tzc);
            listViewAdapter_tzc.notifyDataSetChanged();
        }
    }



    private void json_tiaojian_tzc() {
        try {
            // Condition-list request: token and mobile plus deviceType 3, itemType 14 and isGroup
            // true. If put throws, the error is only printed and no request is sent.
            JSONObject json_tiaojian_tzc=new JSONObject();
            json_tiaojian_tzc.put("token",read_token_tzc);
            json_tiaojian_tzc.put("mobile",read_shoujihao_tzc);
            json_tiaojian_tzc.put("deviceType",3);
            json_tiaojian_tzc.put("itemType",14);
            json_tiaojian_tzc.put("isGroup",true);
            HttpPost.doAsyncPost_zuixin(handler_tiaojian_tzc,json_tiaojian_tzc.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //集值
    private void json_jizhi_tzc() {
        try {
            // Apart from the credentials, the value-list request carries only itemType 14; its
            // reply fills array_jizhi_tzc.
            JSONObject json_jizhi_tzc=new JSONObject();
            json_jizhi_tzc.put("token",read_token_tzc);
            json_jizhi_tzc.put("mobile",read_shoujihao_tzc);
            json_jizhi_tzc.put("itemType",14);
            HttpPost.doAsyncPost_meitianjizhi(handler_jizhi_tzc,json_jizhi_tzc.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        // Only the back arrow registers this listener; any other id falls through with no action.
        switch (view.getId()){
            //返回按钮
            case R.id.iv_tzcls_fh:
                Intent intent_iv_tzcls_fh=new Intent(this, AssessActivity.class);
                // With CLEAR_TOP, an AssessActivity already in the task is reused and the
                // activities above it, this one included, are finished; if there is none, a new
                // one is started.
                intent_iv_tzcls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_tzcls_fh);
                break;
        }

    }
    //---------------------读取存储的手机号-----------------------
    public void read_mima_tzc(String s){
        SharedPreferences pref_tzc = getSharedPreferences("mima",MODE_PRIVATE);
        // getString returns s when no account is stored. read_duqu_tzc passes the field's current
        // value as s, so a missing entry leaves the field unchanged, which is null on the first
        // read.
        read_shoujihao_tzc=pref_tzc.getString("account",s);
    }
    //------------------读取存储的token----------------
    public void read_token_tzc(String s){
        SharedPreferences pref_tzc = getSharedPreferences("token",MODE_PRIVATE);
        // Same pattern as the phone number, using the token preference file and key.
        read_token_tzc=pref_tzc.getString("token",s);
    }
    //---------------------读取手机号和token-----------------------
    private void read_duqu_tzc(){
        read_mima_tzc(read_shoujihao_tzc);
        read_token_tzc(read_token_tzc);
    }

    //返回上一界面
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same navigation as the back arrow, done after the default back handling; finish then
        // closes this screen in any case.
        Intent intent_iv_tzcls_fh=new Intent(this, AssessActivity.class);
        intent_iv_tzcls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_tzcls_fh);
        finish();
    }
    /**
     * Reads the activity's arrays on every getView call, so each row reflects the fields when it
     * is drawn.
     */
    private class ListViewAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater layoutInflater;
        public ListViewAdapter(Context context){
            this.context=context;
            layoutInflater=LayoutInflater.from(this.context);
        }
        @Override
        public int getCount() {
            // Each row reads the same index from the value and condition lists, so the two lists
            // pair by position and there are as many rows as the shorter holds.
            return (array_jizhi_tzc==null||array_tiaojian_tzc==null)?0:Math.min(array_jizhi_tzc.length(), array_tiaojian_tzc.length());
        }

        @Override
        public Object getItem(int i) {
            // Items are identified by position only, so callers get back the index, not a JSON
            // object.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled row views are cleared first, so a row that is skipped or fails below shows
            // nothing of the row it last showed and opens no day.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.tzc, viewGroup,false);
            }
            //日期
            TextView tv_tzcls_shijian=(TextView)view.findViewById(R.id.tv_tzcls_shijian);
            //数值体重
            TextView tv_tzcls_tizhong=(TextView)view.findViewById(R.id.tv_tzcls_tizhong);
            TextView tv_tzcls_cankaofanwei_xia=(TextView)view.findViewById(R.id.tv_tzcls_cankaofanwei_xia);
            TextView tv_tzcls_cankaofanwei_shang=(TextView)view.findViewById(R.id.tv_tzcls_cankaofanwei_shang);
            //最高或者最低
            TextView tv_tzcls_zuigao=(TextView)view.findViewById(R.id.tv_tzcls_zuigao);
            TextView tv_tzcls_zuidi=(TextView)view.findViewById(R.id.tv_tzcls_zuidi);
            //父布局
            final LinearLayout lnlt_tzcls=(LinearLayout)view.findViewById(R.id.lnlt_tzcls);
            for (TextView textView : new TextView[]{tv_tzcls_shijian, tv_tzcls_tizhong, tv_tzcls_cankaofanwei_xia,
                    tv_tzcls_cankaofanwei_shang, tv_tzcls_zuigao, tv_tzcls_zuidi}) {
                textView.setText("");
            }
            lnlt_tzcls.setOnClickListener(null);
            try {
                // Both entries are read at the same index; if an element is not a JSON object,
                // getJSONObject throws and the row stays blank.
                JSONObject jsonObject_jizhi_tzc=array_jizhi_tzc.getJSONObject(i);
                JSONObject jsonObject_tiaojian_tzc=array_tiaojian_tzc.getJSONObject(i);
                int itemType=jsonObject_jizhi_tzc.optInt("itemType");
                // Only value entries with itemType 14 fill a row; rows for other entries stay
                // blank but still count in getCount.
                if(itemType==14){
                    String createTime=jsonObject_jizhi_tzc.getString("createTime");
                    tv_tzcls_shijian.setText(createTime);
                    // The tag carries the position into the listener, because the anonymous class
                    // cannot capture the non-final parameter i.
                    lnlt_tzcls.setTag(i);
                    lnlt_tzcls.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int res= (Integer) lnlt_tzcls.getTag();
                             String time = null;
                            switch (view.getId()){
                                case R.id.lnlt_tzcls:
                                    try {
                                        // createTime is read again from the array when the row is
                                        // tapped, and the day screen receives it as the TZCtime
                                        // extra.
                                        JSONObject json= (JSONObject) array_jizhi_tzc.get(res) ;
                                         time=json.getString("createTime");
                                       } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    //日详情
                                    Intent intent_tzcls=new Intent(TzcActivity.this, DayTzcActivity.class);
                                    intent_tzcls.putExtra("TZCtime",time);
                                    startActivity(intent_tzcls);
                                    break;
                            }
                        }
                    });
                    //最高
                    String maxValue_zuigao=jsonObject_jizhi_tzc.isNull("maxValue")?null:jsonObject_jizhi_tzc.getString("maxValue");
                    if(maxValue_zuigao==null){
                        maxValue_zuigao="---";
                    }
                    tv_tzcls_zuigao.setText(maxValue_zuigao);
                    //最低
                    String minValue_zuidi=jsonObject_jizhi_tzc.isNull("minValue")?null:jsonObject_jizhi_tzc.getString("minValue");
                    if(minValue_zuidi==null){
                        minValue_zuidi="---";
                    }
                    tv_tzcls_zuidi.setText(minValue_zuidi);


                    //数值体重
                    Double value= jsonObject_tiaojian_tzc.isNull("value")?null:jsonObject_tiaojian_tzc.getDouble("value");
                    if(value==null){
                        value=0.00;
                    }
                    tv_tzcls_tizhong.setText(value+"");

                    //参考范围上
                    String maxValue=jsonObject_tiaojian_tzc.isNull("maxValue")?null:jsonObject_tiaojian_tzc.getString("maxValue");
                    if(maxValue==null){
                        maxValue="---";
                    }
                    tv_tzcls_cankaofanwei_shang.setText(maxValue);
                    String minValue=jsonObject_tiaojian_tzc.isNull("minValue")?null:jsonObject_tiaojian_tzc.getString("minValue");
                    if(minValue==null){
                        minValue="---";
                    }
                    tv_tzcls_cankaofanwei_xia.setText(minValue);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Builds {token, mobile}, encrypts it with AESOperator and posts the result as the form field
     * json.
     */
    public void getHealthySuggetInfo() {
        String encryptStr = null;
        try {
            Log.e("print", "发送post请求！！");

            JSONObject json=new JSONObject();
            json.put("token",read_token_tzc);
            json.put("mobile",read_shoujihao_tzc);
            encryptStr= AESOperator.encrypt(json.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        String url = "https://health-data.example/healthdata/itemDetail/latestDataList";
        RequestBody body = new FormEncodingBuilder()
                .add("json", encryptStr)
                .build();
        // The URL also serves as the request tag, which OkHttp can use to find or cancel the call.
        Request request = new Request.Builder().url(url).post(body).tag(url).build();
        // On failure the error is only logged, so the advice view keeps whatever text the layout
        // gave it.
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
                    // body().string() reads the whole body in one go. The string travels in
                    // Message.obj because this callback does not run on the UI thread.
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

}
