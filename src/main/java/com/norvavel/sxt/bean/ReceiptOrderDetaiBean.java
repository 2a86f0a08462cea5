/*
 * A serializable record of one receipt order's details, filled field by field through setters and
 * made up mostly of strings plus a few int codes. Five int codes (order type, declaration status,
 * declare type, is_shouqi and status) each have a companion method that takes an Android Context
 * and turns the code into a string resource. Each of these returns an empty string for any value
 * it does not map. The plain getters still return the raw ints, so display code calls the string
 * methods while logic compares the numbers. Some fields sit after their accessors, which Java
 * allows, so declaration order means nothing.
 */
package com.norvavel.sxt.bean;

import android.content.Context;

import com.norvavel.sxt.R;

import java.io.Serializable;

public class ReceiptOrderDetaiBean implements Serializable {

    //合同号
    private String contract;
    public void setContract(String contract) {
        this.contract = contract;
    }
    public String getContract() {
        return contract;
    }

    private String contract_pic;
    public void setContract_pic(String contract_pic) {
        this.contract_pic = contract_pic;
    }
    public String getContract_pic() {
        return contract_pic;
    }

    private String pre_declar_doc;

    public String getPre_declar_doc() {
        return pre_declar_doc;
    }

    public void setPre_declar_doc(String pre_declar_doc) {
        this.pre_declar_doc = pre_declar_doc;
    }

    //代理提单
    private String lading_bill;
    public void setLading_bill(String lading_bill) {
        this.lading_bill = lading_bill;
    }
    public String getLading_bill() {
        return lading_bill;
    }

    //完整转单编号
    private String complete_code;
    public void setComplete_code(String complete_code) {
        this.complete_code = complete_code;
    }
    public String getComplete_code() {
        return complete_code;
    }

    //申报状态编号

    private int declaration_status;
    /**
     * The int default is 0, and getDeclaration_status_string maps 0, so a bean whose status was
     * never set still shows the label for 0 rather than an empty string.
     */
    public void setDeclaration_status(int declaration_status) {
        this.declaration_status = declaration_status;
    }
    public int getDeclaration_status() {
        return declaration_status;
    }

    private String declaration_code;
    public void setDeclaration_code(String declaration_code) {
        this.declaration_code = declaration_code;
    }
    public String getDeclaration_code() {
        return declaration_code;
    }


    //发货类型
    private int declare_type;
    /**
     * Only 0 and 1 get a label in getDeclare_type_string, and 0 is the default, so an unset
     * declare_type reads as the label for 0.
     */
    public void setDeclare_type(int declare_type) {
        this.declare_type = declare_type;
    }
    public int getDeclare_type() {
        return declare_type;
    }


    //提单号
    private String lading_code;
    public String getLading_code() {
        return lading_code;
    }
    public void setLading_code(String lading_code) {
        this.lading_code = lading_code;
    }

    //申报类型编号
    private String declare_type_name;
    /**
     * Stored as given, next to declare_type_name. Nothing here derives either name from the int
     * declare_type, so they can disagree with getDeclare_type_string.
     */
    private String declare_type_ename;

    public String getDeclare_type_name() {
        return declare_type_name;
    }

    public void setDeclare_type_name(String declare_type_name) {
        this.declare_type_name = declare_type_name;
    }

    public String getDeclare_type_ename() {
        return declare_type_ename;
    }

    public void setDeclare_type_ename(String declare_type_ename) {
        this.declare_type_ename = declare_type_ename;
    }

    //完税金额
    private int ws_money;

    //订单类型编号
    private int order_type;
    /**
     * Unlike the other coded fields, 0 has no label here: getOrder_type_string knows only 1 and 2,
     * so a default order_type shows as an empty string.
     */
    public void setOrder_type(int order_type) {
        this.order_type = order_type;
    }
    public int getOrder_type() {
        return order_type;
    }

    //订单类型
    private String order_type_name;

    private String order_type_ename;

    public String getOrder_type_name() {
        return order_type_name;
    }

    public void setOrder_type_name(String order_type_name) {
        this.order_type_name = order_type_name;
    }

    public String getOrder_type_ename() {
        return order_type_ename;
    }

    public void setOrder_type_ename(String order_type_ename) {
        this.order_type_ename = order_type_ename;
    }

    private String zhiding_order_code;
    public String getZhiding_order_code() {
        return zhiding_order_code;
    }

    public void setZhiding_order_code(String zhiding_order_code) {
        this.zhiding_order_code = zhiding_order_code;
    }

    private String shangjian_order_code;
    public String getShangjian_order_code() {
        return shangjian_order_code;
    }

