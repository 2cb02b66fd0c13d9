package com.talmelin.core.config.v4.app;

import java.util.ArrayList;

/**
 * Ordered view names of the app workflow.
 */
public class ConfigAppWorkflow extends ArrayList<String> {
}
