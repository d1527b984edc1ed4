/*
 * Mutable holder for a generic service reply: a numeric result code and seven string fields, read
 * and written through plain accessors. Every string field is null until it is set.
 */
package com.evnotra.xji.ncamera.model.datamanager.xmlbean;

public class ServiceResponse {

    /**
     * Starts at 200001 rather than 0, so a response whose code was never set still reports that
     * value from getResultcode.
     */
    private int resultcode = 200001;
    private String message;
    private String reservedid;
    private String userid;
    private String useridx;
    private String setidc;
    private String cmsdomain;
    private String islow;

    public int getResultcode() {
        return resultcode;
    }

    public void setResultcode(int resultcode) {
        this.resultcode = resultcode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReservedid() {
        return reservedid;
    }

    public void setReservedid(String reservedid) {
        this.reservedid = reservedid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUseridx() {
        return useridx;
    }

    public void setUseridx(String useridx) {
        this.useridx = useridx;
    }

    public String getSetidc() {
        return setidc;
    }

    public void setSetidc(String setidc) {
        this.setidc = setidc;
    }

    public String getCmsdomain() {
        return cmsdomain;
    }

    public void setCmsdomain(String cmsdomain) {
        this.cmsdomain = cmsdomain;
    }

    public String getIslow() {
        return islow;
    }

    public void setIslow(String islow) {
        this.islow = islow;
    }
}
