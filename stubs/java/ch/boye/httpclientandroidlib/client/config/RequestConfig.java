/*
 * Wraps an org.apache.http RequestConfig whose builder here only sets the connect and
 * connection-request timeouts.
 */
package ch.boye.httpclientandroidlib.client.config;

/**
 * Stand-in for ch.boye.httpclientandroidlib.client.config.RequestConfig (not served): builds the served
 * org.apache.http RequestConfig.
 */
public class RequestConfig {

    public final org.apache.http.client.config.RequestConfig config;

    private RequestConfig(org.apache.http.client.config.RequestConfig config) {
        this.config = config;
    }

    public static Builder custom() {
        return new Builder();
    }

    public static class Builder {

        private final org.apache.http.client.config.RequestConfig.Builder builder =
                org.apache.http.client.config.RequestConfig.custom();

        public Builder setConnectTimeout(int timeout) {
            builder.setConnectTimeout(timeout);
            return this;
        }

        public Builder setConnectionRequestTimeout(int timeout) {
            builder.setConnectionRequestTimeout(timeout);
            return this;
        }

        public RequestConfig build() {
            return new RequestConfig(builder.build());
        }
    }
}
