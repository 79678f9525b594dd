/*
 * Three independent flags, all false at creation, record whether a preloaded page started,
 * finished or failed; nothing here makes them exclusive, so success and error can both be true.
 */
package com.renvozo.mtcpweb.entity;

/**
 * How far a preloaded page got: started, loaded, failed.
 */
public class WebListenerPageStateBean {

    private boolean pageStart;
    private boolean pageSuccess;
    private boolean pageError;

    public boolean isPageStart() {
        return pageStart;
    }

    public void setPageStart(boolean pageStart) {
        this.pageStart = pageStart;
    }

    public boolean isPageSuccess() {
        return pageSuccess;
    }

    public void setPageSuccess(boolean pageSuccess) {
        this.pageSuccess = pageSuccess;
    }

    public boolean isPageError() {
        return pageError;
    }

    public void setPageError(boolean pageError) {
        this.pageError = pageError;
    }
}
