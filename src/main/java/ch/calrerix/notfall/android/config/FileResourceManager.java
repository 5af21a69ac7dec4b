/*
 * Serves image and file resources from per-token directories of downloaded files, falling back to
 * built-in assets, and records which version of each file is stored. storeResource writes a stream
 * under a token's directory and saves the representation's hash in shared preferences, under a key
 * built from token and path. hasResourceRepresentation compares that saved hash with the hash the
 * config lists. Reads resolve a resource name to a representation through the config and then open
 * the file under the currently selected token's directory. cleanResources deletes files and hash
 * entries whose path no configured representation uses, and clearAllResources empties everything.
 */
package ch.calrerix.notfall.android.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import ch.calrerix.notfall.android.R;
import ch.calrerix.notfall.android.auth.AuthenticationContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import timber.log.Timber;

/**
 * Resource manager reading resources from files.
 */
@Singleton
public class FileResourceManager {

    /**
     * One preferences file holds the stored hash of every downloaded file, for all tokens.
     */
    private static final String RESOURCES_PREFS_NAME = "resources";
    private static final String RESOURCES_PREFS_HASH_PREFIX = "hash_";
    private static final String RESOURCES_DIR = "resources";

    private final Context context;
    private final ConfigManager configManager;
    private final AuthenticationContext authenticationContext;
    private final AssetResourceManager assetResourceManager;
    /**
     * Filled lazily by getDisplayMetrics and kept for the object's lifetime.
     */
    private DisplayMetrics displayMetrics;

    @Inject
    public FileResourceManager(Context context, ConfigManager configManager, AuthenticationContext authenticationContext,
                               AssetResourceManager assetResourceManager) {

        this.context = context;
        this.configManager = configManager;
        this.authenticationContext = authenticationContext;
        this.assetResourceManager = assetResourceManager;

    }

    /**
     * Synchronized so that concurrent first calls fill the metrics only once; later calls return
     * the cached object.
     */
    private synchronized DisplayMetrics getDisplayMetrics() {

        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(displayMetrics);
        }

