package app.pool;

/**
 * Handles the states of anything potentially needing to be pooled
 * <p>
 * Used in {@link FactoryPools} to ensure we don't have issues with immediate re-usage of potentially recycled objects
 */
public abstract class StateVerifier {

  /**
   * Creates a new {@link StateVerifier}.
   */
  public static StateVerifier create() {
    // Each call returns a new verifier. It starts as not released, because a boolean field
    // defaults to false.
    return new DefaultVerifier();
  }

  public StateVerifier() {
  }

  /**
   * Update the state of the class to indicate whether or not it has been recycled.
   * <p>
   * After this method is called with the argument {@code true}, any calls to {@link
   * #throwIfRecycled()} should throw an {@link IllegalStateException} until this method is called
   * with {@code false}.
   *
   * @param isRecycled True if the object has been recycled and false if it is being reused.
   * @see #throwIfRecycled()
   */
  public abstract void setRecycled(boolean isRecycled);

  /**
   * Throws an {@link IllegalStateException} if we're in an incorrect state.
   * <p>
   * For example an instance we expect to be active has been returned to a pool and may be recycled.
   *
   * @see #setRecycled(boolean)
   */
  public abstract void throwIfRecycled();

  public static class DefaultVerifier extends StateVerifier {

    /**
     * The field is volatile, so a release made on one thread is seen by throwIfRecycled on
     * another. Check and set are not atomic together.
     */
    public volatile boolean isReleased;

    public DefaultVerifier() {
    }

    @Override
    public void setRecycled(boolean isReleased) {
      this.isReleased = isReleased;
    }

    @Override
    public void throwIfRecycled() {
      if (isReleased) {
        // This throws only while the last setRecycled call passed true.
        throw new IllegalStateException("Already released");
      }
    }
  }
}
