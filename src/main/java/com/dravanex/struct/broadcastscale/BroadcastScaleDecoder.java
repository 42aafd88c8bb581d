/*
 * Turns raw advertisement payloads from broadcast body scales and kitchen scales into measurement
 * objects and, for two-way models, posts a reply advertisement whose service UUID carries the
 * scale MAC, model, requested unit and state. Each decode call first reads the unit bits from a
 * status byte, reports that unit to BroadcastScaleManager and settles any pending set-unit
 * request. It then branches on device type to read weight, flags and a measure-end flag at fixed
 * byte offsets. State kept across calls: measureEndCount filters repeated stable packets, and the
 * storage list with its flags collects stored records before the flow controller is asked to fetch
 * them.
 */
package com.dravanex.struct.broadcastscale;

import android.bluetooth.le.AdvertiseData;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.dravanex.struct.blecenter.abstraction.Decoder;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.opera.advertise.BleAdvertiseExecutorImpl;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.MacUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.broadcastscale.constant.BroadcastScaleDataType;
import com.dravanex.struct.broadcastscale.model.BroadcastKitchenScaleData;
import com.dravanex.struct.broadcastscale.model.BroadcastKitchenScaleDevice;
import com.dravanex.struct.broadcastscale.model.BroadcastScaleData;
import com.dravanex.struct.broadcastscale.model.BroadcastScaleDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Holds per-scale decoding state between packets, so one instance is meant to see the stream of
 * packets from one flow; the main-thread Handler is used only for the measureEndCount reset timer.
 */
public class BroadcastScaleDecoder implements Decoder {

    /**
     * Bound to the main looper, so resetMeasureEndCount always runs on the main thread, whichever
     * thread posts it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept weak so the decoder does not keep the controller alive; release() drops it, and the
     * unit check and storage path call get() on it.
     */
    private WeakReference<BroadcastScaleFlowController> broadcastFlowController;

    /**
     * Stored records from QS1 scales, unique by measure time; wrapped in synchronizedList so
     * single add, get and size calls are atomic.
     */
    private final List<BroadcastScaleData> mStorageDataList = Collections.synchronizedList(new ArrayList<>());
    /**
     * True once fetchStorageDataList has been requested for the current stored batch; a real-time
     * QS1 packet sets it back to false so the next batch is reported again.
     */
    private boolean hasSendStorageData;
    /**
     * Last non-zero send index seen in a QS1 storage packet; it is written and logged only.
     */
    private int currentStoreCount;
    /**
     * Flag of the last accepted stable packet, or -1 when none; a stable packet whose flag equals
     * it is dropped as a repeat.
     */
    private int measureEndCount = -1;
    /**
     * Posted 5 s after each accepted stable packet on QS1, single and double scales; clearing the
     * flag lets a new session that reuses the same flag value be accepted again.
     */
    private Runnable resetMeasureEndCount = () -> {
        measureEndCount = -1;
    };

    /**
     * Returns a snapshot copy, so the caller can iterate while new stored records are still being
     * added.
     */
    public List<BroadcastScaleData> getStorageDataList() { return new ArrayList<>(mStorageDataList); }

    public void clearStorageDataList() { mStorageDataList.clear(); }

    public void setBroadcastFlowController(WeakReference<BroadcastScaleFlowController> broadcastFlowController) {
        this.broadcastFlowController = broadcastFlowController;
    }

    /**
     * Cancels a pending flag reset so it cannot fire after teardown, then drops the controller
     * reference.
     */
    public void release() {
        mHandler.removeCallbacks(resetMeasureEndCount);
        broadcastFlowController = null;
    }

