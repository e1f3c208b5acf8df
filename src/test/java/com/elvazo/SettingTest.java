/*
 * Tests Setting, the app's store for cached strings, version numbers, its log file and its
 * database. Cache keys read as "" once cleared singly or all together. Constructing a Setting
 * keeps a one-byte log file and an existing table. Once the log exceeds 1 GiB and the database
 * version is set to 2, a new Setting removes the file and the table.
 */
package com.elvazo;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvazo.base.MApp;
import com.elvazo.base.Setting;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    @Test
    public void cacheAndVersions() {
        // MApp.setting is one shared instance, so values written here persist into other tests
        // unless cleared.
        Setting s = MApp.setting;
        s.setCache("a", "1");
        s.setCache("b", "2");
        s.clearCache("a");
        // A cleared key reads as the empty string, not null.
        assertEquals("", s.getCache("a"));
        assertEquals("2", s.getCache("b"));
        s.writeVersionCode(7);
        s.writeDatabaseVersion(3);
        assertEquals(7, s.readVersionCode());
        assertEquals(3, s.readDatabaseVersion());
        s.clearAllCache();
        assertEquals("", s.getCache("b"));
    }

    /**
     * Opens the file with a new connection and looks up table 't' in sqlite_master; a count above
     * zero means it still exists.
     */
    static boolean hasTable(File f) {
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
             Cursor q = db.rawQuery("SELECT name FROM sqlite_master WHERE name = 't'", null)) {
            return q.getCount() > 0;
        }
    }

    @Test
    public void newSettingDropsOversizedLogAndTablesOfOlderDatabase() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        File log = new File(Setting.LOG_FILE_NAME), dbFile = c.getDatabasePath("elvazo.db");
        try (FileWriter w = new FileWriter(log)) {
            w.write("x");
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        db.execSQL("CREATE TABLE t (x INTEGER PRIMARY KEY AUTOINCREMENT)");
        db.close();
        // First construction with a one-byte log and a version-0 database: both are expected to
        // survive.
        new Setting(c);
        assertTrue(log.exists());
        assertTrue(hasTable(dbFile));
        try (RandomAccessFile f = new RandomAccessFile(log, "rw")) {
            // (1L << 30) + 2048 = 1073743872 bytes, 2 KiB past 1 GiB.
            f.setLength((1L << 30) + 2048);
        }
        db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        // Sets SQLite's user_version to 2 so the next Setting meets a database version other than
        // the one it was opened with first.
        db.setVersion(2);
        db.close();
        new Setting(c);
        assertFalse(log.exists());
        assertFalse(hasTable(dbFile));
    }
}
