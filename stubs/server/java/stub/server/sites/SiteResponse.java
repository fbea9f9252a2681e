// Stand-in for the third-party novel sites: one answer of a site page (status, content type, bytes).
package stub.server.sites;

public final class SiteResponse {
    public final int status;
    public final String contentType;
    public final byte[] body;

    public SiteResponse(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }
}
