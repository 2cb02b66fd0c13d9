/*
 * Builds the dictionary popup, which has a title, a close control, a progress indicator and a
 * WebView showing a local HTML page. The selected word is normalized, looked up in
 * DictionaryDatabase, and its definitions are parsed as JSON and passed to the page's render
 * function once the page finishes loading. OnDefinitionEvent posts on the event bus then change
 * currentWord and render again into the page that is already loaded. getDefView has to run before
 * loadWordDef or onEvent, because it sets webView and progressLayout.
 */
package com.talmelin.core.dictionary;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmelin.core.R;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.ReaderActionModeManager;
import com.talmelin.core.utils.JavascriptUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictionaryView {

	private Context context;
    private DictionaryDialog dialog;

	private LinearLayout progressLayout;
    private View rootView;
    private WebView webView;
    private DictionaryDatabase database;
	private String currentWord;

    public DictionaryView(Context c, DictionaryDialog dialog) {
        this.context = c;
        this.dialog = dialog;
        currentWord = ReaderActionModeManager.getInstance().getCurrentSelection();
        JSONArray wordDef = new JSONArray();
		database = new DictionaryDatabase(context,  DictionaryDatabase.DATABASE_NAME, null, 1);

        // The check is there because EventBus throws if the same subscriber is registered twice.
        if (!EventsManager.getEventBus().isRegistered(this))
            EventsManager.getEventBus().register(this);
    }

    public View getDefView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dictionary_container, null);
        EventsManager.registerWhileAttached(rootView, this);

        // Webview definition
        webView = rootView.findViewById(R.id.definition);
        webView.getSettings().setBuiltInZoomControls(false);
		webView.setInitialScale(100);

		// Title
		TextView title = rootView.findViewById(R.id.title);
		title.setText(LocalizationManager.getInstance().translateString("GT_DICTIONARY"));

		// Progress indicator
		progressLayout = rootView.findViewById(R.id.progress_layout);

		// Action bar
        View actionbar = rootView.findViewById(R.id.close_definition);
        actionbar.setOnClickListener(this::closeDialog);

        // This replaces the raw selection stored by the constructor with its normalized form.
        currentWord = normalizeWord(ReaderActionModeManager.getInstance().getCurrentSelection());
        loadWordDef();

        return rootView;
    }

	/**
	 * Each stored definition is parsed as a JSON object, and rows that fail to parse are logged
	 * and left out.
	 */
	protected JSONArray getDefinition() {
		ArrayList<String> definition = database.getDefinitions(currentWord);
		JSONArray wordDefinition = new JSONArray();
		for (String def : definition) {
			try {
				wordDefinition.put(new JSONObject(def));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return wordDefinition;
	}

	public void loadWordDef() {
		final JSONArray wordDefinitions = getDefinition();

		// Definitions are fetched before the page loads, then rendered and the progress indicator
		// hidden once the page has finished loading.
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				loadWordInWebView(wordDefinitions);
				progressLayout.setVisibility(View.GONE);
			}
		};

		// Exposes the bridge to the page's scripts as "App", and JavaScript is enabled before the
		// page loads.
		webView.addJavascriptInterface(new DictionaryWebInterface(webView), "App");
		webView.setWebViewClient(webViewClient);
		WebView.setWebContentsDebuggingEnabled(ConfigManager.getInstance().getConfigApp().screens.reader.features.debugWebView.getValue());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file:///android_asset/dictionary/dictionary.html");
	}

	protected void loadWordInWebView(JSONArray wordDef) {
		// Calls the page's render function with the current word and its definitions, and the
		// script's return value is ignored.
		final String jsCode = JavascriptUtils.getJavascriptMethodCode(true, "render", 0, currentWord, wordDef);
		webView.evaluateJavascript(jsCode, DictionaryView::onJavascriptResult);
	}

	/**
	 * Runs on the main thread because it updates views. The lookup is synchronous, so the progress
	 * indicator is shown and hidden within this one call.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(OnDefinitionEvent event) {
		progressLayout.setVisibility(View.VISIBLE);
		Definition definition = event.getDefinition();
		Log.i("DictionaryView", "Search for a new definition " + definition.getWord());
		currentWord = normalizeWord(definition.getWord());
		loadWordInWebView(getDefinition());
		progressLayout.setVisibility(View.GONE);
	}

	// Listeners
	private void closeDialog(View v) { dialog.dismiss(); }

	/**
	 * Keeps only the first space-separated token, lowercased. For example, " Chat noir" becomes
	 * "chat", and null becomes "".
	 */
	private String normalizeWord(String word) {
		if (word == null) return "";
		final String[] words = word.toLowerCase().trim().split(" ");
		return words.length > 0 ? words[0] : "";
	}

	private static void onJavascriptResult(String s) {
	}
}
