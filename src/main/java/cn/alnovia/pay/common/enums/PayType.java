/*
 * Payment methods, each with the numeric id that StoreOrder sends as payType.
 */
package cn.alnovia.pay.common.enums;

/**
 * 支付方式
 * 1 微信支付
 * 2 支付宝
 */
public enum PayType {

    WXPAY(1),
    ALIPAY(2);

    private final int id;

    /**
     * Any name other than "wx", ignoring case, yields ALIPAY, and a null name throws.
     */
    public static PayType get(String name) {
        return name.equalsIgnoreCase("wx") ? WXPAY : ALIPAY;
    }

    PayType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
