/*
 * Moves system message rows of id, title and content between Android cursors and ContentValues.
 * Both directions use the column names COL_ID, COL_TITLE and COL_CONTENT.
 */
package com.nordenia.superseller.vo;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SysMsgVO implements Serializable {


    /**
     * id
     */
    public long sysMsgId;

    /**
     * 标题
     */
    public String title;

    /**
     * 内容
     */
    public String content;

    /**
     * Exceptions, including the one a null cursor causes, reach the caller once the finally block
     * has closed any non-null cursor. Rows are read from the cursor's current position onward.
     */
    public static List<SysMsgVO> fromCursor(Cursor cursor) {
        List<SysMsgVO> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                SysMsgVO vo = new SysMsgVO();
                vo.sysMsgId = cursor.getLong(cursor.getColumnIndex("COL_ID"));
                vo.title = cursor.getString(cursor.getColumnIndex("COL_TITLE"));
                vo.content = cursor.getString(cursor.getColumnIndex("COL_CONTENT"));
                list.add(vo);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Writes the same three column names that fromCursor reads.
     */
    public static ContentValues createContentValue(SysMsgVO sysMsgVO) {
        ContentValues values = new ContentValues();
        values.put("COL_ID", sysMsgVO.sysMsgId);
        values.put("COL_TITLE", sysMsgVO.title);
        values.put("COL_CONTENT", sysMsgVO.content);
        return values;
    }


}
