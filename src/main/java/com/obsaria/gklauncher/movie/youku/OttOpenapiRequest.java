/*
 * Describes one API call: its method name, a settable version and business parameter, and the
 * response class to build.
 */
package com.obsaria.gklauncher.movie.youku;

public interface OttOpenapiRequest<T extends OttOpenapiResponse> {

  Class<T> getResponseClass();

  String getApiMethodName();

  String getApiVersion();

  void setApiVersion(String apiVersion);

  Object getBizParam();

  void setBizParam(Object bizParam);

}
