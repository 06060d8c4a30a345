/*
 * Maps one TAB_LOG entry between four forms: an ORMLite-annotated object, Android cursor rows,
 * ContentValues and JSON. fromCursor builds one instance per remaining cursor row and closes the
 * cursor. createContentValue goes the other way, using the same column names the annotations
 * declare, so a column change must be made in all three places. toJson exports the same seven
 * fields under their Java field names.
 */
package com.nordenia.superseller.vo;

import android.content.ContentValues;
import android.database.Cursor;

import com.nordenia.superseller.utils.NLog;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "TAB_LOG")
public class LogVO implements Serializable {

    /**
     * Keeps serialized instances readable across builds; changing it makes LogVO objects
     * serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 5780136456058931411L;

    public final static int TYPE_NOTE = 1;
    public final static int TYPE_CALL = 2;
    public final static int TYPE_SMS = 3;
    public final static int TYPE_STATUS = 4;
    public final static int TYPE_IMPORT = 5;
    public final static int TYPE_CALL_RECEIVE = 21;
    public final static int TYPE_CALL_SEND = 22;
    public final static int TYPE_SMS_RECEIVE = 31;
    public final static int TYPE_SMS_SEND = 32;

    /**
     * The call flags reuse the values 1 and 2, and so do the SMS flags below, so a flag value
     * alone does not tell a call from an SMS.
     */
    public final static int FLAG_TYPE_CALL_IN = 1;
    public final static int FLAG_TYPE_CALL_OUT = 2;

    public final static int FLAG_TYPE_SMS_RECEIVED = 1;
    public final static int FLAG_TYPE_SMS_SEND = 2;


    /**
     * Primary key marked id rather than generated, so the caller must set a unique value before
     * insert.
     */
    @DatabaseField(columnName="COL_ID", id = true)
    public long logId;

    @DatabaseField(columnName="COL_CONTENT", defaultValue = "")
    public String content;

    /**
     * typeCode lives in column COL_TEAM_CODE; fromCursor and createContentValue use that same
     * name.
     */
    @DatabaseField(columnName="COL_TEAM_CODE")
    public int typeCode;

    @DatabaseField(columnName="COL_TYPE_DESC", defaultValue = "")
    public String typeDesc;

    @DatabaseField(columnName="COL_CUSTOMER_ID")
    public long customerId;

    @DatabaseField(columnName="COL_MILL_TIME")
    public long dateTime;

    @DatabaseField(columnName="COL_SIMPLE_LOG_DATE")
    public String simpleLogDate;

    public LogVO() {

    }

    /**
     * Copies each field in turn; sharing the immutable Strings is harmless, and a null target
     * leaves every field at 0 or null.
     */
    public LogVO(LogVO target) {
        if (target != null) {
            logId = target.logId;
            content = target.content;
            typeCode = target.typeCode;
            typeDesc = target.typeDesc;
            customerId = target.customerId;
            dateTime = target.dateTime;
            simpleLogDate = target.simpleLogDate;
        }
    }

    public LogVO(long logId) {
        this.logId = logId;
    }

    /**
     * Android's JSONObject removes a key whose value is null, so a null content or typeDesc leaves
     * that key out of the result.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("logId", logId);
        obj.put("content", content);
        obj.put("typeCode", typeCode);
        obj.put("typeDesc", typeDesc);
        obj.put("customerId", customerId);
        obj.put("dateTime", dateTime);
        obj.put("simpleLogDate", simpleLogDate);
        return obj;
    }

    /**
     * Reads from the cursor's current position onward: a fresh query cursor yields every row,
     * while an advanced one yields only what is left. Any exception, including the one a null
     * cursor causes, goes to NLog.e and is swallowed, and the rows read before it are returned.
     * Any non-null cursor is closed in every case, so callers must not use it afterwards.
     */
    public static List<LogVO> fromCursor(Cursor cursor) {
        List<LogVO> logs = new ArrayList<LogVO>();
        try {
            while (cursor.moveToNext()) {
                LogVO vo = new LogVO();
                vo.logId = cursor.getLong(cursor.getColumnIndex("COL_ID"));
                vo.content = cursor.getString(cursor.getColumnIndex("COL_CONTENT"));
                vo.typeCode = cursor.getInt(cursor.getColumnIndex("COL_TEAM_CODE"));
                vo.typeDesc = cursor.getString(cursor.getColumnIndex("COL_TYPE_DESC"));
                vo.customerId = cursor.getLong(cursor.getColumnIndex("COL_CUSTOMER_ID"));
                vo.dateTime = cursor.getLong(cursor.getColumnIndex("COL_MILL_TIME"));
                vo.simpleLogDate = cursor.getString(cursor.getColumnIndex("COL_SIMPLE_LOG_DATE"));
                logs.add(vo);
            }
        } catch (Exception e) {
            NLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return logs;
    }

    /**
     * Keys and value types mirror those read in fromCursor, so rows written with this map read
     * back into the same fields.
     */
    public static ContentValues  createContentValue(LogVO logVO) {
        ContentValues values = new ContentValues();
        values.put("COL_ID", logVO.logId);
        values.put("COL_CONTENT", logVO.content);
        values.put("COL_TEAM_CODE", logVO.typeCode);
        values.put("COL_TYPE_DESC", logVO.typeDesc);
        values.put("COL_CUSTOMER_ID", logVO.customerId);
        values.put("COL_MILL_TIME", logVO.dateTime);
        values.put("COL_SIMPLE_LOG_DATE", logVO.simpleLogDate);
        return values;
    }

}
