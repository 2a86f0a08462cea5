/*
 * Holds every server address the app calls, as String constants built once when the interface is
 * initialized. The isTest flag picks a test or production base for each of four hosts and for the
 * headline page. Almost every endpoint is then HOST joined with a path ending in .do, and a few
 * use SUMSOAR_HOST. The share and page links are fixed web addresses that callers complete with an
 * id. Nothing here sends requests; callers read a constant and hand it to their HTTP code.
 */
package com.norvavel.sxyx.http;

/**
 * Fields in an interface are implicitly public, static and final, so each constant is read as
 * WebAPI.NAME and cannot be reassigned.
 */
public interface WebAPI {
    String CSS = "http://www.portal.example/pc/css/appheadline.css";
    /**
     * The caller appends the item id after the trailing id=. Because the route sits after '#', the
     * id lives in the URL fragment, which a browser keeps on the client and does not send in the
     * HTTP request.
     */
    String NEWS = "http://m.portal.example/#/share/newsdetail?id=";
    String PROMOTION = "http://m.portal.example/#/promotion";
    /**
     * This and the next three share links follow the NEWS pattern: each ends with id= and expects
     * the id concatenated directly, with no encoding done here.
     */
    String SHARE_ITEMS_WANTED = "http://m.portal.example/#/share/buyproduct?id=";
    String SHARE_PROVIDE_SERVICE = "http://m.portal.example/#/share/servicedelivery?id=";
    String SHARE_SERVICE_NEEDS = "http://m.portal.example/#/share/serviceneeds?id=";
    String SHARE_SUPPLY_PROVIDE = "http://m.portal.example/#/share/productsupply?id=";
    /**
     * The image base ends with '/' and, unlike the hosts below, is the same whether or not isTest
     * is set.
     */
    String UPLOAD_IMAGE = "http://img.platform.example/";
    /**
     * Switches between test and production servers. It is a boxed Boolean, unboxed in each ternary
     * below. Since it is not a compile-time constant, HOST and every string built from it are
     * computed at interface initialization rather than inlined into calling classes, so flipping
     * it only needs this interface recompiled.
     */
    Boolean isTest = false;
    /**
     * Endpoints below are formed by plain concatenation, HOST followed by a path that starts with
     * '/'. Whatever character the chosen branch ends with is therefore kept as is in every URL.
     */
    String HOST = isTest? "http://203.0.113.14:8081/hzxf" : "http://p.platform.example/hzxf/";//基础网络地址
    /**
     * KDB_HOST and SXT_HOST are chosen by the same flag, but no constant in this interface is
     * built from them.
     */
    String KDB_HOST = isTest? "http://203.0.113.14:815/" : "http://kdb.platform.example/";
    String SXT_HOST = isTest? "http://203.0.113.14:203/" : "http://trade.example/";
    /**
     * SUMSOAR_HOST has no trailing '/' in either branch; PAYMENTLIST, PAYMENTVIEW and UPLOAD_AUDIO
     * append a '/'-prefixed path with no .do suffix.
     */
    String SUMSOAR_HOST = isTest? "http://203.0.113.14:808" : "http://api.platform.example";
    /**
     * %s is the single format slot, so a formatter such as String.format must replace it with the
     * news id. Here the id is a query parameter, not part of a fragment.
     */
    String HEADLINA_WEB = isTest?"http://dev.portal.example/html/appNews.html?newsId=%s" : "http://www.portal.example/html/appNews.html?newsId=%s";//头条
    /**
     * First constant built from HOST. It has to follow HOST in the file, since interface fields
     * are initialized in textual order and referring to HOST earlier by simple name would not
     * compile.
     */
    String GETADVERTISEMENT = HOST + "/uc/getAdvertisement.do";//广告

