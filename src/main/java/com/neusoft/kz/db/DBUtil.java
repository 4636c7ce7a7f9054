/*
 * Singleton for part lookups and sync writes against the local acc_accinfo table. The first
 * getInstance call constructs it, opening and closing the database once so that DBManager copies
 * the bundled file. After that, each method opens its own DBManager, runs its statements and
 * closes. queryId checks whether an id exists, getAccInfoByBarCode maps the first matching row
 * into a ProductBean, and inserttable replaces rows by id in one background transaction and
 * reports through a Handler.
 */
package com.neusoft.kz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.neusoft.kz.bean.ProductBean;
import com.neusoft.kz.bean.SyncAccInfo;
import com.neusoft.kz.utils.LogUtils;
import com.neusoft.kz.utils.PrintLogUtil;

import java.util.ArrayList;

public class DBUtil {
    private Context mContext;
    public static final String ARTICLE_POD_TABLE = "article_pod";
    private static DBUtil instance;

    /**
     * Only the first caller's context is stored, and later contexts are ignored for the life of
     * the process.
     */
    public static DBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DBUtil(context);
        }
        return instance;
    }

    /**
     * 初始化数据库,这一步这里只用来初始化数据库,拷贝资源
     * 未来所有对数据库的操作,都需要先DBManager manager = new DBManager(context);
     * manager.openDatabase()
     * 之后执行SQL操作
     * 之后执行manager.close();
     *
     * @param context
     */
    private DBUtil(Context context) {
        mContext = context;
        // 实例化对象(只进行文件拷贝工作)
        DBManager dbm = new DBManager(mContext);
        dbm.openDatabase();
        dbm.close();
    }

    //查询记录
    public boolean queryId(String accinfo_id) {
        // Returns false both when no context is held and, below, when the database cannot be
        // opened, so false does not always mean the id is absent.
        if (instance.mContext == null) {
            return false;
        }
        DBManager dbm = new DBManager(instance.mContext);
        SQLiteDatabase db = dbm.openDatabase();
        String sql = "select * from acc_accinfo where accinfo_id=?";
        if (db == null) {
            return false;
        }
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(accinfo_id)});

        boolean isflag;
        // moveToFirst is true exactly when at least one row matched.
        isflag = cursor.moveToFirst();
        cursor.close();
        db.close();
        dbm.close();
        return isflag;
    }

    /**
     * 通过扫描条形码获取配件对象ProductBean，其中包含配件的编号id,配件的名字name,品牌和拣货码
     *
     * @param barCode
     * @return
     */
    public ProductBean getAccInfoByBarCode(String barCode, int type) {
        // Stays null when no context is held, when the open fails, when nothing matches, or when
        // type is neither 0 nor 1.
        ProductBean accInfo = null;
        if (instance.mContext == null) {
            return accInfo;
        }
        LogUtils.d("timeA1", String.valueOf(System.currentTimeMillis()));
        DBManager dbm = new DBManager(instance.mContext);
        SQLiteDatabase db = dbm.openDatabase();
        LogUtils.d("timeA2", String.valueOf(System.currentTimeMillis()));
        //避免可能存在条形码内部保存的中文逗号
        StringBuilder stringBuilder = new StringBuilder();
        // The code is wrapped in fullwidth commas so it matches only whole entries. Stored
        // bar_code values hold codes bounded by fullwidth commas. For example, barCode 123 gives
        // the LIKE pattern %，123，%, which matches ，999，123， but not ，1234，.
        stringBuilder.append("\uFF0c");
        stringBuilder.append(barCode);
        stringBuilder.append("\uFF0c");
        String sql1 = "select * from acc_accinfo where bar_code like ?";
        String sql = "select * from acc_accinfo where bar_code = ?";
        String[] likeArgs = new String[]{"%" + stringBuilder.toString() + "%"};
        // The exact form matches only a bar_code that holds this single code, such as ，123，.
        String[] equalArgs = new String[]{stringBuilder.toString()};

        String accinfo_id;
        String accinfo_pp = "";
        String pickingcode = "";
        String nick_name = "";
        if (db == null) {
            return accInfo;
        }
        //模糊匹配
        if (type == 0) {
            Cursor cursor1 = db.rawQuery(sql1, likeArgs);
            if (cursor1.moveToFirst()) {
                accInfo = new ProductBean();
                // Only the first returned row is used; the query has no ORDER BY, so with several
                // matches SQLite chooses which one comes first. picking_code goes into orderNum
                // and nick_name into accName.
                accinfo_id = cursor1.getString(cursor1.getColumnIndex("accinfo_id"));
                accinfo_pp = cursor1.getString(cursor1.getColumnIndex("acc_pp"));
                nick_name = cursor1.getString(cursor1.getColumnIndex("nick_name"));
                pickingcode = cursor1.getString(cursor1.getColumnIndex("picking_code"));
                accInfo.setAccId(accinfo_id);
                accInfo.setAccName(nick_name);
                accInfo.setAccPp(accinfo_pp);
                accInfo.setOrderNum(pickingcode);
            }
            cursor1.close();
        } else if (type == 1) {//先精确匹配
            Cursor cursor = db.rawQuery(sql, equalArgs);
            if (cursor.moveToFirst()) {
                accInfo = new ProductBean();
                accinfo_id = cursor.getString(cursor.getColumnIndex("accinfo_id"));
                accinfo_pp = cursor.getString(cursor.getColumnIndex("acc_pp"));
                nick_name = cursor.getString(cursor.getColumnIndex("nick_name"));
                pickingcode = cursor.getString(cursor.getColumnIndex("picking_code"));

                accInfo.setAccId(accinfo_id);
                accInfo.setAccName(nick_name);
                accInfo.setAccPp(accinfo_pp);
                accInfo.setOrderNum(pickingcode);
            }
            // An exact hit skips the LIKE query, so a barcode that is both a single entry and part
            // of a multi-code entry resolves to the single one.
            if (accInfo == null) {//没有精确匹配到才进行模糊匹配
                Cursor cursor2 = db.rawQuery(sql1, likeArgs);

                if (cursor2.moveToFirst()) {
                    accInfo = new ProductBean();
                    accinfo_id = cursor2.getString(cursor2.getColumnIndex("accinfo_id"));
                    accinfo_pp = cursor2.getString(cursor2.getColumnIndex("acc_pp"));
                    nick_name = cursor2.getString(cursor2.getColumnIndex("nick_name"));
                    pickingcode = cursor2.getString(cursor2.getColumnIndex("picking_code"));

                    accInfo.setAccId(accinfo_id);
                    accInfo.setAccName(nick_name);
                    accInfo.setAccPp(accinfo_pp);
                    accInfo.setOrderNum(pickingcode);
                }
                cursor2.close();
            }

            cursor.close();
            // This timing log runs only for type 1.
            LogUtils.d("timeA3", String.valueOf(System.currentTimeMillis()));
        }

        db.close();
        dbm.close();
        return accInfo;
    }

    /**
     * Writes synced parts on a background thread inside one transaction, then sends an empty
     * message to the handler when done: what 0 when every row was stored, what 1 when some row
     * failed (the batch is then rolled back) or the database could not be opened.
     */
    public void inserttable(final ArrayList<SyncAccInfo> datas, final Handler handler) {
        // Returns without starting the thread or sending any message, so a caller waiting on the
        // handler gets no reply in this case.
        if (instance.mContext == null) {
            return;
        }
        // The database work runs off the caller's thread; results come back only through handler
        // messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty list gives 0 of 0, which commits an empty transaction and sends 0.
                int allTotal = datas.size();
                int succCount = 0;

                Log.e("e1", System.currentTimeMillis() + "");
                DBManager dbm = new DBManager(instance.mContext);

                SQLiteDatabase db = dbm.openDatabase();
                if (db == null) {
                    handler.sendEmptyMessage(1);
                    return;
                }
                db.beginTransaction();
                try {
                    for (int i = 0; i < allTotal; i++) {
                        String barcode = datas.get(i).getBarCode();
                        // Stored commas become fullwidth, so the entries match the pattern
                        // getAccInfoByBarCode builds.
                        if (barcode != null && barcode.contains(",")) {
                            barcode = barcode.replace(",", "\uFF0C");
                        }
                        ContentValues values = new ContentValues();
                        values.put("accinfo_id", datas.get(i).getAccId());
                        values.put("bar_code", barcode);
                        values.put("acc_pp", datas.get(i).getAccPp());
                        values.put("nick_name", datas.get(i).getNickName());
                        values.put("picking_code", datas.get(i).getPickingCode());
                        if (db != null) {
                            try {
                                // Deleting by id before inserting makes each record replace any
                                // existing row. If the list holds the same accId twice, the later
                                // entry is the one left.
                                db.delete("acc_accinfo", "accinfo_id=?", new String[]{datas.get(i).getAccId()});
                                db.insertOrThrow("acc_accinfo", null, values);
                                succCount++;
                            } catch (Exception e) {
                                e.printStackTrace();
                                PrintLogUtil.e(mContext, datas.get(i).getAccId() + "错误： 错误信息: " + e.toString());
                            }
                        }
                    }
                    PrintLogUtil.e(mContext, "SKU插入结束： 插入条数为：" + succCount + "；实际需要插入总条数为：" + allTotal);
                    // Everything is committed when every row was stored. Otherwise, or if an
                    // exception escapes, endTransaction rolls back all the rows.
                    if (succCount == allTotal) {
                        db.setTransactionSuccessful();
                    }
                } finally {
                    db.endTransaction();
                    PrintLogUtil.e(mContext, "SKU插入结束finally： 插入条数为：" + succCount + "；实际需要插入总条数为：" + allTotal);
                }
                db.close();
                dbm.close();
                Log.e("e2", System.currentTimeMillis() + "");
                // For example, 10 stored of 10 sends 0; 9 of 10 sends 1 and leaves none of the 10
                // rows written.
                handler.sendEmptyMessage(succCount == allTotal ? 0 : 1);
            }
        }).start();
    }
}
