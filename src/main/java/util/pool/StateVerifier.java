/*
 * Tracks whether a pooled object has been released: only the nested DefaultStateVerifier can
 * extend this class, and it throws IllegalStateException once isReleased is true.
 */
package util.pool;

public abstract class StateVerifier {

  private StateVerifier() {
  }


  public abstract void throwIfRecycled();


  public static class DefaultStateVerifier extends StateVerifier {
    public volatile boolean isReleased;

    @Override
    public void throwIfRecycled() {
      if (isReleased) {
        throw new IllegalStateException("Already released");
      }
    }
  }
}
