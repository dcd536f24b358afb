package automation;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

/**
 * This is responsible for opening an input stream for the
 * given file path.
 *
 */
final class FileStreamOpener implements Callable {
    private CloudAnchorHost host;
    private String path;

    FileStreamOpener(CloudAnchorHost host, String path) {
        this.host = host;
        this.path = path;
    }

    @Override
    public final Object call() throws Exception {
        // If the path is missing or unreadable, the FileNotFoundException propagates out of
        // call().
        return new FileInputStream(new File(path));
    }
}
