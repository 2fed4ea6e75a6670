package app.util;

/**
 * The screens' name for LocationFetchListener.
 */
public interface LocationCallback extends LocationFetchListener {
}
