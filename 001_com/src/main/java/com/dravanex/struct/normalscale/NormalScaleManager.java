package com.dravanex.struct.normalscale;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import androidx.annotation.Nullable;

import com.dravanex.struct.blecenter.abstraction.DeviceManager;
import com.dravanex.struct.blecenter.base.BaseDevice;
import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.model.Operation;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.dravanex.struct.blecenter.opera.BleProfileExecutor;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.normalscale.abstraction.listener.NormalScaleDataListener;
import com.dravanex.struct.normalscale.abstraction.listener.NormalScaleEventListener;
import com.dravanex.struct.normalscale.abstraction.manage.NormalOutsideManage;
import com.dravanex.struct.normalscale.model.NormalScaleData;
import com.dravanex.struct.normalscale.model.NormalScaleDevice;

import java.util.List;

import qnod.NormalScaleExecutor;

public class NormalScaleManager extends DeviceManager implements NormalOutsideManage,
        NormalScaleDataListener, NormalScaleEventListener {

    @SuppressLint("StaticFieldLeak")
    public static volatile NormalScaleManager instance;

    public NormalScaleDataListener dataListener;
    public NormalScaleEventListener eventListener;

    public NormalScaleManager(Context context) {
        super(context);
    }

    public static NormalScaleManager getInstance(Context context) {
        Context appContext = BleOperator.getApplicationCtx(context);
        if (appContext != null) {
            if (instance == null) {
                synchronized (BleProfileExecutor.class) {
                    if (instance == null) {
                        instance = new NormalScaleManager(appContext);
                    }

                    BleOperator.addScanListener(instance);
                }
            }

            return instance;
        } else {
            return null;
        }
    }

    public void setNormalScaleDataListener(NormalScaleDataListener normalScaleDataListener) {
        this.dataListener = normalScaleDataListener;
    }

    public void setNormalScaleEventListener(NormalScaleEventListener normalScaleEventListener) {
        this.eventListener = normalScaleEventListener;
    }

    public String getModuleTag() {
        return "NormalScale";
    }

    public void onDeviceAppear(int rssi, ScanResult scanResult) {
        NormalScaleDevice normalScaleDevice = NormalScaleDevice.buildDevice(scanResult);
        if (normalScaleDevice != null) {
            QNLogger.logD("NormalScale", "发现公版蓝牙秤: " + normalScaleDevice + " Thread: "
                    + Thread.currentThread().getName());
            if (deviceScanListener != null) {
                mHandler.post(() -> deviceScanListener.onDeviceAppear(normalScaleDevice));
            }
        }
    }

    public LibResponse connect(NormalScaleDevice normalScaleDevice, @Nullable Operation operation) {
        LibResponse response = super.connect(normalScaleDevice, operation);
        if (response.isSuccess()) {
            NormalScaleExecutor normalScaleExecutor = new NormalScaleExecutor(mContext, normalScaleDevice, operation);
            mDeviceMap.put(normalScaleDevice.getMac(), normalScaleExecutor);

            QNLogger.logD("NormalScale", "Put Action Now NormalScale DeviceMap Size: " + mDeviceMap.size());
            normalScaleExecutor.connect();
        }

        return response;
    }

    @Override
    public LibResponse setScaleUnit(WeightUnit weightUnitEnum, NormalScaleDevice normalScaleDevice) {
        LibResponse response = commonInvokeCheck(normalScaleDevice, "setScaleUnit");
        if (!response.isSuccess()) {
            return response;
        }

        if (weightUnitEnum == null) {
            QNLogger.logE("NormalScale", "传入的weightUnitEnum为null");
            return LibCommonResponse.PARAMETER_INVALID;
        }


        return ((NormalScaleExecutor) mDeviceMap.get(normalScaleDevice.getMac()))
                .setScaleUnit(weightUnitEnum);
    }

    public void onConnected(NormalScaleDevice normalScaleDevice) {
        if (deviceStatusListener != null && normalScaleDevice != null) {
            mHandler.post(() -> deviceStatusListener.onConnected(normalScaleDevice));
        }
    }

    public void onDisconnected(NormalScaleDevice normalScaleDevice) {
        if (deviceStatusListener != null && normalScaleDevice != null) {
            mHandler.post(() -> deviceStatusListener.onDisconnected(normalScaleDevice));
        }
    }

    public void onConnectFail(NormalScaleDevice normalScaleDevice) {
        if (deviceStatusListener != null && normalScaleDevice != null) {
            mHandler.post(() -> deviceStatusListener.onConnectFail(normalScaleDevice));
        }
    }

    public void onDeviceAllowInteract(LibResponse response, NormalScaleDevice normalScaleDevice) {
        if (deviceStatusListener != null && normalScaleDevice != null) {
            mHandler.post(() -> deviceStatusListener.onDeviceAllowInteract(response, normalScaleDevice));
        }
    }

    @Override
    public void onGetRealTimeData(NormalScaleData data, NormalScaleDevice normalScaleDevice) {
        if (dataListener != null && data != null && normalScaleDevice != null) {
            mHandler.post(() -> dataListener.onGetRealTimeData(data, normalScaleDevice));
        }
    }

    @Override
    public void onGetMeasuringFatData(NormalScaleData data, NormalScaleDevice normalScaleDevice) {
        if (dataListener != null && data != null && normalScaleDevice != null) {
            mHandler.post(() -> dataListener.onGetMeasuringFatData(data, normalScaleDevice));
        }
    }

    @Override
    public void onGetMeasuringHeartData(NormalScaleData data, NormalScaleDevice normalScaleDevice) {
        if (dataListener != null && data != null && normalScaleDevice != null) {
            mHandler.post(() -> dataListener.onGetMeasuringHeartData(data, normalScaleDevice));
        }
    }

    @Override
    public void onGetMeasureFatEndData(NormalScaleData data, NormalScaleDevice normalScaleDevice) {
        if (dataListener != null && data != null && normalScaleDevice != null) {
            mHandler.post(() -> dataListener.onGetMeasureFatEndData(data, normalScaleDevice));
        }
    }

    @Override
    public void onGetMeasureHeartEndData(NormalScaleData data, NormalScaleDevice normalScaleDevice) {
        if (dataListener != null && data != null && normalScaleDevice != null) {
            mHandler.post(() -> dataListener.onGetMeasureHeartEndData(data, normalScaleDevice));
        }
    }

    @Override
    public void onGetStorageData(List<NormalScaleData> dataList, NormalScaleDevice normalScaleDevice) {
        if (dataListener != null && dataList != null && !dataList.isEmpty() && normalScaleDevice != null) {
            mHandler.post(() -> dataListener.onGetStorageData(dataList, normalScaleDevice));
        }
    }

    @Override
    public void onStartPairNet(NormalScaleDevice normalScaleDevice) {
        if (eventListener != null && normalScaleDevice != null) {
            mHandler.post(() -> eventListener.onStartPairNet(normalScaleDevice));
        }
    }

    @Override
    public void onPairNetSuccess(NormalScaleDevice normalScaleDevice) {
        if (eventListener != null && normalScaleDevice != null) {
            mHandler.post(() -> eventListener.onPairNetSuccess(normalScaleDevice));
        }
    }

    @Override
    public void onPairNetFail(LibResponse response, NormalScaleDevice normalScaleDevice) {
        if (eventListener != null && normalScaleDevice != null) {
            mHandler.post(() -> eventListener.onPairNetFail(response, normalScaleDevice));
        }
    }

    @Override
    public void onSetUnitResult(LibResponse response, NormalScaleDevice normalScaleDevice) {
        if (eventListener != null && normalScaleDevice != null) {
            mHandler.post(() -> eventListener.onSetUnitResult(response, normalScaleDevice));
        }
    }

    @Override
    public void onSetMeasureFatModeResult(LibResponse response, NormalScaleDevice normalScaleDevice) {
        if (eventListener != null && normalScaleDevice != null) {
            mHandler.post(() -> eventListener.onSetMeasureFatModeResult(response, normalScaleDevice));
        }
    }

    @Override
    public void onGetSn(String sn, NormalScaleDevice normalScaleDevice) {
        if (eventListener != null && normalScaleDevice != null) {
            mHandler.post(() -> eventListener.onGetSn(sn, normalScaleDevice));
        }
    }

    @Override
    public void onGetBatteryPercentage(int batteryPercentage, NormalScaleDevice normalScaleDevice) {
        if (eventListener != null && normalScaleDevice != null) {
            mHandler.post(() -> eventListener.onGetBatteryPercentage(batteryPercentage, normalScaleDevice));
        }
    }

    public void onDeviceAllowInteract(LibResponse response, BaseDevice device) {
        onDeviceAllowInteract(response, (NormalScaleDevice) device);
    }

    public void onConnectFail(BaseDevice device) {
        onConnectFail((NormalScaleDevice) device);
    }

    public void onDisconnected(BaseDevice device) {
        onDisconnected((NormalScaleDevice) device);
    }

    public void onConnected(BaseDevice device) {
        onConnected((NormalScaleDevice) device);
    }

    @Override
    public LibResponse connect(BaseDevice device, @Nullable Operation operation) {
        return connect((NormalScaleDevice) device, operation);
    }
}
