/*
 * Holds the device data as plain getter and setter pairs with no checks of any kind. Strings stay
 * null and ints stay 0 until set, so a value the caller never sets goes out as null or 0.
 */
package com.alvenor.aphis;

/**
 * The device data that AphisClient sends to the push backend as JSON.
 */
public class DeviceInfo {

    /**
     * Each field has exactly one getter and one setter, named after the field.
     */
    private String deviceid;
    private String token;
    /**
     * An int, so an unset type reads as 0.
     */
    private int devicetype;
    private String appversion;
    /**
     * Both build and appbuild are ints kept side by side; each is set and read on its own.
     */
    private int build;
    private int appbuild;
    private String model;
    /**
     * System and app language are separate fields and may differ.
     */
    private String syslanguage;
    private String applanguage;
    private String sysname;
    private String sysversion;

    public String getDeviceid() { return deviceid; }
    public void setDeviceid(String deviceid) { this.deviceid = deviceid; }

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }

    public int getDevicetype() { return devicetype; }
    public void setDevicetype(int devicetype) { this.devicetype = devicetype; }

    public String getAppversion() { return appversion; }
    public void setAppversion(String appversion) { this.appversion = appversion; }

    public int getBuild() { return build; }
    public void setBuild(int build) { this.build = build; }

    public int getAppbuild() { return appbuild; }
    public void setAppbuild(int appbuild) { this.appbuild = appbuild; }

    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }

    public String getSyslanguage() { return syslanguage; }
    public void setSyslanguage(String syslanguage) { this.syslanguage = syslanguage; }

    public String getApplanguage() { return applanguage; }
    public void setApplanguage(String applanguage) { this.applanguage = applanguage; }

    public String getSysname() { return sysname; }
    public void setSysname(String sysname) { this.sysname = sysname; }

    public String getSysversion() { return sysversion; }
    public void setSysversion(String sysversion) { this.sysversion = sysversion; }

    @Override
    public String toString() {
        // Lists every field except token, so the token never appears in this text; unset strings
        // show as 'null'.
        return "DeviceInfo{deviceid='" + deviceid + "', devicetype=" + devicetype + ", appversion='" + appversion
                + "', build=" + build + ", appbuild=" + appbuild + ", model='" + model + "', syslanguage='" + syslanguage
                + "', applanguage='" + applanguage + "', sysname='" + sysname + "', sysversion='" + sysversion + "'}";
    }
}
