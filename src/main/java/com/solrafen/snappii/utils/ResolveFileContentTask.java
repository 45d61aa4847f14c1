/*
 * Copies the content behind a Uri into a cached file off the main thread and returns that file's
 * absolute path, or an empty string if any step throws. doInBackground first checks whether the
 * Uri names a virtual document, which has no direct byte stream. If it does, the content is opened
 * through a typed asset descriptor; otherwise the Uri is opened directly. doInBackground is final,
 * so subclasses can only hook the other AsyncTask callbacks.
 */
package com.solrafen.snappii.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.DocumentsContract;

import com.google.common.io.ByteStreams;
import com.solrafen.snappii.storage.InternalStorageProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

public abstract class ResolveFileContentTask extends AsyncTask<Uri, Void, String> {

    private Context context;

    public ResolveFileContentTask(Context context) {
        this.context = context;
    }

    private InputStream getInputStreamForVirtualFile(Uri fileUri, String mimeTypeFilter) throws IOException {

        ContentResolver resolver = context.getContentResolver();

        // Asks the provider which types it can stream for the filter. The first type offered is
        // used, and an empty or null answer is reported as FileNotFoundException.
        String[] openableMimeTypes = resolver.getStreamTypes(fileUri, mimeTypeFilter);

        if (openableMimeTypes == null || openableMimeTypes.length < 1) {
            throw new FileNotFoundException();
        }

        return resolver
                .openTypedAssetFileDescriptor(fileUri, openableMimeTypes[0], null)
                .createInputStream();
    }

    private boolean isVirtualFile(Uri fileUri) {

        if (!DocumentsContract.isDocumentUri(context, fileUri)) {
            return false;
        }

        Cursor cursor = context.getContentResolver().query(fileUri, new String[]{DocumentsContract.Document.COLUMN_FLAGS}, null, null, null);
        int flags = 0;
        // The flags stay 0 when the query returns no row, and that counts as not virtual.
        if (cursor.moveToFirst()) {
            flags = cursor.getInt(0);
        }
        cursor.close();

        return (flags & DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT) != 0;
    }

    @Override
    protected final String doInBackground(Uri... data) {
        // Only the first Uri is used, and it is read before the try, so running the task with no
        // arguments throws instead of returning an empty string.
        Uri fileUri = data[0];
        try {
            String fileName = FileUtils.getFilenameFromUri(context, fileUri);
            String filePostfix = FileUtils.getFileExtension(fileName);

            ContentResolver resolver = context.getContentResolver();
            InputStream input;
            if (isVirtualFile(fileUri)) {
                input = getInputStreamForVirtualFile(fileUri, "*/*");
            } else {
                input = resolver.openInputStream(fileUri);
            }
            try {
                File tempFile = InternalStorageProvider.getInstance().getAppStorage()
                        .downloads()
                        .newCachedFile(fileUri.getPath(), filePostfix);
                OutputStream out = new FileOutputStream(tempFile);
                try {
                    // The nested finally blocks close the output stream first and then the input,
                    // whether or not the copy succeeds.
                    ByteStreams.copy(input, out);
                } finally {
                    out.close();
                }
                return tempFile.getAbsolutePath();
            } finally {
                if (input != null) {
                    input.close();
                }
            }
        } catch (Exception e) {
            Timber.e(e);
            return "";
        }

    }
}
