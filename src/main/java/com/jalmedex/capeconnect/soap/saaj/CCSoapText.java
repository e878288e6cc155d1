/*
 * Wraps one DOM text or comment node as a SAAJ Text. It either builds a new node from a string or
 * adopts an existing one, and it records which kind it holds so isComment can answer without
 * inspecting the node.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCComment;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.dom.CCNode;
import com.jalmedex.xml.dom.CCText;

import javax.xml.soap.Text;

import org.w3c.dom.CharacterData;

/**
 * This class represents a <soap:Text> node, wrapping either a text or a comment DOM node.
 */
public class CCSoapText extends CCSoapNode implements Text
{
    private boolean isComment;

    protected CCSoapText(String text)
    {
        this(text, false);
    }
    
    protected CCSoapText(String text, boolean comment)
    {
        super(comment ? (CCNode) new CCDocument().createComment(text) : (CCNode) new CCDocument().createTextNode(text));
        this.isComment = comment;
    }

    protected CCSoapText(CCText node)
    {
        super(node);
    }

	protected CCSoapText(CCComment node)
	{
		super(node);
		isComment = true;
	}


    public boolean isComment()
    {
        return isComment;
    }


    public String getValue()
	{
        // DOM Text and Comment both extend CharacterData, so this one cast reads the data of
        // either kind.
        return ((CharacterData)domNode).getData();
    }
}
