/*
 * Models the reply to a single logistics order detail request: LogisticsDetailsResponse extends
 * BaseResponse and carries one DetailInfo in data. DetailInfo is a flat record of public String
 * fields with no behaviour of its own. Its fields cover the parties, ports, vessel dates, customs
 * and inspection milestones, fees, profit figures and status flags of one order, and most have
 * their source type noted beside them. Nothing here parses, checks or converts a value, so callers
 * read the fields directly. The only method, toString, renders all of them in declaration order.
 */
package com.norvavel.sxyx.bean;

/**
 * 物流详情
 */
public class LogisticsDetailsResponse extends BaseResponse {

    /**
     * Holds a single DetailInfo rather than a list, unlike LogisticsResponse, whose data wraps a
     * list of LogisticsInfo one level deeper. Nothing in this class assigns it, so it stays null
     * until something sets it, and code reading detail fields should check it first. It is not
     * covered by DetailInfo.toString, which prints only the inner record.
     */
    public DetailInfo data;

    /**
     * Every field is a String even where the note beside it says long, int, Double, date or
     * datetime. For example, bnote_ucharges is noted as Double but holds text such as "120.5",
     * which must be parsed before any arithmetic, with null or non-numeric text handled by the
     * caller. Several notes repeat one label for different fields, such as the two profit lines
     * bnote_uprofits and bnote_urprofits, or the two fields labelled as actual departure date,
     * bnote_lportdate and bnote_fportdate. The field name, not the label, tells them apart. Names
     * use two prefixes, bnote_ and bonte_, and both must be spelled as they stand.
     */
    public static class DetailInfo {

        //订单ID	long
        public String bnote_id;

        //数量	long
        public String bnote_num;

        //客户编号	long
        public String bnote_cusid;

        //客户	String
        public String bnote_cus;

        //商品编号	long
        public String bnote_serviceid;

        //商品名称	String
        public String bnote_service;

        //采购订单	String
        public String bnote_orderid;

        //下单客户	String
        public String bnote_orderuser;

        //接单员工	long
        public String bnote_salesmanid;

        //接单人	String
        public String bnote_salesman;

        //接单部门	long
        public String bnote_salesdeptid;

        //接单部门	String
        public String bnote_salesdept;

        //发单员工	long
        public String bnote_forwarderid;

        //发单人	String
        public String bnote_forwarder;

        //发单联系人	long
        public String bnote_forwardercontactid;

        //发单联系人	String
        public String bnote_forwardercontact;

        //承运公司	long
        public String bnote_shipmentid;

        //承运公司	String
        public String bnote_shipment;

        //本票操作员	long
        public String bnote_operatorid;

        //操作员	String
        public String bnote_operator;

        //操作部门	long
        public String bnote_operatordeptid;

        //操作部门	String
        public String bnote_operatordept;

        //任务受理日期	date
        public String bnote_rdate;

        //始发港编号	long
        public String bnote_sportid;

        //始发港	String
        public String bnote_sport;

        //目的港编号	long
        public String bnote_eportid;

        //目的港	String
        public String bnote_eport;

        //箱 型	String
        public String bnote_boxtype;

        //单证员编号	long
        public String bnote_docuserid;

        //单证员	String
        public String bnote_docuser;

        //业务特征 	String
        public String bnote_operfeature;

        //船公司编号	long
        public String bnote_shipcompanyid;

        //船公司	String
        public String bnote_shipcompany;

        //预计开航时间	date
        public String bnote_saildate;

        //订舱确认开航时间	date
        public String bnote_fsailingdate;

        //订舱确认截关时间	date
        public String bnote_floaddate;

        //到序号	String
        public String bnote_shipmentpay;

        /**
         * Carries no note of its source type, unlike its neighbours. Like every other field it is
         * a String, and toString prints it directly after bnote_shipmentpay.
         */
        public String bnote_oceanfee;

        //运输方式	String
        public String bnote_transportstyle;

