/*
 * Every CRM Aberto call goes through envia, which POSTs JSON with basic authentication and returns
 * null for an empty reply or any exception. Each public method therefore reads null as "no answer"
 * and reports an error text. consultaCliente stores the campaign list in a JSON context.
 * consultaVenda posts the campaign ids chosen from that context and keeps the returned transaction
 * id. enviaVenda and estornaVenda need that id and do nothing when it is empty, so they only act
 * after a successful consultaVenda.
 */
package daldanor.integracao.crm.aberto;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.CrmUtil;
import daldanor.common.utils.StringUtil;
import daldanor.conexao.Conexao;
import daldanor.conexao.ConexaoParam;
import daldanor.conexao.TipoRequisicao;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.CrmVendaFinaliz;
import daldanor.integracao.crm.CrmVendaItem;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.crm.configs.ConfigServicoCrmAberto;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * CRM Aberto: identifies the customer and lists the campaigns open to them (kept in the context
 * for the operator to choose at subtotal), asks the benefit of the chosen campaigns, confirms it
 * when the sale closes and cancels or reverses it when the sale is cancelled.
 */
public class DaldanorIntegracaoCRMAberto extends DaldanorIntegracaoCRM {

    private final ConfigServicoCrmAberto config;

    public DaldanorIntegracaoCRMAberto(ConfigServicoCrm config) {
        super(config);
        // The cast throws ClassCastException when a different ConfigServicoCrm subtype is passed.
        this.config = (ConfigServicoCrmAberto) config;
        // A null or empty host stops construction with UserException before any request can be
        // built.
        if (StringUtil.nullOrEmpty(config.getHostName())) {
            throw new UserException("Não foi configurado o endereço do CRM");
        }
    }

    @Override
    public CrmConsultaClienteResposta consultaCliente(CrmCliente cliente) {
        CrmConsultaClienteResposta retorno = new CrmConsultaClienteResposta();
        // The CPF is echoed back even when it is empty.
        retorno.setCpfCnpj(cliente.getCpf());
        JsonObject contexto = new JsonObject();

        // Without a CPF the customer lookup is skipped and status and name stay unset, but the
        // campaigns are still fetched.
        if (!StringUtil.nullOrEmpty(cliente.getCpf())) {
            ClienteRequest request = new ClienteRequest();
            request.setCnpjLoja(config.getCnpjLoja());
            request.setCpfCnpj(cliente.getCpf());
            // The promotion id is the configured user, the same value envia sends as the
            // basic-auth user.
            request.setIdPromocao(config.getUsuario());
            geraLog("Envio consulta cpf(" + cliente.getCpf() + ") - :" + DaldanorGson.getGson().toJson(request));
            String resposta = envia("/clientes", request);
            geraLog("Retorno consulta cpf(" + cliente.getCpf() + ") - :" + resposta);
            // On no reply the method returns at once with an error and no context, so the campaign
            // lookup is skipped.
            ClienteResponse clienteResponse = resposta == null ? null : DaldanorGson.getGson().fromJson(resposta, ClienteResponse.class);
            if (clienteResponse == null) {
                retorno.setMensagemErro("CRM Aberto não respondeu a consulta do cliente");
                return retorno;
            }
            ClienteStatusRetorno status = ClienteStatusRetorno.fromCodigo(clienteResponse.getStatusRetorno());
            // A null status is handled like SEMCADASTRO.
            if (status == null || status == ClienteStatusRetorno.SEMCADASTRO) {
                retorno.setCadastrado(CrmTipoCadastro.NAO_CADASTRADO);
            } else {
                retorno.setCadastrado(CrmTipoCadastro.CADASTRADO);
                // The price table is set only for a registered customer.
                retorno.setTabelaPrecoCodigo(config.getTabelaPrecoId());
            }
            // Set in both branches, so an unregistered customer still gets the CRM's msgRetorno as
            // the name.
            retorno.setNome(clienteResponse.getMsgRetorno());
        }

        // The campaigns are kept as the CRM sent them; the workflow reads them as CrmAbertoCampanha.
        CampanhaRequest campanhaRequest = new CampanhaRequest();
        campanhaRequest.setCnpjLoja(config.getCnpjLoja());
        campanhaRequest.setTipo(CampanhaRequest.Tipo.CAMPANHA);
        String campanhas = envia("/campanhas", campanhaRequest);
        geraLog("Retorno campanhas - :" + campanhas);
        // The reply is parsed only to check that it is a JSON array, and the raw string is what
        // gets stored. An empty reply or a JSON object stores "[]".
        if (!StringUtil.nullOrEmpty(campanhas) && DaldanorGson.getGson().fromJson(campanhas, JsonElement.class).isJsonArray()) {
            // The key comes from geraTagCrmTipo, so it is specific to this CRM type.
            contexto.addProperty(CrmUtil.geraTagCrmTipo(getCrmTipo(), "abertoCampanhas"), campanhas);
        } else {
            contexto.addProperty(CrmUtil.geraTagCrmTipo(getCrmTipo(), "abertoCampanhas"), new JsonArray().toString());
        }
        // The context is a JSON object whose campaign property holds the array as an escaped
        // string, not as nested JSON.
        retorno.setContext(DaldanorGson.getGson().toJson(contexto));
        return retorno;
    }

