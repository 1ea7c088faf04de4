/*
 * Pins down the text helpers with exact input/output pairs: entity decoding under both flags,
 * whitespace folding, and tag stripping.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class TextTest {
    @Test
    public void decodeEntitiesHandlesNamedNumericAndXmlOnly() {
        assertEquals("Tom & Jerry's \"show\" <b>", TextUtil.decodeEntities("Tom &amp; Jerry&apos;s &quot;show&quot; &lt;b&gt;", false, false));
        assertEquals("A&B", TextUtil.decodeEntities("&#65;&#38;B", false, false));
        // With the third flag set, &lt; and &#60; stay encoded, while &nbsp; still becomes a
        // space.
        assertEquals("x&lt;y &#60; z", TextUtil.decodeEntities("x&lt;y &#60;&nbsp;z", false, true));
        // A numeric newline entity is dropped rather than decoded.
        assertEquals("ab", TextUtil.decodeEntities("a&#10;b", false, false));
        assertEquals("&unknown; a & b", TextUtil.decodeEntities("&unknown; a & b", false, false));
        // Decoding is a single pass, so &amp;lt; yields a literal &lt;, and code point 128512
        // becomes a surrogate pair.
        assertEquals("&lt; A \ud83d\ude00", TextUtil.decodeEntities("&amp;lt; &#x41; &#128512;", false, false));
        // The second flag turns line breaks into single spaces and drops the leading one.
        assertEquals("one two three", TextUtil.decodeEntities("\none\r\ntwo \nthree", true, false));
    }

    @Test
    public void normalizeWhitespaceFoldsSpacesAndLineBreaks() {
        assertEquals("a b c d", TextUtil.normalizeWhitespace("a   b\nc \r\nd"));
        assertEquals("", TextUtil.normalizeWhitespace(null));
    }

    @Test
    public void stripTagsKeepsTheTextOutsideTags() {
        assertEquals("Hello world!", TagStripper.stripTags("<p>Hello <a href=\"x\">world</a>!</p>"));
        assertEquals("plain", TagStripper.stripTags("plain"));
        // An unclosed "<" is kept as text.
        assertEquals("a <b", TagStripper.stripTags("a <b"));
    }
}
