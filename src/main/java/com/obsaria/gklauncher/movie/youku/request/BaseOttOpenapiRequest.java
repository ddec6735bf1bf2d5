/*
 * Common part of an OTT open-API request: the gateway action name (apiMethodName), the API
 * version ("1.0" unless set) and the business parameter, usually a JSON string. Concrete requests
 * add the response class.
 */
package com.obsaria.gklauncher.movie.youku.request;

public abstract class BaseOttOpenapiRequest {

    private String apiMethodName;
    private String apiVersion = "1.0";
    private Object bizParam;

    public String getApiMethodName() {
        return apiMethodName;
    }

    public void setApiMethodName(String apiMethodName) {
        this.apiMethodName = apiMethodName;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public Object getBizParam() {
        return bizParam;
    }

    public void setBizParam(Object bizParam) {
        this.bizParam = bizParam;
    }
}
