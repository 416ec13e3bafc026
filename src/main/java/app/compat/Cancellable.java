package app.compat;

/** Helper class to manage a cancellation callback. */
public final class Cancellable {
  public boolean cancelled;
  public OnCancelListener listener;
  public boolean callbackRunning;

  /**
   * Set the cancellation callback. If the operation is already cancelled, the callback is invoked
   * right away.
   */
  public final void setOnCancelListener(OnCancelListener listener) {
    synchronized (this) {
      // Blocks while cancel() runs the callback outside the lock, so the listener cannot change
      // mid-callback. Interrupts are swallowed and the wait resumes.
      while (callbackRunning) {
        try {
          wait();
        } catch (InterruptedException e) {
        }
      }
      // Setting the same listener again returns early, so it never runs twice for one cancel.
      if (this.listener == listener) {
        return;
      }
      this.listener = listener;
      if (!cancelled || listener == null) {
        return;
      }
    }
    // Called outside the lock, as in cancel(), so onCancel() may synchronize on this.
    listener.onCancel();
  }

  /**
   * Cancel the operation and invoke the cancellation callback if one is registered. This call
   * blocks until the callback has returned. Calling this method multiple times has no additional
   * effect, only the first call invokes the callback.
   */
  public final void cancel() {
    OnCancelListener listener;
    synchronized (this) {
      if (cancelled) {
        return;
      }
      cancelled = true;
      callbackRunning = true;
      listener = this.listener;
    }
    // Execute the callback outside the lock so that at least the onCancel() method
    // can synchronize on this. But set callbackRunning so that other threads
    // calling setOnCancelListener() will block until we're done.
    try {
      if (listener != null) {
        listener.onCancel();
      }
    } finally {
      synchronized (this) {
        callbackRunning = false;
        // Wake up threads waiting in setOnCancelListener()
        notifyAll();
      }
    }
  }

  /** Listener interface for being notified of a cancel event. */
  public static interface OnCancelListener {
    public abstract void onCancel();
  }
}
