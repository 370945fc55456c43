/*
 * Marker interface with no methods; ListRange keeps one as an optional property and compares it
 * only through equals.
 */
package com.evtavel.common;

public interface IProperty {
}
