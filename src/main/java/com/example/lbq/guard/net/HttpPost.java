/*
 * Sends a JSON string to one of several fixed URLs as an AES-encrypted form field named json, and
 * passes the reply text to a Handler. The public wrappers differ only in the URL and, for the SMS
 * request, in having no Handler. The call runs asynchronously on OkHttp's threads. The result
 * arrives on the Handler's thread as a message with what 0. When the call fails, the status is not
 * successful or the body cannot be read, that result is FAILURE.
 */
package com.example.lbq.guard.net;

import android.os.Handler;
import android.util.Log;

import com.example.lbq.guard.down.OkHttpManager;
import com.example.lbq.guard.utils.Contants;
import com.example.lbq.guard.widget.AESOperator;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class HttpPost {

    /** 请求失败时交给Handler的结果 */
    private static final String FAILURE = "{\"success\":false}";

    /** 最新数据 */
    public static void doAsyncPost_zuixin(Handler handler, String json) throws Exception {
        post(Contants.CHECK_RESULT_NEWUSER_URL, json, handler);
    }

    /** 每天极值 */
    public static void doAsyncPost_meitianjizhi(Handler handler, String json) throws Exception {
        post(Contants.CHECK_RESULT_LIMIT_URL, json, handler);
    }

    /** 条件查询 */
    public static void doAsyncPost_tiaojianchaxun(Handler handler, String json) throws Exception {
        post(Contants.CHECK_RESULT_ITEMDETAIL_URL, json, handler);
    }

    /** 保存数据 */
    public static void doAsyncPost_baocunshuju(Handler handler, String json) throws Exception {
        post(Contants.SAVE_DATA_URL, json, handler);
    }

    /** 短信验证码 */
    public static void doAsyncPost_duanxinyanzheng(String json) throws Exception {
        post(Contants.SEND_SMS_URL, json, null);
    }

    /**
     * Throws before any request exists if encryption fails. After that point, errors reach the
     * Handler only as FAILURE.
     */
    public static void post(String url, String json, final Handler handler) throws Exception {
        RequestBody body = new FormEncodingBuilder()
                .add("json", AESOperator.encrypt(json))
                .build();
        Request request = new Request.Builder().url(url).post(body).tag(url).build();
        OkHttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("print", "post请求失败！...e=" + e);
                deliver(handler, FAILURE);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String result = FAILURE;
                try {
                    if (response.isSuccessful()) {
                        result = response.body().string();
                    } else {
                        // The unread body of an unsuccessful reply is closed so its connection is
                        // released.
                        response.body().close();
                    }
                } catch (IOException e) {
                    Log.e("print", "post读取失败！...e=" + e);
                }
                deliver(handler, result);
            }
        });
    }

    private static void deliver(Handler handler, String result) {
        if (handler != null) {
            // A null Handler discards the result.
            handler.sendMessage(handler.obtainMessage(0, result));
        }
    }
}
