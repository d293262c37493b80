/*
 * Copies an InputStream into a file, wrapping any IOException in R2IOException and always closing
 * the output stream; the input stream stays open for the caller.
 */
package calvizo.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

import calvizo.core.exception.R2IOException;
import calvizo.core.exception.R2SystemException;

/**
 * File Utility
 */
public class FileUtil {

    /**
     * Constructor
     */
    protected FileUtil() {}

    /**
     * Write data of InputStream to File.
     * @param in InputStream
     * @param file File
     * @throws R2SystemException R2SystemException
     */
    public static void write(final InputStream in, final File file)
    throws R2SystemException {
        // Starts as null so the finally block still runs if opening the file throws.
        OutputStream out = null;
        try {
            try {
                // Opened without append, so an existing file is overwritten.
                out = new FileOutputStream(file);
                IOUtils.copy(in, out);
                out.flush();
            } catch (final IOException e) {
                throw new R2IOException(e);
            }
        } finally {
            // Runs on success and failure; close errors are swallowed so they never mask the
            // R2IOException.
            IOUtils.closeQuietly(out);
        }
    }
}
