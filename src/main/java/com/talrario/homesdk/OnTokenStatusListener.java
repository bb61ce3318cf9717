/*
 * Two callbacks: one delivers a token or error, the other a payment result.
 */
package com.talrario.homesdk;

/**
 * 回调接口，获取token后调用onTokenGot，支付结果通过onTokenPayResult通知
 */
public interface OnTokenStatusListener {
	void onTokenGot(String token, String err);

	void onTokenPayResult(String token, String err, PayResultInfo res);
}
