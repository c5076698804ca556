package com.telvetec.transqr.models.response;

import java.io.Serializable;
import java.util.Date;

/**
 * Describes an accounting year by its code, label and date range. Being Serializable, it can be
 * passed around whole, and printing it shows AcYear.
 */
public class YearContext implements Serializable {
    private String YearCode, AcYear;
    private Date StartDate, EndDate;

    /**
     * The no-argument constructor leaves every field null, so toString then returns null.
     */
    public YearContext() {
    }

    /**
     * Builds a label-only year. The code is set to an empty string, and both dates are null, so
     * callers must check for null before comparing a date range.
     */
    public YearContext(String AcYear) {
        this.YearCode = "";
        this.AcYear = AcYear;
        this.StartDate = null;
        this.EndDate = null;
    }

    public String getYearCode() {
        return YearCode;
    }

    public String getAcYear() {
        return AcYear;
    }

    public Date getStartDate() {
        return StartDate;
    }

    public Date getEndDate() {
        return EndDate;
    }


    @Override
    public String toString() {
        return AcYear;
    }
}