    /**
     * The sale context holds the comma-separated ids of the campaigns chosen by the operator; the
     * CRM answers the transaction id and the discount of the whole sale.
     */
    @Override
    public CrmVenda consultaVenda(CrmVenda venda) {
        BeneficioRequest request = new BeneficioRequest();
        request.setCnpjLoja(config.getCnpjLoja());
        request.setTipoOperacao(BeneficioRequest.TipoOperacao.CALCULA);
        request.setCodigoPdv(String.valueOf(venda.getCodigoPdv()));
        // More than 11 characters counts as CNPJ, so an 11-digit CPF stays CPF and a 14-digit CNPJ
        // becomes CNPJ.
        if (!StringUtil.nullOrEmpty(venda.getCpfCnpj())) {
            request.setCpfCnpj(venda.getCpfCnpj());
            request.setTipoIdentCliente(venda.getCpfCnpj().length() > 11 ? TipoCliente.CNPJ : TipoCliente.CPF);
        }
        request.setValorLiquido(venda.getValorLiquido());
        request.setCodigoPIN(venda.getPinsInformados());
        if (!StringUtil.nullOrEmpty(venda.getContext())) {
            // A context of "12, 15," yields campaigns 12 and 15; blank pieces are skipped, and a
            // non-numeric piece throws NumberFormatException out of this method.
            for (String campanha : venda.getContext().split(",")) {
                if (!campanha.trim().isEmpty()) {
                    request.getCampanhas().add(Integer.valueOf(campanha.trim()));
                }
            }
        }
        for (CrmVendaItem item : venda.getItens()) {
            // Produto is an inner class, so each product is created through the enclosing request
            // instance.
            BeneficioRequest.Produto produto = request.new Produto();
            produto.setTipoCodigo(TipoCodigoProduto.EAN);
            produto.setCodigo(item.getEan());
            produto.setDescricao(item.getDescricaoMercadoria());
            produto.setQtde(item.getQtde());
            produto.setValorUnitario(item.getValorUnitarioLiquido());
            request.getProdutos().add(produto);
        }

        geraLog("Envio consulta venda(" + venda.getCoo() + ") - :" + DaldanorGson.getGson().toJson(request));
        String resposta = envia("/beneficios", request);
        geraLog("Retorno consulta venda(" + venda.getCoo() + ") - :" + resposta);

        CrmVenda retorno = new CrmVenda();
        // The context is copied so that the chosen campaigns travel with the answer, also on
        // error.
        retorno.setContext(venda.getContext());
        JsonObject obj = resposta == null ? null : DaldanorGson.getGson().fromJson(resposta, JsonObject.class);
        if (obj == null) {
            retorno.setErro("CRM Aberto não respondeu a consulta de benefícios");
            return retorno;
        }
        // A non-null transactionId is the sign of success. Without one, the CRM's message, or a
        // default text, becomes the error and nothing else is read.
        if (obj.has("transactionId") && !obj.get("transactionId").isJsonNull()) {
            retorno.setTransacaoId(obj.get("transactionId").getAsString());
        } else {
            retorno.setErro(obj.has("message") && !obj.get("message").isJsonNull() ? obj.get("message").getAsString() : "Benefício não concedido");
            return retorno;
        }
        if (obj.has("discountAmount")) {
            // getAsDouble throws if discountAmount is JSON null, since only its presence is
            // checked.
            retorno.setDescontoSubTotal(obj.get("discountAmount").getAsDouble());
            // Ties the subtotal discount to the campaign ids that produced it.
            retorno.setCodigoPomocaoSubTotal(venda.getContext());
        }
        if (obj.has("message") && !obj.get("message").isJsonNull()) {
            retorno.setMsgTela(obj.get("message").getAsString());
        }
        return retorno;
    }

    @Override
    public String enviaVenda(CrmVenda venda) {
        // With no benefit transaction there is nothing to confirm, and null means no error.
        if (StringUtil.nullOrEmpty(venda.getTransacaoId())) {
            return null;
        }
        ConfirmaRequest request = new ConfirmaRequest();
        request.setCnpjLoja(config.getCnpjLoja());
        request.setIdRetorno(venda.getTransacaoId());
        request.setTipoCompra(ConfirmaTipo.COMPRAAPROVADA);
        request.setNroCupom(String.valueOf(venda.getCoo()));
        for (CrmVendaFinaliz finaliz : venda.getFinalizadoras()) {
            ConfirmaRequest.MeioPagtoVendaConfirma pagto = request.new MeioPagtoVendaConfirma();
            pagto.setTipoMeioPagto(meioPagto(finaliz));
            // Change is subtracted so that each payment counts only what stayed in the sale, for
            // example 50.00 tendered with 10.00 change gives 40.00.
            pagto.setValor(finaliz.getValorLiquido() - finaliz.getValorTroco());
            pagto.setBin(finaliz.getBin());
            pagto.setNsu(finaliz.getNsu());
            pagto.setCodigoAdquerente(finaliz.getCodigoOperadora());
            request.getMeioPagtos().add(pagto);
        }
        geraLog("Envio confirmação venda(" + venda.getCoo() + ") - :" + DaldanorGson.getGson().toJson(request));
        // Returns the CRM's error text, or null on success.
        return erroConfirmacao(envia("/confirmacoes", request));
    }

