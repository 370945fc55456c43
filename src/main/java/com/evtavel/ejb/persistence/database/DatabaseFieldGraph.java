package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.persistence.FieldGraph;
import com.evtavel.ejb.persistence.PersistableFieldGraph;
import com.evtavel.ejb.persistence.PersistenceException;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Database virtual field graph.
 *
 * Combines a FieldGraph with the IFieldMapping
 * interface to perform additional database mappings to
 * fields.
 */
public class DatabaseFieldGraph
    implements Serializable
{
    //
    // PUBLIC
    //

    /**
     * Underlying field graph information.
     */
    public FieldGraph m_fieldGraph ;

    /**
     * Table name.
     */
    public String m_sTable ;

    /**
     * Columns.
     *
     * We provide parallel arrays for database
     * operations.
     */
    public String[] m_columns ;

    /**
     * Field handlers.
     *
     * One per node.
     */
    public IJdbcFieldHandler[] m_fieldHandlers ;

    /**
     * Primary columns.
     */
    public String[] m_pkColumns ;


    //
    // PRIVATE
    //

    /**
     * Field mapping for getting tables and
     * columns.
     */
    private IFieldMapping m_fieldMapping ;

    /**
     * Static cache.
     */
    private static HashMap s_graphCache =
        new HashMap() ;

    /**
     * Cached node filters.
     */
    private HashMap m_filterCache ;


    //
    // METHODS
    //

    /**
     * Contstructor.
     *
     * Accesses field information from the
     * database field mapping interface.
     *
     * @param rootClass Class to map.
     */
    private DatabaseFieldGraph(
        Class rootClass )
        throws PersistenceException
    {
        // get field mapping
        IDatabaseConfiguration databaseConfig =
            EjbRuntimeDatabaseConfiguration.getRegisteredInstance() ;
        m_fieldMapping = databaseConfig.getFieldMapping() ;

        // new field graph
        m_fieldGraph =
            FieldGraph.get(
                rootClass ) ;

        // create arrays
        m_columns =
            new String[ m_fieldGraph.m_iNodeCount ] ;
        m_fieldHandlers =
            new IJdbcFieldHandler[ m_fieldGraph.m_iNodeCount ] ;

        // perform initialization
        init() ;

        // update PK array
        m_pkColumns =
            new String[ m_fieldGraph.m_pkNodeIndices.length ] ;
        for( int i = 0; i < m_fieldGraph.m_pkNodeIndices.length; i ++ )
        {
            m_pkColumns[ i ] =
                m_columns[ m_fieldGraph.m_pkNodeIndices[ i ] ] ;
        }

        // create filter cache
        m_filterCache =
            new HashMap() ;
    }

    /**
     * Unconditionally visit nodes.
     *
     * Use this method when visiting all nodes.
     *
     * @param visitor Visitor to execute for each node.
     * @return Visited count.
     */
    public int visit(
        IDatabaseFieldNodeVisitor visitor )
        throws PersistenceException
    {
        for( int i = 0; i < m_fieldGraph.m_iNodeCount; i ++ )
        {
            // visit
            visitor.visitNode(
                this, i ) ;
        }
        return m_fieldGraph.m_iNodeCount ;
    }

    /**
     * Get the matching nodes into an int array that
     * can be iterated over.  This method does not execute
     * the visitor for each node.
     *
     * If you intend to execute the filter over multiple
     * visitors for each field graph node then use this
     * method to get the matching node indexes into an int.
     *
     * @param fieldFilter Filter to execute for each node.
     */
    public int[] getMatchingNodes(
        IDatabaseFieldNodeFilter fieldFilter )
    {
        // action depends wether filter is cacheable
        int[] nodesToVisit = null ;
        if( (null != fieldFilter) )
        {
            if( fieldFilter.isCacheable() )
            {
                synchronized( m_filterCache )
                {
                // look in cache
                nodesToVisit =
                    (int[])m_filterCache.get( fieldFilter ) ;
                if( (null == nodesToVisit) )
                {
                    // not in cache
                    nodesToVisit =
                        getMatchingNodesNoCache(
                            fieldFilter ) ;
                    // add to cache
                    m_filterCache.put(
                        fieldFilter, nodesToVisit ) ;
                }
                }
            }
            else
            {
                // nodes not cacheable
                nodesToVisit =
                    getMatchingNodesNoCache(
                        fieldFilter ) ;
            }
        }
        else
        {
            // visit all nodes
            nodesToVisit =
                m_fieldGraph.m_allIndices ;
        }

        return nodesToVisit ;
    }

    /**
     * Get matching nodes for multiple filters.
     *
     * @param fieldFilters Filters to execute.
     * @return Node indexes to iterate over.
     */
    public int[] getMatchingNodes(
        IDatabaseFieldNodeFilter[] fieldFilters )
    {
        // create array to store the indexes
        int[] maxMatches =
            new int[ fieldFilters.length * m_fieldGraph.m_iNodeCount ] ;
        int iMatchIndex = 0 ;

        for( int i = 0; i < fieldFilters.length; i ++ )
        {
            // get nodes
            int[] matchingNodes =
                getMatchingNodes(
                    fieldFilters[ i ] ) ;
            // add to max list
            System.arraycopy(
                matchingNodes, 0,
                maxMatches, iMatchIndex,
                matchingNodes.length ) ;
            iMatchIndex += matchingNodes.length ;
        }

        // copy results
        int[] matches =
            new int[ iMatchIndex ] ;
        System.arraycopy(
            maxMatches, 0,
            matches, 0,
            iMatchIndex ) ;

        return matches ;
    }

    /**
     * Visit selected nodes.
     *
     * @param fieldFilter Filter to execute for each node.
     * @param visitor Visitor to execute for each node.
     * @return Visited count.
     */
    public int visit(
        IDatabaseFieldNodeFilter fieldFilter,
        IDatabaseFieldNodeVisitor visitor )
        throws PersistenceException
    {
        // visit count
        int iVisited = 0 ;

        // action depends wether filter is cacheable
        if( (null != fieldFilter) && fieldFilter.isCacheable() )
        {
            // visit cached nodes
            int[] nodesToVisit =
                getMatchingNodes(
                    fieldFilter ) ;
            // visit the matching nodes
            for( int i = 0; i < nodesToVisit.length; i ++ )
            {
                // visit
                boolean bContinue =
                    visitor.visitNode(
                        this, nodesToVisit[ i ] ) ;

                // see if we should continue
                if( (! bContinue) )
                {
                    // stop iterating
                    break ;
                }

                // increment count
                iVisited ++ ;
            }
        }
        else
        {
            // nodes not cacheable, need to execute it everywhere
            for( int i = 0; i < m_fieldGraph.m_iNodeCount; i ++ )
            {
                // check filter
                if( (null == fieldFilter) ||
                    (fieldFilter.acceptsNode(
                        this, i)) )
                {
                    // visit
                    boolean bContinue =
                        visitor.visitNode(
                            this, i ) ;

                    // see if we should continue
                    if( (! bContinue) )
                    {
                        // stop iterating
                        break ;
                    }

                    // increment count
                    iVisited ++ ;
                }
            }
        }

        return iVisited ;
    }

    /**
     * Static factory.
     *
     * @param rootClass Class to map.
     * @return Cached or newly created graph for the class.
     */
    static
    public DatabaseFieldGraph get(
        Class rootClass )
        throws PersistenceException
    {
        // See if we've already created one
        // and if so return it.  Otherwise
        // create one and return it.
        synchronized( s_graphCache )
        {
        DatabaseFieldGraph graph =
            (DatabaseFieldGraph)s_graphCache.get(
                rootClass ) ;
        if( (null == graph) )
        {
            // create
            graph =
                new DatabaseFieldGraph(
                    rootClass ) ;
            // insert in cache
            s_graphCache.put(
                rootClass, graph ) ;
        }

        return graph ;
        }
    }

    /**
     * Do field matching without using the filter cache.
     */
    private int[] getMatchingNodesNoCache(
        IDatabaseFieldNodeFilter fieldFilter )
    {
        // to get nodes from filter, create a list
        // big enough to hold them and then copy it.
        int iMatchingNodes = 0 ;
        int[] maxMatches =
            new int[ m_fieldGraph.m_iNodeCount ] ;
        for( int i = 0; i < m_fieldGraph.m_iNodeCount; i ++ )
        {
            // check filter
            if( (null == fieldFilter) ||
                (fieldFilter.acceptsNode(
                    this, i)) )
            {
                // yes, add it
                maxMatches[ iMatchingNodes ++ ] =
                    i ;
            }
        }

        // copy into matches list
        int[] matches =
            new int[ iMatchingNodes ] ;
        System.arraycopy(
            maxMatches, 0,
            matches, 0,
            iMatchingNodes ) ;

        return matches ;
    }

    /**
     * Instantiates a new object based on the provided ResultSet.
     * The type of the object is based on the field graph root class.
     * The new object's fields are populated based on the contents of the
     * ResultSet and the field graph. Lazy load nodes are skipped.
     *
     * @param rs Retrieves as a user is iterating through the result of a SELECT statement.
     *           The cursor in rs has been set using next().
     * @return The instantiated object typed by the field graph root
     */
    public Object getRootObjectFromResultSet(
        ResultSet rs ) throws PersistenceException
    {
        return getRootObjectFromResultSet(rs, false) ;
    }

    /**
     * Instantiates a new object based on the provided ResultSet.
     * The type of the object is based on the field graph root class.
     * The new object's fields are populated based on the contents of the
     * ResultSet and the field graph. Columns are located by name.
     *
     * @param rs Retrieves as a user is iterating through the result of a SELECT statement.
     *           The cursor in rs has been set using next().
     * @param bIncludeLazyLoad Load lazy load nodes.
     * @return The instantiated object typed by the field graph root
     */
    public Object getRootObjectFromResultSet(
        ResultSet rs,
        boolean bIncludeLazyLoad )
        throws PersistenceException
    {
        try
        {
            Object obj = m_fieldGraph.m_rootClass.newInstance();
            PersistableFieldGraph pGraph =
                PersistableFieldGraph.get( obj ) ;
            for( int i = 0 ; i < pGraph.m_fieldGraph.m_rootIndices.length; i ++ )
            {
                // make sure it's not lazy loaded
                if( (! bIncludeLazyLoad) &&
                    (pGraph.m_fieldGraph.m_lazyLoad[
                        pGraph.m_fieldGraph.m_rootIndices[ i ] ]) )
                {
                    // skip and go on to next
                    continue ;
                }

                // get column and index for this node
                String nodeName =
                    pGraph.m_fieldGraph.m_nodeNames[ pGraph.m_fieldGraph.m_rootIndices[ i ] ] ;
                String fieldName =
                    getColumnByNodeName( nodeName ) ;
                int iIndex =
                    ((Integer)m_fieldGraph.m_nodeNameMap.get(
                        nodeName )).intValue() ;

                // locate the column in the result set
                int iColumn = rs.findColumn(fieldName);

                Object value =
                    m_fieldHandlers[ iIndex ].getObjectFromResultSet(
                        rs, this, iIndex, iColumn, fieldName ) ;
                // set it into the object
                pGraph.setFieldByName(
                    nodeName, value ) ;
            }
            return obj;
        }
        catch( Exception e )
        {
            throw new PersistenceException( e ) ;
        }
    }

    public String getColumnByNodeName( String sNodeName )
    {
        Integer index = (Integer)m_fieldGraph.m_nodeNameMap.get( sNodeName ) ;
        if( index == null )
        {
            // name was invalid
            throw new IllegalArgumentException( "getColumnByNodeName(): invalid name " + sNodeName ) ;
        }

        return this.m_columns[ index.intValue() ] ;
    }

    public HashMap getMapFromFieldNames(String[] fieldNames, ResultSet rs )
    {
        HashMap map = new HashMap();
        try {
            for (int i = 0; i < fieldNames.length; i++) {
                int index = ((Integer)m_fieldGraph.m_nodeNameMap.get(fieldNames[i])).intValue();
                int column = rs.findColumn(m_columns[index]);
                Object value =
                    this.m_fieldHandlers[index].getObjectFromResultSet(
                        rs, this, index, column, m_columns[index]);
                map.put(fieldNames[i] , value);
            }
        }
        catch (Exception e)
        {
            // errors are ignored; the values read so far are returned
        }
        return map ;
    }

    /**
     * Initialize.
     *
     * Initializes mapping information.
     */
    private void init()
    {
        // Construct the table name for the entity Pojo
        // represented in the node array at position 0
        m_sTable =
            m_fieldMapping.getTableName(
                m_fieldGraph.m_rootClass,
                m_fieldGraph.m_fields[ 0 ],
                m_fieldGraph.m_nodeNames[ 0 ] ) ;

        for( int i = 0; i < m_fieldGraph.m_iNodeCount; i ++ )
        {
            // set column name
            m_columns[ i ] =
                m_fieldMapping.getColumnName(
                    m_fieldGraph.m_rootClass,
                    m_fieldGraph.m_fields[ i ],
                    m_fieldGraph.m_nodeNames[ i ] ) ;
            // set field handler
            m_fieldHandlers[ i ] =
                m_fieldMapping.getFieldHandler(
                    m_fieldGraph.m_rootClass,
                    m_fieldGraph.m_fields[ i ],
                    m_fieldGraph.m_nodeNames[ i ] ) ;
        }
    }

    /**
     * Returns a string representation of this field graph.
     *
     * @return Informational string.
     */
    public String toString()
    {
        // collect the output in a string
        StringWriter strWriter =
            new StringWriter() ;
        PrintWriter writer =
            new PrintWriter(
                strWriter ) ;

        // iterate over the field information
        for( int i = 0; i < m_fieldGraph.m_iNodeCount; i ++ )
        {
            // index and preliminary info
            writer.print( i + ": " ) ;
            writer.print( m_fieldGraph.nodeToString( i ) ) ;
            // add table
            writer.print( ";table=" ) ;
            writer.print( m_sTable ) ;
            // column
            writer.print( ";column=") ;
            writer.print( m_columns[ i ] ) ;
            // add field handler
            writer.print( ";field handler=") ;
            writer.print( m_fieldHandlers[ i ] ) ;
            writer.println() ;
        }

        // add primary key columns
        StringBuffer pkColumns = new StringBuffer(64) ;
        for( int i = 0; i < m_pkColumns.length; i ++ )
        {
            if( (0 != i) ){ pkColumns.append( "," ) ; }
            pkColumns.append( m_pkColumns[ i ] ) ;
        }
        writer.println( "pk columns: " + pkColumns.toString() ) ;

        // flush, close
        writer.flush() ;
        writer.close() ;
        return strWriter.toString() ;
    }

    /**
     * Main method.
     *
     * Creates a new database field graph for
     * the given class and prints it.
     *
     * @param args Standard Java.
     */
    static
    public void main(String[] args)
    {
        try
        {
            // check args
            if( (1 != args.length) )
            {
                // exit
                System.out.println(
                    "usage: FieldGraph <class>" ) ;
                System.exit( 0 ) ;
            }

            // load class
            Class rootClass =
                Class.forName( args[ 0 ] ) ;
            // create field graph
            DatabaseFieldGraph graph =
                new DatabaseFieldGraph( rootClass ) ;
            // print graph
            System.out.println( graph ) ;
        }
        catch( Exception e )
        {
            e.printStackTrace() ;
        }
    }

}
