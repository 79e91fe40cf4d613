/*
 * Holds the status and error fields that every reply shares, and Gson fills them from JSON while
 * subclasses add the payload. The success, errors and message keys map to Portuguese field names,
 * while traceKey and responseCode keep their own names.
 */
package daldanor.tef.safra;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public abstract class DaldanorTefSafraResponse
{
    @SerializedName("success")
    private boolean sucesso;

    @SerializedName("errors")
    private List<Erro> erros;

    private String traceKey;

    @SerializedName("message")
    private String msgErroConexao;

    private int responseCode;

    public class Erro
    {
        private int errorCode;
        private String message;

        public String getMessage()
        {
            return message;
        }
    }

    public boolean isSucesso()
    {
        return sucesso;
    }

    public List<Erro> getErros()
    {
        return erros;
    }

    public String getTraceKey()
    {
        return traceKey;
    }

    public String getMsgErroConexao()
    {
        return msgErroConexao;
    }

    public int getResponseCode()
    {
        return responseCode;
    }
}
