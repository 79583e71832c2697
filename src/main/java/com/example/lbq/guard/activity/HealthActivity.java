/*
 * Shows health suggestions for the user passed in by the launching intent. onCreate reads a token
 * and a mobile number, then getHealthySuggetInfo encrypts them into a JSON payload and posts it
 * through the shared OkHttp client. The reply's data array is grouped by device type into one text
 * block, which is shown in mTextView on the UI thread.
 */
package com.example.lbq.guard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.example.lbq.guard.R;
import com.example.lbq.guard.adapter.SuggetAdapter;
import com.example.lbq.guard.bean.SuggetBean;
import com.example.lbq.guard.down.OkHttpManager;
import com.example.lbq.guard.widget.AESOperator;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HealthActivity extends AppCompatActivity {
    private Intent intent;
    /**
     * Copied from intent extras in onCreate; they stay null when the intent or the extra is
     * absent, and become the token and mobile of the request.
     */
    private String read_token_tzc;
    private String read_shoujihao_tzc;

    private TextView mTextView;

    private SuggetAdapter mSuggetAdapter;
    private List<SuggetBean> mSuggetBeanList;
    /**
     * Extras are read and mTextView is looked up before the request starts, because the body is
     * built from these fields and the response callback writes to the view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health);
        intent = getIntent();
        if (intent != null) {
            read_shoujihao_tzc = intent.getStringExtra("read_shoujihao_tzc");
            read_token_tzc = intent.getStringExtra("read_token_tzc");
        }
        mTextView = (TextView) findViewById(R.id.mTextView);
        getHealthySuggetInfo();
    }

    public void getHealthySuggetInfo(){
        String encryptStr = null;
        try {
            Log.e("print", "发送post请求！！");
            JSONObject json = new JSONObject();
            json.put("token", read_token_tzc);
            json.put("mobile", read_shoujihao_tzc);
            // A failure while building or encrypting is only printed, which leaves encryptStr
            // null.
            encryptStr = AESOperator.encrypt(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://health.example/healthdata/itemDetail/latestDataList";
        RequestBody formBody = new FormEncodingBuilder()
                .add("json", encryptStr)
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .tag(url)
                .build();
        // enqueue runs the call off the main thread, and both callbacks below run on an OkHttp
        // worker thread.
        Call call = OkHttpManager.getInstance().getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            // A network failure is only logged, and the text view keeps its current content.
            @Override
            public void onFailure(Request request, final IOException e) {
                Log.e("print", "post请求失败！");
                e.printStackTrace();
            }
            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    StringBuilder builder = new StringBuilder();
                    String result = response.body().string();
                    Log.e("print", "result:" + result);
                    // deviceTypes[j] and titles[j] are paired by index, so both arrays must keep
                    // the same length and order. Output groups follow this order, not the server's
                    // order.
                    int[] deviceTypes = {3,7,2,1,4,5,8};
                    String[] titles = {
                            "体脂秤",
                            "手环",
                            "血压计",
                            "血氧仪",
                            "肺活仪",
                            "血糖仪",
                            "额温计"};

                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Each type rescans the whole data array. A heading is appended even when
                    // nothing matches, and items whose deviceType is unlisted, or missing (optInt
                    // gives 0), never appear.
                    for (int j = 0; j < deviceTypes.length; j++) {
                        builder.append("\n" + titles[j] + "(详细情况如下)\n\n");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject suggetJson = jsonArray.getJSONObject(i);
                            if (suggetJson.optInt("deviceType") == deviceTypes[j]) {
                                String suggest = suggetJson.optString("suggest");
                                String itemName = suggetJson.optString("itemName");
                                // optString returns an empty string for a missing suggest, so that
                                // case gets the default text too. For example, {deviceType: 2,
                                // itemName: "A"} matches at j = 2 and adds "A:现阶段很健康！" under the
                                // third heading.
                                if (suggest.isEmpty()) {
                                    suggest = "现阶段很健康！";
                                }
                                builder.append(itemName + ":" + suggest + "\n");
                            }
                        }
                    }
                    final String builderString = builder.toString();
                    // setText must run on the UI thread, so the finished string goes into a final
                    // local first. A parse error, such as a reply without data, is caught below
                    // and leaves the view unchanged.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTextView.setText(builderString);
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

        });
    }
}
