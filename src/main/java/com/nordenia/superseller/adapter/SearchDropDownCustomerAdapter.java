/*
 * Supplies drop-down suggestions of customers in one of two modes chosen by setByTag: exact tag
 * match, or search by name and company. dataSRC holds every customer. CustomerFilter scans it off
 * the UI thread for each input, and publishResults copies the matches into records, the list that
 * getCount, getItem, getItemId and getView read. byTag is read inside each scan, so changing it
 * takes effect on the next filter call. setData swaps the source without refiltering.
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
import com.nordenia.superseller.to.CustomerTO;
import com.nordenia.superseller.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 用于搜索出最有可能的客户
 */
public class SearchDropDownCustomerAdapter<T> extends BaseAdapter implements Filterable {

    private class CustomerFilter extends Filter {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Picking a suggestion writes the customer's name into the input.
            CustomerTO choicedCustomer = (CustomerTO) resultValue;
            return choicedCustomer.name;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // A null or empty input returns a copy of every customer.
            if (constraint != null && constraint.length() != 0) {
                String constraintString = constraint.toString();
                // The volatile field is read once into a local, so the scan stays on one list even
                // if setData swaps dataSRC meanwhile.
                final ArrayList<CustomerTO> source = dataSRC;
                final int count = source.size();
                final ArrayList<CustomerTO> newRecords = new ArrayList<CustomerTO>(count);

                for (int i = 0; i < count; i++) {
                    final CustomerTO customerSRC = source.get(i);
                    // In tag mode the tags string is split on commas, and the input must equal one
                    // piece exactly. With tags "vip,new", "new" matches but "ne" does not; with
                    // "vip, new" the piece is " new", so "new" does not match. Customers with null
                    // tags are skipped.
                    if (byTag) {
                        if (customerSRC.tags != null) {
                            String tagArr[] = customerSRC.tags.split(",");
                            List<String> tagList = Arrays.asList(tagArr);
                            if (tagList.contains(constraintString)) {
                                newRecords.add(customerSRC);
                            }
                        }
                    } else {
                        // This branch runs only for exactly one ASCII letter or digit, since
                        // matches tests the whole string. Every test below also accepts a customer
                        // whose company contains the input as typed. The else-if chain adds each
                        // customer at most once.
                        if (constraintString.matches("[a-zA-Z0-9]{1}")) {
                            // First test: firstText starts with the upper-cased input, so "k"
                            // matches a firstText beginning with "K".
                            if ((customerSRC.firstText != null
                                    && customerSRC.firstText.startsWith(constraintString.toUpperCase(Locale.getDefault())))
                                    || (customerSRC.company != null &&
                                    customerSRC.company.contains(constraintString))) {
                                newRecords.add(customerSRC);
                            } else if (StringUtils.converterToFirstChar(customerSRC.name,
                                    CharCase.UPPER).startsWith(
                                    constraintString.toUpperCase(Locale.getDefault()))
                                    || (customerSRC.company != null &&
                                    customerSRC.company.contains(constraintString))) {
                                // Reached when the name run through converterToFirstChar in upper
                                // case starts with the upper-cased input.
                                newRecords.add(customerSRC);
                            } else if (customerSRC.name.contains(constraintString)
                                    || (customerSRC.company != null &&
                                    customerSRC.company.contains(constraintString))) {
                                // Last single-character test: the raw name contains the input as
                                // typed.
                                newRecords.add(customerSRC);
                            }
                        } else {
                            // For longer input the tests run in this order: name or company
                            // contains the input as typed, then shortText starts with the
                            // upper-cased input, then the name run through converterToShortChar in
                            // upper case. For example, "ab" is compared as "AB" in the last two
                            // tests.
                            if (customerSRC.name.contains(constraintString)
                                    || (customerSRC.company != null &&
                                    customerSRC.company.contains(constraintString))) {
                                newRecords.add(customerSRC);
                            } else if ((customerSRC.shortText != null
                                    && customerSRC.shortText.startsWith(constraintString.toUpperCase(Locale.getDefault())))
                                    || (customerSRC.company != null &&
                                    customerSRC.company.contains(constraintString))) {
                                newRecords.add(customerSRC);
                            } else if (StringUtils.converterToShortChar(
                                    customerSRC.name, CharCase.UPPER)
                                    .startsWith(
                                            constraintString
                                                    .toUpperCase(Locale.getDefault()))
                                    || (customerSRC.company != null &&
                                    customerSRC.company.contains(constraintString))) {
                                newRecords.add(customerSRC);
                            }
                        }
                    }
                }

                // Matches keep the order of dataSRC.
                results.values = newRecords;
                results.count = newRecords.size();

            } else {
                synchronized (this) {
                    ArrayList<CustomerTO> list = new ArrayList<CustomerTO>(dataSRC);
                    results.values = list;
                    results.count = list.size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. records is refilled in place, so the list from getRecords
            // stays the same object.
            records.clear();
            records.addAll((ArrayList<CustomerTO>) results.values);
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
     * Rows currently shown, filled only by publishResults and empty until then.
     */
    private ArrayList<CustomerTO> records;
    /**
     * Full customer set read by the filter's worker thread. setData replaces it as a whole and
     * never edits it.
     */
    private volatile ArrayList<CustomerTO> dataSRC;
    private CustomerFilter filter;
    private String key;
    /**
     * False by default, which selects name-and-company search.
     */
    private boolean byTag;

    public SearchDropDownCustomerAdapter(Context context, int textViewResourceId,
                                         List<CustomerTO> dataSRC) {
        ctx = context;
        itemLayoutId = textViewResourceId;
        // The caller's list is copied, so later edits to it don't reach the adapter.
        this.dataSRC = new ArrayList<CustomerTO>();
        this.dataSRC.addAll(dataSRC);
        this.records = new ArrayList<CustomerTO>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CustomerViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            holder = new CustomerViewHolder();
            // The given layout must hold a TextView with id tv_name.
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
        if (filter == null) {
            filter = new CustomerFilter();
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
        // Row ids are the matched customers' customerId values, so an item click reports the id of
        // the shown customer.
        return records.get(position).customerId;
    }

    public void setData(List<CustomerTO> dataSRC) {
        // Copies the list and swaps the reference; the shown rows change on the next filter call.
        this.dataSRC = new ArrayList<CustomerTO>(dataSRC);
    }

    public ArrayList<CustomerTO> getRecords() {
        return records;
    }

    public boolean isByTag() {
        return byTag;
    }

    public void setByTag(boolean byTag) {
        this.byTag = byTag;
    }
}
