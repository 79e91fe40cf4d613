/*
 * Read-only holder for a token response whose keys follow OAuth 2.0 names such as access_token and
 * expires_in, where expires_in counts seconds. With no setters, values arrive only by
 * deserialization, and the two int fields stay 0 when their keys are absent.
 */
package daldanor.integracao.superc.entidade;

import com.google.gson.annotations.SerializedName;

public class Token {

    @SerializedName("refresh_expires_in")
    private int tempoExpiracaoRefresh;
    @SerializedName("session_state")
    private String idSessao;
    @SerializedName("refresh_token")
    private String tokenRefresh;
    @SerializedName("expires_in")
    private int tempoExpiracao;
    @SerializedName("access_token")
    private String token;
    @SerializedName("token_type")
    private String tipoToken;

    public int getTempoExpiracaoRefresh() {
        return tempoExpiracaoRefresh;
    }

    public String getIdSessao() {
        return idSessao;
    }

    public String getTokenRefresh() {
        return tokenRefresh;
    }

    public int getTempoExpiracao() {
        return tempoExpiracao;
    }

    public String getToken() {
        return token;
    }

    public String getTipoToken() {
        return tipoToken;
    }
}
