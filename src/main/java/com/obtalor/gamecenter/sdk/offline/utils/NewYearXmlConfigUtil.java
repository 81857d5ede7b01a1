/*
 * Parses the New Year activity XML from a stream in a single pull-parser pass and fills three
 * collections. The getters return those same collection objects, not copies. Each charge and prop
 * tag adds an entry in document order, and each signIn tag is stored under its day number. A parse
 * error stops reading but keeps whatever was already added. The stream is closed in every case.
 */
package com.obtalor.gamecenter.sdk.offline.utils;

import android.util.Xml;

import com.obtalor.gamecenter.sdk.offline.models.NewYearChargePoint;
import com.obtalor.gamecenter.sdk.offline.models.NewYearProp;
import com.obtalor.gamecenter.sdk.offline.models.NewYearSignIn;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析新年活动配置 new_year_activity.xml：
 * &lt;charge chargeIcon chargePoint/&gt;、&lt;signIn day signIcon signAward/&gt;、&lt;prop propIcon propConsume propAward/&gt;
 */
public class NewYearXmlConfigUtil {
	private ArrayList<NewYearChargePoint> chargeList = new ArrayList<NewYearChargePoint>();
	/**
	 * Keyed by the day attribute; a later signIn tag with the same day replaces the earlier entry.
	 */
	private HashMap<Integer, NewYearSignIn> signMap = new HashMap<Integer, NewYearSignIn>();
	private ArrayList<NewYearProp> propList = new ArrayList<NewYearProp>();

	/**
	 * Calling init a second time adds to the existing collections instead of replacing them.
	 */
	public void init(InputStream in) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// Only start tags are handled, and nesting is ignored, so a matching tag counts at any
			// depth.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if ("charge".equals(name)) {
					chargeList.add(new NewYearChargePoint(parser.getAttributeValue(null, "chargeIcon"),
							parser.getAttributeValue(null, "chargePoint")));
				} else if ("signIn".equals(name)) {
					// A missing or non-numeric day attribute makes parseInt throw, which ends
					// parsing at this tag; earlier entries are kept.
					signMap.put(Integer.parseInt(parser.getAttributeValue(null, "day")),
							new NewYearSignIn(parser.getAttributeValue(null, "signIcon"),
									parser.getAttributeValue(null, "signAward")));
				} else if ("prop".equals(name)) {
					propList.add(new NewYearProp(parser.getAttributeValue(null, "propIcon"),
							parser.getAttributeValue(null, "propConsume"),
							parser.getAttributeValue(null, "propAward")));
				}
			}
		} catch (Exception e) {
			// Errors are only logged; the caller sees whatever was parsed before the failure.
			Log.printStackTrace(e);
		} finally {
			try {
				// Runs after both success and failure, so the caller must not reuse the stream
				// after init.
				in.close();
			} catch (Exception e) {
				Log.printStackTrace(e);
			}
		}
	}

	public ArrayList<NewYearChargePoint> getChargeList() {
		return chargeList;
	}

	public HashMap<Integer, NewYearSignIn> getSignMap() {
		return signMap;
	}

	public ArrayList<NewYearProp> getPropList() {
		return propList;
	}
}
