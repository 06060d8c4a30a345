/*
 * Maps a TAB_GOAL row (id, title, content, begin and end times, status) between ORMLite fields, a
 * Cursor, ContentValues and JSON. The column names in fromCursor and createContentValue repeat the
 * @DatabaseField ones, so renaming a column means changing it in all three places.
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

@DatabaseTable(tableName = "TAB_GOAL")
public class GoalVO implements Serializable {

    private static final long serialVersionUID = 723846778515115705L;

    /**
     * Status codes: failure -1, doing 0, done 1, over time 2. The status field is a plain int, so
     * nothing in this class rejects other values.
     */
    public final static int STATUS_FAILURE = -1;
    public final static int STATUS_DONE = 1;
    public final static int STATUS_OVER_TIME = 2;
    public final static int STATUS_DOING = 0;


    @DatabaseField(columnName = "COL_ID", id = true)
    public long goalId;

    @DatabaseField(columnName = "COL_BEGIN_TIME")
    public long beginTime;

    @DatabaseField(columnName = "COL_END_TIME")
    public long endTime;

    @DatabaseField(columnName = "COL_CONTENT")
    public String content;

    @DatabaseField(columnName = "COL_STATUS")
    public int status;

    @DatabaseField(columnName = "COL_TITLE")
    public String title;

    /**
     * The JSON keys are the field names; title and content are omitted when null, because org.json
     * removes keys set to null.
     */
    public JSONObject toJson() throws JSONException {

        JSONObject json = new JSONObject();

        json.put("goalId", goalId);

        json.put("title", title);

        json.put("content", content);

        json.put("beginTime", beginTime);

        json.put("endTime", endTime);

        json.put("status", status);

        return json;

    }

    /**
     * As in EmailTypeVO, exceptions reach the caller after the cursor is closed, and a null cursor
     * throws NullPointerException rather than yielding an empty list.
     */
    public static List<GoalVO> fromCursor(Cursor cursor){

        List<GoalVO> goalVOList = new ArrayList<GoalVO>();

        try {
            while (cursor.moveToNext()){
                GoalVO goalVO = new GoalVO();

                goalVO.goalId = cursor.getLong(cursor.getColumnIndex("COL_ID"));

                goalVO.beginTime = cursor.getLong(cursor.getColumnIndex("COL_BEGIN_TIME"));

                goalVO.endTime = cursor.getLong(cursor.getColumnIndex("COL_END_TIME"));

                goalVO.content = cursor.getString(cursor.getColumnIndex("COL_CONTENT"));

                goalVO.status = cursor.getInt(cursor.getColumnIndex("COL_STATUS"));

                goalVO.title = cursor.getString(cursor.getColumnIndex("COL_TITLE"));

                goalVOList.add(goalVO);
            }
        }finally {

            if(cursor != null) cursor.close();
        }


        return goalVOList;
    }

    /**
     * Writes all six columns, including COL_ID, so the row keeps goalId as its key; a null goalVO
     * throws NullPointerException.
     */
    public static ContentValues createContentValue(GoalVO goalVO){

        ContentValues contentValues = new ContentValues();

        contentValues.put("COL_ID", goalVO.goalId);

        contentValues.put("COL_BEGIN_TIME", goalVO.beginTime);

        contentValues.put("COL_END_TIME", goalVO.endTime);

        contentValues.put("COL_CONTENT", goalVO.content);

        contentValues.put("COL_STATUS", goalVO.status);

        contentValues.put("COL_TITLE", goalVO.title);

        return contentValues;
    }

}
