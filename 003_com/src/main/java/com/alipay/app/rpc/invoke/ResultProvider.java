/*
 * Single-method source of an RPC call's result, typed as a plain Object.
 */
package com.alipay.app.rpc.invoke;

/**
 * RPC执行结果提供者
 *
 */
public interface ResultProvider {
    Object getResult();
}
