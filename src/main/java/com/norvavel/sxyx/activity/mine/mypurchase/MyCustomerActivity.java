/*
 * Shows two server-provided customer lists, requested with type "0" and "1", in one RecyclerView,
 * with a horizontal strip above it filled from a separate endpoint. getCustomer flattens each
 * response's groups into one list in which a synthetic entry with type -1 and the group title
 * comes before that group's customers. CustomerAdapter draws those entries as header rows, and
 * Sidebar letter taps scroll to them through getPositionForChar. For each type the raw groups, the
 * flattened list and its letter array are cached, and mType decides which cache the search box,
 * tab switching and arriving results act on. When isSelect is true, tapping a row marks it and
 * opens MarketActicity instead of the detail screen.
 */
package com.norvavel.sxyx.activity.mine.mypurchase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.MyCommonCustomerResponse;
import com.norvavel.sxyx.bean.MyCustomerResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.widget.Sidebar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 我的客户
 */
public class MyCustomerActivity extends BaseActivity implements View.OnClickListener {
    private View layout_empty;
    private TextView tv_letter;
    private Sidebar sidebar;
    private TextView tv_selected;
    private EditText et_search;
    private ImageView iv_clear;
    private RecyclerView rv_common;
    private RecyclerView rv_customer;
    private CommonAdapter commonAdapter;
    private CustomerAdapter adapter;
    /**
     * Current tab, "0" or "1". init sets it before getCustomer("0"), so the success callback's
     * type.equals(mType) check treats the first tab as visible. While it is still null, no result
     * would be drawn.
     */
    private String mType;
    private boolean isSelect;
    /**
     * Raw grouped responses per type. search keeps them so it can rebuild header rows from group
     * titles. Each stays null until that type's request succeeds.
     */
    private List<MyCustomerResponse.CustomerGroup> list_wish_group;
    private List<MyCustomerResponse.CustomerGroup> list_deal_group;
    /**
     * Flattened lists with header entries, plus their sidebar letters. They are only assigned when
     * a response has at least one group, and select() fetches again while the current type's list
     * is null or empty.
     */
    private ArrayList<MyCustomerResponse.CustomerInfo> list_wish;
    private String [] letter_wish;
    private ArrayList<MyCustomerResponse.CustomerInfo> list_deal;
    private String [] letter_deal;

    /**
     * When isSelect is true, rows switch to pick mode and the skip button becomes visible.
     */
    public static void start(Context context,boolean isSelect) {
        Intent intent = new Intent(context, MyCustomerActivity.class);
        intent.putExtra("isSelect",isSelect);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_mycustomer;
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this,0);

        isSelect = getIntent().getBooleanExtra("isSelect",false);
        layout_empty = $(R.id.layout_empty);
        tv_letter = $(R.id.tv_letter);
        sidebar = $(R.id.sidebar);
        et_search = $(R.id.et_search);
        iv_clear = $(R.id.iv_clear);
        rv_common = $(R.id.rv_common);
        rv_customer = $(R.id.rv_customer);

