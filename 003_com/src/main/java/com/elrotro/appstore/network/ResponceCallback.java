/*
 * Takes either a parsed server reply of type T or the IOException that stopped it.
 */
package com.elrotro.appstore.network;

import com.elrotro.appstore.network.bean.BResponceBean;

import java.io.IOException;

public interface ResponceCallback<T extends BResponceBean> {
    void onFailure(IOException e);

    void onResponse(T resp);
}
