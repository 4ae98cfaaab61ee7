/*
 * Callback that receives a fetch result as a single string.
 */
package com.bellelor.sape;

public interface FetchListener {
    void fetchFinish(String r);
}
