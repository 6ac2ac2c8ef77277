/*
 * Sends GET or form POST requests with HttpURLConnection, one new thread per request. get and post
 * only fill in defaults and call request, which builds the connection, writes the form body,
 * checks the status and reads the whole reply before calling the response once, with onSuccess or
 * onFailure. getServerURL may send the request to a local base instead, and readAll drains the
 * reply stream.
 */
package com.evsafen.ui.util;

import com.evsafen.ui.handler.JieResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP requests on a background thread; the body (as text, or the bytes of a gzip reply) or the
 * error reaches the response on the UI thread. With the JVM property local.server set (e.g.
 * http://127.0.0.1:8090), every request goes to that base instead, path and query kept.
 */
public class JieHttpClient
{

    public static void get(String url, JieResponse response)
    {
        get(url, response, "utf-8");
    }

    public static void get(String url, JieResponse response, String charsetName)
    {
        request("GET", url, null, null, response, charsetName);
    }

    /**
     * params are sent form-encoded.
     */
    public static void post(String url, HashMap<String, String> headers, HashMap<String, String> params, JieResponse response)
    {
        request("POST", url, headers, params, response, "utf-8");
    }

    private static void request(final String method, final String url, final HashMap<String, String> headers,
                                final HashMap<String, String> params, final JieResponse response, final String charsetName)
    {
        // The response is called from this worker thread, not from the caller's.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    HttpURLConnection connection = (HttpURLConnection) new URL(getServerURL(url)).openConnection();
                    connection.setRequestMethod(method);
                    // 20 seconds each to connect and to wait for data; running out throws and ends
                    // in onFailure.
                    connection.setConnectTimeout(20000);
                    connection.setReadTimeout(20000);
                    if (headers != null)
                    {
                        for (Map.Entry<String, String> header : headers.entrySet())
                        {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    if (params != null)
                    {
                        StringBuilder body = new StringBuilder();
                        for (Map.Entry<String, String> param : params.entrySet())
                        {
                            // Pairs are joined with & in the map's own order, each part
                            // URL-encoded, e.g. q="a b" and n="1" give q=a+b&n=1 or n=1&q=a+b.
                            body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "utf-8"))
                                    .append("=").append(URLEncoder.encode(param.getValue(), "utf-8"));
                        }
                        // Output must be enabled before getOutputStream is asked for.
                        connection.setDoOutput(true);
                        OutputStream outputStream = connection.getOutputStream();
                        outputStream.write(body.toString().getBytes("utf-8"));
                        outputStream.close();
                    }
                    int code = connection.getResponseCode();
                    // Anything outside 200 to 299 is a failure, e.g. "HTTP 404 Not Found", and the
                    // body is not read.
                    if (code < 200 || code >= 300)
                    {
                        response.onFailure("HTTP " + code + " " + connection.getResponseMessage());
                        return;
                    }
                    byte[] data = readAll(connection.getInputStream());
                    if ("gzip".equalsIgnoreCase(connection.getContentEncoding()))
                    {
                        // A gzip reply is passed on as raw bytes for the caller to unpack; other
                        // replies are decoded with charsetName.
                        response.onSuccess(data);
                    }
                    else
                    {
                        response.onSuccess(new String(data, charsetName));
                    }
                }
                catch (Exception e)
                {
                    // Bad URLs, network errors, timeouts and unknown charsets all land here as the
                    // exception's text.
                    response.onFailure(e.toString());
                }
            }
        }).start();
    }

    private static String getServerURL(String url) throws Exception
    {
        String localServer = System.getProperty("local.server");
        if (localServer == null || localServer.isEmpty())
        {
            return url;
        }
        // getFile is the path plus query, so the scheme, host and port of url are dropped; a url
        // with no path yields the bare base.
        return localServer + new URL(url).getFile();
    }

    private static byte[] readAll(InputStream inputStream) throws Exception
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = inputStream.read(buffer)) != -1)
        {
            outputStream.write(buffer, 0, length);
        }
        // The whole body is held in memory before it is returned.
        inputStream.close();
        return outputStream.toByteArray();
    }

}
