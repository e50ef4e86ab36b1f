/*
 * Checks that EncodingDetector finds a charset that correctly decodes two bundled books, a GBK one
 * and a UTF-8 one, by decoding each whole file and matching its known first line.
 */
package com.talsavia.book.reader.encoding;

import static org.junit.Assert.assertTrue;

import com.talsavia.book.model.Book;
import com.talsavia.book.util.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CharsetDetectorTest {

    /**
     * Copies the asset into app storage so the detector can read it by path, then decodes every
     * byte with the charset name it returns; a wrong choice garbles the expected opening
     * characters.
     */
    private static String readShipped(String path) throws Exception {
        Book book = new Book();
        book.setFilePath(StorageUtil.copyAssetToFiles(path));
        String charset = EncodingDetector.detectEncoding(book);
        return new String(Files.readAllBytes(new File(book.getFilePath()).toPath()), charset);
    }

    @Test
    public void tellsGbkFromUtf8() throws Exception {
        assertTrue(readShipped("/shanjian.txt").startsWith("第一章　末班车\n"));
        assertTrue(readShipped("/dengta.txt").startsWith("第一篇　到岛\n"));
    }
}
