/*
 * Callback carrying no data, so the handler reads the location from shared state.
 */
package app.util;

/**
 * Told by LocationHelper once a location has been fetched into its static latitude and longitude.
 */
public interface LocationFetchListener {
    void onLocationFetched();
}
