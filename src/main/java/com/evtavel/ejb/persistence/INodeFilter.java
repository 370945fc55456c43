package com.evtavel.ejb.persistence;

/**
 * Used to accept or reject a node in an index array
 *
 * @see FieldGraph
 */
public interface INodeFilter {
  /**
   * iNode indexes the node arrays of g. Return true to keep the node.
   */
  public boolean acceptsNode(FieldGraph g, int iNode);
}
