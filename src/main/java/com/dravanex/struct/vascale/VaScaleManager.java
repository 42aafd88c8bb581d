/*
 * Process-wide singleton that links VaScale devices to app callbacks. BleOperator scan results
 * reach onDeviceAppear, which builds a VaScaleDevice and posts it to the scan listener. connect
 * creates one VaScaleProfileExecutorImpl per device, stores it in mDeviceMap by MAC and starts it.
 * Command methods validate through commonInvokeCheck and forward to that executor. The event and
 * data callbacks are re-posted on mHandler to the status, event or data listener the app set, and
 * are dropped when that listener or the device is null.
 */
package com.dravanex.struct.vascale;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravanex.struct.blecenter.abstraction.DeviceManager;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.model.EightResistanceData;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.dravanex.struct.blecenter.opera.BleProfileExecutor;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.vascale.abstraction.listener.VaScaleDataListener;
import com.dravanex.struct.vascale.abstraction.listener.VaScaleEventListener;
import com.dravanex.struct.vascale.abstraction.manage.VaOutsideManage;
import com.dravanex.struct.vascale.constant.BuzzerConfig;
import com.dravanex.struct.vascale.model.VaScaleData;
import com.dravanex.struct.vascale.model.VaScaleDevice;
import com.dravanex.struct.vascale.model.VaScaleUser;
import com.dravanex.struct.vascale.model.VaScaleUserInfo;

import java.util.List;

/**
 * <p>
 * VaScale 设备管理者
 */

