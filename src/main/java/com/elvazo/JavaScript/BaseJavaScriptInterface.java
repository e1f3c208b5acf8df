/*
 * Bridges page JavaScript to the owning WebViewFragment. Each @JavascriptInterface method is
 * callable from script and does one of three things: it acts on that fragment (opening, closing or
 * reloading pages, picking photos, paying), it posts a login event on the default EventBus, or it
 * clears cached settings. Every fragment call goes through the one instance passed to the
 * constructor.
 */
package com.elvazo.JavaScript;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import cn.com.dordaren.base.event.EventMsg;
import cn.com.dordaren.base.util.LogUtil;
import cn.com.dordaren.base.util.Utils;

import com.elvazo.WebViewFragment;
import com.elvazo.base.Contents;
import com.elvazo.base.MApp;
import com.elvazo.mpos.MPosUtils;

import de.greenrobot.event.EventBus;

/**
 * 基本JS接口
 */
public class BaseJavaScriptInterface {
    /**
     * JS的调用实现的类名
     */
    public static String JS_INVOLVE_ANDROID_NAME = "NativeObject";
    /**
     * 所属Fragmnet
     */
    private WebViewFragment mFragment;

    /**
     * 构造函数
     *
     * @param fragment 所属Fragmnet
     */
    public BaseJavaScriptInterface(WebViewFragment fragment) {
        // Kept for the bridge's lifetime. The toast, login-event and logout methods never touch
        // it; all the others dereference it.
        this.mFragment = fragment;
    }

    /**
     * 显示Toast
     *
     * @param msg 需要显示的信息
     */
    @JavascriptInterface
    public void showToast(String msg) {
        Utils.showToast(msg);
    }

    /**
     * 启动新的窗口
     *
     * @param url     启动地址
     * @param refresh 是否以请求码8888启动，否则为0
     */
    @JavascriptInterface
    public void openWebView(String url, boolean refresh) {
        mFragment.startFragmentForResult(WebViewFragment.newInstance(url), refresh ? 8888 : 0);
    }

    /**
     * 默认启动新的窗口
     *
     * @param url 启动地址
     */
    @JavascriptInterface
    public void openWebView(String url) {
        // Overload for script that passes only a URL. It is the same as openWebView(url, false),
        // so the request code is 0.
        openWebView(url, false);
    }

    /***
     * 返回上一个页面，等同于 android的返回键
     */
    @JavascriptInterface
    public void back() {
        // JS在WebView自己的线程调用，交给UI线程处理
        mFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFragment.finishFragment();
            }
        });
    }

    /**
     * 刷新当前页面
     */
    @JavascriptInterface
    public void refresh() {
        try {
            // Exceptions from reloading are caught and logged, so they are not thrown back into
            // the script call.
            mFragment.loadWebData();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("BaseJavaScriptInterface", "refresh", e);
        }
    }

    /**
     * 请求支付
     *
     * @param jsonString 支付json
     */
    @JavascriptInterface
    public void requestPay(String jsonString) {
        // A new MPosUtils is created for each request, and the fragment and the raw JSON string
        // are passed to it unparsed.
        new MPosUtils().requestPay(mFragment, jsonString);
    }

    /**
     * 登录成功
     *
     * @param jsonString 用户信息json
     */
    @JavascriptInterface
    public void loginSuccess(String jsonString) {
        Bundle bundle = new Bundle();
        bundle.putString("userInfo", jsonString);
        // Subscribers to EVENT_MSG_LOGIN must read the JSON from the bundle key "userInfo".
        EventBus.getDefault().post(new EventMsg(Contents.EVENT_MSG_LOGIN, bundle));
    }

    /**
     * 自动登录结果
     *
     * @param jsonString 登录结果
     */
    @JavascriptInterface
    public void autoLoginResult(String jsonString) {
        Bundle bundle = new Bundle();
        bundle.putString("loginResult", jsonString);
        // Same pattern as loginSuccess, but with EVENT_MSG_AUTO_LOGIN and the key "loginResult".
        EventBus.getDefault().post(new EventMsg(Contents.EVENT_MSG_AUTO_LOGIN, bundle));
    }

    /**
     * 退出时清空相关的内容
     */
    @JavascriptInterface
    public void logout() {
        // Removes only preference entries whose keys start with CACHE_, so the stored version
        // numbers survive logout.
        MApp.setting.clearAllCache();
    }

    /**
     * 获取图片，交给所属Fragment处理
     *
     * @param type   类型
     * @param custom 自定义参数
     */
    @JavascriptInterface
    public void getPhoto(String type, String custom) {
        mFragment.getPhoto(type, custom);
    }
}
