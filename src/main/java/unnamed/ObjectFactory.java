package unnamed;

/**
 * ObjectFactory creates new instances of itself and of the XML parser.
 */
public final class ObjectFactory {
    /**
     * Creates a new ObjectFactory
     */
    public static ObjectFactory create() {
        try {
            return new ObjectFactory();
        } catch (Exception x) { }
        return null;
    }
    /**
     * Creates a new XmlParser object for parsing XML feeds
     */
    public static XmlParser createParser() throws ParseException, XmlParseException {
        // Construction errors are swallowed, so callers get null instead of an exception and must
        // check for it.
        try {
            return new XmlParser();
        } catch (Exception x) { }
        return null;
    }
}
