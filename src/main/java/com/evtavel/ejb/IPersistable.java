package com.evtavel.ejb;

import java.io.Serializable;

/**
 * Marks a class whose objects are persisted field by field, as part of the
 * field graph of the object that holds them.
 */
public interface IPersistable extends Serializable
{
}
