/*
 * An oil-pattern BaseRecord with a length, which reset clears and which is written to and read
 * back from the id, name, length and note attributes of a pattern XML element.
 */
package com.velromex.framesexporter;

import com.velromex.javase.TXmlAttribute;
import com.velromex.javase.TXmlElement;

public class OilPattern extends BaseRecord
{
	public int length;

	public OilPattern( BaseFile a_File )
	{
		super( a_File );
	}

	@Override
	public void reset( )
	{
		super.reset( );
		length = 0;
	}

	/**
	 * The events file, owner ID and board flag are not used for patterns.
	 */
	@Override
	public void exportToXml( TXmlElement a_Parent, BaseFile a_Events, int a_OwnerFileID, boolean a_AdjustBoards )
	{
		TXmlElement pattern = a_Parent.addChild( "pattern" );

		pattern.addAttribute( "id", recordIdString( ) );
		pattern.addAttribute( "name", name );
		pattern.addAttribute( "length", length );
		pattern.addAttribute( "note", note );
	}

	/**
	 * Resets first, so attributes missing from the element keep their reset values. Unknown
	 * attributes are skipped and the id is read as hexadecimal. The returned record ID is whatever
	 * reset left if no id attribute is present.
	 */
	@Override
	public int importFromXml( TXmlElement a_XmlPattern )
	{
		TXmlAttribute xmlAttribute = a_XmlPattern.attribute( );

		reset( );
		while ( xmlAttribute != null )
		{
			if ( xmlAttribute.name( ).equals( "id" ) )
			{
				recordID = xmlAttribute.hexValue( );
			}
			else if ( xmlAttribute.name( ).equals( "name" ) )
			{
				name = xmlAttribute.value( );
			}
			else if ( xmlAttribute.name( ).equals( "length" ) )
			{
				length = xmlAttribute.integerValue( );
			}
			else if ( xmlAttribute.name( ).equals( "note" ) )
			{
				note = xmlAttribute.value( );
			}
			xmlAttribute = xmlAttribute.sibling( );
		}

		return recordID;
	}
}
