/*
 * Shows a paged, searchable list of the user's orders, either ordinary or held ones depending on
 * the "is_wait" extra. Every load goes through getOrderList, which builds a GET query from the
 * page, token, optional search filter and held flag. Page 1 replaces the adapter's list, and later
 * pages are appended before its footer row. Init, onNewIntent, pull-to-refresh and a submitted
 * search all restart at page 1, while load-more asks for cur + 1. Row buttons open detail screens
 * or post pass, reject or delete requests; each removes its row on success and, for non-held
 * lists, posts an order-changed event.
 */
package com.norvavel.kdb.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.BillInfo;
import com.norvavel.kdb.bean.BillList;
import com.norvavel.kdb.widget.ShowDialog;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.TempletAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.dialog.DialogHelper;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MyBillActivity extends BaseActivity implements View.OnClickListener {

    private View layout_title;
    private View layout_search;
    private EditText et_search;
    private PtrFrameLayout ptrFrameLayout;
    /**
     * Last page loaded. It is reset to 1 on each reload and raised only in addData when a later
     * page returns rows, so a failed or empty load-more leaves it unchanged and the next attempt
     * asks for the same page.
     */
    private int cur;
    private MyOrderAdapter adapter;
    private boolean isWait; // 是否是挂起订单
    /**
     * Trimmed search text sent as searchKey. Only a submitted, non-empty search sets it and only
     * the clear button nulls it, so typing without submitting keeps the previous filter in every
     * later request.
     */
    private String filter;

    /**
     * Passes the held flag in the "is_wait" extra, which both init and onNewIntent read,
     * defaulting to false when it is absent.
     */
    public static void start(Context context, boolean isWait) {
        Intent intent = new Intent(context, MyBillActivity.class);
        intent.putExtra("is_wait", isWait);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(getClass().getSimpleName(), "onNewIntent: " + intent);
        // A reused instance re-reads the held flag and title and reloads from page 1, keeping the
        // current search filter.
        isWait = intent.getBooleanExtra("is_wait", false);
        ((TextView) $(R.id.tv_title)).setText(isWait ? "挂起订单" : "我的订单");
        cur = 1;
        getOrderList(cur);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        isWait = getIntent().getBooleanExtra("is_wait", false);
        ((TextView) $(R.id.tv_title)).setText(isWait ? "挂起订单" : "我的订单");
        layout_title = $(R.id.layout_title);
        layout_search = $(R.id.layout_search);
        et_search = $(R.id.et_search);
        View iv_clear = $(R.id.iv_clear);
        ptrFrameLayout = $(R.id.ptrFrameLayout);

        // The search bar starts folded 90° about its X axis, so anim_in can rotate it down to 0
        // into view.
        layout_search.setRotationX(90);
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        // A refresh reloads page 1. Each response callback except a successful later page calls
        // refreshComplete to retract the header.
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                cur = 1;
                getOrderList(cur);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the adapter reports that the list is at its
                // top, so pulling inside a scrolled list only scrolls.
                return adapter.isTop();
            }
        });


        RecyclerView rv_order = $(R.id.rv_order);
        rv_order.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyOrderAdapter();
        rv_order.setAdapter(adapter);
        // Requests the page after the last loaded one. Since cur changes only when rows arrive,
        // triggers that come before a reply ask for the same page.
        adapter.setOnLoadMoreListener(() -> getOrderList(cur + 1));

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the clear icon's space, so the text field does
                // not shift as text appears.
                iv_clear.setVisibility(isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submitting blank text leaves the filter and list unchanged, but returning true
                // still consumes the editor action.
                if (!isEmpty(v.getText())) {
                    filter = v.getText().toString().trim();
                    cur = 1;
                    getOrderList(cur);
                }
                return true;
            }
        });
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.iv_search).setOnClickListener(this);
        $(R.id.tv_cancle).setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        cur = 1;
        getOrderList(cur);
    }

    @Override
    protected int getLayout() {
        return R.layout.kdb_activity_myorder;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_search:
                anim_in();
                break;
            case R.id.tv_cancle:
                anim_out();
                break;
            case R.id.iv_clear:
                // Only the filter and the box are cleared. The list keeps its filtered rows until
                // the next refresh or search, and the next load-more is sent without searchKey.
                filter = null;
                et_search.setText(null);
                break;
        }
    }

    /**
     * Each animator is built once on first use and reused. Cancelling a running one before start
     * makes a repeated tap restart that rotation from its beginning.
     */
    private ValueAnimator anim_in, anim_out;

    private void anim_in() {
        if (anim_in == null) {
            anim_in = ValueAnimator.ofFloat(90, 0);
            anim_in.setDuration(300);
            anim_in.setInterpolator(new AccelerateDecelerateInterpolator());
            anim_in.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (float) animation.getAnimatedValue();
                    layout_search.setRotationX(val);
                }
            });
        }
        if (anim_in.isRunning()) {
            anim_in.cancel();
        }
        // Made visible before rotating because the fold-out's end listener leaves the bar GONE.
        layout_search.setVisibility(View.VISIBLE);
        anim_in.start();
    }

    private void anim_out() {
        if (anim_out == null) {
            anim_out = ValueAnimator.ofFloat(0, 90);
            anim_out.setDuration(300);
            anim_out.setInterpolator(new AccelerateDecelerateInterpolator());
            anim_out.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (float) animation.getAnimatedValue();
                    layout_search.setRotationX(val);
                }
            });
            // The bar is removed from layout only after the fold-out finishes, so the rotation
            // stays visible while it runs.
            anim_out.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    layout_search.setVisibility(View.GONE);
                }
            });
        }

        if (anim_out.isRunning()) {
            anim_out.cancel();
        }
        anim_out.start();

    }

    /**
     * state 订单状态
     * payState 支付状态
     * pageSize 每页订单数目
     * page 页数
     */
    private void getOrderList(int page) {
        // Only page 1 shows the blocking loader. Later pages run without it.
        if (page == 1) {
            loading(true);
        }
        // For example, page 2 of a non-held list filtered by "abc" becomes
        // ORDER_LIST?state=0&payState=0&pageSize=20&page=2&token=… followed by
        // &searchKey=abc&is_wait=0.
        String url = String.format("%s?state=0&payState=0&pageSize=20&page=%d&token=%s", KdbAPI.ORDER_LIST, page, UserInfoCache.getInstance().getUserInfo().token);
        if (!isEmpty(filter)) {
            url += "&searchKey=" + filter;
        }
        url += ("&is_wait=" + (isWait ? "1" : "0"));
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<BillList>() {
            @Override
            public void onFail() {
                loading(false);
                ptrFrameLayout.refreshComplete();
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(int code, String msg) {
                // A server-reported error hides the loader and ends the refresh without a toast.
                loading(false);
                ptrFrameLayout.refreshComplete();
            }

            @Override
            public void onSuccess(BillList datas) {
                loading(false);
                if (page == 1) {
                    // Page 1 replaces the list and ends the pull-to-refresh; later pages append.
                    // On failure the loader is hidden and the pull-to-refresh is ended as well.
                    adapter.setData(datas.data);
                    ptrFrameLayout.refreshComplete();
                } else {
                    adapter.addData(datas.data);
                }
            }
        });
    }

    /**
     * Sends an ERP order on after the row's pass confirmation. On success the row at the given
     * adapter position is removed and the whole list is redrawn. Only the ordinary list broadcasts
     * EVENT_ADD_ORDER_SUCCESS.
     */
    private void pass(int position, String id) {
        loading(true);
        HttpManager.post().url(KdbAPI.SEND_ERP_ORDER).addParams("id", id).exec(new HttpManager.ResponseCallbackWrapper<String>() {
            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(String datas) {
                loading(false);
                adapter.list.remove(position);
                adapter.notifyDataSetChanged();
                if (!isWait) {
                    EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_ADD_ORDER_SUCCESS));
                }
            }

            @Override
            public void onError(int code, String msg) {
                loading(false);
            }
        });
    }

    /**
     * Rejects an ERP order with the remark typed into the reject dialog. Success handling matches
     * pass.
     */
    private void delete_erp(int position, String id, String remark) {
        loading(true);
        HttpManager.post().url(KdbAPI.DELETE_ERP_ORDER).addParams("id", id).addParams("remark", remark).exec(new HttpManager.ResponseCallbackWrapper<String>() {
            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(String datas) {
                loading(false);
                adapter.list.remove(position);
                adapter.notifyDataSetChanged();
                if (!isWait) {
                    EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_ADD_ORDER_SUCCESS));
                }
            }

            @Override
            public void onError(int code, String msg) {
                loading(false);
            }
        });
    }

    /**
     * Deletes an order that is not from ERP after confirmation. Success handling matches pass.
     */
    private void delete(int position, String id) {
        loading(true);
        HttpManager.post().url(KdbAPI.DELETE_ORDER).addParams("id", id).exec(new HttpManager.ResponseCallbackWrapper<String>() {
            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(String datas) {
                loading(false);
                adapter.list.remove(position);
                adapter.notifyDataSetChanged();
                if (!isWait) {
                    EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_ADD_ORDER_SUCCESS));
                }
            }

            @Override
            public void onError(int code, String msg) {
                loading(false);
            }
        });
    }

    /**
     * Keeps a null placeholder at index 0, shown as a spacer, and a BillInfo with type -1 at the
     * end, shown as the footer. Real orders sit at indexes 1 to size-2, so a page of 20 orders
     * gives 22 items.
     */
    private class MyOrderAdapter extends TempletAdapter {
        private List<BillInfo> list;
        private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        /**
         * Maps status codes "0" to "4" to display labels, filled once in the constructor.
         */
        private Map<String, String> map = new HashMap<>();

        private MyOrderAdapter() {
            map.put("0", "全部");
            map.put("1", "未付款");
            map.put("2", "待发货");
            map.put("3", "部分付款");
            map.put("4", "已付款");
        }

        /**
         * Adopts and changes the server's list in place. A null page leaves list null, so
         * getItemCount returns 0 and no spacer or footer is shown.
         */
        private void setData(List<BillInfo> datas) {
            list = datas;
            if (datas != null) {
                list.add(0, null);

                BillInfo empty = new BillInfo();
                empty.type = -1;
                list.add(empty);
            }
            notifyDataSetChanged();
        }

        private void addData(List<BillInfo> datas) {
            // A null or empty page tells the base adapter that loading has ended, and cur stays
            // where it was.
            if (datas == null || datas.size() == 0) {
                notifyLoadMoreCompleted();
            } else {
                int size = list.size();
                // New rows go before the footer. With size 22 they start at index 21, and the
                // notified range starts there too.
                list.addAll(size - 1, datas);
                notifyItemRangeInserted(size - 1, datas.size());
                // cur advances only here, once the page is known to have contained rows.
                cur++;
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 holds null, so info is read first and only dereferenced after the
            // position-0 check. Order rows get view type 0.
            BillInfo info = list.get(position);
            if (position == 0) {
                return TYPE_SPACE;
            } else if (info.type == -1) {
                return TYPE_FOOTER;
            } else {
                return 0;
            }
        }

        @Override
        protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            return new ViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.kdb_item_myorder, parent, false));
        }

        private class ViewHolder extends VH implements View.OnClickListener {
            private TextView
                    tv_name = $(com.norvavel.sxt.R.id.tv_name),
                    tv_state = $(R.id.tv_state),
                    tv_count = $(com.norvavel.sxyx.R.id.tv_count),
                    tv_money = $(R.id.tv_money),
                    tv_time = $(R.id.tv_time),
                    tv_order_code = $(R.id.tv_order_code),
                    tv_remark = $(R.id.tv_remark),
                    tv_edit = $(R.id.tv_edit),
                    tv_delete = $(R.id.tv_delete);
            /**
             * The reject dialog is cached per holder. The cancel-labelled button nulls it so the
             * next reject builds a fresh one, while sending a rejection only dismisses it.
             */
            private ShowDialog mShowDialog;

            public ViewHolder(View itemView) {
                super(itemView);
                $(R.id.tv_edit).setOnClickListener(this);
                $(R.id.tv_preview).setOnClickListener(this);
                $(R.id.tv_delete).setOnClickListener(this);
                // Edit and delete are shown only for held orders; bindData reapplies the choice
                // for each row.
                if (!isWait) {
                    $(R.id.tv_edit).setVisibility(View.GONE);
                    $(R.id.tv_delete).setVisibility(View.GONE);
                }
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The tag set in bindData gives the BillInfo currently bound to this recycled
                // view.
                BillInfo info = (BillInfo) itemView.getTag();
                Context context = itemView.getContext();
                switch (v.getId()) {
                    case R.id.tv_edit:
                        // ERP orders, marked by is_from_erp "1", get a pass confirmation, and
                        // other orders open the edit screen.
                        if (info.is_from_erp.equals("1")) {
                            DialogHelper.show(itemView.getContext(), "确定通过此条订单?", "确定", "取消", new DialogHelper.DialogHelperCallback() {
                                @Override
                                public void onConfirm() {
                                    // The position is read at confirm time, so it reflects the
                                    // layout when the user confirms.
                                    pass(getAdapterPosition(), info.id);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        } else {
                            BillActivity.start(context, info);
                        }
                        break;
                    case R.id.tv_preview:
                        BillViewActivity.start(context, info);
                        break;
                    case R.id.tv_delete:
                        if (info.is_from_erp.equals("1")) {
                            if (mShowDialog == null) {
                                mShowDialog = new ShowDialog(MyBillActivity.this);
                            }
                            // The button labelled with the cancel string is wired to the yes
                            // listener and only closes the dialog. The button labelled "确认" is
                            // wired to the no listener, which receives the typed remark and sends
                            // the rejection.
                            mShowDialog.setDissmissByBack(false).setDissmissByOutside(false)
                                    .setTitle("驳回", Color.parseColor("#303030"))
                                    .setYesColor(getResources().getString(com.norvavel.sxyx.R.string.cancel), Color.parseColor("#303030"))
                                    .setCancleColor("确认", Color.parseColor("#303030"))
                                    .setYesOnclickListener(new ShowDialog.onYesOnclickListener() {
                                        @Override
                                        public void onYesClick() {
                                            mShowDialog.dismiss();
                                            mShowDialog = null;
                                        }
                                    })
                                    .setNoOnclickListener(new ShowDialog.onNoOnclickListener() {
                                        @Override
                                        public void onNoClick(String remark) {
                                            delete_erp(getAdapterPosition(), info.id, remark);
                                            mShowDialog.dismiss();
                                        }
                                    }).show();
                        } else {
                            DialogHelper.show(itemView.getContext(), "确定删除此条订单?", "确定", "取消", new DialogHelper.DialogHelperCallback() {
                                @Override
                                public void onConfirm() {
                                    delete(getAdapterPosition(), info.id);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                        break;
                    default:
                        BillViewActivity.start(context, info);
                        break;
                }
            }

            @Override
            public void bindData(Object data) {
                // data is the row position boxed as an Object and indexes list directly. Button
                // visibility is reapplied because holders are recycled across list modes.
                BillInfo b = list.get((int) data);
                itemView.setTag(b);
                tv_edit.setVisibility(isWait ? View.VISIBLE : View.GONE);
                tv_delete.setVisibility(isWait ? View.VISIBLE : View.GONE);
                tv_name.setText(b.customer_name);
                tv_remark.setText(b.remark);
                // The state label and the two button captions switch between ERP orders, which are
                // passed or rejected, and local orders, which are edited or deleted.
                if (b.is_from_erp.equals("1")) {
                    tv_state.setText("ERP订单");
                    tv_edit.setText("通过");
                    tv_delete.setText("驳回");
                } else {
                    tv_state.setText("商单宝订单");
                    tv_edit.setText("编辑");
                    tv_delete.setText("删除");
                }
                tv_count.setText(getString(R.string.kdb_order_count, b.total_num));
                // The amount is prefixed with ¥ and passed through changTVsize with 1 before
                // display.
                tv_money.setText(StringUtil.changTVsize("¥" + b.total_money, 1));
                tv_time.setText(b.event_time);
                tv_order_code.setText("订单编号: " + b.order_no);
            }
        }
    }
}
