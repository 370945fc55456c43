package com.evtavel.util.webdav;

import com.evtavel.util.http.HttpException;

import java.io.Serializable;

/**
 * This is a generic exception that can be thrown by these classes
 */
public class WebdavException extends HttpException implements Serializable {
	/**
	 * Carries neither message nor cause. The other constructors pass their arguments straight to
	 * HttpException.
	 */
	public WebdavException() {

	}

	public WebdavException(String sMessage) {
		super(sMessage);
	}

	public WebdavException(Exception e) {
		super(e);
	}

	public WebdavException(Exception e, String sMessage) {
		super(e, sMessage);
	}

	public WebdavException(Throwable t) {
		super(t);
	}

	public WebdavException(Throwable t, String sMessage) {
		super(t, sMessage);
	}
}
