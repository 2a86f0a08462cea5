/*
 * Copies the two entries of a raw pay result map into fields. A null map leaves both fields null,
 * and so does a missing key for its own field.
 */
package com.norvavel.baselibrary.bean;

import java.util.Map;

/**
 * Alipay's pay result map: resultStatus "9000" means paid.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
