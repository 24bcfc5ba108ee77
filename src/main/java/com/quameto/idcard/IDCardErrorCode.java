/*
 * Shared int constants: two mode values, and the message codes that NfcReadService reads from a
 * broadcast's "What" extra and then uses as the what of each Handler message it posts to the app.
 */
package com.quameto.idcard;

public interface IDCardErrorCode {
	
	public final int MODE_ = 0;
	public final int MODE_PROXY = 1;
	
	public final int MESSAGE_SERVICE_INIT = 0;
	public final int MESSAGE_IDCARD_HANDLE_START = 1;	// 开始读证
	public final int MESSAGE_IDCARD_READ_TAG_ID = 2;	// 获取TAG成功
	public final int MESSAGE_DN_READ_INFO = 3;			// 读取基本信息
	public final int MESSAGE_IDDATA_STEP_EXCH = 4;		// 进行解密步骤
	public final int MESSAGE_IDDATA_DN_QUERY = 5;		// DN 读操作成功
	public final int MESSAGE_IDDATA_EXCH_QUERY = 6;		// 换卡操作成功
	
	public final int MESSAGE_DN_READ_ERROR = 10;
	public final int MESSAGE_EXCH_READ_ERROR = 11;
	
}
