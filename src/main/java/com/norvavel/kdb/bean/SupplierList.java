/*
 * Wraps a list of suppliers under a single public data field.
 */
package com.norvavel.kdb.bean;

import java.util.List;

public class SupplierList {
    public List<SupplierInfo> data;

}
