/*
 * Lists all customers grouped under letter headers, with a side index bar, a search box and a
 * horizontal strip of common customers. getData loads every customer in one request, tags each
 * with a head character, sorts by it and interleaves header rows of type -1, producing
 * customerInfoList and letters_array. search filters that list into a separate grouped list, and
 * clearing the query restores both. In choose mode a tapped customer's id and name are returned as
 * the result; otherwise taps open the detail screen or a dial prompt.
 */
package com.norvavel.kdb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.CustomerInfo;
import com.norvavel.kdb.bean.CustomerList;
import com.norvavel.kdb.widget.Sidebar;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.util.CharacterParser;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class CustomerListActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_letter;
    private Sidebar sidebar;
    private EditText et_search;
    private RecyclerView rv_customer, rv_common;
    private ImageView iv_clear;

    /**
     * Full grouped list with header rows interleaved. It is null until getData succeeds and is put
     * back into the adapter whenever the query is cleared.
     */
    private List<CustomerInfo> customerInfoList;
    private CustomerAdapter adapter;
    private CommonAdapter commonAdapter;
    /**
     * Letters of the full list in header order, kept so the sidebar can be reset after a search
     * narrows it.
     */
    private String[] letters_array;
    private View layout_empty;

    /**
     * Read from the "choose" extra, which only the result-returning start overload sets to true.
     */
    private boolean choose;


    @Override
    protected boolean needEventBus() {
        return true;
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, CustomerListActivity.class);
        context.startActivity(starter);
    }

    /**
     * A pick comes back with RESULT_OK and the "customer_id" and "customer_name" extras.
     */
    public static void start(Activity activity,int requestCode) {
        Intent starter = new Intent(activity, CustomerListActivity.class);
        starter.putExtra("choose",true);
        activity.startActivityForResult(starter,requestCode);
    }

    @Override
    protected int getLayout() {
        return R.layout.kdb_activity_customer;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        choose = getIntent().getBooleanExtra("choose",false);
        TextView tv_title = $(R.id.tv_title);
        tv_title.setText(choose?"客户":"客户管理");
        layout_empty = $(R.id.layout_empty);
        tv_letter = $(R.id.tv_letter);
        sidebar = $(R.id.sidebar);
        et_search = $(R.id.et_search);
        iv_clear = $(R.id.iv_clear);
        rv_common = $(R.id.rv_common);
        rv_customer = $(R.id.rv_customer);
        rv_common.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        commonAdapter = new CommonAdapter();
        rv_common.setAdapter(commonAdapter);
        rv_customer.setItemViewCacheSize(20);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_customer.setLayoutManager(layoutManager);
        adapter = new CustomerAdapter();
        rv_customer.setAdapter(adapter);
        sidebar.setTextView(tv_letter);

        sidebar.setOnLetterClickedListener(new Sidebar.OnLetterClickedListener() {
            @Override
            public void onLetterClicked(String letter) {
                // getPositionForChar returns the index of that letter's header row, or 0 when none
                // exists, so an unknown letter scrolls to the top.
                int selectIndex = adapter.getPositionForChar(letter);
                rv_customer.stopScroll();
                if (!rv_customer.isLayoutFrozen()) {
                    // A header after the first is placed 200 pixels below the top edge, while
                    // index 0 sits flush. No scroll is attempted while the layout is frozen.
                    layoutManager.scrollToPositionWithOffset(selectIndex,selectIndex>0?200:0);
                }
            }
        });


        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box restores the full list and letters and hides the empty view. A
                // non-empty one is trimmed before searching.
                if (isEmpty(s)) {
                    layout_empty.setVisibility(View.GONE);
                    sidebar.setLetters(letters_array);
                    adapter.setData(customerInfoList);
                } else {
                    search(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the box holds text.
                iv_clear.setVisibility(isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });

        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.iv_add).setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        getData();
        getCommon();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.iv_add) {
            AddCustomerActivity.start(this, null);
        } else if (id == R.id.iv_clear) {
            et_search.setText(null);
            layout_empty.setVisibility(View.GONE);
            sidebar.setLetters(letters_array);
            adapter.setData(customerInfoList);
        }
    }

    private void getCommon() {
        String url = String.format("%s?token=%s", KdbAPI.COMMON_CUSTOMER, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<CustomerList>() {
            @Override
            public void onError(int errId, String errmsg) {

            }

            @Override
            public void onSuccess(CustomerList bean) {
                // Replaces the strip contents; errors and failures keep the previous strip.
                commonAdapter.setData(bean.data);
            }

            @Override
            public void onFail() {

            }
        });
    }

    private void getData() {
        loading(true);
        // Asks for page 1 with a page size of 10000, so the whole list comes back in one response.
        // The sidebar stays as it was until success.
        HttpManager.post().url(KdbAPI.CUSTOMER_LIST)
                .addParams("page", "1")
                .addParams("pageSize", "10000")
                .exec(new HttpManager.ResponseCallbackWrapper<CustomerList>() {
                    @Override
                    public void onError(int errId, String errmsg) {
                        loading(false);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(CustomerList bean) {
                        loading(false);
                        List<CustomerInfo> list = bean.data;
                        for (CustomerInfo info : list) {
                            // Sorting and grouping below use only this head character, not the
                            // full name.
                            info.character = CharacterParser.getHeadChar(info.name);
                        }
                        // String.compareTo orders by character values, and the headers follow that
                        // order.
                        Collections.sort(list, new Comparator<CustomerInfo>() {
                            @Override
                            public int compare(CustomerInfo o1, CustomerInfo o2) {
                                return o1.character.compareTo(o2.character);
                            }
                        });
                        Log.e("sort", "list: " + list);
                        customerInfoList = new ArrayList<>(list.size());
                        ArrayList<String> letters = new ArrayList<>();
                        String currLetter = null;
                        // A header is added only when the character differs from the previous one,
                        // which groups correctly because the list is sorted. Example: sorted
                        // characters A, A, B give [header A, a1, a2, header B, b1] and letters [A,
                        // B].
                        for (CustomerInfo info : list) {
                            if (!info.character.equals(currLetter)) {
                                currLetter = info.character;
                                CustomerInfo letter = new CustomerInfo();
                                // Type -1 marks a header row: CustomerAdapter uses it as the view
                                // type, and getPositionForChar looks for it.
                                letter.type = -1;
                                letter.character = currLetter;
                                customerInfoList.add(letter);
                                letters.add(currLetter);
                            }
                            customerInfoList.add(info);
                        }
                        letters_array = letters.toArray(new String[letters.size()]);
                        sidebar.setLetters(letters_array);
                        sidebar.setVisibility(View.VISIBLE);
                        adapter.setData(customerInfoList);
                    }
                });
    }

    private void search(String str) {
        // Nothing is searched before the full list has loaded.
        if (customerInfoList == null || customerInfoList.size() == 0) return;
        try {
            List<CustomerInfo> result = null;
            ArrayList<CustomerInfo> matches = new ArrayList<>();
            // the query is matched as literal text
            Pattern pattern = Pattern.compile(Pattern.quote(str), Pattern.CASE_INSENSITIVE);
            for (CustomerInfo info:customerInfoList) {
                // Entries without a name are skipped whatever the query.
                if(info == null || info.name == null) continue;
                // A digits-only query is matched against telephone. Otherwise it is matched
                // against the name, with company used only when the name is empty. A
                // whitespace-only query trims to empty, passes the digit test and matches every
                // entry with a telephone.
                if (Pattern.matches("[0-9]*", str)) {
                    if(!isEmpty(info.telephone) && pattern.matcher(info.telephone).find()) {
                        matches.add(info);
                    }
                } else if(!isEmpty(info.name)){
                    if(pattern.matcher(info.name).find()){
                        matches.add(info);
                    }
                }else if(!isEmpty(info.company)){
                    if(pattern.matcher(info.company).find()){
                        matches.add(info);
                    }
                }
            }

            // Matches are regrouped the same way as in getData, so the result has its own headers
            // and the sidebar shows only those letters.
            if (matches.size() > 0) {
                Collections.sort(matches, new Comparator<CustomerInfo>() {
                    @Override
                    public int compare(CustomerInfo o1, CustomerInfo o2) {
                        return o1.character.compareTo(o2.character);
                    }
                });
                result = new ArrayList<>(matches.size());
                ArrayList<String> letters = new ArrayList<>();
                String currLetter = null;
                for (CustomerInfo info : matches) {
                    if (!info.character.equals(currLetter)) {
                        currLetter = info.character;
                        CustomerInfo letter = new CustomerInfo();
                        letter.type = -1;
                        letter.character = currLetter;
                        result.add(letter);
                        letters.add(currLetter);
                    }
                    result.add(info);
                }
                sidebar.setLetters(letters.toArray(new String[letters.size()]));
            }
            Log.e("search()", "size: "+matches.size() + matches);
            // With no matches, result stays null: the adapter shows no rows, the empty layout
            // appears, and the sidebar keeps its previous letters.
            layout_empty.setVisibility(result == null || result.size() == 0 ? View.VISIBLE : View.GONE);
            adapter.setData(result);
        }catch (Exception e){
            ToastUtil.getInstance().show("出错了");
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(EventCenter event) {
        super.onEvent(event);
        switch (event.type) {
            // Adding or editing a customer reloads the full list, and a click counted on the
            // detail screen reloads the common strip.
            case EventCenter.EVENT_KDB_ADD_CUSTOMER:
            case EventCenter.EVENT_KDB_EDIT_CUSTOMER:
                getData();
                break;
            case EventCenter.EVENT_KDB_CUSTOMER_CLICK:
                getCommon();
                break;
        }
    }

    /**
     * Horizontal strip of fixed-width text chips, one per common customer. Each chip keeps its
     * CustomerInfo as the view tag for its click handler.
     */
    private class CommonAdapter extends RecyclerView.Adapter<VH> {
        private List list;

        private void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public void onViewAttachedToWindow(VH holder) {
            super.onViewAttachedToWindow(holder);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            int position = holder.getAdapterPosition();
            // Example with three items: position 0 gets left 0 and right 0, position 1 gets left
            // 20 and right 0, and position 2 gets left 20 and right 20. This gives 20-pixel gaps
            // between chips and 20 pixels after the last one.
            params.leftMargin = position == 0 ? 0 : 20;
            params.rightMargin = position != getItemCount() - 1 ? 0 : 20;
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            textView.setBackgroundResource(com.norvavel.sxyx.R.drawable.shape_corner_gray_r2);
            textView.setTextColor(0xff666666);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setGravity(Gravity.CENTER);
            // Width is 60dp converted to pixels for the current display; height fills the strip.
            textView.setLayoutParams(new RecyclerView.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()), ViewGroup.LayoutParams.MATCH_PARENT));
            return new ViewHolder(textView);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            holder.bindData(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        class ViewHolder extends VH {
            TextView tv;
            public ViewHolder(@NonNull final View itemView) {
                super(itemView);
                tv = (TextView)itemView;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads back the tag set in bindData, so the click always refers to the
                        // customer currently bound.
                        CustomerInfo info = (CustomerInfo) itemView.getTag();
                        // Same split as the list rows: return the pick in choose mode, otherwise
                        // open the detail screen. Chips have no dial option.
                        if(choose){
                            Intent intent = new Intent().putExtra("customer_id",info.id).putExtra("customer_name",info.name);
                            setResult(RESULT_OK,intent);
                            CustomerListActivity.this.finish();
                        }else {
                            CustomerDetailActivity.start(v.getContext(), info.id);
                        }
                    }
                });
            }

            @Override
            public void bindData(Object data) {
                itemView.setTag(data);
                CustomerInfo info = (CustomerInfo) data;
                tv.setText(info.name);
            }
        }
    }


    /**
     * Renders the grouped list, picking a header or customer layout for each row by its type
     * field.
     */
    private class CustomerAdapter extends RecyclerView.Adapter<VH> {
        private List<CustomerInfo> mList;

        private void setData(List<CustomerInfo> list) {
            this.mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            CustomerInfo info = mList.get(position);
            return info.type;
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Only -1 gets the header layout; every other type gets the customer row layout.
            if (viewType == -1) {
                return new IndexViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kdb_item_character, parent, false));
            } else {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kdb_item_mycustomer, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            // A binding exception is printed, and the row keeps whatever it showed before.
            try {
                holder.bindData(mList.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        /**
         * Linear scan for the header row of the letter. It returns 0 both for an empty list and
         * when the letter has no header.
         */
        int getPositionForChar(String letter) {
            if (mList == null || mList.size() == 0) return 0;
            for (int i = 0; i < mList.size(); i++) {
                CustomerInfo info = mList.get(i);
                if (info.type == -1) {
                    if (letter.equals(info.character)) {
                        return i;
                    }
                }
            }
            return 0;
        }

        private class ViewHolder extends VH implements View.OnClickListener {
            /**
             * These initializers run after super(itemView) returns and before the rest of the
             * constructor body.
             */
            ImageView iv_phone = $(R.id.iv_phone);
            TextView tv_index = $(R.id.tv_index);
            TextView tv_name = $(com.norvavel.sxt.R.id.tv_name);

            ViewHolder(View itemView) {
                super(itemView);
                // In choose mode the phone icon becomes a hidden selection mark with no listener.
                // Otherwise it is a click target sharing this handler with the whole row.
                if(choose){
                    iv_phone.setVisibility(View.INVISIBLE);
                    iv_phone.setImageResource(com.norvavel.sxyx.R.mipmap.iv_select);
                }else{
                    iv_phone.setClickable(true);
                    iv_phone.setOnClickListener(this);
                }
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                CustomerInfo info = (CustomerInfo) itemView.getTag();
                if(choose){
                    // Reveals the mark, returns id and name with RESULT_OK, then finishes.
                    iv_phone.setVisibility(View.VISIBLE);
                    Intent intent = new Intent().putExtra("customer_id",info.id).putExtra("customer_name",info.name);
                    setResult(RESULT_OK,intent);
                    CustomerListActivity.this.finish();
                }else {
                    if (v.getId() == R.id.iv_phone) {
                        // An empty telephone does nothing. Otherwise a confirmation dialog
                        // appears, and confirming opens the dialer with the number filled in
                        // through ACTION_DIAL; a failure to start it is only printed.
                        if (isEmpty(info.telephone)) return;
                        DialogHelper.show(CustomerListActivity.this, "确定要拨打电话吗?", "拨打", "取消", new DialogHelper.DialogHelperCallback() {
                            @Override
                            public void onConfirm() {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + info.telephone));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    } else {
                        // A tap anywhere on the row outside the phone icon opens the detail screen
                        // for that id.
                        CustomerDetailActivity.start(v.getContext(), info.id);
                    }
                }
            }

            @Override
            public void bindData(Object data) {
                // The tag is kept for onClick, which reads the customer from it.
                itemView.setTag(data);
                CustomerInfo info = (CustomerInfo) data;
                tv_name.setText(info.name);
            }
        }


        private class IndexViewHolder extends VH {
            TextView tv_index = $(R.id.tv_index);

            IndexViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object data) {
                // Header rows show only their character.
                CustomerInfo info = (CustomerInfo) data;
                tv_index.setText(info.character);
            }
        }


    }


}
