package com.telvetec.transqr.models.response;

/**
 * Describes one item in a truck loading list: identifiers and routing text, type strings, a
 * colour, three counts and five float values for freight, weight and amount. Only getters exist,
 * and each reads a field filled from the JSON key of the same name.
 */
public class TruckLoadingCnDetails {
    private String CnBrnCd, CnNo, PrevDate, DestiTo, PrivateMarka, BranchName, CnType, WeightType, Color;
    /**
     * CnPacket, Packet and DespQty are separate counts and each has its own getter, so one must
     * not stand in for another.
     */
    private int CnPacket, Packet, DespQty;
    private float DespFreight, GrossWeight, NetAmount, DespWeight, DespChgWeight;

    public String getBranchName() {
        return BranchName;
    }

    public String getCnNo() {
        return CnNo;
    }

    public String getPrevDate() {
        return PrevDate;
    }

    public String getDestiTo() {
        return DestiTo;
    }

    public String getPrivateMarka() {
        return PrivateMarka;
    }

    public float getGrossWeight() {
        return GrossWeight;
    }

    public float getNetAmount() {
        return NetAmount;
    }

    public int getCnPacket() {
        return CnPacket;
    }

    public int getPacket() {
        return Packet;
    }

    public int getDespQty() {
        return DespQty;
    }

    public String getCnBrnCd() {
        return CnBrnCd;
    }

    public float getDespFreight() {
        return DespFreight;
    }

    public float getDespWeight() {
        return DespWeight;
    }

    public float getDespChgWeight() {
        return DespChgWeight;
    }

    public String getCnType() {
        return CnType;
    }

    /**
     * The getter name differs from the field it reads: getCnWtType returns the WeightType field.
     */
    public String getCnWtType() {
        return WeightType;
    }
    public String getColor() {
        return Color;
    }
}
