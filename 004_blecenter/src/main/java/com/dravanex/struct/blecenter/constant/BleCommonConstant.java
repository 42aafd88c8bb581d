package com.dravanex.struct.blecenter.constant;

public final class BleCommonConstant {

    public static final long BASE_TIME_2000_YEAR_SECONDS = 946656000L;//2000-01-01 00:00:00（东八区）秒值

    public static final long ONE_YEAR_SECONDS = 86400L*365L;//一年秒数

    public static final String QN_SCALE_COMPANY_BLE_ID = "FFFF";

    public static final String ALI_SCALE_COMPANY_BLE_ID = "01A8";

}
