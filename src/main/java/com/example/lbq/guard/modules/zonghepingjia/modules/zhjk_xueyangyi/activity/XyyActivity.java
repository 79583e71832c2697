/*
 * Shows a list of per-day readings for one device type, with a block of health suggestions above
 * it. On creation it reads the stored account and token from preferences and then fires three
 * asynchronous POSTs. Two go through HttpPost, and their replies come back to handler_tiaojian_xyy
 * and handler_jizhi_xyy; the third is built directly with OkHttp, and its reply reaches mHandler.
 * Each handler parses its JSON on the main thread, and the two list handlers group consecutive
 * records sharing a createTime into jizhiMap and tiaojianMap. The adapter is attached only once
 * both arrays are present, and tapping a row opens DayXyyActivity for that row's time.
 */
package com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xueyangyi.activity;

import android.annotation.SuppressLint;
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
import com.example.lbq.guard.modules.zonghepingjia.modules.zhjk_xueyangyi.xyy_day.activity.DayXyyActivity;
import com.example.lbq.guard.net.HttpPost;
import com.example.lbq.guard.widget.AESOperator;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class XyyActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Filled from preferences by read_duqu_xyy before any request is built; it stays null when
     * nothing is stored, because the current null value is passed as the default.
     */
    private String read_token_xyy;
    private String read_shoujihao_xyy;
    /**
     * Raw arrays from the two responses; findAdapter and getCount treat null here as not yet
     * parsed, so the list stays empty until both are set.
     */
    com.alibaba.fastjson.JSONArray array_jizhi_xyy;
    com.alibaba.fastjson.JSONArray array_tiaojian_xyy;
    /**
     * Row position (0, 1, 2, ... in response order) to the run of consecutive records sharing one
     * createTime string; getCount is its size.
     */
    Map<Integer,List<JSONObject>> jizhiMap=new HashMap<>();
    /**
     * Day string in yyyyMMdd form to the run of records sharing one createTime second. getView
     * looks rows up by the createTime string of a jizhiMap group, so a row gets values only when
     * those strings match exactly. A later run that falls on the same day replaces an earlier one.
     */
    Map<String,List<JSONObject>> tiaojianMap=new HashMap<>();
    private TextView health_advic_xytv;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xyy);
        health_advic_xytv=(TextView)findViewById(R.id.health_advic_xytv);
        // findObject must run first, because it loads the token and mobile that
        // getHealthySuggetInfo puts into its request body.
        findObject();
        getHealthySuggetInfo();
    }
    private void findObject()
    {
        ImageView iv_xyyls_fh=(ImageView)findViewById(R.id.iv_xyyls_fh);
        iv_xyyls_fh.setOnClickListener(this);
        // Credentials are read before the two requests below are built, since both requests send
        // them.
        read_duqu_xyy();
        // Both requests are asynchronous, so their handlers may run in either order; findAdapter
        // waits for both.
        json_tiaojian_xyy();
        json_jizhi_xyy();
    }
    private void findAdapter()
    {
        // Called from both response handlers. Whichever runs first finds the other array still
        // null and does nothing, so the adapter is built once, by the second. If either response
        // fails before its array is assigned, the list is never attached.
        if(array_jizhi_xyy!=null&&array_tiaojian_xyy!=null)
        {
            ListView lv_xyyls=(ListView)findViewById(R.id.lv_xyyls);
            XyyActivity.ListViewAdapter listViewAdapter_xyy = new XyyActivity.ListViewAdapter(this);
            lv_xyyls.setAdapter(listViewAdapter_xyy);
            listViewAdapter_xyy.notifyDataSetChanged();
        }
    }
    /**
     * Each row is one jizhiMap group; its values come from that group plus the tiaojianMap entry
     * for the same day.
     */
    private class ListViewAdapter extends BaseAdapter
    {
        private Context context;
        private LayoutInflater layoutInflater;

        public ListViewAdapter(Context context)
        {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            // Returns 0 until both responses are parsed, matching the guard in findAdapter.
            return (array_jizhi_xyy!=null&&array_tiaojian_xyy!=null) ? jizhiMap.size() : 0;
        }
        @Override
        public Object getItem(int i)
        {
            return i;
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup)
        {
            // Inflate only when ListView offers no recycled view to reuse.
            if (view == null)
            {
                view = layoutInflater.inflate(R.layout.xyy, viewGroup, false);
            }
            TextView tv_xyyls_shijian=(TextView)view.findViewById(R.id.tv_xyyls_shijian);
            TextView tv_xyyls_xueyang=(TextView)view.findViewById(R.id.tv_xyyls_xueyang);
            TextView tv_xyyls_xinlv=(TextView)view.findViewById(R.id.tv_xyyls_xinlv);
            TextView tv_xyyls_cankaofanwei_xueyang_xia=(TextView)view.findViewById(R.id.tv_xyyls_cankaofanwei_xueyang_xia);
            TextView tv_xyyls_cankaofanwei_xueyang_shang=(TextView)view.findViewById(R.id.tv_xyyls_cankaofanwei_xueyang_shang);
            TextView tv_xyyls_cankaofanwei_xinlv_xia=(TextView)view.findViewById(R.id.tv_xyyls_cankaofanwei_xinlv_xia);
            TextView tv_xyyls_cankaofanwei_xinlv_shang=(TextView)view.findViewById(R.id.tv_xyyls_cankaofanwei_xinlv_shang);
            TextView tv_xyyls_zuigao_xueyang=(TextView)view.findViewById(R.id.tv_xyyls_zuigao_xueyang);
            TextView tv_xyyls_zuigao_xinlv=(TextView)view.findViewById(R.id.tv_xyyls_zuigao_xinlv);
            TextView tv_xyyls_zuidi_xueyang=(TextView)view.findViewById(R.id.tv_xyjls_zuidi_xueyang);
            TextView tv_xyyls_zuidi_xinlv=(TextView)view.findViewById(R.id.tv_xyjls_zuidi_xinlv);
            final LinearLayout lnlt_xyyls=(LinearLayout)view.findViewById(R.id.lnlt_xyyls);
            // A recycled view still holds the previous row's text and click listener, so all
            // fields and the listener are cleared before refilling.
            for(TextView textView: new TextView[]{tv_xyyls_shijian, tv_xyyls_xueyang, tv_xyyls_xinlv,
                    tv_xyyls_cankaofanwei_xueyang_xia, tv_xyyls_cankaofanwei_xueyang_shang, tv_xyyls_cankaofanwei_xinlv_xia,
                    tv_xyyls_cankaofanwei_xinlv_shang, tv_xyyls_zuigao_xueyang, tv_xyyls_zuigao_xinlv, tv_xyyls_zuidi_xueyang,
                    tv_xyyls_zuidi_xinlv})
            {
                textView.setText("");
            }
            lnlt_xyyls.setOnClickListener(null);
            try
            {
                // Records in one group share a createTime. An itemType 1 record supplies the time,
                // the click handler and the first max/min pair, and an itemType 2 record supplies
                // the second pair; other types are ignored.
                List<JSONObject> tempjizhiMap=jizhiMap.get(i);
                String tempTime=null;
                for(JSONObject  tempjizhi: tempjizhiMap)
                {
                    int itemType=tempjizhi.getIntValue("itemType");
                    String maxValue_zuigao=tempjizhi.getString("maxValue");
                    // A missing field shows as a placeholder rather than the text null.
                    if(maxValue_zuigao==null)
                    {
                        maxValue_zuigao="---";
                    }
                    String minValue_zuidi=tempjizhi.getString("minValue");
                    if(minValue_zuidi==null)
                    {
                        minValue_zuidi="---";
                    }
                    if(itemType==1)
                    {
                        String createTime = tempjizhi.getString("createTime");
                        tv_xyyls_shijian.setText(createTime);
                        // Kept for the tiaojianMap lookup below; it stays null if the group has no
                        // itemType 1 record, and then that lookup is skipped.
                        tempTime=createTime;
                        // The tag carries the position into the listener. The listener is replaced
                        // on every bind, so it always reads the group of the row currently shown.
                        lnlt_xyyls.setTag(i);
                        lnlt_xyyls.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                String time = null;
                                int res = (Integer) lnlt_xyyls.getTag();
                                switch (view.getId())
                                {
                                    case R.id.lnlt_xyyls:
                                        try
                                        {
                                            // Reads createTime from the group's first record,
                                            // which every record in the group shares. If this
                                            // throws, time stays null and the day screen still
                                            // starts with a null extra.
                                            JSONObject json = jizhiMap.get(res).get(0);
                                            time = json.getString("createTime");
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                        Intent intent_xyyls = new Intent(XyyActivity.this, DayXyyActivity.class);
                                        intent_xyyls.putExtra("XYYtime", time);
                                        startActivity(intent_xyyls);
                                        break;
                                }
                            }
                        });
                        tv_xyyls_zuigao_xueyang.setText(maxValue_zuigao);
                        tv_xyyls_zuidi_xueyang.setText(minValue_zuidi);
                    }
                    if(itemType==2)
                    {
                        tv_xyyls_zuigao_xinlv.setText(maxValue_zuigao);
                        tv_xyyls_zuidi_xinlv.setText(minValue_zuidi);
                    }
                }
                if(tempTime!=null&&!tempTime.equals(""))
                {
                    // The key must equal the yyyyMMdd string built in handler_tiaojian_xyy. With
                    // no match this is null, the loop throws, and the catch below leaves the row
                    // with only the values already set.
                    List<JSONObject> temptiaojianMap=tiaojianMap.get(tempTime);
                    for(JSONObject temptiaojian: temptiaojianMap)
                    {
                        int itemType=temptiaojian.getIntValue("itemType");
                        // A missing value shows as 0.0; value+"" prints the Double, so 98 becomes
                        // "98.0".
                        Double value=temptiaojian.getDouble("value");
                        if(value==null)
                        {
                            value=0D;
                        }
                        String maxValue=temptiaojian.getString("maxValue");
                        if(maxValue==null)
                        {
                            maxValue="---";
                        }
                        String minValue=temptiaojian.getString("minValue");
                        if(minValue==null)
                        {
                            minValue="---";
                        }
                        if(itemType==1)
                        {
                            tv_xyyls_xueyang.setText(value+"");
                            tv_xyyls_cankaofanwei_xueyang_shang.setText(maxValue);
                            tv_xyyls_cankaofanwei_xueyang_xia.setText(minValue);
                        }
                        if(itemType==2)
                        {
                            tv_xyyls_xinlv.setText(value+"");
                            tv_xyyls_cankaofanwei_xinlv_shang.setText(maxValue);
                            tv_xyyls_cankaofanwei_xinlv_xia.setText(minValue);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return view;
        }
    }
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views and the maps without locking. msg.obj must be the response body as a
     * String.
     */
    @SuppressLint("SimpleDateFormat")
    Handler handler_tiaojian_xyy = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            String result = (String)msg.obj;
            // Day pattern used as the tiaojianMap key; it must match the createTime strings that
            // getView looks up.
            SimpleDateFormat format_shijian = new SimpleDateFormat("yyyyMMdd");
            try
            {
                JSONObject data = JSON.parseObject(result);
                array_tiaojian_xyy = data.getJSONArray("data");
                List<JSONObject> tempList=new ArrayList<>();
                for (int i = 0; i < array_tiaojian_xyy.size(); i++)
                {
                    JSONObject jsonObject=array_tiaojian_xyy.getJSONObject(i);
                    tempList.add(jsonObject);
                }
                // Group consecutive records sharing a createTime, keyed by their day
                int tempTime=0;
                List<JSONObject> list=null;
                for (JSONObject jsonObject:tempList)
                {
                    // createTime is read as an int count of seconds. The list!=null test stops the
                    // first record from joining the initial tempTime of 0. For values 100, 100,
                    // 200, the first two form one list that is stored when 200 arrives, and 200
                    // starts a new list.
                    int createTime=jsonObject.getIntValue("createTime");
                    if(list!=null&&tempTime==createTime)
                    {
                        list.add(jsonObject);
                    }
                    else
                    {
                        if(list!=null&&!list.isEmpty())
                        {
                            // The factor 1000L makes the seconds-to-milliseconds product a long;
                            // an int product would overflow for present-day epoch seconds.
                            String strTime = format_shijian.format(new Date(tempTime * 1000L));
                            tiaojianMap.put(strTime, list);
                        }
                        list=new ArrayList<>();
                        list.add(jsonObject);
                    }
                    tempTime=createTime;
                }
                // Stores the last run, which the loop never stores because no later record differs
                // from it.
                if(list!=null&&!list.isEmpty())
                {
                    String strTime = format_shijian.format(new Date(tempTime * 1000L));
                    tiaojianMap.put(strTime, list);
                }
                // Tries to attach the list; this succeeds only if the other response has already
                // been parsed.
                XyyActivity.this.findAdapter();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    };
    Handler handler_jizhi_xyy = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            String result = (String)msg.obj;
            try
            {
                JSONObject data = JSON.parseObject(result);
                // A missing level in data.itemLimitList.list throws before the assignment; the
                // catch then leaves array_jizhi_xyy null, so the list never appears.
                array_jizhi_xyy = data.getJSONObject("data").getJSONObject("itemLimitList").getJSONArray("list");
                List<JSONObject> tempList=new ArrayList<>();
                for (int i = 0; i < array_jizhi_xyy.size(); i++)
                {
                    JSONObject jsonObject=array_jizhi_xyy.getJSONObject(i);
                    tempList.add(jsonObject);
                }
                // Group consecutive records sharing a createTime, keyed by group index
                String tempTime="";
                List<JSONObject> list=null;
                // i advances only when a run is stored, so the keys stay contiguous from 0 as
                // getView expects. Strings A, A, B, C give {0:[A,A], 1:[B], 2:[C]}.
                int i=0;
                for (JSONObject jsonObject:tempList)
                {
                    String createTime=jsonObject.getString("createTime");
                    if(list!=null&&tempTime.equals(createTime))
                    {
                        list.add(jsonObject);
                    }
                    else
                    {
                        if(list!=null&&!list.isEmpty())
                        {
                            jizhiMap.put(i, list);
                            i++;
                        }
                        list=new ArrayList<>();
                        list.add(jsonObject);
                    }
                    tempTime=createTime;
                }
                if(list!=null&&!list.isEmpty())
                {
                    jizhiMap.put(i, list);
                }
                findAdapter();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // Logs the raw body whether or not parsing succeeded.
            Log.e("print",result);
        }
    };
    /**
     * Asks for records carrying value, maxValue and minValue per itemType; the reply goes to
     * handler_tiaojian_xyy, which keys it by day.
     */
    private void json_tiaojian_xyy()
    {
        try
        {
            JSONObject json_tiaojian = new JSONObject();
            json_tiaojian.put("token", read_token_xyy);
            json_tiaojian.put("mobile", read_shoujihao_xyy);
            json_tiaojian.put("deviceType", 1);
            json_tiaojian.put("isGroup", true);
            HttpPost.doAsyncPost_zuixin(handler_tiaojian_xyy,json_tiaojian.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Asks for records carrying maxValue and minValue per itemType; handler_jizhi_xyy turns the
     * reply into numbered rows.
     */
    private void json_jizhi_xyy()
    {
        try
        {
            JSONObject json_jizhi = new JSONObject();
            json_jizhi.put("token", read_token_xyy);
            json_jizhi.put("mobile", read_shoujihao_xyy);
            json_jizhi.put("deviceType", 1);
            HttpPost.doAsyncPost_meitianjizhi (handler_jizhi_xyy,json_jizhi.toString());

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.iv_xyyls_fh:
                Intent intent_iv_xyyls_fh = new Intent(XyyActivity.this,AssessActivity.class);
                // CLEAR_TOP removes activities above an existing AssessActivity in the task
                // instead of stacking a new copy on top of this one.
                intent_iv_xyyls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_iv_xyyls_fh);
                break;
            default:
                break;
        }
    }
    /**
     * The argument is only the fallback used when the account key is absent.
     */
    public void read_mima_xyy(String total_shoujihao_xyy)
    {
        SharedPreferences info_xyy = getSharedPreferences("mima",Context.MODE_PRIVATE);
        this.read_shoujihao_xyy = info_xyy.getString("account",total_shoujihao_xyy);
    }
    /**
     * The argument is only the fallback used when the token key is absent.
     */
    public void read_token_xyy(String token_xyy)
    {
        SharedPreferences info = getSharedPreferences("token",Context.MODE_PRIVATE);
        this.read_token_xyy = info.getString("token",token_xyy);
    }
    /**
     * Passes the fields' current values as defaults; on the first call they are null, so missing
     * keys leave the fields null.
     */
    private void read_duqu_xyy()
    {
        read_mima_xyy(read_shoujihao_xyy);
        read_token_xyy(read_token_xyy);
    }
    @Override
    public void onBackPressed()
    {
        // super already finishes this activity; AssessActivity is then started with CLEAR_TOP, as
        // in onClick.
        super.onBackPressed();
        Intent intent_iv_xyyls_fh = new Intent(XyyActivity.this,AssessActivity.class);
        intent_iv_xyyls_fh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_iv_xyyls_fh);
        XyyActivity.this.finish();
    }
    /**
     * Receives the suggestion response posted from the OkHttp callback thread. It was created on
     * the main thread, so setText here runs on the UI thread.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                StringBuffer builder=new StringBuffer();
                String result = (String) msg.obj;
                org.json.JSONObject json = new org.json.JSONObject(result);
                org.json.JSONArray array =json.getJSONArray("data");
                for(int i=0;i<array.length();i++)
                {
                    org.json.JSONObject jsonObject=array.getJSONObject(i);
                    // Only deviceType 1 entries contribute, each adding one itemName:suggest line.
                    // optString yields an empty string for a missing suggest, which is then
                    // replaced by a fixed default message.
                    if(jsonObject.optInt("deviceType")==1)
                    {
                        String itemName=jsonObject.optString("itemName");
                        String suggest=jsonObject.optString("suggest");
                        if(suggest.isEmpty())
                        {
                            suggest="现阶段很健康！";
                        }
                        builder.append(itemName+":"+suggest+"\n");
                    }
                }
                // An empty array, or one with no deviceType 1 entries, sets empty text.
                health_advic_xytv.setText(builder.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    };
    /**
     * 获取综合评价的健康建议信息
     * POST请求
     * */
    public void getHealthySuggetInfo()
    {
        // If building the JSON or encrypting it throws, encryptStr stays null and the request is
        // still sent with it.
        String encryptStr=null;
        try
        {
            Log.e("print","发送post请求！！");
            org.json.JSONObject json=new org.json.JSONObject();
            json.put("token",read_token_xyy);
            json.put("mobile",read_shoujihao_xyy);
            encryptStr= AESOperator.encrypt(json.toString());
        }
        catch(Exception e1)
        {
            e1.printStackTrace();
        }

        String url = "https://data.vendor.example/healthdata/itemDetail/latestDataList";
        RequestBody body = new FormEncodingBuilder().add("json", encryptStr).build();
        // The URL also serves as the request tag, so OkHttp calls can be looked up or cancelled by
        // it.
        Request request = new Request.Builder().url(url).post(body).tag(url).build();
        OkHttpManager okHttpManager = OkHttpManager.getInstance();
        Call call = okHttpManager.getOkHttpClient().newCall(request);
        // enqueue returns at once and the callbacks run on an OkHttp worker thread, which is why
        // the body is passed to mHandler rather than applied to the view here.
        call.enqueue(new com.squareup.okhttp.Callback()
        {
            @Override
            public void onFailure(Request request, IOException e)
            {
                Log.e("print","post请求失败！");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException
            {
                try
                {
                    Log.e("print","post请求成功！");
                    // string() reads the whole body into memory and closes it; it can be called
                    // only once per response.
                    String result = response.body().string();
                    // No what code is set; mHandler ignores it and reads obj as the body string.
                    Message message = new Message();
                    message.obj = result;
                    mHandler.sendMessage(message);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
}
