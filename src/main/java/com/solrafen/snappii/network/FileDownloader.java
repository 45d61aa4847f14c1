package com.solrafen.snappii.network;

import com.solrafen.snappii.network.exceptions.SnappiiApiExceptionHelper;
import com.solrafen.snappii.network.exceptions.SnappiiClientException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

public class FileDownloader {

    public static void download(String url, File resultFile) throws SnappiiClientException, IOException {
        downloadWithCookie(url, resultFile, null);
    }

    public static void downloadWithCookie(String url, File resultFile, String cookieValue) throws SnappiiClientException, IOException {
        Request.Builder request = new Request.Builder().url(url).get();
        if (cookieValue != null) {
            request.header("Cookie", cookieValue);
        }
        try (Response response = HttpClientFactory.createHttpClient().newCall(request.build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw SnappiiApiExceptionHelper.fromResponse(body == null ? null : body.string(), response.code());
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(resultFile)) {
                IOUtils.copy(in, out);
            }
        }
    }
}