        return displayMetrics;
    }

    private File getRootDir() {

        File rootDir;

        // A nonzero value of the use_sdcard_for_resources integer resource switches storage to a
        // public folder under external Downloads.
        boolean useSdcardForResources = context.getResources().getInteger(R.integer.use_sdcard_for_resources) != 0;
        if (useSdcardForResources) {
            // store resources directly on external storage

            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                throw new IllegalStateException("Error accessing external storage in debug build, media is not mounted");
            }

            // Creates the folder, and any missing parents, on first use.
            rootDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ch.calrerix.notfall.android-resources");
            rootDir.mkdirs();

        } else {

            // use private file storage
            rootDir = context.getDir(RESOURCES_DIR, Context.MODE_PRIVATE);

        }

        return rootDir;
    }

    /**
     * A null token maps to the directory named default, matching the default prefix used in the
     * preference keys.
     */
    private File getResourcesDir(String token) {
        if (token == null) {
            token = "default";
        }
        return new File(getRootDir(), token);
    }

    private SharedPreferences getResourcesPrefs() {
        return context.getSharedPreferences(RESOURCES_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Deletes every token's files but keeps the root directory, then drops every stored hash so
     * that hasResourceRepresentation reports false for all of them. A failed delete is only
     * logged, and the hashes are still cleared.
     */
    void clearAllResources() {

        try {
            FileUtils.cleanDirectory(getRootDir());
        } catch (IOException e) {
            Timber.e(e, "Clearing resources failed");
        }

        getResourcesPrefs().edit().clear().commit();
    }

    /**
     * Returns null when the name has no representation, no file or asset can be opened, or
     * decoding fails; each case is logged.
     */
    public Drawable getDrawableResourceForName(String name) {

        Drawable result = null;

        ResourceRepresentation representation = configManager.getConfig().getResourceRepresentation(context, name);
        if (representation != null) {

            // Disk reads are allowed for this call so that decoding on a thread with a strict
            // policy does not flag a violation. The original policy is restored in both the
            // success branch and the not-found branch.
            StrictMode.ThreadPolicy currentPolicy = StrictMode.getThreadPolicy();
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(currentPolicy).permitDiskReads().build());

            InputStream in = openResourceRepresentationStream(representation.getPath());
            if (in != null) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = true;
                    // Example: a scale of 2 gives inDensity 320; on a 480 dpi screen
                    // inTargetDensity is 480, so the bitmap is scaled up by 1.5. Without a scale,
                    // the image is treated as 160 dpi.
                    options.inDensity = representation.getScale() != null ? getImageDensityForScale(representation.getScale()) : DisplayMetrics.DENSITY_DEFAULT;
                    options.inTargetDensity = getDisplayMetrics().densityDpi;
                    Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                    if (bitmap != null) {
                        result = new BitmapDrawable(context.getResources(), bitmap);
                    } else {
                        Timber.w("Image decoding failed for representation: " + representation);
                    }
                } finally {
                    StrictMode.setThreadPolicy(currentPolicy);
                    IOUtils.closeQuietly(in);
                }
            } else {
                StrictMode.setThreadPolicy(currentPolicy);
                Timber.w("Resource representation not found: " + representation);
            }

        } else {
            Timber.w("Resource not known (no representation): " + name);
        }

        return result;
    }

    /**
     * True only when a hash is stored for this token and path and it equals the hash the config
     * now lists, so a changed hash marks the file as outdated.
     */
    public boolean hasResourceRepresentation(String token, ResourceRepresentation resourceRepresentation) {
        String hash = getHashForResourceRepresentation(token, resourceRepresentation);
        if (hash == null) {
            return false;
        } else {
            return hash.equals(resourceRepresentation.getHash());
        }
    }

    String getHashForResourceRepresentation(String token, ResourceRepresentation resourceRepresentation) {
        if (token == null) {
            token = "default";
        }
        // Example: a null token and the path img/a.png give the key default_hash_img/a.png.
        // storeResource and cleanResources build the same key.
        String prefsKey = token + "_" + RESOURCES_PREFS_HASH_PREFIX + resourceRepresentation.getPath();
        return getResourcesPrefs().getString(prefsKey, null);
    }

    /**
     * Always resolves against the currently selected token's directory. The caller must close the
     * returned stream, which is null when a found file cannot be opened or when the asset fallback
     * returns null.
     */
    public InputStream openResourceRepresentationStream(String resourcePath) {

        File resourcesDir = getResourcesDir(authenticationContext.getSelectedToken());
        File resourceFile = new File(resourcesDir, resourcePath);
        InputStream result;
        // A path that does not name a regular file, or that resolves outside the directory, is
        // served from built-in assets instead.
        if (resourceFile.exists() && resourceFile.isFile() && isInsideDirectory(resourcesDir, resourceFile)) {
            try {
                result = new BufferedInputStream(new FileInputStream(resourceFile));
            } catch (FileNotFoundException e) {
                Timber.e(e, "Failed to open downloaded resource representation at: " + resourceFile.getAbsolutePath());
                result = null;
            }
        } else {
            Timber.d("Falling back to built-in assets for resource representation: " + resourcePath);
            result = assetResourceManager.openResourceRepresentation(resourcePath);
        }

        return result;
    }

    /**
     * Returns the file for the given path within the resources directory of the selected token
     * @param path Path of a file
     * @return file within the resources directory
     */
    public File getResourcePath(String path) {
        return new File(getResourcesDir(authenticationContext.getSelectedToken()), path);
    }

    /**
     * Both branches end in openResourceRepresentationStream, so the file-then-asset fallback
     * applies either way.
     */
    public InputStream openResourceStream(String resourceName) {

        ResourceRepresentation representation = configManager.getConfig().getResourceRepresentation(context, resourceName);
        if (representation == null) {
            // fall back to assuming the resource is referred to by it's path
            Timber.d("Resource representation not found. Treat name as file path: " + resourceName);
            return openResourceRepresentationStream(resourceName);
        }

        return openResourceRepresentationStream(representation.getPath());
    }

    /**
     * Writes the stream to the representation's path under the given token's directory and records
     * the hash only after the file is fully written and closed. Any failure is logged and leaves
     * the stored hash unchanged, and both streams are closed.
     */
    public void storeResource(String token, InputStream in, String resourceName, ResourceRepresentation representation) {

        File resourcesDir = getResourcesDir(token);
        File resourceFile = new File(resourcesDir, representation.getPath());
        OutputStream out = null;

        try {
            // Rejects paths such as ../x.png that would escape the token directory; the input
            // stream is closed before returning.
            if (!isInsideDirectory(resourcesDir, resourceFile)) {
                Timber.w("Resource path outside resources directory, not storing name='%s'", resourceName);
                IOUtils.closeQuietly(in);
                return;
            }
            // Creates any subdirectories named in the path, such as img for img/a.png.
            resourceFile.getParentFile().mkdirs();
            out = new BufferedOutputStream(new FileOutputStream(resourceFile));
            long bytesWritten = IOUtils.copy(in, out);
            // Closing out flushes its buffer before the hash is recorded; a failed flush throws.
            out.close();
            IOUtils.closeQuietly(in);

            if (token == null) {
                token = "default";
            }

            String prefsKey = token + "_" + RESOURCES_PREFS_HASH_PREFIX + representation.getPath();
            getResourcesPrefs().edit().putString(prefsKey, representation.getHash()).commit();

            Timber.d("Successfully stored resource name='%s', bytesWritten=%d", resourceName, bytesWritten);
        } catch (Exception e) {
            Timber.e(e, "Failed to store resource name='%s', hash='%s'", resourceName, representation.getHash());
        } finally {
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Deletes every file under the token's directory whose relative path no representation in
     * resources uses, together with its stored hash; files that are still listed are kept.
     */
    public void cleanResources(String token, Resources resources) {

        File root = getResourcesDir(token);

        List<File> files = new ArrayList<File>();
        getResources(root, files);

        for (File file : files) {

            // Example: root /r/default and file /r/default/img/a.png give the name img/a.png,
            // which is the form representation paths are compared in.
            String name = file.getAbsolutePath().replace(root.getAbsolutePath() + "/", "");

            if (!hasResourceRepresentationByPath(resources, name)) {
                file.delete();

                // Delete prefs
                String prefsKey = (token != null ? token : "default") + "_" + RESOURCES_PREFS_HASH_PREFIX + name;
                getResourcesPrefs().edit().remove(prefsKey).commit();

                Timber.i("Remove file missing in config:" + name);
            }
        }
    }

    /**
     * Collects regular files depth-first into files. listFiles returns null for an unreadable or
     * missing directory, which is then skipped.
     */
    private void getResources(File root, List<File> files) {

        File[] listFiles = root.listFiles();
        if (listFiles != null) {
            for (File file : listFiles) {
                if (file.isFile()) {
                    files.add(file);
                } else if (file.isDirectory()) {
                    getResources(file, files);
                }
            }
        }
    }

    /**
     * Scans every representation of every resource name and stops at the first exact path match.
     */
    private boolean hasResourceRepresentationByPath(Resources resources, String path) {

        for (String resourceName : resources.getResourceNames()) {

            List<ResourceRepresentation> representations = resources.getResourceRepresentations(resourceName);

            for (ResourceRepresentation representation : representations) {
                if (representation.getPath().equals(path)) {
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Canonical paths resolve .. and symbolic links before the check. The added separator
            // keeps /r/default2 from counting as inside /r/default, and the directory itself does
            // not count as inside.
            return filePath.startsWith(dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Maps scale to the density the image was drawn for: up to 1 gives 160 dpi, above 1 up to 2
     * gives 320, and above 2 gives 480. For example, 1.5 maps to 320.
     */
    private int getImageDensityForScale(float scale) {

        if (scale <= 1f) {
            return DisplayMetrics.DENSITY_DEFAULT;
        } else if ( scale <= 2f) {
            return DisplayMetrics.DENSITY_XHIGH;
        } else {
            return DisplayMetrics.DENSITY_XXHIGH;
        }

    }
}
