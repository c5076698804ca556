/*
 * Models a full truck-loading submission: context codes, manifest branch and number, route, truck
 * and owner, godown, driver, licence, broker, person, five remarks, numeric totals, labour charge,
 * and a list of per-consignment maps. The constructor takes thirty-one arguments in field order
 * and stores each as given; there are no getters or setters.
 */
package com.telvetec.transqr.models.request;

import java.util.List;
import java.util.Map;

public class TruckLoadingSubmitRequest {

    private String CoCode;
    private String YearCode;
    private String AcYear;
    private String UserCode;
    private String TransDb;
    private String MfBranch;
    private String LtNo;
    private String Date;
    private String From;
    private String To;
    private String TruckNo;
    private String TruckType;
    private String OwnerCode;
    private String Godown;
    private String Driver;
    private String LicNo;
    private String Broker;
    private String LUPersion;
    private String Rem1;
    private String Rem2;
    private String Rem3;
    private String Rem4;
    private String Rem5;
    /**
     * Totals are primitives, so they cannot be null and a missing value has to be passed as 0.
     */
    private int TotPacket;
    /**
     * Weights and amounts are float, holding about seven significant digits, so a freight of
     * 12345678.9 is stored as 12345679.0.
     */
    private float TotAcWeight;
    private float TotChgWeight;
    private float TotFreight;
    private float TotToPay;
    private float LbRate;
    /**
     * LbAmount is stored as passed; nothing here derives it from LbRate, so the caller supplies
     * both.
     */
    private float LbAmount;
    /**
     * Each map is one consignment row of string keys and values; the list is kept by reference,
     * not copied, so edits to it after construction show up in this request.
     */
    private List<Map<String, String>> CnDetails;

    // Constructor
    public TruckLoadingSubmitRequest(String coCode, String yearCode, String acYear, String userCode, String transDb, String mfBranch, String ltNo,
                                     String date, String from, String to, String truckNo, String truckType, String ownerCode,
                                     String godown, String driver, String licNo, String broker, String lUPersion, String rem1,
                                     String rem2, String rem3, String rem4, String rem5, int totPacket,
                                     float totAcWeight, float totChgWeight, float totFreight, float totToPay,
                                     float lbRate, float lbAmount, List<Map<String, String>> cnDetails) {
        this.CoCode = coCode;
        this.YearCode = yearCode;
        this.AcYear = acYear;
        this.UserCode = userCode;
        this.TransDb = transDb;
        this.MfBranch = mfBranch;
        this.LtNo = ltNo;
        this.Date = date;
        this.From = from;
        this.To = to;
        this.TruckNo = truckNo;
        this.TruckType = truckType;
        this.OwnerCode = ownerCode;
        this.Godown = godown;
        this.Driver = driver;
        this.LicNo = licNo;
        this.Broker = broker;
        this.LUPersion = lUPersion;
        this.Rem1 = rem1;
        this.Rem2 = rem2;
        this.Rem3 = rem3;
        this.Rem4 = rem4;
        this.Rem5 = rem5;
        this.TotPacket = totPacket;
        this.TotAcWeight = totAcWeight;
        this.TotChgWeight = totChgWeight;
        this.TotFreight = totFreight;
        this.TotToPay = totToPay;
        this.LbRate = lbRate;
        this.LbAmount = lbAmount;
        this.CnDetails = cnDetails;
    }
}
