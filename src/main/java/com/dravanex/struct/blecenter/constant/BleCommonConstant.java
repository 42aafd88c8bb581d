package com.dravanex.struct.blecenter.constant;

/**
 * BLE组件统一设定常量
 *
 */
public final class BleCommonConstant {

    /*====================================================== BLE 基础常量 ======================================================*/

    public static final long BASE_TIME_2000_YEAR_SECONDS = 946656000L;//2000-01-01 00:00:00（东八区）秒值

    /**
     * 一年对应的秒数
     */
    public static final long ONE_YEAR_SECONDS = 86400L*365L;//一年秒数

    /*====================================================== BLE 广播 UUID 及 标识 ======================================================*/

    /**
     * QN的小端16位：0xFFFF
     */
    public static final String QN_SCALE_COMPANY_BLE_ID = "FFFF";

    /**
     * ali的小端16位：0x01A8
     */
    public static final String ALI_SCALE_COMPANY_BLE_ID = "01A8";

}
