package io.belriza;

import java.util.concurrent.Future;

/** Turns a long link into a short one. */
public interface UrlShortener {
    Future<String> shorten(String url);
}
