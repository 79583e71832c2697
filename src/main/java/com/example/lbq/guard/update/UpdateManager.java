package com.example.lbq.guard.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.example.lbq.guard.down.OkHttpManager;
import com.example.lbq.guard.utils.Contants;
import com.example.lbq.guard.widget.AESOperator;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import java.io.IOException;

public class UpdateManager {

    private Context mContext;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /** 向服务器查询最新版本，有新版本时弹框提示 */
    public void checkUpdate() {
        try {
            RequestBody body = new FormEncodingBuilder()
                    .add("json", AESOperator.encrypt("{}"))
                    .build();
            Request request = new Request.Builder().url(Contants.UPDATE_URL).post(body).tag(Contants.UPDATE_URL).build();
            OkHttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.e("print", "检查更新失败！...e=" + e);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String result = response.body().string();
                    try {
                        JSONObject data = new JSONObject(result).getJSONObject("data");
                        int versionCode = data.getInt("versionCode");
                        int current = mContext.getPackageManager()
                                .getPackageInfo(mContext.getPackageName(), 0).versionCode;
                        if (versionCode <= current) {
                            Log.e("print", "已是最新版本：" + current);
                            return;
                        }
                        final String versionName = data.optString("versionName");
                        final String url = data.getString("url");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                showUpdateDialog(versionName, url);
                            }
                        });
                    } catch (Exception e) {
                        Log.e("print", "检查更新失败！" + result);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showUpdateDialog(String versionName, final String url) {
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(mContext)
                .setTitle("发现新版本 " + versionName)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
