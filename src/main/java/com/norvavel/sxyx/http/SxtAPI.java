/*
 * Lists the endpoints of a second back end as string constants, most formed by appending a path to
 * HOST, which equals WebAPI.SXT_HOST. As interface fields they are implicitly public, static and
 * final, so callers read the complete URL directly and no request logic lives here.
 */
package com.norvavel.sxyx.http;

public interface SxtAPI {

    String HOST = WebAPI.SXT_HOST;
    /**
     * 获取app 各个模块参数
     */
    String GETFUNCTIONOPEN = WebAPI.HOST + "/uc/getFunctionOpen.do";
    /**
     * 上传图片
     */
    String UPLOAD_IMAGE = HOST + "/UploadFiles";
    /**
     * 获得身份证类型
     */
    String GETIDENTITYTYPES = HOST + "/IdentityTypes";
    /**
     * 获得繁体中国的省会城市
     */
    String STATES = HOST + "/States";
    /**
     * 新增商户
     */
    String MERCHANTRECORDS = HOST + "/MerchantRecords";
    /**
     * 修改或更新商户
     */
    String MERCHANTRECORDUPDATES = HOST + "/MerchantRecordUpdates";
    /**
     * 新增海外仓库
     */
    String OVERSEASRECORDS = HOST + "/OverseasRecords";
    /**
     * 修改或更新海外仓库
     */
    String OVERSEASRECORDUPDATES = HOST + "/OverseasRecordUpdates";
    /**
     *得到公司的名称
     */
    String COMPANYNAMES = HOST + "/CompanyNames";
    /**
     * 获取用戶下的額度
     */
    String QUOTAS = HOST + "/Quotas";
    /**
     *增加额度
     */
    String ADDQUOTAS = HOST + "/AddQuotas";
    /**
     * 结汇--选择银行
     */
    String ADDBANKS = HOST + "/AddBanks";
    /**
     * 获取换汇--选择银行
     */
    String EXCHANGEBANKS = HOST + "/ExchangeBanks";
    /**
     * 获取换汇--选择人民币的账户
     */
    String EXCHANGECURRENTS = HOST + "/ExchangeCurrents";
    /**
     * 获取出金--选择银行的账户
     */
    String BANKACCOUNTS = HOST + "/BankAccounts";
    /**
     * 结汇
     */
    String SETTLEMENTEXCHANGES = HOST + "/SettlementExchanges";
    String DELEXCHANGES = HOST + "/DelExchanges";
    /**
     * 获取商家的公司名称
     */
    String GETCOMPANYS = HOST + "/getCompanys";
    /**
     * 获得汇率
     */
    String RATES = HOST + "/Rates";
    /**
     * 销售订单详情
     */
    String GETORDERS = HOST + "/getOrders/";
    /**
     * 获取客戶订单類型
     */
    String GETUSERTYPES = HOST + "/getUserTypes";
    /**
     * 线下转账
     */
    String POSTEXCHANGEAUDITS = HOST + "/exchangeAudits";
    /**
     * 获取入仓单搜索
     */
    String GETRECEIPTORDERLIST = HOST + "/getOrders";
    /**
     * 获取入仓订单類型
     */
    String GETORDERTYPES = HOST + "/getOrderTypes";
    /**
     * 上传图片
     */
    String UPLOADIMAGE = HOST + "UploadMoreFiles";
    /**
     * 添加订单
     */
    String POSTNEWORDERS = HOST + "/getOrders";
    /**
     * 获取订单详情
     */
    String GETORDERDETAILS = HOST + "/getOrders/";
    /**
     * 修改订单
     */
    String UPDATEINFO = HOST + "/getOrders/";

}
