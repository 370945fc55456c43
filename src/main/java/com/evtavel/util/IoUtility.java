package com.evtavel.util;

import java.io.File;
import java.io.IOException;

/**
 * This is a set of routines to extend the java.io library.
 *
 */
public class IoUtility implements java.io.Serializable
{
    /**
     * Chunk size for both byte and char copies. A bounded copy never asks for more than this in
     * one read.
     */
    private static final int COPY_BUFFER_SIZE = 1024;

    /**
     * Copies bytes from the input stream to the output stream.  Optionally
     * flushes and closes the output stream and the input stream.  Supply
     * -1 to iMaxBytes and the entire input stream will be read.
     * NOTE: wraps the input and output streams in buffered streams.
     * @param is
     * @param os
     * @param iMaxBytes
     * @param bFlushAndCloseOutput
     * @param bCloseInput
     * @return
     * @throws IOException
     */
    public static int copyStream(
        java.io.InputStream is,
        java.io.OutputStream os,
        int iMaxBytes,
        boolean bFlushAndCloseOutput,
        boolean bCloseInput
    ) throws IOException
    {
        byte []copyBuffer = new byte[COPY_BUFFER_SIZE];
        int iTotal = 0;

        java.io.BufferedInputStream bis;
        // An already buffered stream is used as is, so no second buffer is stacked on it. In
        // either case, closing bis or bos closes the caller's stream.
        if (is instanceof java.io.BufferedInputStream)
        {
            bis = (java.io.BufferedInputStream)is;
        }
        else
        {
            bis = new java.io.BufferedInputStream(is);
        }

        java.io.BufferedOutputStream bos;
        if (os instanceof java.io.BufferedOutputStream)
        {
            bos = (java.io.BufferedOutputStream)os;
        }
        else
        {
            bos = new java.io.BufferedOutputStream(os);
        }

        // -1 means copy to end of stream. A short read only means less was ready, so the loop ends
        // only on -1.
        if (-1 == iMaxBytes)
        {
            int read;
            while (-1 != (read = bis.read(copyBuffer)))
            {
                bos.write(copyBuffer, 0, read);
                iTotal += read;
            }
        }
        else
        {
            int iLength;
            // Each read asks for no more than the bytes still allowed, so the total never passes
            // iMaxBytes. With iMaxBytes 2500 the reads request 1024, 1024, then 452.
            int iToRead = ((iMaxBytes - iTotal) > COPY_BUFFER_SIZE)
            ? COPY_BUFFER_SIZE
            : (iMaxBytes - iTotal);

            // Any iMaxBytes other than -1 that is zero or negative skips this loop and returns 0.
            // The wrapping buffer may still pull more than iMaxBytes from is, so bytes past the
            // limit can be consumed from the underlying stream.
            while (iTotal < iMaxBytes && -1 != (iLength = bis.read(copyBuffer, 0, iToRead)))
            {
                bos.write(copyBuffer, 0, iLength);
                iTotal += iLength;
                iToRead = ((iMaxBytes - iTotal) > COPY_BUFFER_SIZE)
                ? COPY_BUFFER_SIZE
                : (iMaxBytes - iTotal);
            }
        }

        // Always flushed, even when the output stays open, because the buffer wrapped around os
        // holds written bytes that the caller's stream would otherwise never receive.
        bos.flush();

        if (bFlushAndCloseOutput)
        {
            bos.close();
        }
        if (bCloseInput)
        {
            bis.close();
        }

        return iTotal;
    }

    /**
     * Copies stream without limit.
     */
    public static int copyStream(
        java.io.InputStream is,
        java.io.OutputStream os
    ) throws IOException
    {
        return copyStream(is, os, -1, true, true);
    }

    /**
     * Copies from reader to writer rather than from streams.
     * NOTE: wraps the input and output streams in buffered streams before writing.
     * @param reader
     * @param writer
     * @param iMaxBytes
     * @param bFlushAndCloseOutput
     * @param bCloseInput
     * @return
     * @throws IOException
     */
    public static int copyReaderToWriter(
        java.io.Reader reader,
        java.io.Writer writer,
        int iMaxBytes,
        boolean bFlushAndCloseOutput,
        boolean bCloseInput
    ) throws IOException
    {
        char []copyBuffer = new char[COPY_BUFFER_SIZE];
        int iTotal = 0;

        java.io.BufferedReader br;
        if (reader instanceof java.io.BufferedReader)
        {
            br = (java.io.BufferedReader)reader;
        }
        else
        {
            br = new java.io.BufferedReader(reader);
        }

        java.io.BufferedWriter bw;
        if (writer instanceof java.io.BufferedWriter)
        {
            bw = (java.io.BufferedWriter)writer;
        }
        else
        {
            bw = new java.io.BufferedWriter(writer);
        }

        if (-1 == iMaxBytes)
        {
            int read;
            while (-1 != (read = br.read(copyBuffer, 0, COPY_BUFFER_SIZE)))
            {
                bw.write(copyBuffer, 0, read);
                iTotal += read;
            }
        }
        else
        {
            int iLength;

            // Here iMaxBytes counts chars, not bytes. Each read is capped by the chars still
            // allowed.
            while (iTotal < iMaxBytes && -1 != (iLength = br.read(copyBuffer, 0, Math.min(COPY_BUFFER_SIZE, iMaxBytes - iTotal))))
            {
                bw.write(copyBuffer, 0, iLength);
                iTotal += iLength;
            }
        }

        // Flushed unconditionally, as in copyStream, because the BufferedWriter made here would
        // otherwise keep unwritten chars.
        bw.flush();

        if (bFlushAndCloseOutput)
        {
            bw.close();
        }
        if (bCloseInput)
        {
            br.close();
        }

        return iTotal;
    }

