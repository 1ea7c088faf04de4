package unnamed;

/**
 * TagStripper
 * Removes HTML and XML tags from a string. The input string does NOT need to
 * be well-formed as long as tags are enclosed in < > brackets. Tags may be
 * nested but, obviously, there is no guarantee that the output will contain
 * valid markup.
 */
public final class TagStripper
{
    /**
     * Removes all tags from an HTML or XML string
     *
     *  text Source text to parse
     */
    public static String stripTags(String text) {
        // A null input reaches the catch in removeTags and comes back as null.
        return removeTags(text);
    }
    /**
     * Removes all HTML or XML tags from a string
     *
     *  text Source text to parse
     */
    private static String removeTags(String text)
    {
        // Buffer receiving the text outside of tags
        StringBuffer buffer;
        
        // Current character position pointer
        int iPos;
        
        try
        {
            // Start at the beginning
            iPos = 0;
            
            // Create an empty output buffer
            buffer = new StringBuffer();
            
            // Iterate through all tags in sequence
            while (true)
            {
                // Each pass copies the text before the next '<' and resumes just past the
                // following '>', so "a<b>c" yields "ac". An unclosed tag leaves iPos at -1, the
                // next substring call throws, and the catch returns the input unchanged.
                int iStart;
                
                // Look for an opening tag
                iStart = indexOfTagOpen(text, iPos);
                if (iStart == -1) {
                    break;
                }
                
                // Append all text leading up to this tag
                if (iStart > iPos) {
                    buffer.append(text.substring(iPos, iStart));
                }
                
                // Find the end of this tag and continue
                iPos = indexOfTagClose(text, iStart + 1);
            }
            
            // Append remaining text
            buffer.append(text.substring(iPos));
            
            // Convert the buffer back to a normal String
            return buffer.toString();
        } 
        catch (Exception x) { }
        
        // Return the original text if an error occurred
        return text;
    }
    /**
     * Finds the index of the next opening tag
     *
     *  text Source text to parse
     *  iFrom Start location
     */
    private static int indexOfTagOpen(String text, int iFrom)
    {
        // Search output
        int iNext = -1;
        
        // Opening tag delimiters
        String[] strToken = { "<", "</" };
        
        // Look for each token
        for (int iToken = 0; iToken < strToken.length; iToken++) {
            if ((iNext = text.indexOf(strToken[iToken], iFrom)) != -1) {
                break;
            }
        }
        
        // Return the index of the next token
        return iNext;
    }
    /**
     * Finds the index just past the next closing tag delimiter
     *
     *  text Source text to parse
     *  iFrom Start location
     */
    private static int indexOfTagClose(String text, int iFrom)
    {
        // Search output
        int iNext = -1;
        
        // Closing tag delimiters
        String[] strToken = { ">" };
        
        // Look for each token
        for (int iToken = 0; iToken < strToken.length; iToken++) {
            if ((iNext = text.indexOf(strToken[iToken], iFrom)) != -1) 
            {
                // Returns the index one past '>', so the caller resumes right after the tag. The
                // result stays -1 when no '>' follows.
                iNext += strToken[iToken].length();
                break;
            }
        }
        
        // Return the index of the next token
        return iNext;
    }
}
