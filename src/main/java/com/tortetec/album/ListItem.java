package com.tortetec.album;

import java.util.List;

/**
 * One file of a list: its URL, name, path on the camera or phone, time and size as strings.
 */
public class ListItem {
    private static List<String> mList;

    private String url;
    private String name;
    private String fpath;
    private String time;
    private String size;

    /** Keeps the names of the locked (PARK or EMR) videos. */
    public static void setmList(List<String> list) {
        mList = list;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFpath() {
        return fpath;
    }

    public void setFpath(String fpath) {
        this.fpath = fpath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
