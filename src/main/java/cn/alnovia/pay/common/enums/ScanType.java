package cn.alnovia.pay.common.enums;

/**
 * 二维码状态
 * LOADING 结果查询中
 * WAIT 扫码等待中
 */
public enum ScanType {

    LOADING,
    WAIT
}
