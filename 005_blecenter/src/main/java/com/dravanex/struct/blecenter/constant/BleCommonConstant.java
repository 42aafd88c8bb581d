package com.dravanex.struct.blecenter.constant;

/**
 * BLE组件统一设定常量
 *
 */
public final class BleCommonConstant {

    /*====================================================== BLE 广播 UUID 及 标识 ======================================================*/

    /**
     * QN的小端16位：0xFFFF
     */
    public static final String QN_SCALE_COMPANY_BLE_ID = "FFFF";


    /**
     * ali的小端16位：0x01A8
     */
    public static final String ALI_SCALE_COMPANY_BLE_ID = "01A8";

    /*====================================================== BLE 基础常量 ======================================================*/

    /**
     * 2000年时间戳常量:UTC时间单位：秒
     */
    public static final long BASE_TIME_2000_YEAR_SECONDS = 946684800L;

    /**
     * 一年对应的秒数
     */
    public static final long ONE_YEAR_SECONDS = 365 * 24 * 60 * 60L;
}
