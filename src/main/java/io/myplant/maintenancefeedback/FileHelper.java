/*
 * Reads a file's size in bytes from its basic attributes, returning 0 for a null path or when the
 * attributes cannot be read.
 */
package io.myplant.maintenancefeedback;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;

public final class FileHelper {
    public static long computeFileSize(String filePath) {
        if (filePath == null) {
            return 0;
        }

        Path path = Paths.get(filePath);
        BasicFileAttributes metadata;
        try {
            // A missing or unreadable file makes this throw IOException; the trace is printed and
            // 0 is returned, the same value as for an empty file.
            metadata = Files.getFileAttributeView(path, BasicFileAttributeView.class).readAttributes();
            return metadata.size();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
