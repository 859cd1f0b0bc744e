/*
 * Wraps the given URL unchanged in a ResolvedFuture instead of shortening it.
 */
package io.belriza;

import io.belriza.util.ResolvedFuture;

import java.util.concurrent.Future;

public class DefaultUrlShortener implements UrlShortener {
    @Override
    public Future<String> shorten(String url) {
        return new ResolvedFuture(url);
    }
}
