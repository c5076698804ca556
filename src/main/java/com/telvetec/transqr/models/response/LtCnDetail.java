package com.telvetec.transqr.models.response;

import com.google.gson.annotations.SerializedName;

/**
 * Describes one item in a loading list: its branch, number, date, destination, marka, package
 * count, weight and freight. Each field is bound to a capitalised JSON key with SerializedName.
 */
public class LtCnDetail {
    @SerializedName("BranchName")
    private String branchName;
    @SerializedName("CnBranchCode")
    private String cnBranchCode;
    @SerializedName("CnNo")
    private String cnNo;
    @SerializedName("PrevDate")
    private String prevDate;
    @SerializedName("DestiTo")
    private String destiTo;
    @SerializedName("PrivateMarka")
    private String privateMarka;
    /**
     * The key TotPkg fills totalPackages, and this field stays 0 when the key is absent.
     */
    @SerializedName("TotPkg")
    private int totalPackages;
    /**
     * GrossWeight and Freight are kept as strings, not numbers, so callers must parse them before
     * doing any arithmetic.
     */
    @SerializedName("GrossWeight")
    private String grossWeight;
    @SerializedName("Freight")
    private String freightAmount;

    public String getBranchName() {
        return branchName;
    }

    public String getCnBranchCode() {
        return cnBranchCode;
    }

    public String getCnNo() {
        return cnNo;
    }

    public String getPrevDate() {
        return prevDate;
    }

    public String getDestiTo() {
        return destiTo;
    }

    public String getPrivateMarka() {
        return privateMarka;
    }

    public int getTotalPackages() {
        return totalPackages;
    }

    public String getGrossWeight() {
        return grossWeight;
    }

    public String getFreightAmount() {
        return freightAmount;
    }
}
