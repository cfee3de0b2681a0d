/*
 * Returns the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters, or null if any
 * exception occurs, including for a null input.
 */
package cn.alnovia.pay.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 摘要算法
 */
public class Md5Util {

    public static String encode(String data) {
        try {

        /*
         * JDK获得MD5摘要算法的 MessageDigest 对象
         */
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
        /* 使用指定的字节更新摘要 */
            mdInst.update(data.getBytes(StandardCharsets.UTF_8));
        /* 获得摘要 */
            byte[] md = mdInst.digest();
        /* 把摘要转换成十六进制的字符串形式 */
            StringBuilder sb = new StringBuilder("");
            for (int i = 0, j = md.length; i < j; i++) {
                int n = md[i];
                // Bytes are signed, so -1 becomes 255 (ff). Values under 16 get a leading zero, so
                // 10 gives "0a" and each byte stays two characters.
                if (n < 0) {
                    n += 256;
                }
                if (n < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(n));
            }
            return sb.toString().toLowerCase();
        } catch (Exception e) {
            return null;
        }
    }

}