    //登录相关
    String LOGIN = HOST + "/uc/v2/login.do";
    /**
     * Per the inline comments, GETLOGINVERIFYCODE requests the SMS code and this endpoint logs in
     * with it; both sit under /uc/v2 like LOGIN.
     */
    String VERCODE_LOGIN = HOST + "/uc/v2/vercode_login.do";//验证码登陆
    String GETLOGINVERIFYCODE = HOST + "/uc/v2/getLoginVerifyCode.do";//登陆获取验证码
    String REG = HOST + "/uc/v2/reg.do";//注册
    /**
     * Registration is split into requesting a code here, checking it with SUBMIT_VERCODE and
     * registering with REG. AUTH_REG and its neighbours under /authorize/v2 are a separate set of
     * paths for the same steps.
     */
    String GET_VERCODE = HOST + "/uc/v2/registerSMSVerification.do";//获取注册验证码
    String SUBMIT_VERCODE = HOST + "/uc/v2/checkCode.do";//注册提交验证码
    /**
     * These /uc paths have no v2 segment, unlike the login and registration paths above.
     */
    String CHANGEPASSWORD = HOST + "/uc/changePassword.do";
    String CHANGEUSERTYPE = HOST + "/uc/changeUserType.do";
    String GETBACKPASSWORD = HOST + "/uc/getBackPassword.do";//找回密码
    String GETBACKSMSVERIFICATION = HOST + "/uc/v2/getBackSMSVerification.do";//请求验证码
    /**
     * Shares its last segment with SALESGETSUPPLYMESS, which lives under /sales; only the path
     * prefix tells the two apart.
     */
    String GETSUPPLYMESS = HOST + "/uc/getSupplyMess.do";//供应链信息
    String ADDSUPPLYMESS = HOST + "/uc/addSupplyMess.do";
    String CHANGESUPPLYMESS = HOST + "/uc/changeSupplyMess.do";
    String GETBANNER = HOST + "/uc/getBanner.do";
    String GETALLAPPMESS = HOST + "/uc/getAllAppMess.do";
    String GETNOTREADMESSCOUNT = HOST + "/uc/getNotReadMessCount.do";
    String GETAPPVERSION = HOST + "/uc/getAppVersion.do";
    String GETUSERICON = HOST + "/uc/getUserIcon.do";
    String REFRESHUSERMESS = HOST + "/uc/refreshUserMess.do";
    String GETVIPPAGE = HOST + "/uc/getVIPPage.do";
    String UPDUSERNAME = HOST + "/uc/updUserName.do";
    String GETUSERMESSAGE = HOST + "/uc/getUserMessage.do";
    String SHAREQRCODE = HOST + "/uc/shareQRCode.do";

    //名片
    String GETSUPPLYBUSNIESSCARD = HOST +"/myBusniessCard/getSupplyBusniessCard.do";
    String ADDSUPPLYBUSNIESSCARD = HOST +"/myBusniessCard/addSupplyBusniessCard.do";
    String CHANGESUPPLYBUSNIESSCARD =HOST + "/myBusniessCard/changeSupplyBusniessCard.do";

    //首页
    String PUBLISHREQUIREMENT = HOST + "/homePage/toPublishRequirement.do";//发布需求
    String TOPUBLISHSUPPLY = HOST + "/homePage/toPublishSupply.do";//发布供货
    String SHOWREQUIRE = HOST + "/homePage/showRequire.do";//所有求购信息展示
    String SHOWSUPPLY = HOST + "/homePage/showSupply.do";//所有供应信息显示
    String SINGLEREQUIREMENTDETAIL = HOST + "/homePage/singleRequirementDetail.do";//求购需求详情
    String SUPPLYDETAIL = HOST + "/homePage/supplyDetail.do";//供货信息详情
    String HOMESERACH = HOST + "/homePage/searchMessForAPP.do";//首页搜索
    /**
     * Points at getNewCommonClassify, while HOTSEARCH further down points at getCommonClassify;
     * the two paths differ only by "New".
     */
    String HOMEHISTORYSERACH = HOST + "/homePage/getNewCommonClassify.do";//常用搜索

