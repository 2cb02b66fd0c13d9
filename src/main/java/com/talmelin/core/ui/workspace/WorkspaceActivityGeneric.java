/*
 * Lists the names of the current user's stored workspaces in a single-choice list and checks the
 * one whose id matches the stored current workspace. Tapping a row records that workspace with
 * UsersManager and in the user preferences, asks WorkflowManager for the view that follows
 * "workspace", and closes this screen.
 */
package com.talmelin.core.ui.workspace;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talmelin.core.database.preferences.UserPreferences;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.managers.WorkflowManager;
import com.talmelin.core.models.workspace.workspaces.Workspace;
import com.talmelin.core.ui.BaseActivity;
import com.talmelin.core.utils.StringUtils;

import java.util.ArrayList;

/**
 * Workflow view "workspace": the user picks one of their workspaces, which becomes the current one,
 * and the workflow moves on to the next view.
 */
public class WorkspaceActivityGeneric extends BaseActivity {
    private ArrayList<Workspace> workspaces;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When needRestartApp() is true, no UI is built.
        if (needRestartApp()) {
            return;
        }
        String userId = UsersManager.getInstance().getUserId();
        workspaces = getPreferences().getWorkspaces(userId);
        // Stored workspaces that are missing are treated as none, so the list is shown empty.
        if (workspaces == null) {
            workspaces = new ArrayList<>();
        }
        ListView list = new ListView(this);
        setContentView(list);
        setupActionBar(false);
        setActionBarTitle(StringUtils.getString("GT_WORKSPACE_TITLE"));
        ArrayList<String> names = new ArrayList<>();
        Workspace current = getPreferences().getCurrentWorkspace(userId);
        for (Workspace workspace : workspaces) {
            names.add(workspace.name);
        }
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // Workspaces are matched by id. A workspace with a null id is never checked, and when no
        // current workspace is stored no row is checked.
        for (int i = 0; current != null && i < workspaces.size(); i++) {
            if (workspaces.get(i).id != null && workspaces.get(i).id.equals(current.id)) {
                list.setItemChecked(i, true);
            }
        }
        // The position indexes workspaces directly, because names was built from it in the same
        // order.
        list.setOnItemClickListener((parent, view, position, id) -> select(workspaces.get(position)));
    }

    private UserPreferences getPreferences() {
        return (UserPreferences) DatabaseManager.getManager("UserPreferences");
    }

    private void select(Workspace workspace) {
        UsersManager.getInstance().setCurrentWorkspace(this, workspace);
        getPreferences().setCurrentWorkspace(UsersManager.getInstance().getUserId(), workspace);
        WorkflowManager.getInstance().displayNextView(this, "workspace", true);
        finish();
    }

    @Override
    public void setUI() {
        // Only the enabled flag of the workspace screen is copied from the app configuration.
        isEnabled = ConfigManager.getInstance().getConfigApp().screens.workspace.isEnabled();
    }
}
