/*
 * Binder that hands out its service through a weak reference, so get() returns null once the
 * service has been garbage-collected.
 */
package com.chat.bora.xmpp;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class LocalBinder<S> extends Binder {
  private final WeakReference<S> reference;

  public LocalBinder(S service) {
    reference = new WeakReference<S>(service);
  }

  public S get() {
    return reference.get();
  }
}
