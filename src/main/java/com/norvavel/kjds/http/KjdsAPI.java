/*
 * Holds the base host addresses and the endpoint URLs that the app's HTTP code requests. The
 * isTest flag picks between a test server and the production host for each base address, and every
 * endpoint is one of those bases with a path appended. Paths that end in a slash are prefixes, so
 * the caller appends an id or other segment; GETORDERDETAILSINFO and ORDERSCHANGE share the same
 * prefix, as do PUTEVALUTE and GETEVALUTE.
 */
package com.norvavel.kjds.http;

/**
 * As interface fields, every constant below is implicitly public, static and final.
 */
public interface KjdsAPI {

    /**
     * Because isTest is a boxed Boolean rather than a primitive, it is not a compile-time
     * constant, so HOST and the URLs built from it are computed when the interface is initialized
     * instead of being inlined into callers.
     */
    Boolean isTest = false;
    //图片服务器
    String UPLOAD_IMAGE = "http://img.mediasite.example/";
    //商城主机
    String HOST = isTest ? "http://203.0.113.14:202" : "http://shop.storefront.example";
    /**
     * SXT_HOST keeps a trailing slash while HOST and SXXY_HOST do not, so a path joined to it must
     * not start with one.
     */
    String SXT_HOST = isTest ? "http://203.0.113.14:203/" : "http://tradeportal.example/";
    //下单援助接口
    String SXXY_HOST = isTest ? "http://203.0.113.14:8081/hzxf": "http://p.mediasite.example/hzxf";
    //分享链接
    String SHARE_GOODS = isTest ? "http://mdev.storefront.example:8082/?from=singlemessage#/share/foreign?id=" : "http://m.storefront.example/?from=singlemessage#/share/foreign?id=";

    //下单
    String CREATEORDER = HOST + "/api/user/CreateOrder";
    //获取收藏列表
    String SHOPFAVORITE = HOST + "/favorite";
    //获取用户信息
    String GETUSERINFO = HOST + "/users";
    //获取广告
    String ADS = HOST + "/ads";
    //获取分类
    String TYPES = HOST + "/types";
    //获取商品列表
    String GETGOODSLIST = HOST + "/goods";
    //获取商品详情
    String GETGOODSINFO = HOST + "/goods/";
    //加入购物车
    String ADDSHOPCART = HOST + "/shopcar";
    //删除购物车
    String REMOVEGOOGS = HOST + "/shopcar/del";
    //调整购物车物品数量
    String ADJUSTGOOGS = HOST + "/shopcar/";
    //获取购物车物品数量
    String SHOPCARNUM = HOST + "/shopcar/create";
    //获取配置信息
    String CONFIG = HOST + "/config/";
    //获取收货地址列表
    String GETADDRESSLIST = HOST + "/address/";
    //设置收货地址为默认
    String ADDRESSDEFAULT = HOST + "/address/default";
    //搜索
    String SEARCHGOODS = HOST + "/search";
    //获取历史列表
    String GETFOOTPRINT = HOST + "/history";
    //删除历史记录
    String DELFOOTPRINT = HOST + "/history/del";
    //app生成订单
    String ORDERSCREATE = HOST + "/orders/create";
    //获取订单列表
    String ORDERS = HOST + "/orders";
    //针对单个订单的修改
    String ORDERSCHANGE = HOST + "/orders/";
    //获取支付宝加密参数
    String ALIPAY = HOST + "/alipay/";
    //获取微信加密参数
    String WXPAY = HOST + "/wxpay/";
    //获取订单详情
    String GETORDERDETAILSINFO = HOST + "/orders/";
    //上传评价
    String PUTEVALUTE = HOST + "/comment";
    //获取评价列表
    String GETEVALUTE = HOST + "/comment";
    //获取自己评价信息
    String GETSELFEVALUTE = HOST + "/comment/";
    //搜素关键字生成
    String SEARCHCREATE = HOST + "/search/create";
    //获取用户信息
    String GETSXXYUSERINFO = SXXY_HOST + "/homePage/userinfoByUserCenterId.do";
    //获取售后详情
    String PUTREASON = HOST + "/refund/";
    //获取售后列表
    String GETREFUNDORDER = HOST + "/refund";
    //patch自己信息
    String USERS = HOST + "/users";

}
