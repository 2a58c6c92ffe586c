package cn.sharesdk.wechat.utils;

/** Stand-in for ShareSDK's WeChat message: its media object. */
public class WXMediaMessage {
    public IMediaObject mediaObject;

    /** A message's content. */
    public interface IMediaObject {
    }
}
