/*
 * Download task that picks a cache file extension from the URL's MIME type before handing the
 * transfer to FileDownloadTask. In doInBackground it resolves the MIME type from the URL's
 * extension, or failing that from a HEAD request's content-type header. It turns the type back
 * into an extension, sets the destination in the downloads cache keyed by URL, then runs the
 * parent download. The resolved type is kept for getMimeType, so read it only after the background
 * step.
 */
package com.solrafen.snappii.asynctask;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.solrafen.snappii.network.HttpClientFactory;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.utils.Utils;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public abstract class XLSXDownloadTask extends FileDownloadTask {
    private String mimeType = "";

    public XLSXDownloadTask(Context context, String url, boolean suppressErrorMessage) {
        super(context, url, suppressErrorMessage);
    }

    @Override
    protected void onPreExecute() {
        // The parent's pre-execute step runs only while connected; doInBackground still runs when
        // offline.
        if (Utils.isConnected()) {
            super.onPreExecute();
        }
    }

    @Override
    protected File doInBackground(Void... params) {
        mimeType = getMimeTypeFromUrl(getUrl());
        String ext = "";
        // getMimeTypeFromExtension can return null, and isNotEmpty treats that like empty, so ext
        // stays empty.
        if (StringUtils.isNotEmpty(mimeType)) {
            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        }
        setDst(InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(getUrl(), ext));
        return super.doInBackground(params);
    }

    private String getMimeTypeFromUrl(final String url) {
        String mimeType = "";
        String extensionToLookFor = MimeTypeMap.getFileExtensionFromUrl(url);
        if (StringUtils.isNotBlank(extensionToLookFor)) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionToLookFor);
        } else {
            // This network round trip runs on the background thread because it is reached from
            // doInBackground; any failure, including a non-2xx status, is logged and leaves the
            // type empty.
            OkHttpClient client = HttpClientFactory.createHttpClient();
            Request request = new Request.Builder()
                    .head()
                    .url(url)
                    .build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) throw new IOException("Server request is unsuccessful");
                String contentTypeHeader = response.header("content-type");
                if (StringUtils.isNotEmpty(contentTypeHeader)) {
                    mimeType = contentTypeHeader;
                }
            } catch (IOException ex) {
                Timber.e("Can't determine mime type from server");
            }
        }
        return mimeType;
    }

    public String getMimeType() {
        // Falls back to the wildcard type when nothing was resolved, including before the task has
        // run.
        return StringUtils.isNotEmpty(mimeType) ? mimeType : "*/*";
    }


}
