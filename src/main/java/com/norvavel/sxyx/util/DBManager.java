/*
 * Stores per-user JSON drafts in the three cache tables and reads them back as typed objects.
 * Every public method first maps its Type value to a table name, then works on the rows whose uid
 * matches. Deletion is soft: delete sets state to 1, get and count split rows on that flag, and
 * clean removes flagged rows for good once there are enough of them. add calls the private search
 * to decide between inserting and updating. All access goes through one shared DBHelper held by a
 * lazily built singleton.
 */
package com.norvavel.sxyx.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.norvavel.sxyx.AppApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class DBManager {

    /**
     * Selects the table: CUSTOMER maps to customer, SHOP to shop and GOODS to goods.
     */
    public enum Type {
        CUSTOMER, SHOP, GOODS
    }

    /**
     * Built from the application instance when the singleton is created, so every caller shares
     * one helper and one database file.
     */
    private final DBHelper dbHelper = new DBHelper(AppApplication.getInstance());

    /**
     * Nested holder class, so the instance is created on the first getInstance call and the JVM's
     * class initialisation makes that creation thread-safe.
     */
    private static class Holder {
        private static final DBManager instance = new DBManager();
    }

    private DBManager() {
    }

    public static DBManager getInstance() {
        return Holder.instance;
    }

    /**
     * 保存草稿的操作,保证只有一条记录
     * 当pid为null的时候为添加操作,每次插入一条数据
     * 当pid不为null的时候需要先判断DB中是否存在=>不存在则插入一条或者存在更新一条
     * 修改的数据会将state置为0,保证最新修改的置顶在列表最上面
     *
     * @param uid  用户id
     * @param pid  数据表中的主键
     * @param data 数据
     * @return long  数据id(主键),-1则表示插入失败
     */
    public long add(String uid, String pid, String data, Type type) {
        // A null pid skips the lookup and always inserts. For example, if pid "42" is already
        // stored in row _id 7, search returns 7 and that row is updated; if it is not found, the
        // result is -1 and a new row is inserted.
        long rowId = pid == null ? -1 : search(uid, pid, type);
        SQLiteDatabase database;
        String table = null;
        switch (type) {
            case CUSTOMER:
                table = DBHelper.TABLE_CUSTOMER;
                break;
            case SHOP:
                table = DBHelper.TABLE_SHOP;
                break;
            case GOODS:
                table = DBHelper.TABLE_GOODS;
                break;
        }

        database = dbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            // Insert branch; the row may get a NULL pid, and since "pid=?" never matches NULL,
            // later search calls will not find that row.
            if (rowId == -1) {
                final ContentValues values = new ContentValues();
                values.put(DBHelper.UID, uid);
                values.put(DBHelper.PID, pid); // pid为null则check为第一次添加
                values.put(DBHelper.DATA, data);
                values.put(DBHelper.STATE, 0);
                // insert returns the new _id, or -1 if the insert fails.
                rowId = database.insert(table, null, values);
            } else {
                final ContentValues values = new ContentValues();
                values.put(DBHelper.DATA, data);
                values.put(DBHelper.STATE, 0);
                // Writes state 0 as well, so a draft that was soft-deleted but matched by pid is
                // made visible again; rowId keeps the value found by search.
                database.update(table, values, DBHelper.UID + "=? and " + "_id" + "=?", new String[]{uid, Long.toString(rowId)});
            }
            // Without this call endTransaction rolls back, so an exception caught below leaves the
            // table unchanged.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return rowId;
    }

    /**
     * 获取草稿中所有数据,并转换成相应类型的对象返回
     * 返回的结果中,id被替换为数据库中的主键(草稿的_id)
     *
     * @param uid   用户id
     * @param type  表类型
     * @param clazz 转为对象时结果类型
     * @param <T>   扩张参数
     * @return List 道能的对象集合
     */
    public <T> List<T> get(String uid, Type type, Class<T> clazz) {
        String table = null;
        switch (type) {
            case CUSTOMER:
                table = DBHelper.TABLE_CUSTOMER;
                break;
            case SHOP:
                table = DBHelper.TABLE_SHOP;
                break;
            case GOODS:
                table = DBHelper.TABLE_GOODS;
                break;
        }
        final Gson gson = new Gson();
        final List<T> list = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            // Returns only visible rows, newest insert first, since _id grows with each insert.
            final String sql = String.format("select * from %s where uid=? and %s=0 order by _id desc", table, DBHelper.STATE);
            database = dbHelper.getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{uid});
            while (cursor.moveToNext()) {
                try {
                    // Column 0 is _id and column 3 is data, following the table layout.
                    final long id = cursor.getLong(0);
                    final JSONObject jo = new JSONObject(cursor.getString(3));
                    // Replaces any id field in the stored JSON with the row's _id, so the objects
                    // returned carry the draft key that update and delete expect.
                    jo.putOpt("id", id);
                    final T value = gson.fromJson(jo.toString(), clazz);
                    list.add(value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            // Closes the database handle after reading; an error while querying gives an empty or
            // partial list, never an exception.
            if (database != null) database.close();
        }
        return list;
    }

    /**
     * 更新指定id的草稿条目
     * 修改的数据会将state置为0,保证最新修改的置顶在列表最上面
     *
     * @param uid  用户id
     * @param id   草稿数据库主键(当前数据库中主键)
     * @param data 数据(json)
     * @param type 表名
     */
    public void update(String uid, String id, String data, Type type) {
        SQLiteDatabase database;
        String table = null;
        switch (type) {
            case CUSTOMER:
                table = DBHelper.TABLE_CUSTOMER;
                break;
            case SHOP:
                table = DBHelper.TABLE_SHOP;
                break;
            case GOODS:
                table = DBHelper.TABLE_GOODS;
                break;
        }
        database = dbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            final ContentValues values = new ContentValues();
            values.put(DBHelper.DATA, data);
            values.put(DBHelper.STATE, 0);
            // Matches on both uid and _id, so a wrong id or a row owned by another user changes
            // nothing; state is set back to 0 as in add.
            database.update(table, values, DBHelper.UID + "=? and " + "_id" + "=?", new String[]{uid, id});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 根据id删除指定的条目
     * 不是真正的删除,修改state字段的值为1,表示删除
     *
     * @param uid  用户id
     * @param id   数据id
     * @param type 表名
     */
    public void delete(String uid, String id, Type type) {
        SQLiteDatabase database;
        String table = null;
        switch (type) {
            case CUSTOMER:
                table = DBHelper.TABLE_CUSTOMER;
                break;
            case SHOP:
                table = DBHelper.TABLE_SHOP;
                break;
            case GOODS:
                table = DBHelper.TABLE_GOODS;
                break;
        }
        database = dbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            final ContentValues values = new ContentValues();
            // Soft delete: the row stays in the table but get no longer returns it, and count and
            // clean do see it.
            values.put(DBHelper.STATE, 1);
            database.update(table, values, " uid=? and _id=?", new String[]{uid, id});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 根据id删除指定的条目
     * 不是真正的删除,修改state字段的值为1,表示删除
     *
     * @param uid  用户id
     * @param ids  数据id
     * @param type 表名
     */
    public void delete(String uid, List<String> ids, Type type) {
        SQLiteDatabase database;
        String table = null;
        switch (type) {
            case CUSTOMER:
                table = DBHelper.TABLE_CUSTOMER;
                break;
            case SHOP:
                table = DBHelper.TABLE_SHOP;
                break;
            case GOODS:
                table = DBHelper.TABLE_GOODS;
                break;
        }
        database = dbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            // Every id is flagged inside one transaction, so an exception rolls back the ids
            // already done; an empty list commits without changing anything.
            for (String id : ids) {
                values.put(DBHelper.STATE, 1);
                database.update(table, values, " uid=? and _id=?", new String[]{uid, id});
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 根据pid查询数据,当前主要发现是否某一个对象对应的草稿存在,
     * 以确定DB当中应该插入或者修改某条数据
     *
     * @param uid        用户id
     * @param pid        数据表中的主键
     * @param type       表名
     * @return pid       数据表中的主键id,-1则表示查询失败
     */
    private long search(String uid, String pid, Type type) {
        long rowId = -1;
        Cursor cursor = null;
        String table = null;
        switch (type) {
            case CUSTOMER:
                table = DBHelper.TABLE_CUSTOMER;
                break;
            case SHOP:
                table = DBHelper.TABLE_SHOP;
                break;
            case GOODS:
                table = DBHelper.TABLE_GOODS;
                break;
        }
        try {
            // Ignores state, so soft-deleted rows match too; only the first matching row's _id is
            // used.
            final String sql = String.format("select * from %s where uid=? and %s=?", table, DBHelper.PID);
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{uid, pid});
            // No match, or any exception, leaves rowId at -1, which add treats as an instruction
            // to insert.
            if (cursor.moveToNext())
                rowId = cursor.getLong(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return rowId;
    }

    /**
     * 查询草稿箱中已删除数据的条数(state=1)
     *
     * @param uid  用户id
     * @param type 表明
     * @return long 条数
     */
    public long count(String uid, Type type) {
        long count = 0;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        String table = null;
        switch (type) {
            case CUSTOMER:
                table = DBHelper.TABLE_CUSTOMER;
                break;
            case SHOP:
                table = DBHelper.TABLE_SHOP;
                break;
            case GOODS:
                table = DBHelper.TABLE_GOODS;
                break;
        }
        try {
            // Counts only soft-deleted rows; count(*) always yields a single row, so moveToFirst
            // then getLong(0) reads the total, which is 0 when nothing matches.
            final String sql = String.format("select count(*) from %s where uid=? and %s=1", table, DBHelper.STATE);
            database = dbHelper.getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{uid});
            cursor.moveToFirst();
            count = cursor.getLong(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }
        return count;
    }

    /**
     * 清空无效数据
     * 如果当前表的count>=100才会进行清空操作
     *
     * @param uid  用户id
     * @param type 表明
     */
    public void clean(String uid, Type type) {
        long count = count(uid, type);
        // Threshold check: with 99 flagged rows nothing happens, and with 100 all 100 are removed
        // by the statement below.
        if (count < 100) return;
        SQLiteDatabase database = null;
        String table = null;
        switch (type) {
            case CUSTOMER:
                table = DBHelper.TABLE_CUSTOMER;
                break;
            case SHOP:
                table = DBHelper.TABLE_SHOP;
                break;
            case GOODS:
                table = DBHelper.TABLE_GOODS;
                break;
        }
        try {
            // Physically deletes this user's soft-deleted rows; visible drafts are not touched.
            final String sql = String.format("DELETE FROM %s where uid=? and %s=1", table, DBHelper.STATE);
            database = dbHelper.getWritableDatabase();
            database.execSQL(sql, new Object[]{uid});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (database != null) database.close();
        }
    }
}
