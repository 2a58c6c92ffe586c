/*
 * Holds one event's fields and renders them as a comma-separated line that starts with the current
 * time in yyyyMMddHHmmssSSS form, with each of the three params cut to at most 20 characters. The
 * values are fixed at construction, but toString reads the clock on every call, so two calls can
 * give different lines.
 */
package com.alipay.int_.do_.do_.log;

import com.alipay.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class LogRecord {

    private String deviceId;
    private String eventName;
    private String param1;
    private String param2;
    private String param3;
    private String sessionId;
    private String timestamp;

    public LogRecord(String timestamp, String deviceId, String sessionId, String eventName, String param1, String param2, String param3) {
        this.timestamp = timestamp;
        this.deviceId = deviceId;
        this.sessionId = sessionId;
        this.eventName = eventName;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
    }

    @Override
    public final String toString() {
        // This prefix is the time of formatting, not the stored timestamp field, which follows as
        // the second column.
        String format = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(Calendar.getInstance().getTime());
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(format);
        stringBuffer.append("," + this.timestamp);
        stringBuffer.append("," + this.deviceId);
        stringBuffer.append("," + this.sessionId);
        stringBuffer.append("," + this.eventName);
        // Blank or short values are appended as they are, so a null prints as "null"; a
        // 25-character value keeps only its first 20 characters.
        if (CommonUtils.isBlank(this.param1) || this.param1.length() < 20) {
            stringBuffer.append("," + this.param1);
        } else {
            stringBuffer.append("," + this.param1.substring(0, 20));
        }
        if (CommonUtils.isBlank(this.param2) || this.param2.length() < 20) {
            stringBuffer.append("," + this.param2);
        } else {
            stringBuffer.append("," + this.param2.substring(0, 20));
        }
        if (CommonUtils.isBlank(this.param3) || this.param3.length() < 20) {
            stringBuffer.append("," + this.param3);
        } else {
            stringBuffer.append("," + this.param3.substring(0, 20));
        }
        return stringBuffer.toString();
    }
}
