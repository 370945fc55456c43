package com.evtavel.ejb.persistence;

import com.evtavel.ejb.EjbLog;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Represents the nodes which map directly to fields within an aggregate graph of objects
 * from a specific root class.
 * <br>Fields accepted by the decomposable filter contribute their own declared fields
 * as child nodes.
 *
 * @see IFieldGraphConfiguration
 */
public class FieldGraph implements Serializable
{
	/**
	 * The class whose fields specify the nodes of this graph
	 */
	public Class m_rootClass;

	/**
	 * The number of nodes in this graph
	 */
	public int m_iNodeCount;

	/**
	 * The number of nodes that are persistable
	 */
	public int m_iPersistableNodeCount;

	/**
	 * The number of non-lazy load root fields
	 */
	public int m_iPersistableFieldCount;

	/**
	 * An array of fields used to implement this graph
	 */
	public Field[] m_fields;

	/**
	 * An array of node names parallel to <code>m_fields</code>.
	 */
	public String[] m_nodeNames;

	/**
	 * An array of bits representing whether the node is a primary key field
	 */
	public boolean[] m_isPKField;

	/**
	 * An array of bits representing whether the node should be lazy loaded
	 */
	public boolean[] m_lazyLoad;

	/**
	 * An array of parent indexes parallel to <code>m_fields</code>
	 * which has a value of {@link #NO_PARENT} for each index representing a root field.
	 */
	public int[] m_parents;

	/**
	 * An array of child indexes parallel to <code>m_fields</code>; empty for nodes
	 * without children.
	 */
	public int[][] m_children;

	/**
	 * The comma delimited list of primary key node names
	 */
	public String m_sPKNodeNames;

	/**
	 * The node index of the first primary key field
	 */
	public int m_iPKNodeIndex;

	/**
	 * An array of indices into <code>m_fields</code> which point to the primary key fields.
	 */
	public int[] m_pkNodeIndices;

	/**
	 * The configuration used to construct this graph.
	 *
	 * @see IFieldGraphConfiguration
	 */
	private IFieldGraphConfiguration m_graphConfig;

	/**
	 * An array of indices into <code>m_fields</code> which point to root nodes.
	 * This array contains every index <code>i</code> where <code>m_parents[ i ]</code> is
	 * {@link #NO_PARENT}.
	 */
	public int[] m_rootIndices;

	/**
	 * An array of sequential node ids where <code>m_allIndices[ i ] == i</code>.
	 */
	public int[] m_allIndices;

	/**
	 * A map whose keys are unique node names and whose values are their node index.
	 */
	public HashMap m_nodeNameMap;

	/**
	 * The character separating the parts of a node name.
	 */
	public static final char NODENAME_SEP_CHAR = '.';

	/**
	 * A cache of constructed <code>FieldGraph</code> instances keyed by their root <code>Class</code>.
	 */
	private static HashMap s_graphCache = new HashMap();

	/**
	 * Represents a parent index when there is no parent field.
	 */
	private static final int NO_PARENT = -1;

