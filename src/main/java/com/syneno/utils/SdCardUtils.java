/*
 * Reads and writes files on secondary storage through the Storage Access Framework, using a tree
 * URI saved in preferences under "SP_SAVED_URI". A file path is mapped to a document by removing
 * the second storage root reported by StorageUtils and appending the rest to the tree's root
 * document id. Creating a file resolves its parent document, and when that parent is missing
 * createDirectory walks up the path recursively before the document is created. Write checks and
 * deletion first require a persisted grant on the saved URI with both read and write access.
 */
package com.syneno.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;

import com.android.absbase.AppContext;
import com.android.absbase.utils.Prefs;
import com.syneno.bean.ThumbnailBean;
import com.syneno.media.MediaCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@TargetApi(21)
public class SdCardUtils {

    public static final String CAMERA_DIR_PATH = FileUtils.ROOT_PATH
            + File.separator + "Camera";

    /**
     * True only if some persisted grant's URI equals the saved one and carries both read and
     * write; no saved URI or no grants gives false.
     */
    public static boolean hasPersistedUriPermission() {
        Uri savedUri = getSavedUri();
        if (savedUri != null) {
            List<UriPermission> list = AppContext.get()
                    .getContentResolver().getPersistedUriPermissions();
            if (list != null && list.size() > 0) {
                for (int i = 0, size = list.size(); i < size; i++) {
                    UriPermission permission = list.get(i);
                    if (savedUri.equals(permission.getUri())
                            && permission.isReadPermission() && permission.isWritePermission()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static Uri getSavedUri() {
        // A missing key or a string that fails to parse yields null, which makes the permission
        // check return false and the document lookups return null.
        String savedUri = Prefs.getInstance().getString("SP_SAVED_URI", null);
        if (savedUri != null) {
            try {
                return Uri.parse(savedUri);
            } catch (Throwable e) {
            }
        }
        return null;
    }

    public static String getDocumentIdFromUri(Context context, Uri uri) {
        String documentId = null;
        if (uri != null) {
            // Wrapping the tree URI with fromTreeUri gives the tree's root document, so the id
            // returned is that root's id; a null URI returns null.
            documentId = DocumentsContract.getDocumentId(
                    DocumentFile.fromTreeUri(context, uri).getUri());
        }
        return documentId;
    }

    public static DocumentFile getOrCreateDocumentFile(Context context,
                                            String path, Uri treeUri, String mimeType) {
        // The returned DocumentFile is the one built before creation, and the URI produced by
        // createDocumentFile is discarded.
        DocumentFile documentFile = findDocumentFile(context, path, treeUri);
        if (documentFile != null && !documentFile.exists()) {
            createDocumentFile(context, documentFile, treeUri, path, mimeType);
        }
        return documentFile;
    }

    /**
     * Prefers getParentFile; when that is null, cuts the document id at its last separator, so
     * "root:DCIM/a.jpg" becomes "root:DCIM", and an id with no separator falls back to the tree
     * root. A null input returns null.
     */
    private static DocumentFile getParentDocumentFile(Context context, DocumentFile documentFile, Uri uri) {
        if (documentFile != null) {
            DocumentFile parentDocumentFile = documentFile.getParentFile();
            if (parentDocumentFile != null) {
                documentFile = parentDocumentFile;
            } else {
                String documentId = DocumentsContract.getDocumentId(documentFile.getUri());
                int slashIndex = documentId.lastIndexOf(File.separator);
                if (slashIndex == -1) {
                    documentFile = DocumentFile.fromTreeUri(context, uri);
                } else {
                    String parentDocumentId = documentId.substring(0, slashIndex);
                    documentFile = DocumentFile.fromSingleUri(context,
                            DocumentsContract.buildDocumentUriUsingTree(uri, parentDocumentId));
                }
            }
        }
        return documentFile;
    }

    private static Uri createDocumentFile(Context context,
                                          DocumentFile documentFile, Uri uri, String targetPath, String targetMimeType) {
        Uri targetFileUri = null;
        // The new document is created inside the parent; if the parent does not exist yet, its
        // directory chain is created first and the parent URI computed earlier is reused. A
        // FileNotFoundException leaves the result null.
        documentFile = getParentDocumentFile(context, documentFile, uri);
        String targetFileName = FileUtils.getFileName(targetPath);
        if (documentFile != null) {
            if (documentFile.exists()) {
                try {
                    targetFileUri = DocumentsContract
                            .createDocument(context.getContentResolver(),
                                    documentFile.getUri(), targetMimeType, targetFileName);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                createDirectory(context, FileUtils.getParentPath(targetPath), uri);
                try {
                    targetFileUri = DocumentsContract
                            .createDocument(context.getContentResolver(),
                                    documentFile.getUri(), targetMimeType, targetFileName);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return targetFileUri;
    }

    public static DocumentFile findDocumentFile(Context context, String path, Uri treeUri) {
        DocumentFile documentFile = null;
        if (treeUri != null) {
            List<String> rootDirInfo = StorageUtils.getStoragePaths(context);
            if (rootDirInfo != null && rootDirInfo.size() >= 2) {
                // The path must start with the second storage root plus one separator: root
                // "/storage/X" and path "/storage/X/DCIM/a.jpg" give "DCIM/a.jpg", concatenated to
                // the root id with no separator added. A shorter path throws
                // StringIndexOutOfBoundsException; fewer than two storage paths or a null tree URI
                // returns null.
                String relativePath = path.substring(rootDirInfo.get(1).length() + 1, path.length());
                String documentId = getDocumentIdFromUri(context, treeUri);
                documentFile = DocumentFile.fromSingleUri(context,
                        DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId + relativePath));
            }
        }
        return documentFile;
    }

    /**
     * Recurses up the path: when the parent document is missing, the parent path is created first,
     * and this level is created only if that succeeds. Success is whether the document exists
     * afterwards; a path that resolves to no document returns false.
     */
    public static boolean createDirectory(Context context, String path, Uri uri) {
        boolean isSuccess = false;
        DocumentFile documentFile = findDocumentFile(context, path, uri);
        DocumentFile parentFile = getParentDocumentFile(context, documentFile, uri);
        if (parentFile != null) {
            if (parentFile.exists()) {
                try {
                    DocumentsContract.createDocument(context.getContentResolver(), parentFile.getUri(),
                            DocumentsContract.Document.MIME_TYPE_DIR, FileUtils.getFileName(path));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // exists() queries the provider again, so this reflects the directory just
                // created.
                isSuccess = documentFile.exists();
            } else if (createDirectory(context, FileUtils.getParentPath(path), uri)) {
                try {
                    DocumentsContract.createDocument(context.getContentResolver(), parentFile.getUri(),
                            DocumentsContract.Document.MIME_TYPE_DIR, FileUtils.getFileName(path));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                isSuccess = documentFile.exists();
            }
        }
        return isSuccess;
    }

    // create DocumentFile path and open outputStream
    public static OutputStream openOutputStream2(Context context,
                                                 String filePath, String mimeType) {
        OutputStream out = null;
        try {
            // Any failure, including a null DocumentFile when no tree is saved, is caught and
            // returns null instead of a stream.
            DocumentFile documentFile = getOrCreateDocumentFile(context, filePath, getSavedUri(), mimeType);
            out = context.getContentResolver()
                    .openOutputStream(documentFile.getUri());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return out;
    }

    public static boolean isOutsideExternalStorage(String filePath) {
        File externalStorage = Environment.getExternalStorageDirectory();
        String externalStoragePath = externalStorage.getAbsolutePath();
        // Plain prefix test against the primary external storage path; a path on another volume
        // returns true.
        return !filePath.startsWith(externalStoragePath);
    }

    public static boolean canWritePath(Context context, String path) {
        boolean canWrite = false;
        // A document that does not exist yet counts as writable; no grant or an unresolved path
        // gives false.
        if (hasPersistedUriPermission()) {
            DocumentFile documentFile = findDocumentFile(context, path, getSavedUri());
            if (documentFile != null) {
                if (documentFile.exists()) {
                    canWrite = documentFile.canWrite();
                } else {
                    canWrite = true;
                }
            }
        }
        return canWrite;
    }

    public static int deleteThumbnails(Context context,
                                       ArrayList<ThumbnailBean> thumbnails, MediaCallback<ThumbnailBean> callback) {
        int deleted = 0;
        if (thumbnails != null && thumbnails.size() != 0) {
            ContentResolver resolver = context.getContentResolver();
            int thumbnailsSize = thumbnails.size();
            Uri treeUri = getSavedUri();
            // The grant is checked once for the whole batch; without it every thumbnail is
            // reported as failed.
            boolean hasPermission = hasPersistedUriPermission();
            int undeleted = 0;
            // Each thumbnail is reported to the callback exactly once with its outcome, and only
            // successes are counted in the return value.
            for (int i = 0; i < thumbnailsSize; i++) {
                ThumbnailBean thumbnail = thumbnails.get(i);
                if (hasPermission) {
                    DocumentFile df = SdCardUtils.findDocumentFile(
                            context, thumbnail.getPath(), treeUri);
                    if (df != null) {
                        if (df.exists()) {
                            if (df.canWrite()) {
                                // The row is deleted through the thumbnail's own URI, not the
                                // document URI, and the item counts as deleted whatever the
                                // resolver returns.
                                resolver.delete(thumbnail.getUri(), null, null);
                                deleted++;
                                if (callback != null) {
                                    callback.onItemProcessed(thumbnail, true);
                                }
                            } else {
                                undeleted++;
                                if (callback != null) {
                                    callback.onItemProcessed(thumbnail, false);
                                }
                            }
                        } else {
                            // A document that no longer exists still has its row removed and
                            // counts as deleted.
                            resolver.delete(thumbnail.getUri(), null, null);
                            deleted++;
                            if (callback != null) {
                                callback.onItemProcessed(thumbnail, true);
                            }
                        }
                    } else {
                        undeleted++;
                        if (callback != null) {
                            callback.onItemProcessed(thumbnail, false);
                        }
                    }
                } else {
                    undeleted++;
                    if (callback != null) {
                        callback.onItemProcessed(thumbnail, false);
                    }
                }
            }
        }
        return deleted;
    }
}
