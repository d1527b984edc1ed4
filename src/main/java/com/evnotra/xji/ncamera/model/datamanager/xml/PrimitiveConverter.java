package com.evnotra.xji.ncamera.model.datamanager.xml;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class PrimitiveConverter {

	private static Map<Class<?>, Integer> TYPE_CODES = new HashMap<Class<?>, Integer>();

	static {
		TYPE_CODES.put(String.class, 1);
		TYPE_CODES.put(short.class, 2);
		TYPE_CODES.put(int.class, 3);
		TYPE_CODES.put(long.class, 4);
		TYPE_CODES.put(char.class, 5);
		TYPE_CODES.put(float.class, 6);
		TYPE_CODES.put(double.class, 7);
		TYPE_CODES.put(boolean.class, 8);
		TYPE_CODES.put(Date.class, 9);
	}

	public static boolean isPrimitive(Class<?> type) {
		return TYPE_CODES.containsKey(type);
	}

	public static Object parseValue(String txt, Class<?> type) {
		Object result = null;
		if (TYPE_CODES.containsKey(type)) {
			switch (TYPE_CODES.get(type).intValue()) {
			case 1:
				result = txt;
				break;
			case 2:
				result = Short.parseShort(txt);
				break;
			case 3:
				try {
					result = Integer.parseInt(txt);
				} catch (NumberFormatException e) {
					result = 0;
				}
				break;
			case 4:
				result = Long.parseLong(txt);
				break;
			case 5:
				if (txt != null && txt.length() > 0) {
					result = txt.charAt(0);
				} else {
					result = Character.valueOf('\u0000');
				}
				break;
			case 6:
				result = Float.parseFloat(txt);
				break;
			case 7:
				try {
					result = Double.parseDouble(txt);
				} catch (NumberFormatException e) {
					result = 0d;
				}
				break;
			case 8:
				result = Boolean.parseBoolean(txt);
				break;
			case 9:
				result = new Date(Date.parse(txt));
				break;

			}
		}

		return result;
	}

}
