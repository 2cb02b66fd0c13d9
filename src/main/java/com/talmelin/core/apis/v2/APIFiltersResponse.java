package com.talmelin.core.apis.v2;

import com.talmelin.core.config.v4.app.ConfigFilter;

import java.util.ArrayList;

/**
 * The filters of an app studio: a JSON array of filters.
 */
public class APIFiltersResponse extends ArrayList<ConfigFilter> {
}
