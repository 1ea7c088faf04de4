/*
 * Opens an XML source, either a classpath resource or text kept in a record store, then runs a
 * parser over it that reports events to a handler. openResource or openString must succeed before
 * parse; both set the shared parser and stream fields, and parse declines to run while either is
 * missing. findAttribute looks up an attribute value by case-insensitive name.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class OpmlImporter {

    private XmlParser         parser = null;
    private java.io.InputStream stream = null;
    public String errorMessage = "";

    public final boolean openResource(String resourcePath) {
        boolean opened = false;
        try {
            ObjectFactory.create();
            parser = ObjectFactory.createParser();
            // getResourceAsStream returns null for a missing resource, which makes this return
            // false even though parser is already set.
            stream = getClass().getResourceAsStream(resourcePath);
            opened = stream != null;
        } catch (Exception e) {
            opened = false;
        }
        return opened;
    }

    public final boolean openString(String storeName) {
        boolean opened = false;
        try {
            StringHolder content = new StringHolder();
            if (!RecordStoreUtil.readChunked(storeName, content)) {
                opened = false;
            } else {
                ObjectFactory.create();
                parser = ObjectFactory.createParser();
                // The stored text is converted to bytes with the platform default encoding before
                // parsing.
                stream = new ByteArrayInputStream(content.value.getBytes());
                opened = stream != null;
            }
        } catch (Exception e) {
            opened = false;
        }
        return opened;
    }

    /**
     * Returns false without parsing when no source is open or handler is null. Only parse, I/O and
     * illegal-argument exceptions are caught, with their message kept in errorMessage; other
     * exceptions reach the caller.
     */
    public final boolean parse(XmlHandler handler) {
        boolean result = true;
        try {
            if (parser == null || stream == null || handler == null) {
                result = false;
            } else {
                parser.parse(stream, handler);
            }
        } catch (XmlParseException e) {
            errorMessage = e.getMessage();
            result = false;
        } catch (IOException e) {
            errorMessage = e.getMessage();
            result = false;
        } catch (IllegalArgumentException e) {
            errorMessage = e.getMessage();
            result = false;
        }
        return result;
    }

    /**
     * Returns the first attribute whose name matches ignoring case, so "XMLURL" matches "xmlUrl";
     * outValue is left untouched when nothing matches.
     */
    public static boolean findAttribute(PairList attrs, String name, StringHolder outValue) {
        boolean found = false;
        for (int i = 0; i < attrs.size(); i++) {
            String attrName = attrs.getName(i);
            if (attrName != null && attrName.equalsIgnoreCase(name)) {
                outValue.value = attrs.getValue(i);
                found = true;
                break;
            }
        }
        return found;
    }
}
