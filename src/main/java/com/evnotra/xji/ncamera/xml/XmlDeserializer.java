/*
 * Reflection is used here to turn an XML response stream into an instance of a caller-given class.
 * deserialize2 buffers the stream into a string and hands a pull parser to parseRoot, which
 * creates the object for the first element. parseFields and parseElements then walk the child
 * elements, using buildFieldInfo to map each tag to a declared field and its setX or addX method,
 * recursing for nested objects and collection items. A stack of ClassInfo entries records which
 * type and closing tag each nesting level is waiting for: an entry is pushed before each recursion
 * and popped when parseElements reaches that end tag. deserialize2 logs parse failures together
 * with the buffered response and does not rethrow them, leaving the result partly filled or null.
 */
package com.evnotra.xji.ncamera.xml;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.evnotra.xji.ncamera.common.logging.Logger;

/**
 * Java object deserialization from an XML byte stream 
 * 
 */
public final class XmlDeserializer {
	/** Limit characters that can be used as names */
	private static final Pattern NAME_PATTERN = Pattern.compile("^[a-zA-Z_][_a-zA-Z0-9]*$");
	/** Reserved words */
	private static final Set<String> RESERVED_WORDS = new HashSet<String>();
	static {
		// A tag in this set is never used directly as a field name, because it cannot name a Java
		// field; buildFieldInfo instead looks for a field carrying an XmlName annotation with that
		// tag.
		RESERVED_WORDS.add("do");
	}
	
	/** Attribute name */
	private Map<String, String> attrNames = new HashMap<String, String>();
	/** Set method name */
	private Map<String, String> setMethodNames = new HashMap<String, String>();
	/** Add method name */
	private Map<String, String> addMethodNames = new HashMap<String, String>();
	/** Buffered server response */
	private ByteArrayOutputStream buffer;
	
	/** Deserialized result  **/
	private Object result = null;
	/** Result code member name */
	private String codeTagName = "";
	/** Result message member name */
	private String messageTagName = "";
	
	/** Result code value */
	private int code = 0;
	/** Result message value */
	private String message = null;
	
	/**
	 * Getter which returns the result.
	 * 
	 * @return Deserialized object
	 */
	public final Object getResult() {
		// Holds null when the stream was null or no root element could be built, and may hold a
		// partly filled object when parsing failed midway.
		return this.result;
	}
	
	/**
	 * Deserialize the object by parsing the server response in the byte array stream.
	 * 
	 * @param stream Byte array stream
	 * @param objType Object type to be deserialized
	 */
	public final void deserialize2(InputStream stream, Class<?> objType) {
		// A null stream returns at once without resetting result, code or message, so they keep
		// the values from the previous call.
		if (stream == null) {
			return;
		}
		
        // The response is read in 2048-byte chunks until read returns -1; any read error ends the
        // loop, and parsing goes on with whatever bytes were already buffered.
        byte buf[] = new byte[2048];
        int c = -1;

        // The buffer stays non-null throughout parsing, so the error paths in the other methods
        // can log the full response text.
        buffer = new ByteArrayOutputStream();
        try {
            while ((c = stream.read(buf)) != -1) {
                buffer.write(buf, 0, c);
            }
        } catch (Exception e) {

        } finally {
        	if(stream != null) {
                try {
    				stream.close();
    			} catch (IOException e) {
    				// Does nothing
    			}
			}
        }
        
        XmlPullParser parser = null;
				
		// The bytes are decoded with the platform default charset.
		String xml = new String(buffer.toByteArray());
		// Resetting these fields keeps values from an earlier call from leaking into this one when
		// the new response lacks those elements.
		this.result = null;
		this.code = 0;
		this.message = "";
	
		parser = Xml.newPullParser();
		
		try {
			Logger.info("XMLDeserializer", "---------------------------------------------------------------------------------------------------");
			Logger.info("XMLDeserializer", xml);
			Logger.info("XMLDeserializer", "===================================================================================================");
			Logger.info("XMLDeserializer", " ");

			parser.setInput(new StringReader(xml));           
			// Only an ErrorResponseException is caught silently below; every other failure is
			// logged together with the raw XML, and in both cases result keeps whatever parseRoot
			// returned, or null.
			this.result = this.parseRoot(parser, objType);
		} catch (ErrorResponseException e) {
			// Does nothing 
		} catch (Throwable e) {
			Logger.error("XMLDeserializer", "Fail to deserialize XML : " + e.getMessage());
			Logger.error("XMLDeserializer", "RESPONSE MESSAGE FROM SERVER \n\n");
			Logger.error("XMLDeserializer", xml + "\n\n");
		} finally {
			try {	
				if (buffer != null) {
					// Setting the buffer to null here marks the end of the response's lifetime, so
					// later calls to the logging paths skip the dump.
					buffer.close();
					buffer = null;
				}
			} catch(IOException e) {
				// Does nothing
			}
		}
		try {
			// The buffer is still non-null here only when the close in the finally block threw
			// before the assignment to null.
			if(buffer != null) {
				buffer.close();
			}
		} catch (Exception e) {
			buffer = null;
		}
	}
	
