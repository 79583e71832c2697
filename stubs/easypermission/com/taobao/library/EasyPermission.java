// Stand-in for the EasyPermission library (com.taobao.library), which no registry serves.
// Asks for runtime permissions through a headless fragment, so the activity needs no
// onRequestPermissionsResult; after the settings page it is fed back through handleResult.
package com.taobao.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyPermission {
    private static final int REQUEST_PERMISSION = 0x51;
    private static final int REQUEST_SETTING = 0x52;
    private static final String TAG = "EasyPermissionFragment";

    private final Activity mActivity;
    private final PermissionResultCallback mCallback;
    private String[] mPermissions = new String[0];
    private String mRationalMessage;
    private String mDeniedMessage;
    private boolean mSettingBtn;

    private EasyPermission(Activity activity, PermissionResultCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public void check() {
        final List<String> denied = findDenied();
        if (denied.isEmpty()) {
            report(denied);
            return;
        }
        boolean rational = false;
        for (String permission : denied) {
            rational |= ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
        }
        if (rational && mRationalMessage != null) {
            new AlertDialog.Builder(mActivity).setMessage(mRationalMessage).setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request(denied);
                        }
                    }).show();
        } else {
            request(denied);
        }
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SETTING) {
            report(findDenied());
        }
    }

    private void report(List<String> denied) {
        if (denied.isEmpty()) {
            mCallback.onPermissionGranted(Arrays.asList(mPermissions));
        } else {
            mCallback.onPermissionDenied(denied);
        }
    }

    private List<String> findDenied() {
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private void request(List<String> denied) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.owner = this;
        mActivity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        mActivity.getFragmentManager().executePendingTransactions();
        fragment.requestPermissions(denied.toArray(new String[denied.size()]), REQUEST_PERMISSION);
    }

    private void onRequestResult() {
        final List<String> denied = findDenied();
        if (denied.isEmpty() || !mSettingBtn) {
            report(denied);
        } else {
            new AlertDialog.Builder(mActivity).setMessage(mDeniedMessage).setCancelable(false)
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", mActivity.getPackageName(), null));
                            mActivity.startActivityForResult(intent, REQUEST_SETTING);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mCallback.onPermissionDenied(denied);
                        }
                    }).show();
        }
    }

    public static class PermissionFragment extends Fragment {
        EasyPermission owner;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (requestCode == REQUEST_PERMISSION && owner != null) {
                owner.onRequestResult();
            }
        }
    }

    public static class Builder {
        private final EasyPermission mEasyPermission;

        public Builder(Activity activity, PermissionResultCallback callback) {
            mEasyPermission = new EasyPermission(activity, callback);
        }

        public Builder permission(String... permissions) {
            mEasyPermission.mPermissions = permissions;
            return this;
        }

        public Builder rationalMessage(String message) {
            mEasyPermission.mRationalMessage = message;
            return this;
        }

        public Builder deniedMessage(String message) {
            mEasyPermission.mDeniedMessage = message;
            return this;
        }

        public Builder settingBtn(boolean settingBtn) {
            mEasyPermission.mSettingBtn = settingBtn;
            return this;
        }

        public EasyPermission build() {
            return mEasyPermission;
        }
    }
}
