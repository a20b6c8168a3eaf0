/*
 * Sends a POST whose parameters travel in the URL query instead of a body, with fixed timeouts,
 * and returns the response stream. The constructor does all the setup: it puts the timeouts into
 * the client and the URL plus the encoded pairs into the post. doRequest then executes that
 * prepared post and keeps the response in a field.
 */
package com.velririx.android.ndnet.net;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class NetRequest {
    protected final DefaultHttpClient httpClient = new DefaultHttpClient();
    protected final HttpPost post = new HttpPost();
    protected final BasicHttpParams params = new BasicHttpParams();
    /**
     * Connect timeout is 8000 ms; the read timeout below is 10000 ms.
     */
    protected final int connectionTimeOut = 8 * 1000;
    protected final int soTimeOut = 10 * 1000;
    protected HttpResponse response;
    protected String requestParams;
    /**
     * Reused by initPairs, which empties it first, so each call returns only its own pairs.
     */
    StringBuffer buffStr = new StringBuffer();

    public NetRequest(final String url, final HashMap<String, String> namePars) {
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeOut);
        HttpConnectionParams.setSoTimeout(params, soTimeOut);
        httpClient.setParams(params);
        String requestStr = url;
        if (namePars != null && namePars.size() > 0) {
            // requestParams stays null for a null or empty map, and the URL is sent unchanged.
            requestParams = initPairs(namePars);
            requestStr = requestStr + requestParams;
        }
        // URI.create throws IllegalArgumentException if the joined string is not a valid URI.
        post.setURI(URI.create(requestStr));
    }

    private String initPairs(HashMap<String, String> namePars) {
        buffStr.setLength(0);
        if (namePars != null && namePars.size() > 0) {
            Set<String> keySet= namePars.keySet();
            // HashMap order is unspecified, so the order of pairs in the URL may differ from
            // insertion order.
            for (String key : keySet) {
                // Every pair starts with "&", so url must already end in a form that accepts it;
                // {a=1} gives "&a=1". Keys go in as given and values are percent-encoded as UTF-8.
                buffStr.append("&").append(key).append("=").append(Uri.encode(namePars.get(key)));
            }
        }
        return buffStr.toString();
    }

    protected InputStream doRequest() {
        InputStream is = null;
        try {
            response = httpClient.execute(post);
            HttpEntity inEntity = response.getEntity();
            is = inEntity.getContent();
        } catch (ClientProtocolException ex) {
            // Protocol and I/O failures are only printed, and the caller receives null.
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (is == null) {
            is = null;
        }
        return is;
    }
}
