/*
 * Bundles the web view, content and exercise given to the constructor into one event object. The
 * fields have no setters, so they keep those references for the object's lifetime.
 */
package com.talmelin.core.events.content;

import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.models.userinputs.Exercise;
import com.talmelin.core.ui.reader.GtWebView;

public class SaveExerciseEvent {

	private GtWebView webView;
	private Content content;
	private Exercise exercise;

	public SaveExerciseEvent(GtWebView webView, Content content, Exercise exercise) {
		this.webView = webView;
		this.content = content;
		this.exercise = exercise;
	}

	public Content getContent() {
		return content;
	}

	public Exercise getExercise() {
		return exercise;
	}

	public GtWebView getWebView() {
		return webView;
	}
}