    //采购模块
    String GETCOMMODITYSTWO = HOST + "/purchase/getCommoditystwo.do";//根据一级商品类型获取二级商品类型

    //我的收货地址
    String GETADDRESS = HOST + "/address/getAddress.do";
    String ADDADDRESS = HOST + "/address/addAddress.do";
    String DELADDRESS = HOST + "/address/delAddress.do";

    //我的会员
    String GETALLMEMBERSMESS = HOST + "/member/getAllMembersMess.do";
    String GETMEMBERCARD = HOST + "/member/getMemberCards.do";

    //优选
    String GETPREFERPRODUCTS = HOST + "/prefer/getPreferProducts.do";
    String GETPRODUCTDETAIL = HOST + "/prefer/getProductDetail.do";
    //商品管理
    String ADDGOODS = HOST + "/goods/addGoods.do";
    String DELGOODS = HOST + "/goods/delGoods.do";
    String CHANGEGOODSGROUNDING = HOST + "/goods/changeGoodsGrounding.do";
    String GETPRODUCTSBYNAME = HOST + "/goods/getProductsByName.do";
    String GETPRODUCTTYPE = HOST + "/goods/getProductType.do";
    String GETPRODUCTCATEGORY = HOST + "/goods/getProductCategorys.do";
    String GETPRODUCTALLS = HOST + "/goods/getProductalls.do";
    String GETGOODSTYPE = HOST + "/goods/getGoodsType.do";

    //融云
    String UPDATELOGO = HOST + "/logo/updateLogo.do";
    String GETRONGYUNTOKEN = HOST + "/instantMessaging/getRongYunToken.do";

    //客服中心
    String GETCUSTOMERSERVICE = HOST + "/cs/getCustomerService.do";

    //我的需求
    String GETMYREQUIREMENT = HOST + "/myRequirement/getMyRequirement.do";
    String CLOSEREQUIREMENT = HOST + "/myRequirement/closeRequirement.do";
    //我的供货
    String GETMYSUPPLY = HOST + "/purchase/getMySupply.do";
    /**
     * Closing a supply goes through /purchase next to GETMYSUPPLY, while closing a requirement
     * above goes through /myRequirement.
     */
    String CLOSEMYSUPPLY = HOST + "/purchase/closeMySupply.do";
    //消息
    String GETMESSLIST = HOST + "/message/getMessList.do";
    String READMESS = HOST + "/message/readMess.do";
    /**
     * The path is delMessageList; DELMESSBYTYPE under /homePage is a separate endpoint that
     * deletes by type.
     */
    String DELMESSAGE = HOST + "/message/delMessageList.do";
    String READBATCHMESS = HOST + "/message/readBatchMessUpdate.do";
    //销售模块
    String GETSALESMATERIALS = HOST + "/sales/getSalesmaterials.do";
    String GETSALESCONTRACT = HOST + "/sales/getSalesContract.do";
    String GETSUPPLYMATERIALS = HOST + "/sales/getSupplymaterials.do";
    String SALESGETSUPPLYMESS = HOST + "/sales/getSupplyMess.do";
    String SHOWPRODUCTS = HOST + "/sales/showProducts.do";
    //物流
    String GETPORTS = HOST + "/port/getPorts.do";
    String GETSERVICES = HOST + "/service/getServices.do";
    String ADDSERVICE = HOST + "/service/addService.do";
    String GETSERVICEDETAIL = HOST + "/service/getServiceDetail.do";
    String GETMYSERVICES = HOST + "/service/getMyServices.do";
    String CLOSESERVICE = HOST + "/service/closeService.do";
    String GETSERVICETYPE = HOST + "/service/getServiceType.do";
    String GETSERVICESSUPPLY = HOST + "/service/getServicesSupply.do";
    String SUBSCRIBESERVICE = HOST + "/service/subscribeService.do";
    String GETONESERVICETYPE =HOST + "/service/getOneServiceType.do";

