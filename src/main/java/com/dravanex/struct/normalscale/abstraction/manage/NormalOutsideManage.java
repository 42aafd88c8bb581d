package com.dravanex.struct.normalscale.abstraction.manage;

import com.dravanex.struct.blecenter.constant.WeightUnit;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.normalscale.model.NormalScaleDevice;
import com.dravanex.struct.normalscale.model.NormalScaleWifiInfo;

/**
 * 普通秤特有的对外的操作方法
 */
public interface NormalOutsideManage {

	/**
	 * 设置称单位
	 *
	 * @param unit   单位
	 * @param device 设备
	 * @return 操作结果
	 */
	LibResponse setScaleUnit(WeightUnit unit, NormalScaleDevice device);

	/**
	 * 发送wifi信息
	 *
	 * @param wifiInfo 网络信息
	 * @param device   设备
	 * @return 操作结果
	 */
	LibResponse sendWifiInfo(NormalScaleWifiInfo wifiInfo, NormalScaleDevice device);

	/**
	 * 设置测脂肪控制（主要针对孕妇秤）
	 *
	 * @param measureFat 是否使用脂肪测量
	 * @param open       控制打开还是关闭
	 * @param device     设备
	 * @return 操作结果
	 */
	LibResponse setMeasureFatMode(boolean measureFat, boolean open, NormalScaleDevice device);

	/**
	 * 发送脂肪率到秤（在体脂测量完成的时候调用此方法）
	 *
	 * @param fatRate 脂肪率
	 * @param device  设备
	 * @return 操作结果
	 */
	LibResponse sendFatRateToScaleWhenMeasureEnd(double fatRate, NormalScaleDevice device);
}
