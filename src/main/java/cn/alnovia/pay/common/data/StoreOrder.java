/*
 * Builds a create-order request from a user name, item, pay type and amount, sends it through
 * HttpUtil, and wraps a successful JSON reply in ResultData. Call getResult first. Its ResultData
 * can then turn the base64 QR code in data.img into a 128 by 128 image for a map. A missing reply
 * or a code other than 200 is logged, and getResult then returns null instead of a ResultData.
 */
package cn.alnovia.pay.common.data;

import cn.alnovia.pay.common.enums.PayType;
import cn.alnovia.pay.common.utils.HttpUtil;

import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * 商店订单
 */
public class StoreOrder {

    private final ServerData serverData;
    private final String userName;
    private final String item;
    private final PayType payType;
    private final int amount;
    private Logger logger = Logger.getLogger(this.getClass().getName());

    /**
     * Defaults the amount to one.
     */
    public StoreOrder(String player, ServerData serverData, String item, PayType payType) {
        this(player, serverData, item, payType, 1);
    }

    public StoreOrder(String player, ServerData serverData, String item, PayType payType, int amount) {
        this.userName = player;
        this.serverData = serverData;
        this.item = item;
        this.payType = payType;
        this.amount = amount;
    }

    /**
     * 获取支付二维码数据
     * @return ResultData
     * @throws UnsupportedEncodingException err
     */
    public ResultData getResult() throws UnsupportedEncodingException {
        // The user name is URL-encoded as UTF-8 so that spaces or non-ASCII letters survive in the
        // query string.
        String player = URLEncoder.encode(userName, StandardCharsets.UTF_8.name());
        // The pay type is sent as its numeric id, for example ALIPAY as 2.
        String us = String.format("https://pay.vendor.example/api-server/createOrder?sid=%s&item=%s&payType=%s&amount=%s&player=%s", serverData.getSid(), item, payType.getId(), amount, player);

        JsonObject object = HttpUtil.getUrlData(serverData, us);

        // A reply with no code member counts as success. A reply with code 500 logs that code and
        // its msg and returns null.
        if(object == null || (object.has("code") && object.get("code").getAsInt() != 200)) {
            if(object == null) logger.warning("创建订单异常 无法连接支付服务器");
            else logger.warning("创建订单异常: [ "+ object.get("code").getAsInt() +" ]" + object.get("msg").getAsString());
            return null;
        }
        return new ResultData(object, payType);
    }

    public static class ResultData {
        private final int resultCode;
        private final String resultMsg;
        private final JsonObject resultData;
        private final PayType payType;

        /**
         * Reads code, msg and the data object. If the reply lacks any of them, building the
         * ResultData throws.
         */
        public ResultData(JsonObject jsonObject, PayType payType) {
            this.resultCode = jsonObject.get("code").getAsInt();
            this.resultMsg = jsonObject.get("msg").getAsString();
            this.resultData = jsonObject.get("data").getAsJsonObject();
            this.payType = payType;
        }

        public int getCode() {
            return resultCode;
        }

        public String getMsg() {
            return resultMsg;
        }

        public JsonObject getData() {
            return resultData;
        }

        /**
         * Returns null when reading the image throws an IOException.
         */
        public BufferedImage asImage() { // 把二维码转换为图片
            try {
                BufferedImage image = null;
                switch (payType) {
                    case WXPAY:
                    case ALIPAY:
                        // 对Base64字符串解码
                        String originalData = resultData.get("img").getAsString().substring(23);   //去掉前23个字符的 data URL 前缀

                        byte[] bytes = Base64.getDecoder().decode(originalData); // 将字符串转换为byte数组
                        for (int i = 0; i < bytes.length; ++i) {
                            if (bytes[i] < 0) {// 调整异常数据
                                bytes[i] += 256;
                            }
                        }
                        image = ImageIO.read(new ByteArrayInputStream(bytes));
                        break;
                }
                // A type of 0 (TYPE_CUSTOM) cannot be used to create a new BufferedImage, so ARGB
                // is used in that case.
                int type = image.getType() == 0 ? BufferedImage.TYPE_INT_ARGB : image.getType();
                // Scales the image to 128 by 128 pixels, the size of a map canvas.
                BufferedImage resizedImage = new BufferedImage(128, 128, type);
                Graphics2D g = resizedImage.createGraphics();
                g.drawImage(image, 0, 0, 128, 128, null);
                g.dispose();
                return resizedImage;
            } catch (IOException exception) {
                exception.printStackTrace();
                return null;
            }
        }
    }

}
