package unnamed;

import java.util.Vector;

/**
 * PairList is a collection of string name/value pairs that can
 * be used as a general-purpose data holder without creating a separate type
 * for each combination.
 */
public final class PairList {
    /**
     * Collection of string names
     */
    public Vector names;
    /**
     * Collection of string values
     */
    public Vector values;
    
    /**
     * Creates a new empty PairList object
     */
    public PairList() {
        // names and values are parallel, and index i of each forms one pair. Both are public, so
        // any direct change must touch both to keep them aligned.
        names = new Vector();
        values = new Vector();
    }
    /**
     * Returns the number of pairs in the list
     */
    public final int size() {
        return names.size();
    }
    /**
     * Gets the name at the specified index in the collection
     *
     *  index Index of the name to retrieve
     */
    public final String getName(int index) {
        try {
            // An index out of range gives null instead of an exception, as does a stored null.
            return (String)names.elementAt(index);
        } catch (Exception ex) { }
        return null;
    }
    /**
     * Gets the value at the specified index in the collection
     *
     *  index Index of the value to retrieve
     */
    public final String getValue(int index) {
        try {
            return (String)values.elementAt(index);
        } catch (Exception x) { }
        return null;
    }
    /**
     * Adds a new pair to the collection
     *
     *  name String name
     *  value String value
     */
    public final void add(String name, String value) {
        names.addElement(name);
        values.addElement(value);
    }
}
