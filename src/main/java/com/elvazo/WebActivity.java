/*
 * Hosts the web page fragment, opened on the login address as the root page. On start it registers
 * for push messages and checks for a newer app version. A back press goes to the fragment first,
 * and only a press the fragment leaves unused leads to an exit confirmation. When the user opens a
 * push notice, onResume stores the message in MApp.message. WebViewFragment then picks it up at
 * once through an event, or after auto-login succeeds.
 */
package com.elvazo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.dordaren.base.activity.BaseFragment;
import cn.com.dordaren.base.activity.BaseFragmentActivity;
import cn.com.dordaren.base.event.EventMsg;
import cn.com.dordaren.base.util.GsonUtils;
import cn.com.dordaren.base.util.LogUtil;
import cn.com.dordaren.base.util.Utils;

import com.elvazo.app.R;
import com.elvazo.base.AppInterface;
import com.elvazo.base.Contents;
import com.elvazo.base.MApp;
import com.elvazo.base.entity.MessageEntity;
import com.elvazo.base.utils.CheckAppNewVersionUtil;
import com.elvazo.base.widget.CTAlertDialog;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import de.greenrobot.event.EventBus;

public class WebActivity extends BaseFragmentActivity {

	@Override
	public BaseFragment getFragment() {
		// isRoot true makes the fragment hide its back button and nav bar.
		return WebViewFragment.newInstance(AppInterface.toLogin(),"登陆",true);
	}

	@Override
	public void initComponent() {
		
	}

	@Override
	public void initData() {
		// 通过sdk获取device token
		XGRegister();
		//判断有无更新
		CheckAppNewVersionUtil.checkNewVersion(this);
	}

	@Override
	public void setListener() {
	    
	}

	@Override
	public void onBackPress() {
		// WebViewFragment uses the press while its web view can go back; otherwise its base class
		// decides. Confirming the dialog finishes this activity and then exits through MApp.
		if (!((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.base_sub_activity_content)).onBackPressed()) {
			CTAlertDialog alert = new CTAlertDialog(WebActivity.this);
			alert.setMessage("您确定要退出" + Utils.getResourceString(R.string.app_name) + "吗？");
			alert.setBtnCancelTitle("取消", null);
			alert.setBtnConfirmTitle("确定", new CTAlertDialog.OnClickListener() {

				@Override
				public void onClick(View v, DialogInterface dialog) {
					dialog.dismiss();
					finish();
					MApp.getInstance().exitApp();
				}
			});
			alert.show();
		}
		
	}
	
    
    @Override
	protected void onPause() {
		super.onPause();
		 XGPushManager.onActivityStoped(this);//在主activity onpause中调用
	}
    
    /**
     * On success the token is kept in MApp.token, where WebViewFragment.saveToken later reads it
     * to pass to the page. A failure is only logged.
     */
    public void XGRegister(){
    	XGPushManager.registerPush(getApplicationContext(), 
    	new XGIOperateCallback() {
    	@Override
    	public void onSuccess(Object data, int flag) {
    		MApp.token = (String)data;
    		LogUtil.d("token",""+ data);
    		
    	}
    	@Override
    	public void onFail(Object data, int errCode, String msg) {
    		LogUtil.d("token","+++ register push fail. token:" + data
    		+ ", errCode:" + errCode + ",msg:"
    		+ msg);
    		}
    	});
    }
    
    @Override
	public void onResume() {
		super.onResume();
		// 用户点击的推送消息交给页面打开：已登录时马上打开，未登录时等自动登录成功后打开
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if (click != null) {
			// The click's custom content is parsed into a MessageEntity. The event carries an
			// empty Bundle because its receiver reads MApp.message instead.
			MApp.message = GsonUtils.getSingleBean(click.getCustomContent(), MessageEntity.class);
			if (Contents.LOGIN_STATUS) {
				EventBus.getDefault().post(new EventMsg(Contents.EVENT_MSG_MESSAGE, new Bundle()));
			}
		}
	}
    
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so getIntent() in later callbacks such as onResume returns
		// the newest one rather than the intent that launched the activity.
		setIntent(intent);
	}

}
