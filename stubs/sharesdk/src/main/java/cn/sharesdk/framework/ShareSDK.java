package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK (MobTech, not served by Maven Central): the members the garden calls.
 * Its platforms have no client SDKs: a share goes to the system's share sheet.
 */
public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
