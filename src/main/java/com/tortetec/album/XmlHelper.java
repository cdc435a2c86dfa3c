package com.tortetec.album;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class XmlHelper {

	private static XmlHelper instance;

	public static synchronized XmlHelper getInstance() {
		if (instance == null) {
			instance = new XmlHelper();
		}
		return instance;
	}

	/**
	 * Finds the first element named rootTag and copies the text of each of its leaf child
	 * elements into the String field of the same name (case ignored). Null when xml is null,
	 * not well formed or has no such element.
	 */
	public <T> T getObject(Class<T> cls, String xml, String rootTag) {
		if (xml == null) {
			return null;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			T obj = null;
			int depth = 0;
			String child = null;
			StringBuilder text = new StringBuilder();
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					if (obj == null) {
						if (parser.getName().equals(rootTag)) {
							Constructor<T> constructor = cls.getDeclaredConstructor();
							constructor.setAccessible(true);
							obj = constructor.newInstance();
							depth = parser.getDepth();
						}
					} else if (parser.getDepth() == depth + 1) {
						child = parser.getName();
						text.setLength(0);
					} else {
						// the child has children of its own: not a value
						child = null;
					}
				} else if (event == XmlPullParser.TEXT && child != null) {
					text.append(parser.getText());
				} else if (event == XmlPullParser.END_TAG && obj != null) {
					if (child != null) {
						setField(obj, child, text.toString().trim());
						child = null;
					}
					if (parser.getDepth() == depth) {
						return obj;
					}
				}
			}
			// no such element, or it never closed: the answer was cut off
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	private static void setField(Object obj, String name, String value) throws IllegalAccessException {
		for (Field field : obj.getClass().getDeclaredFields()) {
			if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())
					&& field.getName().equalsIgnoreCase(name)) {
				field.setAccessible(true);
				field.set(obj, value);
			}
		}
	}
}
