/*
 * Reads all stored templates and deletes a single one by id, both through the content provider.
 */
package com.nordenia.superseller.biz;

import android.content.Context;
import android.database.Cursor;

import com.nordenia.superseller.Constants;
import com.nordenia.superseller.vo.TemplateVO;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class TemplateListBiz extends PersistentBiz {
    private Dao<TemplateVO, Long> templateDao;

    public TemplateListBiz(Context ctx) {
        super(ctx);
    }


    /**
     * 获取表中所有的模板信息
     */
    public List<TemplateVO> getAllTemplates() throws SQLException {
        // With no selection and no sort order, every template row is returned in the provider's
        // default order.
        Cursor cursor = ctx.getContentResolver().query(Constants.Provider.URI_TEMPLATE, null, null, null, null);
        List<TemplateVO> templateVOList = TemplateVO.fromCursor(cursor);
        return templateVOList;
    }


    public void delTemplateById(long templateId) {
        // Deleting an id that has no row changes nothing and raises no error.
        ctx.getContentResolver().delete(Constants.Provider.URI_TEMPLATE, "COL_ID =? ", new String[]{templateId + ""});
    }

}
