package com.quarinor.update.models;

import java.io.Serializable;

/**
 * The server's answer to an app version check; field names are the wire keys. ret 0: a newer
 * version is out, 1: this is the latest.
 */
public class AppVersion implements Serializable {
    private int ret;
    private String verName;
    private int verCode;
    private String verInfos;
    private String verDown;

    public int getRet() {
        return ret;
    }

    public String getVerName() {
        return verName;
    }

    public int getVerCode() {
        return verCode;
    }

    public String getVerInfos() {
        return verInfos;
    }

    /**
     * Download address of the APK.
     */
    public String getVerDown() {
        return verDown;
    }

    @Override
    public String toString() {
        return "AppVersion{ret=" + ret + ", verName=" + verName + ", verCode=" + verCode
                + ", verDown=" + verDown + "}";
    }
}
