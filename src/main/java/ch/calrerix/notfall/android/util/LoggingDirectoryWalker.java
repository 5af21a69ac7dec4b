/*
 * Walks a directory tree with commons-io DirectoryWalker and writes each file's absolute path to
 * the debug log.
 */
package ch.calrerix.notfall.android.util;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.apache.commons.io.DirectoryWalker;

import timber.log.Timber;

public class LoggingDirectoryWalker extends DirectoryWalker {
    private final File rootDir;

    public LoggingDirectoryWalker(File rootDir) {
        this.rootDir = rootDir;
    }

    @Override
    protected void handleFile(File file, int depth, Collection results) throws IOException {
        super.handleFile(file, depth, results);
        Timber.d(file.getAbsolutePath());
    }

    public void go() {
        try {
            // The results collection is null because handleFile only logs; an IOException during
            // the walk is logged with the root path and not rethrown.
            walk(rootDir, null);
        } catch (IOException e) {
            Timber.e(e, "Directory dump failed for " + rootDir.getAbsolutePath());
        }
    }
}
