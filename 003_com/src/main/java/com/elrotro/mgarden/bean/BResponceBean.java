package com.elrotro.mgarden.bean;

import com.elrotro.mgarden.utils.netutils.NetResult;

/**
 * Common part of every garden server reply ({@code result}, {@code description}: the fields of
 * NetResult), under the name the jobs and BaseJsonCallback use. Read by fastjson in the sync jobs
 * and by Gson in BaseJsonCallback.
 */
public class BResponceBean extends NetResult {
}
