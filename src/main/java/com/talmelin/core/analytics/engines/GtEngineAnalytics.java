/*
 * Turns reading-app events into statements sent through the AnalyticsAPI singleton, each a JSON
 * object with an "object" part and a "result" part. Opening a book sets the API's default
 * properties and stores the book's page paths in order. Opening a page adds it to the API context
 * with its position, and closing it tracks a "viewed" statement with timings before removing it.
 * The contentMeta field holds the metas of the current page or exercise, and createEventObject
 * copies it into each object it builds, so it must be set before an event is built and cleared
 * only afterwards.
 */
package com.talmelin.core.analytics.engines;

import android.content.Context;
import android.util.Log;

import com.talmelin.core.analytics.AnalyticsEngine;
import com.talmelin.core.analytics.AnalyticsEngineManager;
import com.talmelin.core.analytics.IAnalyticsEngine;
import com.talmelin.core.analytics.engines.lms.AnalyticsAPI;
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
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.models.book.v2.ContentMetaObject;
import com.talmelin.core.models.book.v2.HasContent;
import com.talmelin.core.utils.DateUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GtEngineAnalytics extends AnalyticsEngine implements IAnalyticsEngine {

	/**
	 * Obtained once from AnalyticsAPI.getInstance; isInitialized is only a non-null check on it.
	 */
	private AnalyticsAPI api;
	/**
	 * Metas of the page or exercise in view, read by addMetas; cleared on book open and after a
	 * page close.
	 */
	private ContentMetaObject contentMeta;
	/**
	 * Content paths of the open book's pages in getPages(true) order, filled by onOpenBook and
	 * dropped by onCloseCurrentBook.
	 */
	private ArrayList<String> pagePaths;

	public GtEngineAnalytics(Context context){

		super("GtEngineAnalytics");

		api = AnalyticsAPI.getInstance(context);
	}

	/**
	 * Builds the {type, id, metas} object for page, user-input and quiz statements; if a put
	 * fails, the trace is printed and the partly filled object is still returned.
	 */
	private JSONObject createEventObject(String type, String id){

		JSONObject object = new JSONObject();

		try {

			object.put("type", type);
			object.put("id", id);

			addMetas(object);

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return object;
	}


	// IAnalyticsEngine

	@Override
	public boolean isInitialized(){

		return api != null;
	}

	@Override
	public void onScreenOn() {}

	@Override
	public void onCloseBook(AnalyticsEventCloseBook event) {}

	@Override
	public void onClosePage(AnalyticsEventClosePage event) {}

	@Override
	public void onOpenExercise(AnalyticsEventOpenExercise event) {
		
		setContentMeta(event.getContentMetaObject());
	}

	@Override
	public void onCloseExercise(AnalyticsEventCloseExercise event) {}

	@Override
	public void onClose() {}

	@Override
	public void onScreenOff() {}

	@Override
	public void recordException(Exception e) {}

	@Override
	public void log(String message) {}


	@Override
	public void onCloseCurrentBook() {
		
		if(!isInitialized()){
			return;
		}
		
		// Sends what the API has queued; the next onOpenBook rebuilds pagePaths.
		api.flush();
		pagePaths = null;
	}
	
	@Override
	public void onCloseCurrentPage() {
		
		if(!isInitialized()){
			return;
		}
		
		// The start time comes from the manager's "page" timer for the current page id, and the
		// duration is end minus start in milliseconds, e.g. a start of 10000 and an end of 25500
		// give 15500.
		long start = AnalyticsEngineManager.getInstance().getTimers().getStartTime("page", AnalyticsEngineManager.getInstance().getPageId());
		long end   = System.currentTimeMillis();
		
		JSONObject object = new JSONObject();
		
		try {
			
			JSONObject result = new JSONObject();
			result.put("started",  DateUtils.msToISO8601DateTime(start));
			result.put("ended", DateUtils.msToISO8601DateTime(end));
			result.put("duration", end - start);
			
			// createEventObject reads contentMeta, so the page's metas go into this statement
			// before setContentMeta(null) at the end clears them.
			object.put("object", createEventObject("page", AnalyticsEngineManager.getInstance().getPageId()));
			object.put("result", result);
			
			api.track("viewed", null, object);
			// Undoes onOpenPage's addPageToContext, after the viewed statement is tracked.
			api.removePageFromContext();
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}

		Log.d("GtEngineAnalytics", "closePage " + object.toString());
		
		setContentMeta(null);
	}

	@Override
	public void onListen(AnalyticsEventListen event) {
		
		if(!isInitialized()){
			return;
		}
		
		JSONObject object = new JSONObject();

		try {

			JSONObject data = new JSONObject();
			// A listen statement always carries the fixed object {action, play} and an empty
			// result; the event itself is not read.
			data.put("type", "action");
			data.put("value", "play");

			object.put("object", data);
			object.put("result", new JSONObject());

			api.track("listen", null, object);

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
	
	@Override
	public void onLogin(LoginEvent event) {
		
		if(!isInitialized()){
			return;
		}

		// Login infos are read from UsersManager when the event arrives; logout replaces them with
		// null.
		api.setLoginInfos(UsersManager.getInstance().getUserInfos());
	}
	
	@Override
	public void onLogout(LogoutEvent event) {
		
		if(!isInitialized()){
			return;
		}
		
		api.setLoginInfos(null);
	}

	@Override
	@Subscribe
	public void onOpenBook(AnalyticsEventOpenBook event) {

		if(event.book == null){
			return;
		}
		
		// Keeps metas from the previous book's page or exercise out of statements for the new
		// book.
		setContentMeta(null);

		if(event.assignment != null){
			
			// Assignment mode 0 maps to "training" and any other mode to "evaluation"; without an
			// assignment, the manager's project id is sent instead.
			api.updateDefaultProperties(ConfigManager.getInstance().getConfigApp().appStudio_id, event.assignment.getId(), event.assignment.getMode() == 0 ? "training" : "evaluation", event.assignment.getGroups());

		}else{

			api.updateDefaultProperties(ConfigManager.getInstance().getConfigApp().appStudio_id, AnalyticsEngineManager.getInstance().getProjectId());
		}
		
		ArrayList<HasContent> pages = event.book.getPages(true);
		pagePaths = new ArrayList<String>();
		
		for (HasContent page: pages) {
			
			// Each page is cast to Content to read its path, so getPages must return Content
			// instances.
			pagePaths.add(((Content)page).getPath());
		}
	}
	
	@Override
	public void onOpenPage(AnalyticsEventOpenPage event) {
		
		// The position is the 1-based index of the page id in pagePaths: the third path gives 3,
		// and an id not in the list gives -1 + 1 = 0.
		api.addPageToContext(event.pageId, pagePaths.indexOf(event.pageId) + 1, AnalyticsEngineManager.getInstance().getBook().getISBN());

		setContentMeta(event.getContentMetaObject());
	}
	
	@Override
	public void onSearch(AnalyticsEventSearch event) {
		
		if(!isInitialized()){
			return;
		}

		JSONObject object = new JSONObject();

		try {

			JSONObject data = new JSONObject();
			data.put("type", "search_term");
			data.put("value", event.getSearchTerms());

			object.put("object", data);
			object.put("result", new JSONObject());

			api.track("search", null, object);

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
	
	@Override
	public void onUserInput(AnalyticsEventUserInput event) {
		
		if(!isInitialized()){
			return;
		}

		JSONObject object = new JSONObject();

		try {
			
			// The input type name serves as both the object type and the verb passed to track,
			// with the action name as the second argument.
			object.put("object", createEventObject(event.type.name(), AnalyticsEngineManager.getInstance().getPageId()));
			object.put("result", new JSONObject());

			api.track(event.type.name(), event.action.name(), object);

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
	
	@Override
	public void onCloseCurrentExercise(AnalyticsEventCloseExercise event) {
		
		if(!isInitialized() || event == null){
			return;
		}
		
		String pageId = event.getExercise().getPageId();
		String sharingId = event.getExercise().getSharingId();
		// The metas are looked up in the book owning the sharing id, keyed by the exercise's page
		// id, and set before the quiz object is built so that they end up in it.
		ContentMetaObject contentMeta = (ContentMetaObject) ContentManager.getInstance().getBookForSharingId(sharingId).getBooksMetas().get(pageId);
		
		setContentMeta(contentMeta);

		JSONObject result = new JSONObject();

		try {

			// The quiz id is the manager's current page id, and the params are sent as a string
			// rather than nested JSON.
			result.put("object", createEventObject("quiz", AnalyticsEngineManager.getInstance().getPageId()));
			result.put("result", event.getParams().toString());

			api.track("graded", null, result);

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	// Only "hapi" end points are accepted; any other one is cleared
	public void setEndPoint(String endPoint){

		if(!isInitialized()){
			return;
		}

		// A matching end point gets /v2/statistics/events/batch appended and is set statically on
		// AnalyticsAPI, not on this instance's api.
		AnalyticsAPI.setEndPoint(endPoint.contains("hapi") ? endPoint + "/v2/statistics/events/batch" : "");
	}
	
	private void addMetas(JSONObject object) throws JSONException{
		
		JSONObject meta = new JSONObject();
		
		// With no current meta an empty JSON array is sent, so metas.value is always present.
		meta.put("value", contentMeta != null ? contentMeta.getMetasJSONObject() : new JSONArray());
		
		object.put("metas", meta);
	}
	
	private void setContentMeta(ContentMetaObject contentMeta){
		
		this.contentMeta = contentMeta;
		
		// Logs every change, printing the metas JSON or null.
		Log.d("GtEngineAnalytics", "setContentMeta " + (this.contentMeta != null ? this.contentMeta.getMetasJSONObject().toString() : "null"));
	}
}