    //首页服务
    String SB_GETSERVICETYPE = HOST + "/service/getNewServiceTypeToApp.do";//热门分组
    /**
     * SB_GET_HOT_SERVICE and SB_GET_OTHER_HOT_SERVICE carry the same inline comment but point at
     * different paths, ending ToApp and ToPc respectively.
     */
    String SB_GET_HOT_SERVICE = HOST + "/service/getNewServicesToApp.do";//热门服务
    String SB_GET_OTHER_HOT_SERVICE = HOST + "/service/getNewServicesSupplyToPc.do";//热门服务

    //销售合同
    String GETSALESCONTRACTS = HOST + "/contract/getSalesContracts.do";
    //采购
    //首页
    String PURCHASEINDEX = HOST + "/purchase/purchaseIndex.do";
    //首页新版本
    String NEWPURCHASEINDEX = HOST + "/purchase/newPurchaseIndex.do";
    //三个入口
    String GETCLIENTS = HOST + "/purchase/getClients.do";//我的客户
    String GETCLIENTSDETIALS = HOST + "/purchase/getClientsDetials.do";//我的客户信息;
    String GETPRODUCTS = HOST + "/purchase/getProducts.do";//我的商品
    String GETPRODUCTDETAILS = HOST + "/purchase/getProductDetails.do";//我的商品详情
    String GETMYSHOPS = HOST + "/purchase/getMyShops.do";//我的店铺
    String GETSHOPTDETAIL = HOST + "/purchase/getShoptDetails.do";//我的店铺详情;
    //常用客户
    String GETMYOFTENCLIENTS = HOST + "/purchase/getMyOftenClients.do";
    //点击的客户
    String CLICKCLIENT = HOST + "/purchase/clickClient.do";
    //购物车
    String GETSHOPCARS = HOST + "/purchase/getShopCars.do";
    //添加到购物车
    String ADDSHOPCARS = HOST + "/purchase/addShopCars.do";
    /**
     * Distinct from ADDSHOPCARS above: this one posts to addToShopCart, the other to addShopCars.
     */
    String ADD_ALL_SHOP_2_CART = HOST + "/purchase/addToShopCart.do";
    //许愿列表
    String GETWISHLIST = HOST + "/purchase/getWishList.do";
    //心愿详情
    String GETWISHMESS = HOST + "/purchase/getWishMess.do";
    //添加心愿订单;
    String ADDWISHORDER = HOST + "/purchase/addWishOrder.do";
    //创建心愿
    String CREATEWISH = HOST + "/purchase/createwish.do";
    //移除愿望产品
    String REMOVEWISHPRODUCT = HOST + "/purchase/removeWishProduct.do";
    //移除购物车产品
    String REMOVESHOPCARS = HOST + "/purchase/removeShopCars.do";
    //创建订单
    String CREATORDER = HOST + "/purchase/creatOrder.do";
    //获取订单
    String GETORDER = HOST + "/purchase/getOrder.do";
    //获取订单详情;
    String GETORDERMESS = HOST + "/purchase/getOrderMess.do";
    //添加到心愿订单详情;
    String GETORDERPRODUCTMESS = HOST + "/purchase/getOrderProductMess.do";
    //删除心愿
    String DELWISHIORDER = HOST + "/purchase/delWishIOrder.do";
    //获取当天或本月目标店铺
    String GETTODAYORMONTHSHOP = HOST + "/purchase/getTodayAndMonthMyShops.do";
    //获取当天或本月目标商品
    String GETTODAYORMONTHGOODS = HOST + "/purchase/getTodayAndMonthProducts.do";
    //买家
    //产品
    String ADDPRODUCT = HOST + "/buyer/addProduct.do";
    String UPDATEPRODUCT = HOST + "/buyer/updateProduct.do";
    //客户
    String ADDCLIENT = HOST + "/buyer/addClient.do";
    String UPDATECLIENT = HOST + "/buyer/updateClient.do";
    //店铺
    String ADDSTORE = HOST + "/buyer/addStore.do";
    String UPDATESTORE = HOST + "/buyer/updateStore.do";

