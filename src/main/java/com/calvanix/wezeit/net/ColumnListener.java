package com.calvanix.wezeit.net;

/**
 * Told by ColumnManager that the home columns arrived from the server (and are now the manager's
 * columns), or that they could not be loaded (the manager keeps the stored or default ones).
 */
public interface ColumnListener {

    void onColumnsLoaded(String version);

    void onColumnsFailed(String msg);
}
