package com.talmelin.core.models.workspace.workspaces;

/**
 * The workspace's customer object; its content is only carried along by Workspace.
 */
public class Customer {
}
