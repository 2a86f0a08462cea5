/*
 * Screen for adding or editing one shipping address. It is launched either with an AddressBean,
 * where null means a new address and non-null means edit, or with cart items from the order flow,
 * which starts a new address with the default switch on. In edit mode showInfo fills the fields
 * and the province, city and area picks from the bean. Otherwise those picks come from
 * AddressSelectHelper. A save sends a POST for a new address or a PUT carrying the id for an edit,
 * with region codes padded to six characters. del removes the address. Each successful save or
 * delete posts the have-address event and closes the screen.
 */
package com.norvavel.kjds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.DialogHelper;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kjds.R;
import com.norvavel.kjds.bean.AddressBean;
import com.norvavel.kjds.bean.ShoppingCartBean;
import com.norvavel.kjds.http.KjdsAPI;
import com.norvavel.kjds.utils.AddressSelectHelper;
import com.norvavel.kjds.utils.KJDSEventCenter;
import com.norvavel.kjds.utils.UIHelper;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class KJDSAddAddressAct extends BaseActivity implements View.OnClickListener {

    /**
     * Null means add mode; non-null means edit mode, which also shows the delete button and fills
     * the form.
     */
    private AddressBean addressBean;

    private EditText ed_consignee;
    private EditText ed_phone;
    private EditText ed_address_detail;
    private Switch switch1;
    private AddressSelectHelper helper;
    private TextView tv_right;
    private TextView tv_address;
    /**
     * Non-null only when launched through startToOrder; a non-empty list makes a save reopen order
     * confirmation.
     */
    private List<ShoppingCartBean.DataBean> selList;
    private TextView tv_del;

    public static void start(Context context, AddressBean bean) {
        Intent intent = new Intent(context, KJDSAddAddressAct.class);
        intent.putExtra("bean", bean);
        // FLAG_ACTIVITY_NEW_TASK lets these launchers start the screen from a context that is not
        // an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    public static void startToOrder(Context context, List<ShoppingCartBean.DataBean> list) {
        Intent intent = new Intent(context, KJDSAddAddressAct.class);
        // The cast requires the list passed in to be Serializable at runtime, or the cast throws.
        intent.putExtra("selList", (Serializable) list);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.act_kjds_add_address;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        addressBean = (AddressBean) getIntent().getSerializableExtra("bean");
        // The unchecked cast takes back the list that startToOrder stored; it is null for the
        // plain start launcher.
        selList = (List<ShoppingCartBean.DataBean>) getIntent().getSerializableExtra("selList");
        tv_right = (TextView) $(R.id.tv_right);
        tv_right.setText(R.string.kjds_save);
        tv_right.setVisibility(View.VISIBLE);
        tv_address = (TextView) $(R.id.tv_address);
        ed_consignee = (EditText) $(R.id.ed_consignee);
        ed_phone = (EditText) $(R.id.ed_phone);
        ed_address_detail = (EditText) $(R.id.ed_address_detail);
        switch1 = (Switch) $(R.id.switch1);
        // The address made from the order's offer is the default one, which the order screen reads.
        if (selList != null) switch1.setChecked(true);
        tv_del = (TextView) $(R.id.tv_del);
        // The delete button stays hidden in add mode, so del, which reads addressBean's id, is
        // reached only when editing.
        if (addressBean == null) {
            ((TextView) $(R.id.tv_title)).setText(R.string.kjds_address_add);
        } else {
            tv_del.setVisibility(View.VISIBLE);
            ((TextView) $(R.id.tv_title)).setText(R.string.kjds_address_edit);
            showInfo();
        }
        tv_del.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.rl_address).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Drops taps that follow each other too quickly, so a double tap cannot send a save or
        // delete twice.
        if (UIHelper.isFastDoubleClick()) return;
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_right) {
            saveAddress();
        } else if (id == R.id.rl_address) {
            // The keyboard is hidden first so it does not cover the region selector.
            UIHelper.hintKeyBoard(this);
            selectAddress();
        } else if (id == R.id.tv_del) {
            DialogHelper.show(this, R.string.sure_del, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                @Override
                public void onConfirm() {
                    del();
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }


    /**
     * province, city and area are set only by showInfo or by a pick in the selector; saving in add
     * mode before any pick opens the selector instead.
     */
    private void saveAddress() {
        if (province == null || city == null || area == null) {
            selectAddress();
            return;
        }
        // The loading state is cleared in each of the three callbacks below.
        loading(true);
        String url;
        if (addressBean == null) {//新增
            url = KjdsAPI.GETADDRESSLIST;
        } else {
            // Editing targets the list URL with the address id appended.
            url = KjdsAPI.GETADDRESSLIST + addressBean.getId();
        }
        HttpManager.Builder request = HttpManager.post(mContext)
                .url(url)
                .addParams("token", KJDSHomeAct.userToken)
                .addParams("province", addZeroForNum(province.code,6))
                .addParams("city", addZeroForNum(city.code,6))
                .addParams("town", addZeroForNum(area.code,6))
                .addParams("address", ed_address_detail.getText().toString().trim())
                .addParams("phone", ed_phone.getText().toString().trim())
                .addParams("consignee", ed_consignee.getText().toString().trim())
                .addParams("isdefault", switch1.isChecked() ? "1" : "0");

        HttpManager.ResponseCallbackWrapper<List<AddressBean>> callback = new HttpManager.ResponseCallbackWrapper<List<AddressBean>>() {
            @Override
            public void onSuccess(List<AddressBean> data) {
                loading(false);
                ToastUtil.getInstance().show(R.string.kjds_save_success);
                // A successful save with cart items reopens order confirmation; event 43 re-syncs
                // the default address before this screen closes.
                if (selList != null && selList.size() > 0) {//如果有购物车数据，代表是从提交订单页面跳转过来，再回到订单页
                    KJDSOrderSureAct.start(KJDSAddAddressAct.this, selList);
                }
                EventBus.getDefault().post(KJDSEventCenter.create(KJDSEventCenter.KJDS_EVENT_HAVE_ADDRESS));
                finish();
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(int code, String msg) {
                loading(false);
                ToastUtil.getInstance().show(msg);
            }
        };

        // New addresses go through exec and edits through execPut with an extra id parameter, on
        // the same builder built above.
        if (addressBean == null) {//新增
            request.exec(callback);
        } else {//编辑
            request.addParams("id", addressBean.getId())
                    .execPut(callback);
        }
    }

    private void del() {
        // Issues a delete on the list URL plus the address id, with the token as a parameter.
        HttpManager.post(mContext)
                .url(KjdsAPI.GETADDRESSLIST + addressBean.getId())
                .addParams("token", KJDSHomeAct.userToken)
                .execDel(new HttpManager.ResponseCallbackWrapper<List<AddressBean>>() {
                    @Override
                    public void onSuccess(List<AddressBean> data) {
                        loading(false);
                        ToastUtil.getInstance().show(R.string.kjds_del_success);
                        // Event 43 is posted on delete, as after a save.
                        EventBus.getDefault().post(KJDSEventCenter.create(KJDSEventCenter.KJDS_EVENT_HAVE_ADDRESS));
                        finish();
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        loading(false);
                        ToastUtil.getInstance().show(msg);
                    }
                });
    }

    /**
     * 按一定长度补位
     *
     * @param str
     * @param strLength
     * @return
     */
    public static String addZeroForNum(String str, int strLength) {
        // Appends '0' until the length reaches strLength: "4401" with 6 gives "440100". A string
        // already that long or longer comes back unchanged, and null throws.
        int strLen = str.length();
        while (strLen < strLength) {
            StringBuffer sb = new StringBuffer();
            sb.append(str).append("0");//末尾补0
            str = sb.toString();
            strLen = str.length();
        }
        return str;
    }


    /******* 地址选择相关 *******/
    private AddressSelectHelper.Province.Town province;
    private AddressSelectHelper.Province.Town city;
    private AddressSelectHelper.Province.Town area;

    /**
     * Builds the three Town objects from the bean's codes and names, so an edit can be saved
     * without picking the region again.
     */
    private void showInfo() {
        province = new AddressSelectHelper.Province.Town();
        city = new AddressSelectHelper.Province.Town();
        area = new AddressSelectHelper.Province.Town();

        province.name = addressBean.getProvince_name();
        province.code = addressBean.getProvince();
        city.name = addressBean.getCity_name();
        city.code = addressBean.getCity();
        area.name = addressBean.getTown_name();
        area.code = addressBean.getTown();

        ed_consignee.setText(addressBean.getConsignee());
        ed_phone.setText(addressBean.getPhone());
        // The names are joined with no separator, the same way the selector callback shows them.
        tv_address.setText(province.name
                + city.name
                + area.name);
        ed_address_detail.setText(addressBean.getAddress());
        switch1.setChecked(addressBean.getIsdefault()==1);
    }

    private void selectAddress() {
        // The helper is created on first use and reused for later picks.
        if (helper == null)
            helper = AddressSelectHelper.newInstance(this);

        helper.select(new AddressSelectHelper.OnSelectListener() {
            @Override
            public void onSelect(AddressSelectHelper.Province.Town province, AddressSelectHelper.Province.Town city, AddressSelectHelper.Province.Town area) {
                // A pick replaces all three levels at once, which is what saveAddress checks
                // before sending.
                KJDSAddAddressAct.this.province = province;
                KJDSAddAddressAct.this.city = city;
                KJDSAddAddressAct.this.area = area;
                tv_address.setText(KJDSAddAddressAct.this.province.name
                        + KJDSAddAddressAct.this.city.name
                        + KJDSAddAddressAct.this.area.name);
                Log.d("====-====", KJDSAddAddressAct.this.province.code+
                        "--"+ KJDSAddAddressAct.this.city.code+
                        "--"+ KJDSAddAddressAct.this.area.code);
            }
        });
    }
}
