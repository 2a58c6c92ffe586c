/*
 * Holds the identifiers, timestamp and checksum for one device. The setters are package-private,
 * so only code in this package fills it in. String fields start as "" and numbers as 0, so a
 * getter returns null only if a setter was given null.
 */
package com.renbedor.do_.for_;

/**
 * Device info.
 */
public class DeviceInfo {

    /**
     * DeviceInfoCache fills this and hardwareId from the same IdSource value.
     */
    private String primaryId = "";
    private String secondaryId = "";
    private String hardwareId = "";
    private String deviceId = "";
    /**
     * Wall-clock milliseconds taken when DeviceInfoCache built the object.
     */
    private long timestamp = 0;
    /**
     * Written from DeviceInfoCache.computeChecksum after every other field is set; this class has
     * no getter for it.
     */
    private long checksum = 0;

    void setChecksum(long checksum) {
        this.checksum = checksum;
    }

    /**
     * Get the stored timestamp.
     */
    long getTimestamp() {
        return timestamp;
    }

    /**
     * Set a timestamp.
     */
    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getPrimaryId() {
        return primaryId;
    }

    void setPrimaryId(String primaryId) {
        this.primaryId = primaryId;
    }

    public String getSecondaryId() {
        return secondaryId;
    }

    void setSecondaryId(String secondaryId) {
        this.secondaryId = secondaryId;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
