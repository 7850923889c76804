/*
 * Replies to a pending MethodResult with the JSON of a map holding code 1; ResponseReaderThread
 * applies it to every callback still waiting when it stops.
 */
package app.stream;

import channel.MethodResult;

import json.JsonUtil;

import java.util.HashMap;
import java.util.function.Consumer;

// 线程停止时，向未收到响应的回调返回 code 1
public final class ErrorResponder implements Consumer {
    @Override
    public final void accept(Object callback) {
        MethodResult result = (MethodResult) callback;
        HashMap map = new HashMap();
        map.put("code", 1);
        try {
            result.success(JsonUtil.toJson(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
