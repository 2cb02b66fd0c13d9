/*
 * Writes each analytics callback it receives to the Android debug log under the tag
 * GlobalEngineAnalytics, usually as the callback name followed by the event serialized to JSON. No
 * state is kept apart from the shared Gson instance, so callbacks can arrive in any order.
 * isInitialized always reports true, and onClose, recordException and log do nothing.
 */
package com.talmelin.core.analytics.engines;

import android.util.Log;

import com.google.gson.Gson;
import com.talmelin.core.analytics.AnalyticsEngine;
import com.talmelin.core.analytics.IAnalyticsEngine;
import com.talmelin.core.analytics.events.AnalyticsEventCloseBook;
import com.talmelin.core.analytics.events.AnalyticsEventCloseExercise;
import com.talmelin.core.analytics.events.AnalyticsEventClosePage;
import com.talmelin.core.analytics.events.AnalyticsEventListen;
import com.talmelin.core.analytics.events.AnalyticsEventOpenBook;
import com.talmelin.core.analytics.events.AnalyticsEventOpenExercise;
import com.talmelin.core.analytics.events.AnalyticsEventOpenPage;
import com.talmelin.core.analytics.events.AnalyticsEventSearch;
import com.talmelin.core.analytics.events.AnalyticsEventUserInput;
import com.talmelin.core.events.login.LoginEvent;
import com.talmelin.core.events.login.LogoutEvent;

public class GlobalEngineAnalytics extends AnalyticsEngine implements IAnalyticsEngine {
	
	/**
	 * Created once in the constructor and reused by every callback that logs its event as JSON.
	 */
	private Gson gson;
	
	public GlobalEngineAnalytics(){
		
		// The engine name passed to AnalyticsEngine is the same string used as the log tag in
		// every callback below.
		super("GlobalEngineAnalytics");

		gson = new Gson();
	}
	
	@Override
	public void onOpenPage(AnalyticsEventOpenPage event) {
		
		Log.d("GlobalEngineAnalytics", "onOpenPage " + gson.toJson(event));
	}

	@Override
	public void onClosePage(AnalyticsEventClosePage event) {
		
		Log.d("GlobalEngineAnalytics", "onClosePage " + gson.toJson(event));
	}

	@Override
	public void onOpenBook(AnalyticsEventOpenBook event) {
		
		// Only the callback name is logged here, and the book event is not serialized.
		Log.d("GlobalEngineAnalytics", "onOpenBook ");
	}

	@Override
	public void onCloseBook(AnalyticsEventCloseBook event) {
		
		Log.d("GlobalEngineAnalytics", "onCloseBook " + gson.toJson(event));
	}

	@Override
	public void onClose() {}

	@Override
	public boolean isInitialized() {
		
		// There is nothing to set up, so the engine reports itself ready from construction on.
		return true;
	}

	@Override
	public void onScreenOn() {
		
		Log.d("GlobalEngineAnalytics", "onScreenOn");
	}

	@Override
	public void onScreenOff() {
		
		Log.d("GlobalEngineAnalytics", "onScreenOff");
	}

	@Override
	public void onCloseCurrentBook() {
		
		Log.d("GlobalEngineAnalytics", "onCloseCurrentBook");
	}

	@Override
	public void onCloseCurrentPage() {
		
		Log.d("GlobalEngineAnalytics", "onCloseCurrentPage");
	}

	@Override
	public void onUserInput(AnalyticsEventUserInput event) {
		
		Log.d("GlobalEngineAnalytics", "onUserInput " + gson.toJson(event));
	}

	@Override
	public void onLogin(LoginEvent event) {
		
		// The logged prefix is onOpenLogin, not onLogin, so search the log for that text.
		Log.d("GlobalEngineAnalytics", "onOpenLogin " + gson.toJson(event));
	}

	@Override
	public void onLogout(LogoutEvent event) {
		
		Log.d("GlobalEngineAnalytics", "onLogout " + gson.toJson(event));
	}

	@Override
	public void onSearch(AnalyticsEventSearch event) {
		
		Log.d("GlobalEngineAnalytics", "onSearch " + gson.toJson(event));
	}

	@Override
	public void onOpenExercise(AnalyticsEventOpenExercise event) {
		
		Log.d("GlobalEngineAnalytics", "onOpenExercise " + gson.toJson(event));
	}

	@Override
	public void onCloseExercise(AnalyticsEventCloseExercise event) {
		
		Log.d("GlobalEngineAnalytics", "onCloseExercise " + gson.toJson(event));
	}

	@Override
	public void onCloseCurrentExercise(AnalyticsEventCloseExercise event) {
		
		// Takes the same event type as onCloseExercise but logs its own prefix, so the two paths
		// can be told apart in the log.
		Log.d("GlobalEngineAnalytics", "onCloseCurrentExercise " + gson.toJson(event));
	}

	/**
	 * Exceptions and free-form messages are dropped by this engine.
	 */
	@Override
	public void recordException(Exception e) {}

	@Override
	public void log(String message) {}

	@Override
	public void onListen(AnalyticsEventListen event) {
		
		Log.d("GlobalEngineAnalytics", "onListen " + gson.toJson(event));
	}
}
