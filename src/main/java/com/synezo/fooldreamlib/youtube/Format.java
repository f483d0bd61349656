/*
 * Wraps an integer id, given directly or parsed from the text before the first slash of a string,
 * and compares and hashes instances by that id alone.
 */
package com.synezo.fooldreamlib.youtube;

@SuppressWarnings("SpellCheckingInspection")
public class Format {
    protected int id;

    public Format(String pFormatString) {
        // For "22/abc" the id is 22; a string with no slash is parsed whole, and non-numeric text
        // throws NumberFormatException.
        id = Integer.parseInt(pFormatString.split("/")[0]);
    }

    public Format(int pID) {
        id = pID;
    }

    public int getId() {
        return id;
    }


    @Override
    public boolean equals(Object pObject) {
        return (pObject instanceof Format) && (((Format)pObject).id == id);
    }

    @Override
    public int hashCode() {
        return id;
    }
}