	/**
	 * Deserialize Java elements from the Root XML Entry Point
	 * 
	 * @param parser XML parser
	 * @param expectedType Type of the root object
	 * @return Deserialized root object
	 * @throws ErrorResponseException
	 */
	private <T> T parseRoot(XmlPullParser parser, Class<T> expectedType) throws ErrorResponseException {
		T obj = null;
		// The stack starts empty; each level pushes its ClassInfo before recursing, and
		// parseElements pops it at the matching end tag.
		Stack<ClassInfo> stack = new Stack<ClassInfo>();
		
		try {
			// The first call to next moves the parser off the START_DOCUMENT event.
			int eventType = parser.next();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					// With a null expectedType no object is built; the loop just runs to
					// END_DOCUMENT and null is returned.
					if (expectedType != null) {
						// Push class into the stack
						ClassInfo classInfo = new ClassInfo(expectedType, tag);
						Logger.info("XMLDeserializer", "STACK1 : PUSH : " + tag);
						stack.push(classInfo);
						// Convert elements in the root XML into object
						obj = expectedType.newInstance();
						this.parseFields(obj, parser, stack);
						
						// Only the first root element is deserialized; anything after it is
						// ignored.
						break;
					}
				}
				eventType = parser.next();
			}
		} catch (ErrorResponseException e) {	
			Logger.info("XMLDeserializer", this.getClass().getName() + ": ErrorResponseException is delivering to the upper");
			throw e;
		} catch (Throwable e) {
			Logger.error("XMLDeserializer", "-> deserialize(XmlPullParser parser, Class<T> objType) : " + e.getMessage());
			Logger.info("XMLDeserializer", "XML error : " + e.getMessage());
			if(this.buffer != null) {
				String xml = new String(this.buffer.toByteArray());
				if(expectedType != null) {
					Logger.debug("XMLDeserializer", "RESPONSE RETRIEVED FROM SERVER -> ACCORDINGLY ALIGN THE FOLLOWING CLASS \"" +  expectedType.getCanonicalName() + "\" MEMBER DATA \n\n");
					Logger.debug("XMLDeserializer", xml + "\n\n");
				}
			}
		}
		// After a failure inside parseFields, the object already created is still returned, partly
		// filled.
		return obj;
	}
	
	/**
	 * Deserialize XML elements in the start tag 
	 * 
	 * @throws IOException
	 * @throws XmlPullParserException
	 * @throws ErrorResponseException
	 */
	private void parseFields(Object obj, XmlPullParser parser, Stack<ClassInfo> stack) throws IOException, XmlPullParserException, ErrorResponseException {
		// The type whose fields the element's children map to is always the one most recently
		// pushed onto the stack.
		Class<?> objType = stack.peek().getType();
		
		String tag = null;
		String value2 = null;
		String value = null;
		FieldInfo fieldInfo = null;
		
		try {
			tag = parser.getName();
			// For an element that holds only text, nextText returns it and leaves the parser on
			// the element's end tag. For an element with child elements, nextText throws an
			// XmlPullParserException, which the catch below swallows, so parseElements continues
			// from where the parser stopped.
			value2 = parser.nextText();
		
			// Only non-blank text is bound; whitespace-only content is ignored.
			if(value2.trim() != "" && (value2.trim().length() > 0)) {
				value = value2;
				Logger.error("XMLDeserializer", "value2 is not spaces, length=" + value2.trim().length());
				// The field is looked up by the element's own tag name within the type on top of
				// the stack.
				fieldInfo = this.buildFieldInfo(objType, tag);
			
				if(fieldInfo.getKind().equals(FieldKind.PSEUDOPRMIMITIVE)) {
					if(fieldInfo != null) {
						if(fieldInfo.getFieldName() != null) {
							if(fieldInfo.getFieldName().equals(this.codeTagName)) {
								// A non-numeric value makes parseInt throw a
								// NumberFormatException, which is not caught here and passes to
								// the caller's Throwable handler.
								this.code = Integer.parseInt(value);
							}
							else if(fieldInfo.getFieldName().equals(this.messageTagName)) {
								this.message = value;
							}
							Logger.info("XMLDeserializer", "tag = " + fieldInfo.getFieldName() + ", tag2 = " + fieldInfo.getTagName() + ", value2 = " + TypeConverter.convert(value, fieldInfo.getType()));
						}
					}
					if (fieldInfo != null) {
						try {
							// convert returns null for unsupported types, and invokeSetMethod then
							// skips the call, so the field keeps its default.
							this.invokeSetMethod(obj, fieldInfo, TypeConverter.convert(value, fieldInfo.getType()));
						} catch (Throwable e) {
							Logger.error("XMLDeserializer", "-> deserialize(Object obj, XmlPullParser parser, Stack<ClassInfo> stack) - 1 : " + e.getMessage());
							if (this.buffer != null) {
								Logger.debug("XMLDeserializer", "RESPONSE RETRIEVED FROM SERVER -> ACCORDINGLY ALIGN THE FOLLOWING CLASS \"" +  objType.getCanonicalName() + "\" MEMBER DATA \n\n");
								Logger.debug("XMLDeserializer", new String(this.buffer.toByteArray()) + "\n\n");
							}
						}
					}	
				}
			}
		} catch (XmlPullParserException e) {
			// Does nothing
		}
		
		// For a text-only element the parser already sits on its end tag, so parseElements breaks
		// at once and only pops the stack.
		this.parseElements(obj, parser, stack);
		
	}
	
	/**
	 * Deserialize the XML elements into the Java objects
	 * 
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private void parseElements(Object obj, XmlPullParser parser, Stack<ClassInfo> stack) throws IOException, XmlPullParserException {
		// The end tag of the element this level stands for is the loop's stop condition; child
		// levels consume their own end tags before returning.
		ClassInfo classInfo = stack.peek();
		FieldInfo fieldInfo;
		String tag;
		Class<?> objType = classInfo.getType();
		int eventType = parser.getEventType();

		// Go through the events until the end tag of the current element
		while (eventType != XmlPullParser.END_DOCUMENT) {
			// Only the tag name is compared, so an end tag with the same name closes this level,
			// which is why nested same-named elements must be consumed by recursion or
			// skipElement.
			if (eventType == XmlPullParser.END_TAG && classInfo.getTag().equals(parser.getName())) {
				break;
			}
			
			if (eventType == XmlPullParser.START_TAG) {
				tag = parser.getName();
				fieldInfo = this.buildFieldInfo(objType, tag);
				
				if (fieldInfo == null) {
					return;
				}
				FieldKind fieldKind = fieldInfo.getKind();
				if (fieldKind.equals(FieldKind.PSEUDOPRMIMITIVE)) {
					// Parse the pseudo-primitive fields
					String text = parser.nextText();
					if (fieldInfo.getFieldName() == null) {
						return;
					}
					// The code and message members are captured into this deserializer as well as
					// being set on the object.
					if (fieldInfo.getFieldName().equals(this.codeTagName)) {
						this.code = Integer.parseInt(text);
					} else if (fieldInfo.getFieldName().equals(this.messageTagName)) {
						this.message = text;
					}
					
					try {
						this.invokeSetMethod(obj, fieldInfo, TypeConverter.convert(text, fieldInfo.getType()));
					} catch (Throwable e) {
						Logger.error("XMLDeserializer", "-> deserialize(Object obj, XmlPullParser parser, Stack<ClassInfo> stack) - 1 : " + e.getMessage());
						if (this.buffer != null) {
							Logger.debug("XMLDeserializer", "RESPONSE RETRIEVED FROM SERVER -> ACCORDINGLY ALIGN THE FOLLOWING CLASS \"" +  objType.getCanonicalName() + "\" MEMBER DATA \n\n");
							Logger.debug("XMLDeserializer", new String(this.buffer.toByteArray()) + "\n\n");
						}
					}

				} else if (fieldKind.equals(FieldKind.COLLECTION)) {
					Field f = fieldInfo.getField();
					if(f == null) {
						return;
					}
					// Without an ItemType annotation the element is not consumed as a unit; the
					// loop simply continues through its inner events.
					ItemType itemType = f.getAnnotation(ItemType.class);
					
					if (itemType != null) {
						// Each element named after the collection field adds one item. For
						// example, <items>a</items><items>b</items> with an @ItemType(String)
						// field items calls addItems twice, once with "a" and once with "b".
						Class<?> collectionItemType = itemType.type();
						Object collectionItem = null;
						
						if (TypeConverter.isSimpleType(collectionItemType)) {
							collectionItem = TypeConverter.convert(parser.nextText(), collectionItemType);
						} else {
							ClassInfo classInfo2 = new ClassInfo(collectionItemType, tag);
							Logger.info("XMLDeserializer", "STACK2 : PUSH : " + tag);
							stack.push(classInfo2);
				
							try{
								collectionItem = collectionItemType.newInstance();
								this.parseFields(collectionItem, parser, stack);
								
								// The item is added here and then set to null, so the block below,
								// which handles simple items, does not add it a second time.
								this.invokeAddMethod(obj, fieldInfo, collectionItem);
								collectionItem = null;
							} catch (Throwable e) {
								Logger.error("XMLDeserializer", "-> deserialize(Object obj, XmlPullParser parser, Stack<ClassInfo> stack) - 2 : " + e.getMessage());
								if (this.buffer != null) {
									Logger.debug("XMLDeserializer", "RESPONSE RETRIEVED FROM SERVER -> ACCORDINGLY ALIGN THE FOLLOWING CLASS \"" +  objType.getCanonicalName() + "\" MEMBER DATA \n\n");
									Logger.debug("XMLDeserializer", new String(this.buffer.toByteArray()) + "\n\n");
								}
								// On failure the item is dropped rather than added half built.
								collectionItem = null;
							}
						}
						
						if (collectionItem != null) {
							try{
								this.invokeAddMethod(obj, fieldInfo, collectionItem);
							} catch (Throwable e) {
								Logger.error("XMLDeserializer", "-> deserialize(Object obj, XmlPullParser parser, Stack<ClassInfo> stack) - 3 : " + e.getMessage());
								if (this.buffer != null) {
									Logger.debug("XMLDeserializer", "RESPONSE RETRIEVED FROM SERVER -> ACCORDINGLY ALIGN THE FOLLOWING CLASS \"" +  objType.getCanonicalName() + "\" MEMBER DATA \n\n");
									Logger.debug("XMLDeserializer", new String(this.buffer.toByteArray()) + "\n\n");
								}
							}
						}
					}
				} else if (fieldKind.equals(FieldKind.COMPOSITE)) {
					// Parse the existing object field as an object 
					Class<?> fieldType = fieldInfo.getType();
					if(fieldType == null) {
						return;
					}
					ClassInfo classInfo2 = new ClassInfo(fieldType, tag);
					Logger.info("XMLDeserializer", "STACK3 : PUSH : " + tag);
					stack.push(classInfo2);

					try{
						Object member = fieldType.newInstance();
						// The member is attached to the parent before its own fields are parsed,
						// so a failure during parseFields still leaves a partly filled member on
						// the parent.
						this.invokeSetMethod(obj, fieldInfo, member);
						
						this.parseFields(member, parser, stack);
					} catch (Throwable e) {
						Logger.error("XMLDeserializer", "-> deserialize(Object obj, XmlPullParser parser, Stack<ClassInfo> stack) - 4 : " + e.getMessage());
						if (this.buffer != null) {
							Logger.debug("XMLDeserializer", "RESPONSE RETRIEVED FROM SERVER -> ACCORDINGLY ALIGN THE FOLLOWING CLASS \"" +  objType.getCanonicalName() + "\" MEMBER DATA \n\n");
							Logger.debug("XMLDeserializer", new String(this.buffer.toByteArray()) + "\n\n");
						}
					}
				} else if (fieldKind.equals(FieldKind.NOTDEFINED)) {
					// Skip the element that has no matching field
					XmlDeserializer.skipElement(parser, tag);
				}
			}
			// After a recursive call returns, the parser sits on the child's end tag; this next
			// call moves on to the following sibling event.
			eventType = parser.next();
		}
		// This pop balances the push made by the caller before it called parseFields.
		stack.pop();
	}
	
	/**
	 * Maneuver the element which is currently processed to the end element
	 * 
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private static void skipElement(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
		// On entry the parser sits on the start tag of the element being skipped; on return it
		// sits on that element's matching end tag.
		boolean isCompleted = false;
		
		int firstEvent = parser.next();
		// An immediately following end tag with the same name means an empty element, so nothing
		// else needs to be read.
		isCompleted = (firstEvent == XmlPullParser.END_TAG && parser.getName().equals(tag));
		// The counter tracks open nested elements with the same name. For example, in <x><x/></x>
		// the inner start tag makes it 1, the inner end tag brings it back to 0, and the outer end
		// tag then completes the skip.
		int toggleFlag = (firstEvent == XmlPullParser.START_TAG && parser.getName().equals(tag)) ? 1 : 0; // Number of nested start tags with the same name
		
		while (!isCompleted) {
			int eventType = parser.next();
			
			// getName is called only after the event-type check, since for text events the parser
			// reports no name.
			if ((eventType == XmlPullParser.START_TAG) && parser.getName().equals(tag)) {
				toggleFlag++;
			} else if ((eventType == XmlPullParser.END_TAG) && parser.getName().equals(tag) && toggleFlag > 0) {
				toggleFlag--;
				// The continue skips the completion check, so the end tag of a nested same-named
				// element cannot end the skip.
				continue;
			}
			
			// If the end of element has been reached and no START tag appears in between, break from the loop 
			isCompleted = (toggleFlag == 0 && eventType == XmlPullParser.END_TAG && parser.getName().equals(tag));
		}
	}
	
	/**
	 * Append the elements of list type to the array set 
	 * 
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private static void invokeAddMethod(Object obj, FieldInfo fieldInfo, Object collectionItem) throws IllegalAccessException, InvocationTargetException {
		// A missing add method makes the call a no-op, and the item is silently dropped.
		Method method = fieldInfo.getAddMethod();
		if (method != null) {
			method.invoke(obj, collectionItem);
		}
	}
	
	/**
	 * invokeSetMethod - Setter invokation method
	 * 
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private static void invokeSetMethod(Object obj, FieldInfo fieldInfo, Object data) throws IllegalAccessException, InvocationTargetException {
		// A null value, such as the result of converting to an unsupported type, leaves the field
		// untouched.
		if (data == null) {
			return;
		}
		Method method = fieldInfo.getSetMethod();
		if (method != null) {
			method.invoke(obj, data);
		}
	}
	
	/**
	 * Builds a field field info model object by using the attribute name and the fields of data model.
	 * 
	 * @param objType Object type
	 * @param tagName Attribute name
	 * @return {@link FieldInfo}
	 */
	private FieldInfo buildFieldInfo(Class<?> objType, String tagName) {
		// The kind starts as NOTDEFINED and changes only after a matching setter or add method is
		// found, so a field without one makes parseElements skip the element.
		FieldInfo fieldInfo = new FieldInfo();
		fieldInfo.setTagName(tagName);
		fieldInfo.setKind(FieldKind.NOTDEFINED);
		// A tag is used directly as the field name only when it is a valid identifier and not
		// reserved. For example, "count" maps to field count, while "item-id" or "do" need an
		// XmlName annotation. A valid tag with no field of that name is not looked up through the
		// annotations.
		String fieldName = NAME_PATTERN.matcher(tagName).matches() && !RESERVED_WORDS.contains(tagName) ? tagName : null;
		if (fieldName == null) {
			// Look up the field whose @XmlName value matches the tag
			for (Field f : objType.getDeclaredFields()) {
				XmlName xmlName = f.getAnnotation(XmlName.class);
				if (xmlName != null && tagName.equals(xmlName.value())) {
					fieldName = f.getName();
					break;
				}
			}
		}
		if (fieldName == null) {
			// When no field maps to the tag, the info is returned with a null field name and kind
			// NOTDEFINED.
			return fieldInfo;
		}
		fieldInfo.setFieldName(fieldName);
		try {
			Field f = objType.getDeclaredField(fieldName);
			if(f == null) {
				return fieldInfo;
			}
			Class<?> type = f.getType();
			fieldInfo.setType(type);
			fieldInfo.setField(f);
			
			Method m = null;
			if (XmlDeserializer.isCollectionType(type)) {
				String addMethodName = null;
				// The derived method names are cached per field name; since the derivation depends
				// only on that name, one cache entry serves every type.
				if (this.addMethodNames.containsKey(fieldName)) {
					addMethodName = this.addMethodNames.get(fieldName);
				} else {
					StringBuilder sb = new StringBuilder();
					// The add method name is "add" plus the capitalised field name, for example
					// items gives addItems.
					sb.append("add")
					  .append(Character.toUpperCase(fieldName.charAt(0)))
					  .append(fieldName.substring(1));
					addMethodName = sb.toString();
					this.addMethodNames.put(fieldName, addMethodName);
				}
				
				ItemType itemType = f.getAnnotation(ItemType.class);
				Class<?> collectionType = Object.class;
				if (itemType != null) {
					collectionType = itemType.type();
				}
				// Only methods declared on the type itself are found, and the parameter must match
				// the ItemType class exactly, or Object when there is no annotation; otherwise
				// NoSuchMethodException is thrown and the kind stays NOTDEFINED.
				m = objType.getDeclaredMethod(addMethodName, collectionType);
				fieldInfo.setAddMethod(m);
			} else {
				String setMethodName = null;
				if (this.setMethodNames.containsKey(fieldName)) {
					setMethodName = this.setMethodNames.get(fieldName);
				} else {
					StringBuilder sb = new StringBuilder();
					sb.append("set")
					  .append(Character.toUpperCase(fieldName.charAt(0)))
					  .append(fieldName.substring(1));
					setMethodName = sb.toString();
					this.setMethodNames.put(fieldName, setMethodName);
				}
				// The setter must take exactly the field's declared type. For example, an int
				// field count needs setCount(int), not setCount(Integer).
				m = objType.getDeclaredMethod(setMethodName, type);
				fieldInfo.setSetMethod(m);
			}
			
			if (m != null) {
				// Simple types are checked first, then Collection or Map types; anything else is
				// treated as a nested object.
				if (TypeConverter.isSimpleType(type)) {
					fieldInfo.setKind(FieldKind.PSEUDOPRMIMITIVE);
				} else if (XmlDeserializer.isCollectionType(type)) {
					fieldInfo.setKind(FieldKind.COLLECTION);
				} else {
					fieldInfo.setKind(FieldKind.COMPOSITE);
				}
			}
		} catch (NoSuchFieldException e) {
			Logger.info("XMLDeserializer", "XML error(NoSuchFieldException) : " + e.getMessage());
			if(this.buffer != null) {
				String xml = new String(this.buffer.toByteArray());
				Logger.debug("XMLDeserializer", "RESPONSE RETRIEVED FROM SERVER -> ACCORDINGLY ALIGN THE FOLLOWING CLASS \"" +  objType.getCanonicalName() + "\" MEMBER DATA \n\n");
				Logger.debug("XMLDeserializer", xml + "\n\n");
			}
		} catch (Exception e) {
			Logger.info("XMLDeserializer", "XML error(getFieldInfo) : " + e.getMessage());
			if(this.buffer != null) {
				String xml = new String(this.buffer.toByteArray());
				Logger.debug("XMLDeserializer", "RESPONSE RETRIEVED FROM SERVER -> ACCORDINGLY ALIGN THE FOLLOWING CLASS \"" +  objType.getCanonicalName() + "\" MEMBER DATA \n\n");
				Logger.debug("XMLDeserializer", xml + "\n\n");
			}
		}
		
		return fieldInfo;
	}
	
	/**
	 * isCollectionType - Collection type check method
	 *  
	 * @param type Type to be checked
	 * @return true - Collection/Map type
	 */
	private static boolean isCollectionType(Class<?> type) {
		// Map types count as collections too, so they are filled one item at a time through a
		// single-argument add method.
		return Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type);
	}
}
