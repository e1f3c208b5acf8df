// Stand-in for the afinal library's FinalDb (not served by any registry): opens the app's SQLite database
// at the given version and hands upgrades to the caller's listener.
package net.tsz.afinal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库
 */
public class FinalDb {

	private final SQLiteOpenHelper helper;
	private final SQLiteDatabase db;

	private FinalDb(Context context, String dbName, int dbVersion, final DbUpdateListener listener) {
		helper = new SQLiteOpenHelper(context, dbName, null, dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (listener != null) {
					listener.onUpgrade(db, oldVersion, newVersion);
				}
			}
		};
		db = helper.getWritableDatabase();
	}

	/**
	 * 打开或创建数据库，版本升高时回调 listener
	 *
	 * @param context   上下文
	 * @param dbName    数据库名
	 * @param isDebug   是否调试（替身不用）
	 * @param dbVersion 数据库版本
	 * @param listener  升级回调
	 * @return FinalDb
	 */
	public static FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion,
			DbUpdateListener listener) {
		return new FinalDb(context, dbName, dbVersion, listener);
	}

	/**
	 * 数据库升级回调
	 */
	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}
}
