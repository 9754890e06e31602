/*
 * Tracks requests, starting each one at once unless the tracker is paused, and lets a caller
 * pause, resume, restart or clear them as a group. The paused flag decides whether a new or
 * restarted request begins now or waits in pendingRequests. resumeRequests empties that list after
 * beginning every unfinished, uncancelled, idle request.
 */
package app.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import request.TrackedRequest;
import util.CollectionUtils;

public class RequestTracker {
  /**
   * Held weakly: a request no longer referenced elsewhere drops out of the set without
   * removeRequest.
   */
  private final Set requests = Collections.newSetFromMap(new WeakHashMap());
  /**
   * Strong references keep paused or queued requests alive while they wait.
   */
  private final List pendingRequests = new ArrayList();
  private boolean paused;

  public RequestTracker() {
  }

  public void clearAll() {
    Iterator iterator = CollectionUtils.toList(this.requests).iterator();

    while (iterator.hasNext()) {
      TrackedRequest request = (TrackedRequest) iterator.next();
      request.clear();
    }

    this.pendingRequests.clear();
  }

  public void pauseRequests() {
    this.paused = true;
    Iterator iterator = CollectionUtils.toList(this.requests).iterator();

    while (iterator.hasNext()) {
      TrackedRequest request = (TrackedRequest) iterator.next();
      if (request.isRunning()) {
        request.pause();
        this.pendingRequests.add(request);
      }
    }

  }

  public void removeRequest(TrackedRequest request) {
    this.requests.remove(request);
    this.pendingRequests.remove(request);
  }

  public void pauseUnfinished() {
    Iterator iterator = CollectionUtils.toList(this.requests).iterator();

    while (iterator.hasNext()) {
      TrackedRequest request = (TrackedRequest) iterator.next();
      // Each unfinished, uncancelled request is paused and, unless the tracker is paused, begun
      // again at once. While the tracker is paused, it is queued instead.
      if (!request.isComplete() && !request.isCancelled()) {
        request.pause();
        if (!this.paused) {
          request.begin();
        } else {
          this.pendingRequests.add(request);
        }
      }
    }

  }

  public void resumeRequests() {
    this.paused = false;
    Iterator iterator = CollectionUtils.toList(this.requests).iterator();

    while (iterator.hasNext()) {
      TrackedRequest request = (TrackedRequest) iterator.next();
      if (!request.isComplete() && !request.isCancelled() && !request.isRunning()) {
        request.begin();
      }
    }

    this.pendingRequests.clear();
  }

  public void addRequest(TrackedRequest request) {
    this.requests.add(request);
    if (!this.paused) {
      request.begin();
    } else {
      this.pendingRequests.add(request);
    }

  }
}