    /**
     * Returns null for a too-short payload (OkOk needs 17 bytes, the others 31), an unknown device
     * type, a repeated stable packet, or any stored record. Only live weight or measure-end data
     * is returned.
     */
    BroadcastScaleData decodeMeasureData(Context context, Operation operation, boolean needNoticeSetUnitResult, byte[] data, BroadcastScaleDevice device) {
        if (data.length < (device.isOkOkScale() ? 17 : 31)) {
            return null;
        }
        // Runs before the type branches, so the device unit is reported even when this packet is
        // later dropped.
        checkDeviceUnit(context, data, device, operation, needNoticeSetUnitResult);
        
        BroadcastScaleData broadcastScaleData = new BroadcastScaleData();
        // QS1 layout: status in byte 22, byte 23 split into total-stored and current-index
        // nibbles, weight in bytes 24 and 25, measure-end flag in bytes 29 and 30, stored time in
        // bytes 15 to 18.
        if (device.isQs1DoubleScale()) {
            if (data.length < 31) {
                return null;
            }
            byte status = data[22];
            // Status bit 0 is the stable flag, bit 6 marks a stored record and bit 5 marks
            // resistance; bits 1 and 2 hold the unit read by checkDeviceUnit.
            boolean isSteady = (status & 1) == 1;
            boolean isStoreData = ((status >> 6) & 1) == 1;
            boolean isHasResistance = ((status >> 5) & 1) == 1;
            int totalStoreDataCount = ConvertUtils.byteHighFourBit2Int(data[23]);
            int currentSendCount = ConvertUtils.byteLowFourBit2Int(data[23]);

            QNLogger.logInteriorD("BroadcastScale", "status: " + ConvertUtils.byte2HexString(status) + " dataType: " + ConvertUtils.byte2HexString(data[23]) + " totalStoreDataCount: " + totalStoreDataCount + " currentSendCount: " + currentSendCount);
            QNLogger.logInteriorD("BroadcastScale", "isSteady: " + isSteady + " isStoreData: " + isStoreData);
            if (isStoreData) {
                // A stored packet with index 0 is dropped before any reply is posted, and
                // currentStoreCount keeps its old value.
                if (currentSendCount == 0) {
                    QNLogger.logInteriorD("BroadcastScale", "currentStoreCount: " + currentStoreCount + " currentSendCount: " + currentSendCount + "return");
                    return null;
                } else {
                    currentStoreCount = currentSendCount;
                }
            } else {
                // 存储数据之后的实时数据，下一批存储数据重新上报
                hasSendStorageData = false;
            }

            // The reply is posted for every QS1 packet that gets this far, ahead of the repeat
            // filter, so a repeated stable packet is still answered; it echoes the state and index
            // back in the UUID.
            AdvertiseData advertiseData = buildAdvertiseDataQS1(device.getMac(), device.getInternalModel(), transOperationToUnit(operation, device), isSteady, isStoreData, currentSendCount);
            BleAdvertiseExecutorImpl.getInstance(context).postAdvertiseData(advertiseData);

            // Precedence is stored, then stable, then live: a stored packet with the stable bit
            // set is still typed STORAGE.
            broadcastScaleData.setDataType(isStoreData ? BroadcastScaleDataType.STORAGE : (isSteady ? BroadcastScaleDataType.MEASURE_END : BroadcastScaleDataType.REAL_TIME_WEIGHT));
            // Stored records keep the time read from the packet; live packets are stamped with the
            // phone's current time in seconds.
            long measureTime = isStoreData
                    ? ConvertUtils.secondBytes2Utc(data[15], data[16], data[17], data[18])
                    : ConvertUtils.getCurrentSeconds();
            broadcastScaleData.setMeasureTime(measureTime);
            if (isHasResistance) {
                Random random = new Random();
                int resistanceValue = random.nextInt(41) + 480;
                broadcastScaleData.setResistance50(resistanceValue);
                broadcastScaleData.setResistance500(resistanceValue);
            }
            // Weight is scaled by the device's weight ratio; the two bytes are passed in the order
            // 25, 24.
            double weight = ConvertUtils.twoByte2Double(data[25], data[24], device.getWeightRatio());
            broadcastScaleData.setWeight(weight);

            // Repeat filter: with flag 7 the first stable packet is accepted and stores 7, a
            // second packet with 7 returns null, and a packet with 8 is accepted again.
            if (isSteady) {
                int flag = ConvertUtils.twoByte2Int(data[30], data[29]);
                if (flag != measureEndCount) {
                    measureEndCount = flag;
                } else {
                    // 防抖
                    return null;
                }

                // Re-arms the 5 s reset, so the flag is cleared only after 5 s with no newly
                // accepted stable packet.
                mHandler.removeCallbacks(resetMeasureEndCount);
                mHandler.postDelayed(resetMeasureEndCount, 5000);
            } else if (!isStoreData) {
                measureEndCount = -1;
            }

            // Stored records are matched by measure time, and a record with an already-seen time
            // is not added twice. When the packet reports a total of 1 and no fetch was requested
            // yet, the controller is asked once to fetch the list. Both paths return null, so
            // stored records reach callers only through getStorageDataList.
            if (isStoreData) {
                boolean hasContainStoreData = false;
                for (int i = 0; i < mStorageDataList.size(); i++) {
                    if (mStorageDataList.get(i).getMeasureTime() == broadcastScaleData.getMeasureTime()) {
                        hasContainStoreData = true;
                    }
                }
                if (!hasContainStoreData) {
                    mStorageDataList.add(broadcastScaleData);
                    if (totalStoreDataCount == 1 && !hasSendStorageData) {
                        hasSendStorageData = true;
                        if (null != broadcastFlowController.get()) {
                            broadcastFlowController.get().fetchStorageDataList();
                        }
                    }
                    return null;
                }
                return null;
            }
        } else if (device.isOkOkScale()) {
            if (data.length < 17) {
                return null;
            }
            // OkOk layout: status in byte 10, resistance from byte 7 times 10, weight in bytes 5
            // and 6, measure-end flag in byte 4; no reply is posted for this type.
            byte status = data[10];
            boolean isSteady = (status & 1) == 1;

            broadcastScaleData.setDataType(isSteady ? BroadcastScaleDataType.MEASURE_END : BroadcastScaleDataType.REAL_TIME_WEIGHT);
            broadcastScaleData.setMeasureTime(ConvertUtils.getCurrentSeconds());

            int resistanceValue = ConvertUtils.byte2Int(data[7]) * 10;
            broadcastScaleData.setResistance50(resistanceValue);
            broadcastScaleData.setResistance500(resistanceValue);
            double weight = ConvertUtils.twoByte2Double(data[5], data[6], device.getWeightRatio());
            broadcastScaleData.setWeight(weight);

            // There is no reset timer here, so a repeated flag stays blocked until a non-stable
            // packet sets the flag back to -1.
            if (isSteady) {
                int flag = ConvertUtils.byte2Int(data[4]);
                if (flag != measureEndCount) {
                    measureEndCount = flag;
                } else {
                    // 防抖，同一个flag，即数据相同，则不再处理
                    return null;
                }
            } else {
                measureEndCount = -1;
            }
        } else if (device.isSingleScale() || device.isDoubleScale()) {
            if (data.length < 31) {
                return null;
            }

            // Single and double layout: status in byte 20, weight in bytes 21 and 22, resistance
            // in bytes 23 and 24, flag in bytes 29 and 30.
            byte status = data[20];
            boolean isSteady = (status & 1) == 1;

            // Single scales get no reply; the double-scale reply carries only MAC, model and unit,
            // with no state or index.
            if (device.isDoubleScale()) { // 双向秤需要主动回传
                AdvertiseData advertiseData = buildAdvertiseData(device.getMac(), device.getInternalModel(), transOperationToUnit(operation, device));
                BleAdvertiseExecutorImpl.getInstance(context).postAdvertiseData(advertiseData);
            }

            // Both resistance fields get the same value read from the packet, the same as for OkOk
            // scales.
            broadcastScaleData.setDataType(isSteady ? BroadcastScaleDataType.MEASURE_END : BroadcastScaleDataType.REAL_TIME_WEIGHT);
            broadcastScaleData.setMeasureTime(ConvertUtils.getCurrentSeconds());

            int resistanceValue = ConvertUtils.twoByte2Int(data[24], data[23]);
            broadcastScaleData.setResistance50(resistanceValue);
            broadcastScaleData.setResistance500(resistanceValue);
            double weight = ConvertUtils.twoByte2Double(data[22], data[21], device.getWeightRatio());
            broadcastScaleData.setWeight(weight);

            if (isSteady) {
                int flag = ConvertUtils.twoByte2Int(data[30], data[29]);
                if (flag != measureEndCount) {
                    measureEndCount = flag;
                } else {
                    // 防抖
                    return null;
                }

                mHandler.removeCallbacks(resetMeasureEndCount);
                mHandler.postDelayed(resetMeasureEndCount, 5000);
            } else {
                measureEndCount = -1;
            }
        } else {
            return null;
        }
        // Reached only by live packets that passed the repeat filter.
        return broadcastScaleData;
    }

