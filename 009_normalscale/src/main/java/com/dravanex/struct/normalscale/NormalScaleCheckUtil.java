package com.dravanex.struct.normalscale;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.SparseArray;

import com.dravanex.struct.blecenter.base.LibraryDeviceType;
import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.blecenter.utils.DeviceTypeCheckUtil;
import com.dravanex.struct.blecenter.utils.QNLogger;
import com.dravanex.struct.normalscale.constant.NormalScaleUUID;
import com.dravanex.struct.normalscale.model.NormalScaleDevice;

import java.util.List;

public final class NormalScaleCheckUtil {

    /**
     * 检查秤的类型
     *
     * @param scanResult 扫描到的设备信息
     * @return 秤的类型，如果返回 LibraryDeviceType.UNKNOWN 代表不是已知的设备
     */
    public static LibraryDeviceType checkScaleType(ScanResult scanResult) {
        LibraryDeviceType scaleType = LibraryDeviceType.UNKNOWN;
        if (null != scanResult) {
            if (isOtherDeviceBleName(scanResult)) {
                return scaleType;
            }
            List<ParcelUuid> parcelUuidList = scanResult.getScanRecord().getServiceUuids();
            if (null != parcelUuidList) {
                ParcelUuid normalParcelF600 = new ParcelUuid(NormalScaleUUID.QN_SCALE1_SERVICE_F600.getUUID());
                if (parcelUuidList.contains(normalParcelF600)) {
                    // 包含 normal 的 uuid ，判断厂商是否匹配
                    if (DeviceTypeCheckUtil.isCompany(scanResult, "NormalScale")) {
                        SparseArray<byte[]> datas = scanResult.getScanRecord().getManufacturerSpecificData();
                        // 获取广播里的信息
                        byte[] values = datas.valueAt(0);
                        if (values != null && values.length > 11) {
                            if (values[11] == (byte) 0x30 || values[11] == (byte) 0x31) {
                                // 秤
                                scaleType = LibraryDeviceType.NORMAL_DOUBLE_SCALE;
                            } else if (values[11] == (byte) 0x50) {
                                scaleType = LibraryDeviceType.NORMAL_EIGHT_SCALE;
                            } else if (values[11] == (byte) 0x70) {
                                scaleType = LibraryDeviceType.NORMAL_PREGNANT_SCALE_27009;
                            } else if (values[11] == (byte) 0x71) {
                                scaleType = LibraryDeviceType.NORMAL_PREGNANT_SCALE_30003;
                            } else {
                                if (values[11] == (byte) 0x15 || values[11] == (byte) 0x20 || values[11] == (byte) 0xFF) {
                                    scaleType = LibraryDeviceType.NORMAL_SCALE;
                                } else if (values[11] == (byte) 0x00) {
                                    scaleType = LibraryDeviceType.NORMAL_SCALE;
                                }
                            }
                        } else {
                            // 广播数据不足时，默认为普通秤
                            scaleType = LibraryDeviceType.NORMAL_SCALE;
                        }
                    }
                }
            }
        }
        return scaleType;
    }

    /**
     * 其他设备的BLE名称屏蔽
     *
     * @param scanResult 扫描结果
     * @return 是否是其他设备的BLE名称
     */
    @SuppressLint("MissingPermission")
    private static boolean isOtherDeviceBleName(ScanResult scanResult) {
        boolean isOther = false;
        try {
            isOther = "QN-HT".equals(scanResult.getDevice().getName());
        } catch (Exception ignored) {
        }
        return isOther;
    }

    /**
     * 获取 internal model
     *
     * @param scanResult scanResult 对象
     * @param scaleType  设备类型
     * @return internal model
     */
    public static String decodeInternalModel(ScanResult scanResult, LibraryDeviceType scaleType) {
        String internalModel = "";
        if (null != scaleType) {
            if (scaleType == LibraryDeviceType.NORMAL_SCALE
                    || scaleType == LibraryDeviceType.NORMAL_DOUBLE_SCALE
                    || scaleType == LibraryDeviceType.NORMAL_EIGHT_SCALE
                    || scaleType == LibraryDeviceType.NORMAL_PREGNANT_SCALE_27009
                    || scaleType == LibraryDeviceType.NORMAL_PREGNANT_SCALE_30003) {
                SparseArray<byte[]> datas = scanResult.getScanRecord().getManufacturerSpecificData();
                if (null != datas && datas.size() > 0) {
                    // 获取广播里的信息
                    byte[] values = datas.valueAt(0);
                    if (values != null && values.length > 1) {
                        internalModel = String.format("%02X%02X", values[0], values[1]);
                    }
                }
            }
        }
        return internalModel;
    }

    /**
     * 获取其他信息
     *
     * @param scanResult scanResult 对象
     * @param normalScaleDevice device
     */
    public static void decodeOtherInfo(ScanResult scanResult, NormalScaleDevice normalScaleDevice) {
        if (null != scanResult && null != normalScaleDevice) {
            try {
                SparseArray<byte[]> datas = scanResult.getScanRecord().getManufacturerSpecificData();
                if (null != datas && datas.size() > 0) {
                    // 获取广播里的信息
                    byte[] values = datas.valueAt(0);
                    if (values != null && values.length > 1) {
                        normalScaleDevice.setStatus(ConvertUtils.byte2Int(values[3]));
                        normalScaleDevice.setStoreDataCount(ConvertUtils.byte2Int(values[4]));
                        if (values.length >= 13) {
                            normalScaleDevice.setScaleFunction(ConvertUtils.byte2Int(values[12]));
                        }
                    }
                }
            } catch (Exception e) {
                QNLogger.logE("NormalScale", "decodeOtherInfo 出错 " + e);
            }
        }
    }
}
