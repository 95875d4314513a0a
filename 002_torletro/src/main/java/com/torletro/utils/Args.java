package com.torletro.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named arguments of a template, kept in the order they were put.
 */
public class Args extends LinkedHashMap<String, String> {
	private static final long serialVersionUID = 1L;

	/**
	 * The pairs as key=value joined by '&', values URL-encoded; a null value is left empty.
	 */
	public String encode() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> arg : entrySet()) {
			// The separator goes before every pair but the first, so there is no leading or
			// trailing '&'.
			if (sb.length() > 0) sb.append("&");
			sb.append(arg.getKey()).append("=");
			// A null value gives "key=" with nothing after it; keys are appended as they are, not
			// encoded.
			if (arg.getValue() != null) sb.append(URLEncoder.encode(arg.getValue(), StandardCharsets.UTF_8));
		}
		return sb.toString();
	}
}
