/*
 * Supplies drop-down suggestions of contacts for a text field that filters as the user types. The
 * full list lives in dataSRC, which the constructor or setData fills. On each new input,
 * ContactFilter scans that list on a worker thread, and publishResults copies the matches into
 * records, which getCount, getItem and getView read. Until the first filter pass publishes,
 * records is empty, so no rows are shown.
 */
package com.nordenia.superseller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.nordenia.superseller.CharCase;
import com.nordenia.superseller.R;
import com.nordenia.superseller.to.ContactTO;
import com.nordenia.superseller.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 用于搜索出最有可能的联系人
 */
public class SearchDropDownContactAdapter<T> extends BaseAdapter implements Filterable {

    private class ContactFilter extends Filter {

        /**
         * Picking a suggestion writes the contact's name into the input.
         */
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            ContactTO choicedContact = (ContactTO) resultValue;
            return choicedContact.name;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // A null or empty input takes the else branch and returns every contact.
            if (constraint != null && constraint.length() != 0) {
                String constraintString = constraint.toString();
                // The volatile field is read once into a local. A setData call on another thread
                // swaps in a new list rather than editing this one, so the whole scan stays on one
                // list.
                final ArrayList<ContactTO> source = dataSRC;
                final int count = source.size();
                final ArrayList<ContactTO> newRecords = new ArrayList<ContactTO>(count);

                for (int i = 0; i < count; i++) {
                    final ContactTO contactSRC = source.get(i);
                    // String.matches tests the whole string, so this branch runs only for exactly
                    // one ASCII letter or digit, such as "w" but not "wa". The else-if chain adds
                    // each contact at most once.
                    if (constraintString.matches("[a-zA-Z0-9]{1}")) {
                        // First test: firstText starts with the upper-cased input, so "w" matches
                        // a firstText beginning with "W". Next the name is run through
                        // converterToFirstChar in upper case, and last the raw name is checked for
                        // the input as typed.
                        if (contactSRC.firstText != null
                                && contactSRC.firstText.startsWith(constraintString.toUpperCase(Locale.getDefault()))) {
                            newRecords.add(contactSRC);
                        } else if (StringUtils.converterToFirstChar(contactSRC.name,
                                CharCase.UPPER).startsWith(
                                constraintString.toUpperCase(Locale.getDefault()))) {
                            newRecords.add(contactSRC);
                        } else if (contactSRC.name.contains(constraintString)) {
                            newRecords.add(contactSRC);
                        }
                    } else {
                        // Longer or other input is first matched as a substring of the name, case
                        // as typed. It is then matched as a prefix of the name run through
                        // converterToShortChar in upper case, so "ab" is compared as "AB".
                        if (contactSRC.name.contains(constraintString)) {
                            newRecords.add(contactSRC);
                        } else if (StringUtils.converterToShortChar(
                                contactSRC.name, CharCase.UPPER)
                                .startsWith(
                                        constraintString
                                                .toUpperCase(Locale.getDefault()))) {
                            newRecords.add(contactSRC);
                        }
                    }
                }

                results.values = newRecords;
                results.count = newRecords.size();

            } else {
                synchronized (this) {
                    ArrayList<ContactTO> list = new ArrayList<ContactTO>(dataSRC);
                    results.values = list;
                    results.count = list.size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. records is refilled in place, so the list handed out by
            // getRecords stays the same object.
            records.clear();
            records.addAll((ArrayList<ContactTO>) results.values);
            // With no matches, observers are told the data is invalid rather than changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

    private static final class CustomerViewHolder {
        public TextView nameTV;
    }

    private Context ctx;
    private int itemLayoutId;
    /**
     * Rows currently shown, holding the last published filter result.
     */
    private ArrayList<ContactTO> records;
    /**
     * Full contact set read by the filter's worker thread. setData replaces it as a whole and
     * never edits it.
     */
    private volatile ArrayList<ContactTO> dataSRC;
    private ContactFilter filter;
    private String key;

    public SearchDropDownContactAdapter(Context context, int textViewResourceId,
                                        List<ContactTO> dataSRC) {
        ctx = context;
        itemLayoutId = textViewResourceId;
        // The caller's list is copied, so later changes to it don't reach the adapter.
        this.dataSRC = new ArrayList<ContactTO>();
        this.dataSRC.addAll(dataSRC);
        this.records = new ArrayList<ContactTO>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CustomerViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            holder = new CustomerViewHolder();
            // The layout given as textViewResourceId must contain a TextView with id tv_name.
            convertView = inflater.inflate(itemLayoutId, null);

            holder.nameTV = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);

        } else {
            holder = (CustomerViewHolder) convertView.getTag();
        }

        holder.nameTV.setText(records.get(position).name);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created on the first request and then reused.
        if (filter == null) {
            filter = new ContactFilter();
        }
        return filter;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Copies the list and swaps the reference without filtering, so the shown rows change only on
     * the next filter call.
     */
    public void setData(List<ContactTO> dataSRC) {
        ArrayList<ContactTO> list = new ArrayList<ContactTO>();
        list.addAll(dataSRC);
        this.dataSRC = list;
    }

    public ArrayList<ContactTO> getRecords() {
        return records;
    }
}
