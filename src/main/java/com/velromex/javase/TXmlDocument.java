/*
 * Parses XML text into a tree of TXmlElement nodes one character at a time with a state machine,
 * and writes such a tree back out as XML. load reads buffers through the inherited file methods
 * and hands each one to parse. The parser's state lives in fields (mState, mLevel, the mElements
 * stack and the name, data and reference builders), so a tag or reference split between buffers
 * carries on where it stopped. parse creates each element when its start tag's name ends, links it
 * under the element below it on the stack, and pops the stack on end tags; the first element
 * becomes the root. load and validate call reset first, and addRoot starts a new tree for building
 * in code.
 */
package com.velromex.javase;

public class TXmlDocument extends TFile
{
	/**
	 * Error codes kept through the inherited setError and error; parse stops at the first nonzero
	 * one, and errorText maps each code to a message.
	 */
	public static final int XML_NO_ERROR 						= 0;
	public static final int XML_CONTROL_ERROR 				= 100; 
	public static final int XML_START_TAG_ERROR 				= 101; 
	public static final int XML_ATTRIBUTE_ERROR 				= 102; 
	public static final int XML_ATTRIBUTE_DATA_ERROR 		= 103; 
	public static final int XML_END_TAG_ERROR 				= 104; 
	public static final int XML_COMMENT_ERROR 				= 105; 
	public static final int XML_REFERENCE_ERROR 				= 106; 
	public static final int XML_MORE_DATA_ERROR 				= 107; 
	public static final int XML_FAULT_ERROR 					= 108; 
	public static final int XML_OPEN_ERROR 					= 109; 
	public static final int XML_INCOMPLETE_ERROR 			= 110; 

	public static final char LESS_THAN 						= '<';
	public static final char GREATER_THAN 					= '>';
	public static final char QUESTION_MARK 					= '?';
	public static final char EXCLAMATION_POINT 				= '!';
	public static final char FORWARD_SLASH 					= '/';
	public static final char LEFT_BRACKET 					= '[';
	public static final char RIGHT_BRACKET 					= ']';
	public static final char HYPHEN 						= '-';
	public static final char DOUBLE_QUOTE 					= '"';
	public static final char SINGLE_QUOTE 					= '\'';
	public static final char EQUAL_SIGN 					= '=';
	public static final char AMPERSAND 						= '&';
	public static final char SEMI_COLON 					= ';';
	public static final char COLON 							= ':';
	public static final char UNDERSCORE 						= '_';
	public static final char PERIOD 							= '.';
	public static final char SPACE 							= ' ';
	public static final char POUND_SIGN 						= '#';
	public static final char CARRIAGE_RETURN 				= '\r';
	public static final char LINE_FEED 						= '\n';
	public static final char TAB 								= '\t';

	private static final String CDATA 						= "[CDATA[";
	private static final String AMP 							= "&amp";
	private static final String LT 							= "&lt";
	private static final String GT 							= "&gt";
	private static final String QUOT 						= "&quot";
	private static final String APOS 						= "&apos";

