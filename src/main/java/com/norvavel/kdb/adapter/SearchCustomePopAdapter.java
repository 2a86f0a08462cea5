/*
 * Lists CustomerInfo names for a search popup and filters them as the user types. getFilter hands
 * out one shared filter. Its first run snapshots the full customer list, and each query matches
 * against that snapshot and replaces the adapter's shown list with the result. A query of digits
 * only is matched against telephone numbers; any other query is matched against the name, or
 * against the company when the name is empty.
 */
package com.norvavel.kdb.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.CustomerInfo;
import com.norvavel.sxyx.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SearchCustomePopAdapter extends BaseAdapter implements Filterable {
    /**
     * customerInfoList is what the adapter shows and is swapped for each filter result;
     * customerFilterList holds the full list that queries search.
     */
    private List<CustomerInfo> customerInfoList,customerFilterList;
    private Context context;
    private SearchFlilter searchFlilter;
    public SearchCustomePopAdapter(List<CustomerInfo> customerInfoList, Context context) {
        this.customerInfoList = customerInfoList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return customerInfoList == null ? 0 : customerInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions index the list currently shown, so after filtering they refer to the matches,
        // not to the original customers.
        return customerInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is given. The holder is kept in the view's
        // tag so recycled rows skip findViewById.
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.item_search_customer_pop, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(com.norvavel.sxt.R.id.tv_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(customerInfoList.get(position).name);
        return convertView;
    }

    private static class ViewHolder {
        public TextView tv_name;
    }

    @Override
    public Filter getFilter() {
        if (searchFlilter == null){
            searchFlilter = new SearchFlilter();
        }
        return searchFlilter;
    }

    private class SearchFlilter extends Filter {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults results = new Filter.FilterResults();
            // The full list is copied on the first call, before any result replaces it, so every
            // later query searches all customers, not the previous result.
            if (customerFilterList == null) {
                customerFilterList = new ArrayList<>(customerInfoList);
            }
            // A null or blank query returns results with no values and a count of zero.
            // publishResults turns this into a null list, so the popup shows nothing rather than
            // every customer.
            if (constraint == null || StringUtil.isEmpty(constraint.toString())) {
                return results;
            } else {
                constraint = constraint.toString().trim();
            }
            try {
                ArrayList<CustomerInfo> filterList = new ArrayList<>();
                // The query is compiled as a case-insensitive regular expression and matched
                // anywhere with find, so "li" matches "Client". A query that is not a valid
                // pattern throws, is caught below with a toast, and gives the same empty result as
                // a blank query.
                Pattern pattern = Pattern.compile(constraint.toString(),
                        Pattern.CASE_INSENSITIVE);
                for (CustomerInfo customerInfo : customerFilterList) {
                    // Entries with a null name are skipped outright, even when they have a
                    // telephone or company.
                    if (customerInfo == null || customerInfo.name == null){
                        continue;
                    }
                    // digits only: search by telephone, otherwise by name, or company when the name is empty
                    if (Pattern.matches("[0-9]*", constraint.toString())){
                        // For a query such as "138", only customers whose telephone contains 138
                        // are kept.
                        if (StringUtil.isEmpty(customerInfo.telephone)){
                            continue;
                        }
                        if (pattern.matcher(customerInfo.telephone).find()) {
                            filterList.add(customerInfo);
                        }
                    }else{
                        if (StringUtil.isEmpty(customerInfo.name)){
                            if (StringUtil.isEmpty(customerInfo.company)){
                                continue;
                            }
                            if (pattern.matcher(customerInfo.company).find()) {
                                filterList.add(customerInfo);
                            }
                        }else{
                            if (pattern.matcher(customerInfo.name).find()) {
                                filterList.add(customerInfo);
                            }
                        }
                    }
                }
                Log.e("search()", "size: " + filterList.size() + filterList);
                results.values = filterList;
                results.count = filterList.size();
            } catch (Exception e) {
                ToastUtil.getInstance().show("出错了");
                e.printStackTrace();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      Filter.FilterResults results) {
            // Runs on the UI thread after filtering. A non-empty result refreshes the list, while
            // no match invalidates it.
            customerInfoList = (List<CustomerInfo>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