public class VaScaleManager
        extends DeviceManager<VaScaleProfileExecutorImpl, VaScaleDevice>
        implements VaOutsideManage, VaScaleEventListener, VaScaleDataListener {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built manager to
     * other threads; it holds the application context resolved there.
     */
    @SuppressLint("StaticFieldLeak")
    private volatile static VaScaleManager instance = null;


    /**
     * Targets for user/settings events and for measurement data; each stays null until set, and
     * while null the matching callbacks are dropped.
     */
    private VaScaleEventListener vaScaleEventListener;
    private VaScaleDataListener vaScaleDataListener;


    private VaScaleManager(Context applicationContext) {
        super(applicationContext);
    }

    /**
     * Returns null without creating anything when BleOperator resolves no application context.
     * Creation uses double-checked locking on BleProfileExecutor.class, and the manager is added
     * as a scan listener inside that locked block, on the path where no instance was yet seen.
     */
    public static VaScaleManager getInstance(Context context) {
        Context applicationCtx = BleOperator.getApplicationCtx(context);
        if (null != applicationCtx) {
            if (null == instance) {
                synchronized (BleProfileExecutor.class) {
                    if (null == instance) {
                        instance = new VaScaleManager(applicationCtx);
                    }

                    BleOperator.addScanListener(instance);
                }
            }
            return instance;
        }

        return null;
    }

    public void setVaScaleEventListener(VaScaleEventListener vaScaleEventListener) {
        this.vaScaleEventListener = vaScaleEventListener;
    }

    public void setVaScaleDataListener(VaScaleDataListener vaScaleDataListener) {
        this.vaScaleDataListener = vaScaleDataListener;
    }

    /**
     * Only advertisements that VaScaleDevice.buildDevice turns into a non-null device are
     * reported.
     */
    public void onDeviceAppear(int callbackType, ScanResult result) {
        VaScaleDevice scaleDevice = VaScaleDevice.buildDevice(result);
        if (null != scaleDevice) {
            QNLogger.logD("VaScale", "发现va秤: " + scaleDevice);
            // Copied to a final local so the posted task uses the listener present now, even if
            // the field changes before the task runs.
            final DeviceScanListener<VaScaleDevice> scanListener = deviceScanListener;
            if (null != scanListener) {
                mHandler.post(() -> scanListener.onDeviceAppear(scaleDevice));
            }
        }
    }


    @Override
    public LibResponse connect(VaScaleDevice targetDevice, @Nullable Operation operation) {
        // The base class validates the device and the operation; a failed response is returned as
        // is and no executor is created.
        LibResponse response = super.connect(targetDevice, operation);
        // 只有操作合理才会进入真正的连接操作
        if (response.isSuccess()) {
            // Stored under the device MAC before connecting, because the command methods look the
            // executor up by that MAC.
            VaScaleProfileExecutorImpl scaleProfileExecutor = new VaScaleProfileExecutorImpl(mContext, targetDevice, operation);
            mDeviceMap.put(targetDevice.getMac(), scaleProfileExecutor);
            QNLogger.logD("VaScale", "Put Action Now " + getModuleTag() + " DeviceMap Size: " + mDeviceMap.size());
            // 真正连接
            scaleProfileExecutor.connect();
        }

        return response;
    }

    public String getModuleTag() {
        return "VaScale";
    }

    /*
     *************************************************** 事件监听 **************************************************
     */
    @Override
    public void onConnected(VaScaleDevice scaleDevice) {
        if (null != deviceStatusListener && null != scaleDevice) {
            // Posted to mHandler so the app listener runs on that handler's thread; the lambda
            // reads the listener field when it runs, not when it is posted.
            mHandler.post(() -> deviceStatusListener.onConnected(scaleDevice));
        }
    }

    @Override
    public void onDisconnected(VaScaleDevice scaleDevice) {
        if (null != deviceStatusListener && null != scaleDevice) {
            mHandler.post(() -> deviceStatusListener.onDisconnected(scaleDevice));
        }
    }

    @Override
    public void onConnectFail(VaScaleDevice scaleDevice) {
        if (null != deviceStatusListener && null != scaleDevice) {
            mHandler.post(() -> deviceStatusListener.onConnectFail(scaleDevice));
        }
    }

    @Override
    public void onDeviceAllowInteract(final LibResponse response, final VaScaleDevice scaleDevice) {
        if (null != deviceStatusListener && null != scaleDevice) {
            mHandler.post(() -> deviceStatusListener.onDeviceAllowInteract(response, scaleDevice));
        }
    }

    @Override
    public void onDeleteUserResult(LibResponse response, VaScaleDevice scaleDevice) {
        // Event results go to vaScaleEventListener, separate from the status listener used by the
        // connection callbacks above.
        if (null != vaScaleEventListener && null != scaleDevice) {
            mHandler.post(() -> vaScaleEventListener.onDeleteUserResult(response, scaleDevice));
        }
    }

    @Override
    public void onRegisterUserResult(LibResponse response, VaScaleDevice scaleDevice, VaScaleUser user) {
        if (null != vaScaleEventListener && null != scaleDevice) {
            mHandler.post(() -> vaScaleEventListener.onRegisterUserResult(response, scaleDevice, user));
        }
    }

    @Override
    public void onVisitUserResult(LibResponse response, VaScaleDevice scaleDevice, VaScaleUser user) {
        if (null != vaScaleEventListener && null != scaleDevice) {
            mHandler.post(() -> vaScaleEventListener.onVisitUserResult(response, scaleDevice, user));
        }
    }

    @Override
    public void onUpdateUserInfoWithoutVisitResult(LibResponse response, VaScaleDevice scaleDevice, VaScaleUser vaScaleUser) {
        if (null != vaScaleEventListener && null != scaleDevice) {
            mHandler.post(() -> vaScaleEventListener.onUpdateUserInfoWithoutVisitResult(response, scaleDevice, vaScaleUser));
        }
    }

    @Override
    public void onIdentifyWeightResult(LibResponse response, VaScaleDevice scaleDevice) {
        if (null != vaScaleEventListener && null != scaleDevice) {
            mHandler.post(() -> vaScaleEventListener.onIdentifyWeightResult(response, scaleDevice));
        }
    }

    @Override
    public void onOverwriteEightResistanceResult(LibResponse response, String overwriteScene, VaScaleDevice scaleDevice) {
        if (null != vaScaleEventListener && null != scaleDevice) {
            mHandler.post(() -> vaScaleEventListener.onOverwriteEightResistanceResult(response, overwriteScene, scaleDevice));
        }
    }


    @Override
    public void onSendVaAdjustVisitorDataResult(LibResponse response, VaScaleDevice scaleDevice) {
        if (null != vaScaleEventListener && null != scaleDevice) {
            mHandler.post(() -> vaScaleEventListener.onSendVaAdjustVisitorDataResult(response, scaleDevice));
        }
    }

    @Override
    public void onSetUnitResult(LibResponse response, VaScaleDevice scaleDevice) {
        if (null != vaScaleEventListener && null != scaleDevice) {
            mHandler.post(() -> vaScaleEventListener.onSetUnitResult(response, scaleDevice));
        }
    }

    @Override
    public void onSetMeasureFatModeResult(LibResponse response, VaScaleDevice scaleDevice) {
        if (null != vaScaleEventListener && null != scaleDevice) {
            mHandler.post(() -> vaScaleEventListener.onSetMeasureFatModeResult(response, scaleDevice));
        }
    }

    @Override
    public void onSetScaleConfigResult(LibResponse response, VaScaleDevice scaleDevice) {
        if (null != vaScaleEventListener && null != scaleDevice) {
            mHandler.post(() -> vaScaleEventListener.onSetScaleConfigResult(response, scaleDevice));
        }
    }

    @Override
    public void onGetBatteryPercentage(int percentage, VaScaleDevice scaleDevice) {
        if (null != vaScaleEventListener && null != scaleDevice) {
            mHandler.post(() -> vaScaleEventListener.onGetBatteryPercentage(percentage, scaleDevice));
        }
    }

    @Override
    public void onGetScaleUserInfoList(List<Integer> readIndex, List<VaScaleUserInfo> userInfos, VaScaleDevice scaleDevice) {
        // Both lists must also be non-null, or nothing is delivered.
        if (null != vaScaleEventListener && null != readIndex && null != userInfos && null != scaleDevice) {

            mHandler.post(() -> vaScaleEventListener.onGetScaleUserInfoList(readIndex, userInfos, scaleDevice));
        }
    }

    @Override
    public void onGetRealTimeData(VaScaleData vaScaleData, VaScaleDevice scaleDevice) {
        if (null != vaScaleDataListener && null != scaleDevice) {
            // Only the listener and the device are checked; vaScaleData is passed on even if null.
            mHandler.post(() -> vaScaleDataListener.onGetRealTimeData(vaScaleData, scaleDevice));
        }
    }

    @Override
    public void onGetMeasuringFatData(VaScaleData vaScaleData, VaScaleDevice scaleDevice) {
        if (null != vaScaleDataListener && null != scaleDevice) {
            mHandler.post(() -> vaScaleDataListener.onGetMeasuringFatData(vaScaleData, scaleDevice));
        }
    }

    @Override
    public void onGetMeasureEndData(VaScaleData vaScaleData, VaScaleDevice scaleDevice) {
        if (null != vaScaleDataListener && null != scaleDevice) {
            mHandler.post(() -> vaScaleDataListener.onGetMeasureEndData(vaScaleData, scaleDevice));
        }
    }

    @Override
    public void onGetStorageData(List<VaScaleData> vaScaleDatas, VaScaleDevice scaleDevice) {
        // A null or empty storage list is dropped, so the data listener only receives at least one
        // record.
        if (null != vaScaleDataListener && null != vaScaleDatas && !vaScaleDatas.isEmpty() && null != scaleDevice) {
            mHandler.post(() -> vaScaleDataListener.onGetStorageData(vaScaleDatas, scaleDevice));
        }
    }



    /*
     *************************************************** 命令 **************************************************
     */

    @Override
    public LibResponse registerOrVisitUser(VaScaleUser vaScaleUser, VaScaleDevice device) {
        // Shared gate for every command: a failed check is returned unchanged before any argument
        // is looked at, so an unready device reports that error rather than PARAMETER_INVALID.
        LibResponse libResponse = commonInvokeCheck(device, "registerOrVisitUser");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }

        if (null == vaScaleUser) {
            QNLogger.logE("VaScale", "传入的vaScaleUser为null");
            return LibCommonResponse.PARAMETER_INVALID;
        }

        // The executor that connect stored for this MAC runs the command and supplies the
        // response.
        return mDeviceMap.get(device.getMac()).registerOrVisitUser(vaScaleUser);
    }

    @Override
    public LibResponse deleteUsers(List<Integer> indexes, VaScaleDevice device) {
        LibResponse libResponse = commonInvokeCheck(device, "deleteUsers");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }

        // A null list is rejected, but an empty list is passed on to the executor.
        if (null == indexes) {
            QNLogger.logE("VaScale", "传入的indexes为null");
            return LibCommonResponse.PARAMETER_INVALID;
        }

        return mDeviceMap.get(device.getMac()).deleteUsers(indexes);
    }

    @Override
    public LibResponse setScaleUnit(WeightUnit targetWeightUnit, VaScaleDevice device) {
        LibResponse libResponse = commonInvokeCheck(device, "setScaleUnit");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }

        // A null unit is rejected here, so the executor always gets a concrete WeightUnit.
        if (null == targetWeightUnit) {
            QNLogger.logE("VaScale", "传入的targetWeightUnit为null");
            return LibCommonResponse.PARAMETER_INVALID;
        }

        return mDeviceMap.get(device.getMac()).setScaleUnit(targetWeightUnit);
    }


    @Override
    public LibResponse setMeasureFatMode(boolean measureFat, boolean disposable, VaScaleDevice device) {
        LibResponse libResponse = commonInvokeCheck(device, "setMeasureFatMode");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }

        // No argument check is needed for the two booleans; they go straight to the executor's
        // setMeasureFatControl.
        return mDeviceMap.get(device.getMac()).setMeasureFatControl(measureFat, disposable);
    }

    @Override
    public LibResponse overwriteEightResistance(EightResistanceData eightResistanceData, VaScaleDevice device) {
        LibResponse libResponse = commonInvokeCheck(device, "overwriteEightResistance");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }

        // Null resistance data is rejected before reaching the executor; the overwrite result
        // comes back later through onOverwriteEightResistanceResult.
        if (null == eightResistanceData) {
            QNLogger.logE("VaScale", "传入的eightResistanceData为null");
            return LibCommonResponse.PARAMETER_INVALID;
        }

        return mDeviceMap.get(device.getMac()).overwriteEightResistance(eightResistanceData);
    }

    @Override
    public LibResponse sendAdjustVisitorData(VaScaleData vaScaleData, VaScaleDevice device) {
        LibResponse libResponse = commonInvokeCheck(device, "sendAdjustVisitorData");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }

        // Null data is rejected; the result comes back later through
        // onSendVaAdjustVisitorDataResult.
        if (null == vaScaleData) {
            QNLogger.logE("VaScale", "传入的scaleData为null");
            return LibCommonResponse.PARAMETER_INVALID;
        }

        return mDeviceMap.get(device.getMac()).sendAdjustVisitorData(vaScaleData);
    }

    @Override
    public LibResponse updateUserInfoWithoutVisit(VaScaleUser vaScaleUser, VaScaleDevice device) {
        LibResponse libResponse = commonInvokeCheck(device, "updateUserInfoWithoutVisit");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }

        // The same null-user rule as registerOrVisitUser applies.
        if (null == vaScaleUser) {
            QNLogger.logE("VaScale", "传入的vaScaleUser为null");
            return LibCommonResponse.PARAMETER_INVALID;
        }

        return mDeviceMap.get(device.getMac()).updateUserInfoWithoutVisit(vaScaleUser);
    }

    @Override
    public LibResponse identifyWeight(Double weight,VaScaleDevice device) {
        LibResponse libResponse = commonInvokeCheck(device, "identifyWeight");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }

        // weight is not checked here; a null Double reaches the executor as is.
        return mDeviceMap.get(device.getMac()).identifyWeight(weight);
    }

    @Override
    public LibResponse setHoldBabyMode(boolean isOpen, VaScaleDevice device) {
        LibResponse libResponse = commonInvokeCheck(device, "setHoldBabyMode");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }

        // The flag goes to the executor unchanged, once the common check has passed.
        return mDeviceMap.get(device.getMac()).setHoldBabyMode(isOpen);
    }

    @Override
    public LibResponse setBuzzerSwitch(BuzzerConfig buzzerConfig, VaScaleDevice device) {
        LibResponse libResponse = commonInvokeCheck(device, "setBuzzerSwitch");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }

        // buzzerConfig is passed on without a null check here.
        return mDeviceMap.get(device.getMac()).setBuzzerSwitch(buzzerConfig);
    }

    @Override
    public LibResponse readScaleUserInfo(@NonNull List<Integer> userIndex, VaScaleDevice device) {
        LibResponse libResponse = commonInvokeCheck(device, "readScaleUserInfo");
        if (!libResponse.isSuccess()) {
            return libResponse;
        }

        // userIndex is annotated NonNull but not checked at runtime; it is passed on as given.
        return mDeviceMap.get(device.getMac()).readScaleUserInfo(userIndex);
    }

}
