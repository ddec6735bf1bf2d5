/*
 * Runs a typed request and returns its matching response type, possibly throwing any exception.
 */
package com.obsaria.gklauncher.movie.youku;

public interface OttOpenapiClient {

    <T extends OttOpenapiResponse> T execute(OttOpenapiRequest<T> request) throws Exception;

}
