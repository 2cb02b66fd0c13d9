package com.talmelin.core.managers;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads the name of a TrueType/OpenType font from its "name" table: the full name (name id 4),
 * else the family name (name id 1).
 */
public class FontNameExtractor {

    /**
     * Null when the file is not a font or has no usable name.
     */
    public String extractName(String fontPath) {
        try (RandomAccessFile file = new RandomAccessFile(fontPath, "r")) {
            // numTables sits at offset 4, after the 4-byte version.
            file.seek(4);
            int numTables = file.readUnsignedShort();
            long nameOffset = -1;
            for (int i = 0; i < numTables; i++) {
                // Table records start at byte 12 and are 16 bytes each: tag, checksum, offset,
                // length.
                file.seek(12 + i * 16L);
                byte[] tag = new byte[4];
                file.readFully(tag);
                if (new String(tag, StandardCharsets.US_ASCII).equals("name")) {
                    file.skipBytes(4);
                    // Masked so the 32-bit offset reads as unsigned. Without the mask, offsets
                    // past 2 GB turn negative.
                    nameOffset = file.readInt() & 0xFFFFFFFFL;
                    break;
                }
            }
            // No name table was found, so there is nothing to read.
            if (nameOffset < 0) return null;
            // Skips the 2-byte format, then reads the count and the string-storage offset, which
            // is relative to the table.
            file.seek(nameOffset + 2);
            int count = file.readUnsignedShort();
            long stringsOffset = nameOffset + file.readUnsignedShort();
            String family = null;
            for (int i = 0; i < count; i++) {
                // Records start 6 bytes into the table and are 12 bytes each, so record 2 is at
                // nameOffset + 30.
                file.seek(nameOffset + 6 + i * 12L);
                int platformId = file.readUnsignedShort();
                // Skips the encoding and language ids.
                file.skipBytes(4);
                int nameId = file.readUnsignedShort();
                int length = file.readUnsignedShort();
                int offset = file.readUnsignedShort();
                if (nameId != 1 && nameId != 4) continue;
                byte[] bytes = new byte[length];
                file.seek(stringsOffset + offset);
                file.readFully(bytes);
                // Windows and Unicode names are UTF-16BE, Macintosh names single-byte.
                String name = new String(bytes, platformId == 1 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16BE).trim();
                if (name.isEmpty()) continue;
                // A full name returns at once. The first family name is kept only as a fallback.
                if (nameId == 4) return name;
                if (family == null) family = name;
            }
            return family;
        } catch (IOException e) {
            return null;
        }
    }
}
