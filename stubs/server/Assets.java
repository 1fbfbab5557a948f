// Stand-in for the app's backend servers: the files the answers point to.
// /feeds/{name}.xml are the RSS files of the data folder; /media/{name}.wav is a generated
// 30-second sine tone (8 kHz, mono, 16-bit; pitch depends on the name); /images/{name}.png is a
// generated solid square (colour depends on the name).
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Assets {

    private static final Pattern PATH =
            Pattern.compile("/(feeds|media|images)/([A-Za-z0-9_-]+)\\.(xml|wav|png)");
    private static final int RATE = 8000;
    private static final int SECONDS = 30;
    private static final int IMAGE_SIZE = 128;

    private final Path feedDir;
    private final Map<String, byte[]> generated = new ConcurrentHashMap<>();

    Assets(Path dataDir) {
        this.feedDir = dataDir.resolve("feeds");
    }

    /** The asset at that path, or null when there is none. */
    StubServer.Reply get(String path) {
        Matcher m = PATH.matcher(path);
        if (!m.matches()) {
            return null;
        }
        String kind = m.group(1);
        String name = m.group(2);
        String ext = m.group(3);
        if (kind.equals("feeds") && ext.equals("xml")) {
            byte[] xml = feed(name);
            return xml == null ? null : new StubServer.Reply(200, "application/rss+xml; charset=utf-8", xml);
        }
        if (kind.equals("media") && ext.equals("wav")) {
            return new StubServer.Reply(200, "audio/wav", generated.computeIfAbsent(path, p -> wav(name)));
        }
        if (kind.equals("images") && ext.equals("png")) {
            return new StubServer.Reply(200, "image/png", generated.computeIfAbsent(path, p -> png(name)));
        }
        return null;
    }

    /** Raw bytes of data/feeds/{name}.xml, or null. */
    byte[] feed(String name) {
        Path file = feedDir.resolve(name + ".xml");
        try {
            return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    static byte[] wav(String name) {
        int samples = RATE * SECONDS;
        double frequency = 220 + Math.floorMod(name.hashCode(), 12) * 55;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            double fade = Math.min(1.0, Math.min(i, samples - i) / (RATE * 0.05));
            b.putShort((short) (Math.sin(2 * Math.PI * frequency * i / RATE) * 8000 * fade));
        }
        return b.array();
    }

    static byte[] png(String name) {
        float hue = Math.floorMod(name.hashCode(), 360) / 360f;
        BufferedImage image = new BufferedImage(IMAGE_SIZE, IMAGE_SIZE, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(hue, 0.55f, 0.85f);
        for (int y = 0; y < IMAGE_SIZE; y++) {
            for (int x = 0; x < IMAGE_SIZE; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return out.toByteArray();
    }
}
