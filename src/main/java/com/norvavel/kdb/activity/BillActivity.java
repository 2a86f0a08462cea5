/*
 * Builds or edits a sales order. The screen collects a customer, bill and delivery dates, a
 * payment type, an address, a remark and a list of product lines, then posts them to the order
 * endpoint as either a placed order or a held order. init() wires the views and loads the customer
 * list used for autocomplete. A new order fetches its order number from the server, while an order
 * handed in through start() is copied into the fields by show(). Product lines arrive from the
 * picker, scan and new-product screens through onActivityResult, are priced for the customer by
 * getProductPrice, and live in BillAdapter, whose rows keep the activity's shared total_num and
 * sum in step with the totals text. A side drawer pages the chosen customer's previously bought
 * products through getProductMessage, steered by the page and appendNextPage fields.
 */
package com.norvavel.kdb.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.adapter.GodownAdapter;
import com.norvavel.kdb.adapter.SearchCustomePopAdapter;
import com.norvavel.kdb.bean.BillInfo;
import com.norvavel.kdb.bean.CustomerInfo;
import com.norvavel.kdb.bean.CustomerList;
import com.norvavel.kdb.bean.GoodMessageResponse1;
import com.norvavel.kdb.bean.GoodPriceResponse;
import com.norvavel.kdb.bean.GoodsInfo;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.dialog.ChoosePopupWindow;
import com.norvavel.sxyx.util.dialog.ChooseSKUPopupWindow;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * Order entry screen that is its own click listener for every button registered in init(); each
 * click first hides the soft keyboard and then dispatches on the view id.
 */
