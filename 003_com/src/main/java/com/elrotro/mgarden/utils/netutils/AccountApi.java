package com.elrotro.mgarden.utils.netutils;

import java.util.HashMap;
import java.util.Map;

/** The account calls of the login panels: SMS code, register, login, password reset, baby profile. */
public class AccountApi {

    static {
        NetClient.replyTypes.put(ServerSetting.REGISTER, UserResult.RegisterResult.class);
        NetClient.replyTypes.put(ServerSetting.LOGIN, UserResult.LoginResult.class);
        NetClient.replyTypes.put(ServerSetting.UPDATE_USER_INFO, UserResult.UpdateInfoResult.class);
    }

    public static void sendVerifyCode(String phone, NetClient.NetCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        NetClient.post(ServerSetting.SEND_VERIFY_CODE, params, callback);
    }

    public static void register(String phone, String password, String code, NetClient.NetCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("code", code);
        NetClient.post(ServerSetting.REGISTER, params, callback);
    }

    public static void login(String phone, String password, NetClient.NetCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        NetClient.post(ServerSetting.LOGIN, params, callback);
    }

    public static void resetPassword(String phone, String password, String code, NetClient.NetCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("code", code);
        NetClient.post(ServerSetting.RESET_PASSWORD, params, callback);
    }

    public static void updateUserInfo(String uid, String token, String nickname, long birthday, int sex,
                                      NetClient.NetCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("nickname", nickname);
        params.put("birthday", String.valueOf(birthday));
        params.put("sex", String.valueOf(sex));
        NetClient.post(ServerSetting.UPDATE_USER_INFO, params, callback);
    }
}
