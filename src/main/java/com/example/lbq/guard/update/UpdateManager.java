/*
 * Checks for a newer app version by posting an empty JSON object to the update URL. When the
 * reply's data.versionCode is above the installed versionCode, it shows a dialog whose positive
 * button passes data.url to an ACTION_VIEW intent. Replies arrive on a main-looper Handler, so the
 * dialog is built on the UI thread.
 */
package com.example.lbq.guard.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.example.lbq.guard.net.HttpPost;
import com.example.lbq.guard.utils.Contants;

import org.json.JSONObject;

public class UpdateManager {

    private Context mContext;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /** 向服务器查询最新版本，有新版本时弹框提示 */
    public void checkUpdate() {
        try {
            HttpPost.post(Contants.UPDATE_URL, "{}", new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        // FAILURE, or any reply without data, versionCode or url, throws here and
                        // ends in the log below, so a failed check shows nothing. A missing
                        // versionName shows as empty.
                        JSONObject data = new JSONObject((String) msg.obj).getJSONObject("data");
                        int current = mContext.getPackageManager()
                                .getPackageInfo(mContext.getPackageName(), 0).versionCode;
                        // Equal codes count as current: installed 12 with server 12 shows no
                        // dialog, while server 13 does.
                        if (data.getInt("versionCode") <= current) {
                            Log.e("print", "已是最新版本：" + current);
                            return;
                        }
                        showUpdateDialog(data.optString("versionName"), data.getString("url"));
                    } catch (Exception e) {
                        Log.e("print", "检查更新失败！" + msg.obj);
                    }
                }
            });
        } catch (Exception e) {
            // Only request setup, such as encryption, can fail here; network errors come back to
            // the Handler as FAILURE.
            e.printStackTrace();
        }
    }

    private void showUpdateDialog(String versionName, final String url) {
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