public class BillActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Header and summary views. tv_price and tv_detail show the running amount and the
     * kinds-and-pieces count, and every path that changes sum or total_num rewrites them itself.
     */
    private TextView tv_bill_no, tv_bill_date, tv_delivery_date, tv_sale_date, tv_tip, tv_price, tv_detail, tv_preview;
    private AutoCompleteTextView tv_customer;
    private EditText et_remark, et_tel, et_address;
    private ImageView iv_address;
    /**
     * Request codes handed to the screens started from here and matched again in onActivityResult.
     * The address picker uses the literal 5 instead of a named field.
     */
    private final int REQUEST_CODE_CUSTOMER = 1;
    private final int REQUEST_CODE_GOODS = 2;
    private final int REQUEST_CODE_SCAN = 3;
    private final int REQUEST_CODE_ADD_GOODS = 4;

    /**
     * pay_type uses "0" for cash, "1" for Alipay and "2" for WeChat, matching show() and
     * choosePayType(); "-1" is set in init() before any choice is made.
     */
    private String customer_id, pay_type, bill_id;
    //点击支付方式
    private ChoosePopupWindow popupWindow;
    /**
     * Labels for the payment popup, built once together with the popup. Their order decides the
     * codes that choosePayType stores: index 0 gives "1", index 1 gives "2" and index 2 gives "0".
     */
    private List<String> payTypes;

    //添加商品列表
    private BillAdapter adapter;
    /**
     * Running piece count and amount over all lines, shared by show(), getProductPrice, both
     * BillAdapter.addData methods, the row text watchers and row deletion. Some of these paths
     * recompute the values from the whole list and others only add or subtract a difference, so
     * any new path that changes lines must keep both values in step with adapter.list.
     */
    private int total_num = 0;
    private float sum = 0;

    /**
     * Order passed to start(); null means a new order. It decides whether init() requests a new
     * number and whether the success toast reports an edit.
     */
    private BillInfo billInfo;
    /**
     * Customers loaded by getData(). They feed the autocomplete and let parseCustomer() turn a
     * typed name into customer_id. The field stays null until that request succeeds.
     */
    private List<CustomerInfo> customerInfoList;
    /**
     * When true, the next submit posts a held order (is_wait "1"). It is set right before every
     * submit() call, skips the required-field checks, picks the success toast and is passed on to
     * the order list opened afterwards.
     */
    private boolean is_wait = false;

    /**
     * Drawer views for the customer's past products. godownAdapter is created by the first page
     * response and reused when later pages are appended.
     */
    private PullToRefreshLayout mRefresh;
    private ListView mList;
    private GodownAdapter godownAdapter;
    private DrawerLayout drawerLayout;

    /**
     * Pass null to create a new order, or an existing BillInfo to edit it; init() reads the value
     * back from the "info" extra.
     */
    public static void start(Context context, BillInfo info) {
        Intent starter = new Intent(context, BillActivity.class);
        starter.putExtra("info", info);
        context.startActivity(starter);
    }

    @Override
    protected int getLayout() {
        return R.layout.kdb_activity_bill;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        tv_bill_no = $(R.id.tv_bill_no);
        tv_customer = $(R.id.tv_customer);
        tv_bill_date = $(R.id.tv_bill_date);
        tv_delivery_date = $(R.id.tv_delivery_date);
        tv_sale_date = $(R.id.tv_sale_date);
        tv_tip = $(R.id.tv_tip);
        tv_price = $(com.norvavel.sxt.R.id.tv_price);
        tv_detail = $(R.id.tv_detail);
        tv_preview = $(R.id.tv_preview);
        et_remark = $(R.id.et_remark);
        et_tel = $(R.id.et_tel);
        et_address = $(R.id.et_address);
        iv_address = $(R.id.iv_address);

        // The line adapter is created before the order extra is read further down, because show()
        // fills it through adapter.setData for an edited order.
        RecyclerView rv_goods = $(R.id.rv_goods);
        rv_goods.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BillAdapter();
        rv_goods.setAdapter(adapter);

        $(R.id.iv_back).setOnClickListener(this);
        tv_preview.setOnClickListener(this);
        $(R.id.iv_next).setOnClickListener(this);
        $(R.id.layout_bill_date).setOnClickListener(this);
        $(R.id.layout_delivery_date).setOnClickListener(this);
        $(R.id.layout_sale_date).setOnClickListener(this);
        $(R.id.ll_scan).setOnClickListener(this);
        $(R.id.ll_selecte).setOnClickListener(this);
        $(R.id.ll_add).setOnClickListener(this);
        $(R.id.tv_bill).setOnClickListener(this);
        $(R.id.tv_save).setOnClickListener(this);
        $(R.id.iv_address).setOnClickListener(this);

        // Picking a suggestion sets customer_id straight from the chosen item instead of waiting
        // for parseCustomer(). If lines are already present, the user is asked whether to reprice
        // them for the new customer.
        tv_customer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomerInfo customer = (CustomerInfo) parent.getAdapter().getItem(position);
                customer_id = customer.id;
                tv_customer.setText(customer.name);
                //如果已经选择有了商品列表,重新获取
                if (adapter.getList() != null && adapter.getList().size() > 0) {
                    showIfChangePrice();
                }
            }
        });

        //获取客户列表
        getData();

        // Both dates default to today in the yyyy-MM-dd form that formater produces; show()
        // overwrites them when an order is being edited.
        tv_bill_date.setText(formater.format(new Date()));
        tv_delivery_date.setText(formater.format(new Date()));
        // "-1" marks that no payment type has been chosen yet; submit sends whatever pay_type
        // holds, including this value.
        pay_type = "-1";
        tv_tip.setText("本订单共0款产品");

        //解析订单数据,赋值
        billInfo = getIntent().getParcelableExtra("info");
        // A new order needs a number from the server. An existing order keeps its own number and
        // gets all its fields from show().
        if (billInfo == null) {
            getBillNo();
        } else {
            show();
        }

        mList = $(R.id.list);
        drawerLayout=$(R.id.drawerLayout);
        // The scrim is transparent, and the lock mode stops swipe gestures from opening the
        // drawer, so it opens only through the openDrawer call behind tv_preview.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mRefresh = $(R.id.refresh);
        mRefresh.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // A refresh restarts at page 1 and clears appendNextPage, so the response replaces the
                // drawer's adapter instead of appending to it.
                page = 1;
                getProductMessage(customer_id, 1);
                appendNextPage = false;
                // The refresh indicator is closed after a fixed 2000 ms delay, whether or not the
                // request has answered by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefresh.finishRefresh();
                    }
                }, 2000);
            }

            @Override
            public void loadMore() {
                // loadMore sets appendNextPage before the request so onSuccess appends the page to the
                // existing adapter. page is never decremented on failure.
                page++;
                appendNextPage = true;
                getProductMessage(customer_id, page);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefresh.finishLoadMore();
                    }
                }, 2000);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any popup, picker or screen is opened so it does not stay
        // over them.
        hideInputFrom();
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_preview:
                drawerLayout.openDrawer(Gravity.END);
                break;
            //选择客户
            case R.id.iv_next:
                CustomerListActivity.start(this, REQUEST_CODE_CUSTOMER);
                break;
            //选择开票日期
            case R.id.layout_bill_date:
                chooseData(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        tv_bill_date.setText(formater.format(date));
                    }
                });
                break;
            //选择交货日期
            case R.id.layout_delivery_date:
                chooseData(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        tv_delivery_date.setText(formater.format(date));
                    }
                });
                break;
            case R.id.iv_address:
                // Only the customer text is checked here. The picker is given whatever customer_id
                // currently holds, and its result comes back under request code 5.
                if (tv_customer.getText().toString().trim().equals("")) {
                    ToastUtil.getInstance().show("请选择客户");
                } else {
                    AdressListActivity.start(this, 5, customer_id);
                }
                break;
            //选择销售方式
            case R.id.layout_sale_date:
                choosePayType();
                break;
            //扫码
            case R.id.ll_scan:
                ScanQRCodeActivity.startFor(BillActivity.this, REQUEST_CODE_SCAN);
                break;
            //选择商品
            case R.id.ll_selecte:
                GoodsManageActivity.start(this, REQUEST_CODE_GOODS);
                break;
            //新增商品
            case R.id.ll_add:
                AddGoodsActivity.start(this, REQUEST_CODE_ADD_GOODS);
                break;
            //开单
            case R.id.tv_bill:
                // Placing and holding share submit(). is_wait is set first because submit and its
                // success callback both read it.
                is_wait = false;
                submit(false);
                break;
            //保存
            case R.id.tv_save:
                is_wait = true;
                submit(false);
                break;
        }
    }

    /**
     * Hides the keyboard for the window's decor view. Any exception is only printed.
     */
    private void hideInputFrom() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                    0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies an edited order into the fields. The try catches only NumberFormatException, so a
     * non-numeric total_money leaves the text fields filled but stops before the totals and the
     * product lines are set.
     */
    private void show() {
        try {
            bill_id = billInfo.id;
            customer_id = billInfo.customer_id;

            tv_preview.setVisibility(View.VISIBLE);
            tv_bill_no.setText(billInfo.order_no);
            tv_customer.setText(billInfo.customer_name);
            tv_bill_date.setText(billInfo.event_time);
            tv_delivery_date.setText(billInfo.origin_send_time);
            pay_type = billInfo.pay_type;
            et_remark.setText(billInfo.remark);
            et_address.setText(billInfo.send_address);
            // Reverse of the mapping in choosePayType(). Any other value, including "-1", shows
            // an empty payment type.
            if (billInfo.pay_type.equals("0")) {
                tv_sale_date.setText("现金");
            } else if (billInfo.pay_type.equals("1")) {
                tv_sale_date.setText("支付宝");
            } else if (billInfo.pay_type.equals("2")) {
                tv_sale_date.setText("微信");
            } else {
                tv_sale_date.setText("");
            }

            int size = 0;
            if (billInfo.order_detail != null) {
                size = billInfo.order_detail.size();
                // Stored lines carry product_id. It is copied into id because getProductPrice
                // sends id as the product id, submit clears and restores id, and BillAdapter
                // merges repeated lines by id.
                for (GoodsInfo item : billInfo.order_detail) {
                    item.id = item.product_id;
                }
            }
            tv_tip.setText(String.format("本订单共%s款产品", size));
            // For example, total_money "12.5" is shown as ¥12.50, since the format keeps two
            // decimals.
            tv_price.setText(StringUtil.changTVsize(String.format("¥%.2f", Float.parseFloat(billInfo.total_money)), 0.857f));
            tv_detail.setText(String.format("%s种%s件", size, billInfo.total_num));
            total_num = Integer.parseInt(billInfo.total_num);
            sum = Float.parseFloat(billInfo.total_money);
            adapter.setData(billInfo.order_detail);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a fresh order number with the user's token in the query string. Only a success
     * fills tv_bill_no; a failure shows the network toast and leaves the field unchanged.
     */
    private void getBillNo() {
        loading(true);
        String url = String.format("%s?token=%s", KdbAPI.GET_ORDER_NO, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<BillNumber>() {
            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
                loading(false);
            }

            @Override
            public void onSuccess(BillNumber response) {
                loading(false);
                tv_bill_no.setText(response.order_no);
            }

            @Override
            public void onError(int errCode, String msg) {
                loading(false);
            }
        });
    }

    /**
     * When preview is true, a successful post only hides the loading indicator and the screen
     * stays open. When it is false, the success callback shows a toast, opens the order list and
     * finishes this screen.
     */
    private void submit(final boolean preview) {

        // parseCustomer() resolves customer_id from the typed name. With an empty customer field
        // it finds no matching name, so customer_id is reset to "".
        parseCustomer();

        // A placed order needs customer text, a bill date and at least one line. A held order
        // skips all three checks and can be posted with empty fields or no lines.
        if (!is_wait) {
            if (isEmpty(tv_customer.getText())) {
                ToastUtil.getInstance().show("请选择或填写客户");
                return;
            }
            if (isEmpty(tv_bill_date.getText())) {
                ToastUtil.getInstance().show("请选择开单日期");
                return;
            }
            if (adapter.list.size() < 1) {
                ToastUtil.getInstance().show("请添加商品");
                return;
            }
        }
        // Every response callback below turns the loading indicator off again, so no path leaves
        // it showing.
        loading(true);
        // Each line's id is cleared before serialisation so only the product fields go into
        // order_detail. The ids are put back once the JSON is built, so the items keep them if
        // the request fails.
        List<String> ids = new ArrayList<>();
        for (GoodsInfo info : adapter.list) {
            ids.add(info.id);
            info.id = null;
        }
        String goods_json = HttpManager.getInstance().toJson(adapter.list);
        // Restoring by index relies on the list order not changing between the two loops. For
        // example, lines with ids a, b and c give ids [a, b, c], and entry i goes back to
        // list.get(i).
        for (int i = 0; i < ids.size(); i++) {
            adapter.list.get(i).id = ids.get(i);
        }
        // The JSON is parsed again only to log it indented. A parse failure is just printed and
        // does not stop the request.
        try {
            JSONArray jsonArray = new JSONArray(goods_json);
            Log.e("submit()", "goods_json: " + jsonArray.toString(2));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // bill_id is only set by show(), so it carries the order's id when editing. state, imprest
        // and pay_status are sent as fixed values, and is_wait is sent as "1" or "0".
        HttpManager.post()
                .url(KdbAPI.ADD_ORDER)
                .addParams("id", bill_id)
                .addParams("state", "1")
                .addParams("order_no", tv_bill_no.getText().toString())
                .addParams("customer_id", customer_id)
                .addParams("event_time", tv_bill_date.getText().toString())
                .addParams("origin_send_time", tv_delivery_date.getText().toString())
                .addParams("pay_type", pay_type)
                .addParams("imprest", "0")
                .addParams("pay_status", "0")
                .addParams("order_detail", goods_json)
                .addParams("customer_name", tv_customer.getText().toString().trim())
                .addParams("is_wait", is_wait ? "1" : "0")
                .addParams("remark", et_remark.getText().toString().trim())
                .addParams("send_address", et_address.getText().toString().trim())
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {
                    @Override
                    public void onError(int errCode, String msg) {
                        loading(false);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(String response) {
                        loading(false);
                        // The success event is posted only for placed orders. The order list is
                        // opened with CLEAR_TOP and SINGLE_TOP, so an existing instance below this
                        // screen is reused and the screens above it are removed. It receives
                        // is_wait, and finish() then closes this screen as well.
                        if (!preview) {
                            String msg = is_wait ? "挂起订单成功" : "开单成功";
                            ToastUtil.getInstance().show(billInfo != null ? "编辑成功" : msg);

                            if (!is_wait) {
                                EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_ADD_ORDER_SUCCESS));
                            }
                            Intent intent = new Intent(BillActivity.this, MyBillActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("is_wait", is_wait);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }


    /**
     * Shared date format, used for the default dates, the picked dates and the event_time and
     * origin_send_time values sent by submit. start is the picker's lower bound and is reset on
     * every call to chooseData.
     */
    private SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
    Calendar start = Calendar.getInstance();

    /**
     * Builds a new picker on every call. The type array turns on only the year, month and day
     * wheels; the picker opens on today's date, is bounded by start and end, and passes the chosen
     * date to the listener that the caller supplies.
     */
    private void chooseData(final TimePickerView.OnTimeSelectListener listener) {
        Calendar end = Calendar.getInstance();
        Calendar selectedDate = Calendar.getInstance();
        start.set(1900, 1, 1);
        end.set(2050, 1, 1);

        TimePickerView pvTime = new TimePickerView.Builder(this, listener)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText(getString(R.string.cancle))//取消按钮文字
                .setSubmitText(getString(R.string.ok))//确认按钮文字
                .setContentSize(18)//滚轮文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleText(getString(com.norvavel.sxyx.R.string.please_select))//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .setTitleColor(0xff1a1a1a)
                .setSubmitColor(0xff1a1a1a)
                .setCancelColor(0xff1a1a1a)
                .setTitleBgColor(0xfff0f0f0)
                .setBgColor(0xffffffff)
                .setDate(selectedDate)// 如果不设置的话，默认是系统时间
                .setRangDate(start, end)//起始终止年月日设定
                .setLabel("", "", "", "", "", "")//默认设置为年月日时分秒
                .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .build();
        pvTime.show();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly. Confirming holds the order through submit, which
        // finishes the screen on success; cancelling runs the normal back behaviour. The iv_back
        // button comes through here too.
        DialogHelper.show(this, "是否挂起订单?", "挂起订单", "取消", new DialogHelper.DialogHelperCallback() {
            @Override
            public void onConfirm() {
                is_wait = true;
                submit(false);
            }

            @Override
            public void onCancel() {
                BillActivity.super.onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled picker changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CUSTOMER) {
                // Here the id comes from the list screen, not from parseCustomer(). Existing lines
                // can be repriced through the same dialog used for autocomplete picks.
                customer_id = data.getStringExtra("customer_id");
                String name = data.getStringExtra("customer_name");
                tv_customer.setText(name);
                tv_customer.dismissDropDown();
                //如果已经选择有了商品列表,重新获取
                if (adapter.getList() != null && adapter.getList().size() > 0) {
                    showIfChangePrice();
                }
                // Once a customer is chosen, the drawer button is shown with the past-products
                // label.
                tv_preview.setText("历史产品");
                tv_preview.setVisibility(View.VISIBLE);
                // Picking a customer reloads page 1 of their past products for the drawer. appendNextPage
                // is not reset here.
                getProductMessage(customer_id, 1);
            } else if (requestCode == REQUEST_CODE_GOODS) {
                List<GoodsInfo> select_goods = data.getParcelableArrayListExtra("select_goods");
                // Picked products are priced for the current customer before they are added.
                // addData runs inside the price callback, so a failed request adds nothing.
                if (select_goods != null && select_goods.size() > 0) {
                    getProductPrice(select_goods, false);
                }
            } else if (requestCode == REQUEST_CODE_ADD_GOODS) {
                GoodsInfo info = data.getParcelableExtra("select_goods");
                // A product made on the add screen is added as it comes back, without a price
                // lookup, through the single-item addData.
                if (info != null) {
                    adapter.addData(info);
                }
            } else if (requestCode == REQUEST_CODE_SCAN) {
                //扫码
                GoodsInfo info = data.getParcelableExtra("goodsInfo");
                // A scanned product goes through the same price lookup as picked products, wrapped
                // in a one-item list.
                if (info != null) {
                    List<GoodsInfo> goods_list = new ArrayList<>();
                    goods_list.add(info);
                    getProductPrice(goods_list, false);
                }
            } else if (requestCode == 5) {
                //选择地址
                address = data.getStringExtra("address");
                et_address.setText(address);
            }
        }
    }

    /**
     * Last address returned by the picker. The text in et_address, which the user may edit, is
     * what submit sends.
     */
    private String address;

    /**
     * Loads all customers in one request (page 1, pageSize 10000) and sets them as the
     * autocomplete adapter. Until this succeeds, parseCustomer() cannot match typed names.
     */
    private void getData() {
        loading(true);
        HttpManager.post()
                .url(KdbAPI.CUSTOMER_LIST)
                .addParams("page", "1")
                .addParams("pageSize", "10000")
                .exec(new HttpManager.ResponseCallbackWrapper<CustomerList>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(CustomerList response) {
                        loading(false);
                        if (response != null) {
                            customerInfoList = response.data;
                            tv_customer.setDropDownVerticalOffset(20);
                            SearchCustomePopAdapter mAdapter = new SearchCustomePopAdapter(customerInfoList, BillActivity.this);
                            tv_customer.setAdapter(mAdapter);
                        }
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        loading(false);
                    }
                });
    }

    /**
     * Confirming reruns getProductPrice on the adapter's own list with isChangeCustomer true.
     * Prices are then updated in place and the totals recomputed, instead of the lines being added
     * a second time.
     */
    private void showIfChangePrice() {
        DialogHelper.show(BillActivity.this, "用户已改变，是否重置价格?", "是", "否",
                new DialogHelper.DialogHelperCallback() {
                    @Override
                    public void onConfirm() {
                        getProductPrice(adapter.getList(), true);
                    }

                    @Override
                    public void onCancel() {
                    }
                });

    }

    /**
     * The ids are joined with commas; for example, ids 11 and 12 give "11,12" once deleteCharAt
     * drops the trailing comma. select_goods must not be empty, because an empty buffer makes
     * deleteCharAt(-1) throw; every caller shown checks for at least one item. The server is given
     * the typed customer name rather than customer_id.
     */
    private void getProductPrice(final List<GoodsInfo> select_goods, final boolean isChangeCustomer) {
        loading(true);
        StringBuffer product_ids = new StringBuffer("");
        for (GoodsInfo info : select_goods) {
            product_ids.append(info.id).append(",");
        }
        product_ids.deleteCharAt(product_ids.length() - 1);

        HttpManager.post()
                .url(KdbAPI.PRODUCTS_PRICE_BY_CUSTOMER)
                .addParams("customer_name", tv_customer.getText().toString().trim())
                .addParams("product_ids", product_ids.toString())
                .exec(new HttpManager.ResponseCallbackWrapper<List<GoodPriceResponse>>() {
                    @Override
                    public void onError(int errCode, String msg) {
                        loading(false);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(List<GoodPriceResponse> response) {
                        loading(false);
                        if (response != null && response.size() > 0) {
                            //有单独设置过的价格
                            for (GoodsInfo info : select_goods) {
                                for (GoodPriceResponse good : response) {
                                    if (good.getProduct_id().endsWith(info.id)) {
                                        //如果没有单独设置过的价格,保持原价
                                        if (!good.getUntax_price().equals("0")) {
                                            info.untax_price = good.getUntax_price();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // A customer change edits rows that are already shown, so the whole list
                        // is redrawn and both totals are recomputed. New products go to addData,
                        // which inserts or merges them and recomputes the totals itself.
                        if (isChangeCustomer) {
                            adapter.notifyDataSetChanged();
                            //重新计算
                            total_num = 0;
                            sum = 0;
                            for (GoodsInfo info : adapter.getList()) {
                                total_num = total_num + info.product_num;
                                // For example, lines of 2 × 3.5 and 1 × 10 give total_num 3 and
                                // sum 17.0.
                                sum = (float) (sum+info.product_num * Double.parseDouble(info.untax_price));
                            }
                            tv_price.setText(StringUtil.changTVsize(String.format("¥%.2f", sum), 0.857f));
                            tv_detail.setText(String.format("%d种%d件", adapter.getItemCount(), total_num));
                        } else {
                            adapter.addData(select_goods);
                        }
                    }
                });
    }

    /**
     * Compares the trimmed text with each loaded name exactly and takes the first match. With no
     * match customer_id is set to empty, so a typed name that is not in the list is sent only as
     * customer_name.
     */
    private void parseCustomer() {
        boolean isMatch = false;
        if (customerInfoList != null && customerInfoList.size() > 0) {
            for (CustomerInfo info : customerInfoList) {
                if (info.name.equals(tv_customer.getText().toString().trim())) {
                    customer_id = info.id;
                    isMatch = true;
                    break;
                }
            }
        }

        if (!isMatch) {
            if (!StringUtil.isEmpty(customer_id)) {
                customer_id = "";
            }
        }
    }

    //选择销售方式
    private void choosePayType() {
        // The popup and its labels are created once. The listener and the data are set again on
        // every open.
        if (popupWindow == null) {
            popupWindow = new ChoosePopupWindow(this);
            payTypes = new ArrayList<>(3);
            payTypes.add("支付宝");
            payTypes.add("微信");
            payTypes.add("现金");
        }
        popupWindow.setOnItemClickListener(new VH.OnItemClickListener() {
            @Override
            public void onClick(View view, Object tag) {
                // The tag is the index of the tapped row in payTypes.
                int position = (int) tag;
                if (position == 0) {
                    tv_sale_date.setText("支付宝");
                    pay_type = "1";
                } else if (position == 1) {
                    tv_sale_date.setText("微信");
                    pay_type = "2";
                } else if (position == 2) {
                    tv_sale_date.setText("现金");
                    pay_type = "0";
                }
            }
        });
        popupWindow.setData(payTypes);
        popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    /**
     * Response shape for the order-number request; only order_no is read.
     */
    private static class BillNumber {
        private String user_id;
        private String order_no;
    }

    /**
     * Holds the order lines plus a map from each line's id to the position where it was last
     * bound. The map lets repeated products raise the quantity of an existing row instead of
     * adding a second row with the same id.
     */
    private class BillAdapter extends RecyclerView.Adapter<VH> {

        private List<GoodsInfo> list = new ArrayList();
        private Map<String, Integer> map = new HashMap<>();

        /**
         * Appends to the lines already present rather than replacing them; show() uses it once for
         * an edited order.
         */
        private void setData(List<GoodsInfo> data) {
            list.addAll(data);
            this.notifyDataSetChanged();
        }

        public List<GoodsInfo> getList() {
            return list;
        }

        /**
         * Splits the incoming products into ones already in the map and new ones. For example,
         * with [A×2] bound at position 0 and data [A, B], A's quantity becomes 3 and B is inserted
         * at position 1. Both totals and the kinds count are then recomputed over the whole list.
         */
        private void addData(List<GoodsInfo> data) {
            List<GoodsInfo> inertList = new ArrayList<>();
            List<Integer> positionList = new ArrayList<>();

            for (GoodsInfo info : data) {
                Integer position = map.get(info.id);
                if (position == null) {
                    inertList.add(info);
                } else {
                    positionList.add(position);
                }
            }
            if (positionList.size() > 0) {
                for (Integer position : positionList) {
                    GoodsInfo info = list.get(position);
                    // The new quantity is sent as the change payload, so the payload branch of
                    // onBindViewHolder updates only the quantity text.
                    this.notifyItemChanged(position, ++info.product_num);
                }
            }
            if (inertList.size() > 0) {
                int itemCount = getItemCount();
                list.addAll(inertList);
                this.notifyItemRangeInserted(itemCount, inertList.size());
            }

            total_num = 0;
            sum = 0;
            for (GoodsInfo info : list) {
                total_num = total_num + info.product_num;
                sum = (float) (sum+info.product_num * Double.parseDouble(info.untax_price));
            }
            tv_tip.setText(String.format("本订单共%d款产品", getItemCount()));
            tv_price.setText(StringUtil.changTVsize(String.format("¥%.2f", sum), 0.857f));
            tv_detail.setText(String.format("%d种%d件", getItemCount(), total_num));
        }

        /**
         * Merges by id in the same way as the list version, but changes the totals by one piece
         * and one unit price instead of recomputing them, and leaves tv_tip unchanged.
         */
        private void addData(GoodsInfo info) {
            Integer position = map.get(info.id);
            if (position == null) {
                int itemCount = getItemCount();
                list.add(info);
                this.notifyItemInserted(itemCount);
            } else {
                GoodsInfo existing = list.get(position);
                this.notifyItemChanged(position, ++existing.product_num);
            }
            total_num += 1;
            sum += Double.parseDouble(info.untax_price);
            tv_price.setText(StringUtil.changTVsize(String.format("¥%.2f", sum), 0.857f));
            tv_detail.setText(String.format("%d种%d件", getItemCount(), total_num));
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.kdb_item_order_goods_b, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            // Setting the quantity text also fires the et_number watcher, which stores the number
            // and recomputes both totals from all lines.
            if (payloads != null && payloads.size() != 0) {
                Log.e("onBindViewHolder()", "局部刷新 position: " + position);
                ((ViewHolder) holder).et_number.setText(String.valueOf(payloads.get(0)));
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // A line is entered in the map only once it has been bound, so merging depends on the
            // row having been shown. Any exception during binding is printed and the row keeps its
            // old content.
            try {
                GoodsInfo info = list.get(position);
                // Records the row of this id for later lookups by addData(). Removing a row
                // shifts the positions stored for the rows after it.
                map.put(info.id, position);
                holder.bindData(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        /**
         * One line row. The bound GoodsInfo is kept as the itemView tag and read back by the
         * watchers and click handlers, so they always act on the line the recycled row currently
         * shows.
         */
        private class ViewHolder extends VH implements View.OnClickListener {
            private ImageView iv_image;
            private TextView tv_name, tv_sum;
            private EditText et_price, et_number;

            public ViewHolder(View itemView) {
                super(itemView);
                iv_image = $(R.id.iv_image);
                tv_name = $(com.norvavel.sxt.R.id.tv_name);
                et_price = $(R.id.et_price);
                et_number = $(R.id.et_number);
                tv_sum = $(R.id.tv_sum);
                tv_sum.setTextColor(getResources().getColor(com.norvavel.sxyx.R.color.red));
                $(R.id.iv_minus).setOnClickListener(this);
                $(R.id.iv_plus).setOnClickListener(this);
                $(R.id.et_number).setOnClickListener(this);
                // Only edits made while the field has focus count; the setText in bindData happens
                // without focus and leaves sum alone. The difference is applied per piece: with
                // quantity 3, changing 2.00 to 2.50 adds 1.50 to sum. An empty field counts as
                // price 0, and text that does not parse is ignored and leaves untax_price
                // unchanged.
                et_price.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (et_price.hasFocus()) {
                            GoodsInfo info = (GoodsInfo) itemView.getTag();
                            String orginPrice = info.untax_price;
                            double price;
                            try {
                                price = Double.parseDouble(isEmpty(editable) ? "0" : editable.toString().trim());
                            } catch (NumberFormatException e) {
                                return;
                            }
                            if (isEmpty(editable)) {
                                info.untax_price = "0";
                            } else {
                                info.untax_price = editable.toString().trim();
                            }
                            double diff = price - Double.parseDouble(orginPrice);
                            sum += diff * info.product_num;

                            tv_sum.setText(getString(R.string.kdb_sum, price * info.product_num));
                            tv_price.setText(StringUtil.changTVsize(String.format("¥%.2f", sum), 0.857f));
                        }
                    }
                });
                // Unlike the price watcher, this one also runs on bind and payload updates. Empty
                // text is skipped, so clearing the field keeps the last quantity.
                et_number.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (!isEmpty(editable)) {
                            GoodsInfo info = (GoodsInfo) itemView.getTag();
                            info.product_num = Integer.parseInt(editable.toString().trim());
                            double price = Double.parseDouble(info.untax_price);
                            tv_sum.setText(getString(R.string.kdb_sum, price * info.product_num));
                            total_num = 0;
                            sum = 0;
                            for (GoodsInfo model : list) {
                                total_num = total_num + model.product_num;
                                sum = (float) (sum+model.product_num * Double.parseDouble(model.untax_price));
                            }
                            tv_price.setText(StringUtil.changTVsize(String.format("¥%.2f", sum), 0.857f));
                            tv_detail.setText(String.format("%d种%d件", getItemCount(), total_num));
                        }
                    }
                });

                // After a confirmed delete, the map is kept in line with the new positions: the
                // removed id is dropped and each stored position above it moves down by one. For
                // example, removing row 1 of [A, B, C] moves C from 2 to 1. The totals lose the
                // removed line's quantity times its price.
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        DialogHelper.show(itemView.getContext(), "确定要删除此商品吗?", "确定", "取消", new DialogHelper.DialogHelperCallback() {
                            @Override
                            public void onConfirm() {
                                // The position is read when the dialog is confirmed, not when the
                                // row was pressed.
                                int position = getAdapterPosition();
                                GoodsInfo info = list.remove(position);
                                notifyItemRemoved(position);
                                map.remove(info.id);
                                for (Map.Entry<String, Integer> entry : map.entrySet()) {
                                    if (entry.getValue() > position) {
                                        entry.setValue(entry.getValue() - 1);
                                    }
                                }

                                total_num = total_num - info.product_num;
                                sum = (float) (sum-info.product_num * Double.parseDouble(info.untax_price));
                                tv_price.setText(StringUtil.changTVsize(String.format("¥%.2f", sum), 0.857f));
                                tv_detail.setText(String.format("%d种%d件", getItemCount(), total_num));
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        return true;
                    }
                });
            }

            /**
             * Minus and plus only write the quantity text after requesting focus, and the number
             * watcher then stores the value and recomputes the totals. Minus stops at 1.
             */
            @Override
            public void onClick(View v) {

                GoodsInfo info = (GoodsInfo) itemView.getTag();
                switch (v.getId()) {
                    case R.id.iv_minus:
                        if (info.product_num > 1) {
                            et_number.requestFocus();
                            et_number.setText(String.valueOf(info.product_num - 1));
                        } else {
                            ToastUtil.getInstance().show("不能再减小了");
                        }
                        break;
                    case R.id.iv_plus:
                        et_number.requestFocus();
                        et_number.setText(String.valueOf(info.product_num + 1));
                        break;
                    case R.id.et_number:
                        // Tapping the quantity opens an SKU popup for the product. Confirming
                        // stores the SKU data and their total quantity, and the text update
                        // refreshes the totals.
                        ChooseSKUPopupWindow window = new ChooseSKUPopupWindow(BillActivity.this, info.product_id);
                        window.setYesOnclickListener((dataBeans, totalNum) -> {
                            info.setSku_data(dataBeans);
                            info.product_num = totalNum;
                            et_number.setText("" + totalNum);
                        });

                        window.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                        break;
                }
            }

            @Override
            public void bindData(Object object) {
                // The tag is set first because the watchers and click handlers read the line from
                // it.
                itemView.setTag(object);
                GoodsInfo info = (GoodsInfo) object;
                // product_name is shown when present, otherwise name. An empty or "0" price is
                // shown as 0.
                if (info.product_name != null)
                    tv_name.setText(info.product_name);
                else
                    tv_name.setText(info.name);
                if (info.untax_price.equals("0") || StringUtil.isEmpty(info.untax_price))
                    et_price.setText("0");
                else
                    et_price.setText(info.untax_price);

                // A line with SKUs takes the sum of the SKU quantities, replacing any value set
                // before the bind; a line without SKUs keeps its own quantity.
                if (info.getSku_data() != null) {
                    int product_num = 0;
                    for (int i = 0; i < info.getSku_data().size(); i++) {
                        product_num += info.getSku_data().get(i).getProduct_num();
                    }
                    info.product_num = product_num;
                }

                // The row total uses the quantity after SKU summing, times the unit price.
                et_number.setText(String.valueOf(info.product_num));
                tv_sum.setText(getString(R.string.kdb_sum, info.product_num * Double.parseDouble(info.untax_price)));
                // The image is the first product image if any, then defaultImg, then a placeholder
                // drawable.
                if (info.product_imgs != null && info.product_imgs.size() > 0) {
                    ImageLoaderImpl.getInstance().display(info.product_imgs.get(0).img, iv_image);
                } else {
                    if (!StringUtil.isEmpty(info.defaultImg)) {
                        ImageLoaderImpl.getInstance().display(info.defaultImg, iv_image);
                    } else {
                        ImageLoaderImpl.getInstance().display(R.drawable.shape_default_bg, iv_image);
                    }
                }
            }
        }
    }
    /**
     * Current page of the past-products list: reset to 1 by refresh and raised by load-more.
     */
    private int page=1;
    /**
     * appendNextPage is true only during a load-more request. It tells the response handler to append
     * rather than replace, and is cleared once that response arrives.
     */
    private boolean appendNextPage=false;

    // 历史商品 ---------------------------------------------
    private void getProductMessage(String customer_id, int page) {
        // Fetches one page of the customer's previously bought products by GET, with customer_id,
        // page and token in the query string. The page parameter hides the field of the same name,
        // so callers pass the page explicitly.
        String url = String.format("%s?customer_id=%s&page=%s&token=%s",
                KdbAPI.GET_CUSTOMER_LAST_BUY_PRODUCTS, customer_id,
                page,
                UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<GoodMessageResponse1>>() {

            @Override
            public void onError(int errCode, String msg) {
                loading(false);
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(List<GoodMessageResponse1> response) {
                loading(false);
                // A null response leaves the drawer unchanged. Both branches clear the flag, so
                // the next response replaces the list unless loadMore sets the flag again.
                if (response != null) {
                    if(appendNextPage && godownAdapter != null){
                        appendNextPage=false;
                        // Appending uses the existing adapter; without one, the page is shown in
                        // a new adapter.
                        godownAdapter.addData(response);
                    }else{
                        appendNextPage=false;
                        godownAdapter = new GodownAdapter(BillActivity.this, response);
                        mList.setAdapter(godownAdapter);
                    }
                }
            }
        });
    }
}
