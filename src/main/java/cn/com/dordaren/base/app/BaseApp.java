/*
 * Keeps the running Application in a static field set in onCreate, plus a list of open activities
 * that callers add to and remove from. exitApp finishes every tracked activity and empties the
 * list. getLogFileName returns whatever path a subclass supplies by overriding logFileName.
 */
package cn.com.dordaren.base.app;

import android.app.Activity;
import android.app.Application;

import cn.com.dordaren.base.util.AppException;

import java.util.ArrayList;
import java.util.List;

/**
 * Application基类，保存自身实例和已打开的Activity
 */
public class BaseApp extends Application {
	/**
	 * Null until onCreate runs, so getInstance returns null before that.
	 */
	private static BaseApp mInstance;
	/** 已打开的Activity **/
	private final List<Activity> mActivities = new ArrayList<Activity>();

	public static BaseApp getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		AppException.getInstance().init(this);
	}

	public void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}

	/**
	 * 退出应用，关闭所有Activity
	 */
	public void exitApp() {
		// 复制一份，finish引起的removeActivity不影响遍历
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			activity.finish();
		}
		mActivities.clear();
	}

	/**
	 * 日志文件路径，子类覆写
	 */
	protected String logFileName() {
		return null;
	}

	public String getLogFileName() {
		return logFileName();
	}
}
