package com.igexin.sdk.message;

/** Stand-in for Getui's pushed (transmitted) message: its payload. */
public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
