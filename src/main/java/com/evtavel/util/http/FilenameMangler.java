package com.evtavel.util.http;

/**
 * An interface for providing different filename mangling strategies.
 *
 */
public interface FilenameMangler
{
    /**
     * Each strategy maps name to the filename to use; sFormId is handed to it alongside the name.
     */
    String mangleFilename(String name, String sFormId);
}
