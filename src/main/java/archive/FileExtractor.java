/*
 * Streams each entry of the archive into a file under the archive's own folder, creating folders
 * as needed and overwriting files that already exist. Any failure stops the run and is thrown as
 * UncheckedIOException, including an entry that would land outside that folder. Files written
 * before the failure stay on disk.
 */
package archive;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

// Unpacks a downloaded zip archive into the folder that holds it.
public class FileExtractor {

    private final File archive;

    public FileExtractor(String path) {
        archive = new File(path);
    }

    public void extract() {
        File target = archive.getParentFile();
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(archive)))) {
            byte[] buffer = new byte[8192];
            // Canonical form of the target folder, so the check below compares resolved paths with
            // ".." and links removed.
            String base = archive.getAbsoluteFile().getParentFile().getCanonicalPath();
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                String path = out.getCanonicalPath();
                // For example, an entry "../x" resolves to the folder's parent and is refused.
                // Requiring base plus the separator stops a sibling folder whose name starts with
                // base from matching by prefix.
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("Entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // Reads from the zip stream only up to the end of the current entry.
                    copy(zip, os, buffer);
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
