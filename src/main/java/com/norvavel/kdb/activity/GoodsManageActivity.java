/*
 * Shows the merchant's goods as a paged list loaded from the product list endpoint. The list
 * supports pull-to-refresh, load-more, a text search, a state filter and a sort order, all sent as
 * query parameters. getData is the single loading path: page 1 replaces the adapter's list and
 * ends the refresh, and later pages append and advance cur. In edit mode the bottom bar's
 * visibility drives row checkboxes, swipe menus and status labels, and its buttons change the
 * listing status of checked ids through putAway. When started for result with the choose flag,
 * rows show quantity controls and an SKU picker, and the OK button returns the checked items as a
 * parcelable list.
 */
package com.norvavel.kdb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.GoodSKUResponse;
import com.norvavel.kdb.bean.GoodsInfo;
import com.norvavel.kdb.bean.GoodsList;
import com.norvavel.sxt.bean.OrderTypesBean;
import com.norvavel.sxt.widget.CommonSelectTypePopWindow;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.TempletAdapter;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.dialog.ChooseSKUPopupWindow;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.dialog.DropPopupWindow;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;
import java.util.List;

/*
  商品管理
 */
public class GoodsManageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The adapter owns the displayed list; its first and last entries are placeholder GoodsInfo
     * objects with type -1, so real goods sit between index 1 and size minus 2.
     */
    private GoodsManageAdapter adapter;
    //列表选择按钮
    private CheckBox cb_all;
    //全选状态
    private boolean selectAll;
    //选择模式
    private boolean choose;
    /**
     * tv_select shows the label of the chosen state; tv_edit toggles edit mode and is shown only
     * outside choose mode.
     */
    private TextView tv_select, tv_edit;
    /**
     * ll_bottom doubles as the edit-mode flag: rows and click handlers test its visibility instead
     * of a separate boolean, and it also anchors the create dialog.
     */
    private LinearLayout ll_bottom;
    private EditText et_search;
    private PtrFrameLayout ptrFrameLayout;
    //类型
    private int state;
    //排序
    private int list_sort;
    /**
     * The drop-downs report the position of the picked entry, and that index is sent as state or
     * list_sort, so reordering these entries changes the values sent to the server.
     */
    private List<String> type_list, sort_list;
    private View layout_top;
    /**
     * Both drop-downs are created on first use and then reused.
     */
    private DropPopupWindow type_popupWindow, sort_popupWindow;
    /**
     * cur is the last page loaded; it is reset to 1 before every reload and advanced only in
     * addData when a later page brings at least one item.
     */
    private int cur;
    /**
     * filter is the trimmed search text; null or empty means no searchKey parameter is added.
     */
    private String filter;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start the screen from a non-Activity context; this path
     * leaves choose false, so the screen opens in management mode.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, GoodsManageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Selection entry point: the choose extra switches rows to checkbox and quantity mode, and the
     * caller receives the picked goods under "select_goods" in its result.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, GoodsManageActivity.class);
        intent.putExtra("choose",true);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayout() {
        return R.layout.kdb_activity_goods_manage;
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // choose is read before any view setup because the toolbar setup below and every
        // ViewHolder constructor branch on it.
        choose = getIntent().getBooleanExtra("choose", false);
        layout_top = $(R.id.layout_top);
        tv_select = $(R.id.tv_select);
        tv_edit = $(R.id.tv_edit);
        ll_bottom = $(R.id.ll_bottom);
        cb_all = $(R.id.cb_all);
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        RecyclerView rv_goods = $(R.id.rv_goods);

        // The pull-to-refresh header draws the given string and is registered as both header view
        // and UI handler so it animates with the pull.
        final StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh can start only when the adapter reports isTop, so pulling down in the
                // middle of the list scrolls instead of reloading.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loading(true);
                // Resetting cur to 1 makes the next load-more request page 2 again.
                cur = 1;
                getData(cur);
            }
        });

        rv_goods.setLayoutManager(new LinearLayoutManager(this));
        rv_goods.setHasFixedSize(true);
        adapter = new GoodsManageAdapter();
        rv_goods.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new TempletAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the page after the last one stored; cur itself changes only in addData,
                // so a failed request is retried with the same page number.
                getData(cur + 1);
            }
        });

        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.iv_add).setOnClickListener(this);
        $(R.id.layout_select).setOnClickListener(this);
        $(R.id.layout_sort).setOnClickListener(this);
        $(R.id.tv_obtained).setOnClickListener(this);
        $(R.id.tv_shelf).setOnClickListener(this);

        et_search = $(R.id.et_search);
        final View iv_clear = $(R.id.iv_clear);
        iv_clear.setOnClickListener(this);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e("onEditorAction()", "v: " + v.getText() + " KeyEvent:" + event);
                // An empty field starts no search; the previous filter stays set until iv_clear
                // nulls it.
                if (!isEmpty(v.getText())) {
                    filter = v.getText().toString().trim();
                    cur = 1;
                    // A new search restarts at page 1 so the filtered results replace the list
                    // instead of being appended.
                    getData(1);
                }
                // Returning true consumes the editor action for every action id.
                return true;
            }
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
                // The clear icon is visible only while the field has text.
                iv_clear.setVisibility(isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });

        View tv_ok = $(R.id.tv_ok);
        tv_ok.setOnClickListener(this);
        // In choose mode only the OK button shows; otherwise the edit toggle is shown and wired.
        if (choose) {
            tv_ok.setVisibility(View.VISIBLE);
        } else {
            tv_edit.setVisibility(View.VISIBLE);
            tv_edit.setOnClickListener(this);
            selectAll = false;
        }

        // The listener flips selectAll on each change instead of reading isCheck, so selectAll and
        // the box agree only while every change passes through here; the success path of getData
        // resets both.
        cb_all.setOnCheckedChangeListener((btn, isCheck) -> {
            selectAll = !selectAll;
            adapter.setCheckAll(selectAll);
        });

        // Index 0 is also the default value of state, so the first load uses the first entry;
        // after a pick, the label at the chosen index is shown in tv_select.
        type_list = new ArrayList<>();
        type_list.add("全部");
        type_list.add("上架");
        type_list.add("下架");

        // Seven sort options, indices 0 to 6, are sent unchanged as list_sort, with 0 as the
        // default.
        sort_list = new ArrayList<>();
        sort_list.add("默认降序");
        sort_list.add("按库存降序");
        sort_list.add("按库存升序");
        sort_list.add("按货号降序");
        sort_list.add("按货号升序");
        sort_list.add("按售价降序");
        sort_list.add("按售价升序");

        // The first load requests page 1, which also shows the loading indicator.
        cur = 1;
        getData(cur);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_edit:
                // Toggling edit mode changes only ll_bottom and the button text; the full rebind
                // is needed because bindData reads ll_bottom's visibility for checkboxes, swipe
                // and status labels.
                if (ll_bottom.getVisibility() == View.GONE) {
                    ll_bottom.setVisibility(View.VISIBLE);
                    tv_edit.setText("取消编辑");
                } else {
                    ll_bottom.setVisibility(View.GONE);
                    tv_edit.setText("编辑");
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.iv_add:
                showBottomDialog();
                break;
            case R.id.tv_ok:
                // Collects checked rows whose id is set, copying id and name into product_id and
                // product_name on the same objects that go into the result.
                ArrayList<GoodsInfo> data = new ArrayList<>();
                for (GoodsInfo info : adapter.list) {
                    if (info != null && info.id != null && info.check) {
                        info.product_id = info.id;
                        info.product_name = info.name;
                        data.add(info);
                    }
                }
                // With nothing checked the screen stays open and only shows a toast.
                if (data.size() < 1) {
                    ToastUtil.getInstance().show("请至少选择一个商品");
                    break;
                }
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("select_goods", data);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.layout_select:
                selectType();
                break;
            case R.id.layout_sort:
                sort();
                break;
            case R.id.tv_shelf:
                // Both bulk buttons send the comma-joined ids of the checked rows and reload page
                // 1 on success; tv_shelf sends status "1" and tv_obtained sends "0".
                putAway(adapter.getSelectId(), "1", true);
                break;
            case R.id.tv_obtained:
                putAway(adapter.getSelectId(), "0", true);
                break;
            case R.id.iv_clear:
                // Nulling filter makes the next getData call omit searchKey.
                filter = null;
                et_search.setText(null);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the paged request from the page index, state, list_sort and the cached token; index 1
     * replaces the list and any other index appends. Example: index 2, state 1, list_sort 3,
     * filter "red cup" gives
     * ...?page=2&pageSize=50&state=1&list_sort=3&token=...&searchKey=red%20cup.
     */
    private void getData(final int index) {
        if (index == 1) {
            // Only the first page shows the blocking loader; load-more requests run without it.
            loading(true);
        }

        String url = String.format("%s?page=%d&pageSize=50&state=%d&list_sort=%d&token=%s",
                KdbAPI.PRODUCT_LIST, index, state, list_sort, UserInfoCache.getInstance().getUserInfo().token);
        if (filter != null && filter.length() > 0) {
            url += "&searchKey=" + Uri.encode(filter);
        }
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<GoodsList>() {
            @Override
            public void onSuccess(GoodsList data) {
                loading(false);
                // Page 1 goes to setData, which adds the placeholders, and ends the
                // pull-to-refresh; later pages go through addData, which advances cur.
                if (index == 1) {
                    adapter.setData(data.data);
                    ptrFrameLayout.refreshComplete();
                } else {
                    adapter.addData(data.data);
                }
                // New rows arrive unchecked, so the select-all box is cleared; setChecked may fire
                // its listener and flip selectAll, hence the explicit reset to false afterwards.
                cb_all.setChecked(false);
                selectAll = false;
            }

            @Override
            public void onError(int errCode, String errMsg) {
                loading(false);
                // Each failure path ends the progress UI that this request used: the refresh
                // header for page 1, the load-more state otherwise.
                if (index == 1) {
                    ptrFrameLayout.refreshComplete();
                } else {
                    adapter.notifyLoadMoreCompleted();
                }
            }

            @Override
            public void onFail() {
                loading(false);
                // onFail also shows a network error toast, while onError stays silent.
                ToastUtil.getInstance().showNetError();
                if (index == 1) {
                    ptrFrameLayout.refreshComplete();
                } else {
                    adapter.notifyLoadMoreCompleted();
                }
            }
        });
    }

    /**
     * Deletes by id and, on success, removes the row at the given adapter position; that position
     * counts the leading placeholder, which matches the index in list.
     */
    private void delete(String ids, final int position) {
        loading(true);
        HttpManager.post().url(KdbAPI.DELETE_PRODUCT).addParams("id", ids).exec(new HttpManager.ResponseCallbackWrapper<Object>() {
            @Override
            public void onSuccess(Object data) {
                loading(false);
                adapter.list.remove(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                loading(false);
            }

            @Override
            public void onFail() {
                loading(false);
            }
        });
    }

    /**
     * Sends a listing status for one id or several comma-separated ids. refresh true reloads page
     * 1 for the bulk buttons; false only rebinds, because the row handler has already flipped
     * info.status locally.
     */
    private void putAway(String ids, String status, boolean refresh) {
        loading(true);
        HttpManager.post().url(KdbAPI.PUTAWAY).addParams("product_ids", ids)
                .addParams("status", status).exec(new HttpManager.ResponseCallbackWrapper<Object>() {
            @Override
            public void onSuccess(Object data) {
                loading(false);
                if (refresh) {
                    cur = 1;
                    getData(cur);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                loading(false);
            }

            @Override
            public void onFail() {
                loading(false);
            }
        });
    }

    /**
     * The popup is built once with type_list; each pick stores the index in state, reloads page 1
     * and updates the label.
     */
    private void selectType() {
        if (type_popupWindow == null) {
            type_popupWindow = new DropPopupWindow(this);
            type_popupWindow.setOnItemClickListener(new com.norvavel.sxyx.base.VH.OnItemClickListener() {
                @Override
                public void onClick(View v, Object data) {
                    // The item data is cast to int and used both as the state parameter and as an
                    // index into type_list, so it must lie in 0 to 2.
                    state = (int) data;
                    cur = 1;
                    getData(cur);
                    tv_select.setText(type_list.get(state));
                }
            });
            type_popupWindow.setData(type_list);
        }
        type_popupWindow.showAsDropDown(layout_top, 0, 0);

    }

    /**
     * Follows the same pattern as selectType for list_sort, without updating a label.
     */
    private void sort() {
        if (sort_popupWindow == null) {
            sort_popupWindow = new DropPopupWindow(this);
            sort_popupWindow.setOnItemClickListener(new com.norvavel.sxyx.base.VH.OnItemClickListener() {
                @Override
                public void onClick(View v, Object data) {
                    list_sort = (int) data;
                    cur = 1;
                    getData(cur);
                }
            });
            sort_popupWindow.setData(sort_list);
        }
        sort_popupWindow.showAsDropDown(layout_top, 0, 0);
    }

    private CommonSelectTypePopWindow bottomDialog;

    /**
     * The create dialog is built once; option 0 opens the sample-library screen and any other
     * position opens the blank add-goods screen.
     */
    private void showBottomDialog() {
        if (bottomDialog == null) {
            List<OrderTypesBean> createOptions = new ArrayList<>();
            createOptions.add(new OrderTypesBean("从产品库新建产品"));
            createOptions.add(new OrderTypesBean("新建产品"));
            bottomDialog = new CommonSelectTypePopWindow(this).setTitle("新建").setData(createOptions)
                    .setOnItemClickListener(position -> {
                        if (position == 0) {
                            GoodsSampleActivity.start(GoodsManageActivity.this);
                        } else {
                            AddGoodsActivity.start(GoodsManageActivity.this, null, 0);
                        }

                    });
        }
        bottomDialog.show(ll_bottom);
    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        // An add or edit event for goods reloads page 1 so the change appears in the list.
        if (eventCenter.type == EventCenter.EVENT_ADD_EDIT_GOODS) {
            //刷新列表
            cur = 1;
            getData(cur);
        }
    }

    private class GoodsManageAdapter extends TempletAdapter {

        private List<GoodsInfo> list;

        /**
         * Stores the given list itself and inserts one shared placeholder object at both ends.
         * Example: 3 goods give [placeholder, a, b, c, placeholder] and an item count of 5.
         */
        private void setData(List<GoodsInfo> list) {
            this.list = list;
            GoodsInfo goodsInfo = new GoodsInfo();
            goodsInfo.type = -1;
            this.list.add(0, goodsInfo);
            this.list.add(goodsInfo);
            notifyDataSetChanged();
        }

        /**
         * Appends before the trailing placeholder. Example: with size 5, pos is 5, new goods are
         * inserted from index 4, the placeholder moves to the end and cur is incremented. A null
         * or empty page passes true to notifyLoadMoreCompleted and leaves cur unchanged.
         */
        private void addData(List<GoodsInfo> list) {
            if (list == null || list.size() == 0) {
                this.notifyLoadMoreCompleted(true);
                return;
            }
            int pos = this.list.size();
            this.list.addAll(pos - 1, list);
            notifyItemRangeInserted(pos - 1, list.size());
            cur++;

            notifyLoadMoreCompleted();
        }

        /**
         * Placeholders are skipped so only real goods change their check state.
         */
        private void setCheckAll(boolean checkAll) {
            for (GoodsInfo info : this.list) {
                if (info.type != -1) {
                    info.check = checkAll;
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Joins checked ids with commas and drops the trailing comma. Example: checked ids 7 and 9
         * give "7,9"; no checked rows give "".
         */
        private String getSelectId() {
            StringBuffer buffer = new StringBuffer();
            for (GoodsInfo info : this.list) {
                if (info.type == -1) {
                    continue;
                }
                if (info.check) {
                    buffer.append(info.id);
                    buffer.append(",");
                }
            }
            if (buffer.toString().endsWith(",")) {
                buffer.deleteCharAt(buffer.length() - 1);
            }
            return buffer.toString();
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the spacer even though it holds the same placeholder as the end; any
            // other type -1 entry is the footer, and real goods are type 0.
            GoodsInfo info = list.get(position);
            if (position == 0) {
                return TYPE_SPACE;
            } else if (info.type == -1) {
                return TYPE_FOOTER;
            }
            return 0;
        }

        @Override
        protected com.norvavel.sxyx.base.VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kdb_item_goods_manage, parent, false));
        }

        /**
         * Row handlers read the current GoodsInfo from itemView's tag, which bindData sets, so a
         * recycled holder acts on the item bound last rather than one captured at construction.
         */
        private class ViewHolder extends com.norvavel.sxyx.base.VH implements View.OnClickListener {
            private SwipeMenuLayout swipeMenuLayout;
            private ImageView iv_image;
            private TextView tv_goods, tv_market_price, tv_price, tv_count, btn_delete_item, tv_no, tv_status;
            private EditText et_number;
            private RelativeLayout item_content;
            private CheckBox cb;
            private LinearLayout layout_number;
            private ChooseSKUPopupWindow popupWindow;

            ViewHolder(View itemView) {
                super(itemView);
                cb = $(R.id.cb);
                iv_image = $(R.id.iv_image);
                tv_goods = $(R.id.tv_goods);
                tv_no = $(R.id.tv_no);
                tv_market_price = $(R.id.tv_market_price);
                tv_price = $(com.norvavel.sxt.R.id.tv_price);
                tv_count = $(com.norvavel.sxyx.R.id.tv_count);
                btn_delete_item = $(R.id.btn_delete_item);
                item_content = $(R.id.item_content);
                swipeMenuLayout = $(R.id.swipeMenuLayout);
                tv_status = $(R.id.tv_status);
                //加减按钮布局
                layout_number = $(R.id.layout_number);
                //购买数量
                et_number = $(R.id.et_number);

                // Quantity controls appear only in choose mode.
                if (choose) {
                    layout_number.setVisibility(View.VISIBLE);
                } else {
                    layout_number.setVisibility(View.GONE);
                }
                //条目加减购买数量
                $(R.id.iv_minus).setOnClickListener(this);
                $(R.id.iv_plus).setOnClickListener(this);
                item_content.setOnClickListener(this);
                btn_delete_item.setOnClickListener(this);
                // Long-press delete is wired only outside choose mode.
                if (!choose) {
                    item_content.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            DialogHelper.show(itemView.getContext(), "确定要删除此商品吗?", "确定", "取消", new DialogHelper.DialogHelperCallback() {
                                @Override
                                public void onConfirm() {
                                    GoodsInfo info = (GoodsInfo) itemView.getTag();
                                    // getAdapterPosition is read when the dialog is confirmed, so
                                    // it reflects where the row sits at that moment.
                                    delete(info.id, getAdapterPosition());
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            // Returning true consumes the long press, so no click follows.
                            return true;
                        }
                    });
                }
            }

            @Override
            public void onClick(View v) {
                final GoodsInfo info = (GoodsInfo) itemView.getTag();
                int id = v.getId();
                switch (id) {
                    case R.id.btn_delete_item:
                        // The button toggles status: "0" sends "1" and any other value sends "0".
                        // info.status flips at once, so the rebind after success shows the new
                        // labels.
                        putAway(info.id, "0".equals(info.status) ? "1" : "0", false);
                        info.status = "0".equals(info.status) ? "1" : "0";
                        break;
                    case R.id.iv_plus:
                        // Focus is requested before setText so the et_number watcher, which writes
                        // only while focused, stores the value. Example: product_num 2 gives text
                        // "3" and then product_num 3. Pressing plus also checks the row.
                        et_number.requestFocus();
                        et_number.setText(String.valueOf(info.product_num + 1));
                        info.check = true;
                        cb.setChecked(true);
                        break;
                    case R.id.iv_minus:
                        // Minus stops at zero with a toast and does not change the check state.
                        if (info.product_num  > 0) {
                            et_number.requestFocus();
                            et_number.setText(String.valueOf(info.product_num - 1));
                        } else {
                            ToastUtil.getInstance().show("不能再减小了");
                        }
                        break;
                    default:
                        // In choose or edit mode a click flips the checkbox and opens the SKU
                        // picker only when the row becomes checked; otherwise it opens the goods
                        // detail.
                        if (choose || ll_bottom.getVisibility() == View.VISIBLE) {
                            info.check = !cb.isChecked();
                            cb.setChecked(info.check);
                            if (cb.isChecked()) {
                                showSkuPicker(info.id);
                            }
                        } else {
                            GoodsDetailActivity.start(itemView.getContext(), info.id);
                        }
                        break;
                }
            }

            /**
             * A new picker is created on each call. On confirm it stores the chosen SKU list and
             * quantity directly on info, because et_number may lack focus and its watcher would
             * then skip the update.
             */
            private void showSkuPicker(String goodsId) {
                GoodsInfo info = (GoodsInfo) itemView.getTag();

                //sku选择弹框
                popupWindow = new ChooseSKUPopupWindow(GoodsManageActivity.this, goodsId);
                popupWindow.setYesOnclickListener(new ChooseSKUPopupWindow.onYesOnclickListener() {
                    @Override
                    public void onYesClick(List<GoodSKUResponse.DataBean.SkuDataBean> sku_data, int num) {
                        info.setSku_data(sku_data);
                        //sku 商品数量
                        info.product_num = num;
                        et_number.setText(""+num);
                    }
                });
                popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }

            @Override
            public void bindData(Object data) {
                // data is the adapter position and indexes list directly.
                int position = (int) data;
                final GoodsInfo info = list.get(position);
                itemView.setTag(info);
                // The checkbox is shown in choose or edit mode, and its checked state is restored
                // only then.
                if (choose || ll_bottom.getVisibility() == View.VISIBLE) {
                    cb.setVisibility(View.VISIBLE);
                } else {
                    cb.setVisibility(View.GONE);
                }
                if (choose || ll_bottom.getVisibility() == View.VISIBLE) {
                    cb.setChecked(info.check);
                }
                // The swipe menu with the status button is enabled only in edit mode.
                swipeMenuLayout.setSwipeEnable(ll_bottom.getVisibility() == View.VISIBLE);
                // Status "0" shows the off-shelf label and the button offers listing; any other
                // status shows the listed label and the button offers delisting.
                tv_status.setText("0".equals(info.status) ? "下架" : "上架");
                tv_status.setVisibility(ll_bottom.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
                tv_goods.setText(info.name);
                tv_no.setText(getString(R.string.kdb_goods_no, info.product_no));
                //显示已存数量
                et_number.setText(String.valueOf(info.product_num));
                et_number.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The watcher only writes back while the field has focus. The programmatic
                        // setText during binding then leaves product_num alone, while the
                        // plus and minus buttons request focus first so their values are stored.
                        if (!et_number.hasFocus()) {
                            return;
                        }
                        if (isEmpty(s)) {
                            return;
                        }
                        GoodsInfo tag = (GoodsInfo) itemView.getTag();
                        // Integer.valueOf parses the trimmed text; empty text was already skipped
                        // above.
                        tag.product_num = Integer.valueOf(et_number.getText().toString().trim());
                    }
                });
                // untax_price is parsed as a float and formatted with two decimals, for example
                // "12.5" becomes "12.50", inside the string resource; colour and 1.25x size span
                // from indexOf(165) to the end of the string.
                String market = getString(R.string.kdb_goods_market_price, String.format("%.2f", Float.parseFloat(info.untax_price)));
                SpannableString spmarket = new SpannableString(market);
                RelativeSizeSpan sizeSpan1 = new RelativeSizeSpan(1.25f);
                spmarket.setSpan(new ForegroundColorSpan(0xfff8645e), market.indexOf(165), market.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spmarket.setSpan(sizeSpan1, market.indexOf(165), market.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_market_price.setText(spmarket);

                // cost_price gets the same two-decimal formatting and span treatment for tv_price.
                String price = getString(R.string.kdb_goods_price, String.format("%.2f", Float.parseFloat(info.cost_price)));
                SpannableString spprice = new SpannableString(price);
                RelativeSizeSpan sizeSpan2 = new RelativeSizeSpan(1.25f);
                spprice.setSpan(new ForegroundColorSpan(0xfff8645e), price.indexOf(165), price.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spprice.setSpan(sizeSpan2, price.indexOf(165), price.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_price.setText(spprice);
                // box_amount and storage_cur_num fill the two placeholders of the count resource.
                tv_count.setText(getString(R.string.kdb_goods_count_store, info.box_amount, info.storage_cur_num));
                btn_delete_item.setText("0".equals(info.status) ? "上架" : "下架");

                // Shows the first product image when the list has one, else defaultImg.
                if (info.product_imgs != null && info.product_imgs.size() > 0) {
                    ImageLoaderImpl.getInstance().display(info.product_imgs.get(0).img, iv_image);
                } else {
                    ImageLoaderImpl.getInstance().display(info.defaultImg, iv_image);
                }
            }
        }
    }
}
