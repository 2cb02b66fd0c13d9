package com.talmelin.core.ui.desk.items.stats;

/**
 * Event requesting navigation to a note, highlight or bookmark.
 */

class GoToUserInputsEvent {
  /**
   * Identifies the note, highlight or bookmark to open; it is passed through unchanged.
   */
  private final String targetId;
  public enum Dest { NOTE, HIGHLIGHT, BOOKMARK, ALL }
  private final Dest dest;

  public GoToUserInputsEvent(Dest dest, String targetId) {
    this.dest = dest;
    this.targetId = targetId;
  }

  public String getTargetId() { 
    return targetId; 
  }

  public Dest getDest() {
    return dest;
  }

}