    /**
     * A sale cancelled while open only cancels the benefit transaction; a closed sale is reversed
     * in full.
     */
    @Override
    public String estornaVenda(CrmVenda venda) {
        if (StringUtil.nullOrEmpty(venda.getTransacaoId())) {
            return null;
        }
        // An open sale is closed on the CRM side as a cancelled purchase, with no payment list.
        if (venda.isCanceladoAberto()) {
            ConfirmaRequest request = new ConfirmaRequest();
            request.setCnpjLoja(config.getCnpjLoja());
            request.setIdRetorno(venda.getTransacaoId());
            request.setTipoCompra(ConfirmaTipo.COMPRACANCELADA);
            request.setNroCupom(String.valueOf(venda.getCoo()));
            return erroConfirmacao(envia("/confirmacoes", request));
        }
        EstornaRequest request = new EstornaRequest();
        request.setCnpjLoja(config.getCnpjLoja());
        request.setIdRetorno(venda.getTransacaoId());
        request.setEstornoTipo(EstornoTipo.ESTORNOTOTAL);
        geraLog("Envio estorno venda(" + venda.getCoo() + ") - :" + DaldanorGson.getGson().toJson(request));
        String resposta = envia("/estornos", request);
        geraLog("Retorno estorno venda(" + venda.getCoo() + ") - :" + resposta);
        // When a reply arrives, its msgTela is only logged and the method returns null, so any
        // reply counts as success.
        if (resposta == null) {
            return "CRM Aberto não respondeu o estorno";
        }
        EstornaResponse estorno = DaldanorGson.getGson().fromJson(resposta, EstornaResponse.class);
        if (!StringUtil.nullOrEmpty(estorno.getMsgTela())) {
            geraLog(estorno.getMsgTela());
        }
        return null;
    }

    /**
     * Shared by confirmation and open-sale cancellation. A missing reply gives a fixed message,
     * and an empty erro becomes null.
     */
    private String erroConfirmacao(String resposta) {
        geraLog("Retorno confirmação - :" + resposta);
        if (resposta == null) {
            return "CRM Aberto não respondeu a confirmação";
        }
        ConfirmaResponse confirma = DaldanorGson.getGson().fromJson(resposta, ConfirmaResponse.class);
        return StringUtil.nullOrEmpty(confirma.getErro()) ? null : confirma.getErro();
    }

    /**
     * Maps four tender types directly; every other type, and null, becomes OUTRO.
     */
    private MeioPagtoTipo meioPagto(CrmVendaFinaliz finaliz) {
        if (finaliz.getTipo() == null) {
            return MeioPagtoTipo.OUTRO;
        }
        switch (finaliz.getTipo()) {
            case DINHEIRO:
                return MeioPagtoTipo.DINHEIRO;
            case CARTAO_CREDITO:
                return MeioPagtoTipo.CREDITO;
            case CARTAO_DEBITO:
                return MeioPagtoTipo.DEBITO;
            case CARTEIRA_DIGITAL:
                return MeioPagtoTipo.CARTEIRA;
            default:
                return MeioPagtoTipo.OUTRO;
        }
    }

    /**
     * Posts the request as JSON with basic authentication; null when the CRM cannot be reached.
     */
    private String envia(String endereco, AbertoRequest request) {
        try {
            Conexao conexao = new Conexao(config.getHostName(), TagPdv.CRM);
            conexao.adicionaCabecalho("Content-Type", "application/json");
            // A null password is replaced by an empty one, giving "usuario:" before the UTF-8
            // bytes are Base64-encoded.
            String credencial = config.getUsuario() + ":" + (config.getSenha() == null ? "" : config.getSenha());
            conexao.adicionaCabecalho("Authorization", "Basic " + Base64.getEncoder().encodeToString(credencial.getBytes(StandardCharsets.UTF_8)));
            ConexaoParam param = new ConexaoParam(TipoRequisicao.POST);
            param.setComplemento(endereco);
            param.setRequest(DaldanorGson.getGson().toJson(request));
            String retorno = conexao.executaRequisicao(param);
            // An empty reply is turned into null so that callers test a single case.
            return StringUtil.nullOrEmpty(retorno) ? null : retorno;
        } catch (Exception e) {
            geraLog("Erro de comunicação: " + e.getMessage());
            return null;
        }
    }
}
