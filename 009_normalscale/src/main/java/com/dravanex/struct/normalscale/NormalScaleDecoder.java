package com.dravanex.struct.normalscale;

import com.dravanex.struct.blecenter.abstraction.Decoder;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.normalscale.constant.NormalScaleDataType;
import com.dravanex.struct.normalscale.model.NormalScaleData;
import com.dravanex.struct.normalscale.model.NormalScaleDevice;
import com.dravanex.struct.normalscale.model.NormalScaleInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NormalScaleDecoder implements Decoder {
	private final List<NormalScaleData> mStorageDataList = Collections.synchronizedList(new ArrayList<NormalScaleData>());

	protected NormalScaleDecoder() {
	}

	NormalScaleData decode0x10(byte[] data, NormalScaleDevice device) {
		NormalScaleData scaleData = new NormalScaleData();
		NormalScaleInfo scaleInfo = device.getNormalScaleInfo();
		if (null == scaleInfo) {
			QNLogger.logE("NormalScale", "scaleInfo 为空");
			return null;
		}
		// 重量
		double weight = ConvertUtils.twoByte2Double(data[3], data[4], scaleInfo.getWeightRatio());
		scaleData.setWeight(weight);
		scaleData.setLbPrecision(device.getNormalScaleInfo().getLbPrecision());
		scaleData.setMeasureTime(ConvertUtils.getCurrentSeconds());

		// 左脚重量
		if (data.length >= 14 && !device.isNormalEightScale()) {
			double leftWeight = ConvertUtils.twoByte2Double(data[11], data[12], scaleInfo.getWeightRatio());
			scaleData.setLeftWeight(leftWeight);
		}

		if (data[5] == 0) {
			scaleData.setDataType(NormalScaleDataType.REAL_TIME_WEIGHT);

			QNLogger.logInteriorD("NormalScale", "收到实时重量数据: " + scaleData);
			return scaleData;
		} else if (data[5] == 1) {
			scaleData.setDataType(NormalScaleDataType.MEASURE_FAT_END);
			boolean isUseResistanceSwapEncrypt = device.isUseResistanceSwapEncrypt();
			boolean isUseResistanceWeightEncrypt = device.isUseResistanceWeightEncrypt();
			int resistance50 = ResistanceCryptUtil.fourResTwoByte2Int(data[6], data[7], isUseResistanceSwapEncrypt, scaleData.getWeight(), isUseResistanceWeightEncrypt);
			int resistance500 = ResistanceCryptUtil.fourResTwoByte2Int(data[8], data[9], isUseResistanceSwapEncrypt, scaleData.getWeight(), isUseResistanceWeightEncrypt);
			resistance50 = ConvertUtils.fixResistance(resistance50);
			resistance500 = ConvertUtils.fixResistance(resistance500);
			scaleData.setResistance50(resistance50);
			scaleData.setResistance500(resistance500);
			QNLogger.logInteriorD("NormalScale", "收到阻抗测量完成数据: " + scaleData);
			return scaleData;
		} else if (data[5] == 2) {
			scaleData.setDataType(NormalScaleDataType.MEASURE_HEART_END);
			boolean isUseResistanceSwapEncrypt = device.isUseResistanceSwapEncrypt();
			boolean isUseResistanceWeightEncrypt = device.isUseResistanceWeightEncrypt();
			int resistance50 = ResistanceCryptUtil.fourResTwoByte2Int(data[6], data[7], isUseResistanceSwapEncrypt, scaleData.getWeight(), isUseResistanceWeightEncrypt);
			int resistance500 = ResistanceCryptUtil.fourResTwoByte2Int(data[8], data[9], isUseResistanceSwapEncrypt, scaleData.getWeight(), isUseResistanceWeightEncrypt);
			resistance50 = ConvertUtils.fixResistance(resistance50);
			resistance500 = ConvertUtils.fixResistance(resistance500);
			scaleData.setResistance50(resistance50);
			scaleData.setResistance500(resistance500);
			QNLogger.logInteriorD("NormalScale", "收到心率测量完成数据: " + scaleData);
			return scaleData;
		} else if (data[5] == 0x11) {
			scaleData.setDataType(NormalScaleDataType.MEASURING_FAT);
			QNLogger.logInteriorD("NormalScale", "收到阻抗测量中数据: " + scaleData);
			return scaleData;
		} else if (data[5] == 0x12) {
			scaleData.setDataType(NormalScaleDataType.MEASURING_HEART);
			QNLogger.logInteriorD("NormalScale", "收到心率测量中数据: " + scaleData);
			return scaleData;
		}

		return null;
	}

	void decode0x12(byte[] data, NormalScaleDevice device) {
		if (data.length >= 15) {
			NormalScaleInfo scaleInfo = new NormalScaleInfo();
			scaleInfo.setDeviceType(ConvertUtils.byte2Int(data[2]));
			scaleInfo.setScaleVer(ConvertUtils.byte2Int(data[9]));
			scaleInfo.setScaleDivision(ConvertUtils.byte2Int(data[10]));
			scaleInfo.setBleVer(ConvertUtils.byte2Int(data[11]));
			if (data.length >= 18) {
				scaleInfo.setScaleDivision2(ConvertUtils.byte2Int(data[16]));
			}
			if (data.length >= 19) {
				scaleInfo.setScaleDivision3(ConvertUtils.byte2Int(data[17]));
			}

			QNLogger.logInteriorD("NormalScale", "Mac: " + ConvertUtils.byte2Mac
					(ConvertUtils.objectArrayConvertToByteArray(data[8], data[7], data[6], data[5], data[4], data[3])));
			QNLogger.logInteriorD("NormalScale", "DeviceType Hex: " + ConvertUtils.bytes2HexString(ConvertUtils.int2Bytes(scaleInfo.getDeviceType(), 1, false)));
			QNLogger.logInteriorD("NormalScale", "ScaleVer Hex: " + ConvertUtils.bytes2HexString(ConvertUtils.int2Bytes(scaleInfo.getScaleVer(), 1, false)));
			QNLogger.logInteriorD("NormalScale", "BleVer Hex: " + ConvertUtils.bytes2HexString(ConvertUtils.int2Bytes(scaleInfo.getBleVer(), 1, false)));

			QNLogger.logInteriorD("NormalScale", "重量分辨度: " + scaleInfo.getWeightRatio());
			QNLogger.logInteriorD("NormalScale", "lb重量分辨度: " + scaleInfo.getLbWeightRatio());
			QNLogger.logInteriorD("NormalScale", "是否支持kg: " + scaleInfo.isSupportKg());
			QNLogger.logInteriorD("NormalScale", "是否支持lb: " + scaleInfo.isSupportLb());
			QNLogger.logInteriorD("NormalScale", "是否支持斤: " + scaleInfo.isSupportJin());
			QNLogger.logInteriorD("NormalScale", "是否支持st+lb: " + scaleInfo.isSupportStLb());
			QNLogger.logInteriorD("NormalScale", "是否支持st: " + scaleInfo.isSupportSt());
			QNLogger.logInteriorD("NormalScale", "是否支持充电: " + scaleInfo.isSupportCharge());
			QNLogger.logInteriorD("NormalScale", "是否支持心率: " + scaleInfo.isSupportHeart());

			device.setNormalScaleInfo(scaleInfo);
		}
	}

	List<NormalScaleData> decode0x23(byte[] data, NormalScaleDevice device) {
		int totalCnt = ConvertUtils.byte2Int(data[3]);
		int curCnt = ConvertUtils.byte2Int(data[4]);

		QNLogger.logInteriorD("NormalScale", "存储数据当前笔数: " + curCnt);
		QNLogger.logInteriorD("NormalScale", "存储数据总笔数: " + totalCnt);

		if (totalCnt > 0) {
			if (curCnt == 1) {
				mStorageDataList.clear();
			}
			long measureTimeStamp = ConvertUtils.diffSecondBytes2Utc(data[5], data[6], data[7], data[8]);
			long now = ConvertUtils.getCurrentSeconds();
			if (now >= measureTimeStamp && now - measureTimeStamp <= 365 * 24 * 60 * 60) {
				NormalScaleData storageData = new NormalScaleData();
				storageData.setDataType(NormalScaleDataType.STORAGE);

				storageData.setLbPrecision(device.getNormalScaleInfo().getLbPrecision());

				storageData.setMeasureTime(measureTimeStamp);
				// 重量
				double weight = ConvertUtils.twoByte2Double(data[9], data[10], device.getNormalScaleInfo().getWeightRatio());
				storageData.setWeight(weight);
				boolean isUseResistanceSwapEncrypt = device.isUseResistanceSwapEncrypt();
				boolean isUseResistanceWeightEncrypt = device.isUseResistanceWeightEncrypt();
				int resistance50 = ResistanceCryptUtil.fourResTwoByte2Int(data[11], data[12], isUseResistanceSwapEncrypt, storageData.getWeight(), isUseResistanceWeightEncrypt);
				int resistance500 = ResistanceCryptUtil.fourResTwoByte2Int(data[13], data[14], isUseResistanceSwapEncrypt, storageData.getWeight(), isUseResistanceWeightEncrypt);
				resistance50 = ConvertUtils.fixResistance(resistance50);
				resistance500 = ConvertUtils.fixResistance(resistance500);
				storageData.setResistance50(resistance50);
				storageData.setResistance500(resistance500);
				if (data.length >= 19) {
					// 左脚重量
					double leftWeight = ConvertUtils.twoByte2Double(data[16], data[17], device.getNormalScaleInfo().getWeightRatio());
					storageData.setLeftWeight(leftWeight);
				}
				QNLogger.logInteriorD("NormalScale", "收到存储数据: " + storageData);

				mStorageDataList.add(storageData);
			} else {
				QNLogger.logInteriorE("NormalScale", "测量时间不正确，丢弃此条数据");
			}
		}

		if (totalCnt == curCnt) {
			if (totalCnt == 0) {
				mStorageDataList.clear();
			}
			return mStorageDataList;
		}

		return null;
	}
}
