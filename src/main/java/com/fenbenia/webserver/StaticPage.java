/*
 * Writes a page body to disk three times, with suffixes from SupportCompress: raw (".no"), gzip
 * (".gzip") and deflate (".deflate"). It returns an Entry holding the content type and the base
 * name, from which the caller can rebuild any of the three file names.
 */
package com.fenbenia.webserver;

import com.fenbenia.denum.SupportCompress;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * <P>
 * 快取靜態網頁.<br/>
 * </P>
 */
public class StaticPage
{

    /**
     * Immutable record that only Create can construct, because its constructor is private.
     */
    public static class Entry
    {

        private String contentType;
        /**
         * Base name without the compression suffix.
         */
        private String staticPageFileName;

        private Entry(final String contentType, final String staticPageFileName)
        {

            this.contentType = contentType;
            this.staticPageFileName = staticPageFileName;

        }

        public String getContentType()
        {
            return contentType;
        }

        public String getStaticPageFileName()
        {
            return staticPageFileName;
        }

    }

    /**
     * 製作一個靜態網頁快取，若有不同的編碼，請加到檔名結尾，ex Big5 overTel.BigE 結尾加 BigE, English Extel.Eng 結尾加 Eng.
     * 
     * @param contentType
     * @param staticPageFileName
     * @param staticPageFileContent
     * @return 快取IO時所用之結構
     * @throws IOException
     */
    public static Entry Create(final String contentType, final String staticPageFileName, final byte[] staticPageFileContent) throws IOException
    {

        File staticPageFile = new File(staticPageFileName + '.' + SupportCompress.no.name()); // 不壓縮原始版.

        // Missing parent directories are created so that FileOutputStream does not fail; a plain
        // base name has the working directory as its parent.
        if (!staticPageFile.getAbsoluteFile().getParentFile().exists())
        {
            staticPageFile.getAbsoluteFile().getParentFile().mkdirs();
        }

        OutputStream outputStream = null;

        try
        {
            outputStream = new BufferedOutputStream(new FileOutputStream(staticPageFile));
            outputStream.write(staticPageFileContent);
            outputStream.flush();
            outputStream.close();
            // Each stream is nulled after a successful close, so the finally block closes only a
            // stream left open by an exception.
            outputStream = null;

            staticPageFile = new File(staticPageFileName + '.' + SupportCompress.gzip.name());

            // Closing the outer buffered stream also finishes the GZIP stream, which writes its
            // trailer.
            outputStream = new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(staticPageFile)));
            outputStream.write(staticPageFileContent);
            outputStream.flush();
            outputStream.close();
            outputStream = null;

            staticPageFile = new File(staticPageFileName + '.' + SupportCompress.deflate.name());

            // DeflaterOutputStream with its default Deflater writes zlib-wrapped deflate data.
            outputStream = new BufferedOutputStream(new DeflaterOutputStream(new FileOutputStream(staticPageFile)));
            outputStream.write(staticPageFileContent);
            outputStream.flush();
            outputStream.close();
            outputStream = null;

        } finally
        {
            if (outputStream != null)
            {
                outputStream.close();
            }
        }

        // The base name is stored unsuffixed, for example "page" for the files "page.no",
        // "page.gzip" and "page.deflate".
        return new Entry(contentType, staticPageFileName);

    }

}
