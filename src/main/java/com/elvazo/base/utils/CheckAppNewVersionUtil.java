/*
 * Asks the update endpoint whether a newer build exists and, if so, shows a dialog that hands the
 * download URL to AppUpgradeService. checkNewVersion reads the installed versionCode, posts
 * appType=android, and compares that code with the build number in the response. The optional
 * callback hears onStart before the request, then onSuccess, notNewVersion or onFailure depending
 * on the outcome. Each callback, toast and dialog step is skipped once the activity is finishing.
 */
package com.elvazo.base.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import cn.com.dordaren.base.util.Utils;
import cn.com.dordaren.base.util.VolleyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvazo.base.AppInterface;
import com.elvazo.base.entity.UpdateEntity;
import com.elvazo.base.widget.CTAlertDialog;
import com.elvazo.service.AppUpgradeService;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class CheckAppNewVersionUtil {

    /**
     * Methods here are only invoked while the activity is not finishing; a non-success status
     * reaches none of them and shows a toast instead.
     */
    public interface CheckVersionCallback {

        /**
         * 开始检查版本
         */
        public void onStart();

        /**
         * 请求数据成功,有最新版本
         */
        public void onSuccess(String msg);

        /**
         * 请求数据成功,当前已是最新版本
         */
        public void notNewVersion(String msg);

        /**
         * 检测失败
         */
        public void onFailure(Exception error);
    }

    /**
     * With no callback, the update dialog is the only visible result, because the server-message
     * toast also requires a callback.
     */
    public static void checkNewVersion(final Activity activity) {
        checkNewVersion(activity, null);
    }

    /**
     * 从服务器检测程序是否有新版本,有则更新
     */
    public static void checkNewVersion(final Activity activity, final CheckVersionCallback callback) {
        try {
            // The installed code is read before anything else; if the package lookup throws
            // NameNotFoundException, no request is sent and no callback fires.
            final int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            String url = AppInterface.updateApp();
            if (callback != null && !activity.isFinishing()) {
                callback.onStart();
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("appType", "android");
            VolleyUtils.post(url, params, new TypeToken<UpdateEntity>() {
            }.getType(), new Response.Listener<UpdateEntity>() {
                @Override
                public void onResponse(UpdateEntity response) {
                    // A null response, a status other than "success" or a finishing activity ends
                    // handling here; the server's msg is toasted only when a callback was
                    // supplied.
                    if (response == null || !"success".equals(response.getStatus()) || activity.isFinishing()) {
                        if (response != null && callback != null && !activity.isFinishing()) {
                            Utils.showToast(response.getMsg());
                        }
                        return;
                    }
                    if (response != null) {
                        // build is parsed with Utils.getInt; with installed code 12, a build of
                        // "13" counts as newer, while "12" or lower counts as up to date.
                        if (versionCode < Utils.getInt(response.getBuild())) {
                            if (!activity.isFinishing()) {
                                if (callback != null) {
                                    callback.onSuccess("有新版本");
                                }
                                // The dialog is shown after onSuccess has run, so the callback
                                // sees the result before the user does.
                                showNewVersionDialog(activity, response);
                            }
                        } else {
                            if (callback != null && !activity.isFinishing()) {
                                callback.notNewVersion("当前已是最新版本");
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Both network and response-parsing errors from Volley arrive here as the
                    // VolleyError.
                    if (callback != null && !activity.isFinishing()) {
                        callback.onFailure(error);
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 显示是否更新应用对话框
     */
    public static void showNewVersionDialog(final Activity activity, final UpdateEntity app) {
        // The dialog is non-cancelable, so it can only be closed by its buttons; whether a cancel
        // button exists depends on isforce.
        CTAlertDialog dialog = new CTAlertDialog(activity);
        dialog.setCancelable(false);
        dialog.setTitle("应用更新");
        // Appending "" turns a null content into the text "null" rather than passing null to the
        // dialog.
        dialog.setMessage(app.getContent() + "");
        dialog.setBtnConfirmTitle("下载", new CTAlertDialog.OnClickListener() {
            @Override
            public void onClick(View v, DialogInterface dialog) {
                // The URL travels under the "downloadUrl" extra, the key AppUpgradeService reads;
                // an empty URL shows a toast instead, and the dialog is dismissed in both cases.
                if (Utils.isNotNull(app.getUrl())) {
                    Intent intent = new Intent(activity, AppUpgradeService.class);
                    intent.putExtra("downloadUrl", app.getUrl());
                    activity.startService(intent);
                } else {
                    Utils.showToast("更新地址为空");
                }
                dialog.dismiss();
            }
        });
        // When isforce is "1" no cancel button is added, so downloading is the user's only option.
        if (!"1".equals(app.getIsforce())) {
            dialog.setBtnCancelTitle("取消", null);
        }
        // Showing a dialog for a finishing activity can fail with a window token error, so it is
        // skipped then.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
}
