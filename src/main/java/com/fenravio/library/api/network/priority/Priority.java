package com.fenravio.library.api.network.priority;

/*
 * Calls with more priority will be executed first; for all calls with same priority,
 * the request order defines what's going to be executed first. See {@link QueueItem#compareTo(QueueItem)}.
 */
public enum Priority {
  /**
   * Declaration order is the priority order; ordinal() and compareTo depend on it.
   */
  LOWEST,
  LOW,
  MEDIUM,
  HIGH,
  HIGHEST;

  public Priority minusOne() {
    // LOWEST stays LOWEST; HIGH gives MEDIUM.
    return values()[Math.max(this.ordinal() - 1, 0)];
  }
}
