/*
 * Mutable holder for one blood pressure record: the measured values, the device user it belongs
 * to, the unit, judgment and error state, and its position in the device's local storage. Every
 * field is set through a plain setter and read back unchanged. toString renders the fields as a
 * JSON-shaped string.
 */
package com.dravanex.struct.bpmachine.model;

import com.dravanex.struct.bpmachine.constant.BPMachineDataType;
import com.dravanex.struct.bpmachine.constant.Judgment;
import com.dravanex.struct.bpmachine.constant.MeasureError;
import com.dravanex.struct.bpmachine.constant.PressureUnit;

public class BPMachineData {
    private BPMachineDataType dataType;
    private int deviceUserIndex;
    /**
     * No unit or epoch is fixed here; the value is stored exactly as the setter receives it.
     */
    private long measureTime;
    /**
     * The pressures carry no unit themselves and must be read together with the unit field to know
     * whether they are mmHg or kPa.
     */
    private double diastolicPressure;
    private double systolicPressure;
    /**
     * Primitive, so an unset heart rate reads as 0 rather than null.
     */
    private int heartRate;
    private PressureUnit unit;
    private Judgment judgment;
    private MeasureError measureError;
    /**
     * These two fields are boxed Integer rather than int, unlike the other numeric fields. They
     * stay null when no storage position was set, so callers must check them before unboxing.
     */
    private Integer storageTotalCount;
    private Integer curStorageIndex;

    /**
     * 数据类型
     */
    public BPMachineDataType getDataType() {
        return dataType;
    }

    public void setDataType(BPMachineDataType dataType) {
        this.dataType = dataType;
    }

    /**
     * 设备用户的序号
     */
    public int getDeviceUserIndex() {
        return deviceUserIndex;
    }

    public void setDeviceUserIndex(int deviceUserIndex) {
        this.deviceUserIndex = deviceUserIndex;
    }

    public long getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(long measureTime) {
        this.measureTime = measureTime;
    }

    /**
     * 舒张压
     */
    public double getDiastolicPressure() {
        return diastolicPressure;
    }

    public void setDiastolicPressure(double diastolicPressure) {
        this.diastolicPressure = diastolicPressure;
    }

    /**
     * 收缩压
     */
    public double getSystolicPressure() {
        return systolicPressure;
    }

    public void setSystolicPressure(double systolicPressure) {
        this.systolicPressure = systolicPressure;
    }

    /**
     * 心率
     */
    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    /**
     * 压力单位
     * {@link PressureUnit#MMHG}
     * {@link PressureUnit#KPA}
     */
    public PressureUnit getUnit() {
        return unit;
    }

    public void setUnit(PressureUnit unit) {
        this.unit = unit;
    }

    /**
     * 血压判定
     */
    public Judgment getJudgment() {
        return judgment;
    }

    public void setJudgment(Judgment judgment) {
        this.judgment = judgment;
    }

    /**
     * 测量错误
     */
    public MeasureError getMeasureError() {
        return measureError;
    }

    public void setMeasureError(MeasureError measureError) {
        this.measureError = measureError;
    }

    /**
     * 本地存储总的个数
     */
    public Integer getStorageTotalCount() {
        return storageTotalCount;
    }

    public void setStorageTotalCount(Integer storageTotalCount) {
        this.storageTotalCount = storageTotalCount;
    }

    /**
     * 本数据在本地存储中的序号
     */
    public Integer getCurStorageIndex() {
        return curStorageIndex;
    }

    public void setCurStorageIndex(Integer curStorageIndex) {
        this.curStorageIndex = curStorageIndex;
    }

    @Override
    public String toString() {
        // Enum fields are wrapped in quotes while numbers are not. A null enum therefore prints as
        // a quoted null, and a null storage count prints as a bare null. The result is built by
        // plain concatenation, so field values are not escaped.
        return "{" +
                "\"BPMachineData\": {" +
                "\"dataType\": \"" + dataType + '\"' +
                ", \"deviceUserIndex\":" + deviceUserIndex +
                ", \"measureTime\":" + measureTime +
                ", \"diastolicPressure\":" + diastolicPressure +
                ", \"systolicPressure\":" + systolicPressure +
                ", \"heartRate\":" + heartRate +
                ", \"unit\": \"" + unit + '\"' +
                ", \"judgment\": \"" + judgment + '\"' +
                ", \"measureError\": \"" + measureError + '\"' +
                ", \"storageTotalCount\":" + storageTotalCount +
                ", \"curStorageIndex\":" + curStorageIndex +
                "}}";
    }
}