	/**
	 * Values of mState and mNextState, one per point in the grammar: skipping the prologue,
	 * control elements such as a DOCTYPE, start tags and attributes, content, end tags, comments,
	 * CDATA sections and entity references.
	 */
	private static final int FIND_ELEMENT 					= 0;
	private static final int FOUND_ELEMENT 					= 1;
	private static final int FOUND_CONTROL_ELEMENT 			= 2;
	private static final int CONTROL_ELEMENT 				= 3;
	private static final int CONTROL_STRING 					= 4;
	private static final int EMBEDDED_ELEMENT 				= 5; 
	private static final int EMBEDDED_CONTROL_ELEMENT 		= 6; 
	private static final int START_TAG_NAME 					= 7;
	private static final int START_ATTRIBUTE 				= 8;
	private static final int ATTRIBUTE_NAME 					= 9;
	private static final int ATTRIBUTE_EQUAL 				= 10;
	private static final int ATTRIBUTE_QUOTE 				= 11;
	private static final int ATTRIBUTE_DATA 					= 12;
	private static final int CHARACTER_DATA 					= 13; 
	private static final int FOUND_END_TAG 					= 14;
	private static final int END_TAG_NAME 					= 15; 
	private static final int FINISH_ELEMENT 					= 16;
	private static final int FINISH_EMPTY_ELEMENT 			= 17;
	private static final int SKIP_PROCESS_INSTRUCTION 		= 18;
	private static final int FINISH_PROCESS_INSTRUCTION 		= 19;
	private static final int COMMENT_ELEMENT 				= 20;
	private static final int FIRST_HYPHEN 					= 21;
	private static final int SECOND_HYPHEN 					= 22;
	private static final int FOUND_CDATA_ELEMENT 			= 23;
	private static final int CDATA_ELEMENT 					= 24;
	private static final int FIRST_BRACKET 					= 25;
	private static final int SECOND_BRACKET 					= 26;
	private static final int ENTITY_REFERENCE 				= 27;
	private static final int SKIP_LINE_FEED 					= 28;
	private static final int FOUND_FIRST_HYPHEN 				= 29;
	private static final int FOUND_FIRST_EMBEDDED_HYPHEN 	= 30;
	private static final int DOCUMENT_END 					= 31;

	private TXmlElement mRoot;
	/**
	 * The element whose content is being parsed; it is null before the root and between a '<' and
	 * the end of the new start tag's name.
	 */
	private TXmlElement mElement;
	/**
	 * Stack of open elements indexed by level. When a start tag begins, the enclosing element is
	 * stored at mElements[mLevel] before mLevel grows, so mElements[mLevel-1] is the new element's
	 * parent; index 0 holds the null that was current before the root. Nesting is bounded by the
	 * 32 slots, and an index past them throws, which parse reports as XML_FAULT_ERROR.
	 */
	private TXmlElement[] mElements = new TXmlElement[32];
	/**
	 * Reused for the tag name, the current attribute name, the end tag name and the CDATA keyword;
	 * mData gathers attribute values, element text and CDATA content.
	 */
	private StringBuilder mName = new StringBuilder(256);
	private StringBuilder mData = new StringBuilder(1024);
	private StringBuilder mReference = new StringBuilder(16);
	private int mState;
	private int mLevel;
	/**
	 * Set once the root has closed; parse then stops, and text after the root is never examined.
	 */
	private boolean mComplete;
	private char mQuote;
	/**
	 * State to return to after an entity reference or a comment finishes.
	 */
	private int mNextState;
	/**
	 * Depth of '<' inside a control element such as a DOCTYPE; the control element ends when a '>'
	 * brings this back to 0.
	 */
	private int mLessThanCount;
	/**
	 * Number of elements attached to this document, counted by TXmlElement.setDocument; reset sets
	 * it to 0 and nothing else lowers it.
	 */
	private int mElementCount;

	/**
	 * Escapes the five XML special characters. Each entity ends in ';', which the parser needs to
	 * finish a reference. For example, a<b&c becomes a&lt;b&amp;c.
	 */
	static String encode(String source)
	{
		StringBuilder destination = new StringBuilder();
		
		for (int i=0; i<source.length(); i++)
		{
			char c = source.charAt(i);
			
			switch (c)
			{
			case '<':		destination.append("&lt;");		break;
			case '>':		destination.append("&gt;");		break;
			case '"':		destination.append("&quot;");	break;
			case '\'':		destination.append("&apos;");	break;
			case '&':		destination.append("&amp;");	break;
			default:		destination.append(c);		break;
			}
		}

		return destination.toString();
	}
	
	/**
	 * XML_MORE_DATA_ERROR and XML_INCOMPLETE_ERROR share one message; codes outside this list fall
	 * back to the inherited text.
	 */
	@Override
	public String errorText()
	{
		switch (error())
		{
		case XML_NO_ERROR:				return "No error";
		case XML_CONTROL_ERROR:			return "Control element error";
		case XML_START_TAG_ERROR:		return "Start tag error";
		case XML_ATTRIBUTE_ERROR:		return "Attribute name error";
		case XML_ATTRIBUTE_DATA_ERROR:	return "Attribute data error";
		case XML_END_TAG_ERROR:			return "End tag error";
		case XML_COMMENT_ERROR:			return "Comment format error";
		case XML_REFERENCE_ERROR:		return "Unknown reference found";
		case XML_MORE_DATA_ERROR:		return "Unexpected end of input data";
		case XML_FAULT_ERROR:			return "Exception caught";
		case XML_OPEN_ERROR:			return "File open error";
		case XML_INCOMPLETE_ERROR:		return "Unexpected end of input data";
		default: return super.errorText();
		}
	}
	
