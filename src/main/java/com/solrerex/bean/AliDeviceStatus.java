/*
 * Holds one device's status as fourteen separate child objects, each kept in a public field and
 * also reached through a getter and setter that read and write that same field. No method checks,
 * converts or copies a value. A field is null until it is set, and it keeps whatever reference it
 * was last given.
 */
package com.solrerex.bean;

import com.solrerex.bean.child.ErrorCode;
import com.solrerex.bean.child.KG_Action;
import com.solrerex.bean.child.OnlineState;
import com.solrerex.bean.child.Part;
import com.solrerex.bean.child.Shift;
import com.solrerex.bean.child.Switch;
import com.solrerex.bean.child.TimingWork;
import com.solrerex.bean.child.WF_CurrentStep;
import com.solrerex.bean.child.WF_TimeLeft;
import com.solrerex.bean.child.WaterValue;
import com.solrerex.bean.child.WorkMode;
import com.solrerex.bean.child.WorkStatus;
import com.solrerex.bean.child.WorkTime;
import com.solrerex.bean.child.WorkTime_Left;

public class AliDeviceStatus {

    /**
     * Each field except onlineState has the same name as its type. Inside this class a bare name
     * such as WorkTime in an expression means the field, while in a declaration it still means the
     * type.
     */
    public WorkTime WorkTime;

    public KG_Action KG_Action;

    public ErrorCode ErrorCode;

    public WorkStatus WorkStatus;

    /**
     * This is the only field with a lowercase name. Its accessors follow the same get/set pattern,
     * but code that touches the raw field must write onlineState.
     */
    public OnlineState onlineState;

    public WaterValue WaterValue;

    public Part Part;

    public WF_CurrentStep WF_CurrentStep;

    public WF_TimeLeft WF_TimeLeft;

    public WorkTime_Left WorkTime_Left;

    public WorkMode WorkMode;

    public Switch Switch;

    public Shift Shift;

    public TimingWork TimingWork;

    public WorkTime getWorkTime() {
        return WorkTime;
    }

    public void setWorkTime(WorkTime workTime) {
        // No this. is needed because the parameter differs from the field only by letter case. A
        // parameter named WorkTime would make this a self-assignment and leave the field
        // unchanged.
        WorkTime = workTime;
    }

    public KG_Action getKG_Action() {
        return KG_Action;
    }

    public void setKG_Action(KG_Action KG_Action) {
        this.KG_Action = KG_Action;
    }

    public ErrorCode getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(ErrorCode errorCode) {
        ErrorCode = errorCode;
    }

    public WorkStatus getWorkStatus() {
        return WorkStatus;
    }

    public void setWorkStatus(WorkStatus workStatus) {
        WorkStatus = workStatus;
    }

    public OnlineState getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(OnlineState onlineState) {
        this.onlineState = onlineState;
    }

    public WaterValue getWaterValue() {
        return WaterValue;
    }

    public void setWaterValue(WaterValue waterValue) {
        WaterValue = waterValue;
    }

    public Part getPart() {
        return Part;
    }

    public void setPart(Part part) {
        Part = part;
    }

    public WF_CurrentStep getWF_CurrentStep() {
        return WF_CurrentStep;
    }

    public void setWF_CurrentStep(WF_CurrentStep WF_CurrentStep) {
        this.WF_CurrentStep = WF_CurrentStep;
    }

    public WF_TimeLeft getWF_TimeLeft() {
        return WF_TimeLeft;
    }

    public void setWF_TimeLeft(WF_TimeLeft WF_TimeLeft) {
        this.WF_TimeLeft = WF_TimeLeft;
    }

    public WorkTime_Left getWorkTime_Left() {
        return WorkTime_Left;
    }

    public void setWorkTime_Left(WorkTime_Left workTime_Left) {
        WorkTime_Left = workTime_Left;
    }

    public WorkMode getWorkMode() {
        return WorkMode;
    }

    public void setWorkMode(WorkMode workMode) {
        WorkMode = workMode;
    }

    public Switch getSwitch() {
        return Switch;
    }

    /**
     * A parameter cannot be named switch, a Java keyword, so it is aSwitch here. Because its name
     * differs from the field's, the plain assignment reaches the field.
     */
    public void setSwitch(Switch aSwitch) {
        Switch = aSwitch;
    }

    public Shift getShift() {
        return Shift;
    }

    public void setShift(Shift shift) {
        Shift = shift;
    }

    public TimingWork getTimingWork() {
        return TimingWork;
    }

    public void setTimingWork(TimingWork timingWork) {
        TimingWork = timingWork;
    }
}
