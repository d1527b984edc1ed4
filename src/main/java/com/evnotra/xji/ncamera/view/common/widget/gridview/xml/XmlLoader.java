/*
 * Builds a tree of XmlElement beans from layout XML, read from a raw resource or a string, using
 * an XmlPullParser. Each start tag is matched by simple class name against six bean classes. A
 * match is created by reflection, given the Resources, and passed every attribute through a String
 * setter whose name comes from the attribute name. Nested beans are added to their parent, and the
 * root bean is returned. Pull-parser errors are logged and give null, and a failing setter is
 * logged and skipped.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview.xml;

import android.content.res.Resources;

import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GBoarder;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GButton;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GPolygon;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GPosition;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GRootView;
import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean.GView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlLoader {
	private static final String TAG = XmlLoader.class.getSimpleName();

	
	static public XmlElement deserialize(Resources resources, int resourceId) {
		InputStream is = resources.openRawResource(resourceId);
		// convertStreamToString already closes the stream in its finally block, and if this second
		// close throws, null is returned without parsing.
		String content = convertStreamToString(is);
		try {
			is.close();
		} catch (IOException e) {
			Logger.error(TAG, e.getMessage());
			return null;
		}
		
		return deserialize(resources, content);
	}
	
	static public XmlElement deserialize(Resources resources, String value){
		XmlElement xmlbean = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// A namespace-aware parser makes getName() return the local name without a prefix.
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			StringReader input = new StringReader(value);
			parser.setInput(input);
			xmlbean = xmlDecode(resources, parser);
		} catch (XmlPullParserException e) {
			Logger.error(TAG, "deserialize err : " + e.getMessage());
		}
		return xmlbean;
	}
	
	static private XmlElement xmlDecode(Resources resources, XmlPullParser parser) throws XmlPullParserException {

		int eventType = parser.getEventType();
		XmlElement object = null;
		// Tag names must equal these simple class names exactly, for example <GView>.
		Class<?> mClass[] = {GBoarder.class, GButton.class, GPolygon.class, GPosition.class, GRootView.class, GView.class};
		while (eventType != XmlPullParser.END_DOCUMENT) {

			try {
				switch (eventType) {

						case XmlPullParser.START_DOCUMENT:
							parser.next();
							break;

						case XmlPullParser.START_TAG:
							object = xmlElementDecode(resources, parser, object, mClass);
							break;

						case XmlPullParser.END_TAG:
							parser.next();
							break;
							
						default:
							parser.next();
					
				}
				eventType = parser.getEventType();
			} catch (IOException e) {
				Logger.error(TAG, "err : " + e.toString());
				break;
			}
			

		}
		return object;
		 
	}

	/**
	 * Recursive descent over one level: it consumes consecutive sibling elements and text, then
	 * returns at the first other event, which is the parent's END_TAG or END_DOCUMENT, leaving the
	 * parser on it. It returns the last matched sibling.
	 */
	static private XmlElement xmlElementDecode(Resources resources, XmlPullParser parser, XmlElement parent, Class<?> mClass[]) throws IOException, XmlPullParserException {

		int eventType = parser.getEventType();
		XmlElement o = null;

		System.currentTimeMillis();
		while (true) {

			switch (eventType) {
					
					case XmlPullParser.START_TAG:
						
						XmlElement current = null;
						for(Class<?> c : mClass){
							String name = c.getSimpleName();
							if(name.equals(parser.getName())){
								current = (XmlElement) xmlAttributeDecode(resources, c, parser);
							}
						}
						if(current != null){
							o = current;
						}
						// An unmatched tag leaves current null, so it is not attached, and its
						// children get a null parent and are dropped as well.
						if(parent != null && current != null){
							parent.addElement(current);
						}
						// Moves inside the element. The recursive call returns positioned on this
						// element's end tag, and its result is ignored because children are
						// already attached through addElement.
						parser.next();
						xmlElementDecode(resources, parser, current, mClass);
						// step past the end tag of this element
						parser.next();
						break;

					case XmlPullParser.TEXT:
						parser.next();
						break;

					default:
						return o;
					
				}

			eventType = parser.getEventType();

		}

	}

	/**
	 * An InstantiationException returns null, so the tag is treated as unmatched. An
	 * IllegalAccessException from setResources returns the bean without any attributes applied.
	 */
	private static Object xmlAttributeDecode(Resources resources, Class<?> classZ, XmlPullParser xmlPullParser) {

		int attributeCount = xmlPullParser.getAttributeCount();
		Object o = null;
		try {
			o = classZ.newInstance();
			try {
				Method m = o.getClass().getMethod("setResources", Resources.class);
				m.invoke(o, resources);
			} catch (NoSuchMethodException e) {
				Logger.warn(TAG, e.toString());
			} catch (IllegalArgumentException e) {
				Logger.warn(TAG, e.toString());
			} catch (InvocationTargetException e) {
				Logger.warn(TAG, e.toString());
			}
			for (int count = 0; count < attributeCount; count++) {

				String value = xmlPullParser.getAttributeName(count);
				String s = xmlPullParser.getAttributeValue(count);

				if (value != null && s != null) {
					// Maps the attribute name to a setter name, for example "border_width" becomes
					// "setBorderWidth".
					value = getMethodName(value);
					try {
						// The setter must be public and take a single String, and the raw
						// attribute text is passed to it.
						Method m = o.getClass().getMethod(value, String.class);
						m.invoke(o, s);
					} catch (NoSuchMethodException e) {
						Logger.warn(TAG, e.toString());
					} catch (IllegalArgumentException e) {
						Logger.warn(TAG, e.toString());
					} catch (IllegalAccessException e) {
						Logger.warn(TAG, e.toString());
					} catch (InvocationTargetException e) {
						Logger.warn(TAG, e.toString());
					}

				}
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return o;
	}
	
	private static String getMethodName(String name) {
		String[] ss = name.split("_");
		name = "set";
		for (String s : ss) {
			// A name with an empty segment, such as a doubled underscore, throws
			// StringIndexOutOfBoundsException, and nothing here catches it.
			name += s.substring(0, 1).toUpperCase() + s.substring(1);
		}
		return name;
	}
	
	/**
	 * 将流 转化成String字符串
	 * */
	private static String convertStreamToString(InputStream is) {

		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Every line, including the last, is ended with "\n", so line endings become "\n".
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			Logger.error(TAG, e.getMessage());
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Logger.error(TAG, e.getMessage());
			}
		}
		return sb.toString();
	}
}
