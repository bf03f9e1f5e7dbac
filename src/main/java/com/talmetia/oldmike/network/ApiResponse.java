package com.talmetia.oldmike.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The server's envelope: status_code 0 means success, status_text is the message and data the
 * payload.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiResponse<T> {
    private int status_code;
    private String status_text;
    private T data;

    public int getStatus_code() {
        return status_code;
    }

    public String getStatus_text() {
        return status_text;
    }

    public T getData() {
        return data;
    }
}
