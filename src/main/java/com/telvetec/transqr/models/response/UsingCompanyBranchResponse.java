package com.telvetec.transqr.models.response;

import java.util.List;

/**
 * Wraps code and name pairs, held in the Names field, with a success flag.
 */
public class UsingCompanyBranchResponse {
    private boolean Success;
    private List<UsingCompanyBranchItem> Names;

    public boolean isSuccess() {
        return Success;
    }

    public List<UsingCompanyBranchItem> getNames() {
        return Names;
    }
}
