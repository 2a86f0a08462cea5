package com.norvavel.kdb.bean;

import java.util.List;

/**
 * Wrapper whose data field holds the list of bills.
 */
public class BillList {
     public List<BillInfo> data;
}
