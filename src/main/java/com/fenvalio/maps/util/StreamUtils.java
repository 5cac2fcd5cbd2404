/*
 * Reads a whole stream as UTF-8 text.
 */
package com.fenvalio.maps.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class StreamUtils {
	
	/**
	 * Lines are concatenated without their line breaks. Returns null on a read or decoding error,
	 * and leaves the stream open for the caller to close.
	 */
	public static String readStreamAsString(InputStream input) {
		try {
			BufferedInputStream bis = new BufferedInputStream(input);
			InputStreamReader isr = new InputStreamReader(bis, "utf-8");
			BufferedReader reader = new BufferedReader(isr);
			StringBuilder builder = new StringBuilder();
			
			for (;;) {
				String s = reader.readLine();
				if (s == null)
					break;
				builder.append(s);
			}
				
			return builder.toString();
        } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
        } catch (IOException e) {
	        e.printStackTrace();
        }
		
		return null;
	}
}
