/*
 * Contract for POSTing string key-value params to a URL, reporting through the callback and
 * returning the OkHttp Call.
 */
package com.elrotro.appstore.ui;

import com.elrotro.appstore.network.TextResponceCallback;

import java.util.Map;

import okhttp3.Call;

public interface INetwork
{
    Call doPost( String url , Map<String , String> params , TextResponceCallback callback );
}
