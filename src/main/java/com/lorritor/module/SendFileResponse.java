package com.lorritor.module;

/**
 * Only filename is read from an upload reply; Gson ignores any other fields.
 */
public class SendFileResponse {
    public String filename;
}
