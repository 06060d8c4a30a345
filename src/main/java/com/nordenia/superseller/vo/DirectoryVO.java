/*
 * Maps a TAB_CONTACT row between ORMLite fields, a raw Cursor, ContentValues and JSON. The row
 * holds a number string and the id of its customer. fromCursor and createContentValue use the same
 * three column names as the annotations, and contactId is the primary key.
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

@DatabaseTable(tableName = "TAB_CONTACT")
public class DirectoryVO implements Serializable {

    private static final long serialVersionUID = -2500576408446732344L;

    public final static String CONTACT_SEPARATER = ",";

    @DatabaseField(columnName = "COL_ID", id = true)
    public long contactId;

    @DatabaseField(columnName = "COL_NUMBER")
    public String num;

    /**
     * Stored as a plain long, not declared as an ORMLite foreign field, so no CustomerVO is loaded
     * along with it.
     */
    @DatabaseField(columnName = "COL_CUSTOMER_ID")
    public long customerId;

    /**
     * A null num is left out of the JSON, since org.json removes keys set to null.
     */
    public JSONObject toJson() throws JSONException {

        JSONObject json = new JSONObject();

        json.put("contactId", contactId);

        json.put("num", num);

        json.put("customerId", customerId);

        return json;

    }

    /**
     * Unlike the CustomerVO and EmailTypeVO versions, this checks for a null cursor up front and
     * returns an empty list. Any exception during the read is logged, the rows read so far are
     * returned, and the cursor is closed either way.
     */
    public static List<DirectoryVO> fromCursor(Cursor cursor){
        List<DirectoryVO> directoryVOList = new ArrayList<DirectoryVO>();
        try {
            if(cursor != null){
                while (cursor.moveToNext()){
                    DirectoryVO directoryVO = new DirectoryVO();

                    directoryVO.contactId = cursor.getLong(cursor.getColumnIndex("COL_ID"));

                    directoryVO.num = cursor.getString(cursor.getColumnIndex("COL_NUMBER"));

                    directoryVO.customerId = cursor.getLong(cursor.getColumnIndex("COL_CUSTOMER_ID"));

                    directoryVOList.add(directoryVO);
                }
            }
        }catch (Exception e){
            NLog.e(e);
        }finally {

            if(cursor != null) cursor.close();
        }

        return directoryVOList;
    }

    /**
     * COL_ID is included, so the stored row keeps contactId as its key; a null argument throws
     * NullPointerException.
     */
    public static ContentValues createContentValue(DirectoryVO directoryVO){

        ContentValues contentValues = new ContentValues();

        contentValues.put("COL_ID", directoryVO.contactId);

        contentValues.put("COL_NUMBER", directoryVO.num);

        contentValues.put("COL_CUSTOMER_ID", directoryVO.customerId);

        return contentValues;

    }

}
