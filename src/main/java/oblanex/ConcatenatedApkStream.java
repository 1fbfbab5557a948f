/*
 * Reads a sequence of files as one continuous stream. The constructor opens the first file, and
 * each time the current file runs out, the old one is closed and the next is opened. A null
 * current stream means every file is used up, and both read methods then return -1.
 */
package oblanex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Objects;

public final class ConcatenatedApkStream extends InputStream {
    private final Enumeration<File> files;
    private InputStream current;

    public ConcatenatedApkStream(Enumeration<File> enumeration) throws IOException {
        this.files = enumeration;
        openNextFile();
    }

    /**
     * Closes the file being left before opening the next; when none remain, current becomes null,
     * which marks the end.
     */
    final void openNextFile() throws IOException {
        if (this.current != null) {
            this.current.close();
        }
        this.current = this.files.hasMoreElements() ? new FileInputStream(this.files.nextElement()) : null;
    }

    @Override
    public final void close() throws IOException {
        super.close();
        if (this.current != null) {
            this.current.close();
            this.current = null;
        }
    }

    @Override
    public final int read() throws IOException {
        while (true) {
            if (this.current == null) {
                return -1;
            }
            int read = this.current.read();
            if (read != -1) {
                return read;
            }
            openNextFile();
        }
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        if (this.current == null) {
            return -1;
        }
        Objects.requireNonNull(buffer);
        // Written as length > buffer.length - offset so offset plus length cannot overflow int.
        if (offset < 0 || length < 0 || length > buffer.length - offset) {
            throw new IndexOutOfBoundsException();
        }
        if (length == 0) {
            return 0;
        }
        // A read of 0 or -1 moves on to the next file, so one bulk read returns bytes from a
        // single file only and never spans two.
        do {
            int read = this.current.read(buffer, offset, length);
            if (read > 0) {
                return read;
            }
            openNextFile();
        } while (this.current != null);
        return -1;
    }
}
