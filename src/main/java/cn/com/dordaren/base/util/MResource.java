package cn.com.dordaren.base.util;

import android.content.Context;

/**
 * 按名称查找资源id
 */
public class MResource {

	/**
	 * @param type 资源类型，如layout、id、anim
	 * @param name 资源名称
	 * @return 资源id，没有时为0
	 */
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}
}
