/*
 * Gson target for the check reply; a key missing from the JSON leaves its field null.
 */
package com.welterel.wulansdk.sdk.entity;

/**
 * 应用校验服务器的应答
 */
public class JsonResult {
    private String resultCode;
    private String resultMsg;

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
