/*
 * Adds the given HTTP request headers to each connection the Universal Image Loader opens for
 * images, by letting the base downloader build the connection and then setting the headers on it.
 */
package com.branedex.ding.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Image downloader that sends the given headers, the bearer token among them, with every network
 * request.
 */
public class AuthImageDownloader extends BaseImageDownloader {
    private Map<String, String> headers;

    public AuthImageDownloader(Context context, Map<String, String> headers) {
        super(context);
        this.headers = headers;
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection connection = super.createConnection(url, extra);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Headers are set after the base class has configured the connection and before it
                // is returned, so every image request carries them; a null map leaves the
                // connection as the base class made it.
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }
}
