/*
 * Holds two strings, Type and WorkTime, stored as text with no parsing. Each is reachable directly
 * and through its accessors.
 */
package com.solrerex.bean.child;

public class Action {
    public String Type;
    public String WorkTime;

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getWorkTime() {
        return WorkTime;
    }

    public void setWorkTime(String workTime) {
        WorkTime = workTime;
    }
}