	private void setState(int state)
	{
		mState = state;
	}
	
	private boolean isLetter(char c)
	{
		// Only ASCII letters and digits count, so a tag or attribute name containing any other
		// letter fails to parse.
		return ((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z'));
	}
	
	private boolean isDigit(char c)
	{
		return (c >= '0') && (c <= '9');
	}

	/**
	 * A name's first character may be a letter, ':' or '_'; isNameChar also allows digits, '-' and
	 * '.' after it.
	 */
	private boolean isStartChar(char c)
	{
		switch (c)
		{
		case COLON:
		case UNDERSCORE: return true;
		default: return isLetter(c);
		}
	}
	
	private boolean isNameChar(char c)
	{
		switch (c)
		{
		case HYPHEN:
		case PERIOD:
		case COLON:
		case UNDERSCORE: return true;
		default: return isLetter(c) || isDigit(c);
		}
	}
	
	private boolean isWhitespace(char c)
	{
		switch (c)
		{
		case SPACE:
		case TAB:
		case CARRIAGE_RETURN:
		case LINE_FEED: return true;
		default: return false;
		}
	}
	
	private String getReference(int start)
	{
		String name = null;
		
		// The text of the reference being read, such as "65" from "&#65".
		if ((start >= 0) && (start < mReference.length()))
		{
			name = mReference.substring(start);
		}
		
		return name;
	}

	/**
	 * Pops the stack when an element closes: clears the slot at the current level, steps down one
	 * level and makes the enclosing element current again. Returns true when the level reaches 0,
	 * meaning the root has just closed; for example, closing the root takes mLevel from 1 to 0 and
	 * sets mElement to the null in mElements[0]. An exception also returns true, after setting
	 * XML_FAULT_ERROR.
	 */
	private boolean decrementLevel()
	{
		boolean complete = false;
		
		try
		{
			mElements[mLevel] = null;
			mLevel--;
			mElement = mElements[mLevel];
			complete = (mLevel == 0);
		}
		catch (Exception e)
		{
			e.printStackTrace(System.out);
			setError(XML_FAULT_ERROR);
			complete = true;
		}
		
		return complete;
	}
	
	/**
	 * Turns the gathered reference into one character appended to mData: one of the five named
	 * entities, or a numeric reference in decimal or, after 'x' or 'X', in hexadecimal. For
	 * example "&#x41" is read from index 3 in base 16 and appends 'A'. A number that fails to
	 * parse, such as the empty text of "&#x", or one outside 0 to 0xffff sets XML_REFERENCE_ERROR,
	 * as does any other name.
	 */
	private void handleEntityReference()
	{
		try
		{
			String reference = mReference.toString();
			
			if (reference.equals(AMP))
			{
				mData.append(AMPERSAND);
			}
			else if (reference.equals(LT))
			{
				mData.append(LESS_THAN);
			}
			else if (reference.equals(GT))
			{
				mData.append(GREATER_THAN);
			}
			else if (reference.equals(QUOT))
			{
				mData.append(DOUBLE_QUOTE);
			}
			else if (reference.equals(APOS))
			{
				mData.append(SINGLE_QUOTE);
			}
			else if ((mReference.length() > 2) && (mReference.charAt(1) == POUND_SIGN))
			{
				int i = 2;
				int radix = 10;
				
				if ((mReference.charAt(2) == 'x') || (mReference.charAt(2) == 'X'))
				{
					i = 3;
					radix = 16;
				}

				int value;
				
				try
				{
					value = Integer.valueOf(getReference(i), radix);
				}
				catch (Exception e)
				{
					value = -1;
				}
				
				// The value must fit in a single UTF-16 char, since it is appended as one char.
				if ((value < 0) || (value > 0xffff))
				{
					setError(XML_REFERENCE_ERROR);
				}
				else
				{
					mData.append((char)value);
				}
			}
			else
			{
				setError(XML_REFERENCE_ERROR);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace(System.out);
			setError(XML_FAULT_ERROR);
		}
	}
	
	// State machine; states that do not advance i re-examine the same character in the next state.
	private boolean parse(String input)
	{
		char c = 0;
		int i = 0;
		
		try
		{
			// Stops at the end of this buffer, on the first error, or once the root has closed;
			// because all state lives in fields, the next call resumes mid-token.
			while ((!mComplete) && (i < input.length()) && (error() == XML_NO_ERROR))
			{
				c = input.charAt(i);
				
				switch (mState)
				{
				case FIND_ELEMENT:
					{
						// Text before the first '<' is skipped.
						if (c == LESS_THAN)
						{
							setState(FOUND_ELEMENT);
						}

						i++;
					}
					break;
					
				case FOUND_ELEMENT:
					{
						// Right after '<': a name start opens an element, pushing the current
						// element as its parent and leaving mElement null until the name ends. '!'
						// leads to comments, CDATA or other control elements, '?' leads to a
						// processing instruction, and '/' leads to an end tag, which needs an open
						// element.
						if (isStartChar(c))
						{
							mElements[mLevel] = mElement;
							mElement = null;
							mLevel++;
							mName.setLength(0);
							mName.append(c);
							setState(START_TAG_NAME);
						}
						else
						{
							switch (c)
							{
							case EXCLAMATION_POINT:	setState(FOUND_CONTROL_ELEMENT);
													break;
													
							case QUESTION_MARK:		setState(SKIP_PROCESS_INSTRUCTION);
													break;
													
							case FORWARD_SLASH:		if (mElement == null)
													{
														setError(XML_END_TAG_ERROR);
													}
													else
													{
														setState(FOUND_END_TAG);
													}
													break;
													
							default:				setError(XML_START_TAG_ERROR);
													break;
							}
						}
						
						i++;
					}
					break;
					
				case FOUND_CONTROL_ELEMENT:
					{
						// After "<!": '-' may begin a comment; '[' is left unconsumed so that it
						// becomes the first character matched against "[CDATA["; anything else is
						// treated as a control element such as a DOCTYPE, with its own '<'
						// counted.
						switch (c)
						{
						case HYPHEN:	setState(FOUND_FIRST_HYPHEN);
										i++;
										break;
										
						case LEFT_BRACKET:	mName.setLength(0);
											setState(FOUND_CDATA_ELEMENT);
											break;
											
						default:		mLessThanCount = 1;
										setState(CONTROL_ELEMENT);
										break;
						}
					}
					break;

				case CONTROL_ELEMENT:
					{
						// Skips a control element's body. Quoted strings are skipped whole so
						// their '<' and '>' are not counted, and nested pairs keep the count above
						// 0: "<!DOCTYPE a [<!ELEMENT a ANY>]>" rises to 2 at the inner '<' and
						// reaches 0 on the last '>'. The parser then looks for an element again.
						switch (c)
						{
						case DOUBLE_QUOTE:
						case SINGLE_QUOTE:	mQuote = c;
											setState(CONTROL_STRING);
											break;
											
						case LESS_THAN:		mLessThanCount++;
											setState(EMBEDDED_ELEMENT);
											break;
											
						case GREATER_THAN:	mLessThanCount--;
											
											if (mLessThanCount == 0)
											{
												setState(FIND_ELEMENT);
											}
											
											break;
						}
						
						i++;
					}
					break;
					
				case CONTROL_STRING:
					{
						if (c == mQuote)
						{
							setState(CONTROL_ELEMENT);
						}
						
						i++;
					}
					break;
					
				case EMBEDDED_ELEMENT:
					{
						// After a '<' inside a control element, only "<!--" is handled as an
						// embedded comment; anything else goes back to counting.
						if (c == EXCLAMATION_POINT)
						{
							setState(EMBEDDED_CONTROL_ELEMENT);
							i++;
						}
						else
						{
							setState(CONTROL_ELEMENT);
						}
					}
					break;
					
				case EMBEDDED_CONTROL_ELEMENT:
					{
						if (c == HYPHEN)
						{
							mNextState = CONTROL_ELEMENT;
							setState(FOUND_FIRST_EMBEDDED_HYPHEN);
							i++;
						}
						else
						{
							setState(CONTROL_ELEMENT);
						}
					}
					break;

				case START_TAG_NAME:
					{
						// The first character that cannot be in a name ends the name and is left
						// for START_ATTRIBUTE. The element is created at that point under
						// mElements[mLevel-1]; the first element at level 1 becomes the root and
						// gets this document, and other elements get it from their parent.
						if (isNameChar(c))
						{
							mName.append(c);
							i++;
						}
						else
						{
							mElement = new TXmlElement(mElements[mLevel-1]);
							
							if ((mLevel == 1) && (mRoot == null))
							{
								mRoot = mElement;
								mRoot.setDocument(this);
							}
							
							mElement.setName(mName.toString());
							setState(START_ATTRIBUTE);
						}
					}
					break;
					
				case START_ATTRIBUTE:
					{
						// Only whitespace is skipped between attributes, and none is required, so
						// <a x='1'y='2'> is accepted. '>' starts the element's text, and '/'
						// expects the '>' of an empty element.
						if (isStartChar(c))
						{
							mName.setLength(0);
							mName.append(c);
							setState(ATTRIBUTE_NAME);
						}
						else
						{
							switch (c)
							{
							case GREATER_THAN:	mData.setLength(0);
												setState(CHARACTER_DATA);
												break;
												
							case FORWARD_SLASH:	setState(FINISH_EMPTY_ELEMENT);
												break;
												
							default:			if (!isWhitespace(c))
												{
													setError(XML_ATTRIBUTE_ERROR);
												}
												break;
							}
						}
						
						i++;
					}
					break;
					
				case ATTRIBUTE_NAME:
					{
						if (!isNameChar(c))
						{
							setState(ATTRIBUTE_EQUAL);
						}
						else
						{
							mName.append(c);
							i++;
						}
					}
					break;
					
				case ATTRIBUTE_EQUAL:
					{
						// An attribute must have '=' and a quoted value; "<a b>" fails here
						// because '>' is neither '=' nor whitespace.
						if (c == EQUAL_SIGN)
						{
							setState(ATTRIBUTE_QUOTE);
						}
						else if (!isWhitespace(c))
						{
							setError(XML_ATTRIBUTE_ERROR);
						}
						
						i++;
					}
					break;
					
				case ATTRIBUTE_QUOTE:
					{
						if ((c == DOUBLE_QUOTE) || (c == SINGLE_QUOTE))
						{
							mQuote = c;
							mData.setLength(0);
							setState(ATTRIBUTE_DATA);
						}
						else if (!isWhitespace(c))
						{
							setError(XML_ATTRIBUTE_DATA_ERROR);
						}
						
						i++;
					}
					break;
					
				case ATTRIBUTE_DATA:
					{
						// Only the quote that opened the value closes it, and the other kind is
						// kept as data. addAttribute replaces the value of an earlier attribute
						// with the same name, ignoring case, so the last duplicate wins.
						switch (c)
						{
						case DOUBLE_QUOTE:
						case SINGLE_QUOTE:	if (c == mQuote)
											{
												mElement.addAttribute(mName.toString(), mData.toString());
												setState(START_ATTRIBUTE);
											}
											else
											{
												mData.append(c);
											}
											break;

						case AMPERSAND:		mReference.setLength(0);
											mReference.append(c);
											mNextState = mState;
											setState(ENTITY_REFERENCE);
											break;
											
						default:			mData.append(c);
											break;
						}
						
						i++;
					}
					break;
					
				case CHARACTER_DATA:
					{
						// Text of the current element. A '<' appends the text gathered so far to
						// the element, so text on both sides of a child is joined: <a>x<b/>y</a>
						// gives a the data "xy". Each CR becomes LF and a CR LF pair becomes one
						// LF; other whitespace is kept as it is.
						switch (c)
						{
						case CARRIAGE_RETURN:	mData.append(LINE_FEED);
												setState(SKIP_LINE_FEED);
												break;
												
						case LESS_THAN:			mElement.addData(mData.toString());
												setState(FOUND_ELEMENT);
												break;
												
						case AMPERSAND:			mReference.setLength(0);
												mReference.append(c);
												mNextState = mState;
												setState(ENTITY_REFERENCE);
												break;

						default:				mData.append(c);
												break;
						}
						
						i++;
					}
					break;
					
				case FOUND_END_TAG:
					{
						if (isStartChar(c))
						{
							mName.setLength(0);
							mName.append(c);
							setState(END_TAG_NAME);
							i++;
						}
						else
						{
							setError(XML_END_TAG_ERROR);
						}
					}
					break;					
					
				case END_TAG_NAME:
					{
						if (!isNameChar(c))
						{
							setState(FINISH_ELEMENT);
						}
						else
						{
							mName.append(c);
							i++;
						}
					}
					break;					
					
				case FINISH_ELEMENT:
					{
						// Whitespace may come before '>', and the name must match the open
						// element's name exactly, including case. Closing the root leaves the '>'
						// unconsumed and moves to DOCUMENT_END, which ends the parse on the next
						// pass; any other close returns to the parent's text with an empty buffer.
						if (isWhitespace(c))
						{
							i++;
						}
						else if (c != GREATER_THAN)
						{
							setError(XML_END_TAG_ERROR);
						}
						else if (!mElement.name().equals(mName.toString()))
						{
							setError(XML_END_TAG_ERROR);
						}
						else if (decrementLevel())
						{
							setState(DOCUMENT_END);
						}
						else
						{
							mData.setLength(0);
							setState(CHARACTER_DATA);
							i++;
						}
					}
					break;
					
				case FINISH_EMPTY_ELEMENT:
					{
						// The '/' must be followed directly by '>', so "<a/ >" fails with
						// XML_START_TAG_ERROR.
						if (c != GREATER_THAN)
						{
							setError(XML_START_TAG_ERROR);
						}
						else if (decrementLevel())
						{
							setState(DOCUMENT_END);
						}
						else
						{
							mData.setLength(0);
							setState(CHARACTER_DATA);
							i++;
						}
					}
					break;
					
				case SKIP_PROCESS_INSTRUCTION:
					{
						// Skips everything up to "?>", such as the XML declaration, without
						// checking its contents.
						if (c == QUESTION_MARK)
						{
							setState(FINISH_PROCESS_INSTRUCTION);
						}
						
						i++;
					}
					break;
					
				case FINISH_PROCESS_INSTRUCTION:
					{
						// Inside an element its text goes on after the instruction; the text before
						// it was already added at the '<'.
						if (c == GREATER_THAN)
						{
							mData.setLength(0);
							setState((mLevel == 0) ? FIND_ELEMENT : CHARACTER_DATA);
						}
						else
						{
							setState(SKIP_PROCESS_INSTRUCTION);
						}
						
						i++;
					}
					break;
					
				case COMMENT_ELEMENT:
					{
						// Inside a comment, any "--" must be followed by '>' or XML_COMMENT_ERROR
						// is set, so "<!-- a -- b -->" is rejected.
						if (c == HYPHEN)
						{
							setState(FIRST_HYPHEN);
						}
						
						i++;
					}
					break;
					
				case FIRST_HYPHEN:
					{
						if (c == HYPHEN)
						{
							setState(SECOND_HYPHEN);
						}
						else
						{
							setState(COMMENT_ELEMENT);
						}
						
						i++;
					}
					break;
					
				case SECOND_HYPHEN:
					{
						if (c != GREATER_THAN)
						{
							setError(XML_COMMENT_ERROR);
						}
						else
						{
							switch (mNextState)
							{
							// The comment's own '<' was counted, and its '>' is consumed here.
							case CONTROL_ELEMENT:	mLessThanCount--; break;
							case CHARACTER_DATA:	mData.setLength(0); break;
							}
							
							setState(mNextState);
						}
						
						i++;
					}
					break;					
					
				case FOUND_CDATA_ELEMENT:
					{
						mName.append(c);
						i++;
						
						// mName began with the unconsumed '[', so it is compared once it is as long as
						// "[CDATA[".
						if (mName.length() == CDATA.length())
						{
							if (mName.toString().equals(CDATA))
							{
								mData.setLength(0);
								setState(CDATA_ELEMENT);
							}
							else
							{
								setError(XML_CONTROL_ERROR);
							}
						}
					}
					break;
					
				case CDATA_ELEMENT:
					{
						// Content is kept raw, with no handling of references or line ends. A ']'
						// is held back until it is known whether "]]>" follows; FIRST_BRACKET and
						// SECOND_BRACKET put the held brackets back into the data when it does
						// not, so "a]b" is kept as "a]b".
						if (c == RIGHT_BRACKET)
						{
							setState(FIRST_BRACKET);
						}
						else
						{
							mData.append(c);
						}
						
						i++;
					}
					break;
					
				case FIRST_BRACKET:
					{
						if (c == RIGHT_BRACKET)
						{
							setState(SECOND_BRACKET);
						}
						else
						{
							mData.append(RIGHT_BRACKET);
							mData.append(c);
							setState(CDATA_ELEMENT);
						}
						
						i++;
					}
					break;
					
				case SECOND_BRACKET:
					{
						if (c != GREATER_THAN)
						{
							mData.append(RIGHT_BRACKET);
							mData.append(RIGHT_BRACKET);
							mData.append(c);
							setState(CDATA_ELEMENT);
						}
						else
						{
							// On "]]>" the section's text is appended to the element and the
							// element's ordinary text resumes.
							mElement.addData(mData.toString());
							mData.setLength(0);
							setState(CHARACTER_DATA);
						}
						
						i++;
					}
					break;
					
				case ENTITY_REFERENCE:
					{
						// mReference keeps the leading '&' but not the ';', which is why names are
						// compared with "&amp" and the like. Characters are gathered until ';'
						// with no length limit.
						if (c != SEMI_COLON)
						{
							mReference.append(c);
						}
						else
						{
							handleEntityReference();
							setState(mNextState);
						}
						
						i++;
					}
					break;
					
				case SKIP_LINE_FEED:
					{
						// Follows a CR: a LF here is dropped, and any other character is left for
						// CHARACTER_DATA.
						if (c == LINE_FEED)
						{
							i++;
						}
						
						setState(CHARACTER_DATA);
					}
					break;
					
				case FOUND_FIRST_HYPHEN:
					{
						// After "<!-": a second '-' starts a comment that returns either to
						// looking for elements (before the root) or to the current element's text;
						// "<!-" followed by anything else is handled as a control element.
						switch (c)
						{
						case HYPHEN:	if (mLevel == 0)
										{
											mNextState = FIND_ELEMENT;
										}
										else
										{
											mNextState = CHARACTER_DATA;
										}
										
										setState(COMMENT_ELEMENT);
										i++;
										break;
										
						default:		mLessThanCount = 1;
										setState(CONTROL_ELEMENT);
										break;
						}
					}
					break;
					
				case FOUND_FIRST_EMBEDDED_HYPHEN:
					{
						if (c != HYPHEN)
						{
							setState(CONTROL_ELEMENT);
						}
						else
						{
							mNextState = CONTROL_ELEMENT;
							setState(COMMENT_ELEMENT);
							i++;
						}
					}
					break;
					
				case DOCUMENT_END:
					{
						mComplete = true;
					}
					break;
				}
			}
		}
		catch (Exception e)
		{
			// Any exception thrown while parsing, including one from indexing past mElements, ends
			// the parse as XML_FAULT_ERROR.
			e.printStackTrace(System.out);
			setError(XML_FAULT_ERROR);
		}
		
		return error() == XML_NO_ERROR;
	}
	
	public TXmlElement root()
	{
		return mRoot;
	}
	
	/**
	 * Clears the tree and the parser so that a new document can be loaded or built; mRoot.reset()
	 * unlinks the whole tree. mQuote, mNextState, mLessThanCount and mReference are left as they
	 * are, because each is set on entry to the states that read it.
	 */
	public void reset()
	{
		mElement = null;
		
		for (int i=0; i<mElements.length; i++)
		{
			mElements[i] = null;
		}
		
		if (mRoot != null)
		{
			mRoot.reset();
			mRoot = null;
		}
		
		setError(XML_NO_ERROR);		
		mState = FIND_ELEMENT;
		mComplete = false;
		mLevel = 0;
		mName.setLength(0);
		mData.setLength(0);
		mElementCount = 0;
	}
	
	/**
	 * Starts a new, empty tree for building in code: the previous tree is discarded, and the new
	 * root has no parent, is at level 1 and is counted once through setDocument.
	 */
	public TXmlElement addRoot(String name)
	{
		reset();
		mRoot = new TXmlElement(null);
		mRoot.setDocument(this);
		mRoot.setName(name);
		return mRoot;	
	}
	
	public int elementCount()
	{
		return mElementCount;
	}
	
	void incrementElementCount()
	{
		mElementCount++;
	}
	
	/**
	 * close() clears the error, so the parse result is put back after it.
	 */
	private void closeKeepingError()
	{
		int parseError = error();
		
		close();
		setError(parseError);
	}
	
	/**
	 * Each buffer from read() goes to parse in turn, with parser state carried over; reading stops
	 * at the first error. Success needs no error and a root that closes, so input without an
	 * element, or cut off inside the root, returns false.
	 */
	public boolean load(String fileName)
	{
		String buffer;
		
		reset();
		
		if (open(fileName))
		{
			try
			{
				buffer = read();
				
				// read() clears the error, so the loop stops on parse's own result.
				while ((buffer != null) && parse(buffer))
				{
					buffer = read();
				}
				
				// Input that ends before the root element closes is incomplete.
				if ((error() == XML_NO_ERROR) && (mState != DOCUMENT_END))
				{
					setError(XML_INCOMPLETE_ERROR);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace(System.out);
				setError(XML_FAULT_ERROR);
			}
			finally
			{
				closeKeepingError();
			}
		}
		
		// If open fails, reset has left mRoot null, so false is returned.
		return (error() == XML_NO_ERROR) && (mRoot != null);
	}
	
	/**
	 * Parses only the first buffer that read() returns and, unlike load, never sets
	 * XML_INCOMPLETE_ERROR, so true only means that buffer parsed without error and an element was
	 * begun. There is no catch, so an exception from read() leaves the method after the finally
	 * closes the file.
	 */
	public boolean validate(String fileName)
	{
		reset();
		
		if (open(fileName))
		{
			try
			{
				String buffer = read();
				
				if (buffer != null)
				{
					parse(buffer);
				}
			}
			finally
			{
				closeKeepingError();
			}
		}
		
		return (error() == XML_NO_ERROR) && (mRoot != null);
	}
	
	/**
	 * Writes the declaration line, ending in CR LF, and then the root's tree through
	 * TXmlElement.store, which writes through this document. Returns false when there is no root
	 * or create fails; otherwise the result is the error state after close().
	 */
	public boolean store(String fileName)
	{
		boolean success = false;
		
		if (mRoot != null)
		{
			if (create(fileName))
			{
				if (write("<?xml version=\"1.0\" ?>\r\n"))
				{
					mRoot.store();
				}
					
				close();
				success = error() == XML_NO_ERROR;
			}
		}

		return success;
	}
	
	/**
	 * Builds in memory the same text that store writes, with a LF after the declaration instead of
	 * CR LF; with no root, only the declaration is returned.
	 */
	@Override
	public String toString()
	{
		StringBuilder data = new StringBuilder("<?xml version=\"1.0\" ?>\n");
		
		if (mRoot != null)
		{
			StringBuilder elements = new StringBuilder();
			mRoot.buildStoreData(elements);
			data.append(elements.toString());
		}
		
		return data.toString();
	}
}
