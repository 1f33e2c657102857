package com.solrerex.bean.child;

/**
 * Pairs a float water with a nested Water object in _id, which has its own water field. No setter
 * copies one value into the other.
 */
public class WaterList {
    public float water;

    public Water _id;

    public float getWater() {
        return water;
    }

    public void setWater(float water) {
        this.water = water;
    }

    public Water get_id() {
        return _id;
    }

    public void set_id(Water _id) {
        this._id = _id;
    }
}
