/*
 * Pairs a company code with a load branch and a transit branch; all three are fixed by the
 * constructor.
 */
package com.telvetec.transqr.models.request;

public class RootChecking {
    private String CoCode;
    private String LoadBranch;
    private String TransitBranch;

    public RootChecking(String coCode,String loadBranch, String transitBranch) {
        CoCode = coCode;
        LoadBranch = loadBranch;
        TransitBranch = transitBranch;
    }
}
