package com.talrario.homesdk;

/**
 * The platform's answer to a payment: 0 success, 1 failed, 2 cancel.
 */
public class PayResultInfo {
	/**
	 * Stored as given; nothing checks that it is 0, 1 or 2.
	 */
	private int	payResult;

	public PayResultInfo(int payResult) {
		this.payResult = payResult;
	}

	public int getPayResult() {
		return payResult;
	}
}
