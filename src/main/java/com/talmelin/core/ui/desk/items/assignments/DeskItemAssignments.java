/*
 * Describes the assignments entry of the desk: its id, localized title and accessibility label,
 * icon, top bar config and the fragment it creates. Availability comes from the assignments screen
 * config, and any exception while reading that config counts as disabled. A notification badge is
 * reported when some assignment's update time is later than the last time the user left the
 * assignments screen.
 */
package com.talmelin.core.ui.desk.items.assignments;

import com.talmelin.core.R;
import com.talmelin.core.config.v4.app.ConfigAppTopBar;
import com.talmelin.core.database.core.IDatabaseUserPreferences;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.ui.desk.items.DeskBaseFragment;
import com.talmelin.core.ui.desk.items.IDeskItem;

public class DeskItemAssignments implements IDeskItem {

	/**
	 * Serves both as the item id and as the translation key for the title.
	 */
	public static final String ID = "GT_DESK_ITEM_ASSIGNMENT";

	@Override
	public DeskBaseFragment createUi() {
		return DeskAssignmentsFragment.newInstance();
	}

	@Override
	public String getContentDescription() {
		return LocalizationManager.getInstance().translateString("GT_DESK_BOTTOM_BAR_ASSIGNMENTS_ACCESS_LABEL");
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public int getIcon() {
		return R.drawable.bar_item_assignment;
	}

	@Override
	public String getTitle() {
		return LocalizationManager.getInstance().translateString(ID);
	}

	@Override
	public ConfigAppTopBar getTopBar() {
		return ConfigManager.getInstance().getConfigApp().screens.assignments.topbar;
	}

	@Override
	public boolean hasContents() {
		// True as soon as ContentManager holds at least one assignment, whatever its due date.
		return ContentManager.getInstance().getAssignments().size() > 0;
	}

	@Override
	public boolean hasNotification() {
		// check if there are new contents
		IDatabaseUserPreferences lUserPrefs = (IDatabaseUserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");
		if (lUserPrefs == null) {
			return false;
		}
		Long lLastViewTimeStamp = lUserPrefs.getLastViewAssignments(UsersManager.getInstance().getUserId());
		// A last-view time of 0 yields no badge at all, whatever the assignments contain.
		if (lLastViewTimeStamp == 0)
			return false;

		for (Assignment lAssignment : ContentManager.getInstance().getAssignments()) {
			// Assignments without an update time are skipped; for example, a last view at 1000 and
			// updatedAt 1500 returns true at the first match.
			if(lAssignment.getUpdatedAt() != null && lAssignment.getUpdatedAt() > lLastViewTimeStamp)
				return true;
		}

		return false;
	}

	@Override
	public boolean isEnabled() {
		try {
			// Any exception along this config chain is caught and reported as disabled.
			return ConfigManager.getInstance().getConfigApp().screens.assignments.isEnabled();
		} catch (Exception _e) {
			return false;
		}
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}
}
