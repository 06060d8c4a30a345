/*
 * Shows the title and content of a SysMsgVO passed in the intent, and the back button closes the
 * screen. There is nothing to refresh.
 */
package com.nordenia.superseller.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.vo.SysMsgVO;

public class DetailSysMsgActivity extends BaseActivity {

    /**
     * Intent extra key under which callers must put the serializable SysMsgVO to display.
     */
    public static final String EXTRA_DATA_SYS_MSG = "extra_data_sys_msg";

    private TextView titleTv;
    private TextView contentTv;

    private SysMsgVO data;
    private ImageButton backBtn;

    @Override
    protected void initViewAndData() {
        setContentView(R.layout.activity_detail_sys_msg);
        titleTv = (TextView) findViewById(R.id.title);
        contentTv = (TextView) findViewById(R.id.content);
        backBtn = (ImageButton) findViewById(R.id.ibtn_back);
        data = (SysMsgVO) getIntent().getSerializableExtra(EXTRA_DATA_SYS_MSG);
        // Without the extra, both views keep their layout defaults.
        if (data != null) {
            titleTv.setText(data.title);
            contentTv.setText(data.content);
        }
    }

    @Override
    protected void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void refreshData() {

    }
}
