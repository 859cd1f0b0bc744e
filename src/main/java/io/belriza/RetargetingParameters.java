package io.belriza;

import java.util.Map;

/** A deep link that opened the app: its URI and its string parameters. */
public interface RetargetingParameters {
    String getUri();

    Map<String, String> getParameters();
}
