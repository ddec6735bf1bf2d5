/*
 * Carries the outcome of a failed or cancelled download: status code, message, reply headers and
 * the thrown cause, with flags for success and cancel. Each setter only writes its matching public
 * field.
 */
package com.obsaria.gklauncher.net;

import java.util.List;
import java.util.Map;

public class Error {
    public int code;
    public String message;
    public boolean success;
    public boolean canceled;
    public Map<String, List<String>> headers;
    public Throwable cause;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message){
        this.message = message;
    }

    public void setSuccess(boolean success){
        this.success = success;
    }

    public void setCanceled(boolean canceled){
        this.canceled =canceled;
    }

    public void setCause(Throwable e){
        cause = e;
    }

    public void setHeaders(Map<String, List<String>>headers){
        this.headers = headers;
    }



}