        //商务特征	String
        public String bnote_busfeature;

        //订舱联系人id	long
        public String bnote_sendid;

        //订舱联系人	String
        public String bnote_send;

        //操作联系人id	long
        public String bnote_noticeid;

        //操作联系人	String
        public String bnote_notice;

        //发单联系人id	long
        public String bnote_receiveid;

        //发单联系人	String
        public String bnote_receive;

        //货物名称	String
        public String bnote_desc;

        //件数	String
        public String bnote_pnumber;

        //毛重	String
        public String bnote_gweight;

        //体积	String
        public String bnote_volume;

        //唛头	String
        public String bnote_marks;

        /**
         * Has no note here. LogisticsResponse.LogisticsInfo declares a field with the same name
         * and the same String type.
         */
        public String bnote_rloaddate;

        //运输航次	String
        public String bnote_voyagecount;

        //提单号	String
        public String bnote_billnum;

        //提单选项	String
        public String bnote_billselect;

        //放单方式	String
        public String bnote_release;

        //铅封号	String
        public String bnote_sealingnum;

        //车牌编号	long
        public String bnote_motocardid;

        //车牌	String
        public String bnote_motocard;

        //报关单位编号id	long
        public String bnote_declarid;

        //报关单位	String
        public String bnote_declarname;

        //转运港编号	long
        public String bnote_transitid;

        //转运港	String
        public String bnote_transitaddress;

        //实际到港日期	date
        public String bnote_arrportdate;

        //海关放行日期	date
        public String bnote_customsallowdate;

        //港口放行日期	date
        public String bnote_pierallowdate;

        //实际离港日期	date
        public String bnote_lportdate;

        //实际离港日期	date
        public String bnote_fportdate;

        /**
         * Sits between the actual departure dates and the release number and has no type note.
         * Like the neighbouring date fields it is kept as plain text, so any date handling is left
         * to the caller.
         */
        public String bnote_senddate;

        //	放单号	string
        public String bnote_delinum;

        //交费凭证核查	int
        public String bnote_ispaycomplete;

        //是否检疫 	String
        public String bnote_isquarantine;

        //应收-操作费	Double
        public String bnote_ucharges;

        //应付-操作费	Double
        public String bnote_upays;

        //利润-操作费	Double
        public String bnote_uprofits;

        //利润-操作费	Double
        public String bnote_urprofits;

        //应收-报关费	Double
        public String bnote_echarges;

        //应付-报关费	Double
        public String bnote_epays;

        //利润-报关费	Double
        public String bnote_eprofits;

        //利润-报关费	Double
        public String bnote_ueprofits;

        //应收-香港费	Double
        public String bnote_rcharges;

        //应付-香港费	Double
        public String bnote_rpay;

        //利润-香港费	Double
        public String bnote_rprofits;

        //利润-合计	Double
        public String bnote_totalprofit;

        //实收合计	Double
        public String bnote_paidtotal;

        //应收合计	Double
        public String bnote_receiveabletotal;

        //上述中服务费	Double
        public String bnote_servicetotal;

        //上述中费用合计	Double
        public String bnote_totalfees;

        //所在流程	String
        public String bnote_step;

        //是否无效	int
        public String bnote_isinvalid;

        //备注	String
        public String bnote_remark;

        //拒绝原因	String
        public String bnote_refused;

        //日落单编号	String
        public String bnote_done;

        //日接单编号	String
        public String bnote_recv;

        //采购订单号	String
        public String bnote_ordernumber;

        //删除?	int
        public String bnote_del;

        //合同状态 	String
        public String bnote_status;

        //订单签单时间	datetime
        public String bnote_signingtime;

        //箱  态	String
        public String bnote_arktype;

        //箱  号	String
        public String bonte_boxnumber;

        //换单时间	datetime
        public String bonte_exchangetime;

        //进仓时间	datetime
        public String bonte_customstime;

        //海关单号	String
        public String bonte_customsnumber;

