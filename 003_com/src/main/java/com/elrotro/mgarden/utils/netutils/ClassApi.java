package com.elrotro.mgarden.utils.netutils;

import java.util.HashMap;
import java.util.Map;

/** The garden's class and video lists, a page at a time (paths and fields: ServerSetting). */
public class ClassApi {
    static {
        NetClient.replyTypes.put(ServerSetting.CLASS_LIST, ClassResult.ClassListResult.class);
        NetClient.replyTypes.put(ServerSetting.VIDEO_LIST, ClassResult.VideoListResult.class);
    }

    public static void requestClassList(String uid, String token, Integer typeId, int page, String localList,
                                        NetClient.NetCallback callback) {
        NetClient.post(ServerSetting.CLASS_LIST, params(uid, token, typeId, page, localList), callback);
    }

    public static void requestVideoList(String uid, String token, Integer typeId, int page, String localList,
                                        NetClient.NetCallback callback) {
        NetClient.post(ServerSetting.VIDEO_LIST, params(uid, token, typeId, page, localList), callback);
    }

    private static Map<String, String> params(String uid, String token, Integer typeId, int page, String localList) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("class_type", String.valueOf(typeId));
        params.put("currentPage", String.valueOf(page));
        params.put("localList", localList);
        return params;
    }
}
