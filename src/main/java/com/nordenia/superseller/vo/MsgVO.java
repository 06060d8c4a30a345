/*
 * Maps a TAB_MSG row holding id, content, time, username and a numeric type between an
 * ORMLite-annotated object, Android cursor rows, ContentValues and JSON. The cursor reader and the
 * ContentValues writer use the annotation column names, so the three must change together.
 */
package com.nordenia.superseller.vo;

import android.content.ContentValues;
import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "TAB_MSG")
public class MsgVO implements Serializable {

    private static final long serialVersionUID = 5203289655603114886L;

    public static final int TYPE_SEND = 1;
    public static final int TYPE_RECEIVE = 2;

    /**
     * Primary key that the caller supplies; ORMLite does not generate it.
     */
    @DatabaseField(columnName = "COL_ID", id = true)
    public long msgId;

    @DatabaseField(columnName = "COL_CONTENT")
    public String content;

    @DatabaseField(columnName = "COL_TIME")
    public long time;

    @DatabaseField(columnName = "COL_USERNAME")
    public String username;

    @DatabaseField(columnName = "COL_TYPE")
    public int type;


    public MsgVO() {
    }

    /**
     * Reachable only from this package and subclasses; a null target leaves every field at 0 or
     * null.
     */
    protected MsgVO(MsgVO target) {
        if (target != null) {
            this.msgId = target.msgId;
            this.content = target.content;
            this.time = target.time;
            this.username = target.username;
            this.type = target.type;
        }
    }

    /**
     * A null content or username is dropped from the JSON, because Android's JSONObject removes
     * keys put with null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("msgId", msgId);
        obj.put("content", content);
        obj.put("time", time);
        obj.put("username", username);
        obj.put("type", type);
        return obj;
    }

    /**
     * Nothing is caught here, unlike LogVO.fromCursor: a cursor failure, or a null cursor,
     * propagates to the caller after the finally block closes any non-null cursor. Reading starts
     * at the cursor's current position.
     */
    public static List<MsgVO> fromCursor(Cursor cursor) {
        List<MsgVO> list = new ArrayList<MsgVO>();
        try {
            while (cursor.moveToNext()) {
                MsgVO vo = new MsgVO();
                vo.msgId = cursor.getLong(cursor.getColumnIndex("COL_ID"));
                vo.content = cursor.getString(cursor.getColumnIndex("COL_CONTENT"));
                vo.time = cursor.getLong(cursor.getColumnIndex("COL_TIME"));
                vo.username = cursor.getString(cursor.getColumnIndex("COL_USERNAME"));
                vo.type = cursor.getInt(cursor.getColumnIndex("COL_TYPE"));
                list.add(vo);
            }
        }  finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Keys match the columns fromCursor reads, so the two methods stay in step.
     */
    public static ContentValues createContentValue(MsgVO msgVO) {
        ContentValues values = new ContentValues();
        values.put("COL_ID", msgVO.msgId);
        values.put("COL_CONTENT", msgVO.content);
        values.put("COL_TIME", msgVO.time);
        values.put("COL_USERNAME", msgVO.username);
        values.put("COL_TYPE", msgVO.type);
        return values;
    }

}
