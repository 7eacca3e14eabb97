package com.cyreno.mwx2.internal;

import com.cyreno.mwx2.MWXErrorCode;

/**
 * What an ad request returns: the URL asked and, when no ad came, why.
 */
public abstract class AdResponse
{
	private String url;
	private MWXErrorCode errorCode;
	private Exception exception;

	public void setUrl(String value) {
		url = value;
	}

	public String getUrl() {
		return url;
	}

	public void setErrorCode(MWXErrorCode value) {
		errorCode = value;
	}

	public MWXErrorCode getErrorCode() {
		return errorCode;
	}

	public void setException(Exception value) {
		exception = value;
	}

	public Exception getException() {
		return exception;
	}
}
