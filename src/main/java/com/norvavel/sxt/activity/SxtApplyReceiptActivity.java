/*
 * Shows the user's orders in a two-column grid and lets them pick some, enter a number and choose
 * an account type, then posts the picked orders. Orders arrive 20 per page: initView asks for page
 * 1, and each time the scroll view reaches its bottom the next page is requested and appended. The
 * field cur holds the last page appended, and loadingMore stops a second request while one is
 * waiting. The field bean keeps the last non-empty reply. onDestroy sets adapter to null so that
 * replies arriving later change nothing. On submit, the checked orders' complete codes are joined
 * with "|" and sent with the other fields; on success the screen closes.
 */
package com.norvavel.sxt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.util.DisplayUtil;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxt.R;
import com.norvavel.sxt.adapter.ExportOrderAdapter;
import com.norvavel.sxt.bean.ExportOrderBean;
import com.norvavel.sxt.widget.SelectTypePopupWindow;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.SxtAPI;

import java.util.List;

public class SxtApplyReceiptActivity extends BaseActivity implements View.OnClickListener {
    private Button btnCommit;
    private TextView etAccountType;
    private ImageView ivBack;
    private RecyclerView recyclerView;
    private EditText etNumber;
    private TextInputLayout tilAccount;
    private NestedScrollView nsvRoot;
    private SelectTypePopupWindow window;
    private ExportOrderBean bean;
    private ExportOrderAdapter adapter;
    /**
     * Number of the last page shown. It starts at 1 because page 1 is loaded first, and it grows
     * only when a later page brings rows. For example, after page 2 returns 20 rows, cur is 2, so
     * the next bottom hit asks for page 3.
     */
    private int cur = 1;
    /**
     * True while a request for a page after the first is in flight.
     */
    private boolean loadingMore = false;

