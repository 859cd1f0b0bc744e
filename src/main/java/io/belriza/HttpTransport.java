package io.belriza;

import android.content.Context;

/** The requests of the SDK's parts; each promise gets the server's JSON reply or the failure. */
public interface HttpTransport {
    /** Asks the server to sign the device's address of this protocol: {ip, type, token}. */
    void requestIpClaim(Context context, Logger logger, IpProtocol protocol, String advertiserId, Promise callback);

    /** Uploads a batch of events. */
    void send(Context context, EventTracker tracker, JsonPayload2 body, String advertiserId, String userId,
              String installId, Promise callback);
}
