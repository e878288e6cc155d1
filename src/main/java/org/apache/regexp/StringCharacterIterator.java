/*
 * Exposes a String through the CharacterIterator interface, with the length read once at
 * construction.
 */
package org.apache.regexp;

public final class StringCharacterIterator implements CharacterIterator
{
    private final String src;
    private final int len;
    
    public StringCharacterIterator(String src)
    {
        this.src = src;
        this.len = src.length();
    }

    public char charAt(int pos)
    {
        return src.charAt(pos);
    }

    public boolean isEnd(int pos)
    {
        // Any position at or past the length counts as the end, so callers can probe beyond the
        // last character without an exception.
        return pos >= len;
    }

    public String substring(int beginIndex)
    {
        return src.substring(beginIndex);
    }

    public String substring(int beginIndex, int endIndex)
    {
        return src.substring(beginIndex, endIndex);
    }
    
}
