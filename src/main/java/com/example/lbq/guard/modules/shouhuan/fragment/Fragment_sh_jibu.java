/*
 * Shows a wristband's live step, heart-rate, distance and energy readings with their reference
 * ranges and connection state, and passes each live update on to the host activity. onCreateView
 * inflates the layout and caches its views, and onActivityCreated then registers three callbacks
 * with HandActivity. A live-data map goes through filldata_sh_shishi, which fills the views and
 * the progress ring and builds a JSON array for chuan_json_ss. A connection flag updates the
 * status text and asks BlutoothClass to connect when not connected, and a result string fills the
 * min and max range views. The itemType codes 32, 2, 34 and 33 tie each range entry to the same
 * reading that is sent out.
 */
package com.example.lbq.guard.modules.shouhuan.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.lbq.guard.R;
import com.example.lbq.guard.modules.shouhuan.activity.HandActivity;
import com.example.lbq.guard.widget.HyalineProgressBar;
import com.example.tz_blutooth.ble.BlutoothClass;

import java.util.Map;

public class Fragment_sh_jibu extends Fragment {
    private String        tag             = "cy";
    private View          view;
    private TextView tv_sh_jibu_shuju,tv_sh_jb_bushu_shuzhi,tv_sh_jb_bushu_ckfw_shang,tv_sh_jb_bushu_ckfw_xia;
    private TextView tv_sh_jb_xinlv_shuzhi,tv_sh_jb_xinlv_ckfw_shang,tv_sh_jb_xinlv_ckfw_xia;
    private TextView tv_sh_jb_nengliang_shuzhi,tv_sh_jb_nengliang_ckfw_shang,tv_sh_jb_nengliang_ckfw_xia;
    private TextView tv_sh_jb_juli_shuzhi,tv_sh_jb_juli_ckfw_shang,tv_sh_jb_juli_ckfw_xia;
    private TextView tv_sh_jibu_lianjie;
    private HyalineProgressBar hp_bar_sh_jibu;
    /**
     * Last non-null connection state reported by the host; it stays null until the first non-null
     * report arrives.
     */
    private Boolean myflag_ss;
    //步数范围 心率范围  卡路里摄入范围
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view=inflater.inflate(R.layout.fragment_sh_jibu,container,false);
        // Must run after view is assigned, since every lookup goes through it.
        findObject();
        return view;
    }

    private void findObject() {
        hp_bar_sh_jibu=(HyalineProgressBar)view.findViewById(R.id.hp_bar_sh_jibu);
        tv_sh_jibu_shuju=(TextView)view.findViewById(R.id.tv_sh_jibu_shuju);
        tv_sh_jb_bushu_shuzhi=(TextView)view.findViewById(R.id.tv_sh_jb_bushu_shuzhi);
        tv_sh_jb_bushu_ckfw_shang=(TextView)view.findViewById(R.id.tv_sh_jb_bushu_ckfw_shang);
        tv_sh_jb_bushu_ckfw_xia=(TextView)view.findViewById(R.id.tv_sh_jb_bushu_ckfw_xia);
        tv_sh_jb_xinlv_shuzhi=(TextView)view.findViewById(R.id.tv_sh_jb_xinlv_shuzhi);
        tv_sh_jb_xinlv_ckfw_shang=(TextView)view.findViewById(R.id.tv_sh_jb_xinlv_ckfw_shang);
        tv_sh_jb_xinlv_ckfw_xia=(TextView)view.findViewById(R.id.tv_sh_jb_xinlv_ckfw_xia);
        tv_sh_jb_nengliang_shuzhi=(TextView)view.findViewById(R.id.tv_sh_jb_nengliang_shuzhi);
        tv_sh_jb_nengliang_ckfw_shang=(TextView)view.findViewById(R.id.tv_sh_jb_nengliang_ckfw_shang);
        tv_sh_jb_nengliang_ckfw_xia=(TextView)view.findViewById(R.id.tv_sh_jb_nengliang_ckfw_xia);
        tv_sh_jb_juli_shuzhi=(TextView)view.findViewById(R.id.tv_sh_jb_juli_shuzhi);
        tv_sh_jb_juli_ckfw_shang=(TextView)view.findViewById(R.id.tv_sh_jb_juli_ckfw_shang);
        tv_sh_jb_juli_ckfw_xia=(TextView)view.findViewById(R.id.tv_sh_jb_juli_ckfw_xia);
        tv_sh_jibu_lianjie=(TextView)view.findViewById(R.id.tv_sh_jibu_lianjie);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a HandActivity; any other activity fails this cast with a
        // ClassCastException.
        HandActivity handActivity = (HandActivity) getActivity();
        //实时
        handActivity.shixian_Shishi(new HandActivity.chuan_Shishi() {
            @Override
            public void put_shishi(Map<String, Object> map_shishi) {
                // A null map keeps the previous data. If the first call passes null, myshishiData
                // is still null, so filldata_sh_shishi throws inside its try and no view changes.
                if(map_shishi!=null){
                    myshishiData=map_shishi;
                }
                Log.e("print", "put_shishi: "+ myshishiData);
                filldata_sh_shishi();
            }
        });
        //连接情况
        handActivity.shixian_Lianjie_ss(new HandActivity.chuan_Lianjie_ss() {
            @Override
            public void put_Lianjie_ss(Boolean myconnected_ss) {
                if(myconnected_ss!=null)
                    myflag_ss=myconnected_ss;
                // Until a non-null value has arrived, myflag_ss is null and counts as not connected.
                if(Boolean.TRUE.equals(myflag_ss)){
                    tv_sh_jibu_lianjie.setText("已连接");
                }else {
                    tv_sh_jibu_lianjie.setText("未连接");
                    // Runs on every not-connected report, so each such callback repeats the
                    // connect request.
                    BlutoothClass.toConnect(true,"SH");
                }
            }
        });
        handActivity.shixian_result_ss(new HandActivity.chuan_result_ss() {
            @Override
            public void put_result_ss(String result_ss) {
                // A malformed string or a missing data array throws inside the try; ranges already
                // written stay on screen and the rest are skipped.
                try {
                    JSONObject object= JSON.parseObject(result_ss);
                    JSONArray array=object.getJSONArray("data");
                    for (int z=0;z<array.size();z++){
                        JSONObject jsonObject=array.getJSONObject(z);
                        // getIntValue gives 0 for a missing itemType, which matches none of the
                        // four codes, so that entry changes nothing.
                        int itemType=jsonObject.getIntValue("itemType");
                        String  minValue=jsonObject.getString("minValue");
                        if (minValue==null){
                            minValue="---";
                        }
                        String  maxValue=jsonObject.getString("maxValue");
                        if (maxValue==null){
                            maxValue="---";
                        }
                        //步数
                        if (itemType==32){
                            tv_sh_jb_bushu_ckfw_xia.setText(minValue);
                            tv_sh_jb_bushu_ckfw_shang.setText(maxValue);
                        }
                        //心率
                        if (itemType==2){
                            tv_sh_jb_xinlv_ckfw_xia.setText(minValue);
                            tv_sh_jb_xinlv_ckfw_shang.setText(maxValue);
                        }
                        //里程
                        if (itemType==34){
                            tv_sh_jb_juli_ckfw_xia.setText(minValue);
                            tv_sh_jb_juli_ckfw_shang.setText(maxValue);
                        }
                        //能量
                        if (itemType==33){
                            tv_sh_jb_nengliang_ckfw_xia.setText(minValue);
                            tv_sh_jb_nengliang_ckfw_shang.setText(maxValue);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                Log.e("print", result_ss);
            }
        });
    }
    /**
     * Last non-null live map; filldata_sh_shishi reads the keys ssStep, ssXinlv, ssLicheng and
     * ssReliang from it.
     */
    public Map<String, Object> myshishiData;
    /**
     * Builds one entry per reading in the order step, heart rate, distance, energy. Each value is
     * turned to text with +"", so a missing key is both shown and sent as "null". Any exception
     * ends the method at the catch, which leaves later views untouched and skips the upload.
     */
    private void filldata_sh_shishi() {
        try {
            JSONArray jsonArray=new JSONArray();

            // The views are null until findObject has run, so each block is skipped for an update
            // that arrives before onCreateView.
            if (tv_sh_jb_bushu_shuzhi!=null){
                tv_sh_jb_bushu_shuzhi.setText(myshishiData.get("ssStep")+"");
                tv_sh_jibu_shuju.setText(myshishiData.get("ssStep")+"");
                // yuanQuan parses ssStep as an int; text such as "null" or "12.5" throws
                // NumberFormatException, which skips the other three readings and the upload.
                yuanQuan();
                JSONObject data_ssbs=new JSONObject();
                // Every entry carries deviceType 7 and the same itemType that the range callback
                // uses for that reading.
                data_ssbs.put("deviceType",7);
                data_ssbs.put("itemType",32);
                data_ssbs.put("value",myshishiData.get("ssStep")+"");
                jsonArray.add(data_ssbs);
            }
            if (tv_sh_jb_xinlv_shuzhi!=null){
                tv_sh_jb_xinlv_shuzhi.setText(myshishiData.get("ssXinlv")+"");
                JSONObject data_ssxl=new JSONObject();
                data_ssxl.put("deviceType",7);
                data_ssxl.put("itemType",2);
                data_ssxl.put("value",myshishiData.get("ssXinlv")+"");
                jsonArray.add(data_ssxl);
            }
            if (tv_sh_jb_juli_shuzhi!=null){
                tv_sh_jb_juli_shuzhi.setText(myshishiData.get("ssLicheng")+"");
                JSONObject data_sslc=new JSONObject();
                data_sslc.put("deviceType",7);
                data_sslc.put("itemType",34);
                data_sslc.put("value",myshishiData.get("ssLicheng")+"");
                jsonArray.add(data_sslc);
            }
            if (tv_sh_jb_nengliang_shuzhi!=null){
                tv_sh_jb_nengliang_shuzhi.setText(myshishiData.get("ssReliang")+"");
                JSONObject data_ssrl=new JSONObject();
                data_ssrl.put("deviceType",7);
                data_ssrl.put("itemType",33);
                data_ssrl.put("value",myshishiData.get("ssReliang")+"");
                jsonArray.add(data_ssrl);
                // The hand-off sits in the energy block, the last one, so when all views exist the
                // array already holds four entries; without a listener the array is only logged.
                if(cjs_ss!=null){
                    Log.e("print", "fragment..."+"jsonArray="+jsonArray );
                    cjs_ss.put_json_ss(jsonArray);
                }else {
                    Log.e("print", "cjs_ss.put_json_ss: "+jsonArray );
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //圆圈
    private void yuanQuan(){
        Bundle bundle=new Bundle();
        // The Bundle only stores the parsed int and reads it back, so bushu equals
        // Integer.parseInt of the text; for example "0012" becomes 12.
        bundle.putInt("ssStep",Integer.parseInt(myshishiData.get("ssStep")+""));
        int bushu=bundle.getInt("ssStep");
        // Overwrites the text the caller just set with the integer form ("12" in that example) and
        // drives the ring with the same number.
        tv_sh_jibu_shuju.setText(bushu+"");
        hp_bar_sh_jibu.setdata(bushu);
    }

    /**
     * Set from the host activity in onAttach; filldata_sh_shishi checks it for null before use.
     */
    chuan_json_ss cjs_ss;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement chuan_json_sm's sibling chuan_json_ss, or this cast throws
        // ClassCastException when the fragment attaches.
        cjs_ss =(chuan_json_ss)getActivity();
    }

    /**
     * Receives the assembled array at the end of each live update that reaches the energy block.
     */
    public interface chuan_json_ss{
        public void put_json_ss(JSONArray json_ss);
    }
}
