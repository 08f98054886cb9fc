package com.normezo.assistant.util;

import android.content.Context;

import com.normezo.assistant.model.bean.Update;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the message the watch shows for an update, made into JSON by the caller.
 */
public class PinBuilder {
    public static Object buildDynamicMsg(Context context, Update update) {
        // A linked map keeps the JSON key order: id, type, title, content, time.
        Map<String, Object> msg = new LinkedHashMap<>();
        // ActiveAndroid's row id, which is null for an update never saved.
        msg.put("id", update.getId());
        msg.put("type", update.type);
        msg.put("title", update.title);
        msg.put("content", update.content);
        msg.put("time", update.time);
        return msg;
    }
}
