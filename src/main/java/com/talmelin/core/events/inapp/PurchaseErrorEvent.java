/*
 * Event that pairs an int error code with a Google Play Billing BillingResult; neither argument is
 * checked.
 */
package com.talmelin.core.events.inapp;

import com.android.billingclient.api.BillingResult;

public class PurchaseErrorEvent {

	/**
	 * App-defined error codes, all of them negative.
	 */
	public static final int ERR_CONNECTIVITY = -10000;
	public static final int ERR_BILLING_USER_CANCELED = -10001;
	public static final int ERR_BILLING = -10002;

	final int errorCode;
	final BillingResult result;

	public PurchaseErrorEvent(int errorCode, BillingResult result) {
		this.errorCode = errorCode;
		this.result = result;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public BillingResult getResult() {
		return result;
	}
}
