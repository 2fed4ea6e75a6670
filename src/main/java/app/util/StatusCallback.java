/*
 * Callback that receives an integer status code through onStatus.
 */
package app.util;

public interface StatusCallback {
    void onStatus(int statusCode);
}
