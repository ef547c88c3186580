/*
 * Plain holder of display strings with no logic of its own. Readers get the zone name and the
 * subuh, zohor, asar, maghrib and isyak times back through getters.
 */
package com.dalvoza.waktusolat.util;

/**
 * A day's times formatted for display, with the zone code and the zone's name.
 */
public class WaktuSolatData {
    private String zone;
    /**
     * Carries the zone's name, shown alongside the times.
     */
    private String zoneDetails;
    /**
     * Each time field holds text already formatted for display, not the Unix seconds that
     * WaktuSolatDbData stores; whoever calls the setters does the formatting.
     */
    private String imsak;
    private String subuh;
    private String syuruk;
    private String dhuha;
    private String zohor;
    private String asar;
    private String maghrib;
    private String isyak;

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getZoneDetails() {
        return zoneDetails;
    }

    public void setZoneDetails(String zoneDetails) {
        this.zoneDetails = zoneDetails;
    }

    public void setImsak(String imsak) {
        this.imsak = imsak;
    }

    public String getSubuh() {
        return subuh;
    }

    public void setSubuh(String subuh) {
        this.subuh = subuh;
    }

    public void setSyuruk(String syuruk) {
        this.syuruk = syuruk;
    }

    public void setDhuha(String dhuha) {
        this.dhuha = dhuha;
    }

    public String getZohor() {
        return zohor;
    }

    public void setZohor(String zohor) {
        this.zohor = zohor;
    }

    public String getAsar() {
        return asar;
    }

    public void setAsar(String asar) {
        this.asar = asar;
    }

    public String getMaghrib() {
        return maghrib;
    }

    public void setMaghrib(String maghrib) {
        this.maghrib = maghrib;
    }

    public String getIsyak() {
        return isyak;
    }

    public void setIsyak(String isyak) {
        this.isyak = isyak;
    }
}
