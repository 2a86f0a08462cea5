/*
 * Shows a paged list of ports fetched from WebAPI.GETPORTS, lets the user filter it by a search
 * term, and returns the tapped row's text to the caller as the "select" extra. init loads page 1
 * of the unfiltered list into portList. The load-more listener then asks for the next page of
 * either that list or the current search, depending on whether the search box is empty. Clearing
 * the box puts the cached unfiltered list back into the adapter. Both request paths fill the same
 * PortAdapter.
 */
package com.norvavel.sxyx.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.ChoosePortResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;

import java.util.List;

public class ChoosePortActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Last page loaded for the unfiltered list and for the search. Each advances only in onSuccess
     * when a later page returns items, so a failed or empty request leaves it unchanged and the
     * next load-more asks for the same page again.
     */
    private int cur = 1, search_cur = 1;
    private PortAdapter adapter;
    private EditText et_search;
    private ImageView iv_clear;
    /**
     * Unfiltered list kept so it can be restored when the search box is cleared. The adapter
     * receives this same object, so later unfiltered pages appended by addData also grow this
     * list.
     */
    private List<ChoosePortResponse.PortInfo> portList;
    private View layout_empty;

    @Override
    protected int getLayout() {
        return R.layout.activity_choose_port;
    }

    /**
     * A type of 0 shows the departure-port title and any other value shows the destination title.
     * The caller reads the choice in onActivityResult under requestCode.
     */
    public static void start(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, ChoosePortActivity.class);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        int type = getIntent().getIntExtra("type", 0);
        ((TextView) $(R.id.tv_title)).setText(type == 0 ? R.string.select_departure_port : R.string.select_destination_port);
        $(R.id.iv_back).setOnClickListener(this);

        et_search = $(R.id.et_search);
        iv_clear = $(R.id.iv_clear);
        layout_empty = $(R.id.layout_empty);
        iv_clear.setOnClickListener(this);

        RecyclerView rv_port = $(R.id.rv_port);
        rv_port.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PortAdapter();
        rv_port.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The mode follows the current text. For example, with a term typed and search_cur
                // at 2, this requests page 3 of the search; with an empty box and cur at 1, it
                // requests page 2 of the full list.
                if (isEmpty(et_search.getText()))
                    getData(cur + 1);
                else
                    search(search_cur + 1, et_search.getText().toString().trim());
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e("onEditorAction()", "v: " + v.getText() + " KeyEvent:" + event);
                // An empty submit starts no request but still consumes the action by returning
                // true. A non-empty submit restarts the search from page 1.
                if (!isEmpty(v.getText()))
                    search(search_cur = 1, v.getText().toString().trim());
                return true;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cleared search box: restore the full port list
                if (isEmpty(s)) {
                    layout_empty.setVisibility(View.GONE);
                    // If page 1 of the unfiltered list has not arrived yet, portList is null and
                    // the adapter shows zero rows.
                    adapter.setData(portList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the box holds text.
                iv_clear.setVisibility(isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });

        cur = 1;
        getData(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_clear:
                // Emptying the field fires onTextChanged, which restores the unfiltered list.
                et_search.setText(null);
                break;
        }
    }

    /**
     * Posts the page number, the term, a fixed page size of 20 and the user's token. The loading
     * indicator shown here is hidden again in all three callbacks.
     */
    private void search(final int index, String selectMess) {

        loading(true);
        HttpManager.post()
                .url(WebAPI.GETPORTS)
                .addParams("page", Integer.toString(index))
                .addParams("selectMess", selectMess)
                .addParams("pageSize", "20")
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .execute(new HttpManager.ResponseCallback<ChoosePortResponse>() {

                    @Override
                    public void onFail() {
                        loading(false);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        loading(false);
                    }

                    @Override
                    public void onSuccess(ChoosePortResponse response) {
                        loading(false);
                        // An empty first page only shows the empty layout. The adapter keeps
                        // whatever rows it held before, which stay behind that layout.
                        if (index == 1) {
                            if (response.data == null || response.data.data == null || response.data.data.size() <= 0)
                                layout_empty.setVisibility(View.VISIBLE);
                            else {
                                layout_empty.setVisibility(View.GONE);
                                adapter.setData(response.data.data);
                            }

                        } else {
                            // Passes true when a later page returns no items and false after new
                            // items have been appended.
                            if (response.data == null || response.data.data == null || response.data.data.size() == 0)
                                adapter.notifyLoadMoreCompleted(true);
                            else {
                                search_cur++;
                                adapter.addData(response.data.data);
                                adapter.notifyLoadMoreCompleted(false);
                            }
                        }
                    }
                });
    }

    /**
     * Same request as search but without a term or a loading indicator. Failures are ignored, so
     * cur stays where it was.
     */
    private void getData(final int index) {

        HttpManager.post()
                .url(WebAPI.GETPORTS)
                .addParams("page", Integer.toString(index))
                .addParams("pageSize", "20")
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .execute(new HttpManager.ResponseCallback<ChoosePortResponse>() {
                    @Override
                    public void onFail() {

                    }

                    @Override
                    public void onError(String errorMsg) {

                    }

                    @Override
                    public void onSuccess(ChoosePortResponse response) {

                        if (index == 1) {
                            // A response whose data holds a null list still replaces portList with
                            // null, and the adapter then shows no rows.
                            if (response.data != null) {
                                portList = response.data.data;
                                adapter.setData(portList);
                            }
                        } else {
                            if (response.data == null || response.data.data == null || response.data.data.size() == 0)
                                adapter.notifyLoadMoreCompleted(true);
                            else {
                                cur++;
                                adapter.addData(response.data.data);
                                adapter.notifyLoadMoreCompleted(false);
                            }
                        }
                    }
                });
    }

    private class PortAdapter extends BaseLoadMoreAdapter<VH> {

        /**
         * The adapter's own list, separate from the activity field of the same name. It is null
         * until setData is called, and getItemCountImpl reports 0 in that case.
         */
        List<ChoosePortResponse.PortInfo> portList;

        void setData(List<ChoosePortResponse.PortInfo> portList) {
            this.portList = portList;
            notifyDataSetChanged();
        }

        void addData(List<ChoosePortResponse.PortInfo> l) {
            // Expects setData to have given a non-null list first. addAll grows that same list
            // object in place.
            int pos = portList.size();
            portList.addAll(l);
            notifyItemRangeInserted(pos + 1, l.size());
        }

        @Override
        public VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_port, parent, false));
        }

        @Override
        public void onBindViewHolderImpl(VH holder, int position) {
            // An exception thrown while binding is printed and swallowed, so the row keeps its
            // previous content.
            try {
                holder.bindData(portList.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCountImpl() {
            return portList == null ? 0 : portList.size();
        }

        @Override
        protected int getItemViewTypeImpl(int position) {
            // All rows use one layout, so there is a single view type.
            return 0;
        }

        private class ViewHolder extends VH {

            TextView tv_name;
            ImageView iv_select;

            public ViewHolder(View itemView) {
                super(itemView);

                tv_name = $(R.id.tv_name);
                iv_select = $(R.id.iv_select);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        iv_select.setVisibility(View.VISIBLE);
                        // The result is the row's displayed CharSequence, not the PortInfo, so the
                        // caller receives text such as "X(Y)" for ename X and country Y. The tick
                        // is set visible only for the moment before finish.
                        setResult(Activity.RESULT_OK, new Intent().putExtra("select", tv_name.getText()));
                        finish();
                    }
                });
            }

            @Override
            public void bindData(Object data) {
                ChoosePortResponse.PortInfo portInfo = (ChoosePortResponse.PortInfo) data;
                // Rows show the port's ename followed by its country in parentheses.
                tv_name.setText(String.format("%s(%s)", portInfo.ename, portInfo.country));
            }
        }
    }

}
