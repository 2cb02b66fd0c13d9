package com.talmelin.core.ui.reader;

/**
 * Class that represent a parsed html content that could be dropped between javascript
 * and TalmeLin information.
 */
public class ContentSelection
{
	public String text;
	public int    start;

	/**
	 * Newlines become spaces so the text reads as one line.
	 */
	public String getText() {
		return text.replaceAll("\n", " ");
	}
}
