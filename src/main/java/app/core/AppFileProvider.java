/*
 * Serves app files through FileProvider using URIs that carry one extra trailing segment after the
 * real file path. buildFileUri adds that segment to the URI FileProvider builds for a file.
 * openFile and query strip the segment before delegating to FileProvider, so it only changes the
 * name the caller sees. getType instead reads the extension from that last segment to pick the
 * MIME type.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;

public class AppFileProvider extends FileProvider {

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getPath();
        // Cuts the path at its last '/', so "/files/report.bin/view.pdf" becomes
        // "/files/report.bin"; a path with no '/' makes lastIndexOf return -1 and substring throw.
        path = path.substring(0,path.lastIndexOf('/'));
        Uri revisedUri = Uri.parse(path);
        return super.openFile(revisedUri, mode);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        path = path.substring(0,path.lastIndexOf('/'));
        Uri revisedUri = Uri.parse(path);
        Cursor result = super.query(revisedUri, projection, selection, selectionArgs, sortOrder);
        // When the base provider returns no cursor and the caller asks only for the orientation
        // column, a one-row cursor holding 0 is returned instead of null.
        if (result == null && projection != null && projection.length == 1 && "orientation".equals(projection[0])) {
            MatrixCursor cursor = new MatrixCursor(projection, 1);
            cursor.addRow(new Integer[] {0});
            result = cursor;
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getLastPathSegment());
        String result = null;
        if (extension != null) result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // A missing or unknown extension falls back to the generic binary type.
        if (result == null) result = "application/octet-stream";
        return result;
    }

    /**
     * relativePath is appended after the FileProvider URI; openFile and query remove it again
     * before resolving the file.
     */
    public static Uri buildFileUri(Context ctx, String appAuthority, File file, String relativePath) {
        return Uri.withAppendedPath(FileProvider.getUriForFile(ctx, appAuthority, file), relativePath);
    }
}
