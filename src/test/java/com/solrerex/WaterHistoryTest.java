package com.solrerex;

import com.solrerex.helper.JDhelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Review: the history's average sentence for a fall (the cloud's relative value is signed). */
@RunWith(RobolectricTestRunner.class)
public class WaterHistoryTest {
    @Test
    public void aFallIsWordedWithoutItsMinusSign() {
        // The cloud sends the fall as "-6.8", and the sentence must say 降低了6.8% without the sign.
        assertEquals("平均水分：29.3%，较上周降低了6.8%",
                JDhelper.getWaterHisAVG(RuntimeEnvironment.getApplication(), "29.3", "-6.8", 7));
    }
}
