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

public class NormalScaleManager extends DeviceManager<NormalScaleProfileExecutorImpl, NormalScaleDevice>
		implements NormalOutsideManage, NormalScaleDataListener, NormalScaleEventListener {
	@SuppressLint("StaticFieldLeak")
	private static volatile NormalScaleManager instance = null;

	private NormalScaleManager(Context context) {
		super(context);
	}

	public static NormalScaleManager getInstance(Context context) {
		Context ctx = BleOperator.getApplicationCtx(context);
		if (null == ctx) {
			return null;
		}

		if (null == instance) {
			synchronized (BleProfileExecutor.class) {
				if (null == instance) {
					instance = new NormalScaleManager(ctx);
				}
				BleOperator.addScanListener(instance);
			}
		}
		return instance;
	}

	public void setNormalScaleDataListener(NormalScaleDataListener normalScaleDataListener) {
		this.normalScaleDataListener = normalScaleDataListener;
	}

	public void setNormalScaleEventListener(NormalScaleEventListener normalScaleEventListener) {
		this.normalScaleEventListener = normalScaleEventListener;
	}

	public void onDeviceAppear(int callbackType, ScanResult result) {
		NormalScaleDevice device = NormalScaleDevice.buildDevice(result);
		if (null != device) {
			QNLogger.logD("NormalScale", "发现公版蓝牙秤: " + device + " Thread: " + Thread.currentThread().getName());
			if (null != deviceScanListener) {
				mHandler.post(() -> deviceScanListener.onDeviceAppear(device));
			}
		}
	}

	@Override
	public LibResponse connect(NormalScaleDevice targetDevice, @Nullable Operation operation) {
		LibResponse libResponse = super.connect(targetDevice, operation);
		if (libResponse.isSuccess()) {
			NormalScaleProfileExecutorImpl executorImpl = new NormalScaleProfileExecutorImpl(mContext, targetDevice, operation);
			mDeviceMap.put(targetDevice.getMac(), executorImpl);
			QNLogger.logD("NormalScale", "Put Action Now NormalScale DeviceMap Size: " + mDeviceMap.size());
			executorImpl.connect();
		}
		return libResponse;
	}

	public String getModuleTag() {
		return "NormalScale";
	}

	private NormalScaleDataListener normalScaleDataListener;

	private NormalScaleEventListener normalScaleEventListener;

	@Override
	public LibResponse setScaleUnit(WeightUnit weightUnit, NormalScaleDevice device) {
		LibResponse commonCheckResult = commonInvokeCheck(device, "setScaleUnit");
		if (!commonCheckResult.isSuccess()) {
			return commonCheckResult;
		}

		if (null == weightUnit) {
			QNLogger.logE("NormalScale", "传入的weightUnitEnum为null");
			return LibCommonResponse.PARAMETER_INVALID;
		}

		return mDeviceMap.get(device.getMac()).setScaleUnit(weightUnit);
	}

	@Override
	public void onConnected(NormalScaleDevice device) {
		if (null != deviceStatusListener && null != device) {
			mHandler.post(() -> deviceStatusListener.onConnected(device));
		}
	}

	@Override
	public void onDisconnected(NormalScaleDevice device) {
		if (null != deviceStatusListener && null != device) {
			mHandler.post(() -> deviceStatusListener.onDisconnected(device));
		}
	}

	@Override
	public void onConnectFail(NormalScaleDevice device) {
		if (null != deviceStatusListener && null != device) {
			mHandler.post(() -> deviceStatusListener.onConnectFail(device));
		}
	}

	@Override
	public void onDeviceAllowInteract(LibResponse libResponse, NormalScaleDevice device) {
		if (null != deviceStatusListener && null != device) {
			mHandler.post(() -> deviceStatusListener.onDeviceAllowInteract(libResponse, device));
		}
	}

	@Override
	public void onGetRealTimeData(NormalScaleData scaleData, NormalScaleDevice device) {
		if (null != normalScaleDataListener && null != scaleData && null != device) {
			mHandler.post(() -> normalScaleDataListener.onGetRealTimeData(scaleData, device));
		}
	}

	@Override
	public void onGetMeasuringFatData(NormalScaleData scaleData, NormalScaleDevice device) {
		if (null != normalScaleDataListener && null != scaleData && null != device) {
			mHandler.post(() -> normalScaleDataListener.onGetMeasuringFatData(scaleData, device));
		}
	}

	@Override
	public void onGetMeasuringHeartData(NormalScaleData scaleData, NormalScaleDevice device) {
		if (null != normalScaleDataListener && null != scaleData && null != device) {
			mHandler.post(() -> normalScaleDataListener.onGetMeasuringHeartData(scaleData, device));
		}
	}

	@Override
	public void onGetMeasureFatEndData(NormalScaleData scaleData, NormalScaleDevice device) {
		if (null != normalScaleDataListener && null != scaleData && null != device) {
			mHandler.post(() -> normalScaleDataListener.onGetMeasureFatEndData(scaleData, device));
		}
	}

	@Override
	public void onGetMeasureHeartEndData(NormalScaleData scaleData, NormalScaleDevice device) {
		if (null != normalScaleDataListener && null != scaleData && null != device) {
			mHandler.post(() -> normalScaleDataListener.onGetMeasureHeartEndData(scaleData, device));
		}
	}

	@Override
	public void onGetStorageData(List<NormalScaleData> storageList, NormalScaleDevice device) {
		if (null != normalScaleDataListener && null != storageList && !storageList.isEmpty() && null != device) {
			mHandler.post(() -> normalScaleDataListener.onGetStorageData(storageList, device));
		}
	}

	@Override
	public void onStartPairNet(NormalScaleDevice device) {
		if (null != normalScaleEventListener && null != device) {
			mHandler.post(() -> normalScaleEventListener.onStartPairNet(device));
		}
	}

	@Override
	public void onPairNetSuccess(NormalScaleDevice device) {
		if (null != normalScaleEventListener && null != device) {
			mHandler.post(() -> normalScaleEventListener.onPairNetSuccess(device));
		}
	}

	@Override
	public void onPairNetFail(LibResponse libResponse, NormalScaleDevice device) {
		if (null != normalScaleEventListener && null != device) {
			mHandler.post(() -> normalScaleEventListener.onPairNetFail(libResponse, device));
		}
	}

	@Override
	public void onSetUnitResult(LibResponse libResponse, NormalScaleDevice device) {
		if (null != normalScaleEventListener && null != device) {
			mHandler.post(() -> normalScaleEventListener.onSetUnitResult(libResponse, device));
		}
	}

	@Override
	public void onSetMeasureFatModeResult(LibResponse libResponse, NormalScaleDevice device) {
		if (null != normalScaleEventListener && null != device) {
			mHandler.post(() -> normalScaleEventListener.onSetMeasureFatModeResult(libResponse, device));
		}
	}

	@Override
	public void onGetSn(String sn, NormalScaleDevice device) {
		if (null != normalScaleEventListener && null != device) {
			mHandler.post(() -> normalScaleEventListener.onGetSn(sn, device));
		}
	}

	@Override
	public void onGetBatteryPercentage(int percentage, NormalScaleDevice device) {
		if (null != normalScaleEventListener && null != device) {
			mHandler.post(() -> normalScaleEventListener.onGetBatteryPercentage(percentage, device));
		}
	}
}
