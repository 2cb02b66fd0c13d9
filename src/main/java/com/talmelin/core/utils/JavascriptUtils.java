/*
 * Builds JavaScript source text for WebViews: format templates with %s slots, call expressions
 * from typed arguments, javascript: URLs, and script and style snippets. A static map pairs a
 * ValueCallback with a parameter, so the callback can look it up when its result arrives. Entries
 * stay until removeValueCallback is called.
 */
package com.talmelin.core.utils;

import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class JavascriptUtils
{
	/**
	 * Holds strong references to its keys, so each callback and its parameter stay reachable until
	 * removed. A plain HashMap with no locking.
	 */
	private static HashMap<ValueCallback<String>, Object> valueCallbackParams = new HashMap<>();

	public static final String TOOLBAR_INIT = "ToggleTopBar.init();";
	/**
	 * For String.format: the first slot lands inside quotes, the second is inserted as raw
	 * JavaScript.
	 */
	public static final String HILITOR_SEARCH = "hilitor.apply('%s',true,%s);";
	public static final String HILITOR_UNDO_SEARCH = "hilitor.remove();";
	public static final String HILITOR_INIT = "hilitor = new Hilitor('gt','',[\"%s\"]);hilitor.setMatchType('open');";
	public static final String UTILS_ANCHORS_POSITIONS = "getAnchorsPositions(%s, %s)";
	/**
	 * It contains a top-level return, so it only runs inside a function body, such as the wrapper
	 * built by getUrlToLoadFromJavascriptCode.
	 */
	public static final String SELECT_ALL = "var range, selection; var doc = document.body; selection = window.getSelection(); range = document.createRange();  range.selectNodeContents(doc); selection.removeAllRanges(); selection.addRange(range); return GtRangy.highlight(\"fake\",false,'rgba(0,0,0,0)');";

	/**
	 * These are bare function names without parentheses, suited to the method argument of
	 * getJavascriptMethod or getJavascriptMethodCode.
	 */
	public static final String RANGY_HIGHLIGHT = "GtRangy.highlight";
	public static final String RANGY_HIGHLIGHT_INIT = "GtRangy.init";
	public static final String RANGY_HIGHLIGHT_DELETE = "GtRangy.unlight('%s')";
	public static final String RANGY_HIGHLIGHT_SETCOLOR = "GtRangy.setColor";
	public static final String RANGY_GET_HIGHLIGHT_POSITIONS = "GtRangy.getHighlightPosition('%s')";
	public static final String RANGY_HIGHLIGHT_MULTIPLE = "GtRangy.highlightMultiple";

	public static final String GT_PDF_INIT = "GtPdfJS.init()";
	public static final String GT_PDF_VIEWPORT = "var viewport = document.querySelector('meta[name=\"viewport\"]'); viewport.content = viewport.content.replace(', maximum-scale=1', '');";
	/**
	 * Both slots share one quoted argument, separated by a space.
	 */
	public static final String GT_PDF_SET_WATERMARK = "GtPdfJS.setWatermark('%s %s');";
	public static final String RESTORE_EXERCISE = "window.setExercise";

	public static void addValueCallback(ValueCallback<String> callback, Object param)
	{
		valueCallbackParams.put(callback, param);
	}

	public static Object getValueCallbackParams(ValueCallback<String> callback)
	{
		return valueCallbackParams.get(callback);
	}

	public static void removeValueCallback(ValueCallback<String> callback)
	{
		valueCallbackParams.remove(callback);
	}

	private static String quote(String string)
	{
		// Backslashes, quote characters and line breaks are escaped so the argument stays inside
		// the JS string.
		return "'" + string.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r") + "'";
	}

	/**
	 * The javascript: prefix makes the result loadable as a URL.
	 */
	public static String getJavascriptMethod(boolean quoteStrings, String method, Object... args)
	{
		return "javascript:" + getJavascriptMethodCode(quoteStrings, method, args);
	}

	public static String getUrlToLoadFromJavascriptCode(String code)
	{
		// The immediately invoked function lets the code use return and local variables without
		// leaking them to the page.
		return "javascript:(function() { " + code + "})();";
	}

	/**
	 * For example, (true, "f", "a'b", 3, null) produces f('a\'b',3,null);. With quoteStrings
	 * false, strings go in raw, so they can carry JavaScript expressions. JSON values use their
	 * toString text.
	 */
	public static String getJavascriptMethodCode(boolean quoteStrings, String method, Object... args)
	{
		String html = method + "(";
		int length = args.length;
		for (int i = 0; i < length; i++)
		{
			Object arg = args[i];
			if (arg instanceof String)
			{
				html += quoteStrings ? quote((String)arg) : arg;
			}
			else if ((arg instanceof Integer) || (arg instanceof Long) || (arg instanceof Float) || (arg instanceof Double))
			{
				html += arg;
			}
			else if (arg instanceof Boolean)
			{
				html += arg;
			}
			else if (arg instanceof JSONArray || arg instanceof JSONObject)
			{
				html += arg;
			}
			else if (arg == null)
			{
				Log.w("JavascriptUtils", "Warning calling " + method + " js method : null argument " + i);
				html += "null";
			}
			else
			{
				Log.e("JavascriptUtils", "getJavascriptMethod error: '" + arg + "' -> Wrong type of argument");
				// An unsupported type becomes an empty string literal, so the call keeps its
				// argument count.
				html += "''";
			}
			// No comma follows the last argument. Zero arguments give "f();".
			if (i != length - 1)
				html += ",";
		}
		html += ");";
		return html;
	}

	public static void executeCode(WebView view, String code, ValueCallback<String> response)
	{
		// Inside evaluated code the "javascript:" prefix parses as a statement label, so the code
		// still runs.
		view.evaluateJavascript("javascript:" + code, response);
	}

	public static String includeJavascriptCode(String url, String code)
	{
		// The url argument becomes the inline text of the new script element, not its src. The
		// code is appended after the insertion.
		String result = "var script=document.createElement('script');";
		result += "var scriptContent=document.createTextNode('" + url + "');";
		result += "script.appendChild(scriptContent);";
		result += "script.type='text/javascript';";
		result += "document.getElementsByTagName('head').item(0).appendChild(script);";
		result += code;
		return result;
	}

	public static String createScriptTagFromSrc(String src)
	{
		// Locale.US keeps the formatting independent of the device locale.
		return String.format(Locale.US, "<script type=\"text/javascript\" src=\"%s\" ></script>", src);
	}

	public static String createCSSStyle(String tag, String style)
	{
		// For example, ("body", "color:red") gives "body {color:red}".
		return tag + " {" + style + "}";
	}
}
