/*
 * Holds one item of an arrival list: identifying and routing text, the dispatched and arrived
 * weight and quantity, and a colour string. The class never assigns its private fields and has no
 * setters, so they are filled only by reflection. Any number that is never filled reads as 0, and
 * any string as null.
 */
package com.telvetec.transqr.models.response;

public class ArrivalCnItem {
    private String CnNo, CnBrnCd, CnBrnNm, CnDate, Consignee, DestiTo, PrivateMarka;
    private float ChalDespWeight, ArrvWeight;
    private int ChalDespQty, ArrvQty;
    private String Color;

    public String getCnNo() {
        return CnNo;
    }

    public String getCnBrnCd() {
        return CnBrnCd;
    }

    public String getCnBrnNm() {
        return CnBrnNm;
    }

    public String getCnDate() {
        return CnDate;
    }

    public String getConsignee() {
        return Consignee;
    }

    public String getDestiTo() {
        return DestiTo;
    }

    public String getPrivateMarka() {
        return PrivateMarka;
    }

    public float getChalDespWeight() {
        return ChalDespWeight;
    }

    public int getChalDespQty() {
        return ChalDespQty;
    }

    public int getArrvQty() {
        return ArrvQty;
    }

    public float getArrvWeight() {
        return ArrvWeight;
    }
    public String getColor() {
        return Color;
    }
}
