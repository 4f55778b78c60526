/*
 * Holds one name/value attribute of an XML element, chained to the next attribute through
 * mSibling. The constructor hands the new attribute to its owner via addAttribute. Values are
 * stored trimmed and can be read back parsed as decimal, hex or boolean. buildStoreData and
 * toString serialize this node and every following sibling as space-prefixed name="value" text,
 * encoding the value through TXmlDocument.encode, and reset clears the chain from this node
 * onward.
 */
package com.velromex.javase;

// A set of values describing properties of an XML element

public class TXmlAttribute
{
  private TXmlElement mOwner;
  private String mName;
  private String mValue;
  private TXmlAttribute mSibling;
 
  private static String SPACE = " ";
  private static String EQUAL_SIGN = "=";
  private static String QUOTE = "\"";
  
  public TXmlAttribute(TXmlElement owner)
  {
    mOwner = owner;
    // The owner must be non-null, or construction throws.
    mOwner.addAttribute(this);
  }
  
  public TXmlElement owner()
  {
    return mOwner;
  }
	
  public String name()
  {
    return mName;
  }
  
  public void setName(char[] text, int count)
  {
    mName = new String(text, 0, count);
  }
  
  public void setName(String name)
  {
    mName = name;
  }
  
  public String value()
  {
    return mValue;
  }
  
  public int integerValue()
  {
    try
    {
      // A null or non-numeric value gives 0, so "abc" and "0" read the same.
      return Integer.valueOf(mValue, 10).intValue();
    }
    catch(Exception anException)
    {
    }
    return 0;
  }
  
  public int hexValue()
  {
    int value = 0;
    try
    {
      // Parsing as long and narrowing lets eight-digit values fit: "FFFFFFFF" becomes -1.
      value = (int)Long.parseLong(mValue, 16);
    }
    catch(Exception anException)
    {
    }
    return value;
  }
  
  public boolean booleanValue()
  {
    // Case is ignored for "true" ("TRUE" counts), but only the exact text "1" counts as numeric
    // true.
    return (mValue != null) && (mValue.equalsIgnoreCase("true") || mValue.equals("1"));
  }
    
  public void setValue(String value)
  {
    // Null is stored as an empty string, and other text is trimmed, so " 5 " becomes "5".
    if (value == null) mValue = "";
    else mValue = value.trim();
  }
    
  public void setValue(int value)
  {
    mValue = String.valueOf(value);
  }
  	
  public void setValue(boolean value)
  {
    if (value) mValue = "true";
    else mValue = "false";
  }

  public void setValue(char[] text, int count)
  {
    setValue(new String(text, 0, count));
  }
 
  public TXmlAttribute sibling()
  {
    return mSibling;
  }

  void setSibling(TXmlAttribute sibling)
  {
    mSibling = sibling;
  }
  
  void reset()
  {
    if (mSibling != null)
    {
      mSibling.reset();
      mSibling = null;
    }
    mOwner = null;
    mName = null;
    mValue = null;
  }
  
  void buildStoreData(StringBuilder storage)
  {
    storage.append(SPACE);
    storage.append(mName);
    storage.append(EQUAL_SIGN);
    storage.append(QUOTE);
    storage.append(TXmlDocument.encode(mValue)); 
    storage.append(QUOTE);
    if (mSibling != null)
    {
      // Recursing writes every following sibling, so calling this on the first attribute
      // serializes the whole list.
      mSibling.buildStoreData(storage);
    }
  }
    	
  public String toString()
  {
    String value = SPACE + mName + EQUAL_SIGN 
		         + QUOTE  + TXmlDocument.encode(mValue) + QUOTE;

    if (mSibling != null)
    {
      value = value + mSibling.toString();
    }
    return value;
  }

}
