package com.talrario.homesdk;

/**
 * One payment asked of the platform: the billing point, the product, whether to bill by SMS and
 * the caller's own order code.
 */
public class PaymentInfo {
	/**
	 * Every value is a string, the SMS flag too. None is checked here.
	 */
	private String	billingIndex;
	private String	propertyId;
	private String	useSms;
	private String	cpparam;

	public void setBillingIndex(String billingIndex) {
		this.billingIndex = billingIndex;
	}

	public void setPropertyId(String propertyId) {
		this.propertyId = propertyId;
	}

	public void setUseSms(String useSms) {
		this.useSms = useSms;
	}

	public void setCpparam(String cpparam) {
		this.cpparam = cpparam;
	}
}
