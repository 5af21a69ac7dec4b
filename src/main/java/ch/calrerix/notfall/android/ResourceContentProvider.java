/*
 * Serves downloaded resource files to other apps as read-only file streams. Only getType,
 * getStreamTypes and openFile do real work: PDFs are the only type reported, and openFile maps the
 * URI path to a local file through FileResourceManager. Because the provider's onCreate runs
 * before Application.onCreate, injection is put off until the first openFile.
 */
package ch.calrerix.notfall.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import ch.calrerix.notfall.android.config.FileResourceManager;
import ch.calrerix.notfall.android.dagger.DiContainer;

import java.io.FileNotFoundException;

import javax.inject.Inject;

public class ResourceContentProvider extends ContentProvider {

    @Inject public FileResourceManager fileResourceManager;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Only file streams are served; query and insert return null, and delete and update report
     * zero rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // Decided from the path suffix alone; for example, a path ending in ".pdf" gives
        // application/pdf and any other path gives null.
        if (uri.getPath().endsWith(".pdf")) {
            return "application/pdf";
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        String[] split = mimeTypeFilter.split("/");
        if (split.length != 2) return null;
        String mainMimeType = split[0].trim();
        String subMimeType = split[1].trim();
        if ((mainMimeType.equals("*") || mainMimeType.equals("application"))
                && (subMimeType.equals("*") || subMimeType.equals("pdf"))) {
            return new String[] { "application/pdf" };
        } else {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Injected lazily on the first call, once the application and its container exist.
        if(fileResourceManager == null) deferInit();
        // The mode argument is ignored and the file is always opened read-only. The URI path goes
        // to getResourcePath unchanged, and a missing file surfaces as FileNotFoundException.
        return ParcelFileDescriptor.open(fileResourceManager.getResourcePath(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private void deferInit() {
        // Relies on the provider's context being the NotfallApplication instance.
        NotfallApplication application = (NotfallApplication) getContext();
        DiContainer diContainer = application.DiContainer();
        diContainer.inject(this);
    }

}
