// Stand-in for the host's REST API exception: an error status, an error code and a message.
package com.me.dc.common.api.utils;

import com.adventnet.i18n.I18N;

import javax.ws.rs.core.Response;

public class DCAPIException extends Exception {

    private final Response.Status status;
    private final String errorCode;
    private final String errorMsg;

    public DCAPIException(Response.Status status, String errorCode, String errorMsg) {
        super(errorMsg);
        this.status = status;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public DCAPIException(Response.Status status, String errorCode, String messageKey, String[] args) {
        this(status, errorCode, I18N.getMsg(messageKey, (Object[]) args));
    }

    public DCAPIException(String errorCode, String messageKey, String[] args) {
        this(Response.Status.INTERNAL_SERVER_ERROR, errorCode, messageKey, args);
    }

    public DCAPIException(long errorCode, String messageKey, String[] args) {
        this(String.valueOf(errorCode), messageKey, args);
    }

    public Response.Status getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
