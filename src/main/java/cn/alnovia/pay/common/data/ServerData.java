/*
 * Holds a merchant's SID and KEY, both null until set; HttpUtil reads the KEY to sign each
 * request.
 */
package cn.alnovia.pay.common.data;

/**
 * 服务器对接商户: SID 与 KEY
 */
public class ServerData {

    private String sid;
    private String key;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
