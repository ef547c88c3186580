/*
 * Holds a title, a description and an icon resource id. DrawersTest reads the right-drawer rows as
 * title then description, for example "Kiblat" then "Arah kiblat dari lokasi anda".
 */
package com.dalvoza.waktusolat.util;

/**
 * One row of the right drawer menu.
 */
public class Options {
    private String title;
    private String description;
    private int icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
