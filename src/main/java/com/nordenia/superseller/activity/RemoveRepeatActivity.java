/*
 * Fetches the groups of customers that RemoveRepeatBiz reports as duplicates, shows each group as
 * one selectable row with every row selected at first, and merges the selected groups on confirm.
 * The lookup runs in CheckRepeatTask off the UI thread, and its result is copied into records only
 * in onPostExecute. A merge keeps the first customer of each group, marks the rest for deletion
 * and files their contact numbers under the kept customer, all in a single merge call.
 */
package com.nordenia.superseller.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.adapter.RemoveRepeatAdapter;
import com.nordenia.superseller.biz.RemoveRepeatBiz;
import com.nordenia.superseller.to.CustomerTO;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.utils.StringUtils;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.DirectoryVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RemoveRepeatActivity extends BaseActivity {

    private ImageButton backIBtn;
    private ImageButton confirmIBtn;

    private TextView tipsTV;
    private ListView repeatList;

    /**
     * Duplicate groups keyed as getRepeatCustomers returns them; it starts empty, so a failed
     * lookup leaves nothing to show.
     */
    private HashMap<String, List<CustomerTO>> map;
    private RemoveRepeatBiz removeRepeatBiz;

    /**
     * The adapter holds this same list. It is filled on the UI thread once the AsyncTask finishes.
     */
    private List<List<CustomerTO>> records = new ArrayList<List<CustomerTO>>();
    private RemoveRepeatAdapter removeRepeatAdatper;

    @Override
    protected void initViewAndData() {

        setContentView(R.layout.remove_repeat);

        backIBtn = (ImageButton)findViewById(R.id.ibtn_back);
        confirmIBtn = (ImageButton)findViewById(R.id.ibtn_confirm);
        tipsTV = (TextView)findViewById(R.id.tv_tips);
        repeatList = (ListView)findViewById(R.id.list_repeat);

        map = new HashMap<String, List<CustomerTO>>();
        removeRepeatBiz = new RemoveRepeatBiz(ctx);
        removeRepeatAdatper = new RemoveRepeatAdapter(ctx, R.layout.remove_repeat_item, records);
        repeatList.setAdapter(removeRepeatAdatper);

        CheckRepeatTask task = new CheckRepeatTask();
        task.execute();
    }

    class CheckRepeatTask extends AsyncTask<Void, Integer, Void>{
        @Override
        protected Void doInBackground(Void... none) {
            try{
                // If the query throws, map keeps the empty HashMap from initViewAndData and
                // onPostExecute adds no rows.
                map = removeRepeatBiz.getRepeatCustomers();
            }catch(SQLException exception){
                NLog.e(exception);
                reportException(exception);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // tasking is set here and cleared in onPostExecute, so it brackets the background
            // lookup.
            tasking = true;
        }

        @Override
        protected void onPostExecute(Void isSuccessful) {
            // The keys are dropped and each group's list becomes one row, in HashMap iteration
            // order, which does not follow the keys.
            Set<Map.Entry<String, List<CustomerTO>>> entries = map.entrySet();
            Iterator<Map.Entry<String, List<CustomerTO>>> iter = entries.iterator();
            while(iter.hasNext()){
                Map.Entry<String, List<CustomerTO>> e = iter.next();
                records.add(e.getValue());
            }

            // Every group starts selected, so confirming without touching the list merges them
            // all.
            removeRepeatAdatper.choiceAll();
            tasking = false;
        }
    }

    @Override
    protected void initListener() {

        backIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<List<CustomerTO>> choiced = removeRepeatAdatper.getChoiced();
                List<CustomerVO> customers = new ArrayList<CustomerVO>();
                List<CustomerVO> delCustomers = new ArrayList<CustomerVO>();

                List<String> numkey = new ArrayList<String>();
                List<DirectoryVO> directorys = new ArrayList<DirectoryVO>();

                // Element 0 of each group is the customer that is kept; every member goes into
                // customers, and the others also go into delCustomers.
                for(List<CustomerTO> tolist : choiced){
                    int size = tolist.size();

                    CustomerVO vo = null;
                    for(int i = 0; i<size; i++){
                        CustomerTO to = tolist.get(i);
                        customers.add(to.getVO());
                        if(i == 0){
                            vo = to.getVO();
                        }else{
                            delCustomers.add(to.getVO());
                        }

                        // Numbers are separated by semicolons; empty pieces are skipped, the +86
                        // prefix is removed and every non-digit is stripped, so "+86 138-12;;0555"
                        // gives "13812" and "0555".
                        String[] nums = to.contactsNums.split(";");
                        for(String num : nums){
                            if(StringUtils.isEmpty(num)){
                                continue;
                            }

                            num = num.replace("+86","");
                            num = num.replaceAll("\\D","");

                            // numkey covers all groups, so a number already taken, even by an
                            // earlier group, is not added again; each new number goes under the
                            // current group's kept customer.
                            if(!numkey.contains(num)){
                                numkey.add(num);
                                DirectoryVO directory = new DirectoryVO();
                                directory.customerId = vo.customerId;
                                directory.num = num;
                                directorys.add(directory);
                            }
                        }
                    }
                }

                try{
                    // On failure the error is logged and reported, and the screen still closes.
                    removeRepeatBiz.merge(customers, delCustomers, directorys);
                }catch(SQLException exception){
                    NLog.e(exception);
                    reportException(exception);
                }
                finish();

            }
        });

        repeatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the selection of the group shown in this row.
                removeRepeatAdatper.changChoice(position);
            }
        });

    }

    @Override
    protected void refreshData() {

    }
}
