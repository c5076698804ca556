/*
 * Bundles a company code, a name and a branch code; the constructor stores all three unchanged.
 */
package com.telvetec.transqr.models.request;

public class UsingCompanyBranchRequest {
    private String CoCode;
    private String Name;
    private String BranchCode;

    public UsingCompanyBranchRequest(String coCode, String name, String branchCode) {
        CoCode = coCode;
        Name = name;
        BranchCode = branchCode;
    }
}
