package com.evtavel.util.evolution;

import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Base class for the elements of a class contract read from XML
 */
public abstract class XMLObject {

    /**
     * Sets the name of the XMLObject
     *
     * @param strName The new name value
     */
    public void setName(String strName) {
    }

    /**
     * Adds a modifier to the XMLObject
     *
     * @param strModifier The modifier to be added
     */
    public void addModifier(String strModifier) {
    }

    /**
     * Adds thrown exception to the XMLObject
     *
     * @param strThrows The new throws value
     */
    public void addThrows(String strThrows) {
    }

    /**
     * Adds a parameter to the XMLObject
     *
     * @param strParameter The parameter to be added
     */
    public void addParameter(String strParameter) {
    }

    /**
     * Sets the type of the XMLObject
     *
     * @param strClass The new class value
     */
    public void setClass(String strClass) {
    }

    /**
     * Sets the return type of the XMLObject
     *
     * @param strReturns The new returns value
     */
    public void setReturns(String strReturns) {
    }

    /**
     * Adds an extended class of the XMLObject
     *
     * @param strExtends The new extends value
     */
    public void addExtends(String strExtends) {
    }

    /**
     * Adds an interface that the XMLObject implements
     *
     * @param strImplements The new implements value
     */
    public void addImplements(String strImplements) {
    }

    /**
     * Adds an XMLField to the XMLObject
     *
     * @param xmlField The new field value
     */
    public void addField(XMLField xmlField) {
    }

    /**
     * Adds an XMLConstructor to the XMLObject
     *
     * @param xmlConstructor The new constructor value
     */
    public void addConstructor(XMLConstructor xmlConstructor) {
    }

    /**
     * Adds an XMLMethod to the XMLObject
     *
     * @param xmlMethod The new method value
     */
    public void addMethod(XMLMethod xmlMethod) {
    }

    /**
     * Actually perform the compare checking for lists
     *
     * @param listFreeze The items of the frozen version
     * @param listNew The items of the new version
     * @param sItemChanging The kind of item, used in the description
     * @return Description of the added and removed items
     */
    protected StringBuffer determineChange(List listFreeze, List listNew, String sItemChanging) {
        // find those items that have been added
        StringBuffer sbDiff = new StringBuffer();
        // Added and removed items are gathered apart so additions always come first. E.g. freeze
        // [public, final] and new [public, static] give "added keywords: static / removed
        // keywords: final ".
        StringBuffer sbDiffAdded = new StringBuffer();
        StringBuffer sbDiffRemoved = new StringBuffer();

        // One flag serves both loops. It is reset after each hit, so every outer item starts a
        // fresh search that stops at its first match.
        boolean bFound = false;
        for (int i = 0; i < (listNew.size()); ++i) {
            String sNew = (String) listNew.get(i);
            for (int j = 0; j < (listFreeze.size()) && (bFound == false); ++j) {
                String sFreeze = (String) listFreeze.get(j);
                if (sFreeze.equals(sNew)) {
                    bFound = true;
                }
            }

            if (bFound == false) {
                // The header is written only before the first added item.
                if (sbDiffAdded.toString().equals("")) {
                    sbDiffAdded.append("added " + sItemChanging + ": ");
                }
                sbDiffAdded.append(sNew + " ");
            }
            else {
                bFound = false;
            }
        }

        // find those items that have been removed
        for (int i = 0; i < (listFreeze.size()); ++i) {
            String sFreeze = (String) listFreeze.get(i);
            for (int j = 0; j < (listNew.size()) && (bFound == false); ++j) {
                String sNew = (String) listNew.get(j);
                if (sFreeze.equals(sNew)) {
                    bFound = true;
                }
            }

            if (bFound == false) {
                if (sbDiffRemoved.toString().equals("")) {
                    // The "/ " separator stays even when nothing was added, e.g. "/ removed
                    // keywords: final ".
                    sbDiffRemoved.append("/ removed " + sItemChanging + ": ");
                }
                sbDiffRemoved.append(sFreeze + " ");
            }
            else {
                bFound = false;
            }
        }
        // Only membership is checked, so lists with the same strings in any order, or with
        // duplicates, give an empty result.
        sbDiff = sbDiffAdded.append(sbDiffRemoved);

        return sbDiff;
    }

    /**
     * Convert modifiers from Java object interface to a more neutral List
     * interface
     *
     * @param iModifiers The modifier flags
     * @return The modifier keywords
     */
    public static List convertModifiers(int iModifiers) {
        List listMods = new LinkedList();
        // A value of 0 gives an empty string, and so an empty list. Keywords are space separated,
        // which the default tokenizer delimiters split.
        String sModifiers = Modifier.toString(iModifiers);
        StringTokenizer tokens = new StringTokenizer(sModifiers);
        while (tokens.hasMoreTokens()) {
            listMods.add(tokens.nextToken());
        }

        return listMods;
    }

}
