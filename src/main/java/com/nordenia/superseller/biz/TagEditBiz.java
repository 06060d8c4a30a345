/*
 * Reads, adds and deletes tags, and checks whether a tag name appears in any customer's
 * comma-separated tag list. New tags take their id from getMaxId before insertion.
 */
package com.nordenia.superseller.biz;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.nordenia.superseller.Constants;
import com.nordenia.superseller.dao.DBHelper;
import com.nordenia.superseller.vo.TagVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TagEditBiz extends PersistentBiz {

    public TagEditBiz(Context ctx) {
        super(ctx);
    }


    /**
     * 获取所有标签
     *
     * @throws SQLException
     */
    public List<TagVO> getAllTags() throws SQLException {
        List<TagVO> allTags = new ArrayList<TagVO>();
        Cursor cursor = ctx.getContentResolver().query(Constants.Provider.URI_TAG, null, null, null, null);
        allTags = TagVO.fromCursor(cursor);
        return allTags;
    }


    /**
     * 添加一个标签
     *
     * @throws SQLException
     */
    public void addTag(String tagName) throws SQLException {
        TagVO tag = new TagVO();
        tag.tagId = getMaxId(Constants.Provider.URI_TAG);
        tag.name = tagName;
        ctx.getContentResolver().insert(Constants.Provider.URI_TAG, TagVO.createContentValue(tag));
    }


    /**
     * 查看标签是否有使用过
     */
    public boolean isTagUsed(TagVO tag) {
        DBHelper dbHelper = new DBHelper(ctx);
        // Wrapping COL_TAGS in commas lets a whole-name match work at either end of the list. Tags
        // "a,bc" become ",a,bc,", which contains ",bc," but not ",b,".
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select \",\"||COL_TAGS||\",\" from TAB_CUSTOMER", null);
        List<String> tagStrings = new ArrayList<String>();
        while (cursor.moveToNext()) {
            String string = cursor.getString(0);
            // Customers with no tags yield null or empty strings, which are skipped.
            if (!TextUtils.isEmpty(string)) {
                tagStrings.add(string);
            }
        }
        // All rows are copied out and the cursor and helper are closed before matching, so the
        // early return below leaves nothing open.
        cursor.close();
        dbHelper.close();
        for (String str : tagStrings) {
            if (str.contains("," + tag.name + ",")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the tag row is removed; customer tag strings that name it are left unchanged.
     */
    public void deleteTag(TagVO tag) {
        ctx.getContentResolver().delete(Constants.Provider.URI_TAG, "COL_ID=?", new String[]{tag.tagId + ""});
    }
}
