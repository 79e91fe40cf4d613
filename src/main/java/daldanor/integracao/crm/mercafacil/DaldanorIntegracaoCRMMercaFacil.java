/*
 * Connects the generic CRM integration to the MercaFacil CRM service, turning customer, sale,
 * product and messaging objects into service requests and turning the replies back into CRM
 * objects. The constructor reads host and user from the configuration and builds either the V2 or
 * the V22 service. Most public methods read the configured version again through getConfig and
 * take a matching branch. Sale, reversal and price queries carry the sale's transacaoId into their
 * requests. Service failures come back as text from getTodosErros and are returned or stored on
 * the result instead of being thrown.
 */
package daldanor.integracao.crm.mercafacil;

import daldanor.common.exceptions.UserException;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.CrmCashback;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmImpressaoCupom;
import daldanor.integracao.crm.CrmImpressaoCupomTipo;
import daldanor.integracao.crm.CrmMensageriaResposta;
import daldanor.integracao.crm.CrmMercadoria;
import daldanor.integracao.crm.CrmRequestMensageria;
import daldanor.integracao.crm.CrmRespostaMensageriaBotoes;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.CrmVendaFinaliz;
import daldanor.integracao.crm.CrmVendaItem;
import daldanor.integracao.crm.ICrmFluxoMenssageria;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.crm.configs.ConfigServicoCrmMercaFacil;
import daldanor.integracao.crm.configs.CrmTipoVersaoMercafacil;
import daldanor.integracao.crm.mercafacil.v2.MercaFacilServiceV2;
import daldanor.integracao.crm.mercafacil.v2_2.MercaFacilConsultaClienteRequestV22;
import daldanor.integracao.crm.mercafacil.v2_2.MercaFacilMensagemRequest;
import daldanor.integracao.crm.mercafacil.v2_2.MercaFacilMensagemResponse;
import daldanor.integracao.crm.mercafacil.v2_2.MercaFacilResponseV22;
import daldanor.integracao.crm.mercafacil.v2_2.MercaFacilServiceV22;
import daldanor.integracao.crm.mercafacil.v2_2.MercaFacilTransacaoContexto;
import daldanor.integracao.crm.mercafacil.v2_2.MercaFacilVendaConsultaRequestV22;
import daldanor.integracao.crm.mercafacil.v2_2.MercaFacilVendaConsultaResponseV22;
import daldanor.integracao.crm.mercafacil.v2_2.TemplateMetadata;
import daldanor.integracao.crm.mercafacil.v2_2.TipoEntrada;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DaldanorIntegracaoCRMMercaFacil extends DaldanorIntegracaoCRM implements ICrmFluxoMenssageria {

    /**
     * Service client chosen once by iniciaService: the V2 implementation for version V_2,
     * otherwise V22. The V22-only flows (enviaResposta, preConsultaVenda) cast it to
     * MercaFacilServiceV22.
     */
    protected MercaFacilService mercaFacil;
    /**
     * Host and user come from ConfigServicoCrmMercaFacil and are passed to the service
     * constructor. The configuration is assumed to be of that subtype; the cast on the next lines
     * throws ClassCastException for any other ConfigServicoCrm.
     */
    protected String hostName;
    protected String usuario;

    public DaldanorIntegracaoCRMMercaFacil(ConfigServicoCrm configServico) {
        super(configServico);
        ConfigServicoCrmMercaFacil cfg = (ConfigServicoCrmMercaFacil) configServico;
        hostName = cfg.getHostName();
        usuario = cfg.getUsuario();
        // Stops construction with a UserException when the host/user check reports missing values,
        // so no service is built without an address.
        if (StringUtil.nullOrEmpty(hostName, usuario)) {
            throw new UserException("Não foi configurado o endereço do CRM");
        }
        // Must run after hostName and usuario are assigned, because iniciaService passes both
        // fields to the service constructor.
        iniciaService(cfg);
    }

    /**
     * Any exception raised while building the service is rethrown as a UserException, with the
     * cause's message appended after a line break.
     */
    protected void iniciaService(ConfigServicoCrmMercaFacil cfg) {
        try {
            CrmTipoVersaoMercafacil versao = cfg.getVersaoMercafacil();
            // Only V_2 selects the V2 client; every other version value, including V_2_2, falls to
            // the V22 client.
            if (versao == CrmTipoVersaoMercafacil.V_2) {
                this.mercaFacil = new MercaFacilServiceV2(hostName, usuario, null);
            } else {
                this.mercaFacil = new MercaFacilServiceV22(hostName, usuario, null);
            }
        } catch (Exception ex) {
            throw new UserException("Problema a efetuar conexão com o CRM\n" + ex.getMessage());
        }
    }

    @Override
    public CrmConsultaClienteResposta consultaCliente(CrmCliente cliente) {
        // Dispatches on the configured version: V_2 takes the club-membership lookup, any other
        // value takes the V22 flow, which can also return a message for the messaging screen.
        ConfigServicoCrmMercaFacil cfg = (ConfigServicoCrmMercaFacil) getConfig();
        if (cfg.getVersaoMercafacil() == CrmTipoVersaoMercafacil.V_2) {
            return consultaClienteV2(cliente);
        }else{
            return consultaClienteV22(cliente);
        }        
    }

    /**
     * V2 lookup: sends the typed CPF/CNPJ and casts the reply to
     * MercaFacilConsultaClienteResponse. The transaction id is copied whether or not the lookup
     * failed.
     */
    private CrmConsultaClienteResposta consultaClienteV2(CrmCliente cliente) {
        String codigoDigitado = cliente.getCpf();
        MercaFacilClienteRequest consultaClienteRequest = new MercaFacilClienteRequest();
        consultaClienteRequest.setCpfCnpj(codigoDigitado);
        geraLog("Envio consulta cpf(" + codigoDigitado + ") - :" + DaldanorGson.getGson().toJson(consultaClienteRequest));
        MercaFacilConsultaClienteResponse respCrm = (MercaFacilConsultaClienteResponse) mercaFacil.consultaCliente(consultaClienteRequest);
        CrmConsultaClienteResposta resp = new CrmConsultaClienteResposta();
        resp.setCpfCnpj(codigoDigitado);
        resp.setTransacaoId(respCrm.getTransacaoId());
        // The customer counts as registered only when there is no error text and the reply says
        // they belong to the club. A non-member with no errors is marked NAO_CADASTRADO and gets
        // the (empty) error text.
        if (StringUtil.nullOrEmpty(respCrm.getTodosErros()) && respCrm.isPertenceClube()) {
            resp.setNome(respCrm.getCliente().getNome());
            resp.setDataNascimento(respCrm.getCliente().getDataAniversario());
            resp.setCadastrado(CrmTipoCadastro.CADASTRADO);
        } else {
            resp.setCadastrado(CrmTipoCadastro.NAO_CADASTRADO);
            resp.setMensagemErro(respCrm.getTodosErros());
        }
        return resp;
    }
    
    /**
     * V22 lookup: the document goes inside a transaction context when present. Membership, name
     * and price table are then read from the reply's message metadata rather than from a customer
     * object.
     */
    private CrmConsultaClienteResposta consultaClienteV22(CrmCliente cliente) {
        String codigoDigitado = cliente.getCpf();
        
        MercaFacilTransacaoRequest request = null;
        
        // With a document, a V22 customer request wraps it in a MercaFacilTransacaoContexto.
        // Without one, a bare transaction request is sent, so the lookup can start a transaction
        // without identifying anyone.
        if(!StringUtil.nullOrEmpty(codigoDigitado)){
            request = new MercaFacilConsultaClienteRequestV22();
            ((MercaFacilConsultaClienteRequestV22)request).setContexto(new MercaFacilTransacaoContexto(codigoDigitado));            
        }else{
            request = new MercaFacilTransacaoRequest();      
        }
                
        geraLog("Envio consulta cpf(" + codigoDigitado + ") - :" + DaldanorGson.getGson().toJson(request));
        MercaFacilResponseV22 respCrm = (MercaFacilResponseV22) mercaFacil.consultaCliente(request);
        CrmConsultaClienteResposta resp = new CrmConsultaClienteResposta();
        resp.setCpfCnpj(codigoDigitado);
        // Unlike the V2 path, the transaction id and registration data are filled only when the
        // reply has no errors; on error just the CPF and the message are set.
        if(StringUtil.nullOrEmpty(respCrm.getTodosErros())){
            resp.setTransacaoId(respCrm.getTransacaoId());
            preencheInfoCadastroCliente(resp, respCrm, true);
            if(respCrm.isExibeMsg()){
                // When the service asks to show a message, it is converted to a
                // CrmMensageriaResposta and stored as JSON in auxiliarIntegracao for the caller's
                // messaging flow.
                CrmMensageriaResposta obj = decodeMercaFacilMensagemResponse(respCrm.getMensagem());
                resp.setAuxiliarIntegracao(DaldanorGson.getGson().toJson(obj));
            }
            
        }else{
            resp.setMensagemErro(respCrm.getTodosErros());
        }

        return resp;
    }

    @Override
    public CrmVenda consultaVenda(CrmVenda venda) {
        // Sends the sale's items to obtain discounts. V_2 sends the items itself; under V22 only
        // the transaction id is sent, with the items already delivered by preConsultaVenda.
        ConfigServicoCrmMercaFacil cfg = (ConfigServicoCrmMercaFacil) getConfig();
        MercaFacilVendaConsultaRequest request = new MercaFacilVendaConsultaRequest();
        request.setTransacaoId(venda.getTransacaoId());
        if (cfg.getVersaoMercafacil() == CrmTipoVersaoMercafacil.V_2) {
            // V_2 prefixes the receipt number with the current epoch milliseconds, e.g.
            // 1700000000000 and COO 152 give "1700000000000:152", so repeated queries for the same
            // receipt carry different values.
            request.setCoo(new Date().getTime()+":"+venda.getCoo());
            request.setCpfCnpj(venda.getCpfCnpj());
            for (CrmVendaItem item : venda.getItens()) {
                MercaFacilVendaItemConsultaRequest mercaItem = new MercaFacilVendaItemConsultaRequest();
                mercaItem.setCodigo(item.getCodigo());
                mercaItem.setEan(item.getEan());
                mercaItem.setQtde(item.getQtde());
                // The net value sent is the unrounded unit net price times quantity, e.g. 1.99 × 3
                // = 5.97. enviaVenda instead rounds the same product to three decimals.
                mercaItem.setValorLiquido(item.getValorUnitarioLiquido() * item.getQtde());
                request.getItens().add(mercaItem);
            }
        }

        geraLog("Envio consulta venda(" + venda.getCoo() + ") - " + DaldanorGson.getGson().toJson(request));
        MercaFacilVendaConsultaResponse respCrm = mercaFacil.consultaPrecosCliente(request);
        // A sale without a transaction id takes the one the request holds after the service call.
        if(StringUtil.nullOrEmpty(venda.getTransacaoId())){
            venda.setTransacaoId(request.getTransacaoId());
        }
        if (StringUtil.nullOrEmpty(respCrm.getTodosErros())) {
            CrmVenda response = decodeVendaConsultaResponse(respCrm, venda);
            
            // Only V_2_2 replies carry print lines, so only then is the reply cast to the V22
            // type. QRCODE lines become QR_CODE entries and TEXT lines become TEXTO entries; any
            // other type adds nothing.
            if(cfg.getVersaoMercafacil() == CrmTipoVersaoMercafacil.V_2_2){
                MercaFacilVendaConsultaResponseV22 consultaRequestV22 = (MercaFacilVendaConsultaResponseV22) respCrm;
                List<CrmImpressaoCupom> linhaCrm = new ArrayList<>();
                for(MercaFacilVendaConsultaResponseV22.MercaFacilImpressaoLinha linha : consultaRequestV22.getLinhasImpressao() ){
                    switch(linha.getTipo()){
                        case QRCODE:linhaCrm.add(new CrmImpressaoCupom(CrmImpressaoCupomTipo.QR_CODE, linha.getValor()));
                            break;
                        case TEXT:linhaCrm.add(new CrmImpressaoCupom(CrmImpressaoCupomTipo.TEXTO, linha.getValor()));
                            break;
                    }
                }
                response.setInformacoesImpressao(linhaCrm);
            }
            
            return response;
        } else {
            // On error a fresh CrmVenda holding only the error text is returned, and the caller's
            // sale is not used as the result.
            CrmVenda resp = new CrmVenda();
            resp.setErro(respCrm.getTodosErros());
            return resp;
        }

    }

    /**
     * Builds a new CrmVenda holding only discount data: the subtotal discount with its promotion
     * code, the subtotal cashback when present, and the per-item discounts from
     * decodeConsultaCupom.
     */
    private CrmVenda decodeVendaConsultaResponse(MercaFacilVendaConsultaResponse response, CrmVenda venda) {
        CrmVenda resposta = new CrmVenda();
        // The response's CPF/CNPJ is explicitly blank, so the discount result never identifies the
        // customer.
        resposta.setCpfCnpj("");
        
        if(response.getDescontoSubTotal() != null){
            MercaFacilVendaConsultaResponse.DescontoSubtotal descontoSubTotal = response.getDescontoSubTotal();
            resposta.setDescontoSubTotal(descontoSubTotal.getValor());
            resposta.setCodigoPomocaoSubTotal(descontoSubTotal.getCodigoDesconto());
        }
        
        // Cashback apenas se not <null>
        if(response.getCashbackSubtotal() != null) {            
            resposta.setValorCashback(response.getCashbackSubtotal().getValor());
        }
        

        decodeConsultaCupom(response, venda, resposta);
        
        return resposta;
    }

    /**
     * Spreads each discounted response item over the matching sale lines, matched by code and EAN,
     * until the response quantity is used up. Each response line in the result keeps the index of
     * its sale line.
     */
    private void decodeConsultaCupom(MercaFacilVendaConsultaResponse response, CrmVenda venda, CrmVenda resposta) {
        if(StringUtil.nullOrEmpty(resposta.getTransacaoId())){
            // The result is always new here, so it takes the sale's transaction id.
            resposta.setTransacaoId(venda.getTransacaoId());
        }
        if(response.getItens() != null){
            for (MercaFacilVendaConsultaResponse.Itens item : response.getItens()) {
                double saldoQtde = item.getQtde();
                // The per-unit discount is rounded to cents before being spread. For example, a
                // 1.00 discount on quantity 3 gives 0.33 per unit; a matching line of 2 gets 0.66,
                // leaving 1 unit for the next matching line, which gets 0.33.
                double descontoUnitario =  (MathUtil.round2(item.getValorDesconto() / item.getQtde()));
                Iterator<CrmVendaItem> itensVenda = venda.getItens().iterator();
                while (itensVenda.hasNext()) {
                    CrmVendaItem cvi = itensVenda.next();
                    if (cvi.getCodigo().equals(item.getCodigoMercadoria()) && cvi.getEan().equals(item.getEan())) {
                        double qtdeDesc;

                        // A sale line takes at most the remaining response quantity. For example,
                        // a remaining 1 against a line of 5 gives qtdeDesc 1, not 5.
                        if (cvi.getQtde() >= saldoQtde) {
                            qtdeDesc = saldoQtde;
                        } else {
                            qtdeDesc = cvi.getQtde();
                        }

                        double valorDesc = MathUtil.round2(qtdeDesc * descontoUnitario);

                        CrmVendaItem itemResp = new CrmVendaItem();
                        itemResp.setIndex(cvi.getIndex());
                        itemResp.setCodigo(item.getCodigoMercadoria());
                        itemResp.setEan(item.getEan());
                        itemResp.setQtde(qtdeDesc);
                        itemResp.setCodigoPromocao(item.getCodigoPomocao());
                        itemResp.setValorDesconto(valorDesc);

                        resposta.getItens().add(itemResp);

                        saldoQtde -= qtdeDesc;

                        // The matched sale line is removed through the iterator, so a later
                        // response item with the same code and EAN moves on to the next line of
                        // the list returned by getItens.
                        itensVenda.remove();

                        // Stops scanning sale lines once the response quantity is used up.
                        // Otherwise the loop continues and any quantity left over is simply not
                        // assigned.
                        if (saldoQtde <= 0) {
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public String enviaVenda(CrmVenda venda) {
        MercaFacilVendaRequest request = decodeCrmVenda(venda);
        geraLog("Envio envia venda(" + request.getCoo() + ") - :" + DaldanorGson.getGson().toJson(request));
        MercaFacilResponse response = mercaFacil.enviaVenda(request);
        return response.getTodosErros();
    }

    @Override
    public String estornaVenda(CrmVenda venda) {
        MercaFacilVendaRequest request = decodeCrmVenda(venda);
        MercaFacilResponse response = null;
        geraLog("Envio estorna venda(" + venda.getCoo() + ") - " + DaldanorGson.getGson().toJson(request));
        // A sale cancelled while still open cancels the CRM transaction. A completed sale is sent
        // as a reversal instead; both use the same request built from the sale.
        if (venda.isCanceladoAberto()) {
            response = mercaFacil.cancelaTransacaoVenda(request);
        } else {
            response = mercaFacil.estornaVenda(request);
        }
        return response.getTodosErros();
    }

    /**
     * Maps a CrmVenda to a sale request with origin "pdv", string-formatted PDV and operator
     * codes, a composite receipt key, one product per item and one payment per finalizadora.
     */
    private MercaFacilVendaRequest decodeCrmVenda(CrmVenda venda) {
        MercaFacilVendaRequest request = new MercaFacilVendaRequest();
        request.setOrigem("pdv");
        request.setCodigoPdv(String.valueOf(venda.getCodigoPdv()));
        request.setTransacaoId(venda.getTransacaoId());
        // A sale without CPF/CNPJ is sent as "0" instead of an empty value.
        request.setCpfCnpj(StringUtil.nullOrEmpty(venda.getCpfCnpj()) ? "0" : venda.getCpfCnpj());
        request.setCodigoOperador(String.valueOf(venda.getCodigoOperador()));
        request.setValorBruto(venda.getValorBruto());
        request.setValorLiquido(venda.getValorLiquido());
        // The date is formatted with DATE_ENGLISH and its slashes are turned into dashes. The same
        // string is used both as the request date and inside the receipt key.
        String data = DateUtils.dateToStr(venda.getDataHora(), DateUtils.FormatsDate.DATE_ENGLISH).replace("/", "-");
        request.setData(data);
        request.setHora(DateUtils.dateToStr(venda.getDataHora(), DateUtils.FormatsDate.TIME));

        // The receipt key is the store CNPJ digits joined by colons with the date, PDV and COO.
        // For example, CNPJ "12.345.678/0001-90", PDV 3 and COO 1520 give
        // "12345678000190:<data>:3:1520".
        String coo = venda.getCnpjLoja().replace("/", "").replace(".", "").replace("-", "");
        coo = coo + ":" + data + ":" + venda.getCodigoPdv() + ":" + venda.getCoo();

        request.setCoo(coo);

        for (CrmVendaItem itemVenda : venda.getItens()) {
            MercaFacilVendaRequest.Produto produto = request.new Produto();
            produto.setDescricao(itemVenda.getDescricaoMercadoria());
            produto.setEan(itemVenda.getEan());
            produto.setCodigo(itemVenda.getCodigo());
            produto.setValorBruto(itemVenda.getValorBruto());
            // The item net total is the unit net price times quantity, rounded to three decimals,
            // e.g. 2.499 × 3 = 7.497. The gross value is sent as stored on the item.
            produto.setValorLiquido(MathUtil.round3(itemVenda.getValorUnitarioLiquido() * itemVenda.getQtde()));
            produto.setValorUnitario(itemVenda.getValorUnitarioBruto());
            produto.setQtde(itemVenda.getQtde());

            request.getItens().add(produto);
        }

        for (CrmVendaFinaliz finaliz : venda.getFinalizadoras()) {
            MercaFacilVendaRequest.MeioPagtos meioPagto = request.new MeioPagtos();
            // Cash, credit, debit, PIX and virtual-credit cashback map to their service types.
            // Every other payment type is sent as OUTROS.
            switch(finaliz.getTipo()){
                case DINHEIRO:
                    meioPagto.setTipo(MercaFacilVendaRequest.TipoMeioPagto.DINHEIRO);
                    break;
                case CARTAO_CREDITO:
                    meioPagto.setTipo(MercaFacilVendaRequest.TipoMeioPagto.CREDITO);
                    break;
                case CARTAO_DEBITO:
                    meioPagto.setTipo(MercaFacilVendaRequest.TipoMeioPagto.DEBITO);
                    break;                
                case PIX:
                    meioPagto.setTipo(MercaFacilVendaRequest.TipoMeioPagto.PIX);
                    break;   
                case PROGRAMA_FIDELIDADE_CASHBACK_CREDITO_VIRTUAL:
                    meioPagto.setTipo(MercaFacilVendaRequest.TipoMeioPagto.CASHBACK);
                    break;
                default:
                    meioPagto.setTipo(MercaFacilVendaRequest.TipoMeioPagto.OUTROS);
                    break;         
            }
            meioPagto.setValor(finaliz.getValorLiquido());
            // A payment with zero instalments is reported as one instalment.
            meioPagto.setQtdeParcela(finaliz.getTotalParcelas() == 0 ? 1 : finaliz.getTotalParcelas());
            meioPagto.setCodigoOperadora(finaliz.getCodigoOperadora());
            meioPagto.setOperadora(finaliz.getOperadora());
            meioPagto.setCodigoBandeira(finaliz.getCodigoBandeira());
            meioPagto.setBandeira(finaliz.getBandeira());
            
            request.getPagtos().add(meioPagto);
        }

        return request;
    }

    @Override
    public String enviaCadastroMercadorias(List<CrmMercadoria> mercadorias) {
        MercaFacilCadastroProdutoRequest request = decodeCadastroMercadorias(mercadorias);
        geraLog("Envio cadastro produtos - " + DaldanorGson.getGson().toJson(request));
        MercaFacilCadastroProdutoResponse response = mercaFacil.cadastroProduto(request);
        return response.getTodosErros();
    }

    /**
     * Builds one product per mercadoria. The service code receives the integration code and the
     * EAN receives the item's own code; cost is fixed at 0.0 and department, group and family are
     * sent blank.
     */
    private MercaFacilCadastroProdutoRequest decodeCadastroMercadorias(List<CrmMercadoria> mercadorias) {
        MercaFacilCadastroProdutoRequest request = new MercaFacilCadastroProdutoRequest();

        for (CrmMercadoria item : mercadorias) {
            MercaFacilCadastroProdutoRequest.Produto produto = request.new Produto();
            produto.setCodigo(item.getCodigoIntegracao());
            produto.setEan(item.getCodigo());
            produto.setDescricao(item.getDescricao());
            // The unit of measure is resolved from the unit abbreviation by UnidadeMedida.fromStr.
            produto.setUnidade(MercaFacilCadastroProdutoRequest.UnidadeMedida.fromStr(item.getSiglaUnidade()));
            produto.setAtivo(item.isAtivo());
            produto.setCusto(0.0);
            produto.setPreco(item.getPreco());
            produto.setDepartamento("");
            produto.setDepartamento("");
            produto.setGrupo("");
            produto.setFamilia("");

            request.getProdutos().add(produto);
        }

        return request;
    }

    @Override
    public CrmMensageriaResposta enviaResposta(CrmRequestMensageria crmRequest) {
        MercaFacilMensagemRequest mercaRequest = new MercaFacilMensagemRequest();
        mercaRequest.setDecisaoResposta(crmRequest.getDecisaoResposta());
        mercaRequest.setTransacaoId(crmRequest.getTransacaoId());
        mercaRequest.setValorInformado(crmRequest.getValorInformado());
        
        CrmMensageriaResposta resp = new CrmMensageriaResposta();
        // Requires the V22 client. With a V_2 configuration this cast throws ClassCastException.
        MercaFacilServiceV22 serviceV22 = (MercaFacilServiceV22) mercaFacil;        
        
        MercaFacilResponseV22 respCrm = serviceV22.enviaRespostaMensagem(mercaRequest);
        
        // On error only the error text is returned, with no title, text or buttons.
        if(!StringUtil.nullOrEmpty(respCrm.getTodosErros())){
            resp.setMensagemErro(respCrm.getTodosErros());
            return resp;
        }
                
        CrmConsultaClienteResposta consultaCliente = new CrmConsultaClienteResposta();
        preencheInfoCadastroCliente(consultaCliente, respCrm, false);
        consultaCliente.setTransacaoId(crmRequest.getTransacaoId());
        
        CrmMensageriaResposta crmMensageria = decodeMercaFacilMensagemResponse(respCrm.getMensagem()); 
        crmMensageria.setAuxiliarIntegracao(DaldanorGson.getGson().toJson(consultaCliente));
        crmMensageria.setExibeMsg(respCrm.isExibeMsg());

        // Display is forced on when the message text matches this fixed phrase, ignoring case,
        // even if the service did not ask for it.
        if(crmMensageria.getTexto().equalsIgnoreCase("Parabéns! Suas ofertas agora estão ativas.")) {
            crmMensageria.setExibeMsg(true);
        }
        
        return crmMensageria;
    }

    /**
     * Reads membership, price table and name from the reply's message metadata. It needs
     * getMensagem() and getMetadados() to be non-null.
     */
    private void preencheInfoCadastroCliente(CrmConsultaClienteResposta resp, MercaFacilResponseV22 respCrm, boolean isConsultandoCpf){
        
        MercaFacilMensagemResponse.Metadados metadado = respCrm.getMensagem().getMetadados();
        List<MercaFacilMensagemResponse.VariaveisMetadados> variaveis = metadado.getVariaveis();
        // The registration status is set before the null check on the variables, so it is filled
        // even when the metadata has no variables.
        if(metadado.isPertenceAoClube()){         
            resp.setCadastrado(CrmTipoCadastro.CADASTRADO);
        }else{
            resp.setCadastrado(CrmTipoCadastro.NAO_CADASTRADO);
        }

        if(variaveis == null){
            return;
        }
        
        for (MercaFacilMensagemResponse.VariaveisMetadados vm : variaveis) {
            // For HIDDEN_CLIENT_LOYALTY, a value that does not contain "cbm" (after lowercasing)
            // sets price table 1. A value containing it leaves the table as it was.
            if(vm.getChave() == TemplateMetadata.HIDDEN_CLIENT_LOYALTY){
                boolean clube = vm.getValor().toLowerCase().contains("cbm");           
                if(!clube){
                    resp.setTabelaPrecoCodigo(1);
                }                
             }
            // A TEMPL_NAME variable sets the customer name; if several are present, the last one
            // wins.
            if(vm.getChave() == TemplateMetadata.TEMPL_NAME){
                resp.setNome(vm.getValor());
             }
        }           
    }

    /**
     * Copies the message's title, text, input settings and buttons into the generic messaging
     * response, keeping the button order.
     */
    private CrmMensageriaResposta decodeMercaFacilMensagemResponse(MercaFacilMensagemResponse mensagem) {
        
        CrmMensageriaResposta crmResposta = new CrmMensageriaResposta();
        crmResposta.setTitulo(
                mensagem.getTitulo()
        );
        crmResposta.setTexto(
               mensagem.getTexto()
        );
        // A CPF is requested only when the input field identifier is DOCUMENT_NO.
        crmResposta.setSolicitaCpf(
                mensagem.getIdentificadorCampoEntrada() == TipoEntrada.DOCUMENT_NO
        );
        crmResposta.setEntrada(
                mensagem.isEntrada()
        );
        crmResposta.setMascaraEntrada(
                mensagem.getMascaraEntrada()
        );
        crmResposta.setMinCaracteres(
                mensagem.getComprimentoMinimo()
        );
        crmResposta.setMaxCaracteres(
                mensagem.getComprimentoMaximo()
        );
        
        List<CrmRespostaMensageriaBotoes> botoes = new ArrayList<>();
        // The buttons keep the service order, and only the first is marked entra. For example,
        // three buttons give true, false, false.
        for(int i = 0; i < mensagem.getRespostasBotoes().size(); i++){
            MercaFacilMensagemResponse.RespostaBotoes b = mensagem.getRespostasBotoes().get(i);
            CrmRespostaMensageriaBotoes btn = new CrmRespostaMensageriaBotoes();
            btn.setDescricao(b.getDescricao());
            btn.setFinalizarFluxoMensagem(b.isFinalizarFluxoMensagem());
            btn.setIdentificadorResposta(b.getDecisaoResposta());
            btn.setEntra(i==0);
            botoes.add(btn);
        }
        
        crmResposta.setRespostasBotoes(botoes);
        
        return crmResposta;
    }

    @Override
    public CrmVenda preConsultaVenda(CrmVenda venda) {
        ConfigServicoCrmMercaFacil cfg = (ConfigServicoCrmMercaFacil) getConfig();
        if (cfg.getVersaoMercafacil() == CrmTipoVersaoMercafacil.V_2_2) {
            
            MercaFacilServiceV22 serviceV22 = (MercaFacilServiceV22) mercaFacil;
            MercaFacilVendaConsultaRequestV22 request = new MercaFacilVendaConsultaRequestV22();
            request.setTransacaoId(venda.getTransacaoId());
            for (CrmVendaItem item : venda.getItens()) {
                MercaFacilVendaItemConsultaRequest mercaItem = new MercaFacilVendaItemConsultaRequest();
                mercaItem.setCodigo(item.getCodigo());
                mercaItem.setEan(item.getEan());
                mercaItem.setQtde(item.getQtde());
                // The net value is the unrounded unit net price times quantity, the same rule as
                // the V_2 branch of consultaVenda.
                mercaItem.setValorLiquido(item.getValorUnitarioLiquido() * item.getQtde());
                request.getItens().add(mercaItem);
            }
            
            MercaFacilResponseV22 respCrm = serviceV22.preConsultaVenda(request);
            if (StringUtil.nullOrEmpty(respCrm.getTodosErros())) {
                // With no errors, a message is attached as JSON only when the service asks for it
                // to be shown. On error only mensagemErro is set on the sale.
                if(respCrm.isExibeMsg()){
                    CrmMensageriaResposta obj = decodeMercaFacilMensagemResponse(respCrm.getMensagem());
                    venda.setAuxiliarIntegracao(DaldanorGson.getGson().toJson(obj));
                }
            }else{
                venda.setMensagemErro(respCrm.getTodosErros());
            }
            
            return venda;
        }
        
        return null;
    }

    @Override
    public CrmCashback resgateCashback(CrmVenda venda) {

        CrmCashback cashback = new CrmCashback();

        cashback.setTransacaoId(venda.getTransacaoId());

        return cashback;
    }

}
