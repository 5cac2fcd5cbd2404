/*
 * Downloads an HTML page and turns the rows of its last table into a map from each row's first
 * cell text to its last cell text.
 */
package com.branezo.tourist.util;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * JSoupUtil 用于提供处理JSoup相关业务的工具方法。
 * 
 */
public class JSoupUtil
{

	public static Map<String, String> findAreaCode(String actionUrl) throws Exception
	{

		// A blocking network request; its failures propagate to the caller as exceptions.
		Document doc = Jsoup.connect(actionUrl).get();
		Element element = doc.body();

		Elements elements = element.select("table");
		// If the page has no table, last() returns null and this line throws; a page without an
		// img throws below for the same reason.
		Elements trs = elements.last().select("tr");

		Elements imgElements = element.select("img");
		Element imge = imgElements.first();
		System.out.println(imge.toString());

		Map<String, String> map = new HashMap<String, String>(10);
		for (int i = 0; i < trs.size(); i++)
		{
			Elements tds = trs.get(i).select("td");
			// A one-cell row maps its text to itself. If two rows share a first-cell text, the
			// later row's value is kept.
			String ftext = tds.first().text();
			String ltext = tds.last().text();
			map.put(ftext, ltext);
		}

		return map;
	}

}
