/*
 * Reply to a token request, adding the generated and refresh tokens to the shared status fields.
 */
package daldanor.tef.safra;

public class DaldanorTefSafraTokenResponse extends DaldanorTefSafraResponse
{
    private String generatedToken;

    private String refreshToken;

    public String getGeneratedToken() {
        return generatedToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