    String NAMEREPEAT = HOST + "/buyer/nameRepeat.do";//判断名字是否重复

    //认证登录
    String AUTHORIZE_LOGIN=HOST + "/authorize/v2/login.do";//认证登陆接口
    String SENTSMS = HOST + "/authorize/v2/sentSMS.do";//用户注册时发送验证码
    String AUTH_REG = HOST + "/authorize/v2/reg.do";//用户注册
    /**
     * UNBIND is the only /authorize path without the v2 segment.
     */
    String UNBIND = HOST + "/authorize/unbind.do";//解除绑定
    String AUTH_SUBMIT_VERCODE = HOST + "/authorize/v2/checkCode.do";//注册提交验证码

    //服务接口
    String GET_SERVICES = HOST+"/characteristicService/getServices.do";//获取服务页面的服务

    //首页
    String GETHOTPRODUCT = HOST + "/homePage/getHotProduct.do";//热门产品
    String GETHOMEREQURIEMENT = HOST + "/homePage/getHomeRequriement.do";//首页求购
    String GETHOMESERVICE = HOST + "/homePage/getHomeServices.do";//首页服务
    String GETHOMESUPPLYS = HOST + "/homePage/getHomeSupplys.do";//首页供应
    String GETNEWS = HOST + "/homePage/getNews.do";//首页热点新闻
    String GETHOMESERVICESREQUMENT = HOST + "/homePage/getHomeServicesRequment.do";
    //删除消息
    String DELMESSBYTYPE = HOST + "/homePage/delMessByType.do";
    //最新交易供货
    String TRADE_GOODS = HOST + "/homePage/showNewSupplyToPc.do";
    //线上实时展位，用户偏好展位商品
    String GETCLASSIFYAPP = HOST + "/homePage/getClassifyApp.do";
    //常用商品分类
    String SHOWNEWPRODUCTTYPE = HOST + "/homePage/showNewProductType.do";
    //首页最新求购
    String SHOWNEWPREQUIRETYPE = HOST + "/homePage/showNewRequireToPc.do";

    //物流信息查询
    String GETLOGISTICLIST = HOST + "/logistics/getLogisticList.do";

    //优选
    //综合信息
    //区域服务商
    String RECOMMEND_SERVICESSUPPLY = HOST + "/youxuan/getServicesSupply.do";
    /**
     * Each /youxuan listing here comes as a pair: the plain path, and the same path with a byAPP
     * suffix held in a constant ending _BYAPP.
     */
    String RECOMMEND_SERVICESSUPPLY_BYAPP = HOST + "/youxuan/getServicesSupplybyAPP.do";
    //区域服务需求
    String RECOMMEND_SERVICESREQUIRE = HOST + "/youxuan/getServicesRequire.do";
    String RECOMMEND_SERVICESREQUIRE_BYAPP = HOST + "/youxuan/getServicesRequirebyAPP.do";
    //求购需求
    String RECOMMEND_SHOWREQUIRE = HOST + "/youxuan/showRequire.do";
    String RECOMMEND_SHOWREQUIRE_BYAPP = HOST + "/youxuan/showRequirebyAPP.do";
    //供应信息
    String RECOMMEND_SHOWSUPPLY = HOST + "/youxuan/showSupply.do";
    String RECOMMEND_SHOWSUPPLY_BYAPP = HOST + "/youxuan/showSupplybyAPP.do";
    //服务需求详情
    String RECOMMEND_SERVICEDETAIL = HOST + "/youxuan/getServiceDetail.do";
    /**
     * RECOMMEND_ADDSERVICE and ADDSERVICE share the last segment addService.do but differ in
     * prefix, /youxuan versus /service.
     */
    String RECOMMEND_ADDSERVICE = HOST + "/youxuan/addService.do";
    //我的信息
    String GETMYSERVICEREQUIRE = HOST + "/youxuan/getMyServiceRequire.do";
    String CLOSESERVICEREQUIRE = HOST + "/youxuan/closeServiceRequire.do";
    String GETTOTALMESS = HOST + "/youxuan/getTotalMess.do";
    //新闻
    String GETUSERNEWSTYPE = HOST + "/news/getUserNewsType.do";//获取用户选择的新闻分类
    String GETUSERNEWS = HOST + "/news/getNews.do";//获取分类新闻
    String UPDUSERSELECTNEWSTYPE = HOST + "/news/updUserSelectNewsType.do";//更新用户选择分类
    String GETNEWDETAIL = HOST + "/news/getNewDetail.do";//获取新闻详情
    String PUBLISHNEWS = HOST + "/news/publishNews.do";//发表新闻
    String GETCOMMENT = HOST + "/news/getComments.do";//获取评论
    String ADDCOMMENT = HOST + "/news/addComments.do";//添加评论

