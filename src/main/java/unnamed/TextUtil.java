package unnamed;

/**
 * TextUtil
 * Provides decoding functionality for HTML and XML entities. This
 * class also removes extra whitespace characters.
 */
public final class TextUtil
{
    /**
     * Decodes all XML entities in the source string. The string does not need
     * to be well-formed as long as all entities remain HTML-compatible.
     *
     *  text The text to decode
     *  trimWhite Replace line breaks with spaces
     *  xmlOnly Leave the &lt; &gt; and &amp; characters encoded
     */
    public static String decodeEntities(String text, boolean trimWhite, boolean xmlOnly) {
        // Short-form string delimiters
        String entityStart = "&";
        String entityEnd = ";";
        
        // Index of a character position
        int indexPos = 0;
        
        // Index of the current and next entity delimiters
        int indexEntityStart, indexEntityEnd;
        
        // Any exception, including a null text or a numeric entity that is not a number, returns
        // the original text and drops any decodes already made.
        try 
        {
            // Initialize the buffer for this entity
            StringBuffer buffer = new StringBuffer(text);
            
            // Loop through all instances of the Entity Beginning flag
            while ((indexEntityStart = buffer.toString().indexOf(entityStart, indexPos)) != -1) 
            {
                // Find the entity terminator
                indexEntityEnd = 
                    buffer.toString().indexOf(entityEnd, indexEntityStart + entityStart.length());
                
                // Did we find an entity-terminator pair?
                if (indexEntityEnd == -1) 
                {
                    // move the position past the entity start
                    indexPos = indexEntityStart + 1;
                } 
                else 
                {
                    // Make a copy of the entity minus delimiters
                    String entityRef = buffer.toString().substring(
                        indexEntityStart + entityStart.length(), indexEntityEnd);
                        
                    // First determine whether this is a numeric entity reference
                    if (entityRef.startsWith("#")) 
                    {
                        // Convert this entity reference to a numeric code
                        String numericCode = entityRef.substring(1);
                        // Decimal, or hexadecimal after an x: "&#65;" and "&#x41;" both give 'A',
                        // while "&#;" throws and ends in the catch. Code 0 is left in place,
                        // nonzero codes of 32 or less are deleted, and higher codes become that
                        // char, or its surrogate pair above 0xFFFF.
                        int value = numericCode.startsWith("x") || numericCode.startsWith("X")
                            ? Integer.parseInt(numericCode.substring(1), 16)
                            : Integer.parseInt(numericCode);
                        
                        // Test for reserved XML entity codes
                        if (value != 0) 
                        {
                            // Replace the encoded character with its binary equivalent
                            if(value > 32) 
                            {
                                // Convert the number to a character, the high surrogate
                                // above 0xFFFF
                                char c = (char)(value > 0xFFFF ? 0xD7C0 + (value >> 10) : value);
                                
                                // With xmlOnly, the numeric forms of '<', '>' and '&' stay
                                // encoded, just like the named ones.
                                if (xmlOnly && (
                                    c == '<' || c == '>' || c == '&')) 
                                {   
                                    // Leave these entities as they are
                                }
                                else
                                {
                                    // Delete the encoded entity
                                    buffer.delete(indexEntityStart, indexEntityEnd + 1);

                                    // Insert the decoded character
                                    buffer.insert(indexEntityStart, c); 
                                    if (value > 0xFFFF) {
                                        buffer.insert(indexEntityStart + 1, (char)(0xDC00 + (value & 0x3FF)));
                                    }
                                }
                            }
                            else
                            {   
                                // Delete the encoded entity
                                buffer.delete(indexEntityStart, indexEntityEnd + 1);
                            }
                        }
                    }
                    else 
                    {
                        // not a numeric code, must be one of the named pairs
                        int value = 0;
                        
                        // Always convert apostrophes
                        if (entityRef.compareTo("apos") == 0) {
                            value = '\'';
                        }
                        else if (entityRef.compareTo("quot") == 0) {
                            value = '\"';
                        }
                        // Always convert non-breaking spaces
                        else if (entityRef.compareTo("nbsp") == 0) {
                            // A non-breaking space becomes a plain space. Unknown names, and spans
                            // such as "a & b;" that are not a known name, are left untouched.
                            value = ' ';
                        }
                        else
                        {
                            // Check other entities based on the flags
                            if (!xmlOnly)
                            {   
                                // Consider HTML standard entities
                                if (entityRef.compareTo("amp") == 0) {
                                    // Scanning resumes one past the inserted character, so
                                    // "&amp;lt;" becomes "&lt;", not "<".
                                    value = '&';
                                }
                                else if (entityRef.compareTo("lt") == 0) {
                                    value = '<';
                                }
                                else if (entityRef.compareTo("gt") == 0) {
                                    value = '>';
                                }
                            }
                        }
                        
                        // Replace the entity with its character equivalent
                        if (value != 0) 
                        {
                            // Delete the encoded entity
                            buffer.delete(indexEntityStart, indexEntityEnd + 1);

                            // insert the decoded character
                            buffer.insert(indexEntityStart, (char)value);
                        }
                    }
                    
                    // Move past the previous entity ref
                    indexPos = indexEntityStart + 1;
                }
            }
            
            // Are we supposed to replace line breaks?
            if (trimWhite) 
            {
                // Remove CR/LF characters
                for (int c = 0; c < buffer.length(); c++) {
                    // Read the current character
                    char currentChar = buffer.charAt(c);
                    
                    // Test for a line break
                    if (currentChar == '\r' || currentChar == '\n') 
                    {
                        // Don't append spaces for leading indices or after a space
                        if (c != 0 && buffer.charAt(c - 1) != ' ') 
                        {
                            // Replace the whitespace with a normal space
                            buffer.setCharAt(c, ' ');
                        }
                        else
                        {
                            // Delete the unneeded whitespace
                            buffer.delete(c, c + 1);
                            // Stepping back keeps the loop on the character that moved into this
                            // slot. A break at the start or after a space is removed, and any
                            // other becomes a space: "a\r\nb" gives "a b".
                            c -= 1;
                        }
                    }
                }
            }
            
            // Convert the buffer back to a normal String
            return buffer.toString();
        } 
        catch (Exception x) { }
        
        // Return the original text if an error occurred
        return text;
    }
    /**
     * Searches for inner whitespace in a string, including extra spaces and
     * line breaks. Line breaks are replaced with single spaces
     *
     *  text Text string to normalize
     */
    public static String normalizeWhitespace(String text)
    {
        // Result string
        StringBuffer buffer; 
        
        // A null text lands in the catch, so the result is an empty string rather than null.
        try
        {
            // Make a copy of the supplied string
            buffer = new StringBuffer(text);
            
            for (int c = 0; c < buffer.length(); c++) {
                // Read the current character
                char currentChar = buffer.charAt(c);
                
                // Check space characters
                if (currentChar == ' ') 
                {
                    // We're only looking for duplicate spaces
                    int prev = c - 1;
                    if (prev >= 0 && buffer.charAt(prev) == ' ') 
                    {
                        // Remove this character and reset the counter
                        buffer.deleteCharAt(c);
                        // Stepping back re-examines the character that shifted into this slot, so
                        // "a   b" becomes "a b".
                        c -= 1;
                    }
                }
                // Check line breaks
                else if (currentChar == '\n' || currentChar == '\r')
                {
                    // Remove the character if is at the beginning of the string 
                    // or preceded by another space
                    if (c == 0 || buffer.charAt(c - 1) == ' ') {   
                        // Line breaks after a space are dropped and others become spaces, so "a
                        // \nb" and "a\n b" both give "a b".
                        buffer.deleteCharAt(c);
                        c -= 1;
                    }
                    else
                    {
                        // Replace it with a normal space
                        buffer.setCharAt(c, ' ');
                    }
                }
            }
            return buffer.toString();
        } 
        catch (Exception x) { }
        
        // Return an empty string if an error occurred
        return "";
    }
}
