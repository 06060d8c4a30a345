/*
 * Represents a TAB_TAG row of id and name, converting it between an ORMLite-annotated object,
 * Android cursor rows, ContentValues and JSON. Value equality on id plus name lets tags be
 * compared and held in hash-based collections.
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

@DatabaseTable(tableName = "TAB_TAG")
public class TagVO implements Serializable {

    private static final long serialVersionUID = -8896644035379119866L;

    /**
     * Primary key supplied by the caller rather than generated.
     */
    @DatabaseField(columnName="COL_ID", id = true)
    public long tagId;

    @DatabaseField(columnName = "COL_NAME")
    public String name;

    public TagVO() {
    }

    /**
     * Reachable only from this package and subclasses; a null source leaves tagId 0 and name null.
     */
    protected TagVO(TagVO vo) {
        if (vo != null) {
            tagId = vo.tagId;
            name = vo.name;
        }
    }

    public TagVO(long tagId) {
        this.tagId = tagId;
    }

    /**
     * Hashes the id and name joined as text: tagId 12 with name "A" hashes "12A", and a null name
     * gives "12null". Equal tags always build the same string. Id 1 with name "2A" also gives
     * "12A", a collision that equals still tells apart.
     */
    @Override
    public int hashCode() {
        String str = tagId +""+ name;
        return str.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else {
            // Objects are equal when the class, id and name all match. The name
            // feeds the hash, so a tag held in a hash-based collection must not be renamed while
            // it is inside.
            if (o.getClass() != getClass()) {
                return false;
            }
            TagVO other = (TagVO) o;
            return tagId == other.tagId && (name == null ? other.name == null : name.equals(other.name));
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj  = new JSONObject();
        obj.put("teamId", tagId);
        obj.put("name", name);
        return obj;
    }

    /**
     * Exceptions, including the one a null cursor causes, propagate after the finally block closes
     * any non-null cursor. Reading starts at the cursor's current position.
     */
    public static List<TagVO> fromCursor(Cursor cursor) {
        List<TagVO> teams = new ArrayList<TagVO>();
        try {
            while (cursor.moveToNext()) {
                TagVO vo = new TagVO();
                vo.tagId = cursor.getLong(cursor.getColumnIndex("COL_ID"));
                vo.name = cursor.getString(cursor.getColumnIndex("COL_NAME"));
                teams.add(vo);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return teams;
    }


    /**
     * Keys match the two columns fromCursor reads.
     */
    public static ContentValues  createContentValue(TagVO tagVO) {
        ContentValues values = new ContentValues();
        values.put("COL_ID", tagVO.tagId);
        values.put("COL_NAME", tagVO.name);
        return values;
    }

    @Override
    public String toString() {
        return "TagVO [tagId=" + tagId + ", name=" + name + "]";
    }


}