    //我的图标
    String GETMYICON = HOST + "/myIcon/getMyIcon.do";
    String UPDMYICON = HOST + "/myIcon/updMyIcon.do";

    //经营数据统计
    String BUSINESSSTATISTICS = HOST + "/businessData/getBusinessDMYStatistics.do";//日、月、年经营数据统计
    String ALLBUSINESSSTATISTICS = HOST + "/businessData/getBusinessAllStatistics.do";//经营数据类型统计

    //APP用户数据统计
    String ALLUSERSTATISTICS = HOST + "/userData/getMainDataStatistics.do";//用户总数等基础数据
    String USERYEARSTATISTICS = HOST + "/userData/getYearIncreaseUsers.do";//近12月用户增长数据
    String USERMONTHSTATISTICS = HOST + "/userData/getMonthIncreaseUsers.do";//近30日用户增长数据
    String USERDAYSTATISTICS = HOST + "/userData/getDaliyIncreaseUsers.do";//今日用户增长数据
    String TODAYACTIVEUSERSTATISTICS = HOST + "/userData/getDailyActiveUser.do";//今日活跃用户
    String RECENTMONTHACTIVEUSERSTATISTICS = HOST + "/userData/getThirtyDayActiveUsers.do";//30日活跃用户
    String GETINCREASEUSERBYPLATFORM = HOST + "/userData/getIncreaseUserByPlatform.do";//按平台统计增长用户
    String GETACTIVEUSERBYPLATFORM = HOST + "/userData/getActiveUserByPlatform.do";//按平台统计活跃用户
    String STATISUSER = HOST + "/userData/statisAppUser.do";//地区统计（省）统计
    String GETREGIONALINFO = HOST + "/userData/getRegionalInfo.do";//地区统计（市）（县）地区信息
    String GETMODELINFO = HOST + "/userData/getModelInfo.do";

    //进销存数据分析
    String GETPURCHASETODAYDATA = HOST + "/purchaseData/getPurchaseTodaysData.do";//今日统计
    String GETDEPTSTAFFS = HOST + "/purchaseData/getDeptstaffs.do";//查询公司部门所有人员信息
    String SEARCHSTATISTICS = HOST + "/purchaseData/searchStatistics.do";//搜索进销存各类型统计数据
    String GETPURCHASEDETAIL = HOST + "/purchaseData/getDetails.do";//查看公司下某人所属各类型进销存单据信息

    //标签接口
    String GETUSERINTEREST = HOST + "/domain/getUserInterest.do";//获取用户兴趣
    String BINDINGUSERINTEREST = HOST + "/domain/bindingUserInterest.do";//绑定用户兴趣

