/*
 * Stand-in image server (the ad creatives' image hosts are not rebuilt). It draws what the path
 * asks for: GET /<width>x<height>/<rrggbb>.png answers a PNG of that size in one solid colour.
 * It listens on 127.0.0.1 with an ephemeral port and counts the images it served.
 */
package io.privonor.stubs;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class ImageServer implements AutoCloseable {
    private static final Pattern PATH = Pattern.compile("/(\\d+)x(\\d+)/([0-9a-fA-F]{6})\\.png");

    private final HttpServer server;
    public final AtomicInteger served = new AtomicInteger();

    public ImageServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Matcher match = PATH.matcher(exchange.getRequestURI().getPath());
            byte[] body = new byte[0];
            if (match.matches()) {
                BufferedImage image = new BufferedImage(
                        Integer.parseInt(match.group(1)), Integer.parseInt(match.group(2)), BufferedImage.TYPE_INT_RGB);
                int rgb = Integer.parseInt(match.group(3), 16);
                for (int y = 0; y < image.getHeight(); y++) {
                    for (int x = 0; x < image.getWidth(); x++) {
                        image.setRGB(x, y, rgb);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                body = png.toByteArray();
                served.incrementAndGet();
            }
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(match.matches() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The URL of a PNG of that size and colour. */
    public String url(int width, int height, String rrggbb) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + width + "x" + height + "/" + rrggbb + ".png";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
