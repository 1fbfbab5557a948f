/*
 * Tests ConcatenatedApkStream, which reads a series of files as one stream, along with
 * ApkFilenameFilter and the two executor providers. The files come from a temporary folder that
 * the JUnit rule clears after each test.
 */
package oblanex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ExecutorService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OblanexTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file(String name, String content) throws Exception {
        // Writes the content as UTF-8 into a new file in the temporary folder.
        File f = folder.newFile(name);
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }

    @Test
    public void concatenatedStreamReadsFilesInOrderAcrossAnEmptyOne() throws Exception {
        ConcatenatedApkStream in = new ConcatenatedApkStream(Collections.enumeration(Arrays.asList(
                file("a.apk", "abc"), file("b.apk", ""), file("c.apk", "de"))));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A single-byte read takes the first byte, so the array reads pick up at b.
        assertEquals('a', in.read());
        byte[] buf = new byte[10];
        int n;
        while ((n = in.read(buf, 0, buf.length)) != -1) {
            // Worked example: the first array read returns bc, the rest of a.apk. The empty b.apk
            // adds nothing, and the next read returns de, so no read passes two bytes.
            assertTrue("one read never spans two files", n <= 2);
            out.write(buf, 0, n);
        }
        assertEquals("bcde", out.toString("UTF-8"));
        // At the end both read forms give -1, and the array form does so even with a null array.
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(null, 0, 1));
    }

    @Test
    public void concatenatedStreamEndsAfterClose() throws Exception {
        ConcatenatedApkStream in = new ConcatenatedApkStream(Collections.enumeration(Arrays.asList(
                file("a.apk", "abc"), file("b.apk", "d"))));
        // A zero-length read returns 0 without consuming anything.
        assertEquals(0, in.read(new byte[2], 1, 0));
        in.close();
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(new byte[2], 0, 2));
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void concatenatedStreamRejectsARangeOutsideTheArray() throws Exception {
        // Offset 3 plus length 2 reaches past the four-byte array, so the read throws.
        new ConcatenatedApkStream(Collections.enumeration(Arrays.asList(file("a.apk", "abc"))))
                .read(new byte[4], 3, 2);
    }

    @Test
    public void apkFilterMatchesOnlySplitsOfThePrefix() {
        ApkFilenameFilter filter = new ApkFilenameFilter("base");
        // Accepted: the prefix with more text after it and an .apk end. The prefix alone, another
        // extension or another prefix are refused.
        assertTrue(filter.accept(null, "base-config.fr.apk"));
        assertFalse(filter.accept(null, "base.apk"));
        assertFalse(filter.accept(null, "base-config.zip"));
        assertFalse(filter.accept(null, "other-config.apk"));
    }

    @Test
    public void executorProvidersRunOnTheirNamedThreads() throws Exception {
        // Each provider's executor runs tasks on a thread with its own name; the shutdown calls at
        // the end stop those threads.
        ExecutorService background = (ExecutorService) new BackgroundExecutorProvider().get();
        ExecutorService listener = (ExecutorService) new UpdateListenerExecutorProvider().get();
        assertEquals("AssetPackBackgroundExecutor", background.submit(() -> Thread.currentThread().getName()).get());
        assertEquals("UpdateListenerExecutor", listener.submit(() -> Thread.currentThread().getName()).get());
        background.shutdown();
        listener.shutdown();
    }
}
