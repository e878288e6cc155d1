/*
 * Checks that RE matches over a StringCharacterIterator, reporting each group's text, the match
 * start, and end-of-input anchoring.
 */
package org.apache.regexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringCharacterIteratorTest {

    @Test
    public void reFindsMatchesAndTheirGroupsThroughTheIterator() {
        RE _re = new RE("(a+)(b*)");

        assertTrue(_re.match(new StringCharacterIterator("xxaabbyy"), 0));
        assertEquals("aabb", _re.getParen(0));
        assertEquals("aa", _re.getParen(1));
        // The search from index 0 skips "xx" and finds the match starting at index 2.
        assertEquals(2, _re.getParenStart(0));
    }

    @Test
    public void reFindsAMatchThatRunsToTheEndOfTheInput() {
        RE _re = new RE("c[0-9]+$");

        assertTrue(_re.match(new StringCharacterIterator("abc123"), 0));
        assertEquals("c123", _re.getParen(0));
        // The trailing "d" means "c123" no longer ends the input, so "$" fails.
        assertFalse(_re.match(new StringCharacterIterator("abc123d"), 0));
    }
}
