/*
 * Shows a wristband's sleep figures (total, deep, shallow and awake time) with reference ranges
 * and connection state, and forwards each sleep update to the host activity. After onCreateView
 * inflates the layout and caches its views, onActivityCreated registers three callbacks with
 * HandActivity. The first handles connection state: it updates the status text and asks
 * BlutoothClass to connect when not connected. The second takes a sleep map, which
 * filldata_sh_shuimian writes to the views and the progress ring and packs into a JSON array for
 * chuan_json_sm. The third takes a result string whose data entries fill the min and max ranges,
 * and the itemType codes 29, 35, 30 and 28 link each range to the same reading that is uploaded.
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

public class Fragment_sh_shuimian extends Fragment {
    private String tag = "cy";
    private View view;
    private TextView tv_sh_shuimian_shuju,tv_sh_shuimian_shuimian_shuzhi,tv_sh_shuimian_shuimian_ckfw_shang,tv_sh_shuimian_shuimian_ckfw_xia,tv_sh_shuimian_lianjie;
    private TextView tv_sh_shuimian_shenshui_shuzhi,tv_sh_shuimian_shenshui_ckfw_shang,tv_sh_shuimian_shenshui_ckfw_xia;
    private TextView tv_sh_shuimian_qianshui_shuzhi,tv_sh_shuimian_qianshui_ckfw_shang,tv_sh_shuimian_qianshui_ckfw_xia;
    private TextView tv_sh_shuimian_qingxing_shuzhi,tv_sh_shuimian_qingxing_ckfw_shang,tv_sh_shuimian_qingxing_ckfw_xia;
    private HyalineProgressBar hp_bar_sh_shuimian;
    /**
     * Latest non-null connection state from the host callback.
     */
    private Boolean myflag_sm;
    //深睡 浅睡  清醒时间
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager places the returned view in the
        // container.
        view = inflater.inflate(R.layout.fragment_sh_shuimian, container, false);
        findObject();
        return view;
    }

    private void findObject() {
        hp_bar_sh_shuimian = (HyalineProgressBar)view.findViewById(R.id.hp_bar_sh_shuimian);
        tv_sh_shuimian_shuju = (TextView) view.findViewById(R.id.tv_sh_shuimian_shuju);
        tv_sh_shuimian_shuimian_shuzhi = (TextView) view.findViewById(R.id.tv_sh_shuimian_shuimian_shuzhi);
        tv_sh_shuimian_shuimian_ckfw_shang = (TextView) view.findViewById(R.id.tv_sh_shuimian_shuimian_ckfw_shang);
        tv_sh_shuimian_shuimian_ckfw_xia = (TextView) view.findViewById(R.id.tv_sh_shuimian_shuimian_ckfw_xia);
        tv_sh_shuimian_shenshui_shuzhi = (TextView) view.findViewById(R.id.tv_sh_shuimian_shenshui_shuzhi);
        tv_sh_shuimian_shenshui_ckfw_shang = (TextView) view.findViewById(R.id.tv_sh_shuimian_shenshui_ckfw_shang);
        tv_sh_shuimian_shenshui_ckfw_xia = (TextView) view.findViewById(R.id.tv_sh_shuimian_shenshui_ckfw_xia);
        tv_sh_shuimian_qianshui_shuzhi = (TextView) view.findViewById(R.id.tv_sh_shuimian_qianshui_shuzhi);
        tv_sh_shuimian_qianshui_ckfw_shang = (TextView) view.findViewById(R.id.tv_sh_shuimian_qianshui_ckfw_shang);
        tv_sh_shuimian_qianshui_ckfw_xia = (TextView) view.findViewById(R.id.tv_sh_shuimian_qianshui_ckfw_xia);
        tv_sh_shuimian_qingxing_shuzhi = (TextView) view.findViewById(R.id.tv_sh_shuimian_qingxing_shuzhi);
        tv_sh_shuimian_qingxing_ckfw_shang = (TextView) view.findViewById(R.id.tv_sh_shuimian_qingxing_ckfw_shang);
        tv_sh_shuimian_qingxing_ckfw_xia = (TextView) view.findViewById(R.id.tv_sh_shuimian_qingxing_ckfw_xia);
        tv_sh_shuimian_lianjie = (TextView) view.findViewById(R.id.tv_sh_shuimian_lianjie);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a HandActivity; any other host throws
        // ClassCastException.
        HandActivity handActivity = (HandActivity) getActivity();
        //连接情况
        handActivity.shixian_Lianjie_sm(new HandActivity.chuan_Lianjie_sm() {
            @Override
            public void put_Lianjie_sm(Boolean myconnected_sm) {
                // A null report leaves the stored state as it was.
                if(myconnected_sm!=null)
                    myflag_sm=myconnected_sm;
                // Until a non-null value has arrived, myflag_sm is null and counts as not connected.
                if(Boolean.TRUE.equals(myflag_sm)){
                    tv_sh_shuimian_lianjie.setText("已连接");
                }else {
                    tv_sh_shuimian_lianjie.setText("未连接");
                    // Called again on each not-connected report, not just the first.
                    BlutoothClass.toConnect(true,"SH");
                }
            }
        });
        //睡眠数据
        handActivity.shixian_Shuimian(new HandActivity.chuan_Shuimian() {
            @Override
            public void put_shuimian(Map<String, Object> map_shuimian) {
                // A null map keeps the earlier one. A null first call leaves myshuimianData null,
                // so the fill throws inside its try and nothing on screen changes.
                if(map_shuimian!=null){
                    myshuimianData=map_shuimian;
                }
                Log.e("print", "put_shuimian: "+ myshuimianData);
                filldata_sh_shuimian();
            }
        });
        handActivity.shixian_result_sm(new HandActivity.chuan_result_sm() {
            @Override
            public void put_result_sm(String result_sm) {
                // Parsing errors, including a missing data array, land in the catch; ranges
                // written before the failure remain.
                try {
                    JSONObject object = JSON.parseObject(result_sm);
                    JSONArray array=object.getJSONArray("data");
                    for (int z=0;z<array.size();z++){
                        JSONObject jsonObject=array.getJSONObject(z);
                        // A missing itemType reads as 0 and matches no branch.
                        int itemType=jsonObject.getIntValue("itemType");
                        String  minValue=jsonObject.getString("minValue");
                        if (minValue==null){
                            minValue="---";
                        }
                        String  maxValue=jsonObject.getString("maxValue");
                        if (maxValue==null){
                            maxValue="---";
                        }
                        //睡眠时长
                        if (itemType==29){
                            tv_sh_shuimian_shuimian_ckfw_xia.setText(minValue);
                            tv_sh_shuimian_shuimian_ckfw_shang.setText(maxValue);
                        }
                        //深睡时间
                        if (itemType==35){
                            tv_sh_shuimian_shenshui_ckfw_xia.setText(minValue);
                            tv_sh_shuimian_shenshui_ckfw_shang.setText(maxValue);
                        }
                        //浅睡时间
                        if (itemType==30){
                            tv_sh_shuimian_qianshui_ckfw_xia.setText(minValue);
                            tv_sh_shuimian_qianshui_ckfw_shang.setText(maxValue);
                        }
                        //清醒时间
                        if (itemType==28){
                            tv_sh_shuimian_qingxing_ckfw_xia.setText(minValue);
                            tv_sh_shuimian_qingxing_ckfw_shang.setText(maxValue);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                Log.e("print", result_sm);
            }
        });
    }
    /**
     * Last non-null sleep map; its keys deepSleepTime, shallowSleepTime, wakeTime and sleepTime
     * match HandInfo's field names.
     */
    public Map<String, Object> myshuimianData;
    /**
     * Fills and packs the readings in the order deep, shallow, wake, total sleep. Values become
     * text through +"", so an absent key shows and uploads as "null". An exception anywhere jumps
     * to the catch, which keeps views already set and drops the upload.
     */
    private void filldata_sh_shuimian() {
        try {
            JSONArray jsonArray=new JSONArray();
            // Each block runs only once findObject has set the view, so an update before
            // onCreateView fills nothing.
            if (tv_sh_shuimian_shenshui_shuzhi!=null){
                tv_sh_shuimian_shenshui_shuzhi.setText(myshuimianData.get("deepSleepTime")+"");
                JSONObject data_sdsmsj=new JSONObject();
                // deviceType 7 and the itemType here form the same pair that the range callback
                // matches on.
                data_sdsmsj.put("deviceType",7);
                data_sdsmsj.put("itemType",35);
                data_sdsmsj.put("value",myshuimianData.get("deepSleepTime")+"");
                jsonArray.add(data_sdsmsj);
            }
            if (tv_sh_shuimian_qianshui_shuzhi!=null){
                tv_sh_shuimian_qianshui_shuzhi.setText(myshuimianData.get("shallowSleepTime")+"");
                JSONObject data_qdsmsj=new JSONObject();
                data_qdsmsj.put("deviceType",7);
                data_qdsmsj.put("itemType",30);
                data_qdsmsj.put("value",myshuimianData.get("shallowSleepTime")+"");
                jsonArray.add(data_qdsmsj);
            }
            if (tv_sh_shuimian_qingxing_shuzhi!=null){
                tv_sh_shuimian_qingxing_shuzhi.setText(myshuimianData.get("wakeTime")+"");
                JSONObject data_sxsj=new JSONObject();
                data_sxsj.put("deviceType",7);
                data_sxsj.put("itemType",28);
                data_sxsj.put("value",myshuimianData.get("wakeTime")+"");
                jsonArray.add(data_sxsj);
            }
            if (tv_sh_shuimian_shuimian_shuzhi!=null){
                tv_sh_shuimian_shuimian_shuzhi.setText(myshuimianData.get("sleepTime")+"");
                tv_sh_shuimian_shuju.setText(myshuimianData.get("sleepTime")+"");
                // yuanQuan needs sleepTime to parse as an int; otherwise NumberFormatException
                // drops the total-sleep entry and the upload, while deep, shallow and wake already
                // show their new text.
                yuanQuan();
                JSONObject data_smsc=new JSONObject();
                data_smsc.put("deviceType",7);
                data_smsc.put("itemType",29);
                data_smsc.put("value",myshuimianData.get("sleepTime")+"");
                jsonArray.add(data_smsc);
                // The upload happens only in this last block, so the array already holds all four
                // entries; with no listener it is only logged.
                if(cjs_sm!=null){
                    cjs_sm.put_json_sm(jsonArray);
                }else {
                    Log.e("print", "cjs_sm.put_json_sm: "+jsonArray );
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //圆圈
    private void yuanQuan(){
        Bundle bundle=new Bundle();
        // The Bundle round trip returns the parsed int unchanged; for instance "480" gives 480,
        // and "07" gives 7.
        bundle.putInt("sleepTime",Integer.parseInt(myshuimianData.get("sleepTime")+""));
        int sleepTime=bundle.getInt("sleepTime");
        // Replaces the raw text the caller set with that integer form and passes the same number
        // to the ring.
        tv_sh_shuimian_shuju.setText(sleepTime+"");
        hp_bar_sh_shuimian.setdata(sleepTime);
    }

    /**
     * Assigned from the host activity in onAttach and null-checked before each hand-off.
     */
    chuan_json_sm cjs_sm;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException at attach time unless the host implements chuan_json_sm.
        cjs_sm=(chuan_json_sm)getActivity();
    }

    /**
     * Callback through which the host gets the array built by each sleep update that reaches the
     * total-sleep block.
     */
    public interface chuan_json_sm{
        public void put_json_sm(JSONArray json_sm);
    }
}
