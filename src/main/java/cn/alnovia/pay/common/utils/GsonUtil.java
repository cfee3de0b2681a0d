/*
 * Parses a JSON string into a Gson JsonObject using one shared Gson instance.
 */
package cn.alnovia.pay.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class GsonUtil {

    private final static Gson GSON = new Gson();

    public static JsonObject toJsonObject(String data) {
        return GSON.fromJson(data, JsonObject.class);
    }
}