    //收藏接口
    String ADDORCANCELCOLLECTION = HOST + "/collect/addOrCancelCollection.do";//添加/取消收藏
    String MYCOLLECTION = HOST + "/collect/getMyCollection.do";//我的收藏
    String CANCELCOLLECTIONS = HOST + "/collect/cancelBatChCollections.do";

    //视频上传
    String UPLOADVIDEO = HOST + "/video/uploadfile.do";

    /**
     * These two use SUMSOAR_HOST with no .do suffix, while GETUSERINFO right after goes back to
     * HOST.
     */
    String PAYMENTLIST = SUMSOAR_HOST + "/paymentlist";
    String PAYMENTVIEW = SUMSOAR_HOST + "/paymentview";//打款图片上传
    String GETUSERINFO = HOST + "/uc/getUserinfo.do";//用户信息
    //销售数据统计
    String GETSTATISTICALINFO=HOST + "/uc/getStatisticalInfo.do";//销量统计页面
    /**
     * Adds or changes the bound bank card; ADDUSERBANKINFO further down is a second, separate add
     * path under /uc.
     */
    String UPDATEUSERBANKINFO=HOST + "/uc/updateUserBankinfo.do";//修改,添加绑定银行卡

    //首页常用搜索关键字
    String HOTSEARCH = HOST + "/homePage/getCommonClassify.do";
    /**
     * The path is getShipInfo under /homePage; GETLOGISTICLIST above uses /logistics instead.
     */
    String GETSHIPCOMPANY = HOST + "/homePage/getShipInfo.do";//获取物流信息

    //发货管理
    String ORDERSUPPLYLIST = HOST+"/uc/getOrderList.do";//发货管理，单据
    /**
     * ORDERSUPPLYLIST lists the documents and ORDERSUPPLY shows one by its id; all three sit under
     * /uc rather than a separate shipping path.
     */
    String ORDERSUPPLY = HOST+"/uc/getOrderInfo.do";//单据id，显示详情
    String ORDERDEL = HOST+"/uc/getOrderDel.do";//发货管理，删除单据

    //录音
    String UPLOAD_AUDIO = SUMSOAR_HOST+"/uploadaudio";//录音上传
    /**
     * Audio upload above goes to SUMSOAR_HOST, while this update goes to a HOST path under /buyer.
     */
    String UPDATE_AUDIO = HOST+"/buyer/updateLuyinProduct.do";
    //默认图片
    String DEFAULT_PIC = HOST+"/uc/getDefaultPic.do";
    //我的优选信息
    String GETALLPUBLISH = HOST+"/youxuan/getUserAllPublish.do";//我的优选信息
    //技术服务
    String GETCONTACTSERVICE = HOST+"/uc/getContactService.do";//技术服务
    //实时汇率
    String GETREALTIMEEXCHANGERATE = HOST+"/homePage/getExchangeRate.do";//实时汇率

    //产品
    String GETPRODUCTLINE = HOST+"/buyer/getProductLine.do";//产品类型
    String GETCUSTOMERCHOICE = HOST+"/buyer/getCustomerChoice.do";//对方选择的价格区间

    //绑定银行卡
    String SELECTUSERBANKINFO=HOST+"/uc/selectUserBankinfo.do";//获取用户绑定的银行卡
    String ADDUSERBANKINFO=HOST+"/uc/addUserBankinfo.do";//添加账户绑定银行信息
    /**
     * Per its comment the delete is logical, so the path is an update, updateUserBankIsdel, rather
     * than a delete. REALTIMEEXCHANGERATE below and GETREALTIMEEXCHANGERATE above both concern
     * exchange rates but use different /homePage paths.
     */
    String DELECTUSERBANKINFO=HOST+"/uc/updateUserBankIsdel.do";//账户绑定银行逻辑删除

    //实时汇率
    String REALTIMEEXCHANGERATE=HOST+"/homePage/getRealTimeExchangeRate.do";//实时汇率

}
