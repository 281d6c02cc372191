/*
 * Holds one flag under its own lock. setFollowing, called by Entity, changes the flag and then
 * tells a copy of the observer list outside the lock.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.observers.ResourceChangedObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether the signed-in user follows an entity; its observers are told of each change.
 */
public class RelationshipStatus {

  private boolean following;
  private final List<ResourceChangedObserver> observers = new ArrayList<>();

  RelationshipStatus(boolean following) {
    this.following = following;
  }

  public synchronized boolean isFollowing() {
    return following;
  }

  void setFollowing(boolean following) {
    List<ResourceChangedObserver> toTell;
    synchronized (this) {
      if (this.following == following) {
        // Setting the same value again tells nobody.
        return;
      }
      this.following = following;
      // The copy lets observers add or remove observers while being told, without holding the
      // lock.
      toTell = new ArrayList<>(observers);
    }
    for (ResourceChangedObserver observer : toTell) {
      observer.callOnResourceChanged();
    }
  }

  public synchronized void addResourceChangedObserver(ResourceChangedObserver observer) {
    // Duplicates are allowed and each one is told; remove drops one copy.
    observers.add(observer);
  }

  public synchronized void removeResourceChangedObserver(ResourceChangedObserver observer) {
    observers.remove(observer);
  }
}
