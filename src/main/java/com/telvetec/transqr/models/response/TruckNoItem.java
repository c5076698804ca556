package com.telvetec.transqr.models.response;

/**
 * Describes one truck: its number and type, an owner name, PAN and code, and the driver's name and
 * licence number, all held as strings.
 */
public class TruckNoItem {
    private String TruckNo, TruckType, Name, Pan, OwnerCode, DriverName, LicenceNo;

    public String getTruckNo() {
        return TruckNo;
    }

    public String getTruckType() {
        return TruckType;
    }

    public String getName() {
        return Name;
    }

    public String getPan() {
        return Pan;
    }

    public String getOwnerCode() {
        return OwnerCode;
    }

    public String getDriverName() {
        return DriverName;
    }

    public String getLicenceNo() {
        return LicenceNo;
    }
}