        //商检单位	String
        public String bonte_inspectionunit;

        //商检编号	Long
        public String bonte_inspectionunitid;

        //商检时间	datetime
        public String bonte_inspectionunittime;

        //商检备案编号	String
        public String bonte_inspectionno;

        //车牌号码	long
        public String bonte_licensenumber;

        //拖车时间	datetime
        public String bonte_trailerdate;

        //开箱时间	datetime
        public String bonte_openbox;

        //堆存时间	datetime
        public String bonte_storage;

        //海关放行时间	datetime
        public String bonte_customson;

        //核放时间	datetime
        public String bonte_nuclearput;

        //离仓时间	datetime
        public String bonte_deliverytime;

        //海关放行时间	datetime
        public String bonte_dcustomson;

        //核放时间	datetime
        public String bonte_dnuclearput;

        //运费还船期	datetime
        public String bonte_returndate;

        //单证返还情况	String
        public String bonte_taxreturn;

        //收据打印情况	String
        public String bonte_billsent;

        //清关	String
        public String bonte_customshand;

        //托收时间	datetime
        public String bonte_collectingtime;

        //托收结汇金额	long
        public String bonte_cmoney;

        //托收行	String
        public String bonte_collectingbank;

        //结汇汇率	String
        public String bonte_customerrate;

        //付款日期付款日期 datetime
        public String bonte_paymentdate;

        //付款金额	Doulbe
        public String bonte_paymentamount;

        //付汇银行	String
        public String bonte_paymentbank;

        //是否退税	Int
        public String bnote_isdrawback;

        //汇率	String
        public String bonte_bankrate;

        //报关单号	String
        public String bnote_drawbacknum;

        //卸货情况	String
        public String bonte_unload;

        //合同编号	long
        public String bonte_contractNO;

        //操作类型	String
        public String bonte_operationtype;

        //换单类型	String
        public String bonte_transactiontype;

        //物流付款情况	String
        public String bonte_payrise;

        /**
         * Stands without a note just before bonte_receiptdate, whose note gives a date type. Both
         * are plain Strings, so nothing ties the two together or checks that a date is present
         * when this one is set.
         */
        public String bonte_receipt;

        //收票日期	ValueType_date
        public String bonte_receiptdate;

        //换单情况	String
        public String bonte_changeline;

        //已开商业发票	String
        public String bonte_taxreceipt;

        //回邮收费单情况	String
        public String bonte_weireceived;

        //归档情况	String
        public String bonte_savefile;

        //	开单资料	String
        public String bnote_billdata;

        //货物体积	String
        public String bnote_cubicnum;

        //货物状态	String
        public String bnote_statetype;

        //目的国家	String
        public String bnote_ecountry;

        //目的国编号	long
        public String bnote_ecountryid;

        //件重	String
        public String bnote_pzweight;

        //操作性质	String
        public String bnote_chengtype;

        //明细清单	String
        public String bnote_detailedlist;

        //提货途径	String
        public String bnote_ladingbill;

        //放置地	String
        public String bnote_boxplace;

        //代理确认提单 	String
        public String bnote_confirm;

        /**
         * Exists alongside bnote_del, noted as int, and bnote_isinvalid. All three are separate
         * Strings that nothing here keeps consistent, and toString prints bnote_del and
         * bnote_isdel as independent entries.
         */
        public String bnote_isdel;

        //状态	String
        public String status;

        //业务员电话	String
        public String sale_tel;


