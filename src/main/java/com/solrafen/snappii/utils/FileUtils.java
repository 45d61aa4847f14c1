/*
 * Gathers file helpers used across the app: extension and MIME detection, naming, copying, sharing
 * through a FileProvider, copying content URIs into app download storage, and extracting zip
 * archives. Extraction checks each entry's canonical path against the target directory before
 * writing. Most methods catch failures and log them with Timber instead of throwing. As a result,
 * callers often receive an empty string, a partial file or a file that was never written, rather
 * than an exception. copy is the exception to this: it passes its IOException on unchecked.
 */
package com.solrafen.snappii.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.google.common.base.Splitter;
import com.google.common.io.ByteStreams;
import com.solrafen.snappii.storage.InternalStorageProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public abstract class FileUtils {

    /**
     * Inserts string to another string just before the last occurrence of the search string within a string. If the search string does not occur,
     * the specified string is added to the end of a string.
     *
     * @param fileName        string for insertion
     * @param search          the string to search for
     * @param addingToFileEnd the string to be inserted
     * @return the resulting string
     */
    public static String addPostfixToFileName(final String fileName, final String search, final String addingToFileEnd) {
        String newFileName = fileName;
        // For example, fileName "photo.final.jpg", search "." and suffix "_1" give
        // "photo.final_1.jpg"; "photo" with no dot gives "photo_1".
        int dotIndex = fileName.lastIndexOf(search);
        if (dotIndex > -1) {
            newFileName = new StringBuilder(fileName).insert(dotIndex, addingToFileEnd).toString();
        } else {
            newFileName = fileName + addingToFileEnd;
        }
        return newFileName;
    }


    public static Uri convertUriForFileProvider(Context context, Uri uri) {
        return convertUriForFileProvider(context, new File(uri.getPath()));
    }

    public static Uri convertUriForFileProvider(Context context, File file) {
        // The authority must match the provider declared in the app manifest, and the file must
        // lie under a path configured for it, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context,
                "com.snappii_corp.report_document_capture_information_around_me.fileprovider", file);
    }

    /**
     * Copies the whole source through a channel transfer. An existing destination is truncated by
     * FileOutputStream before the transfer. Both streams are closed quietly whatever the outcome.
     */
    public static void copy(File src, File dst) throws FileNotFoundException {
        FileInputStream inStream = null;
        FileOutputStream outStream = null;

        try {
            // create empty file if need
            if (!dst.exists() && !dst.createNewFile()) {
                throw new IOException("Cannot create file " + dst.getAbsolutePath());
            }
            inStream = new FileInputStream(src);
            outStream = new FileOutputStream(dst);

            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException e) {
            // rethrown unchecked so the declared signature stays unchanged
            throw sneakyThrow(e);
        } finally {
            IOUtils.closeQuietly(inStream);
            IOUtils.closeQuietly(outStream);
        }
    }

    /**
     * The cast to T is erased at runtime, so the checked exception is thrown unwrapped. The
     * RuntimeException return type lets callers write "throw sneakyThrow(e)" so the compiler
     * treats it as ending the block.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static void ensureZipPathSafety(final File outputFile, final String destDirectory) throws Exception {
        // Canonical paths resolve ".." and symbolic links before comparing. An entry passes only
        // if it is the directory itself or starts with the directory plus a separator. The
        // separator stops /data/out2 from passing for /data/out, and an entry "../x" under
        // /data/out resolves to /data/x and throws.
        String destDirCanonicalPath = (new File(destDirectory)).getCanonicalPath();
        String outputFilecanonicalPath = outputFile.getCanonicalPath();
        if (!outputFilecanonicalPath.equals(destDirCanonicalPath)
                && !outputFilecanonicalPath.startsWith(destDirCanonicalPath + File.separator)) {
            throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", outputFilecanonicalPath));
        }
    }

    public static String getFileExtension(File file) {
        // A file that does not exist yields "" even when its name has an extension.
        if (file.exists()) {
            return getFileExtension(file.getName());
        } else {
            return "";
        }

    }

    public static String getFileExtension(String fileName) {
        // Splits on dots and drops empty pieces, returning the last piece only when there are at
        // least two. So "a.tar.gz" gives "gz", while ".bashrc", "name." and "archive" give "".
        List<String> list = Splitter.on('.').omitEmptyStrings().splitToList(fileName);
        if (list.size() >= 2) {
            return list.get(list.size() - 1);
        } else {
            return "";
        }
    }

    public static String getMimeType(Context context, Uri uri) {
        String mimeType = null;
        // Content URIs ask the resolver. Any other URI takes its extension from the whole URI
        // string, lowercased, and may yield null when no type is known.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    public static String getMimeType(Context context, File file) {
        Uri uri = Uri.fromFile(file);
        String scheme = uri.getScheme();

        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            // Uri.fromFile gives a file scheme, so the type comes from the extension. Unlike the
            // Uri overload, it is not lowercased, and a missing file gives "".
            String fileExtension = getFileExtension(file);
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        } else {
            ContentResolver cr = context.getContentResolver();
            return cr.getType(uri);
        }
    }

    /**
     * Grants read access on the URI to the package of every activity that can handle the intent;
     * the result is true if at least one activity matched.
     */
    public static boolean grantUriPermissionForFileProvider(Context context, Uri uri, Intent intent) {
        boolean granted = false;
        List<ResolveInfo> resInfoList = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            granted = true;
        }
        return granted;
    }

    public static boolean isFileExists(final String filePath) {
        return new File(filePath).exists();
    }

    public static boolean isImageMimeType(String mimeType) {
        if ("image/jpeg".equals(mimeType) || "image/png".equals(mimeType)) {
            return true;
        }
        return false;
    }

    /**
     * Only text starting with "http" counts as remote, which covers https too; null and empty
     * strings count as local.
     */
    public static boolean isLocalFile(String urlString) {
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(urlString) && urlString.startsWith("http")) {
            return false;
        }
        return true;
    }

    /**
     * Names the copy after the provider's file name, or the current milliseconds, prefixed with
     * fileNamePrefix. It returns the file even when writing failed inside writeStreamToFile, and
     * null only if an IOException occurred before the file was created.
     */
    public static File resolveContent(Context context, String fileNamePrefix, String fallbackExt, Uri uri) {
        File outputFile = null;
        try {
            String suggestedName = getFilenameFromUri(context, uri);
            if (org.apache.commons.lang3.StringUtils.isEmpty(suggestedName)) {
                suggestedName = Long.toString(System.currentTimeMillis());
            }
            // The fallback extension is added only when it is non-empty and the suggested name has
            // none. So prefix "img", name "scan" and fallback "jpg" give "img_scan.jpg", while
            // "scan.png" stays "img_scan.png".
            String ext = fallbackExt.isEmpty() || !getFileExtension(suggestedName).isEmpty() ? "" : "." + fallbackExt;
            outputFile = InternalStorageProvider.getInstance().getAppStorage().downloads().newFile(fileNamePrefix + "_" + suggestedName + ext);
            // openInputStream's FileNotFoundException is an IOException, so an unreadable URI is
            // logged below.
            writeStreamToFile(context.getContentResolver().openInputStream(uri), outputFile);
        } catch (IOException e) {
            Timber.e(e);
        }
        return outputFile;
    }

    public static void unzip(File zipFile, File targetPath) {
        try {
            InputStream is = new FileInputStream(zipFile);
            unzip(is, targetPath);
        } catch (Exception e) {
            Timber.e(e, "Decompress unzip");
        }
    }

    /**
     * Entry names are joined to the target's absolute path and checked before anything is written.
     * A failure while writing one entry is logged and the loop moves to the next entry. Entries
     * extracted before an aborting entry stay on disk.
     */
    public static void unzip(InputStream stream, File targetPath) {
        ZipInputStream zis;
        try {
            zis = new ZipInputStream(stream);
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {

                try {
                    File targetFile = new File(targetPath.getAbsolutePath() + "/" + ze.getName());

                    // an entry escaping the target directory aborts the whole extraction
                    try {
                        ensureZipPathSafety(targetFile, targetPath.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        IOUtils.closeQuietly(zis);
                        return;
                    }

                    if (ze.isDirectory()) {
                        DirUtils.createDirectory(targetFile);
                    } else {
                        // Parent directories are created because an archive may list files without
                        // separate directory entries.
                        DirUtils.createDirectory(targetFile.getParentFile());
                        FileOutputStream fout = new FileOutputStream(targetFile);
                        try {
                            ByteStreams.copy(zis, fout);
                            zis.closeEntry();
                            fout.flush();
                        } finally {
                            fout.close();
                        }
                    }
                } catch (Exception e) {
                    Timber.e(e, "Decompres file unzip");
                }
            }
            zis.close();
        } catch (Exception e) {
            Timber.e(e, "Decompress unzip");
        }
    }

    /**
     * Closes both streams, including the caller's input. A failed copy is only logged, so a
     * partially written file can remain.
     */
    public static void writeStreamToFile(InputStream input, File file) {
        OutputStream out = null;

        try {
            out = new FileOutputStream(file);
            ByteStreams.copy(input, out);
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * The permission check result is only logged and does not change the outcome. File URIs give
     * their last path segment and content URIs give the provider's display name. Any other scheme
     * gives "", and a URI with no scheme throws on scheme.equals.
     */
    public static String getFilenameFromUri(Context context, Uri uri) {
        int permissionCheck = context.checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Timber.i("FLAG_GRANT_READ_URI_PERMISSION Permission result: " + permissionCheck);
        String result = "";
        String scheme = uri.getScheme();
        if (scheme.equals("file")) {
            result = uri.getLastPathSegment();
        } else if (scheme.equals("content")) {
            String[] proj = {"_display_name", "mime_type"};
            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndexOrThrow(proj[0]);
                result = cursor.getString(columnIndex);
                // When the display name lacks an extension, one is derived from the provider's
                // MIME type. For example, "scan" with type "image/png" becomes "scan.png", and an
                // unknown or empty type leaves the name unchanged.
                if (getFileExtension(result).isEmpty()) {
                    cursor.moveToFirst();
                    columnIndex = cursor.getColumnIndexOrThrow(proj[1]);
                    String mimeType = cursor.getString(columnIndex);
                    String mimeExt = mimeType != null && !mimeType.isEmpty() ? MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) : null;
                    if (mimeExt != null) {
                        result += ("." + mimeExt);
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
