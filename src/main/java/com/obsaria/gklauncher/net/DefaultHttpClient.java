/*
 * Opens a URLConnection for a DownloadRequest and exposes its status, headers and streams through
 * the HttpClient interface. open must run first: it builds the connection, sets the timeouts, a
 * resume Range, the user agent and the request's own headers, then connects, and every getter
 * reads that stored connection. Failures while opening are only printed, so callers learn of them
 * through a response code of 0 or a null stream.
 */
package com.obsaria.gklauncher.net;

import com.obsaria.gklauncher.download.DownloadRequest;
import com.obsaria.gklauncher.download.HttpClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DefaultHttpClient implements HttpClient {
    /**
     * Set by open and read by every other method; one instance holds one connection, and newClient
     * hands out a fresh instance for another request.
     */
    public URLConnection connection;

    @Override
    public void open(DownloadRequest request) {
        try {
            URL url = new URL(request.getUrl());
            connection = url.openConnection();
            connection.setReadTimeout(request.getReadTimeout());
            connection.setConnectTimeout(request.getConnectTimeout());
            // Asks the server to resume from the bytes already downloaded: with 1024 downloaded
            // the header is "bytes=1024-", and with 0 the whole body is requested.
            connection.addRequestProperty("Range",
                    String.format(Locale.ENGLISH,"bytes=%d-",request.getDownloadedBytes()));
            connection.addRequestProperty("User-Agent", request.getUserAgent());
            // Headers must be added before connect(), because request properties can't be changed
            // once the connection is made.
            addRequestHeaders(request);
            connection.connect();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds every value of every header with addRequestProperty, so a key with two values sends
     * both; a null map or a null value list is skipped.
     */
    public final void addRequestHeaders(DownloadRequest request){
        HashMap<String,List<String>> headers =request.getHeaders();
        if(headers != null){
            Iterator<Map.Entry<String,List<String>>> iterator =headers.entrySet()
                    .iterator();
            while (iterator.hasNext()){
                Map.Entry<String,List<String>> entry =iterator.next();
                String key = entry.getKey();
                List<String> values = entry.getValue();
                if(values != null){
                    Iterator<String> iteratorValue =values.iterator();
                    while (iteratorValue.hasNext()){
                        String value =iteratorValue.next();
                        connection.addRequestProperty(key,value);
                    }
                }
            }
        }

    }

    @Override
    public int getResponseCode() {
        try {
            if(connection instanceof HttpURLConnection){
                return ((HttpURLConnection)connection).getResponseCode();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;

    }

    @Override
    public String getHeaderField(String headerName) {
        return connection.getHeaderField(headerName);
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return connection.getHeaderFields();
    }

    @Override
    public InputStream getInputStream() {
        try {
            return connection.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void close() {

    }

    @Override
    public InputStream getErrorStream() {
        if(connection instanceof HttpURLConnection){
            return ((HttpURLConnection)connection).getErrorStream();
        }
        return null;
    }

    @Override
    public long getContentLength() {
        long length;
        try{
            String field =connection.getHeaderField("Content-Length");
            length = Long.parseLong(field);
        }catch (NumberFormatException e){
            length = -1;
        }
        return length;
    }

    @Override
    public HttpClient newClient() {
        return new DefaultHttpClient();
    }
}
