/*
 * Converts a TAB_TEMPLATE row of id and content text between an ORMLite-annotated object, Android
 * cursor rows, ContentValues and JSON. The cursor and ContentValues conversions both use the
 * columns COL_ID and COL_CONTENT.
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

@DatabaseTable(tableName = "TAB_TEMPLATE")
public class TemplateVO implements Serializable {

    /**
     * Primary key supplied by the caller rather than generated.
     */
    @DatabaseField(columnName = "COL_ID", id = true)
    public long templateId;

    @DatabaseField(columnName = "COL_CONTENT")
    public String content;

    public TemplateVO() {
    }

    /**
     * Reachable only from this package and subclasses; a null target leaves templateId 0 and
     * content null.
     */
    protected TemplateVO(TemplateVO target) {
        if (target != null) {
            templateId = target.templateId;
            content = target.content;
        }
    }

    /**
     * A null content is left out of the JSON, because Android's JSONObject removes keys put with
     * null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("templateId", templateId);
        obj.put("content", content);
        return obj;
    }

    /**
     * Exceptions, including the one a null cursor causes, propagate after the finally block closes
     * any non-null cursor. Rows are read from the current position onward.
     */
    public static List<TemplateVO> fromCursor(Cursor cursor) {
        List<TemplateVO> list = new ArrayList<TemplateVO>();
        try {
            while (cursor.moveToNext()) {
                TemplateVO vo = new TemplateVO();
                vo.templateId = cursor.getLong(cursor.getColumnIndex("COL_ID"));
                vo.content = cursor.getString(cursor.getColumnIndex("COL_CONTENT"));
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
     * Writes the same two columns that fromCursor reads.
     */
    public static ContentValues createContentValue(TemplateVO templateVO) {
        ContentValues values = new ContentValues();
        values.put("COL_ID", templateVO.templateId);
        values.put("COL_CONTENT", templateVO.content);
        return values;
    }

}
