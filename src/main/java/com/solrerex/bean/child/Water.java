/*
 * Holds a float water value with a message time given in two forms: a long msg_time and a text
 * msg_time_date. The setters are independent, so each form must be set on its own, and neither is
 * derived from the other.
 */
package com.solrerex.bean.child;

public class Water {
    public float water;
    public long msg_time;
    public String msg_time_date;

    public float getWater() {
        return water;
    }

    public void setWater(float water) {
        this.water = water;
    }

    public long getMsg_time() {
        return msg_time;
    }

    public void setMsg_time(long msg_time) {
        this.msg_time = msg_time;
    }

    public String getMsg_time_date() {
        return msg_time_date;
    }

    public void setMsg_time_date(String msg_time_date) {
        this.msg_time_date = msg_time_date;
    }
}
