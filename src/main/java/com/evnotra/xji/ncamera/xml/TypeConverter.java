package com.evnotra.xji.ncamera.xml;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 데이터의 타입을 변환하기 위한 유틸리티
 * 즉, 입력 문자열을 지정한 클래스 타입으로 변환한다
 * 
 */
public final class TypeConverter {
	/** Type Codes... */
	static private Map<Class<?>, Integer> typeCodes = new HashMap<Class<?>, Integer>();
	static {
		// The numbers only select a branch in convert. A type listed here counts as simple, so it
		// also needs a case there.
		typeCodes.put(String.class, 1);
		typeCodes.put(short.class, 2);
		typeCodes.put(int.class, 3);
		typeCodes.put(long.class, 4);
		typeCodes.put(char.class, 5);
		typeCodes.put(float.class, 6);
		typeCodes.put(double.class, 7);
		typeCodes.put(boolean.class, 8);
		typeCodes.put(Date.class, 9);
	}
	
	/**
	 * Check whether given class is simple type?
	 * 
	 * @param type Class type
	 * @return	true - Simple type
	 */
	public static boolean isSimpleType(Class<?> type) {
		return typeCodes.containsKey(type);
	}
	
	/**
	 * Converts a given string the data into specific type.
	 * 
	 * @param data Text to convert
	 * @param type Target type
	 * @return Converted value, or null if the type is not supported
	 */
	public static Object convert(String data, Class<?> type) {
		Object value = null;
		if (typeCodes.containsKey(type)) {
			switch(typeCodes.get(type)) {
			case 1: value = data; break;
			// The numeric parses throw NumberFormatException on null, empty or out-of-range text,
			// for example "70000" as a short.
			case 2: value = Short.parseShort(data); break;
			case 3: value = Integer.parseInt(data); break;
			case 4: value = Long.parseLong(data); break;
			// Only the first character is kept. Null or empty text gives the null character
			// instead of throwing.
			case 5: value = (data != null && data.length() > 0) ? data.charAt(0) : '\0'; break;
			case 6: value = Float.parseFloat(data); break;
			case 7: value = Double.parseDouble(data); break;
			case 8: value = Boolean.parseBoolean(data); break;
			case 9: value = new Date(Date.parse(data)); break;
			}
		}
		return value;
	}
}
