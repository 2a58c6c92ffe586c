/*
 * Receives push SDK callbacks in a GTIntentService subclass, and only two of them do any work. A
 * payload of exactly "main" starts the launcher activity of a fixed package as a new task. A
 * non-empty client id makes the device set three fixed tags, then logs a message chosen by the
 * result code. Service pid, online state and command results are accepted and ignored. If the
 * target package has no launcher activity, nothing starts, and exceptions while launching are
 * printed and swallowed.
 */
package com.elrotro.mgarden.getui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.orhanobut.logger.Logger;

import java.util.List;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class MTGTIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // The payload bytes are decoded with the platform default charset. The check below needs
        // the exact text "main", case-sensitive, with no surrounding whitespace.
        String data = new String(msg.getPayload());

        if(TextUtils.equals(data,"main")){
            try{
                PackageManager pm = context.getPackageManager();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setPackage("com.elrotro.appstore.rz");
                // MATCH_ALL asks for every matching activity, not only default ones. A null or
                // empty result skips the launch.
                List<ResolveInfo> ris = pm.queryIntentActivities(intent,PackageManager.MATCH_ALL);
                if(ris!=null&&ris.size()!=0){
                    // If the package exposes several launcher activities, the first one in the
                    // returned order is used.
                    ResolveInfo ri = ris.get(0);
                    Intent it = new Intent(Intent.ACTION_MAIN);
                    it.addCategory(Intent.CATEGORY_LAUNCHER);
                    // NEW_TASK is required because the start comes from a service context, not an
                    // activity. RESET_TASK_IF_NEEDED makes an existing task come up as it would
                    // from the home screen.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    final ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
                    it.setComponent(cn);
                    context.startActivity(it);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        if (!TextUtils.isEmpty(clientId)) {
            // The tags are fixed literals, so every client id gets the same three.
            String[] tagList = {"baiduRz", "release", "68"};

            Tag[] tags = new Tag[tagList.length];

            for (int i = 0; i < tagList.length; i++) {
                Tag t = new Tag();
                t.setName(tagList[i]);
                tags[i] = t;
            }

            // The current time in milliseconds is the serial number for this setTag request. The
            // return code picks the log text below; for example, 20002 means two calls less than a
            // second apart.
            int i = PushManager.getInstance().setTag(context, tags, System.currentTimeMillis() + "");
            String msg = "";
            switch (i) {
                case 0:
                    msg = "设置标签成功";
                    break;
                case 20001:
                    msg = "设置标签失败, tag数量过大, 最大不能超过200个";
                    break;
                case 20002:
                    msg = "设置标签失败, 频率过快, 两次间隔应大于1s";
                    break;
                case 20003:
                    msg = "设置标签失败, 标签重复";
                    break;
                case 20004:
                    msg = "设置标签失败, 服务未初始化成功";
                    break;
                case 20005:
                    msg = "设置标签失败, 未知异常";
                    break;
                case 20006:
                    msg = "设置标签失败, tag 为空";
                    break;
                case 20008:
                    msg = "还未登陆成功";
                    break;
                case 20009:
                    msg = "该应用已经在黑名单中,请联系售后支持!";
                    break;
                case 20010:
                    msg = "已存 tag 超过限制";
                    break;
                // Any code not listed, such as 20007, ends up here and logs a generic failure.
                default:
                    msg = "设置标签失败,未知异常";
                    break;
            }
            com.orhanobut.logger.Logger.i(msg);


        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }
}
