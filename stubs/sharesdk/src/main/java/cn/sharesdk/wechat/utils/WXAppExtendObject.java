package cn.sharesdk.wechat.utils;

/** Stand-in for ShareSDK's WeChat app-extend content: the app's own info string. */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