    public void setShangjian_order_code(String shangjian_order_code) {
        this.shangjian_order_code = shangjian_order_code;
    }


    public String getDeclare_port() {
        return declare_port;
    }

    public void setDeclare_port(String declare_port) {
        this.declare_port = declare_port;
    }

    private String declare_port;
    public String getAims_contry() {
        return aims_contry;
    }

    public void setAims_contry(String aims_contry) {
        this.aims_contry = aims_contry;
    }

    private String aims_contry;


    //贸易类型编号
    private String trade_order_type;
    /**
     * The trade type code is a String, unlike the int order and declare codes, and it has no label
     * method, so these name fields are the only text for it.
     */
    private String trade_order_type_name;
    private String rade_order_type_ename;

    public String getTrade_order_type_name() {
        return trade_order_type_name;
    }

    public void setTrade_order_type_name(String trade_order_type_name) {
        this.trade_order_type_name = trade_order_type_name;
    }

    public String getRade_order_type_ename() {
        return rade_order_type_ename;
    }

    public void setRade_order_type_ename(String rade_order_type_ename) {
        this.rade_order_type_ename = rade_order_type_ename;
    }

    public String getWhole_huo_price() {
        return whole_huo_price;
    }

    public void setWhole_huo_price(String whole_huo_price) {
        this.whole_huo_price = whole_huo_price;
    }

    /**
     * Price and currency are kept as separate strings with no parsing or formatting, so combining
     * them for display is left to callers.
     */
    private String whole_huo_price;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    private String currency;

    //是否收汇编号
    private int is_shouqi;

    public int getIs_shouqi() {
        return is_shouqi;
    }

    public void setIs_shouqi(int is_shouqi) {
        this.is_shouqi = is_shouqi;
    }

    //转单金额
    private String link_money;

    public String getLink_money() {
        return link_money;
    }

    public void setLink_money(String link_money) {
        this.link_money = link_money;
    }

    //商检编号
    private int status;
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    //创建时间
    private String create_time;
    public String getCreate_time() {
        return create_time;
    }
    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * ws_money is a whole int, while link_money and whole_huo_price are strings, so each amount
     * needs its own formatting.
     */
    public int getWs_money() {
        return ws_money;
    }
    public void setWs_money(int ws_money) {
        this.ws_money = ws_money;
    }

    /**
     * Checks 1, then 2, and returns the matching resource. Any other value, including the default
     * 0, returns an empty string without touching mContext, so a null Context only fails for
     * mapped values.
     */
    public String getOrder_type_string(Context mContext){
        if(order_type==1)return mContext.getString(R.string.sxt_order_type_1);
        if(order_type==2)return mContext.getString(R.string.sxt_order_type_2);
        return "";
    }

    /**
     * Tested in the order 0, 1, 2. A status of 2 fails the first two tests and returns the third
     * resource, while 3 or -1 falls through to an empty string.
     */
    public String getDeclaration_status_string(Context mContext){
        if(declaration_status==0)return mContext.getString(R.string.sxt_declaration_type_0);
        if(declaration_status==1)return mContext.getString(R.string.sxt_declaration_type_1);
        if(declaration_status==2)return mContext.getString(R.string.sxt_declaration_type_2);
        return "";
    }

    public String getDeclare_type_string(Context mContext){
        if(declare_type==0)return mContext.getString(R.string.sxt_declare_type_0);
        if(declare_type==1)return mContext.getString(R.string.sxt_declare_type_1);
        return "";
    }

    /**
     * Maps only 0 and 1 of is_shouqi; any other value returns an empty string rather than
     * throwing.
     */
    public String getIs_shouqi_string(Context mContext){
        if(is_shouqi==0)return mContext.getString(R.string.sxt_shouqi_0);
        if(is_shouqi==1)return mContext.getString(R.string.sxt_shouqi_1);
        return "";
    }

    /**
     * Covers status 0 through 4 with one resource each. For example, status 4 fails four tests
     * before matching, and 5 returns an empty string.
     */
    public String getStatus_string(Context mContext){
        if(status==0)return mContext.getString(R.string.sxt_status_0);
        if(status==1)return mContext.getString(R.string.sxt_status_1);
        if(status==2)return mContext.getString(R.string.sxt_status_2);
        if(status==3)return mContext.getString(R.string.sxt_status_3);
        if(status==4)return mContext.getString(R.string.sxt_status_4);
        return "";
    }

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTrade_order_type() {
        return trade_order_type;
    }

    public void setTrade_order_type(String trade_order_type) {
        this.trade_order_type = trade_order_type;
    }
}