        /**
         * Builds a single-line text form that writes every field as name='value', separated by
         * commas and wrapped in DetailInfo{...}. A null field is rendered as the letters null
         * inside the quotes, so a missing value and the literal text "null" look the same in the
         * output. Fields are listed by hand, so a new field must also be added here or it will not
         * appear.
         */
        @Override
        public String toString() {
            // Worked example: with bnote_id "1001", bnote_num "3" and every other field null, the
            // result begins DetailInfo{bnote_id='1001', bnote_num='3', bnote_cusid='null', and
            // ends , status='null', sale_tel='null'}. Entries follow the field declarations,
            // bonte_ spellings included, so readers can match each entry to its field by name.
            return "DetailInfo{" +
                    "bnote_id='" + bnote_id + '\'' +
                    ", bnote_num='" + bnote_num + '\'' +
                    ", bnote_cusid='" + bnote_cusid + '\'' +
                    ", bnote_cus='" + bnote_cus + '\'' +
                    ", bnote_serviceid='" + bnote_serviceid + '\'' +
                    ", bnote_service='" + bnote_service + '\'' +
                    ", bnote_orderid='" + bnote_orderid + '\'' +
                    ", bnote_orderuser='" + bnote_orderuser + '\'' +
                    ", bnote_salesmanid='" + bnote_salesmanid + '\'' +
                    ", bnote_salesman='" + bnote_salesman + '\'' +
                    ", bnote_salesdeptid='" + bnote_salesdeptid + '\'' +
                    ", bnote_salesdept='" + bnote_salesdept + '\'' +
                    ", bnote_forwarderid='" + bnote_forwarderid + '\'' +
                    ", bnote_forwarder='" + bnote_forwarder + '\'' +
                    ", bnote_forwardercontactid='" + bnote_forwardercontactid + '\'' +
                    ", bnote_forwardercontact='" + bnote_forwardercontact + '\'' +
                    ", bnote_shipmentid='" + bnote_shipmentid + '\'' +
                    ", bnote_shipment='" + bnote_shipment + '\'' +
                    ", bnote_operatorid='" + bnote_operatorid + '\'' +
                    ", bnote_operator='" + bnote_operator + '\'' +
                    ", bnote_operatordeptid='" + bnote_operatordeptid + '\'' +
                    ", bnote_operatordept='" + bnote_operatordept + '\'' +
                    ", bnote_rdate='" + bnote_rdate + '\'' +
                    ", bnote_sportid='" + bnote_sportid + '\'' +
                    ", bnote_sport='" + bnote_sport + '\'' +
                    ", bnote_eportid='" + bnote_eportid + '\'' +
                    ", bnote_eport='" + bnote_eport + '\'' +
                    ", bnote_boxtype='" + bnote_boxtype + '\'' +
                    ", bnote_docuserid='" + bnote_docuserid + '\'' +
                    ", bnote_docuser='" + bnote_docuser + '\'' +
                    ", bnote_operfeature='" + bnote_operfeature + '\'' +
                    ", bnote_shipcompanyid='" + bnote_shipcompanyid + '\'' +
                    ", bnote_shipcompany='" + bnote_shipcompany + '\'' +
                    ", bnote_saildate='" + bnote_saildate + '\'' +
                    ", bnote_fsailingdate='" + bnote_fsailingdate + '\'' +
                    ", bnote_floaddate='" + bnote_floaddate + '\'' +
                    ", bnote_shipmentpay='" + bnote_shipmentpay + '\'' +
                    ", bnote_oceanfee='" + bnote_oceanfee + '\'' +
                    ", bnote_transportstyle='" + bnote_transportstyle + '\'' +
                    ", bnote_busfeature='" + bnote_busfeature + '\'' +
                    ", bnote_sendid='" + bnote_sendid + '\'' +
                    ", bnote_send='" + bnote_send + '\'' +
                    ", bnote_noticeid='" + bnote_noticeid + '\'' +
                    ", bnote_notice='" + bnote_notice + '\'' +
                    ", bnote_receiveid='" + bnote_receiveid + '\'' +
                    ", bnote_receive='" + bnote_receive + '\'' +
                    ", bnote_desc='" + bnote_desc + '\'' +
                    ", bnote_pnumber='" + bnote_pnumber + '\'' +
                    ", bnote_gweight='" + bnote_gweight + '\'' +
                    ", bnote_volume='" + bnote_volume + '\'' +
                    ", bnote_marks='" + bnote_marks + '\'' +
                    ", bnote_rloaddate='" + bnote_rloaddate + '\'' +
                    ", bnote_voyagecount='" + bnote_voyagecount + '\'' +
                    ", bnote_billnum='" + bnote_billnum + '\'' +
                    ", bnote_billselect='" + bnote_billselect + '\'' +
                    ", bnote_release='" + bnote_release + '\'' +
                    ", bnote_sealingnum='" + bnote_sealingnum + '\'' +
                    ", bnote_motocardid='" + bnote_motocardid + '\'' +
                    ", bnote_motocard='" + bnote_motocard + '\'' +
                    ", bnote_declarid='" + bnote_declarid + '\'' +
                    ", bnote_declarname='" + bnote_declarname + '\'' +
                    ", bnote_transitid='" + bnote_transitid + '\'' +
                    ", bnote_transitaddress='" + bnote_transitaddress + '\'' +
                    ", bnote_arrportdate='" + bnote_arrportdate + '\'' +
                    ", bnote_customsallowdate='" + bnote_customsallowdate + '\'' +
                    ", bnote_pierallowdate='" + bnote_pierallowdate + '\'' +
                    ", bnote_lportdate='" + bnote_lportdate + '\'' +
                    ", bnote_fportdate='" + bnote_fportdate + '\'' +
                    ", bnote_senddate='" + bnote_senddate + '\'' +
                    ", bnote_delinum='" + bnote_delinum + '\'' +
                    ", bnote_ispaycomplete='" + bnote_ispaycomplete + '\'' +
                    ", bnote_isquarantine='" + bnote_isquarantine + '\'' +
                    ", bnote_ucharges='" + bnote_ucharges + '\'' +
                    ", bnote_upays='" + bnote_upays + '\'' +
                    ", bnote_uprofits='" + bnote_uprofits + '\'' +
                    ", bnote_urprofits='" + bnote_urprofits + '\'' +
                    ", bnote_echarges='" + bnote_echarges + '\'' +
                    ", bnote_epays='" + bnote_epays + '\'' +
                    ", bnote_eprofits='" + bnote_eprofits + '\'' +
                    ", bnote_ueprofits='" + bnote_ueprofits + '\'' +
                    ", bnote_rcharges='" + bnote_rcharges + '\'' +
                    ", bnote_rpay='" + bnote_rpay + '\'' +
                    ", bnote_rprofits='" + bnote_rprofits + '\'' +
                    ", bnote_totalprofit='" + bnote_totalprofit + '\'' +
                    ", bnote_paidtotal='" + bnote_paidtotal + '\'' +
                    ", bnote_receiveabletotal='" + bnote_receiveabletotal + '\'' +
                    ", bnote_servicetotal='" + bnote_servicetotal + '\'' +
                    ", bnote_totalfees='" + bnote_totalfees + '\'' +
                    ", bnote_step='" + bnote_step + '\'' +
                    ", bnote_isinvalid='" + bnote_isinvalid + '\'' +
                    ", bnote_remark='" + bnote_remark + '\'' +
                    ", bnote_refused='" + bnote_refused + '\'' +
                    ", bnote_done='" + bnote_done + '\'' +
                    ", bnote_recv='" + bnote_recv + '\'' +
                    ", bnote_ordernumber='" + bnote_ordernumber + '\'' +
                    ", bnote_del='" + bnote_del + '\'' +
                    ", bnote_status='" + bnote_status + '\'' +
                    ", bnote_signingtime='" + bnote_signingtime + '\'' +
                    ", bnote_arktype='" + bnote_arktype + '\'' +
                    ", bonte_boxnumber='" + bonte_boxnumber + '\'' +
                    ", bonte_exchangetime='" + bonte_exchangetime + '\'' +
                    ", bonte_customstime='" + bonte_customstime + '\'' +
                    ", bonte_customsnumber='" + bonte_customsnumber + '\'' +
                    ", bonte_inspectionunit='" + bonte_inspectionunit + '\'' +
                    ", bonte_inspectionunitid='" + bonte_inspectionunitid + '\'' +
                    ", bonte_inspectionunittime='" + bonte_inspectionunittime + '\'' +
                    ", bonte_inspectionno='" + bonte_inspectionno + '\'' +
                    ", bonte_licensenumber='" + bonte_licensenumber + '\'' +
                    ", bonte_trailerdate='" + bonte_trailerdate + '\'' +
                    ", bonte_openbox='" + bonte_openbox + '\'' +
                    ", bonte_storage='" + bonte_storage + '\'' +
                    ", bonte_customson='" + bonte_customson + '\'' +
                    ", bonte_nuclearput='" + bonte_nuclearput + '\'' +
                    ", bonte_deliverytime='" + bonte_deliverytime + '\'' +
                    ", bonte_dcustomson='" + bonte_dcustomson + '\'' +
                    ", bonte_dnuclearput='" + bonte_dnuclearput + '\'' +
                    ", bonte_returndate='" + bonte_returndate + '\'' +
                    ", bonte_taxreturn='" + bonte_taxreturn + '\'' +
                    ", bonte_billsent='" + bonte_billsent + '\'' +
                    ", bonte_customshand='" + bonte_customshand + '\'' +
                    ", bonte_collectingtime='" + bonte_collectingtime + '\'' +
                    ", bonte_cmoney='" + bonte_cmoney + '\'' +
                    ", bonte_collectingbank='" + bonte_collectingbank + '\'' +
                    ", bonte_customerrate='" + bonte_customerrate + '\'' +
                    ", bonte_paymentdate='" + bonte_paymentdate + '\'' +
                    ", bonte_paymentamount='" + bonte_paymentamount + '\'' +
                    ", bonte_paymentbank='" + bonte_paymentbank + '\'' +
                    ", bnote_isdrawback='" + bnote_isdrawback + '\'' +
                    ", bonte_bankrate='" + bonte_bankrate + '\'' +
                    ", bnote_drawbacknum='" + bnote_drawbacknum + '\'' +
                    ", bonte_unload='" + bonte_unload + '\'' +
                    ", bonte_contractNO='" + bonte_contractNO + '\'' +
                    ", bonte_operationtype='" + bonte_operationtype + '\'' +
                    ", bonte_transactiontype='" + bonte_transactiontype + '\'' +
                    ", bonte_payrise='" + bonte_payrise + '\'' +
                    ", bonte_receipt='" + bonte_receipt + '\'' +
                    ", bonte_receiptdate='" + bonte_receiptdate + '\'' +
                    ", bonte_changeline='" + bonte_changeline + '\'' +
                    ", bonte_taxreceipt='" + bonte_taxreceipt + '\'' +
                    ", bonte_weireceived='" + bonte_weireceived + '\'' +
                    ", bonte_savefile='" + bonte_savefile + '\'' +
                    ", bnote_billdata='" + bnote_billdata + '\'' +
                    ", bnote_cubicnum='" + bnote_cubicnum + '\'' +
                    ", bnote_statetype='" + bnote_statetype + '\'' +
                    ", bnote_ecountry='" + bnote_ecountry + '\'' +
                    ", bnote_ecountryid='" + bnote_ecountryid + '\'' +
                    ", bnote_pzweight='" + bnote_pzweight + '\'' +
                    ", bnote_chengtype='" + bnote_chengtype + '\'' +
                    ", bnote_detailedlist='" + bnote_detailedlist + '\'' +
                    ", bnote_ladingbill='" + bnote_ladingbill + '\'' +
                    ", bnote_boxplace='" + bnote_boxplace + '\'' +
                    ", bnote_confirm='" + bnote_confirm + '\'' +
                    ", bnote_isdel='" + bnote_isdel + '\'' +
                    ", status='" + status + '\'' +
                    ", sale_tel='" + sale_tel + '\'' +
                    '}';
        }
    }

}
