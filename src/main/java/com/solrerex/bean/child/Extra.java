package com.solrerex.bean.child;

import java.util.List;

/**
 * The steps of a work flow; StepNum counts them.
 */
public class Extra {
    public String StepNum;
    public String Type;
    public List<Steps> Steps;

    public String getStepNum() {
        return StepNum;
    }

    public void setStepNum(String stepNum) {
        StepNum = stepNum;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public List<Steps> getSteps() {
        return Steps;
    }

    public void setSteps(List<Steps> steps) {
        Steps = steps;
    }
}
