/*
 * Runs a store search screen. On startup it fetches hot and history keywords and shows them as two
 * tappable tag lists. Pressing the keyboard action with text, or tapping a tag, calls search with
 * page 1, which hides the keyword panel and requests stores near the saved coordinates. Further
 * pages come from the adapter's load-more callback, which reuses the shared query curKey and page
 * counter cur. Clearing the text box empties the results and brings the keyword panel back.
 */
package com.norvavel.kdb.activity.yxsc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.adapter.SCHomeAdapter;
import com.norvavel.kdb.bean.SCHotSearchResponse;
import com.norvavel.kdb.bean.SCStoreInfo;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SCSearchAct extends BaseActivity implements View.OnClickListener {
    private EditText et_search;
    private LinearLayout layout_empty;
    private RecyclerView rv_search;
    private TagFlowLayout flow_hot, flow_history;
    private SCHomeAdapter adapter;
    private String longitude, latitude;
    /**
     * Last page that loaded successfully. It starts at 1, is reset to 1 when page 1 succeeds, and
     * grows only when a later page returns items.
     */
    private int cur = 1;
    /**
     * Query of the most recent page-1 search. It is set before the request goes out, so load-more
     * stays on that query even if the box is edited afterwards.
     */
    private String curKey;
    private LinearLayout ll_search;
    /**
     * Kept so the tag click listeners can look up a keyword by its tapped position.
     */
    private SCHotSearchResponse hotHistoryResponse;

    public static void start(Context context) {
        Intent intent = new Intent(context, SCSearchAct.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.sc_act_search;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        et_search = $(R.id.et_search);
        layout_empty = $(R.id.layout_empty);
        rv_search = $(R.id.rv_search);
        flow_hot = $(R.id.flow_hot);
        flow_history = $(R.id.flow_history);
        ll_search = $(R.id.ll_search);

        $(R.id.tv_cancle).setOnClickListener(this);
        rv_search.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SCHomeAdapter();
        rv_search.setAdapter(adapter);
        // Load-more only fires while the box has text, and it reuses the last submitted query, so
        // it stays on the same query.
        adapter.setOnLoadMoreListener(() -> {
            if (!isEmpty(et_search.getText()) && curKey != null)
                search(curKey, cur + 1);
        });

        // Every editor action is consumed by returning true, but an empty box starts no search.
        et_search.setOnEditorActionListener((v, actionId, event) -> {
            if (!isEmpty(v.getText())) {
                loading(true);
                // The trimmed text becomes the new curKey inside search.
                search(v.getText().toString().trim(), 1);
            }

            return true;
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the empty case is handled here: typing text starts no search until the
                // keyboard action is pressed.
                if (isEmpty(s)) {
                    ll_search.setVisibility(View.VISIBLE);
                    layout_empty.setVisibility(View.GONE);
                    rv_search.setVisibility(View.GONE);
                    // Clearing the adapter means stale results are not shown when the next query
                    // is submitted.
                    adapter.setData(null);
                }
            }
        });
        // Coordinates are read once at startup, and every search from this screen sends these same
        // values.
        longitude = Preferences.getLongitude();
        latitude = Preferences.getLatitude();

        getHotHistoryData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancle:
                finish();
                break;
        }
    }

    private void search(String searchStr, int pageNo) {
        // Only page 1 replaces the query, so later pages keep asking for the same key.
        if (pageNo == 1) curKey = searchStr;
        loading(true);
        ll_search.setVisibility(View.GONE);
        rv_search.setVisibility(View.VISIBLE);
        loading(true);
        // If the UTF-8 encoding throws, the raw string goes into the URL unchanged.
        String encodedKey = searchStr;
        try {
            // Form encoding turns a space into "+" and non-ASCII characters into %XX bytes, so the
            // key stays a single searchKey parameter.
            encodedKey = URLEncoder.encode(searchStr, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        // Page size is fixed at 20. For example, the second page of a query sends
        // page=2&pageSize=20 with the same encoded key and token.
        String url = String.format("%s?longitude=%s&latitude=%s&page=%d&pageSize=20&searchKey=%s&token=%s",
                KdbAPI.INDEXMERCHANT, longitude, latitude, pageNo, encodedKey, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<SCStoreInfo>>() {
            @Override
            public void onSuccess(List<SCStoreInfo> response) {
                loading(false);
                // A page-1 result replaces the whole list and resets the counter, so load-more
                // next asks for page 2.
                if (pageNo == 1) {
                    cur = 1;
                    if (response != null && response.size() > 0) {
                        adapter.setData(response);
                        layout_empty.setVisibility(View.GONE);
                    } else {
                        layout_empty.setVisibility(View.VISIBLE);
                        // A null or empty result is still passed to setData so the previous
                        // query's stores disappear behind the empty view.
                        adapter.setData(response);
                    }
                } else {
                    // For example, with cur at 2, load-more requests page 3. Items on page 3 are
                    // appended and cur becomes 3. An empty page ends load-more with true and
                    // leaves cur at 2.
                    if (response != null && response.size() > 0) {
                        adapter.addData(response);
                        cur++;
                    } else {
                        adapter.notifyLoadMoreCompleted(true);
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                loading(false);
                // The load-more state ends without marking the end of the list. Because cur did
                // not change, the next load-more retries the same page.
                adapter.notifyLoadMoreCompleted();
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
                adapter.notifyLoadMoreCompleted();
            }
        });
    }

    public void getHotHistoryData() {
        // The keyword request carries only the user token, with no location.
        String url = String.format("%s?token=%s", KdbAPI.HOTSEARCH, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<SCHotSearchResponse>() {

            @Override
            public void onSuccess(SCHotSearchResponse response) {
                loading(false);
                // A null response leaves both tag lists without adapters and leaves
                // hotHistoryResponse unset.
                if (response != null) {
                    hotHistoryResponse = response;
                    initFlowAdapter();
                }
            }

            @Override
            public void onError(int code, String msg) {
                loading(false);
                ToastUtil.getInstance().show(msg);
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }
        });
    }

    /**
     * Builds both tag lists from hotHistoryResponse, so it must run only after that field is set.
     * Each keyword is shown using the same text item layout.
     */
    private void initFlowAdapter() {
        LayoutInflater mInflater = LayoutInflater.from(this);
        flow_hot.setAdapter(new TagAdapter<SCHotSearchResponse.HotListInfo>(hotHistoryResponse.getHot_search_list()) {
            @Override
            public View getView(FlowLayout parent, int position, SCHotSearchResponse.HotListInfo o) {
                TextView tv = (TextView) mInflater.inflate(com.norvavel.sxyx.R.layout.item_hot_history_tv,
                        flow_hot, false);
                tv.setText(o.getSearch_key());
                return tv;
            }
        });
        flow_history.setAdapter(new TagAdapter<SCHotSearchResponse.HotListInfo>(hotHistoryResponse.getHistory_search_list()) {
            @Override
            public View getView(FlowLayout parent, int position, SCHotSearchResponse.HotListInfo o) {
                TextView tv = (TextView) mInflater.inflate(com.norvavel.sxyx.R.layout.item_hot_history_tv,
                        flow_hot, false);
                tv.setText(o.getSearch_key());
                return tv;
            }
        });
        // Putting the keyword in the box keeps it non-empty, so the text watcher does not restore
        // the panel and load-more stays enabled. The search with page 1 then sets curKey.
        // Returning true consumes the tap.
        flow_hot.setOnTagClickListener((view, position, parent) -> {
            et_search.setText(hotHistoryResponse.getHot_search_list().get(position).getSearch_key());
            search(hotHistoryResponse.getHot_search_list().get(position).getSearch_key(), 1);
            return true;
        });
        // History tags behave the same way, reading the keyword from the history list by position.
        flow_history.setOnTagClickListener((view, position, parent) -> {
            et_search.setText(hotHistoryResponse.getHistory_search_list().get(position).getSearch_key());
            search(hotHistoryResponse.getHistory_search_list().get(position).getSearch_key(), 1);
            return true;
        });
    }


}
