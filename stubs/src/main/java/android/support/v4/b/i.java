package android.support.v4.b;

/**
 * Stand-in for a support library Fragment subclass (shrunk name i); it adds nothing to j.
 */
public class i extends j {
}
