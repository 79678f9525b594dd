/*
 * Holds the switches for behaviour hooks as a mutable bean: privacy consent, a gid string, and
 * whether to print, print query results and report. Each setter returns the same instance, so
 * calls can be chained. The no-argument constructor leaves printing and reporting on, and privacy
 * consent and query-result printing off. The five-argument constructor sets all five values.
 */
package com.renvozo.behaviorhooks.report;

public class HookBuilder {
    private boolean agreePrivacy;
    private String gid;
    /**
     * True is only the starting value for the no-argument constructor; the full constructor always
     * overwrites it.
     */
    private boolean printEnable = true;
    private boolean printQueryResult;
    private boolean reportEnable = true;


    public HookBuilder(boolean agreePrivacy, String gid, boolean printEnable,
        boolean printQueryResult, boolean reportEnable) {
        this.agreePrivacy = agreePrivacy;
        this.gid = gid;
        this.printEnable = printEnable;
        this.printQueryResult = printQueryResult;
        this.reportEnable = reportEnable;
    }

    public HookBuilder() {
    }

    public String getGid() {
        return gid;
    }

    public boolean isAgreePrivacy() {
        return agreePrivacy;
    }

    public boolean isPrintEnable() {
        return printEnable;
    }

    public boolean isPrintQueryResult() {
        return printQueryResult;
    }

    public boolean isReportEnable() {
        return reportEnable;
    }

    public HookBuilder setAgreePrivacy(boolean agreePrivacy) {
        this.agreePrivacy = agreePrivacy;
        return this;
    }

    public HookBuilder setGid(String gid) {
        this.gid = gid;
        return this;
    }

    public HookBuilder setPrintEnable(boolean printEnable) {
        this.printEnable = printEnable;
        return this;
    }

    public HookBuilder setPrintQueryResult(boolean printQueryResult) {
        this.printQueryResult = printQueryResult;
        return this;
    }

    public HookBuilder setReportEnable(boolean reportEnable) {
        this.reportEnable = reportEnable;
        return this;
    }
}