	/**
	 * Builds the nodes of this graph for the given class.
	 * @param rootClass the class whose fields are used to construct this graph
	 * @throws PersistenceException if unable to construct a field graph
	 */
	private FieldGraph(Class rootClass) throws PersistenceException
	{
		m_rootClass = rootClass;
		// Throws PersistenceException when no persistence configuration can be obtained.
		IPersistenceConfiguration persistenceConfig = EjbRuntimePersistenceConfiguration.getRegisteredInstance();
		// Must be set before counting, because both the count and the fill read their filters from
		// it.
		m_graphConfig = persistenceConfig.getFieldGraphConfiguration();

		// Construct the array of fields.

		m_iNodeCount = fieldCountVisit(m_rootClass, 0);
		// The count pass uses the same hierarchy and the same include and decomposable filters as
		// initVisit. Both must stay in step, or initVisit fills past or short of these arrays.
		m_fields = new Field[ m_iNodeCount ];
		m_nodeNames = new String[ m_iNodeCount ];
		m_isPKField = new boolean[ m_iNodeCount ];
		m_lazyLoad = new boolean[ m_iNodeCount ];
		m_parents = new int[ m_iNodeCount ];
		// Zero-length rows mean a node that never acts as a parent reads as having no children
		// rather than null.
		m_children = new int[ m_iNodeCount ][ 0 ];
		initVisit(m_rootClass, 0, null, NO_PARENT);

		// Construct a constant set of all indices.

		m_allIndices = new int[ m_iNodeCount ];
		for (int i = 0; i < m_iNodeCount; i++)
		{
			m_allIndices[ i ] = i;
		}

		// Construct an array of all indices which represent root fields (fields with no parent).

		int[] maxRootNodes = new int[ m_iNodeCount ];
		int iRootIndex = 0;

		for (int i = 0; i < m_iNodeCount; i++)
		{
			if (NO_PARENT == m_parents[ i ])
			{
				maxRootNodes[ iRootIndex++ ] = i;
			}
		}

		// Copy the array to trim it to the right size.

		m_rootIndices = new int[ iRootIndex ];
		System.arraycopy(maxRootNodes, 0, m_rootIndices, 0, iRootIndex);

		// Count the root fields which are not lazy loaded.

		for (int i = 0; i < m_rootIndices.length; i++)
		{
			// Only root fields count here. For example, roots a, b (lazy) and c give 2.
			if (!m_lazyLoad[ m_rootIndices[ i ] ])
			{
				m_iPersistableFieldCount++;
			}
		}

		// Construct an array of all primary key indices.

		boolean bHavePK = false;
		int[] maxPKs = new int[ m_iNodeCount ];
		int iPKIndex = 0;

		for (int i = 0; i < m_iNodeCount; i++)
		{
			if (m_isPKField[ i ])
			{
				// The lowest key index becomes m_iPKNodeIndex. Both branches record the index.
				if (!bHavePK)
				{
					maxPKs[ iPKIndex++ ] = i;
					m_iPKNodeIndex = i;
					bHavePK = true;
				}
				else
				{
					maxPKs[ iPKIndex++ ] = i;
				}
			}
		}

		m_pkNodeIndices = new int[ iPKIndex ];
		System.arraycopy(maxPKs, 0, m_pkNodeIndices, 0, iPKIndex);

		StringBuffer pkNodeNames = new StringBuffer(64);
		for (int i = 0; i < m_pkNodeIndices.length; i++)
		{
			if (0 != i)
			{
				pkNodeNames.append(",");
			}
			pkNodeNames.append(m_nodeNames[ m_pkNodeIndices[ i ] ]);
		}
		m_sPKNodeNames = pkNodeNames.toString();

		// This throws before the graph is returned, so get never caches a graph without a key.
		if (!bHavePK)
		{
			throw new PersistenceException("FieldGraph construction failed as no primary key was specified");
		}

		// Map node names to their indices.

		m_nodeNameMap = new HashMap();
		for (int i = 0; i < m_iNodeCount; i++)
		{
			// A name appearing twice, such as a field redeclared in a subclass, maps to the later
			// index.
			m_nodeNameMap.put(m_nodeNames[ i ], new Integer(i));
		}
	}

	/**
	 * Returns the field graph for the given root class, building it if it does not already exist.
	 * @param rootClass the class whose fields are used to construct this graph
	 * @throws PersistenceException if unable to construct a field graph
	 */
	public static FieldGraph get(Class rootClass)
		throws PersistenceException
	{
		// The whole build runs under the cache lock. Each class is stored at most once, and
		// callers for other classes wait meanwhile.
		synchronized (s_graphCache)
		{
			FieldGraph graph = (FieldGraph)s_graphCache.get(rootClass);
			if (null == graph)
			{
				graph = new FieldGraph(rootClass);
				s_graphCache.put(rootClass, graph);
			}
			return graph;
		}
	}

	/**
	 * Fill in the nodes for the fields of the given class and its super classes, in order.
	 * @param rootClass ..the root class of the currently visited fields
	 * @param iCurrentNode ..the current index of the array being filled in
	 * @param sFieldNamePrefix ..the prefix for the names of all fields
	 * @param iParentNode ..the current parent node or <code>NO_PARENT</code>
	 * @return the node count for this point
	 */
	private int initVisit(Class rootClass, int iCurrentNode, String sFieldNamePrefix, int iParentNode)
	{
		// Recurse up the inheritance hierarchy.

		Class superClass = rootClass.getSuperclass();
		// Superclasses are visited first, so inherited fields take lower indices than the class's
		// own. The walk stops at Object or at a null superclass.
		if (superClass != (objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass) && superClass != null)
		{
			iCurrentNode = initVisit(superClass, iCurrentNode, sFieldNamePrefix, iParentNode);
		}

		// At this point all the parent class fields have been visited except those of java.lang.Object

		if (iCurrentNode != m_iNodeCount)
		{
			// m_nodeNames[iCurrentNode] is not yet filled here, so root fields get a null prefix
			// and bare names. When every node is already filled, this call is skipped.
			return initVisit(rootClass.getDeclaredFields(), iCurrentNode, m_nodeNames[ iCurrentNode ], iParentNode);
		}
		else
		{
			return iCurrentNode;
		}
	}
	static Class objectClass;

