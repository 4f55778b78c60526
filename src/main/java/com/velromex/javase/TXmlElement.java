/*
 * Holds one node of an XML tree: a name, text, a linked list of attributes, first-child and
 * next-sibling links, a parent link, and a depth that starts at 1 for a node with no parent.
 * Creating a node with a parent appends it to the end of the parent's children and attaches it to
 * the parent's document, which counts it. Lookups by name walk these lists and ignore case.
 * buildStoreData turns a subtree into XML text, and store writes that text through the document.
 */
package com.velromex.javase;

public class TXmlElement
{
	private TXmlDocument mDocument;
	private TXmlElement mParent;
	private TXmlElement mChild;				// 1st child element
	private TXmlElement mSibling;			// sibling after element
	private TXmlAttribute mAttribute;
	private String mName;
	private String mData;
	private final int mLevel;
	
	static char LESS_THAN = '<';
	static char SPACE = ' ';
	static char SLASH = '/';
	static char GREATER_THAN = '>';
	
	public TXmlElement(TXmlElement parent)
	{
		mParent = parent;
		
		// A node with no parent gets no document here; the caller sets it, as TXmlDocument does
		// for the root, and setDocument then counts it once.
		if (mParent == null)
		{
			mLevel = 1;
		}
		else
		{
			mParent.addChild(this);
			mLevel = mParent.level() + 1;
			setDocument(mParent.document());
		}
	}
	
	public TXmlDocument document()
	{
		return mDocument;
	}
	
	void setDocument(TXmlDocument document)
	{
		mDocument = document;
		mDocument.incrementElementCount();
	}
	
	public TXmlElement parent()
	{
		return mParent;
	}
	
	public String name()
	{
		return mName;
	}

	public void setName(char[] buffer, int length)
	{
		mName = new String(buffer, 0, length);
	}
	
	public void setName(String name)
	{
		mName = name;
	}
	
	public int level()
	{
		return mLevel;
	}
	
	public TXmlElement sibling()
	{
		return mSibling;
	}
	
	void setSibling(TXmlElement node)
	{
		mSibling = node;
	}
	
	public TXmlElement child()
	{
		return mChild;
	}
	
	void addChild(TXmlElement child)
	{
		// New children go after the last existing one, so children keep the order in which they
		// were created.
		if (mChild == null)
		{
			mChild = child;
		}
		else
		{
			TXmlElement sibling = mChild;
			
			while (sibling.sibling() != null)
			{
				sibling = sibling.sibling();
			}
			
			sibling.setSibling(child);
		}
	}
	
	public TXmlElement addChild(String name)
	{
		TXmlElement child = new TXmlElement(this);
		child.setName(name);
		return child;
	}
	
	public TXmlElement findChild(String name)
	{
		TXmlElement child = mChild;
		
		while (child != null)
		{
			if (name.equalsIgnoreCase(child.name()))
			{
				return child;
			}
			
			child = child.sibling();
		}
		
		return null;
	}
	
	public int childCount()
	{
		int count = 0;
		TXmlElement child = mChild;
		
		while (child != null)
		{
			count++;
			child = child.sibling();
		}
		
		return count;
	}
		
	public TXmlAttribute attribute()
	{
		return mAttribute;
	}
	
	void addAttribute(TXmlAttribute attribute)
	{
		if (mAttribute == null)
		{
			mAttribute = attribute;
		}
		else
		{
			TXmlAttribute sibling = mAttribute;
			
			while (sibling.sibling() != null)
			{
				sibling = sibling.sibling();
			}
			
			sibling.setSibling(attribute);
		}
	}
	
	public TXmlAttribute addAttribute(String name, String value)
	{
		// An attribute that findAttribute finds, ignoring case, keeps its own name and only gets
		// the new value; adding "ID" after "id" changes the value of "id".
		TXmlAttribute attribute = findAttribute(name);
		
		if (attribute == null)
		{
			attribute = new TXmlAttribute(this);
			attribute.setName(name);
		}
		
		attribute.setValue(value);
		return attribute;
	}
	
