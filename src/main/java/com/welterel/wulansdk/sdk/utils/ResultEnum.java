/*
 * Maps numeric app-verification result codes to their messages, and resultOf looks up the constant
 * for a code.
 */
package com.welterel.wulansdk.sdk.utils;

public enum ResultEnum {
    SUCCESS_10000(10000, "验证通过"),
    ERR_10001(10001, "验证失败，应用不存在"),
    ERR_10002(10002, "验证失败，应用appKey不一致"),
    ERR_10003(10003, "验证失败，应用packageName不一致"),
    ERR_10004(10004, "验证失败，应用sha1Code不一致"),
    ERR_10005(10005, "验证失败，应用sha1Code为空"),
    ERR_40004(40004, "验证失败，未知错误"),
    ;

    private int result;// （int型）结果码。

    private String resultInfo;// （string型）结果信息。

    private ResultEnum(int result, String resultInfo) {
        this.result = result;
        this.resultInfo = resultInfo;
    }

    public int getResult() {
        return result;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    /**
     * Linear search over all constants: resultOf(10003) gives ERR_10003, and any code not listed,
     * such as 20000, gives null, which callers must handle.
     */
    public static ResultEnum resultOf(int no) {
        for (ResultEnum re : ResultEnum.values()) {
            if (re.getResult() == no) {
                return re;
            }
        }
        return null;
    }
}
