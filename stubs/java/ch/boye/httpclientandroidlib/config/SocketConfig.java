package ch.boye.httpclientandroidlib.config;

/**
 * Stand-in for ch.boye.httpclientandroidlib.config.SocketConfig (not served): builds the served
 * org.apache.http SocketConfig.
 */
public class SocketConfig {

    public final org.apache.http.config.SocketConfig config;

    private SocketConfig(org.apache.http.config.SocketConfig config) {
        this.config = config;
    }

    public static Builder custom() {
        return new Builder();
    }

    /**
     * Only setSoTimeout here; the library builder also offers setSoKeepAlive, setTcpNoDelay and
     * others.
     */
    public static class Builder {

        private final org.apache.http.config.SocketConfig.Builder builder = org.apache.http.config.SocketConfig.custom();

        public Builder setSoTimeout(int timeout) {
            builder.setSoTimeout(timeout);
            return this;
        }

        public SocketConfig build() {
            return new SocketConfig(builder.build());
        }
    }
}
