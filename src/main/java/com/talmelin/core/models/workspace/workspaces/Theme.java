package com.talmelin.core.models.workspace.workspaces;

/**
 * The workspace's theme object; its content is only carried along by Workspace.
 */
public class Theme {
}
