/*
 * Receives either a response or a failure, each tagged with its request kind.
 */
package app.event;

import app.model.JsonResponse;

public interface ServiceCallback {
    void onResponse(JsonResponse response, RequestType requestType);

    void onFailure(Throwable throwable, RequestType requestType);
}
