/*
 * Builds an object tree from an XML stream by reflection: deserialize makes a pull parser,
 * readRoot instantiates the root class at the first start tag, and readElements walks the child
 * elements, recursing into nested objects and collection items. For each child tag,
 * createDescriptor maps the tag name to a declared field and its set or add method, and the
 * field's type decides whether the text is converted by PrimitiveConverter, a new object is filled
 * recursively, or the element is skipped. A stack of TagEntry records the class and closing tag of
 * each open element; each readElements call reads the top entry and pops it after its loop ends.
 * Target classes need a no-argument constructor.
 */
package com.evnotra.xji.ncamera.model.datamanager.xml;

import android.util.Xml;

import com.evnotra.xji.ncamera.common.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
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

public final class XmlDeserializer {

	private static final XmlDeserializer INSTANCE = new XmlDeserializer();

	/**
	 * Tag names matching this can be used directly as field names; others need an XmlName mapping.
	 */
	private static final Pattern NAME_PATTERN = Pattern.compile("^[a-zA-Z_][_a-zA-Z0-9]*$");

	/**
	 * Java keywords that match NAME_PATTERN but cannot be field names, so such tags are also
	 * resolved through XmlName.
	 */
	private static final Set<String> RESERVED_WORDS = new HashSet<String>();

	/**
	 * Caches of derived accessor names keyed by field name only, so the same field name in
	 * different classes shares one entry; getterNames is never filled here.
	 */
	private Map<String, String> getterNames = new HashMap<String, String>();
	private Map<String, String> setterNames = new HashMap<String, String>();
	private Map<String, String> adderNames = new HashMap<String, String>();

	static {
		RESERVED_WORDS.add("do");
		RESERVED_WORDS.add("default");
	}

	private XmlDeserializer() {
	}