	/**
	 * Recursive method which walks a struct of fields and adds them as members of this graph.
	 * Fields accepted by the decomposable filter are followed by the nodes of their own declared fields.
	 * @param fields ..the fields of an instance's actual class
	 * @param iCurrentNode ..the index whose node is being filled in
	 * @param sFieldNamePrefix ..the prefix for the names of all fields
	 * @param iParentNode ..the current parent node or <code>NO_PARENT</code> if a root node
	 * @return the next node index to be initialized
	 */
	private int initVisit(Field[] fields, int iCurrentNode, String sFieldNamePrefix, int iParentNode)
	{
		LinkedList parentsChildrenList = new LinkedList();
		for (int i = 0; i < fields.length; i++)
		{
			if (m_graphConfig.getIncludeFilter().acceptsField(fields[ i ]))
			{
				try
				{
					if (!fields[ i ].isAccessible())
					{
						// If access cannot be forced, the failure is only logged and the field is
						// still added as a node.
						fields[ i ].setAccessible(true);
					}
				}
				catch (SecurityException ex)
				{
					EjbLog.i().println(1, ex.getMessage());
					EjbLog.i().println(1, "FieldGraph: unable to force accessibility for field reflection, please grant permission java.lang.reflect.ReflectPermission \"suppressAccessChecks\"");
				}
				// The current field is included.

				StringBuffer field = new StringBuffer(128);
				if (null != sFieldNamePrefix)
				{
					field.append(sFieldNamePrefix);
					field.append('.');
				}
				field.append(fields[ i ].getName());
				m_fields[ iCurrentNode ] = fields[ i ];
				m_nodeNames[ iCurrentNode ] = field.toString();
				// Every child of a lazy node is lazy. Otherwise the lazy filter decides, e.g. a
				// transient field t makes t.x lazy.
				m_lazyLoad[ iCurrentNode ] = NO_PARENT != iParentNode && true == m_lazyLoad[ iParentNode ]
					? true
					: m_graphConfig.getLazyLoadFilter().acceptsField(fields[ i ]);
				m_parents[ iCurrentNode ] = iParentNode;

				// If this is not a lazy load field, determine if it is a primary key.

				if (!m_lazyLoad[ iCurrentNode ])
				{
					// If we have a parent primary key node, then we are also a primary key.

					if (NO_PARENT != iParentNode && m_isPKField[ iParentNode ])
					{
						// Every non-lazy child of a key node is a key too, so a decomposed key
						// field spreads key status down its sub-fields.
						m_isPKField[ iCurrentNode ] = true;
						m_isPKField[ iParentNode ] = true;
					}
					else if (m_graphConfig.getPrimaryKeyFilter().acceptsField(fields[ i ]))
					{
						m_isPKField[ iCurrentNode ] = true;
					}
				}

				if (NO_PARENT != iParentNode)
				{
					// Root nodes are never recorded as anyone's child.
					parentsChildrenList.add(new Integer(iCurrentNode));
				}

				if (!m_lazyLoad[ iCurrentNode ])
				{
					// Counts non-lazy nodes at every depth, unlike m_iPersistableFieldCount, which
					// counts roots only.
					m_iPersistableNodeCount++;
				}

				// Advanced before recursing, so children take the indices right after their
				// parent, which stays at iCurrentNode - 1. For example, root a with fields x and
				// y, then root b, gives a=0, a.x=1, a.y=2, b=3.
				iCurrentNode++;

				// Do depth first visit of all sub-fields of this field.

				if (m_graphConfig.getDecomposableFilter().acceptsField(fields[ i ]))
				{
					// Decomposition uses the field's declared type, not the runtime class of its
					// value.
					iCurrentNode = initVisit(fields[ i ].getType().getDeclaredFields(), iCurrentNode, m_nodeNames[ iCurrentNode - 1 ], iCurrentNode - 1);
				}
			}
		}

		if (NO_PARENT != iParentNode)
		{
			int[] parentsChildren = new int[ parentsChildrenList.size() ];
			for (int j = 0; j < parentsChildren.length; j++)
			{
				parentsChildren[ j ] = ((Integer)parentsChildrenList.get(j)).intValue();
			}
			// Holds only direct children; grandchildren are recorded in their own parent's row.
			m_children[ iParentNode ] = parentsChildren;
		}
		return iCurrentNode;
	}

