/*
 * Saves a message template as a new row through the content provider.
 */
package com.nordenia.superseller.biz;

import android.content.Context;

import com.nordenia.superseller.Constants;
import com.nordenia.superseller.vo.TemplateVO;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class TemplateEditBiz extends PersistentBiz {
    private Dao<TemplateVO, Long> templateDao;

    public TemplateEditBiz(Context ctx) {
        super(ctx);
    }

    /**
     * 保存模板
     *
     * @throws SQLException
     */
    public void saveTemplate(TemplateVO templateVO) throws SQLException {
        // Only a templateId of 0 is replaced by an id from getMaxId; any other id is inserted as
        // given.
        if (templateVO.templateId == 0) {
            templateVO.templateId = getMaxId(Constants.Provider.URI_TEMPLATE);
        }
        ctx.getContentResolver().insert(Constants.Provider.URI_TEMPLATE, TemplateVO.createContentValue(templateVO));
    }

}