        sidebar.setTextView(tv_letter);
        sidebar.setOnLetterClickedListener(new Sidebar.OnLetterClickedListener() {
            @Override
            public void onLetterClicked(String letter) {
                // getPositionForChar returns 0 for a letter with no header row, so such a tap
                // scrolls to the top.
                int index = adapter.getPositionForChar(letter);
                rv_customer.scrollToPosition(index);
            }
        });
        rv_common.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));
        commonAdapter = new CommonAdapter();
        rv_common.setAdapter(commonAdapter);

        rv_customer.setItemViewCacheSize(20);
        rv_customer.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CustomerAdapter();
        rv_customer.setAdapter(adapter);

        TextView tv_skip = $(R.id.tv_skip);
        if (isSelect) {
            tv_skip.setVisibility(View.VISIBLE);
        }

        tv_selected = $(R.id.tv_wish);
        tv_selected.setOnClickListener(this);
        $(R.id.tv_deal).setOnClickListener(this);
        et_search.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_add).setOnClickListener(this);
        tv_skip.setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box restores the current tab's full flattened list and hides the empty
                // view. If that type has not loaded yet, the list is null and the adapter shows no
                // rows.
                if (isEmpty(s)) {
                    layout_empty.setVisibility(View.GONE);
                    adapter.setData("0".equals(mType) ? list_wish : list_deal);
                } else {
                    // The key is trimmed, so text made only of spaces becomes "". That matches the
                    // digit-only pattern "[0-9]*", so search then keeps every customer with a
                    // non-empty mobile.
                    search(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                iv_clear.setVisibility(isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });

        // Only the getCustomer callbacks hide this indicator; getCommonCustomer never touches it.
        loading(true);
        getCommonCustomer();
        mType = "0";
        getCustomer("0");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                // Clearing the text fires onTextChanged with empty input, which puts back the full
                // list of the current tab.
                et_search.setText(null);
                break;
            case R.id.tv_wish:
                // mType must change before select(), because select reads it to pick which cache
                // to show or fetch.
                mType = "0";
                select((TextView) v);
                break;
            case R.id.tv_deal:
                mType = "1";
                select((TextView) v);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_add:
                CustomerDetailActivity.start(this);
                break;
            case R.id.tv_skip:
                // Passes "0" in the argument where a row tap in pick mode passes the chosen
                // cus_id.
                MarketActicity.start(this,"0");
                break;
        }
    }

    private void getCommonCustomer() {
        // Failures are ignored here, so the strip keeps whatever data it last showed.
        HttpManager.post()
                .url(WebAPI.GETMYOFTENCLIENTS)
                .addParams("userCenterToken",UserInfoCache.getInstance().getUserInfo().userCenterToken)
               .execute(new HttpManager.ResponseCallback<MyCommonCustomerResponse>() {
                   @Override
                   public void onSuccess(MyCommonCustomerResponse bean) {
                       commonAdapter.setData(bean.data);
                   }
                   @Override
                   public void onError(String msg) {}
                   @Override
                   public void onFail() {}
               });
    }

    /**
     * type is final so the callbacks can compare it with mType when the reply arrives. Example:
     * groups A[a1,a2], B[], C[c1] become [header A, a1, a2, header C, c1] with letters ["A","C"].
     * B is skipped because its body is empty.
     */
    private void getCustomer(final String type) {
        HttpManager.post()
                .url(WebAPI.GETCLIENTS)
                .addParams("type",type)
                .addParams("userCenterToken",UserInfoCache.getInstance().getUserInfo().userCenterToken)
               .execute(new HttpManager.ResponseCallback<MyCustomerResponse>() {
                   @Override
                   public void onFail() {
                       loading(false);
                       ToastUtil.getInstance().showNetError();
                   }
                   @Override
                   public void onError(String msg) {
                       loading(false);
                       ToastUtil.getInstance().show(msg);
                   }
                   @Override
                   public void onSuccess(MyCustomerResponse bean) {
                        loading(false);
                        // The raw list is stored even when null or empty, replacing any earlier
                        // groups for this type.
                        List<MyCustomerResponse.CustomerGroup> list = bean.data;
                        if ("0".equals(type)) {
                            list_wish_group = list;
                        } else {
                            list_deal_group = list;
                        }
                        if (list != null && list.size() > 0) {
                            ArrayList<String> indexList = new ArrayList<>(list.size());
                            ArrayList<MyCustomerResponse.CustomerInfo> dataList = new ArrayList<>();
                            for (MyCustomerResponse.CustomerGroup group : list) {
                                if (group == null || group.body == null || group.body.size() <= 0) continue;

                                // Letters come from group titles in server order, one per
                                // non-empty group, matching the header rows added below.
                                indexList.add(group.title);

                                MyCustomerResponse.CustomerInfo customerInfo = new MyCustomerResponse.CustomerInfo();
                                customerInfo.type = -1;
                                customerInfo.character = group.title;

                                dataList.add(customerInfo);
                                dataList.addAll(group.body);
                            }

                            String [] letter = new String[indexList.size()];
                            indexList.toArray(letter);
                            sidebar.setLetters(letter);

                            if ("0".equals(type)) {
                                list_wish = dataList;
                                letter_wish = letter;
                            } else {
                                list_deal = dataList;
                                letter_deal = letter;
                            }

                            // Only the visible tab is redrawn. A result for the other type is just
                            // cached, and select() shows it later.
                            if (type.equals(mType)) {
                                adapter.setData(dataList);
                            }
                        } else {
                            if (type.equals(mType)) {
                                // With no groups, the visible tab shows no rows. The flattened
                                // caches for this type are not touched in this branch.
                                adapter.setData(null);
                            }
                        }
                   }
               });
    }

    /**
     * Reports a tap on a strip entry. On success it reloads the strip so it shows the server's
     * current list; errors are ignored.
     */
    private void reportCustomerClick(String cus_id) {
        HttpManager.post()
                .url(WebAPI.CLICKCLIENT)
                .addParams("cus_id",cus_id)
               .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                   @Override
                   public void onSuccess(BaseResponse bean) {
                        getCommonCustomer();
                   }
                   @Override
                   public void onError(String msg) {}
                   @Override
                   public void onFail() {}
               });
    }

    /**
     * The key is compiled as a case-insensitive regex, so a key such as "(" throws
     * PatternSyntaxException, which the catch below turns into a toast. Example: "13" checks only
     * mobiles containing "13", while "li" matches a cus_full_name or cus_name containing "Li" in
     * any case.
     */
    private void search(String key) {
        try {
            // If this type's groups are null, the loop throws, and the catch block handles it like
            // any other error.
            List<MyCustomerResponse.CustomerGroup> data = "0".equals(mType) ? list_wish_group : list_deal_group;
            List<MyCustomerResponse.CustomerInfo> searchList = new ArrayList<>();
            Pattern pattern = Pattern.compile(key, Pattern.CASE_INSENSITIVE);

            for (MyCustomerResponse.CustomerGroup group : data) {
                if (group == null || group.body == null || group.body.size() <= 0) continue;

                List<MyCustomerResponse.CustomerInfo> body = new ArrayList<>();
                for (MyCustomerResponse.CustomerInfo item : group.body) {
                    // The result depends only on key, so every item in one call takes the same
                    // branch: a digits-only key checks just mobile.
                    boolean matches = Pattern.matches("[0-9]*", key);
                    if (matches) {
                        if (!isEmpty(item.mobile) && pattern.matcher(item.mobile).find()) {
                            body.add(item);
                        }
                        continue;
                    }

                    // A name match is tried only when the key has a non-digit character. cus_name
                    // is checked only if cus_full_name is empty or does not match, so each
                    // customer is added at most once.
                    if (!isEmpty(item.cus_full_name) && pattern.matcher(item.cus_full_name).find()) {
                        body.add(item);
                    } else if (!isEmpty(item.cus_name) && pattern.matcher(item.cus_name).find()) {
                        body.add(item);
                    }
                }

                // A header is added only for groups with at least one match. The sidebar letters
                // are not changed, so a letter whose group was filtered out makes
                // getPositionForChar return 0.
                if (body.size() > 0) {
                    MyCustomerResponse.CustomerInfo customerInfo = new MyCustomerResponse.CustomerInfo();
                    customerInfo.type = -1;
                    customerInfo.character = group.title;
                    searchList.add(customerInfo);
                    searchList.addAll(body);
                }
            }
            // The empty view appears only when a search finds nothing; the clear path in
            // onTextChanged hides it again.
            layout_empty.setVisibility(searchList.size() == 0 ? View.VISIBLE : View.GONE);
            adapter.setData(searchList);
        } catch (Exception e) {
            ToastUtil.getInstance().show("出错了");
            e.printStackTrace();
        }
    }

    private void select(TextView v) {
        // Tapping the tab that is already selected does nothing, so it neither reloads nor
        // re-searches.
        if (tv_selected == v) return;
        // The new tab gets white text and loses its background, while the old tab returns to blue
        // text on a light grey background.
        v.setTextColor(0xFFFFFFFF);
        v.setBackgroundDrawable(null);

        tv_selected.setTextColor(0xFF2C83F2);
        tv_selected.setBackgroundColor(0xFFEFEFF4);
        tv_selected = v;
        // A cached list is shown at once, or the current search text is run again against this
        // tab's groups. Otherwise, including after an empty response, the type is fetched again.
        if ("0".equals(mType) && list_wish != null && list_wish.size() > 0) {
            if (isEmpty(et_search.getText())) {
                adapter.setData(list_wish);
                sidebar.setLetters(letter_wish);
            } else {
                search(et_search.getText().toString().trim());
            }
        } else if ("1".equals(mType) && list_deal != null && list_deal.size() > 0) {
            if (isEmpty(et_search.getText())) {
                adapter.setData(list_deal);
                sidebar.setLetters(letter_deal);
            } else {
                search(et_search.getText().toString().trim());
            }
        } else {
            getCustomer(mType);
        }
    }

    @Override
    public void onEvent(EventCenter e) {
        super.onEvent(e);
        // The event's arg carries the type string that was affected. It is reloaded, but it is
        // redrawn only if it equals mType.
        if (e.type == EventCenter.EVENT_ADD_CUSTOMER) {
            String type = (String) e.arg;
            getCustomer(type);
        }
    }

    private class CommonAdapter extends RecyclerView.Adapter<VH> {
        /**
         * Holds CommonCustomerInfo items; the list stays raw because ViewHolder casts each item
         * itself.
         */
        private List list;
        private CommonAdapter() {
        }

        private void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public void onViewAttachedToWindow(VH holder) {
            super.onViewAttachedToWindow(holder);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            int position = holder.getAdapterPosition();
            // The margins are raw pixel values: 15 on the left of every item, and 15 on the right
            // only for the last one, so the strip's two outer edges get equal space.
            layoutParams.leftMargin = 15;
            layoutParams.rightMargin = position == getItemCount() - 1 ? 15 : 0;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup viewGroup,int type) {
            // Each item is a TextView built in code, so there is no layout file. Padding is in
            // pixels while text size is 14 dip.
            TextView textView = new TextView(viewGroup.getContext());
            textView.setBackgroundResource(R.drawable.shape_corner_gray_r2);
            textView.setTextColor(0xFF666666);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            textView.setPadding(20,10,20,10);
            return new ViewHolder(textView);
        }

        @Override
        public void onBindViewHolder(VH holder,int position) {
            holder.bindData(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        class ViewHolder extends VH {
            TextView tv;

            public ViewHolder(View itemView) {
                super(itemView);
                tv = (TextView) itemView;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag that bindData set gives the item currently bound to this
                        // recycled view. The tap opens its detail screen and also reports the
                        // click.
                        MyCommonCustomerResponse.CommonCustomerInfo customerInfo = (MyCommonCustomerResponse.CommonCustomerInfo) itemView.getTag();
                        CustomerDetailActivity.start(v.getContext(),customerInfo.cus_id,customerInfo.cus_full_name);
                        reportCustomerClick(customerInfo.cus_id);
                    }
                });
            }

            @Override
            public void bindData(Object data) {
                MyCommonCustomerResponse.CommonCustomerInfo customerInfo = (MyCommonCustomerResponse.CommonCustomerInfo) data;
                itemView.setTag(data);
                tv.setText(customerInfo.cus_full_name);
            }
        }
    }

    private class CustomerAdapter extends RecyclerView.Adapter<VH> {
        /**
         * Mixes header entries (type -1) with customer rows. It is replaced by reference in
         * setData and never copied.
         */
        private List<MyCustomerResponse.CustomerInfo> mList;
        /**
         * In pick mode, these remember the icon view and item of the last picked row, so the next
         * pick can hide that icon and clear its flag.
         */
        private ImageView iv_pre;
        private MyCustomerResponse.CustomerInfo customerInfo_pre;

        void setData(List<MyCustomerResponse.CustomerInfo> list) {
            this.mList = list;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup viewGroup,  int type) {
            if (type == -1) return new IndexViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_character,viewGroup,false));
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_mycustomer,viewGroup,false));
        }
        @Override
        public void onBindViewHolder(VH holder, int position) {
            try {
                // Any exception while binding is printed and swallowed, leaving the row with
                // whatever the recycled view showed before.
                holder.bindData(mList.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }
        @Override
        public int getItemViewType(int position) {
            // A type -1 entry gets view type -1, which onCreateViewHolder inflates from
            // item_character. Everything else uses item_mycustomer.
            if (mList != null && mList.get(position).type == -1) {
                return -1;
            }
            return 0;
        }
        /**
         * 获取字母索引的位置
         */
        int getPositionForChar(String c) {
            // A linear scan returns the index of the first header whose character equals c, or 0.
            // Example: [header A, a1, a2, header C, c1] gives 3 for "C" and 0 for "B".
            if (mList == null || mList.size() == 0) {
                return 0;
            }
            for (int i = 0; i < mList.size(); i++) {
                MyCustomerResponse.CustomerInfo customerInfo = mList.get(i);
                if (customerInfo.type != -1) continue;
                if (c.equals(customerInfo.character)) {
                    return i;
                }
            }
            return 0;
        }
        private class ViewHolder extends VH implements View.OnClickListener {
            ImageView iv_phone = $(R.id.iv_phone);
            TextView tv_index = $(R.id.tv_index);
            TextView tv_name = $(R.id.tv_name);

            ViewHolder(View itemView) {
                super(itemView);

                // In pick mode the phone icon becomes a selection mark that stays hidden until the
                // row is picked.
                if (isSelect) {
                    iv_phone.setVisibility(View.GONE);
                    iv_phone.setImageResource(R.mipmap.iv_select);
                }

                iv_phone.setClickable(true);
                iv_phone.setOnClickListener(this);
                itemView.setOnClickListener(this);
            }
            @Override
            public void onClick(View v) {
                // Tapping the row body in pick mode marks this item only if it differs from the
                // last pick, then always opens MarketActicity with its cus_id. Tapping the icon in
                // pick mode does nothing.
                if (v.getId() != R.id.iv_phone) {
                    MyCustomerResponse.CustomerInfo customerInfo  = (MyCustomerResponse.CustomerInfo) itemView.getTag();
                    if (isSelect) {
                        if (customerInfo_pre != customerInfo) {
                            iv_phone.setVisibility(View.VISIBLE);
                            // The flag is stored on the item, so bindData can restore the mark
                            // when a recycled view shows this item again.
                            customerInfo.isSelect = true;
                            if (iv_pre != null) iv_pre.setVisibility(View.GONE);
                            if (customerInfo_pre != null) customerInfo_pre.isSelect = false;
                            iv_pre = iv_phone;
                            customerInfo_pre = customerInfo;
                        }
                        MarketActicity.start(itemView.getContext(),customerInfo.cus_id);
                    } else {
                        CustomerDetailActivity.start(v.getContext(),customerInfo.cus_id,customerInfo.cus_full_name);
                    }
                } else if (!isSelect){
                    // The dialog confirms before dialing. The tag is read again at confirm time,
                    // and ACTION_DIAL only opens the dialer with the number filled in.
                    DialogHelper.show(MyCustomerActivity.this, "确定要拨打电话吗?", "拨打", "取消", new DialogHelper.DialogHelperCallback() {
                        @Override
                        public void onConfirm() {
                            MyCustomerResponse.CustomerInfo customerInfo = (MyCustomerResponse.CustomerInfo) itemView.getTag();
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + customerInfo.mobile));
                            startActivity(intent);
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }

            @Override
            public void bindData(Object data) {
                itemView.setTag(data);
                MyCustomerResponse.CustomerInfo customerInfo = (MyCustomerResponse.CustomerInfo) data;
                tv_name.setText(customerInfo.cus_full_name);
                // Outside pick mode the icon keeps the visibility the layout gives it.
                if (isSelect) iv_phone.setVisibility(customerInfo.isSelect ? View.VISIBLE : View.GONE);
            }
        }

        private class IndexViewHolder extends VH {
            TextView tv_index = $(R.id.tv_index);

            IndexViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object data) {
                MyCustomerResponse.CustomerInfo customerInfo = (MyCustomerResponse.CustomerInfo) data;
                // Header rows show the group title that getCustomer or search copied into
                // character.
                tv_index.setText(customerInfo.character);
            }
        }
    }
}