	/**
	 * Returns null if parsing or instantiation fails anywhere, since every Throwable is caught and
	 * only printed.
	 */
	public final <T> T deserialize(InputStream src, Class<T> clazz) {
		T result = null;

		Logger.debug("XMLDeserializer", "deserialize !!!!");
		XmlPullParser parser = Xml.newPullParser();
		try {
			// A null encoding lets the parser detect it from the stream.
			parser.setInput(src, null);
			result = readRoot(parser, clazz);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return result;
	}

	private <T> T readRoot(XmlPullParser parser, Class<T> rootClass) {
		Logger.debug("XMLDeserializer", "deserialize 2 !!!!");
		T rootObject = null;
		Stack<TagEntry> tagStack = new Stack<TagEntry>();

		try {
			int evtType = parser.next();
			Logger.debug("XMLDeserializer", "evtType : " + evtType);
			// Only the first start tag matters: its name becomes the closing tag for the root
			// entry, and the method returns as soon as that element is read; with a null rootClass
			// the loop runs to the end of the document and returns null.
			for (; evtType != XmlPullParser.END_DOCUMENT; evtType = parser.next()) {
				if (evtType == XmlPullParser.START_TAG) {
					String tagName = parser.getName();
					Logger.debug("XMLDeserializer", "name : " + tagName);
					if (rootClass != null) {
						tagStack.push(new TagEntry(rootClass, tagName));

						rootObject = rootClass.newInstance();
						readElements(rootObject, parser, tagStack);
						return rootObject;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			rootObject = null;
		}

		return rootObject;
	}

	/**
	 * Fills node from the events after its start tag until the end tag named by the top stack
	 * entry, whose class supplies the fields to match. Callers push the entry first and this
	 * method pops it, so the stack depth follows element nesting.
	 */
	@SuppressWarnings("unchecked")
	private void readElements(final Object node, XmlPullParser parser, Stack<TagEntry> tagStackInput)
			throws IOException, XmlPullParserException {
		int evtType = parser.next();

		TagEntry tag = tagStackInput.peek();
		Class<?> dtoClass = tag.getType();

		// Skips whitespace text between the start tag and its first child.
		if (evtType == XmlPullParser.TEXT) {
			evtType = parser.next();
		}

		// A wrapping "result" element is stepped over, so its children are read as members of
		// node.
		if (parser.getName().equals("result")) {
			evtType = parser.next();
		}

		while (evtType != XmlPullParser.END_DOCUMENT) {
			if (evtType == XmlPullParser.TEXT) {
				parser.getText();
				evtType = parser.next();
			}

			// 1.stop at the end tag of the current element
			if (evtType == XmlPullParser.END_TAG && tag.getTagName().equals(parser.getName())) {
				break;
			}

			if (evtType == XmlPullParser.START_TAG) {
				String tagName = parser.getName();
				Logger.debug("XMLDeserializer", "START_TAG name : " + tagName);
				// A "response" tag is also stepped over without its own entry, so its children
				// land in the current object and its end tag, not matching, is ignored.
				if (tagName.equals("response")) {
					evtType = parser.next();
					continue;
				}

				PropertyInfo proInfo = createDescriptor(dtoClass, tagName);
				if (proInfo == null) {
					return;
				}
				ValueKind valueKind = proInfo.getKind();

				// 2.the value is a pseudo primitive
				if (valueKind.equals(ValueKind.PSEUDOPRMIMITIVE)) {
					// nextText consumes through this element's end tag, so the loop never sees
					// that end tag.
					String value = parser.nextText();
					Logger.debug("XMLDeserializer", "PSEUDOPRMIMITIVE value : " + value);
					try {
						Object obj = PrimitiveConverter.parseValue(value, proInfo.getType());
						setValue(node, proInfo, obj);
					} catch (Throwable error) {
						Logger.error("For Test", "Throwable=" + error.getMessage());
						error.printStackTrace();
					}
				} else
				// 3.the value is an item of a collection
				if (valueKind.equals(ValueKind.COLLECTION)) {
					Logger.debug("XMLDeserializer", "COLLECTION value : " + valueKind.name());
					Field field = proInfo.getField();

					if (field == null) {
						return;
					}
					// Without a CollectionItem annotation the item class is unknown and the
					// element is not read here.
					CollectionItem item = field.getAnnotation(CollectionItem.class);

					if (item != null) {
						Object collValue = null;
						Class<?> collType = item.type();
						// Items whose class PrimitiveConverter handles are parsed from the element
						// text; for example List<String> items annotated with String.class become
						// each tag's text.
						if (PrimitiveConverter.isPrimitive(collType)) {
							String collValueStr = parser.nextText();
							try {
								collValue = PrimitiveConverter.parseValue(collValueStr, collType);
							} catch (Throwable error) {
								error.printStackTrace();
								collValue = null;
							}
						} else {
							// Other item classes get their own stack entry so the recursive call
							// stops at this item's end tag.
							tagStackInput.push(new TagEntry(collType, tagName));
							try {
								collValue = collType.newInstance();
								readElements(collValue, parser, tagStackInput);
								addValue(node, proInfo, collValue);

								// Clearing collValue stops the shared add below from adding the
								// same item a second time.
								collValue = null;
							} catch (Throwable t) {
								t.printStackTrace();
								collValue = null;
							}
						}

						if (collValue != null) {
							try {
								addValue(node, proInfo, collValue);
							} catch (Throwable error) {
								error.printStackTrace();
							}
						}
					}
				} else
				// 4.the value is a composite object
				if (valueKind.equals(ValueKind.COMPOSITE)) {
					Logger.debug("XMLDeserializer", "COMPOSITE : ");
					Class<?> nestedType = proInfo.getType();
					tagStackInput.push(new TagEntry(nestedType, tagName));

					if (nestedType == null) {
						return;
					}
					try {
						// The new object is attached to node before its children are read, so node
						// holds it even if reading stops partway.
						Object nestedValue = nestedType.newInstance();
						setValue(node, proInfo, nestedValue);

						readElements(nestedValue, parser, tagStackInput);
					} catch (Throwable error) {
						error.printStackTrace();
					}

				} else
				// 5.the value is not defined, skip it
				if (valueKind.equals(ValueKind.NOTDEFINED)) {
					Logger.debug("XMLDeserializer", "NOTDEFINED : ");
					// Elements with no usable field or accessor are consumed with all their
					// content so their children are not matched against node.
					skipElement(parser, tagName);
				}
			}

			evtType = parser.next();
		}

		// Pops the entry the caller pushed for this element.
		tagStackInput.pop();
	}

	/**
	 * Advances the parser to the end tag that closes an element whose start tag was just read,
	 * counting only nested elements with the same name; an immediately following end tag (an empty
	 * element) finishes at once.
	 */
	private static void skipElement(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
		int level = 0;
		boolean finished = false;
		// test if a /name already finished
		if (parser.next() == XmlPullParser.END_TAG && parser.getName().equals(tagName)) {
			finished = true;
		}
		while (!finished) {
			int evtType = parser.next();
			// level tracks same-named nesting, e.g. a b inside b raises it to 1, and its end tag
			// drops it back to 0 before the outer end tag finishes the skip.
			if (level == 0 && evtType == XmlPullParser.END_TAG && parser.getName().equals(tagName)) {
				finished = true;
			} else if (evtType == XmlPullParser.START_TAG && parser.getName().equals(tagName)) {
				level++;
			} else if (evtType == XmlPullParser.END_TAG && parser.getName().equals(tagName)) {
				level--;
			}
		}
	}

	/**
	 * Does nothing when no adder was resolved; the item is then dropped.
	 */
	private static void addValue(final Object node, PropertyInfo property, Object value)
			throws IllegalAccessException, InvocationTargetException {
		Method adder = property.getAdder();

		if (adder != null) {
			adder.invoke(node, value);
		}
	}

	/**
	 * Null values, such as unparsed text, leave the field untouched instead of invoking the
	 * setter.
	 */
	private static void setValue(final Object node, PropertyInfo property, Object value)
			throws IllegalAccessException, InvocationTargetException {

		if (value == null)
			return;
		Method setter = property.getSetter();
		if (setter != null) {
			setter.invoke(node, value);
		}
	}

	/**
	 * Never returns null; any lookup failure leaves the kind NOTDEFINED so readElements skips the
	 * element.
	 */
	private PropertyInfo createDescriptor(Class<?> dtoClass, String elementName) {
		PropertyInfo result = new PropertyInfo();
		result.setXmlName(elementName);

		result.setKind(ValueKind.NOTDEFINED);

		// Check the element name to see if it's a java identifier...
		// Check if it starts with a letter or an underscore, then contains only
		// letters, digits, and underscores.
		String name = elementName;
		// For example, tag user-id fails the pattern, so a field annotated with XmlName name
		// user-id, say userId, supplies the name; if none matches, name stays null.
		if (!NAME_PATTERN.matcher(elementName).matches() || RESERVED_WORDS.contains(elementName)) {
			// try to find a name
			Field[] fields = dtoClass.getDeclaredFields();

			name = null;
			for (Field field : fields) {
				XmlName fldName = field.getAnnotation(XmlName.class);

				if (fldName != null && elementName.equals(fldName.name())) {
					name = field.getName();
					break;
				}
			}
		}

		// If the name is not a java identifier, we've done our best and give up.
		if (name != null) {
			result.setFieldName(name);
			try {
				// getDeclaredField and getDeclaredMethod see only members declared in dtoClass
				// itself, not inherited ones, and throw when absent, which is caught below.
				Field field = dtoClass.getDeclaredField(name);
				Method method = null;

				if (field != null) {
					Class<?> fldType = field.getType();
					result.setType(fldType);
					result.setField(field);

					// Collection and Map fields are filled one item at a time through an add
					// method rather than replaced by a setter.
					if (isCollection(fldType)) {
						String addName = null;
						if (adderNames.containsKey(name)) {
							addName = adderNames.get(name);
						} else {
							// For example, field photos yields addPhotos.
							addName = "add" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
							adderNames.put(name, addName);
						}

						// With no CollectionItem annotation the adder must take Object exactly,
						// because getDeclaredMethod matches parameter types exactly.
						Class<?> paramType = Object.class;

						CollectionItem item = field.getAnnotation(CollectionItem.class);
						if (item != null) {
							paramType = item.type();
						}

						method = dtoClass.getDeclaredMethod(addName, paramType);
						result.setAdder(method);
					} else {
						String setName = null;

						if (setterNames.containsKey(name)) {
							setName = setterNames.get(name);
						} else {
							// For example, field title of type String yields setTitle(String).
							setName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
							setterNames.put(name, setName);
						}

						method = dtoClass.getDeclaredMethod(setName, fldType);

						result.setSetter(method);
					}

					// The kind follows the field type only once an accessor exists; a String field
					// becomes PSEUDOPRMIMITIVE, a List COLLECTION, any other class COMPOSITE.
					if (method != null) {
						if (PrimitiveConverter.isPrimitive(fldType)) {
							result.setKind(ValueKind.PSEUDOPRMIMITIVE);
						} else {
							if (isCollection(fldType)) {
								result.setKind(ValueKind.COLLECTION);
							} else {
								result.setKind(ValueKind.COMPOSITE);
							}
						}
					}

				}
			} catch (Exception error) {
				// A missing field or method lands here and keeps the kind NOTDEFINED.
				error.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Map counts as a collection, so Map fields also use an adder taking one item.
	 */
	private static boolean isCollection(Class<?> type) {
		return Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type);
	}

	/**
	 * Returns the single shared instance, whose name caches persist across calls.
	 */
	public static XmlDeserializer getInstance() {
		Logger.debug("XMLDeserializer", "getInstance()");
		return INSTANCE;
	}

}