    /**
     * Copies reader to writer without limit.
     */
    public static int copyReaderToWriter(
        java.io.Reader reader,
        java.io.Writer writer
    ) throws IOException
    {
        return copyReaderToWriter(reader, writer, -1, true, true);
    }

    /**
     * Returns contents of file as string.
     * @param file
     * @return
     * @throws IOException
     */
    public static String getStringFromFile(java.io.File file) throws IOException
    {
        // The opened file stream is closed by copyStream, because getStringFromInputStream passes
        // bCloseInput true.
        return getStringFromInputStream(new java.io.BufferedInputStream(new java.io.FileInputStream(file)));
    }

    /**
     * Returns contents of file as byte array.
     * @param file
     * @return
     * @throws IOException
     */
    public static byte []getBytesFromFile(java.io.File file) throws IOException
    {
        return getBytesFromInputStream(new java.io.BufferedInputStream(new java.io.FileInputStream(file)));
    }

    /**
     * Returns input stream converted to string.
     * The input stream is closed after reading from it.
     * NOTE: the bytes are decoded with the platform default encoding.
     * @param is
     * @return
     * @throws IOException
     */
    public static String getStringFromInputStream(java.io.InputStream is) throws IOException
    {
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        copyStream(is, bos, -1, true, true);
        // Decodes with the platform default charset, so the result for non-ASCII bytes can differ
        // between machines.
        return new String(bos.toByteArray());
    }

    /**
     * Returns entire input stream as a byte array.
     */
    public static byte []getBytesFromInputStream(java.io.InputStream is) throws IOException
    {
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        copyStream(is, bos, -1, true, true);
        return bos.toByteArray();
    }

    /**
     * Returns string buffer as an input stream.
     * NOTE: the string is encoded with the platform default encoding.
     * @param buf
     * @return
     */
    public static java.io.InputStream getInputStreamToStringBuffer(StringBuffer buf)
    {
        // Encodes with the platform default charset. The stream is a snapshot, so later changes to
        // buf are not seen.
        return new java.io.ByteArrayInputStream(buf.toString().getBytes());
    }

    /**
     * Writes string to file, overwriting anything already in the file.
     * @param file
     * @param s
     * @throws IOException
     */
    public static void writeStringToFile(java.io.File file, String s) throws IOException
    {
        // FileWriter truncates an existing file and encodes with the platform default charset.
        java.io.BufferedWriter writer = new java.io.BufferedWriter(new java.io.FileWriter(file));
        writer.write(s);
        writer.flush();
        writer.close();
    }

    /**
     * Copies contents of source file into destination file. Overwrites file.
     * @param sourceFile
     * @param destinationFile
     * @return
     * @throws IOException
     */
    public static long copyFile(java.io.File sourceFile, java.io.File destinationFile) throws IOException
    {
        return copyFile(sourceFile, destinationFile, true);
    }

    /**
     * Copies contents of source file into destination file.
     * Can be instructed not to overwrite file.
     * @param sourceFile
     * @param destinationFile
     * @param bOverwrite
     * @return
     * @throws IOException
     */
    public static long copyFile(java.io.File sourceFile, java.io.File destinationFile, boolean bOverwrite) throws IOException
    {
        // With bOverwrite false, an existing destination is rejected before either file is opened.
        if (false == bOverwrite && destinationFile.exists())
        {
            throw new IOException(destinationFile.getAbsolutePath() + " exists");
        }

        java.io.FileInputStream fis = new java.io.FileInputStream(sourceFile);
        // Opening the destination truncates it. copyStream closes both streams.
        java.io.FileOutputStream fos = new java.io.FileOutputStream(destinationFile);
        return copyStream(fis, fos, -1, true, true);
    }

