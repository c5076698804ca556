/*
 * Packs a company code, godown value and branch code into one object that nothing changes after
 * construction.
 */
package com.telvetec.transqr.models.request;

public class GodownRequest {
    private String CoCode;
    private String Godown;
    private String BranchCode;

    public GodownRequest(String coCode, String godown, String branchCode) {
        CoCode = coCode;
        Godown = godown;
        BranchCode = branchCode;
    }
}