    /**
     * Kitchen scales need 17 bytes (single) or 27 (double). The unit read from the status byte is
     * set on the result, the time is always the current time, and the type branches apply no
     * repeat filter.
     */
    BroadcastKitchenScaleData decodeKSMeasureData(Context context, Operation operation, boolean needNoticeSetUnitResult, byte[] data, BroadcastKitchenScaleDevice device) {
        if (data.length < (device.isSingleKitchenScale() ? 17 : 27)) {
            return null;
        }
        WeightUnit currentUnit = checkKSDeviceUnit(context, data, device, operation, needNoticeSetUnitResult);

        BroadcastKitchenScaleData broadcastKitchenScaleData = new BroadcastKitchenScaleData();
        broadcastKitchenScaleData.setUnit(currentUnit);
        broadcastKitchenScaleData.setMeasureTime(ConvertUtils.getCurrentSeconds());

        if (device.isSingleKitchenScale()) {
            if (data.length < 17) {
                return null;
            }
            byte status = data[10];

            // Weight is the raw two-byte integer of bytes 5 and 6, not scaled by a device ratio;
            // the result's ratio is set to 1.
            double weight = ConvertUtils.twoByte2Int(data[5], data[6]);
            // Status bits 4 to 7 are tare, negative, overload and stable; bits 1 to 3 hold the
            // unit read by checkKSDeviceUnit.
            boolean peel = ((status >> 4) & 1) == 1;
            boolean negative = ((status >> 5) & 1) == 1;
            boolean overload = ((status >> 6) & 1) == 1;
            boolean steady = ((status >> 7) & 1) == 1;

            broadcastKitchenScaleData.setWeight(weight);
            broadcastKitchenScaleData.setPeel(peel);
            broadcastKitchenScaleData.setWeightRadio(1);
            broadcastKitchenScaleData.setNegative(negative);
            broadcastKitchenScaleData.setOverload(overload);
            broadcastKitchenScaleData.setSteady(steady);

            return broadcastKitchenScaleData;
        } else if (device.isDoubleKitchenScale()) {
            if (data.length < 27) {
                return null;
            }
            byte status = data[24];

            // Double kitchen layout: weight in bytes 19 and 20, status in byte 24.
            double weight = ConvertUtils.twoByte2Int(data[19], data[20]);
            boolean peel = ((status >> 4) & 1) == 1;
            boolean negative = ((status >> 5) & 1) == 1;
            boolean overload = ((status >> 6) & 1) == 1;
            boolean steady = ((status >> 7) & 1) == 1;

            broadcastKitchenScaleData.setWeight(weight);
            broadcastKitchenScaleData.setWeightRadio(1);
            broadcastKitchenScaleData.setPeel(peel);
            broadcastKitchenScaleData.setNegative(negative);
            broadcastKitchenScaleData.setOverload(overload);
            broadcastKitchenScaleData.setSteady(steady);

            // A reply is posted for every double kitchen packet, stable or not.
            AdvertiseData advertiseData = buildScanDataKS(device.getMac(), device.getInternalModel(), transKSOperationToUnit(operation));
            BleAdvertiseExecutorImpl.getInstance(context).postAdvertiseData(advertiseData);

            return broadcastKitchenScaleData;
        } else {
            return null;
        }
    }

