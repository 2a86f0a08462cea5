/*
 * Collects the endpoints of one back end as string constants. Each is built by appending a path to
 * HOST, which is WebAPI.KDB_HOST followed by "index". Interface fields are implicitly public,
 * static and final, so callers read the complete URL directly and no request logic lives here. The
 * Chinese section comments group the constants by business area: suppliers, customers, products,
 * orders, stock entries, statistics and merchant orders.
 */
package com.norvavel.sxyx.http;

public interface KdbAPI {

    /**
     * Every path below starts with a slash, so it becomes a segment after "index"; for example,
     * UPLOAD_IMAGE resolves to KDB_HOST + "index/upload/index".
     */
    String HOST = WebAPI.KDB_HOST + "index";

    /**
     * 上传图片
     */
    String UPLOAD_IMAGE = HOST + "/upload/index";

    String HOME_STATISTICS = HOST + "/statistics/appindex";

    String GETTOKEN = HOST + "/account/loginByJwtToken";

    String USER_DETAIL = HOST + "/user/detail";
    String UPDATE_USER = HOST + "/user/update";

    //供货商
    String SUPPLIER_LIST = HOST + "/supplier/index";
    String ADD_SUPPLIER = HOST + "/supplier/save";
    String UPDATE_SUPPLIER = HOST + "/supplier/update";
    String DELETE_SUPPLIER = HOST + "/supplier/delete";
    String SUPPLIER_DETAIL = HOST + "/supplier/detail";
    String COMMON_SUPPLIER = HOST + "/supplier/commonly";
    String SUPPLIER_CLICK = HOST + "/supplier/click";

    //客户
    String CUSTOMER_LIST = HOST + "/customer/index";
    String CUSTOMER_ADDRESS_LIST = HOST + "/customer/customer_send_address_list";
    String ADD_CUSTOMER = HOST + "/customer/save";
    String UPDATE_CUSTOMER = HOST + "/customer/update";
    String CUSTOMER_DETAIL = HOST + "/customer/detail";
    String DELETE_CUSTOMER = HOST + "/customer/delete";
    String COMMON_CUSTOMER = HOST + "/customer/commonly";
    String CUSTOMER_CLICK = HOST + "/customer/click";

    //商品
    String ADD_PRODUCT = HOST + "/product/save";
    String UPDATE_PRODUCT = HOST + "/product/update";
    String PRODUCT_LIST = HOST + "/product/index";
    String INDEXPROCUCT = HOST + "/product/indexProcuct";
    String PRODUCT_DETAIL = HOST + "/product/detail";
    String PRODUCT_BARCODE = HOST + "/product/bcodeFind";
    String GETORDERQR = HOST + "/Qr/getOrderQr";
    String DELETE_PRODUCT = HOST + "/product/delete";
    String GETGOODSTYPE = HOST+"/productCategory/indexProductCategory";
    String ADDTYPE = HOST+"/productCategory/createProductCategoryByUser";
    String HOTSEARCH = HOST+"/product/hotSearch";
    String PUTAWAY = HOST+"/product/putAway";

    //常购商品
    String INDEXPRODUCTCOMMON = HOST+"/productCommon/indexProductCommon";

    //订单
    String ADD_ORDER = HOST + "/order/save";
    /**
     * Resolves to the same URL as GETCUSTOMERORDER further down. Changing one path does not change
     * the other, so callers of both must be checked.
     */
    String ORDER_LIST = HOST + "/order/index";
    String ORDER_DETAIL = HOST + "/order/detail";
    String DELETE_ORDER = HOST + "/order/delete";
    String SEND_ERP_ORDER = HOST + "/order/send_erp_order";
    String DELETE_ERP_ORDER = HOST + "/order/delete_erp_order";
    String GET_ORDER_NO = HOST + "/order/getOuterOrderNo";
    String ORDER_PREVIEW = HOST + "/order/viewPDF";
    /**
     * Sits under /customer, although it is grouped with the order endpoints.
     */
    String PRODUCTS_PRICE_BY_CUSTOMER = HOST + "/customer/last_products_price_by_customer_name";
    String GET_CUSTOMER_LAST_BUY_PRODUCTS = HOST + "/order/get_customer_last_buy_products";

    //进货商品
    String GET_GOOD_SKU = HOST + "/product/get_sku_data";

    //入库订单
    String GET_PURCHASE_ORDER_NO = HOST + "/stock/getEnterOrderNo";
    String PURCHASE_ORDER_LIST = HOST + "/stock/index";
    String ADD_PURCHASE_ORDER = HOST + "/stock/in";
    String DELETE_PURCHASE_ORDER = HOST + "/stock/delete";
    String UPDATE_PURCHASE_ORDER = HOST + "/stock/save";
    String PURCHASE_ORDER_DETAIL = HOST + "/stock/detail";

    //统计
    //商品统计
    String STATISTICS_GOODS = HOST + "/statistics/products";
    //订单统计
    String STATISTICS_ORDERS = HOST + "/statistics/orders";
    //客户统计
    String STATISTICS_CUSTOMERS = HOST + "/statistics/customers";


    //商户管理
    //商户列表
    String INDEXMERCHANT = HOST + "/Merchant/indexMerchant";
    //商户详情
    String DETAILMERCHANT = HOST + "/Merchant/Merchant/detailMerchant";
    //获取订单列表
    String GETORDERLIST =HOST+ "/order/indexCustomer";
    //删除订单
    String DELETEORDERBYID =HOST+ "/order/customerOrderDelete";
    //添加订单
    String ADDORDER =HOST+ "/order/customerOrderSave";
    //订单详情
    String GETORDERDETAILS =HOST+ "/order/detailCustomer";
    //客户获取已发订单信息
    String GETCUSTOMERORDER =HOST+"/order/index";
    /**
     * Same URL as ORDER_DETAIL above; the two constants are defined independently.
     */
    String GETMERCHANTORDERDETAIL =HOST+"/order/detail";
    //退款
    String POSTREFUNDSAVE =HOST+ "/order/customerOrderRefundSave";
    //确认收货
    String CONFIRMGOODS = HOST+"/order/getGoodsByUser";
    //检测订单是否正在退款中
    String CHECKORDER = HOST+"/order/checkOrderRefund";
    //修改订单
    String CUSTOMERORDERCHANGESAVE = HOST+"/order/customerOrderChangeSave";
    //获取个人钱包余额以及冻结余额
    String GETUSERCURRENCY = HOST+"/user/getUserCurrency";
    //余额支付
    String BALANCEPAY = HOST+"/order/pay";
    //支付
    String PAY = HOST+"/order/payAliWxPay";
    //商户发货
    String SEND = HOST+"/order/sellerOrderSend";
    //商户数据统计
    String GETSTATISTICS = HOST+"/order/statisticsToday";
    /**
     * These four endpoints share the /listing path and have no section comment of their own.
     */
    String SHOPMANAGEMENT = HOST+"/listing/index";
    String SHOPMANAGEMENTADD = HOST+"/listing/add";
    String SHOPMANAGEMENTREAD = HOST+"/listing/shop_change";
    String SHOPMANAGEMENTDELETE = HOST+"/listing/delete";
}
