package com.norvavel.kdb.bean;

import java.util.List;

/**
 * Wraps a list of CustomerInfo objects under a single field named data.
 */
public class CustomerList {
     public List<CustomerInfo> data;
}
