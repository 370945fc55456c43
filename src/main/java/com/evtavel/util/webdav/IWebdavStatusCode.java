package com.evtavel.util.webdav;

/**
 * WebDAV response status code constants. These values should be supported by
 * all WebDAV servers. Some of these values are also defined by the HTTP 1.1
 * specification.
 */
public interface IWebdavStatusCode {
    public static final int PROCESSING = 102;
    /**
     * 207 Multi-Status means the body holds one response per resource, each with its own status.
     */
    public static final int MULTI_STATUS = 207;
    public static final int UNPROCESSABLE_ENTITY = 422;
    public static final int LOCKED = 423;
    public static final int FAILED_DEPENDENCY = 424;
    public static final int INSUFFICIENT_STORAGE = 507;
}
