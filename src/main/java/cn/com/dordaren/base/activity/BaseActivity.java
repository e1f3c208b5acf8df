/*
 * Base activity that registers itself with the application, owns its own Volley request queue and
 * runs a fixed setup sequence for subclasses. onCreate sets the layout from
 * getContentViewResource, builds the loading dialog, then calls beforInit, initComponent, initData
 * and setListener in that order. The isLoading flag guards startLoading and endLoading, so
 * repeated calls neither show the dialog twice nor dismiss it when it is not shown.
 */
package cn.com.dordaren.base.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import cn.com.dordaren.base.app.BaseApp;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public abstract class BaseActivity extends FragmentActivity implements LoadingDialogInterface{

    private LoadingFragment loadingFragment;
    protected RequestQueue mQueue;
    public Request<?> mQueryRequest;
    protected boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BaseApp.getInstance().addActivity(this);
        // Each activity gets a new queue, which is stopped again in onDestroy.
        mQueue = Volley.newRequestQueue(BaseApp.getInstance());
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this has to stay ahead of
        // setContentView or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentViewResource());
        initLoadingFragment();
        beforInit();
        initComponent();
        initData();
        setListener();
    }

    /**
     * 初始化等待fragment
     */
    private void initLoadingFragment(){
        // The cancel option is passed in once when the dialog is built, so setCanCancel must
        // return its final value by the time onCreate runs.
        loadingFragment=LoadingFragment.newInstance(setCanCancel());
    }

    /**
     * 提供子类选择等待过程中不能取消设置项
     * @return
     */
    @Override
    public boolean setCanCancel(){
        return false;
    }



    /**
     * 是否正在显示"等待"fragment
     */
    public boolean isLoading(){
        return isLoading;
    }

    /**
     * 显示"等待"fragment
     */
    public void startLoading(){
        if (!isLoading) {
            loadingFragment.show(getSupportFragmentManager(), "loading");
            isLoading=true;
        }
    }

    /**
     * 设置正在加载的进度条文字提示
     * @param alert
     */
    public void setLoadingMessage(String alert){
        loadingFragment.setAlert(alert);
    }

    /**
     * 关闭"等待"fragment
     */
    public void endLoading(){
        if (isLoading) {
            // dismissAllowingStateLoss avoids the exception plain dismiss raises after the
            // activity state is saved, for example when a network callback arrives late.
            loadingFragment.dismissAllowingStateLoss();
            isLoading=false;
        }
    }

    /**
     * 子类初始化操作，放在initComponent之前
     */
    public abstract void beforInit();

    public abstract int getContentViewResource();

    public abstract void initComponent();

    public abstract void initData();

    public abstract void setListener();

    @Override
    protected void onDestroy() {
        BaseApp.getInstance().removeActivity(this);
        mQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Only the single request held in mQueryRequest is cancelled here; other requests in
        // mQueue are left to the queue being stopped in onDestroy.
        if (mQueryRequest != null) {
            mQueryRequest.cancel();
        }
        super.onStop();
    }
}
