/*
 * Integer codes and one action string for commands, grouped by prefix: a CMD_ value names a
 * command and the ARG1_ values qualify it, adding to what ZDTokenCmd declares. Values repeat
 * across groups (10 is both ARG1_YATE_TEST_LOG_TO_ANDROID_SET and ARG1_ID_DEV_TEST_YATE), so a
 * bare int only means something alongside the group it is read for.
 */
package com.quameto.service;

/**
 * service command
 */
public interface ZDTokenCmdYate extends ZDTokenCmd{

    public static final String ACTION_ZDTOKEN_LOG = "com.fr.service.ZDTOKEN_LOG";

    public static final int CMD_YATE_MESSAGE                = 10000;

    public static final int ARG1_YATE_MESSAGE_LOG_BROADCAST  = 1;
    public static final int ARG1_YATE_MESSAGE_SIM_STATE_CHANGE       = 100;
    public static final int ARG1_YATE_MESSAGE_LOCATION_CHANGE       = 200;

    public static final int CMD_VTOKEN_HANDLE                   = 10020;

    public static final int ARG1_CMD_VTOKEN_OPEN                 = 1000;   //打开默认slot

    /**
     * Offsets from ARG1_CMD_VTOKEN_OPEN give 1020, 1030, 1040 and 1050 for these four codes, so
     * changing OPEN moves all of them together.
     */
    public static final int ARG1_CMD_VTOKEN_CLOSE                = ARG1_CMD_VTOKEN_OPEN + 20;   //关闭默认slot
    public static final int ARG1_CMD_VTOKEN_SN                    = ARG1_CMD_VTOKEN_OPEN + 30;   //获取默认slot的sn
    public static final int ARG1_CMD_VTOKEN_CERT                 = ARG1_CMD_VTOKEN_OPEN + 40;   //获取默认slot的证书
    public static final int ARG1_CMD_VTOKEN_SIGN                  = ARG1_CMD_VTOKEN_OPEN + 50;   //签名测试，默认slot
    /**
     * 1002 falls between OPEN and CLOSE but is a fixed literal, not derived from OPEN.
     */
    public static final int IDCARD_CMD_REPORT               = 1002;//身份证IDCARD查询结果


    public static final int  ARG1_YATE_TEST_LOG_TO_ANDROID_SET        = 10;
    public static final int  ARG1_YATE_TEST_LOG_TO_ANDROID_CLEAR        = 20;
    public static final int  ARG1_YATE_TEST_LOG_TO_FILE_SET        = 30;
    public static final int  ARG1_YATE_TEST_LOG_TO_FILE_CLEAR        = 40;
    public static final int  ARG1_YATE_TEST_VTOKEN        = 50;

    public static final int  ARG1_ID_DEV_TEST_YATE        = 10;
    public static final int  ARG1_ID_DEV_TEST_ZMQ         = 20;
    public static final int  ARG1_ID_DEV_TEST_JNI         = 30;

    public static final int IDCARD_CMD_DN_QUERY_BASE   = 1;
    public static final int IDCARD_CMD_DN_QUERY_ALL   = 2;



}
