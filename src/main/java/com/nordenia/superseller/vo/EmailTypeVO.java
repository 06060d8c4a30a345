/*
 * Maps a TAB_EMAIL_TYPE row of id and name between ORMLite fields, a Cursor, ContentValues and
 * JSON.
 */
package com.nordenia.superseller.vo;

import android.content.ContentValues;
import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "TAB_EMAIL_TYPE")
public class EmailTypeVO {

    @DatabaseField(columnName = "COL_ID", id = true)
    public long emailTypeId;

    @DatabaseField(columnName = "COL_NAME")
    public String name;

    /**
     * A null name is left out of the JSON, since org.json removes keys set to null.
     */
    public JSONObject toJson() throws JSONException {

        JSONObject json = new JSONObject();
        json.put("emailTypeId", emailTypeId);
        json.put("name", name);

        return json;

    }

    /**
     * There is no catch here. An exception during the read propagates after the finally block
     * closes the cursor, and a null cursor throws NullPointerException from moveToNext instead of
     * returning an empty list.
     */
    public static List<EmailTypeVO> fromCursor(Cursor cursor){

        List<EmailTypeVO> emailTypeVOList = new ArrayList<EmailTypeVO>();

        try {
            while (cursor.moveToNext()){
                EmailTypeVO emailTypeVO = new EmailTypeVO();

                emailTypeVO.emailTypeId = cursor.getLong(cursor.getColumnIndex("COL_ID"));

                emailTypeVO.name = cursor.getString(cursor.getColumnIndex("COL_NAME"));

                emailTypeVOList.add(emailTypeVO);
            }
        }finally {

            if(cursor != null) cursor.close();
        }


        return emailTypeVOList;
    }

    /**
     * COL_ID is written too, so an insert keeps emailTypeId as the row key.
     */
    public static ContentValues createContentValue(EmailTypeVO emailTypeVO){

        ContentValues contentValues = new ContentValues();

        contentValues.put("COL_ID", emailTypeVO.emailTypeId);

        contentValues.put("COL_NAME", emailTypeVO.name);

        return contentValues;
    }

}
