// Part of the stand-in for the app's content server (stubs/server, see ContentServer and README).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Media files named by the seed rows, generated on first request: PNG placeholders (solid colour
 * with a lighter square, colour taken from the file name), sound zips of short WAV tones with the
 * eng/normal, eng/slow and rus files of the lesson that names the zip in its "sa", and a small
 * MP4-boxed video file.
 */
final class Media {

    private final Seed seed;
    private final Map<String, byte[]> cache = new ConcurrentHashMap<String, byte[]>();

    Media(Seed seed) {
        this.seed = seed;
    }

    /** Bytes of a path under /media/ (e.g. "img/s1_logo_v1.png"), or null when the seed names no such file. */
    byte[] get(String path) throws IOException {
        byte[] res = cache.get(path);
        if (res != null)
            return res;
        if (!seed.mediaPaths().contains(path))
            return null;
        String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
        if (name.endsWith(".png")) {
            int color = 0x404040 | (name.hashCode() & 0xBFBFBF);
            res = name.contains("logo") ? png(96, 96, color) : png(320, 180, color);
        } else if (name.endsWith(".zip")) {
            res = soundZip(Seed.MEDIA + "/" + path);
        } else if (name.endsWith(".mp4")) {
            res = video(path);
        } else {
            return null;
        }
        cache.put(path, res);
        return res;
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".zip")) return "application/zip";
        if (p.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    /** Sound files (sen, ses, sr) of every detail row of the lesson whose "sa" is this zip. */
    private byte[] soundZip(String url) throws IOException {
        Seed.Record content = seed.contentWithMedia("sa", url);
        Set<String> normal = new LinkedHashSet<String>(), slow = new LinkedHashSet<String>(), rus = new LinkedHashSet<String>();
        if (content != null) {
            for (Seed.Record r : seed.treeRecords(seed.subjectTree(Arrays.asList(content.parentId())), false)) {
                if (r.deleted || Schema.level(r.table) != 3)
                    continue;
                if (r.str("sen") != null) normal.add(r.str("sen"));
                if (r.str("ses") != null) slow.add(r.str("ses"));
                if (r.str("sr") != null) rus.add(r.str("sr"));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        int i = 0;
        for (String f : normal) zipEntry(zip, "eng/normal/" + f, wav(440 + 20 * (i++ % 10), 400));
        i = 0;
        for (String f : slow) zipEntry(zip, "eng/slow/" + f, wav(440 + 20 * (i++ % 10), 800));
        i = 0;
        for (String f : rus) zipEntry(zip, "rus/" + f, wav(330 + 20 * (i++ % 10), 400));
        zip.close();
        return out.toByteArray();
    }

    static void zipEntry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /** 16-bit mono PCM WAV at 8 kHz holding a sine tone. */
    static byte[] wav(int hz, int millis) throws IOException {
        int rate = 8000;
        int samples = rate * millis / 1000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeBytes("RIFF");
        d.writeInt(Integer.reverseBytes(36 + samples * 2));
        d.writeBytes("WAVEfmt ");
        d.writeInt(Integer.reverseBytes(16));
        d.writeShort(Short.reverseBytes((short) 1));
        d.writeShort(Short.reverseBytes((short) 1));
        d.writeInt(Integer.reverseBytes(rate));
        d.writeInt(Integer.reverseBytes(rate * 2));
        d.writeShort(Short.reverseBytes((short) 2));
        d.writeShort(Short.reverseBytes((short) 16));
        d.writeBytes("data");
        d.writeInt(Integer.reverseBytes(samples * 2));
        for (int i = 0; i < samples; i++) {
            short s = (short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000);
            d.writeShort(Short.reverseBytes(s));
        }
        d.flush();
        return out.toByteArray();
    }

    /** An "ftyp" box followed by an "mdat" box of filler bytes (seeded by the name). */
    static byte[] video(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(24);
        d.writeBytes("ftypisom");
        d.writeInt(0x200);
        d.writeBytes("isommp41");
        byte[] filler = new byte[32 * 1024];
        new Random(name.hashCode()).nextBytes(filler);
        d.writeInt(8 + filler.length);
        d.writeBytes("mdat");
        d.write(filler);
        d.flush();
        return out.toByteArray();
    }

    /** RGB PNG: background colour with a lighter centred square. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        int light = ((((rgb >> 16) & 0xFF) + 255) / 2) << 16 | ((((rgb >> 8) & 0xFF) + 255) / 2) << 8 | (((rgb & 0xFF) + 255) / 2);
        int side = Math.min(w, h) / 2;
        int x0 = (w - side) / 2, y0 = (h - side) / 2;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int c = x >= x0 && x < x0 + side && y >= y0 && y < y0 + side ? light : rgb;
                raw.write((c >> 16) & 0xFF);
                raw.write((c >> 8) & 0xFF);
                raw.write(c & 0xFF);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(idat, new Deflater(Deflater.BEST_COMPRESSION));
        raw.writeTo(z);
        z.close();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** Parses "#RRGGBB". */
    static int color(Object value) {
        return Integer.parseInt(((String) value).substring(1), 16);
    }
}