	/**
	 * Determine the number of fields which should be initialized.
	 * @param rootClass ..the root class of the currently visited fields
	 * @param iCount the count so far
	 * @return the number of nodes for the given class
	 */
	public int fieldCountVisit(Class rootClass, int iCount)
	{
		// Depth first recursion up the inheritance hierarchy.

		Class superClass = rootClass.getSuperclass();
		// Must mirror the superclass walk in initVisit so both passes visit the same classes in
		// the same order.
		if (superClass != (objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass) && superClass != null)
		{
			iCount = fieldCountVisit(superClass, iCount);
		}

		return fieldCountVisit(rootClass.getDeclaredFields(), iCount);
	}

	/**
	 * Recursive method which walks a struct of fields
	 * and counts all included fields reachable from the given fields.
	 * @param fields ..the fields to count
	 * @param iCount the starting count
	 * @return The node count
	 */
	public int fieldCountVisit(Field[] fields, int iCount)
	{
		// Depth first recursion down the struct hierarchy.

		for (int i = 0; i < fields.length; i++)
		{
			// The same filters as initVisit(Field[], ...) so the count equals the number of nodes
			// that pass fills.
			if (m_graphConfig.getIncludeFilter().acceptsField(fields[ i ]))
			{
				// The current field is included.

				iCount++;

				// Do depth first visit of all sub-fields of this field.

				if (m_graphConfig.getDecomposableFilter().acceptsField(fields[ i ]))
				{
					iCount = fieldCountVisit(fields[ i ].getType().getDeclaredFields(), iCount);
				}
			}
		}

		return iCount;
	}

	public String toString()
	{
		StringWriter strWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(strWriter);

		writer.print("node count=");
		writer.println(m_iNodeCount);
		writer.print("persistable node count=");
		writer.println(m_iPersistableNodeCount);
		writer.print("persistable field count=");
		writer.println(m_iPersistableFieldCount);

		writer.print("root indices: ");
		boolean bFirst = true;
		for (int i = 0; i < m_rootIndices.length; i++)
		{
			if (!bFirst)
			{
				writer.print(",");
			}
			writer.print(m_rootIndices[ i ]);
			bFirst = false;
		}
		writer.println();

		for (int i = 0; i < m_iNodeCount; i++)
		{
			writer.println(i + ": " + nodeToString(i));
		}

		writer.print("pk node indices=");
		for (int i = 0; i < m_pkNodeIndices.length; i++)
		{
			if (0 != i)
			{
				writer.print(",");
			}
			writer.print(m_pkNodeIndices[ i ]);
		}

		writer.print("node name map=");
		writer.println(m_nodeNameMap);

		writer.flush();
		writer.close();
		return strWriter.toString();
	}

	public String nodeToString(int i)
	{
		StringWriter strWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(strWriter);
		writer.print("node name=");
		writer.print(m_nodeNames[ i ]);
		writer.print(";field=");
		writer.print(m_fields[ i ]);
		writer.print(";is pk=");
		writer.print(m_isPKField[ i ]);
		writer.print(";lazy load=");
		writer.print(m_lazyLoad[ i ]);
		writer.print(";parent=");
		if (NO_PARENT != m_parents[ i ])
		{
			writer.print(m_parents[ i ]);
		}
		writer.print(";children=");
		if (null != m_children[ i ])
		{
			boolean bFirst = true;
			for (int j = 0; j < m_children[ i ].length; j++)
			{
				if (!bFirst)
				{
					writer.print(",");
				}
				writer.print(m_children[ i ][ j ]);
				bFirst = false;
			}
		}
		writer.flush();
		writer.close();
		return strWriter.toString();
	}

	public static void main(String args[])
	{
		try
		{
			if (1 != args.length)
			{
				System.out.println("usage: FieldGraph <class>");
				System.exit(0);
			}

			Class rootClass = Class.forName(args[ 0 ]);

			FieldGraph graph = FieldGraph.get(rootClass);
			System.out.println(graph);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