    public static void start(Context context) {
        Intent intent = new Intent();
        // The new-task flag lets callers start this screen from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, SxtApplyReceiptActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        btnCommit = (Button) findViewById(R.id.btn_commit);
        LinearLayout llAccountType = (LinearLayout) findViewById(R.id.ll_account_type);
        etAccountType = (TextView) findViewById(R.id.et_account_type);
        ivBack = (ImageView) findViewById(R.id.iv_back);

        etNumber = (EditText) findViewById(R.id.et_number);
        tilAccount = (TextInputLayout) findViewById(R.id.til_account);

        recyclerView = (RecyclerView) findViewById(R.id.rv_order_list);
        nsvRoot = (NestedScrollView) findViewById(R.id.nsv_root);

        btnCommit.setOnClickListener(this);
        llAccountType.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        etNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While the field has text, the floating label shows the title string; when it is
                // empty, it shows the input prompt again.
                if (s.length() != 0) {
                    tilAccount.setHint(getString(R.string.serial_number_title));
                } else {
                    tilAccount.setHint(getString(R.string.input_serial_number));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        initAdapter();
        // Page 1 is requested only after initAdapter, because the reply handlers write into the
        // adapter.
        getData(cur);
    }

    private void initAdapter() {
        adapter = new ExportOrderAdapter();
        adapter.hideSpaceView(true);
        // Two spans with no span lookup, so each item takes one column. MarginDecoration relies on
        // this.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        recyclerView.addItemDecoration(new MarginDecoration(this));
        // Nested scrolling is turned off so the outer NestedScrollView does all the scrolling, and
        // its scroll listener drives paging.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setFocusable(true);
        adapter.setEmptyView(R.layout.item_empty_view);
        recyclerView.setAdapter(adapter);
        // If the select-all box is ticked or cleared, every row in the adapter list is set to
        // match, including row 0. A single row click only asks the adapter to refresh.
        adapter.setCheckBoxClickListener(new ExportOrderAdapter.IsCheckBoxChecked() {
            @Override
            public void isChecked(boolean isChecked) {
                if (isChecked) {
                    //选中
                    for (ExportOrderBean.DataBean bean : adapter.getList())
                        bean.setCheck(true);
                    adapter.notifyDataSetChanged();
                } else {
                    //取消选中
                    for (ExportOrderBean.DataBean bean : adapter.getList()) {
                        bean.setCheck(false);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void isClick() {
                adapter.refreshData();
            }
        });

        nsvRoot.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // True only when the scroll view sits exactly at its bottom, where child height minus
            // viewport height is the largest scrollY. Each hit asks for page cur + 1, unless a
            // request for a later page is still waiting for its reply.
            if (!loadingMore && scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                loadingMore = true;
                // Focus is taken from the number field before rows are appended.
                etNumber.clearFocus();
                recyclerView.setFocusable(true);
                adapter.notifyLoadMore();
                getData(cur + 1);
            }
        });
    }

    /**
     * Splits a 5 dp margin between the two columns. A left-column item gets 5 dp on its right and
     * a right-column item gets 5 dp on its left, so the gap between them is 10 dp and the outer
     * edges get none.
     */
    public class MarginDecoration extends RecyclerView.ItemDecoration {
        private int margin;

        MarginDecoration(Context context) {
            this.margin = DisplayUtil.dp2px(context, 5);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            // In a two-span grid, positions 0, 2, 4 and so on fall in the left column, and odd
            // positions fall in the right.
            if (position % 2 == 0)
                outRect.set(0, 0, margin, 0);
            else
                outRect.set(margin, 0, 0, 0);
        }
    }

    /**
     * Requests one page of orders, 20 per page, for the cached user's token. Page 1 replaces the
     * adapter's rows and later pages are appended. Any reply or failure lets the adapter close its
     * load-more state.
     */
    public void getData(final int index) {
        String url = SxtAPI.GETORDERS + "?token=" + UserInfoCache.getInstance().getUserInfo().token + "&page=" + index + "&pageSize=20";
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallback<ExportOrderBean>() {
            @Override
            public void onFail() {
                loading(false);
                // Only requests for later pages set loadingMore, so only their replies clear it.
                if (index != 1) {
                    loadingMore = false;
                }
                if (adapter != null) {
                    adapter.notifyLoadMoreCompleted();
                }
            }

            @Override
            public void onError(String msg) {
                loading(false);
                if (index != 1) {
                    loadingMore = false;
                }
                if (adapter != null) {
                    adapter.notifyLoadMoreCompleted();
                }
            }

            @Override
            public void onSuccess(ExportOrderBean exportOrderBean) {
                // Cleared before the null check, so a reply that lands after onDestroy still
                // leaves the flag reset.
                if (index != 1) {
                    loadingMore = false;
                }
                // the activity may already be destroyed
                if (adapter == null) {
                    return;
                }
                // A null or empty page leaves the list, bean and cur as they are, and calls
                // notifyLoadMoreCompleted(true). bean stays null until some page has rows, and
                // checkInfo uses that to tell whether any order has loaded.
                if (exportOrderBean != null && exportOrderBean.getData() != null && exportOrderBean.getData().size() > 0) {
                    bean = exportOrderBean;
                    List<ExportOrderBean.DataBean> list = bean.getData();
                    if (index == 1) {
                        // Rows from page 1 are unchecked before they are shown, so they start
                        // unselected.
                        for (ExportOrderBean.DataBean bean : bean.getData()) {
                            bean.setCheck(false);
                        }
                        adapter.setData(bean.getData());
                    } else {
                        if (list != null && list.size() > 0)
                            cur += 1;
                        for (ExportOrderBean.DataBean bean : bean.getData()) {
                            bean.setCheck(false);
                        }
                        adapter.addData(bean.getData());
                        // Index 0, the select-all header, is kept unchecked after appending.
                        adapter.getList().get(0).setCheck(false);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    adapter.notifyLoadMoreCompleted(true);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_account_type) {
            etNumber.clearFocus();
            // A new popup is made on every tap and shown anchored to the commit button.
            // setListener then wires its choice into the account-type text.
            window = new SelectTypePopupWindow(this);
            window.show(btnCommit);
            setListener();
        } else if (id == R.id.btn_commit) {
            checkInfo();
        } else if (id == R.id.iv_back) {
            onBackPressed();
        }
    }

    private void setListener() {
        if (window != null)
            window.setClick(string -> etAccountType.setText(string));
    }

    /**
     * Checks run in this order: number entered, at least one page of orders loaded, and at least
     * one row checked. Each failure shows its own toast. The loop starts at 1, so row 0 is never
     * sent. For example, with rows holding codes A and B checked, the builder holds "A|B|" and the
     * substring drops the last "|", giving "A|B".
     */
    private void checkInfo() {
        if (!"".equals(etNumber.getText().toString())) {
            if (bean != null) {
                if (adapter.getCheckSize() != 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 1; i < adapter.getList().size(); i++) {
                        if (adapter.getList().get(i).isCheck()) {
                            sb.append(adapter.getList().get(i).getComplete_code());
                            sb.append("|");
                        }
                    }
                    putData(sb.toString().substring(0, sb.toString().length() - 1));
                } else {
                    ToastUtil.getInstance().show(R.string.choose_order);
                }
            } else {
                ToastUtil.getInstance().show(getResources().getString(R.string.have_no_order));
            }
        } else {
            ToastUtil.getInstance().show(getResources().getString(R.string.input_serial_number));
        }
    }

    /**
     * Posts the token, the entered number, the account-type code, the joined order codes and a
     * fixed bank_id of "1". On success it shows a toast and closes the screen.
     */
    private void putData(String orderCodes) {
        HttpManager.post()
                .url(SxtAPI.POSTEXCHANGEAUDITS)
                .addParams("token", UserInfoCache.getInstance().getUserInfo().token)
                .addParams("number", etNumber.getText().toString())
                .addParams("type", getAccountType(etAccountType.getText().toString()))
                .addParams("order_code", orderCodes)
                .addParams("bank_id", "1")
                .exec(new HttpManager.ResponseCallbackWrapper<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        ToastUtil.getInstance().show(R.string.commit_success);
                        finish();
                    }

                    @Override
                    public void onError(int code, String msg) {
                    }

                    @Override
                    public void onFail() {
                    }
                });
    }

    private String getAccountType(String type) {
        // Returns "1" only when the shown text equals the nar_account string. Any other text,
        // including an empty one when no type was picked, gives "2".
        return type.equals(getString(R.string.nar_account)) ? "1" : "2";
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, the null checks in getData's handlers make late replies do nothing.
        adapter = null;
    }

    @Override
    protected int getLayout() {
        return R.layout.sxt_act_apply_receipt;
    }

}
