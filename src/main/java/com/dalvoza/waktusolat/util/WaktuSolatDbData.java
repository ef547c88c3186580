package com.dalvoza.waktusolat.util;

/**
 * One stored day: the zone, the day, month and year as text, and the day's eight times as quoted
 * Unix seconds joined by commas.
 */
public class WaktuSolatDbData {
    private int id;
    private String zone;
    private String day;
    private String month;
    private String year;
    private String praytimes;

    public void setId(int id) {
        this.id = id;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getPraytimes() {
        return praytimes;
    }

    public void setPraytimes(String praytimes) {
        this.praytimes = praytimes;
    }
}
