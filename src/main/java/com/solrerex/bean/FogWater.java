package com.solrerex.bean;

import com.solrerex.bean.child.WaterData;
import java.util.List;

/**
 * Moisture figures of the Fog cloud, one entry per body part.
 */
public class FogWater {
    public List<WaterData> data;

    public List<WaterData> getData() {
        return data;
    }

    public void setData(List<WaterData> data) {
        this.data = data;
    }
}
