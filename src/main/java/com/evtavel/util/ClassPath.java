package com.evtavel.util;

import com.evtavel.util.log.SystemLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Locates resources, class data and classes on a given classpath.<p>
 *  The ClassPath object allows inclusion or exclusion of class names based
 *  on a list of prefixes.  A class name must start with every include
 *  prefix and with none of the exclude prefixes.  The patterns must describe
 *  class names (or pieces there-of) stripped of their ".class" suffix.
 */
public class ClassPath
{
    private LinkedList m_excludes = new LinkedList();
    private LinkedList m_includes = new LinkedList();

    private String[] m_classpath;   // classpath entries
    private ClassLoader m_classLoader;
    private HashMap m_zipCache;     // ZipFile caching map

    private static final String s_sFileSep =
        System.getProperty("file.separator");
    private static final FilenameFilter classFilter = new FilenameFilter()
    {
        public boolean accept(File dir, String name)
        {
            return name.endsWith(".class");
        }
    };

    /** Creates a <tt>ClassPath</tt> that captures the current
     *  <tt>java.class.path</tt> property.
     */
    public ClassPath()
    {
        this(System.getProperty("java.class.path"));
    }

    /** Creates a <tt>ClassPath</tt> based on the given string of paths.
     */
    public ClassPath(String sClasspath)
    {
        m_classpath = tokenizeClassPath(sClasspath);
        m_classLoader = getClass().getClassLoader();
        m_zipCache = new HashMap();
        if(null == m_classLoader) // ie. loaded by the bootstrap class loader
        {
            m_classLoader = ClassLoader.getSystemClassLoader();
        }
    }

    /** Adds a pattern to the list of exclude packages.
     *  @param sExclude     the package to exclude, an entry form that
     *                      starts with the dot-separated package name(s).
     */
    public void addExclude(String sExclude)
    {
        m_excludes.add(sExclude);
    }

    /** Adds a pattern to the list of include packages.
     *  @param sInclude     the package to include, an entry form that
     *                      starts with the dot-separated package name(s).
     */
    public void addInclude(String sInclude)
    {
        m_includes.add(sInclude);
    }

    /** Finds the resource with the given name.<p>
     *  Returns an input stream for reading the specified resource from the
     *  first classpath entry (directory, zip or jar file) that contains it.
     *  @param sResource    the name of the resource.  This can be a class file or a datafile.
     *  @return a stream for reading the resource, or <code>null</code> if the resource could
     *          not be found
     *  @exception IOException if the attempt to read the class definition failed
     *  @see        ClassLoader
     */
    public InputStream getResourceAsStream(String sResource)
    throws IOException
    {
        InputStream is = null;
        for(int i = 0; i < m_classpath.length; i++)
        {
            String sPath = m_classpath[i];
            String sLPath = sPath.toLowerCase();
            if(sLPath.endsWith(".zip") || sLPath.endsWith(".jar"))
            {
                try
                {
                    ZipFile zipFile = getZipFile(sPath);
                    if(null != zipFile)
                    {
                        ZipEntry entry = zipFile.getEntry(sResource);
                        if(null != entry)
                        {
                            is = zipFile.getInputStream(entry);
                            break;
                        }
                    }
                }
                catch(IOException ioe)
                {
                    SystemLog.i().printStackTrace(ioe);
                }
            }
            else // file path
            {
                String sFullPath =
                        new StringBuffer()
                        .append(m_classpath[i])
                        .append(s_sFileSep)
                        .append(sResource)
                        .toString();
                File classFile = new File(sFullPath);
                // a resource is only found inside its classpath directory
                if(classFile.exists() && classFile.getCanonicalPath().startsWith(
                        new File(m_classpath[i]).getCanonicalPath() + s_sFileSep))
                {
                    is = new FileInputStream(classFile);
                    break;
                }
            }
        }
        return(is);
    }

