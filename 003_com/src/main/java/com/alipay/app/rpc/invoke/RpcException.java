/*
 * Unchecked RPC failure carrying a status code, with the code and the text folded into the
 * exception message.
 */
package com.alipay.app.rpc.invoke;

public class RpcException extends RuntimeException {
    // 错误码
    private int statusCode;
    // 错误详情
    private String detail;
    //自定义的错误消息
    private String message;

    public RpcException(Integer statusCode, String detail) {
        // The detail argument is stored in the message field; the detail field is filled only
        // through setDetail. statusCode must not be null, because it is unboxed.
        super(buildMessage(statusCode, detail));
        this.statusCode = statusCode;
        this.message = detail;
    }

    public RpcException(Integer statusCode, String detail, Throwable cause) {
        super(buildMessage(statusCode, detail), cause);
        this.statusCode = statusCode;
        this.message = detail;
    }

    private static String buildMessage(Integer statusCode, String detail) {
        // For example, 500 with "timeout" gives "RPCException: [500] : timeout".
        StringBuilder buf = new StringBuilder();
        buf.append("RPCException: ");
        if (statusCode != null) {
            buf.append("[").append(statusCode).append("]");
        }
        buf.append(" : ");
        if (detail != null) {
            buf.append(detail);
        }
        return buf.toString();
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
