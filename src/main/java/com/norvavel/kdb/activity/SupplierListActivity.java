/*
 * Loads every supplier in one request, tags each with its head letter, sorts by that letter, and
 * shows the result filtered by the search text under letter header rows. A second request fills
 * the horizontal row of common suppliers. Both lists use SupplierAdapter, told apart by its common
 * flag. all holds the full sorted list, and show rebuilds the displayed rows and the sidebar
 * letters from it after each edit or reload. Events reload the full list or the common row, and a
 * tap either returns the supplier or opens its detail screen.
 */
package com.norvavel.kdb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.SupplierInfo;
import com.norvavel.kdb.bean.SupplierList;
import com.norvavel.kdb.widget.Sidebar;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.util.CharacterParser;
import com.norvavel.sxyx.util.EventCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Alphabetical supplier list with a letter sidebar, a search box and a row of common suppliers.
 * With the "choose" extra set it returns the tapped supplier ("supplier_id", "supplier_name" and
 * the Parcelable "supplierInfo") instead of opening the detail screen.
 */
public class SupplierListActivity extends BaseActivity {
    private Sidebar sidebar;
    private RecyclerView rv_customer;
    private View layout_empty;
    /**
     * The full sorted list from the last successful load; every filtered view is built from it and
     * never edited in place.
     */
    private List<SupplierInfo> all = new ArrayList<>();
    /**
     * Main list, whose rows include header rows; the sidebar listener reads its list directly.
     */
    private final SupplierAdapter adapter = new SupplierAdapter(false);
    /**
     * Common row, drawn as plain TextViews with no header rows.
     */
    private final SupplierAdapter commonAdapter = new SupplierAdapter(true);
    /**
     * Read once in init from the extra set by the request-code start; it decides what onPick does.
     */
    private boolean choose;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SupplierListActivity.class));
    }

    /**
     * The caller gets the picked supplier back through its own onActivityResult with this
     * requestCode.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SupplierListActivity.class).putExtra("choose", true), requestCode);
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected int getLayout() {
        return R.layout.kdb_activity_customer;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        choose = getIntent().getBooleanExtra("choose", false);
        ((TextView) $(R.id.tv_title)).setText(choose ? "供货商" : "供货商管理");
        layout_empty = $(R.id.layout_empty);
        sidebar = $(R.id.sidebar);
        sidebar.setTextView($(R.id.tv_letter));
        rv_customer = $(R.id.rv_customer);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rv_customer.setLayoutManager(manager);
        rv_customer.setAdapter(adapter);
        RecyclerView rv_common = $(R.id.rv_common);
        rv_common.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_common.setAdapter(commonAdapter);
        // Finds the first header row with the tapped letter in the displayed list and scrolls it
        // to the top. A letter missing from the current filter gives no scroll.
        sidebar.setOnLetterClickedListener(letter -> {
            for (int i = 0; i < adapter.list.size(); i++) {
                if (adapter.list.get(i).type == -1 && letter.equals(adapter.list.get(i).character)) {
                    manager.scrollToPositionWithOffset(i, 0);
                    break;
                }
            }
        });
        EditText et_search = $(R.id.et_search);
        View iv_clear = $(R.id.iv_clear);
        // Clearing fires afterTextChanged, which hides this button and shows the whole list again.
        iv_clear.setOnClickListener(v -> et_search.setText(null));
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                iv_clear.setVisibility(isEmpty(s) ? View.GONE : View.VISIBLE);
                // Filters again on each edit; trimming means " an " searches for "an".
                show(s.toString().trim());
            }
        });
        $(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        $(R.id.iv_add).setOnClickListener(v -> AddSupplierActivity.start(this, null));
        // The two requests are independent, so they may finish in either order.
        getData();
        getCommon();
    }

    private void getCommon() {
        // The common list is fetched with a GET that carries the cached user's token in the query
        // string.
        String url = String.format("%s?token=%s", KdbAPI.COMMON_SUPPLIER, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<SupplierList>() {
            @Override
            public void onError(int errId, String errmsg) {
            }

            @Override
            public void onSuccess(SupplierList bean) {
                // A failure or error leaves the previous common row shown, and a null data list
                // becomes an empty row through setData.
                commonAdapter.setData(bean.data);
            }

            @Override
            public void onFail() {
            }
        });
    }

    private void getData() {
        // Each of the three callbacks below turns the loading indicator off again.
        loading(true);
        // One page of up to 10000 rows brings every supplier in one request, so searching needs no
        // further network calls.
        HttpManager.post().url(KdbAPI.SUPPLIER_LIST)
                .addParams("page", "1")
                .addParams("pageSize", "10000")
                .exec(new HttpManager.ResponseCallbackWrapper<SupplierList>() {
                    @Override
                    public void onError(int errId, String errmsg) {
                        // A server error keeps the current list on screen.
                        loading(false);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(SupplierList bean) {
                        loading(false);
                        // A null list becomes empty, so show displays the empty layout.
                        all = bean.data == null ? new ArrayList<>() : bean.data;
                        for (SupplierInfo info : all) {
                            // The head letter serves both as the sort key and as the header text.
                            info.character = CharacterParser.getHeadChar(info.name);
                        }
                        // Collections.sort is stable, so suppliers with the same letter keep the
                        // server's order.
                        Collections.sort(all, (o1, o2) -> o1.character.compareTo(o2.character));
                        // Applies the current search text again, so a reload after typing keeps
                        // the filter.
                        show(((EditText) $(R.id.et_search)).getText().toString().trim());
                    }
                });
    }

    /**
     * Shows the suppliers whose name or telephone contains the query, under a header row (type -1)
     * for each head letter.
     */
    private void show(String query) {
        // Example: with all as an1 (A), an2 (A), bo1 (B) and query "an", the result is [header A,
        // an1, an2] and the sidebar shows only A.
        List<SupplierInfo> result = new ArrayList<>();
        List<String> letters = new ArrayList<>();
        for (SupplierInfo info : all) {
            // An empty query keeps every supplier; otherwise the name or the telephone must
            // contain the query, with case counting.
            if (!isEmpty(query) && !(info.name != null && info.name.contains(query))
                    && !(info.telephone != null && info.telephone.contains(query))) continue;
            // Because all is sorted by letter, equal letters sit next to each other, so each
            // header lands just before its group and appears once.
            if (!letters.contains(info.character)) {
                // A header row is an otherwise blank SupplierInfo, with type -1 and only character
                // set.
                SupplierInfo letter = new SupplierInfo();
                letter.type = -1;
                letter.character = info.character;
                result.add(letter);
                letters.add(info.character);
            }
            result.add(info);
        }
        // The sidebar lists only letters that have a match under the current filter.
        sidebar.setLetters(letters.toArray(new String[0]));
        // The empty layout shows when nothing matches, including when there are no suppliers at
        // all.
        layout_empty.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.setData(result);
    }

    private void onPick(SupplierInfo info) {
        if (choose) {
            // Returns the id, the name and the whole object, then finish hands RESULT_OK back to
            // the caller.
            setResult(RESULT_OK, new Intent().putExtra("supplier_id", info.id)
                    .putExtra("supplier_name", info.name).putExtra("supplierInfo", info));
            finish();
        } else {
            SupplierDetailActivity.start(this, info.id);
        }
    }

    @Override
    public void onEvent(EventCenter event) {
        super.onEvent(event);
        // Reloading through getData keeps the search filter, since getData applies the current
        // text again.
        if (event.type == EventCenter.EVENT_KDB_ADD_EDIT_CUSTOMER) getData();
        if (event.type == EventCenter.EVENT_KDB_SUPPLIER_CLICK) getCommon();
    }

    private class SupplierAdapter extends RecyclerView.Adapter<VH> {
        private final boolean common;
        /**
         * Replaced as a whole by setData, never edited; the letter listener in init reads it for
         * the main adapter.
         */
        private List<SupplierInfo> list = new ArrayList<>();

        SupplierAdapter(boolean common) {
            this.common = common;
        }

        void setData(List<SupplierInfo> list) {
            // A null list becomes an empty one, so getItemCount and the letter scan always have a
            // list to read.
            this.list = list == null ? new ArrayList<>() : list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // -1 marks header rows; supplier rows use whatever type they carry. The common adapter
            // ignores this value.
            return list.get(position).type;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (common) {
                TextView textView = new TextView(parent.getContext());
                // Padding is in raw pixels: 20 on the left and right, none on top or bottom.
                textView.setPadding(20, 0, 20, 0);
                return new Holder(textView, textView);
            }
            // Header rows inflate the letter layout and supplier rows the item layout; INVISIBLE
            // hides the phone icon but keeps its space.
            View view = inflater.inflate(viewType == -1 ? R.layout.kdb_item_character : R.layout.kdb_item_mycustomer, parent, false);
            if (viewType != -1) view.findViewById(R.id.iv_phone).setVisibility(View.INVISIBLE);
            return new Holder(view, view.findViewById(viewType == -1 ? R.id.tv_index : com.norvavel.sxt.R.id.tv_name));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            holder.bindData(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        private class Holder extends VH {
            private final TextView tv;

            Holder(View itemView, TextView tv) {
                super(itemView);
                this.tv = tv;
            }

            @Override
            public void bindData(Object data) {
                SupplierInfo info = (SupplierInfo) data;
                // Header rows show their letter and supplier rows show their name.
                tv.setText(info.type == -1 ? info.character : info.name);
                // Header rows get no click; a supplier row hands its own info to onPick.
                itemView.setOnClickListener(info.type == -1 ? null : v -> onPick(info));
            }
        }
    }
}
