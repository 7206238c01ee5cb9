/*
 * Two outcomes, each given the permissions it concerns.
 */
package com.quadania.mobileappsdk.datasdk.permissionservice;

/**
 * PermissionActivity 的权限申请结果回调。
 */
public interface PermissionCallback {
    void onGranted(String[] permissions);

    void onDenied(String[] permissions);
}
