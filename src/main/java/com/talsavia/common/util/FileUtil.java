/*
 * Creates directories on demand and copies an input stream into a file. ensureDirectoryPath turns
 * a path string into a File and delegates to ensureDirectory. copyStreamToFile deletes any
 * existing destination before writing to it.
 */
package com.talsavia.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.talsavia.common.log.Logger;

public class FileUtil {
    /**
     * Returns false for null and true if the directory already exists; otherwise it returns the
     * result of mkdirs, which also creates missing parent directories.
     */
    public static boolean ensureDirectory(File dir) {
        if(dir == null) return false;
        if (dir.isDirectory()) return true;

        return dir.mkdirs();
    }

    public static boolean ensureDirectoryPath(String path) {
        if(path == null) return false;

        File dir = new File(path);
        return ensureDirectory(dir);
    }

    public static boolean copyStreamToFile(InputStream inStream, File destFile) {
        try {
            if (destFile.exists()) {
                if (!destFile.delete()) {
                    // A failed delete is only logged; the FileOutputStream opened next truncates
                    // the existing file anyway.
                    Logger.log("FileUtils", "Delete file failed!");
                }
            }
            FileOutputStream fout = new FileOutputStream(destFile);
            int bufSize = 1024 * 4;
            byte[] buf = new byte[bufSize];
            try {
                int readsize;
                // read returns -1 at end of stream, which ends the loop; a read of 0 bytes writes
                // nothing and loops again.
                while ((readsize = inStream.read(buf)) >= 0) {
                    fout.write(buf, 0, readsize);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // a copy that broke off partway is not reported as done
                return false;
            } finally {
                // Only the output stream is flushed, synced and closed; the caller still owns
                // inStream, which is left open.
                fout.flush();
                try {
                    fout.getFD().sync();
                } catch (IOException e) {
                    // syncing to disk is best effort
                }
                fout.close();
            }

            return true;
        }catch (IOException ioException){
            return false;
        }
    }
}
