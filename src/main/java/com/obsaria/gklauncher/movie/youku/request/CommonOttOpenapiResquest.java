/*
 * Request whose response is the base OttOpenapiResponse type; the other interface methods must
 * come from BaseOttOpenapiRequest, since only getResponseClass is defined here.
 */
package com.obsaria.gklauncher.movie.youku.request;

import com.obsaria.gklauncher.movie.youku.OttOpenapiRequest;
import com.obsaria.gklauncher.movie.youku.OttOpenapiResponse;

public class CommonOttOpenapiResquest extends BaseOttOpenapiRequest implements
    OttOpenapiRequest<OttOpenapiResponse> {

  public Class<OttOpenapiResponse> getResponseClass() {
    return OttOpenapiResponse.class;
  }
}
