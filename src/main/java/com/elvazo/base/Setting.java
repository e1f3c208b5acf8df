/*
 * Holds app-wide persistent state: a private SharedPreferences file, a folder tree on external
 * storage and a FinalDb database, all prepared in the constructor. Preference helpers store two
 * version numbers and a cache namespace whose keys carry a CACHE_ prefix. That prefix lets cache
 * entries be listed and cleared without touching other settings. The database handle is static, so
 * each new Setting replaces it for every caller.
 */
package com.elvazo.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cn.com.dordaren.base.util.Utils;

import com.elvazo.app.R;

import java.io.File;
import java.io.FileOutputStream;

import net.tsz.afinal.FinalDb;

/**
 * 设置信息
 *
 */
public class Setting {
    //系统设置的保存实体
    private SharedPreferences sp;
    //本程序的名称
    private static String SETTINGS_NAME = "elvazo";
    //数据库版本
    public static final int dbVersion = 3;
    //持久化操作类
    public static FinalDb finalDb;
    // 文件夹
    public static final String DIR_MAIN = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/"
            + SETTINGS_NAME + "/";
    public static final String DIR_DOWNLOAD = DIR_MAIN + "download" + "/";
    public static final String DIR_DB = DIR_MAIN + "db" + "/";
    public static final String DIR_IMAGE = DIR_MAIN + "image" + "/";
    public static final String DIR_LOG = DIR_MAIN + "logs" + "/";
    public static final String LOG_FILE_NAME = DIR_LOG + SETTINGS_NAME + ".log";
    /**
     * 上下文等相关信息
     */
    private Context context;

    /**
     * 构造函数
     *
     * @param ca 上下文
     */
    public Setting(Context ca) {
        this.context = ca;
        this.sp = context.getSharedPreferences(SETTINGS_NAME,
                Context.MODE_PRIVATE);
        createFiles();
        createDB();
    }

    /**
     * 创建本地数据库，升级时删除所有表
     */
    private void createDB() {
        // When an existing database has a version below dbVersion (3), the listener runs and drops
        // every table instead of migrating. Raising dbVersion therefore wipes all locally saved
        // rows.
        finalDb = FinalDb.create(context, SETTINGS_NAME + ".db", false, dbVersion, new FinalDb.DbUpdateListener() {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // sqlite_sequence is excluded because SQLite maintains it for AUTOINCREMENT tables
                // and it cannot be dropped.
                Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type ='table' AND name != 'sqlite_sequence'", null);
                if (c != null) {
                    while (c.moveToNext()) {
                        db.execSQL("DROP TABLE " + c.getString(0));
                    }
                }
                if (c != null) {
                    c.close();
                }
            }
        });
    }

    /**
     * 取得参数管理器
     *
     * @return SharedPreferences
     */
    public SharedPreferences getSharedPreferences() {
        return sp;
    }

    /**
     * 创建必要文件
     */
    public void createFiles() {
        try {
            File file = new File(DIR_MAIN);
            file.mkdirs();
            try {
                // Writing the notice has its own try block, so a failure here still lets the later
                // folders be created.
                FileOutputStream fos = new FileOutputStream(
                        DIR_MAIN + "/说明.txt");
                fos.write(new String("本文件夹为《"
                        + Utils
                        .getResourceString(R.string.app_name)
                        + "》系统文件夹，请勿删除！")
                        .getBytes("UTF-8"));
                fos.close();
            } catch (Exception e) {

                e.printStackTrace();
            }
            // 创建自动更新路径
            file = new File(DIR_DOWNLOAD);
            file.mkdirs();
            // 创建图片路径
            file = new File(DIR_IMAGE);
            file.mkdirs();
            // 创建日志路径
            file = new File(DIR_LOG);
            file.mkdirs();
            //日志文件处理,过大则删除
            double size = Utils.getFileSizeKb(LOG_FILE_NAME);
            if (size > 1024) {
                Utils.deleteFile(LOG_FILE_NAME);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 写入当前数据库版本
     *
     * @param value 数据库版本
     */
    public void writeDatabaseVersion(int value) {
        // commit writes synchronously, so the value is stored by the time this method returns.
        SharedPreferences.Editor e = sp.edit();
        e.putInt("database_version", value);
        e.commit();
    }

    /**
     * 读取当前数据库版
     *
     * @return 数据库版本
     */
    public int readDatabaseVersion() {
        // Returns 0 when nothing has been written yet.
        return this.sp.getInt("database_version", 0);
    }

    /**
     * 保存系统版本号
     *
     * @param value 版本号
     */
    public void writeVersionCode(int value) {
        SharedPreferences.Editor e = this.sp.edit();
        e.putInt("versionCode", value);
        e.commit();
    }

    /**
     * 读取系统版本号
     *
     * @return 版本号
     */
    public int readVersionCode() {
        return sp.getInt("versionCode", 0);
    }

    /**
     * 保存Cache
     *
     * @param code  缓存key
     * @param value 缓存值
     */
    public void setCache(String code, String value) {
        SharedPreferences.Editor e = this.sp.edit();
        // Example: setCache("token", "x") stores "x" under CACHE_token. getCache("token") reads it
        // back, and clearAllCache removes it.
        e.putString("CACHE_" + code, value);
        e.commit();
    }

    /**
     * 取得缓存
     *
     * @param code 缓存key
     * @return 缓存值，不存在时为空字符串
     */
    public String getCache(String code) {
        // A missing key gives an empty string, not null, so callers cannot tell a stored empty
        // string from an absent entry.
        return this.sp.getString("CACHE_" + code, "");
    }

    /**
     * 清除所有缓存
     */
    public void clearAllCache() {
        SharedPreferences.Editor e = this.sp.edit();
        // Removals are queued in one editor and applied together by the single commit below.
        for (String key : this.sp.getAll().keySet()) {
            if (key.startsWith("CACHE_")) {
                e.remove(key);
            }
        }
        e.commit();
    }

    /**
     * 清除Cache
     *
     * @param code 缓存key
     */
    public void clearCache(String code) {
        SharedPreferences.Editor e = this.sp.edit();
        // Removing a key that does not exist leaves the preferences unchanged.
        e.remove("CACHE_" + code);
        e.commit();
    }

}
