package com.talmelin.core.ui.reader.verticalpager;

/**
 * Posted by VerticalContentPager once its adapter is set, so the navigator can move to the page to show.
 */
public class PagerReadyEvent {
}
