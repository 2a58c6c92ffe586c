/*
 * Holds mutable static defaults for a gateway address, a public key string and a debug flag; any
 * code can reassign them at runtime.
 */
package com.alipay.sdk.config;

public final class PayConfig {
    public static String gatewayUrl = "http://mobilegw.alipay.com/mgw.htm";
    public static String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDENksAVqDoz5SMCZq0bsZwE+I3NjrANyTTwUVSf1+ec1PfPB4tiocEpYJFCYju9MIbawR8ivECbUWjpffZq5QllJg+19CB7V5rYGcEnb/M7CS3lFF2sNcRFJUtXUUAqyR3/l7PmpxTwObZ4DLG258dhE2vFlVGXjnuLs+FI2hg4QIDAQAB";
    public static boolean debugMode = false;
}
