package com.dravanex.struct.normalscale;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import androidx.annotation.Nullable;

import com.dravanex.struct.blecenter.abstraction.DeviceManager;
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
import qnod.StringBuilderUtils;

/**
 * 普通秤管理
 */

public class NormalScaleManager extends DeviceManager<NormalScaleDevice, NormalScaleExecutor> implements NormalOutsideManage, NormalScaleDataListener, NormalScaleEventListener {

    @SuppressLint("StaticFieldLeak")
    public static volatile NormalScaleManager instance;
    public NormalScaleDataListener dataListener;
    public NormalScaleEventListener eventListener;


    public NormalScaleManager(Context context) {
        super(context);
    }

    public static NormalScaleManager getInstance(Context context) {
        Context ctx = BleOperator.getApplicationCtx(context);
        if (ctx != null) {
            if (instance == null) {
                synchronized (BleProfileExecutor.class) {
                    if (instance == null) {
                        instance = new NormalScaleManager(ctx);
                    }
                    BleOperator.addScanListener(instance);
                }
            }
            return instance;
        }
        return null;
    }

    @Override
    public String getModuleTag() {
        return "NormalScale";
    }

    public void setNormalScaleDataListener(NormalScaleDataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setNormalScaleEventListener(NormalScaleEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void onDeviceAppear(int type, ScanResult result) {
        NormalScaleDevice scale = NormalScaleDevice.buildDevice(result);
        if (scale != null) {
            QNLogger.logD("NormalScale", "发现公版蓝牙秤: " + scale + " Thread: " + Thread.currentThread().getName());
            if (deviceScanListener != null) {
                mHandler.post(() -> deviceScanListener.onDeviceAppear(scale));
            }
        }
    }

    @Override
    public LibResponse connect(NormalScaleDevice device, @Nullable Operation operation) {
        LibResponse response = super.connect(device, operation);
        if (response.isSuccess()) {
            NormalScaleExecutor mActionExecutor = new NormalScaleExecutor(mContext, device, operation);
            mDeviceMap.put(device.getMac(), mActionExecutor);
            QNLogger.logD("NormalScale", StringBuilderUtils.newBuilder("Put Action Now NormalScale DeviceMap Size: ")
                    .append(mDeviceMap.size()).toString());
            mActionExecutor.connect();
        }
        return response;
    }

    @Override
    public LibResponse setScaleUnit(WeightUnit weightUnitEnum, NormalScaleDevice device) {
        LibResponse response = super.commonInvokeCheck(device, "setScaleUnit");
        if (!response.isSuccess()) {
            return response;
        }
        if (weightUnitEnum == null) {
            QNLogger.logE("NormalScale", "传入的weightUnitEnum为null");
            return LibCommonResponse.PARAMETER_INVALID;
        }
        NormalScaleExecutor mActionExecutor = mDeviceMap.get(device.getMac());
        response = mActionExecutor.setScaleUnit(weightUnitEnum);
        return response;
    }

    @Override
    public void onConnected(NormalScaleDevice device) {
        if (deviceStatusListener != null && device != null) {
            mHandler.post(() -> deviceStatusListener.onConnected(device));
        }
    }

    @Override
    public void onDisconnected(NormalScaleDevice device) {
        if (deviceStatusListener != null && device != null) {
            mHandler.post(() -> deviceStatusListener.onDisconnected(device));
        }
    }

    @Override
    public void onConnectFail(NormalScaleDevice device) {
        if (deviceStatusListener != null && device != null) {
            mHandler.post(() -> deviceStatusListener.onConnectFail(device));
        }
    }

    @Override
    public void onDeviceAllowInteract(LibResponse response, NormalScaleDevice device) {
        if (deviceStatusListener != null && device != null) {
            mHandler.post(() -> deviceStatusListener.onDeviceAllowInteract(response, device));
        }
    }

    @Override
    public void onGetRealTimeData(NormalScaleData normalScaleData, NormalScaleDevice device) {
        if (dataListener != null && normalScaleData != null && device != null) {
            mHandler.post(() -> {
                dataListener.onGetRealTimeData(normalScaleData, device);
            });
        }
    }

    @Override
    public void onGetMeasuringFatData(NormalScaleData normalScaleData, NormalScaleDevice device) {
        if (dataListener != null && normalScaleData != null && device != null) {
            mHandler.post(() -> {
                dataListener.onGetMeasuringFatData(normalScaleData, device);
            });
        }
    }

    @Override
    public void onGetMeasuringHeartData(NormalScaleData normalScaleData, NormalScaleDevice device) {
        if (dataListener != null && normalScaleData != null && device != null) {
            mHandler.post(() -> {
                dataListener.onGetMeasuringHeartData(normalScaleData, device);
            });
        }
    }

    @Override
    public void onGetMeasureFatEndData(NormalScaleData normalScaleData, NormalScaleDevice device) {
        if (dataListener != null && normalScaleData != null && device != null) {
            mHandler.post(() -> {
                dataListener.onGetMeasureFatEndData(normalScaleData, device);
            });
        }
    }

    @Override
    public void onGetMeasureHeartEndData(NormalScaleData normalScaleData, NormalScaleDevice device) {
        if (dataListener != null && normalScaleData != null && device != null) {
            mHandler.post(() -> {
                dataListener.onGetMeasureHeartEndData(normalScaleData, device);
            });
        }
    }

    @Override
    public void onGetStorageData(List<NormalScaleData> normalScaleDatas, NormalScaleDevice device) {
        if (dataListener != null && normalScaleDatas != null && !normalScaleDatas.isEmpty() && device != null) {
            mHandler.post(() -> {
                dataListener.onGetStorageData(normalScaleDatas, device);
            });
        }
    }

    @Override
    public void onStartPairNet(NormalScaleDevice device) {
        if (eventListener != null && device != null) {
            mHandler.post(() -> {
                eventListener.onStartPairNet(device);
            });
        }
    }

    @Override
    public void onPairNetSuccess(NormalScaleDevice device) {
        if (eventListener != null && device != null) {
            mHandler.post(() -> {
                eventListener.onPairNetSuccess(device);
            });
        }
    }

    @Override
    public void onPairNetFail(LibResponse response, NormalScaleDevice device) {
        if (eventListener != null && device != null) {
            mHandler.post(() -> {
                eventListener.onPairNetFail(response, device);
            });
        }
    }

    @Override
    public void onSetUnitResult(LibResponse response, NormalScaleDevice device) {
        if (eventListener != null && device != null) {
            mHandler.post(() -> {
                eventListener.onSetUnitResult(response, device);
            });
        }
    }

    @Override
    public void onSetMeasureFatModeResult(LibResponse response, NormalScaleDevice device) {
        if (eventListener != null && device != null) {
            mHandler.post(() -> {
                eventListener.onSetMeasureFatModeResult(response, device);
            });
        }
    }

    @Override
    public void onGetSn(String sn, NormalScaleDevice device) {
        if (eventListener != null && device != null) {
            mHandler.post(() -> {
                eventListener.onGetSn(sn, device);
            });
        }
    }

    @Override
    public void onGetBatteryPercentage(int percentage, NormalScaleDevice device) {
        if (eventListener != null && device != null) {
            mHandler.post(() -> {
                eventListener.onGetBatteryPercentage(percentage, device);
            });
        }
    }
}
