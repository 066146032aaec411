/*
 * Puts native error codes into one int space by adding an offset per source: playsdk gets
 * 10000000, netsdk 20000000 and dpsdk 30000000. An unknown errType yields NG, and getErr(NETSDK,
 * 5) returns 20000005.
 */
package com.mm.Api;

/**
* PlayerComponent错误码: 按错误类型（playsdk、netsdk、dpsdk）将底层错误码转换为带偏移量的错误码
*/
public class Err {
	public static final int NG = 0;
	public static final int OK = 1;
	
	// errType
	public static final int PLAYSDK = 1;
	public static final int NETSDK = 2;
	public static final int DPSDK = 3;
	
	
	private static int getPlaySDKTranslatedError(int err) {
		
		return 10000000 + err;
	}
	
	private static int getNetSDKTranslatedError(int err) {
		return 20000000 + err;
	}
	
	private static int getDPSDKTranslatedError(int err) {
		// For dpsdk, 0 and 1 are swapped instead of offset: 0 becomes 1 (OK) and 1 becomes 0 (NG).
		if((0 == err) || (1 == err)) {
			return err == 0 ? 1 : 0;
		}else {
			return 30000000 + err;
		}
	}
	
	public static int getErr(int errType, int err) {
		switch (errType) {
		case PLAYSDK:
			return getPlaySDKTranslatedError(err);
		case NETSDK:
			return getNetSDKTranslatedError(err);
		case DPSDK:
			return getDPSDKTranslatedError(err);
		default:
			return NG;
		}
		
	}
}
