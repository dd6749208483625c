/*
 * Builds small PNG files byte by byte in a temporary folder and checks that ImageInfo.getSize
 * reads the pixel size and resolution from them, falls back to ImageDimension.DEFAULT_RESOLUTION
 * when no pHYs chunk is written, and returns null for a PostScript text file. The png helper
 * assembles the signature and the IHDR, optional pHYs, IDAT and IEND chunks, and chunk frames each
 * one with its length, type and CRC-32.
 */
package onyx.core.source;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import onyx.framework.utils.ImageDimension;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sizes images in native mode through ImageInfo and the image query of the native library OnxJNI
 * (stubs/native), which answers from the file's own header.
 */
class ImageInfoNativeTest
{
    @TempDir
    Path dir;

    @Test
    void sizeAndResolutionComeFromTheFile() throws IOException
    {
        // 5906 pixels per metre = 150 dpi
        ImageDimension withDensity = ImageInfo.getSize(png("dense.png", 5906));
        // The 30 x 20 is the width and height that png writes into the IHDR chunk.
        assertEquals(30, withDensity.getWidthPixels());
        assertEquals(20, withDensity.getHeightPixels());
        // 5906 pixels per metre times 0.0254 metres per inch is 150.01 dpi, which is inside the
        // 0.05 tolerance.
        assertEquals(150.0, withDensity.getResolution().getResX(), 0.05);

        // no resolution recorded: taken at the default 72 dpi
        ImageDimension plain = ImageInfo.getSize(png("plain.png", 0));
        assertEquals(ImageDimension.DEFAULT_RESOLUTION, plain.getResolution().getResX(), 0.05);

        // not a raster image: no pixel size
        File text = dir.resolve("notes.ps").toFile();
        Files.write(text.toPath(), "%!PS\nshowpage\n".getBytes(StandardCharsets.US_ASCII));
        assertNull(ImageInfo.getSize(text));
    }

    /** A 30 x 20 RGB PNG, with a pHYs chunk when pixelsPerMetre is above 0. */
    private File png(String name, int pixelsPerMetre) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        // IHDR starts with width and then height, each a 4-byte big-endian int, which is what
        // DataOutputStream.writeInt writes.
        h.writeInt(30);
        h.writeInt(20);
        // The five bytes are bit depth 8, colour type 2 (RGB truecolour), and compression, filter
        // and interlace methods 0.
        h.write(new byte[] { 8, 2, 0, 0, 0 });
        chunk(out, "IHDR", header.toByteArray());
        if (pixelsPerMetre > 0)
        {
            ByteArrayOutputStream phys = new ByteArrayOutputStream();
            DataOutputStream p = new DataOutputStream(phys);
            p.writeInt(pixelsPerMetre);
            p.writeInt(pixelsPerMetre);
            // Unit specifier 1 marks both values as pixels per metre; with 0 the chunk would give
            // only an aspect ratio.
            p.write(1);
            chunk(out, "pHYs", phys.toByteArray());
        }
        // Each of the 20 rows is one filter-type byte followed by 30 pixels of 3 bytes, so 20 * 91
        // = 1820 zero bytes: a black image with filter type 0 on every row.
        byte[] raw = new byte[20 * (1 + 30 * 3)];
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        // The buffer is 64 bytes larger than the input so that a single deflate call can hold the
        // finished stream; length is the number of bytes it filled.
        byte[] packed = new byte[raw.length + 64];
        int length = deflater.deflate(packed);
        chunk(out, "IDAT", java.util.Arrays.copyOf(packed, length));
        chunk(out, "IEND", new byte[0]);
        File file = dir.resolve(name).toFile();
        Files.write(file.toPath(), bytes.toByteArray());
        return file;
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException
    {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        // The length counts the data only, but the CRC covers the type and the data, which is why
        // crc was updated with both in that order.
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        // getValue returns the unsigned 32-bit CRC in a long; the int cast keeps its low 32 bits,
        // and writeInt writes them big-endian.
        out.writeInt((int) crc.getValue());
    }
}