    /** Returns a byte array containing the resource sought for.<p>
     *  @param sResource    a name of the file to read.
     *  @return the resource as a byte array.
     *  @exception IOException if i/o error occurs during class reading
     */
    public byte[] getResourceBytes(String sResource)
    throws IOException
    {
        byte[] resourceBytes = null;
        InputStream is = getResourceAsStream(sResource);
        if(null != is)
        {
            resourceBytes = IoUtility.getBytesFromInputStream(is);
        }
        return(resourceBytes);
    }

    /** Returns a byte array containing the class data for the sought-for class.<p>
     *  @param sClassName   a fully-qualified class name.
     *  @return the class as a byte array, or <code>null</code> if the class data could not
     *          be found.
     *  @exception IOException if i/o error occurs during class reading
     */
    public byte[] getClassBytes(String sClassName) throws IOException
    {
        String sClassPath =
                new StringBuffer()
                .append(StringUtility.substituteAll(sClassName, ".", "/"))
                .append(".class")
                .toString();
        return(getResourceBytes(sClassPath));
    }

    /** Returns all <tt>Class</tt> instances in the specified packages.<p>
     *  Traverses the classpath looking for class archive files.  Entries with
     *  a '.zip' or '.jar' extension are considered compressed archive files.
     *  Any other entry is considered a file entry describing a directory
     *  containing class files.
     *  @param packages     an array of packages whose classes one is interested in.
     *  @return an array of <tt>Class</tt>s.
     *  @see java.lang.Class#forName
     */
    public Class[] getClassesInPackages(String[] packages)
    {
        LinkedList classes = new LinkedList();
        String[] packagePaths = new String[ packages.length ];
        for ( int i = 0; i < packages.length; i++ )
        {
            packagePaths[ i ] = packages[ i ].replace( '.', '/' );
        }
        for ( int i = 0; i < m_classpath.length; i++ )
        {
            String sPath = m_classpath[ i ];
            String sLPath = sPath.toLowerCase();
            if ( sLPath.endsWith( ".zip" ) || sLPath.endsWith( ".jar" ) )
            {
                try
                {
                    ZipFile zipFile = getZipFile( sPath );
                    if ( null != zipFile )
                    {
                        Enumeration e = zipFile.entries();
                        while ( e.hasMoreElements() )
                        {
                            ZipEntry ze = ( ZipEntry ) e.nextElement();
                            String sZPath = ze.getName();
                            String sPackage = null;
                            for ( int j = 0; j < packagePaths.length; j++ )
                            {
                                int iPackageLength = packagePaths[ j ].length();
                                if ( sZPath.startsWith( packagePaths[ j ] )
                                        && sZPath.endsWith( ".class" ) )
                                {
                                    String sFName = sZPath.substring
                                            ( iPackageLength, sZPath.length() - 6 );
                                    if ( 0 == sFName.lastIndexOf( '/' ) ) // no sub-packages
                                    {
                                        String sClassName =
                                                new StringBuffer()
                                                .append( packages[ j ] ).append( '.' )
                                                .append( sFName.substring( 1 ) )
                                                .toString();
                                        try
                                        {
                                            classes.add( Class.forName( sClassName ) );
                                        }
                                        catch ( ClassNotFoundException cnf )
                                        {
                                            SystemLog.i().println
                                                    ( new StringBuffer()
                                                    .append( "ClassPath: getClassesInPackage(), class not found: " )
                                                    .append( sClassName )
                                                    .toString() );
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                catch ( IOException ioe )
                {
                    SystemLog.i().printStackTrace( ioe );
                }
            }
            else // file path
            {
                for ( int j = 0; j < packagePaths.length; j++ )
                {
                    sPath = new StringBuffer()
                            .append( m_classpath[ i ] ).append( s_sFileSep )
                            .append( packagePaths[ j ] ).append( s_sFileSep )
                            .toString();

                    File file = new File( sPath );
                    if ( file.isDirectory() && file.exists() )
                    {
                        String[] files = file.list( classFilter );
                        for( int k = 0; k < files.length; k++ )
                        {
                            String sClassName =
                                    new StringBuffer()
                                    .append( packages[ j ] ).append( '.' )
                                    .append( files[ k ].substring
                                    ( 0, files[ k ].length() - 6 ) )
                                    .toString();
                            try
                            {
                                classes.add( Class.forName( sClassName ) );
                            }
                            catch( ClassNotFoundException cnf )
                            {
                                SystemLog.i().println
                                        ( new StringBuffer()
                                        .append( "ClassPath: getClassesInPackage(), class not found: " )
                                        .append( sClassName )
                                        .toString() );
                            }
                        }
                    }
                }
            }
        }
        Class[] classArray = new Class[ classes.size() ];
        classes.toArray( classArray );
        return( classArray );
    }

    // Ensures a ZipFile of the given name exists on the caching map to be
    // retrieved later:
    public ZipFile getZipFile(String sName)
    throws IOException
    {
        ZipFile zipFile = (ZipFile)m_zipCache.get(sName);
        if(null == zipFile)
        {
            File f = new File(sName);
            if(f.exists() && f.isFile())
            {
                zipFile = new ZipFile(f);
                m_zipCache.put(sName, zipFile);
            }
        }
        return(zipFile);
    }

    /** Returns the names of the classes found on the classpath.<p>
     *  @return an iterator over the names of all available classes
     *          matching the current include and exclude patterns.
     */
    public Iterator classNamesIterator()
    {
        return(new ClassPathIterator(false));
    }

    /** Returns the <tt>Class</tt>es found on the classpath.<p>
     *  @return an iterator representing all available <tt>Class</tt>es
     *          matching the current include and exclude patterns.
     */
    public Iterator classIterator()
    {
        return(new ClassPathIterator(true));
    }

    /** Iterates over the class names (or classes) found on the classpath
     *  that pass the include and exclude patterns.
     */
    public class ClassPathIterator implements Iterator
    {
        private boolean i_bReturnClasses;

        private int i_iClasspathIndex;
        private int i_iEntryIndex;

        private String[] i_currentEntries;

        private Object i_next; // element fetched ahead by hasNext()

        public ClassPathIterator(boolean bReturnClasses)
        {
            i_bReturnClasses = bReturnClasses;
            i_iClasspathIndex = 0;
            i_iEntryIndex = 0;
            i_currentEntries = ClassPath.getAllClassNames(
                    m_classpath[ i_iClasspathIndex++ ] );
        }

        public boolean hasNext()
        {
            if ( null == i_next )
            {
                i_next = next();
            }
            return( null != i_next );
        }

        /** Returns the next class name or class, or <code>null</code>
         *  when none is left.
         */
        public Object next()
        {
            Object obj = i_next;
            i_next = null;
            if ( null == obj )
            {
                obj = nextEntry();
            }
            return( obj );
        }

        /** Not supported.
         */
        public void remove()
        {
            throw new UnsupportedOperationException
                    ( "remove operation not supported" );
        }

        private Object nextEntry()
        {
            String sClassName = null;
            while( ( null == sClassName ) &&
                    ( ( i_iEntryIndex < i_currentEntries.length ) ||
                    ( i_iClasspathIndex < m_classpath.length ) ) )
            {
                sClassName = null;
                if ( i_iEntryIndex < i_currentEntries.length )
                {
                    sClassName = i_currentEntries[ i_iEntryIndex++ ];
                }
                else
                    if ( i_iClasspathIndex < m_classpath.length )
                    {
                        i_currentEntries = ClassPath.getAllClassNames
                                (m_classpath[i_iClasspathIndex++]);
                        i_iEntryIndex = 0;
                        if ( i_iEntryIndex < i_currentEntries.length )
                        {
                            sClassName = i_currentEntries[ i_iEntryIndex++ ];
                        }
                    }
                if ( null != sClassName )
                {
                    int iIncludeSize = m_includes.size();
                    for ( int i = 0; i < iIncludeSize; i++ )
                    {
                        if ( false == sClassName.startsWith
                                ( ( String ) m_includes.get( i ) ) )
                        {
                            sClassName = null;
                            break;
                        }
                    }
                }
                if ( null != sClassName )
                {
                    int iExcludeSize = m_excludes.size();
                    for ( int i = 0; i < iExcludeSize; i++ )
                    {
                        if ( sClassName.startsWith
                                ( ( String ) m_excludes.get( i ) ) )
                        {
                            sClassName = null;
                            break;
                        }
                    }
                }
            }
            if ( null == sClassName )
            {
                return( null );
            }
            try
            {
                return( i_bReturnClasses ? Class.forName( sClassName )
                        : sClassName );
            }
            catch( ClassNotFoundException cnf )
            {
                return( nextEntry() );
            }
        }
    }

    /** Looks up the class names at the given class path entry.<p>
     *  Collects the names of the class files below a directory, or in a
     *  zip or jar archive.
     *  @param sEntry   a classpath entry.
     *  @return the fully-qualified class names, none if the entry is neither.
     */
    public static String[] getAllClassNames(String sEntry)
    {
        LinkedList allClasses = new LinkedList();
        String sLEntry = sEntry.toLowerCase();
        File entryFile = new File( sEntry );
        if(entryFile.isDirectory())
        {
            addClassNames( entryFile, "", allClasses );
        }
        else if(entryFile.isFile())
        {
            if(sLEntry.endsWith(".zip") || sLEntry.endsWith(".jar"))
            {
                try
                {
                    ZipFile zipFile = new ZipFile( entryFile );
                    Enumeration e = zipFile.entries();
                    while ( e.hasMoreElements() )
                    {
                        addClassName( ( ( ZipEntry ) e.nextElement() ).getName().replace( '/', '.' ), allClasses );
                    }
                    zipFile.close();
                }
                catch ( IOException ioe )
                {
                    SystemLog.i().printStackTrace( ioe );
                }
            }
        }
        return( ( String[] ) allClasses.toArray( new String[ allClasses.size() ] ) );
    }

    // Adds the names of the class files below a directory, with the
    // package prefix of that directory:
    private static void addClassNames(File directory, String sPrefix, LinkedList allClasses)
    {
        File[] files = directory.listFiles();
        for ( int i = 0; null != files && i < files.length; i++ )
        {
            if ( files[ i ].isDirectory() )
            {
                addClassNames( files[ i ], sPrefix + files[ i ].getName() + ".", allClasses );
            }
            else
            {
                addClassName( sPrefix + files[ i ].getName(), allClasses );
            }
        }
    }

    // Adds a dotted file name without its ".class" suffix; other files,
    // module-info and package-info are left out:
    private static void addClassName(String sFileName, LinkedList allClasses)
    {
        if ( sFileName.endsWith( ".class" ) && -1 == sFileName.indexOf( '-' ) )
        {
            allClasses.add( sFileName.substring( 0, sFileName.length() - 6 ) );
        }
    }

    /** Splits a classpath into its entries.
     */
    public static String[] tokenizeClassPath(String sClasspath)
    {
        String pathsep = System.getProperty("path.separator");
        StringTokenizer tok = new StringTokenizer(sClasspath, pathsep);
        String[] s = new String[tok.countTokens()];
        int i = 0;
        while (tok.hasMoreTokens())
        {
            s[i] = tok.nextToken();
            i++;
        }
        return(s);
    }

    /** Main method for testing.
     */
    public static void main(String[] args)
    {
        try
        {
            ClassPath classPath = new ClassPath();
            byte[] classData = classPath.getClassBytes(args[0]);
            System.out.println(classData);
            if(null != classData)
            {
                System.out.println(classData.length);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
