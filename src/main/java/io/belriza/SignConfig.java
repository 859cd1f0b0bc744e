package io.belriza;

/** The addresses of the SDK's server that its parts see: the IP claims' endpoints and the base of its links. */
public interface SignConfig {
    enum SignType {
        SIGN_IP_V4("/sign/ipv4"),
        SIGN_IP_V6("/sign/ipv6");

        final String path;

        SignType(String path) {
            this.path = path;
        }
    }

    String baseUrl();
}
