/*
 * Converts a TAB_PERFORMANCE row between an ORMLite-annotated object, Android cursor rows,
 * ContentValues and JSON. The row holds a money amount, a time, a customer id and a log id. All
 * three conversions share the column names the annotations declare.
 */
package com.nordenia.superseller.vo;

import android.content.ContentValues;
import android.database.Cursor;

import com.nordenia.superseller.utils.NLog;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "TAB_PERFORMANCE")
public class PerformanceVO {

    /**
     * Primary key supplied by the caller rather than generated.
     */
    @DatabaseField(columnName = "COL_ID", id = true)
    public long performanceId;

    @DatabaseField(columnName = "COL_MONEY")
    public double money;

    @DatabaseField(columnName = "COL_MILL_TIME")
    public long time;

    /**
     * 客户id
     */
    @DatabaseField(columnName = "COL_CUSTOMER_ID")
    public long customerId;

    /**
     * 说说id
     */
    @DatabaseField(columnName = "COL_LOG_ID")
    public long logId;

    /**
     * JSONObject.put with a double throws JSONException for NaN or infinite values, so such a
     * money value makes this method throw.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("performanceId", performanceId);
        obj.put("money", money);
        obj.put("time", time);
        obj.put("customerId", customerId);
        obj.put("logId", logId);
        return obj;
    }

    /**
     * Reads onward from the cursor's current position. Any exception, including one from a null
     * cursor, is handed to NLog.e and swallowed, leaving the rows read so far (none for a null
     * cursor). Any non-null cursor is closed in every case.
     */
    public static List<PerformanceVO> fromCursor(Cursor cursor) {
        List<PerformanceVO> list = new ArrayList<PerformanceVO>();
        try {
            while (cursor.moveToNext()) {
                PerformanceVO vo = new PerformanceVO();
                vo.performanceId = cursor.getLong(cursor.getColumnIndex("COL_ID"));
                vo.money = cursor.getDouble(cursor.getColumnIndex("COL_MONEY"));
                vo.time = cursor.getLong(cursor.getColumnIndex("COL_MILL_TIME"));
                vo.customerId = cursor.getLong(cursor.getColumnIndex("COL_CUSTOMER_ID"));
                vo.logId = cursor.getLong(cursor.getColumnIndex("COL_LOG_ID"));
                list.add(vo);
            }
        } catch (Exception e) {
            NLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * money is stored as a double under COL_MONEY, the same type fromCursor reads back with
     * getDouble.
     */
    public static ContentValues  createContentValue(PerformanceVO performanceVO) {
        ContentValues values = new ContentValues();
        values.put("COL_ID", performanceVO.performanceId);
        values.put("COL_MONEY", performanceVO.money);
        values.put("COL_MILL_TIME", performanceVO.time);
        values.put("COL_CUSTOMER_ID", performanceVO.customerId);
        values.put("COL_LOG_ID", performanceVO.logId);
        return values;
    }

}
