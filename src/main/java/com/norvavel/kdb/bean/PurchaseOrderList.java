/*
 * Wraps a list of PurchaseOrderInfo objects under a single field named data.
 */
package com.norvavel.kdb.bean;

import java.util.List;

public class PurchaseOrderList {
     public List<PurchaseOrderInfo> data;
}
