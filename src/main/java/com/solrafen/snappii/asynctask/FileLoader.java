/*
 * Copies or downloads the contents of a URL into a local file. Local paths and file URIs are
 * copied directly; anything else is downloaded over HTTP, with a cookie attached when one is set.
 * The target file is created in the downloads cache when the caller passes none.
 */
package com.solrafen.snappii.asynctask;

import android.net.Uri;

import com.solrafen.snappii.network.FileDownloader;
import com.solrafen.snappii.network.exceptions.SnappiiClientException;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class FileLoader {
    private final String url;
    private String cookieValue;

    public FileLoader(String url) {
        super();
        this.url = url;
    }

    protected String getUrl() {
        return url;
    }

    public File load(File resultFile) throws SnappiiClientException, IOException {
        if (StringUtils.isBlank(url))
            throw new RuntimeException("url is blank");
        if (resultFile == null) {
            resultFile = InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(url, 2);
        }
        if(resultFile == null)
            throw new NullPointerException("resultFile is null");
        Uri uri = Uri.parse(url);
        if (url.startsWith("/") || "file".equals(uri.getScheme())) {
            FileUtils.copy(new File(uri.getPath()), resultFile);
        } else {
            if (StringUtils.isBlank(uri.getScheme())) {
                uri = Uri.parse("http://" + url);
            }
            final String url1 = uri.toString();
            if (cookieValue != null) {
                FileDownloader.downloadWithCookie(url1, resultFile, cookieValue);
            } else {
                FileDownloader.download(url1, resultFile);
            }
        }
        return resultFile;
    }

    public File load() throws SnappiiClientException, IOException {
        return load(null);
    }

    /**
     * Returns this for chaining; the cookie is used only for network downloads, not for local
     * copies.
     */
    public FileLoader setCookieValue(String cookieValue) {
        this.cookieValue = cookieValue;
        return this;
    }
}
