package oblanex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Objects;

/**
 * Reads a sequence of files as one stream, opening each only after the previous one ends.
 */
public final class ConcatenatedApkStream extends InputStream {
    private final Enumeration<File> a;
    private InputStream b;

    /**
     * Opens the first file at once, so an unreadable first file fails here instead of on the first
     * read.
     */
    public ConcatenatedApkStream(Enumeration<File> enumeration) throws IOException {
        this.a = enumeration;
        openNextFile();
    }

    /**
     * Closes the current file before moving on; a null stream afterwards means every file is used
     * up.
     */
    final void openNextFile() throws IOException {
        InputStream inputStream = this.b;
        if (inputStream != null) {
            inputStream.close();
        }
        this.b = this.a.hasMoreElements() ? new FileInputStream(this.a.nextElement()) : null;
    }

    /**
     * Clears the stream so later reads return -1 rather than touching a closed file.
     */
    @Override
    public final void close() throws IOException {
        super.close();
        InputStream inputStream = this.b;
        if (inputStream != null) {
            inputStream.close();
            this.b = null;
        }
    }

    @Override
    public final int read() throws IOException {
        // Loops because a file may be empty; each -1 moves to the next file until none remain.
        while (true) {
            InputStream inputStream = this.b;
            if (inputStream == null) {
                return -1;
            }
            int read = inputStream.read();
            if (read != -1) {
                return read;
            }
            openNextFile();
        }
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        // An exhausted stream returns -1 before any argument checks, even for a null array.
        if (this.b == null) {
            return -1;
        }
        Objects.requireNonNull(bArr);
        // Written as i2 > length - i so a large offset plus length cannot overflow int.
        if (i < 0 || i2 < 0 || i2 > bArr.length - i) {
            throw new IndexOutOfBoundsException();
        }
        if (i2 == 0) {
            return 0;
        }
        // A read of 0 or -1 from the current file moves to the next one; bytes never span two
        // files in one call.
        do {
            int read = this.b.read(bArr, i, i2);
            if (read > 0) {
                return read;
            }
            openNextFile();
        } while (this.b != null);
        return -1;
    }
}