    /**
     * Find a file with given name (ignoring case) anywhere from <baseDir> down the file hierarchy.
     *
     * @param baseDir The directory to start the search from
     * @param sFileName The name of the file to find.  NOTE: just the file name, no path information
     * @return list of Files with the given name
     * @throws IOException if base directory is incorrect
     */
    public static java.util.Collection findFiles(java.io.File baseDir, String sFileName) throws IOException
    {
        // The default search is recursive and ignores case.
        return findFiles(baseDir, sFileName, true, true);
    }


    /**
     * Find a file with given name (with or without ignoring case) anywhere from <baseDir> down the
     * file hierarchy
     *
     * @param baseDir The directory to start the search from
     * @param sFilename The name of the file to find.  NOTE: just the file name, no path information
     * @param bRecursive if true, then look in subdirectories as well
     * @param bIgnoreCase match filenames ignoring case
     * @return list of Files with the given name
     * @throws IOException if base directory is incorrect
     */
    public static java.util.Collection findFiles(java.io.File baseDir, String sFilename, boolean bRecursive, boolean bIgnoreCase)
    throws IOException
    {
        return findFiles(baseDir, new BynameFilenameFilter(sFilename, bIgnoreCase), bRecursive);
    }

    /**
     * Find files by their name using given filter anywhere from <baseDir> down the
     * file hierarchy.
     *
     * @param baseDir The directory to start the search from
     * @param filter Filename filter to use to select files. Can be null for no filtering.
     * @param bRecursive if true, then look in subdirectories as well
     * @return list of Files with the given name
     * @throws IOException if base directory is incorrect
     */
    public static java.util.Collection findFiles(
        java.io.File baseDir,
        java.io.FilenameFilter filter,
        boolean bRecursive
    )
    throws IOException
    {
        java.util.LinkedList files = new java.util.LinkedList();
        findFiles(files, baseDir, filter, bRecursive);
        return files;
    }

    /**
     * Recurse down directory tree looking for matching files.
     *
     * @param files List of results
     * @param baseDir Directory from which to start searching
     * @param filenameFilter Filter to use to determine if file matches
     * @throws IOException if directory cannot be searched
     */
    private static void findFiles(
        java.util.LinkedList files,
        java.io.File baseDir,
        java.io.FilenameFilter filenameFilter,
        boolean bRecursive
    )
    throws java.io.IOException
    {
        // A missing path raises FileNotFoundException, which callers can tell apart from a path
        // that is a plain file.
        if (false == baseDir.exists())
        {
            throw new java.io.FileNotFoundException(baseDir.getAbsolutePath());
        }

        if (false == baseDir.isDirectory())
        {
            throw new java.io.IOException("not a directory: " + baseDir.getAbsolutePath());
        }

        // The filtered listing picks the matches. The unfiltered listing drives the recursion, so
        // subdirectories are searched even when their own names do not match. A directory whose
        // name matches is itself added.
        String []allFiles = baseDir.list();
        // A null filter makes File.list accept every name.
        String []fileList = baseDir.list(filenameFilter);

        for (int i = 0; i < fileList.length; i++)
        {
            files.add(new java.io.File(baseDir, fileList[i]));
        }

        // Depth first: matches in this directory are added before any found in its subdirectories.
        if (true == bRecursive)
        {
            for (int index = 0; index < allFiles.length; index++)
            {
                File file = new java.io.File(baseDir, allFiles[index]);
                if (file.isDirectory())
                {
                    findFiles(files, file, filenameFilter, bRecursive);
                }
            }
        }
    }

    public static class BynameFilenameFilter
        implements java.io.FilenameFilter, java.io.Serializable
    {
        private String i_sFilename;
        private boolean i_bIgnoreCase;

        public BynameFilenameFilter(String sFilename, boolean bIgnoreCase)
        {
            i_sFilename = sFilename;
            i_bIgnoreCase = bIgnoreCase;
        }

        public boolean accept(File dir, String sFilename)
        {
            // The dir argument is ignored and only the bare name is compared, so a name containing
            // path parts never matches.
            return (i_bIgnoreCase)
                ? i_sFilename.equalsIgnoreCase(sFilename)
                : i_sFilename.equals(sFilename);
        }
    }

    /**
     * Test.
     * @param args base dir, file name
     */
    public static void main(String []args)
    {
        try
        {
            if (2 != args.length)
            {
                System.out.println("IoUtility exerciser usage: IoUtility <base dir> < file to find>");
                // A wrong argument count prints the usage line and exits with status 0.
                System.exit(0);
            }
            java.util.Collection files = IoUtility.findFiles(new java.io.File(args[0]), args[1]);
            java.util.Iterator it = files.iterator();
            while (it.hasNext())
            {
                java.io.File current = (java.io.File) it.next();
                System.out.println(current.getAbsolutePath());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
