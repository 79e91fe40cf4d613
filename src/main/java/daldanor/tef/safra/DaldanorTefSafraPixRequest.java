/*
 * Builds the charge request body that Gson writes as JSON under a charge key. Each setter creates
 * the inner Request on first use, so the setters can be called in any order. setIdTransacao and
 * setOrigem overwrite their value, while setValor appends.
 */
package daldanor.tef.safra;

import daldanor.common.utils.MathUtil;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DaldanorTefSafraPixRequest
{
    @SerializedName("charge")
    private Request request;

    private class Transacao
    {
        @SerializedName("amount")
        private int valor;

        public void setValor(int valor)
        {
            this.valor = valor;
        }
    }

    private class Request
    {
        @SerializedName("merchantChargeId")
        private String idTransacaoDaldanor;
        /**
         * Has no SerializedName, so Gson writes it under its field name. Only setOrigem fills it,
         * from the origin's code.
         */
        private int source;

        @SerializedName("transactions")
        private List<Transacao> transacoes = new ArrayList<>();

        private DaldanorTefSafraOrigem origem;
    }

    public void setIdTransacao(String idTransacao)
    {
        if (request == null)
        {
            request = new Request();
        }
        request.idTransacaoDaldanor = idTransacao;
    }

    public void setValor(double valor)
    {
        if (request == null)
        {
            request = new Request();
        }
        // Each call adds another transaction, so calling setValor twice sends two amounts instead
        // of replacing the first.
        Transacao transacao = new Transacao();
        transacao.setValor(MathUtil.decodeValorToInt(valor));
        request.transacoes.add(transacao);
    }

    public void setOrigem(DaldanorTefSafraOrigem origem)
    {
        if (request == null)
        {
            request = new Request();
        }
        request.origem = origem;
        // A null origin clears origem but leaves source at its earlier value, or at 0 if it was
        // never set.
        if(origem !=null)
            request.source =origem.getCodigo();
    }
}