	public TXmlAttribute addAttribute(String name, int value)
	{
		return addAttribute(name, String.valueOf(value));
	}
	
	public TXmlAttribute findAttribute(String name)
	{
		TXmlAttribute attribute = mAttribute;
		
		while (attribute != null)
		{
			if (name.equalsIgnoreCase(attribute.name()))
			{
				return attribute;
			}
			
			attribute = attribute.sibling();
		}
		
		return null;
	}
	
	/**
	 * Null until text is added or clearData is called.
	 */
	public String data()
	{
		return mData;
	}
	
	public void clearData()
	{
		mData = "";
	}
	
	public void addData(char[] buffer, int length)
	{
		if (mData == null)
		{
			mData = "";
		}
		
		mData += new String(buffer, 0, length);
	}
	
	/**
	 * Appends rather than replaces; the parser calls this for each run of text and each CDATA
	 * section, so text split by child elements is joined.
	 */
	public void addData(String text)
	{
		if (mData == null)
		{
			mData = "";
		}
		
		mData += text;
	}
	
	/**
	 * Clears attributes, children and the following siblings, so calling it on a root empties the
	 * whole tree.
	 */
	void reset()
	{
		if (mAttribute != null)
		{
			mAttribute.reset();
			mAttribute = null;
		}
		
		if (mChild != null)
		{
			mChild.reset();
			mChild = null;
		}
		
		if (mSibling != null)
		{
			mSibling.reset();
			mSibling = null;
		}
		
		mParent = null;
		mName = null;
		mData = null;
	}
	
	/**
	 * Writes whatever buildStoreData has not already written to the document.
	 */
	void store()
	{
		StringBuilder buffer = new StringBuilder();
		buildStoreData(buffer);
		
		if (buffer.length() > 0)
		{
			mDocument.write(buffer.toString());
		}
	}
	
	/**
	 * An element with children writes them on their own lines and leaves out its own text; an
	 * element without children writes its encoded text, or " />" when it has none. Names are
	 * written as they are. For example, a childless "a" with data "x<y" gives "<a>x&lt;y</a>"
	 * followed by a newline.
	 */
	void buildStoreData(StringBuilder buffer)
	{
		TXmlElement child = mChild;
		
		buffer.append(LESS_THAN);
		buffer.append(mName);
		
		if (mAttribute != null)
		{
			mAttribute.buildStoreData(buffer);
		}
		
		if (mChild != null)
		{
			buffer.append(GREATER_THAN);
			buffer.append('\n');
			
			while (child != null)
			{
				child.buildStoreData(buffer);
				child = child.sibling();
			}
			
			buffer.append(LESS_THAN);
			buffer.append(SLASH);
			buffer.append(mName);
			buffer.append(GREATER_THAN);
			buffer.append('\n');
		}
		else if ((mData != null) && (mData.length() > 0))
		{
			buffer.append(GREATER_THAN);
			buffer.append(TXmlDocument.encode(mData));
			buffer.append(LESS_THAN);
			buffer.append(SLASH);
			buffer.append(mName);
			buffer.append(GREATER_THAN);
			buffer.append('\n');
		}
		else
		{
			buffer.append(SPACE);
			buffer.append(SLASH);
			buffer.append(GREATER_THAN);
			buffer.append('\n');
		}
		
		// flush large buffers to the document
		if (buffer.length() > 0xffff)
		{
			mDocument.write(buffer.toString());
			buffer.setLength(0);
		}
	}
	
	/**
	 * Returns only the start tag, with no text or children: for a childless element named b with
	 * no attributes, "<b />".
	 */
	@Override
	public String toString()
	{
		String string = LESS_THAN + mName;
		
		if (mAttribute != null)
		{
			string += mAttribute.toString();
		}
		
		if (mChild != null)
		{
			string += GREATER_THAN;
		}
		else
		{
			string += (String.valueOf(SPACE) + SLASH + GREATER_THAN);
		}
		
		return string;
	}
}
