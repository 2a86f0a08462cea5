/*
 * Holds a small event value: an int code taken from the constants below, plus an optional payload.
 * The two create factories build instances, with or without a payload.
 */
package com.norvavel.sxyx.util;

public final class EventCenter {
    /**
     * The codes are plain ints with no enum behind them, so a new code has to use a number that is
     * not already taken.
     */
    public static final int EVENT_PUBLISH_DEMAND_SUCCESS = 0; //采购发布成功
    public static final int EVENT_PUBLISH_SUPPLY_SUCCESS = 1; //供应发布成功
    public static final int EVENT_ADD_GOODS_SUCCESS = 2;  //添加货源成功
    public static final int EVENT_REFRESH_HEAD = 3; //更新或者登录成功,刷新首页头部
    public static final int EVENT_CLOSE_DEMAND = 4;  // 关闭我的采购界面
    public static final int EVENT_CLOSE_SUPPLY = 5; // 关闭我的供应界面
    public static final int EVENT_DELETE_GOODS = 6; // 删除货源列表界面
    public static final int EVENT_PUBLISH_SERVICE_SUCCESS = 7; //服务发布成功
    public static final int EVENT_CLOSE_SERVICE = 8; // 关闭我的服务界面
    public static final int EVENT_ADD_SHOP = 9;
    public static final int EVENT_EDIT_SHOP = 10;
    public static final int EVENT_ADD_CUSTOMER = 11;    //新增\编辑顾客
    public static final int EVENT_MYPURCHASE_ADD_GOODS = 12;
    public static final int EVENT_MYPURCHASE_EDIT_GOODS = 13;
    public static final int EVENT_PUBLISH_NEWS = 14; //发布动态
    public static final int EVENT_RECEIVE_PUSH_MESSAGE = 15;    //极光推送
    public static final int EVENT_HOME_REFRESH = 16; //刷新首页列表
    public static final int EVENT_UPDATE_USERNAME = 17;    //获取详情成功
    public static final int EVENT_CHANGE_FAVOURITE = 18; //添加或者取消关注成功后通知刷新"我的供应"必须刷新我的采购
    public static final int EVENT_SELECT_HOME = 19; //选择首页tab
    public static final int EVENT_SWITCH_LANGUAGE = 20; //切换语言
    public static final int UPDATE_UNREAD_MESSAGE_COUNT = 21; //环信消息数量

    public static final int SYSTEM_RC_MESSAGE=22;   //系统消息

    public static final int EVENT_LOGIN = 23; //登录成功

    public static final int EVENT_ADD_ORDER = 24; //新增订单
    public static final int EVENT_ADD_EDIT_GOODS = 25;

    public static final int EVENT_KDB_ADD_CUSTOMER = 26; // 新增客户
    public static final int EVENT_KDB_EDIT_CUSTOMER = 27; // 编辑客户
    public static final int EVENT_KDB_ADD_EDIT_CUSTOMER = 28; // 新增编辑客户
    public static final int EVENT_KDB_CUSTOMER_CLICK = 29; // 点击客户列表
    public static final int EVENT_KDB_SUPPLIER_CLICK = 30; // 点击供应商列表

    public static final int EVENT_UPDATE_JOB = 31; //编辑职位

    public static final int EVENT_UPDATE_INTRODUCE = 32; //编辑简介

    public static final int EVENT_UNREAD_COUNT = 33; //未读消息数

    public static final int EVENT_DEL_ORDER_CUSTOMER = 34; //删除客户订单号
    public static final int EVENT_DEL_ORDER_LOGISTICS = 35; //删除物流单号
    public static final int EVENT_DEL_ORDER_SUPPLY = 36; //删除供应单号
    public static final int EVENT_ADD_ORDER_SUCCESS = 37; // 发布订单成功
    public static final int EVENT_UPDATE_BANK = 38;

    public static final int EVENT_ADD_INTENTION_ORDER = 39; //新增意向单
    public static final int EVENT_ADD_RECEIPT_ORDER = 40; //新增收款单
    public static final int EVENT_UPDATE_RECEIPT_ORDER = 41; //改变收款后发出改变

    /**
     * Numbering jumps from 41 to 51, so the codes cannot be used as dense array indexes.
     */
    public static final int EVENT_ADDTYPE = 51; //添加铺货/代发类型变量通知

    public static final int EVENT_SC_DETAIL_UPDATA = 52;    //商超进入编辑

    public static final int EVENT_SC_DELECT_ORDER = 53; //删除订单

    public static final int EVENT_PAYSUCCESS = 54; //支付成功
    public static final int EVENT_PAYFAIL = 55; //支付失败
    public static final int EVENT_SC_ORDER_STATUS_CHANGE = 56; //更改订单状态

    /**
     * Public and mutable, so whoever holds the event can change the code or the payload after it
     * is built.
     */
    public int type;
    /**
     * Payload of any type; any reader has to cast it to the type that goes with its code, and it
     * is null when the event was built by create(int).
     */
    public Object arg;

    public EventCenter(int type, Object arg) {
        this.type = type;
        this.arg = arg;
    }

    /**
     * Same as calling the two-argument factory with a null payload.
     */
    public static EventCenter create(int type) {
        return new EventCenter(type, null);
    }

    public static EventCenter create(int type, final Object arg) {
        return new EventCenter(type, arg);
    }

    @Override
    public String toString() {
        // String concatenation turns a null arg into the text null, so this never throws for a
        // missing payload.
        return "EventCenter{" +
                "type=" + type +
                ", arg=" + arg +
                '}';
    }
}
