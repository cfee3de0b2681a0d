/*
 * Talks to the pay service over HttpURLConnection. getUrlData signs the query, reads the whole
 * reply as UTF-8 text and parses it to JSON; checkUrl only tests that some reply comes back. Both
 * go through open, which reads the API property on every call, so changing the property redirects
 * the very next request.
 */
package cn.alnovia.pay.common.utils;

import cn.alnovia.pay.common.data.ServerData;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 与支付服务的 http 通信
 */
public class HttpUtil {

    /**
     * 设置后 (如 -Dpaypay.api=http://127.0.0.1:8080), 发往支付服务的请求改发到这个地址
     */
    public static final String API_PROPERTY = "paypay.api";
    private static final String[] PAY_HOSTS = {"https://pay.vendor.example", "https://pay.example"};

    /**
     * 检测地址能否连通, 无应答时抛出异常
     */
    public static void checkUrl(String url) throws IOException {
        HttpURLConnection connection = open(url);
        // Forces the request to be sent: any status counts as reachable, even an error status, and
        // only a failed connection or timeout throws.
        connection.getResponseCode();
        connection.disconnect();
    }

    /**
     * 发送带签名的请求: sign 为查询参数加商户 KEY 的 MD5, KEY 本身不发送
     * @return 应答的 json, 无应答或应答不可用时为 null
     */
    public static JsonObject getUrlData(ServerData serverData, String url) {
        // Everything after the first '?' is signed; for ...?a=1&b=2 with KEY k, sign is the MD5 of
        // "a=1&b=2k".
        String query = url.substring(url.indexOf('?') + 1);
        try {
            HttpURLConnection connection = open(url + "&sign=" + Md5Util.encode(query + serverData.getKey()));
            StringBuilder body = new StringBuilder();
            // getInputStream throws IOException on error statuses such as 403 or 500, so those
            // replies also end in null.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
            }
            return GsonUtil.toJsonObject(body.toString());
        } catch (IOException | JsonParseException e) {
            return null;
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        String api = System.getProperty(API_PROPERTY);
        for (String host : PAY_HOSTS) {
            // Only a URL that begins with a listed host is rewritten, at the first match; the host
            // part is swapped for the property value and the path and query stay as they were.
            if (api != null && url.startsWith(host)) {
                url = api + url.substring(host.length());
                break;
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        return connection;
    }
}
