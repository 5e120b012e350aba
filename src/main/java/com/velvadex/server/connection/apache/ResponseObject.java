package com.velvadex.server.connection.apache;

/**
 * The status and the body of a server's answer.
 */
public class ResponseObject {

    private final Integer codeStatus;
    private final String body;

    public ResponseObject(Integer codeStatus, String body) {
        this.codeStatus = codeStatus;
        this.body = body;
    }

    public Integer getCodeStatus() {
        return codeStatus;
    }

    public String getBody() {
        return body;
    }
}