    /**
     * Reads a two-bit unit code from bits 1 and 2 of the status byte. For example, status 0x05
     * gives (0x05 >> 1) & 3 = 2, which is LB. The method then settles a pending set-unit request
     * against operation's target unit.
     */
    private void checkDeviceUnit(Context context, byte[] data, BroadcastScaleDevice device, Operation operation, boolean needNoticeSetUnitResult) {
        WeightUnit currentUnit;
        // Device types with no known status byte fall back to code 1, which is KG.
        int unit = 1;
        if (device.isQs1DoubleScale()) {
            unit = (data[22] >> 1) & 3;
        } else if (device.isOkOkScale()) {
            unit = (data[10] >> 1) & 3;
        } else if (device.isDoubleScale() || device.isSingleScale()) {
            unit = (data[20] >> 1) & 3;
        }
        switch (unit) {
            case 0:
                // Code 0 means ST_LB only on devices that support it; otherwise it is read as KG.
                if (device.isSupportStLb()) {
                    currentUnit = WeightUnit.UNIT_ST_LB;
                    break;
                }
                currentUnit = WeightUnit.UNIT_KG;
                break;
            case 2:
                currentUnit = WeightUnit.UNIT_LB;
                break;
            case 1:
                currentUnit = WeightUnit.UNIT_KG;
                break;
            case 3:
                currentUnit = WeightUnit.UNIT_JIN;
                break;
            default:
                currentUnit = WeightUnit.UNIT_KG;
                break;
        }
        BroadcastScaleManager broadcastScaleManager = BroadcastScaleManager.getInstance(context);
        if (null != broadcastScaleManager) {
            broadcastScaleManager.onGetDeviceUnit(currentUnit);
        }

        // Without a pending request, a live controller and a manager, only the current unit is
        // reported.
        if (!needNoticeSetUnitResult || null == broadcastFlowController.get() || null == broadcastScaleManager) {
            return;
        }

        WeightUnit targetUnit = operation.getWeightUnit();

        // A match clears the controller's pending flag, so later packets report SUCCESS no more.
        if (targetUnit == currentUnit) {
            broadcastFlowController.get().needNoticeSetUnitResult = false;
            broadcastScaleManager.onSetUnitResult(LibCommonResponse.SUCCESS, device);
            return;
        }
        // A target that matches none of the cases below sends no result and leaves the flag set,
        // so the next packet is checked again.
        switch (targetUnit) {
            case UNIT_ST:
                if (currentUnit == WeightUnit.UNIT_LB) {
                    // st与lb算是同一个单位
                    broadcastFlowController.get().needNoticeSetUnitResult = false;
                    broadcastScaleManager.onSetUnitResult(LibCommonResponse.SUCCESS, device);
                }
                break;
            case UNIT_ST_LB:
                if (!device.isSupportStLb() && currentUnit == WeightUnit.UNIT_LB) {
                    // 不支持st_lb的设备以lb显示
                    broadcastFlowController.get().needNoticeSetUnitResult = false;
                    broadcastScaleManager.onSetUnitResult(LibCommonResponse.SUCCESS, device);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads a three-bit unit code from bits 1 to 3 of the status byte. For example, status 0x08
     * gives (8 >> 1) & 7 = 4, which is LB_OZ. Codes 0, 1, 6 and 7 all map to G.
     */
    private WeightUnit checkKSDeviceUnit(Context context, byte[] data, BroadcastKitchenScaleDevice device, Operation operation, boolean needNoticeSetUnitResult) {
        // Left at 0, which becomes G, for kitchen devices that are neither single nor double.
        int unit = 0;
        if (device.isSingleKitchenScale()) {
            unit = (data[10] >> 1) & 7;
        } else if (device.isDoubleKitchenScale()) {
            unit = (data[24] >> 1) & 7;
        }

        WeightUnit currentUnit;
        switch (unit) {
            case 2:
                currentUnit = WeightUnit.UNIT_ML;
                break;
            case 3:
                currentUnit = WeightUnit.UNIT_FL_OZ;
                break;
            case 4:
                currentUnit = WeightUnit.UNIT_LB_OZ;
                break;
            case 5:
                currentUnit = WeightUnit.UNIT_ML_MILK;
                break;
            case 1:
            default:
                currentUnit = WeightUnit.UNIT_G;
                break;
        }

        // The two ounce units set the device's unit ratio to 1 and every other unit sets it to 0,
        // on each packet.
        if (currentUnit == WeightUnit.UNIT_LB_OZ || currentUnit == WeightUnit.UNIT_FL_OZ) {
            device.setCurUnitRatio(1);
        } else {
            device.setCurUnitRatio(0);
        }

        BroadcastScaleManager broadcastScaleManager = BroadcastScaleManager.getInstance(context);
        if (null != broadcastScaleManager) {
            broadcastScaleManager.onGetDeviceUnit(currentUnit);
        }

        if (!needNoticeSetUnitResult || null == broadcastFlowController.get() || null == broadcastScaleManager) {
            return currentUnit;
        }

        WeightUnit targetUnit = operation.getWeightUnit();

        // Unlike the body-scale check, only an exact match counts, with no unit treated as
        // equivalent.
        if (targetUnit == currentUnit) {
            broadcastFlowController.get().needNoticeSetUnitResult = false;
            broadcastScaleManager.onSetUnitResult(LibCommonResponse.SUCCESS, device);
            return currentUnit;
        }

        return currentUnit;
    }

    /**
     * Builds a payload holding only the service UUID from ConvertUtils.buildUuid; it returns null
     * when no UUID can be built.
     */
    private android.bluetooth.le.AdvertiseData buildAdvertiseData(String mac, String modelId, int unit) {
        UUID serviceUUID = ConvertUtils.buildUuid(mac, modelId, unit);
        if (serviceUUID == null) {
            QNLogger.logE("BroadcastScale", "buildScanData失败，mac:" + mac + ";modelId:" + modelId + ";unit:" + unit);
            return null;
        }
        android.bluetooth.le.AdvertiseData advertiseData = new android.bluetooth.le.AdvertiseData.Builder()
                .setIncludeDeviceName(false)//false: 不携带device_Name数据类型(Type:0x09)
                .addServiceUuid(new ParcelUuid(serviceUUID))//service_UUID
                .setIncludeTxPowerLevel(false)//不携带 TX_Power_Level
                .build();


        return advertiseData;
    }

    /**
     * Same payload shape as buildAdvertiseData, but the UUID also carries the phone's hardware
     * MAC, the packet state and the stored index.
     */
    private android.bluetooth.le.AdvertiseData buildAdvertiseDataQS1(String mac, String modelId, int unit, boolean isSteady, boolean isStoreData, int currentCount) {

        String appMac = MacUtils.getMacFromHardware();

        QNLogger.logD("BroadcastScale", "appMac=" + appMac);
        UUID serviceUUID = buildUuidQS1(mac, appMac, modelId, unit, isSteady, isStoreData, currentCount);
        if (serviceUUID == null) {
            QNLogger.logD("BroadcastScale", "buildScanDataQS1，mac:" + mac + ";modelId:" + modelId + ";unit:" + unit);
            return null;
        }

        android.bluetooth.le.AdvertiseData advertiseData = new android.bluetooth.le.AdvertiseData.Builder()
                .setIncludeDeviceName(false)//false: 不携带device_Name数据类型(Type:0x09)
                .addServiceUuid(new ParcelUuid(serviceUUID))//service_UUID
                .setIncludeTxPowerLevel(false)//不携带 TX_Power_Level
                .build();

        return advertiseData;
    }

    /**
     * Kitchen variant: the UUID carries scale MAC, phone MAC, model and the one-hot kitchen unit
     * code.
     */
    private android.bluetooth.le.AdvertiseData buildScanDataKS(String mac, String modelId, int unit) {

        String appMac = MacUtils.getMacFromHardware();

        QNLogger.logD("appMac=" + appMac);
        UUID serviceUUID = buildUuidKS(mac, appMac, modelId, unit);
        if (serviceUUID == null) {
            QNLogger.logD("BroadcastScale", "buildScanDataKS，mac:" + mac + ";modelId:" + modelId + ";unit:" + unit);
            return null;
        }

        android.bluetooth.le.AdvertiseData advertiseData = new android.bluetooth.le.AdvertiseData.Builder()
                .setIncludeDeviceName(false)//false: 不携带device_Name数据类型(Type:0x09)
                .addServiceUuid(new ParcelUuid(serviceUUID))//service_UUID
                .setIncludeTxPowerLevel(false)//不携带 TX_Power_Level
                .build();

        return advertiseData;
    }

    /**
     * Gives the two-bit code the scale uses, matching checkDeviceUnit: LB and ST give 2, KG gives
     * 1, JIN gives 3, and ST_LB gives 0 only when supported (else 2, shown as lb). Any other unit
     * gives 1.
     */
    private int transOperationToUnit(Operation operation, BroadcastScaleDevice device) {
        int unit;
        switch (operation.getWeightUnit()) {
            case UNIT_ST:
                unit = 2;
                break;
            case UNIT_ST_LB:
                unit = device.isSupportStLb() ? 0 : 2;
                break;
            case UNIT_LB:
                unit = 2;
                break;
            case UNIT_KG:
                unit = 1;
                break;
            case UNIT_JIN:
                unit = 3;
                break;
            default:
                unit = 1;
                break;
        }
        return unit;
    }

    /**
     * Sends one-hot codes (G 1, ML 2, ML_MILK 4, FL_OZ 8, LB_OZ 16), which differ from the 1 to 5
     * codes checkKSDeviceUnit reads back from the status byte.
     */
    private int transKSOperationToUnit(Operation operation) {
        int unit;
        switch (operation.getWeightUnit()) {
            case UNIT_G:
                unit = 1;
                break;
            case UNIT_ML:
                unit = 2;
                break;
            case UNIT_FL_OZ:
                unit = 8;
                break;
            case UNIT_LB_OZ:
                unit = 16;
                break;
            case UNIT_ML_MILK:
                unit = 4;
                break;
            default:
                unit = 1;
                break;
        }
        return unit;
    }


    /**
     * Builds the hex string in this order: scale MAC octets last-first, modelId, one state byte,
     * phone MAC octets 6, 5 and 4, then current Unix seconds as four little-endian bytes. The
     * string is then turned into a UUID.
     */
    private java.util.UUID buildUuidQS1(String mac, String appMacAddress, String modelId, int unit, boolean isSteady, boolean isStoreData, int currentCount) {

        if (TextUtils.isEmpty(mac)) {
            QNLogger.logE("BroadcastScale", "buildUuidQS1时mac为空");
            return null;
        }
        // The MAC must split into exactly six colon-separated octets, or no UUID is built.
        String[] macArray = mac.split(":");
        if (null == macArray || macArray.length != 6) {
            QNLogger.logE("BroadcastScale", "buildUuidQS1时mac数据异常:" + mac);
            return null;
        }

        String[] appMacArray = appMacAddress.split(":");
        if (null == appMacArray || appMacArray.length != 6) {
            QNLogger.logE("BroadcastScale", "buildUuidQS1时APPmca数据异常:" + mac);
            return null;
        }
        // Takes only the last three phone MAC octets, in reverse order.
        String lastString = appMacArray[5] + appMacArray[4] + appMacArray[3];

        String broadCastStr;
        String data = "";
        for (int i = macArray.length - 1; i >= 0; i--) {
            String item = macArray[i];
            data = data + item;
        }
        data = data + modelId;

        // Stored packets: index in the high nibble and unit in the low two bits, so index 3 with
        // unit 2 gives "32". Stable packets: 0xF0 | unit, so unit 1 gives "f1". Live packets: the
        // unit alone. toHexString writes lowercase digits.
        if (isStoreData) {
            broadCastStr = Integer.toHexString(((currentCount << 4) & 0xFF) | (unit & 0x03));
        } else if (isSteady) {
            broadCastStr = Integer.toHexString(0xF0 | (unit & 0x03));
        } else {
            broadCastStr = Integer.toHexString(unit);
        }
        QNLogger.logE("BroadcastScale", "unitStr:" + broadCastStr);
        // Pads a one-digit value to two digits, so unit 1 on a live packet becomes "01".
        if (1 == broadCastStr.length()
        ) {
            broadCastStr = "0" + broadCastStr;
        }

        data = data + broadCastStr + lastString;


        Calendar cal = Calendar.getInstance();
        // Little-endian order: 0x12345678 seconds is written as "78563412".
        long timeInSeconds = cal.getTimeInMillis() / 1000L;
        int forthByte = (int) ((timeInSeconds >> 24) & 0xFF);
        int thirdByte = (int) ((timeInSeconds >> 16) & 0xFF);
        int secondByte = (int) ((timeInSeconds >> 8) & 0xFF);
        int firstByte = (int) ((timeInSeconds) & 0xFF);

        data = data + String.format("%02X", firstByte) + String.format("%02X", secondByte) + String.format("%02X", thirdByte) + String.format("%02X", forthByte);

        // An empty string from strToUuid yields null; UUID.fromString throws on a badly formed
        // string, which is caught and also yields null.
        String strUuid = ConvertUtils.strToUuid(data);
        if (TextUtils.isEmpty(strUuid)) {
            return null;
        }

        QNLogger.logD("BroadcastScale", "buildUuidQS1时数据为:" + strUuid);
        try {
            return UUID.fromString(strUuid);
        } catch (Exception e) {
            e.printStackTrace();
            QNLogger.logE("BroadcastScale", "buildUuidQS1时总数据异常:" + data);
            return null;
        }
    }


    /**
     * Static and stateless. The string is scale MAC octets last-first, the fixed byte "02",
     * modelId, the unit as two uppercase hex digits (16 gives "10"), phone MAC octets 6, 5 and 4,
     * then six zero digits in place of a timestamp.
     */
    public static java.util.UUID buildUuidKS(String mac, String appMacAddress, String modelId, int unit) {

        if (TextUtils.isEmpty(mac)) {
            QNLogger.logE("BroadcastScale", "buildUuidKS时mac为空");
            return null;
        }
        String[] macArray = mac.split(":");
        if (null == macArray || macArray.length != 6) {
            QNLogger.logE("BroadcastScale", "buildUuidKS时mac数据异常:" + mac);
            return null;
        }

        String[] appMacArray = appMacAddress.split(":");
        if (null == appMacArray || appMacArray.length != 6) {
            QNLogger.logE("BroadcastScale", "buildUuidKS时APPmca数据异常:" + mac);
            return null;
        }
        String lastString = appMacArray[5] + appMacArray[4] + appMacArray[3];

        String data = "";
        for (int i = macArray.length - 1; i >= 0; i--) {
            String item = macArray[i];
            data = data + item;
        }
        data = data + "02";
        data = data + modelId;

        String broadCastStr = String.format("%02X", unit);
        data = data + broadCastStr + lastString + "000000";

        String strUuid = ConvertUtils.strToUuid(data);
        if (TextUtils.isEmpty(strUuid)) {
            return null;
        }

        QNLogger.logD("BroadcastScale", "buildUuidKS时数据为:" + strUuid);
        try {
            return UUID.fromString(strUuid);
        } catch (Exception e) {
            e.printStackTrace();
            QNLogger.logE("BroadcastScale", "buildUuidKS时总数据异常:" + data);
            return null;
        }
    }
}
