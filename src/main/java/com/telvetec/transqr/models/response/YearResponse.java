package com.telvetec.transqr.models.response;

import java.util.List;

/**
 * Wraps accounting years with a success flag. The Message field has no getter, and
 * getAccountingYears returns the stored list or null.
 */
public class YearResponse {
    private boolean Success;
    private String Message;
    private List<YearContext> AccountingYears;

    public boolean isSuccess() {
        return Success;
    }

    public List<YearContext> getAccountingYears() {
        return AccountingYears;
    }
}
