package com.solrerex.bean.child;

import java.util.List;

/**
 * Moisture of one body part (1 eye, 2 hand, 3 face): average, change in percent and the daily list.
 */
public class WaterData {
    public String part;
    public String water;
    public String relative;
    public List<WaterList> list;

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public String getWater() {
        return water;
    }

    public void setWater(String water) {
        this.water = water;
    }

    public String getRelative() {
        return relative;
    }

    public void setRelative(String relative) {
        this.relative = relative;
    }

    public List<WaterList> getList() {
        return list;
    }

    public void setList(List<WaterList> list) {
        this.list = list;
    }
}
