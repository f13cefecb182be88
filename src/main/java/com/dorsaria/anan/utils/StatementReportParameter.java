/*
 * Holds an account number and from/to date strings as public fields for a statement request, all
 * set by the constructor.
 */
package com.dorsaria.anan.utils;

public class StatementReportParameter {


    public StatementReportParameter(String accno, String mparDateFrom, String mparDateTo) {
        this.accno = accno;
        this.mparDateFrom = mparDateFrom;
        this.mparDateTo = mparDateTo;
    }

    public String accno, mparDateFrom, mparDateTo;
}
