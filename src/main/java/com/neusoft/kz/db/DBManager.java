/*
 * Opens the local SQLite parts database in the db cache subdirectory, copying it from a raw
 * resource on first use. The public openDatabase builds the file path, deletes a file with an
 * older name, and copies the resource if the target is missing. It then opens the file and keeps
 * the handle so that close can release it. DBUtil creates a fresh instance for every operation.
 */
package com.neusoft.kz.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.neusoft.kz.R;
import com.neusoft.kz.utils.CacheUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 描述：数据库处理类
 */
public class DBManager {

    private Context context;
    private SQLiteDatabase database;

    /**
     * Copy chunk size in bytes. It affects only copy speed, not the result.
     */
    private final int BUFFER_SIZE = 4000;
    public static final String BASEDB_NAME = "carzone20180312.db";
    public DBManager(Context context) {
        super();
        this.context = context;
    }

    public SQLiteDatabase openDatabase() {
        // The handle is kept in the field so that close and getDatabase act on it; it is null if
        // the private open failed.
        this.database = openDatabase(CacheUtil.getCacheDirectory(context, "db") + "/" + BASEDB_NAME);
        return this.database;
    }

    /**
     * Returns null if copying the file fails with an IOException, so callers must check for null;
     * the partly copied file is then removed, so the next open copies it again.
     */
    private SQLiteDatabase openDatabase(String dbfile) {
        SQLiteDatabase db = null;
        try {
            // 删除旧版本的数据库文件
            File oldDbFile = new File(CacheUtil.getCacheDirectory(context, "db") + "/carzone20180104.db");
            // The delete result is ignored, so a file that cannot be removed just stays behind.
            if(oldDbFile.exists()){
                oldDbFile.delete();
            }
            File dFile = new File(dbfile);
            // The copy happens only when the file is absent, so a copied database is reused as-is
            // on later opens.
            if (!dFile.exists()) {
                // 首次使用时从资源中拷贝数据库
                InputStream is = this.context.getResources().openRawResource(
                        R.raw.carzone1);
                FileOutputStream fos = new FileOutputStream(dbfile);
                try {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int count = 0;

                    // read returns -1 at end of stream, which ends the loop; each chunk writes
                    // only the count bytes actually read.
                    while ((count = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                } finally {
                    // Both streams are closed even if a read or write throws, and the IOException
                    // then reaches the catch below.
                    fos.close();
                    is.close();
                }
            }

            // With a null factory, the default cursors are used.
            db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);

        } catch (FileNotFoundException e) {

        } catch (IOException e) {
            new File(dbfile).delete();
        }
        return db;
    }

    /**
     * Releases only the handle kept by the public openDatabase, and does nothing if that open
     * failed.
     */
    public void close(){
        if(database != null){
            this.database.close();
        }
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public Context getContext() {
        return context;
    }
}
