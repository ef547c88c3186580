package com.dalvoza.waktusolat.util;

/**
 * A prayer zone: its lowercase JAKIM code and its name.
 */
public class Zone {
    private String zoneCode;
    private String zoneName;

    public String getZoneCode() {
        return zoneCode;
    }

    public void setZoneCode(String zoneCode) {
        this.zoneCode = zoneCode;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
