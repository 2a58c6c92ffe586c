/*
 * Sends a single user action to the server as a fire-and-forget POST that carries the current
 * user's uid and the action id string. The public int fields hold the numbers 1 to 11, and
 * reportAction does not read them.
 */
package com.elrotro.mgarden.utils.ads;

import com.elrotro.mgarden.utils.netutils.NetClient;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class ActionReporter {
    public static int actionOne = 1;
    public static int actionTwo = 2;
    public static int actionThree = 3;
    public static int actionFour = 4;
    public static int actionFive = 5;
    public static int actionSix = 6;
    public static int actionSeven = 7;
    public static int actionEight = 8;
    public static int actionNine = 9;
    public static int actionTen = 10;
    public static int actionEleven = 11;

    /**
     * Nothing is sent when actionId is null or empty, or when there is no user with a non-empty
     * uid. The success callback is empty and every exception from building or posting the request
     * is swallowed, so the caller never learns whether the report arrived.
     */
    public static void reportAction(String actionId) { // 汇报用户动作
        try {
            if (actionId == null || actionId.length() == 0) return;
            if (UserInfo.get() == null || UserInfo.get().getUid() == null || UserInfo.get().getUid().length() == 0) {
                return;
            }
            Map<String,String> param = new HashMap<String, String>();
            param.put("uid",UserInfo.get().getUid());
            param.put("actionId",actionId);
            NetClient.post("myt_activity/appAction_updateUserAction.do", param, new NetClient.NetCallback<NetResult>() {
                @Override
                public void success(NetResult result) {

                }
            });
        } catch (Exception e) {
			/*
			 *	ignored
			 */
        }
    }
}
