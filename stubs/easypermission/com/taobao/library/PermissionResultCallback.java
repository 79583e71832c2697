// Stand-in for the EasyPermission library's callback (com.taobao.library), which no registry serves.
package com.taobao.library;

import java.util.List;

public interface PermissionResultCallback {
    void onPermissionGranted(List<String> grantedPermissions);

    void onPermissionDenied(List<String> deniedPermissions);
}
