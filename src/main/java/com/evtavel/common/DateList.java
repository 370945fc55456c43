/*
 * A raw LinkedList subtype with no added members, so it behaves exactly like LinkedList and only
 * differs by type.
 */
package com.evtavel.common;

import java.util.LinkedList;

public class DateList extends LinkedList {
}
