/*
 * Connects the point-of-sale CRM hooks to the Cresce Venda service: each overridden method turns a
 * CrmVenda or CrmCliente into a Cresce Venda request, logs it as JSON, sends it through the
 * CresceVendaService built in the constructor, logs the reply and maps it back. enviaVenda reads
 * tags that consultaVenda writes into each line's codigoPromocao and into the sale's context, so
 * discounts are only reported when consultaVenda has run on the same CrmVenda first. Sale, cancel
 * and offer calls build the same sale number from store, PDV, COO and timestamp. Send and cancel
 * return null when no errors remain, or the joined error messages.
 */
package daldanor.integracao.crm.crescevenda;

import daldanor.common.exceptions.UserException;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.CrmUtil;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.CrmVendaFinaliz;
import daldanor.integracao.crm.CrmVendaItem;
import daldanor.integracao.crm.CrmVendaItemCompValor;
import daldanor.integracao.crm.CrmVendaItemTipoCompValorMapper;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.crm.configs.ConfigServicoCrmCresceVenda;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DaldanorIntegracaoCRMCresceVenda extends DaldanorIntegracaoCRM {

    /**
     * Created once in the constructor with the configured host and credentials, and used by every
     * call.
     */
    private CresceVendaService cresceService;
    /**
     * The same object passed to the superclass, cast to the Cresce Venda type to read its service
     * flags, host and price table.
     */
    private ConfigServicoCrmCresceVenda config;
    /**
     * Formats the sale timestamp sent as the cupom date, with literal T and Z.
     */
    private SimpleDateFormat formatoData = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    /**
     * The cast means any other ConfigServicoCrm subtype fails with ClassCastException; a blank
     * host name stops with a UserException before any connection attempt, and any failure creating
     * the service is printed and rethrown as a UserException carrying its message.
     */
    public DaldanorIntegracaoCRMCresceVenda(ConfigServicoCrm config) {
        super(config);

        this.config = (ConfigServicoCrmCresceVenda) config;

        if (StringUtil.nullOrEmpty(this.config.getHostName()))
            throw new UserException("Não foi configurado o endereço do CRM Cresce Venda");

        try {
            cresceService = new CresceVendaService(this.config.getHostName(), this.config.getUsuario(), this.config.getSenha());
        } catch (Exception e) {
            e.printStackTrace();
            throw new UserException("Problema a efetuar conexão com o CRM\n" + e.getMessage());
        }

    }

    @Override
    public CrmConsultaClienteResposta consultaCliente(CrmCliente cliente) {
        // The typed code comes from the CPF field and is echoed back as cpfCnpj whatever the reply
        // says.
        String codigoDigitado = cliente.getCpf();

        CresceVendaClienteConsultaResquest request = new CresceVendaClienteConsultaResquest();
        request.setCpf(codigoDigitado);

        geraLog("Envio consulta cpf(" + codigoDigitado + ") - :" + DaldanorGson.getGson().toJson(request));

        CresceVendaClienteConsultaResponse resposta = (CresceVendaClienteConsultaResponse) cresceService.consultaCliente(request);

        String respostaDecode = DaldanorGson.getGson().toJson(resposta);
        geraLog("Resposta consulta cpf(" + codigoDigitado + ") - :" + respostaDecode);

        CrmConsultaClienteResposta retorno = new CrmConsultaClienteResposta();
        retorno.setCpfCnpj(codigoDigitado);

        CresceVendaClienteConsultaResponse.ConsultaRet cadastroRetorno = resposta.getResponse();

        // Only a reply with code 200 counts as registered; a missing response body or any other
        // code marks the customer as not registered. On success the price table comes from config,
        // not from the reply, and the name stays null when the reply has no user.
        if (cadastroRetorno != null && cadastroRetorno.getCodigoRetorno() == 200) {

            retorno.setNome(cadastroRetorno.getUser() != null ? cadastroRetorno.getUser().getName() : null);
            retorno.setTabelaPrecoCodigo(config.getTabelaPrecoId());
            retorno.setCadastrado(CrmTipoCadastro.CADASTRADO);

        } else
            retorno.setCadastrado(CrmTipoCadastro.NAO_CADASTRADO);

        // The error text is copied whether or not the customer was found.
        retorno.setMensagemErro(resposta.getErro());

        return retorno;
    }

    @Override
    public String enviaVenda(CrmVenda venda) {

        // With the sale/cancel service disabled the sale's error is cleared and null is returned,
        // the same result as a send with no errors.
        if (!config.isUtilizaServicoVendaEstorno()) {
            venda.setErro(null);
            return null;
        }

        // se a venda for cancelada e ainda não foi enviada para a Cresce, apenas ignorar
        if (venda.isCanceladoAberto())
            return null;

        // Sale number shared with estornaVenda and consultaVenda: store padded to 4 digits, PDV to
        // 3, COO to 6, then date and time via DateUtils; store 12, PDV 3, COO 4567 start it as
        // 0012003004567.
        String nroVenda = String.format("%04d", venda.getCodigoLoja()) + String.format("%03d", venda.getCodigoPdv())
                + String.format("%06d", venda.getCoo()) + DateUtils.dateToStr(venda.getDataHora(), DateUtils.FormatsDate.DATE_NO_MASK)
                + DateUtils.dateToStr(venda.getDataHora(), DateUtils.FormatsDate.HOUR_MINUTE_SECOND_NO_MASK);

        CresceVendaVendaEnviarRequest vendaEnviar = new CresceVendaVendaEnviarRequest();

        String cpfCnpj = venda.getCpfCnpj();
        if (!StringUtil.nullOrEmpty(cpfCnpj)) {
            // The all-ones 11- and 14-digit values and any number TiposUtl rejects are sent as a
            // null CPF, so the sale goes without a customer.
            boolean isInvalidoCpfCnpj = cpfCnpj.equals("11111111111") || cpfCnpj.equals("11111111111111") || !TiposUtl.validaCpfCnpj(cpfCnpj);
            if (isInvalidoCpfCnpj)
                cpfCnpj = null;
        }

        vendaEnviar.setCpf(cpfCnpj);
        vendaEnviar.getIdentificaco().setCodigoPdv(String.valueOf(venda.getCodigoPdv()));
        vendaEnviar.getIdentificaco().setCodigoOperador(String.valueOf(venda.getCodigoOperador()));
        vendaEnviar.getCupom().setCupom(nroVenda);
        vendaEnviar.getCupom().setValorLiquido(venda.getValorLiquido());
        vendaEnviar.getCupom().setDataHora(formatoData.format(venda.getDataHora()));

        // Geração da lista de meios de pagamento
        List<CrmVendaFinaliz> finalizadoras = venda.getFinalizadoras();
        // Payments are listed only when the sale has any; each finalizer becomes one entry with
        // its BIN, mapped type code, net value and instalment count.
        if (!Utils.nullOrEmpty(finalizadoras)) {
            List<CresceVendaVendaEnviarRequest.MeioPagamento> meiosPagamento = new ArrayList<>();
            for (CrmVendaFinaliz item : finalizadoras) {
                CresceVendaVendaEnviarRequest.MeioPagamento meioPagamento = vendaEnviar.new MeioPagamento();


                meioPagamento.setBinCartao(retornaBin(item.getBin()));
                // Both cheque kinds share one code, and any type not listed falls to OUTROS.
                switch (item.getTipo()) {
                    case DINHEIRO:
                        meioPagamento.setFinalizadoraTipo(CresceVendaVendaEnviarRequest.TipoPagamento.DINHEIRO.getCodigo());
                        break;
                    case CARTAO_DEBITO:
                        meioPagamento.setFinalizadoraTipo(CresceVendaVendaEnviarRequest.TipoPagamento.DEBITO.getCodigo());
                        break;
                    case CARTAO_CREDITO:
                        meioPagamento.setFinalizadoraTipo(CresceVendaVendaEnviarRequest.TipoPagamento.CREDITO.getCodigo());
                        break;
                    case CHEQUE_PRE:
                    case CHEQUE_VISTA:
                        meioPagamento.setFinalizadoraTipo(CresceVendaVendaEnviarRequest.TipoPagamento.CHEQUE.getCodigo());
                        break;
                    case VALE_REFEICAO:
                        meioPagamento.setFinalizadoraTipo(CresceVendaVendaEnviarRequest.TipoPagamento.REFEICAO.getCodigo());
                        break;
                    case PIX:
                        meioPagamento.setFinalizadoraTipo(CresceVendaVendaEnviarRequest.TipoPagamento.PIX.getCodigo());
                        break;
                    case CARTEIRA_DIGITAL:
                        meioPagamento.setFinalizadoraTipo(CresceVendaVendaEnviarRequest.TipoPagamento.CARTEIRA_DIGITAL.getCodigo());
                        break;
                    default:
                        meioPagamento.setFinalizadoraTipo(CresceVendaVendaEnviarRequest.TipoPagamento.OUTROS.getCodigo());
                        break;
                }

                meioPagamento.setValor(item.getValorLiquido());
                meioPagamento.setParcelas(item.getTotalParcelas());
                meiosPagamento.add(meioPagamento);
            }

            vendaEnviar.getCupom().setMeiosPagamento(meiosPagamento);
        }

        // Category and subcategory are fixed to 1 for every item.
        for (CrmVendaItem item : venda.getItens()) {

            CresceVendaVendaEnviarRequest.ItemEnviar itemRequest = vendaEnviar.new ItemEnviar();
            itemRequest.setCategoria("1");
            itemRequest.setSubCategoria("1");

            itemRequest.setCodigo(item.getEan());
            itemRequest.setDescricao(item.getDescricaoMercadoria());
            itemRequest.setSiglaUnidade(item.getSiglaUnidadeMedida());
            itemRequest.setQtde(item.getQtde());

            // Only CRM-item discount components tagged with this sale's CRM type count; if several
            // match, the last one's value is used, not their sum.
            double descontoCrm = 0;
            for (CrmVendaItemCompValor compValor : item.getCompValor()) {
                boolean pertenceCrmAtual = compValor.getCrmTipo() != null && compValor.getCrmTipo() == venda.getTipoCRM();
                if (compValor.getTipo() == CrmVendaItemTipoCompValorMapper.DESCONTOCRMITEM && pertenceCrmAtual) {
                    descontoCrm = compValor.getValor();
                }
            }

            // The discount is added back so the unit price is the pre-discount one: net 9.00,
            // discount 1.00, quantity 2 gives round2(10 / 2) = 5.00, while the net value sent
            // stays 9.00.
            itemRequest.setValorUnitario(MathUtil.round2((item.getValorLiquido() + descontoCrm) / item.getQtde()));
            itemRequest.setValorLiquido(item.getValorLiquido());

            vendaEnviar.getItens().add(itemRequest);

            boolean descontoSubTotal = false;
            boolean addDescontoItem = false;
            // Verificar a necessidade de trabalhar o desconto item dessa forma

            String[] decode = new String[0];
            // codigoPromocao is expected in the code+EAN=quantity=discount form written by
            // consultaVenda; field 0 identifies the line and field 1 is the discounted quantity.
            if (!StringUtil.nullOrEmpty(item.getCodigoPromocao())) {
                decode = item.getCodigoPromocao().split("\\=");
            }

            // When a discount entry for this EAN already exists and the tag belongs to this line's
            // code and EAN, its quantity grows, so repeated lines of one product merge: two lines
            // tagged with 1.0 each give one entry of 2.0.
            for (CresceVendaVendaEnviarRequest.DescontoItem descItem : vendaEnviar.getDescontos()) {
                if (decode.length > 0 && (item.getCodigo() + item.getEan()).equals(decode[0]) && descItem.getCodigo().equals(item.getEan())) {
                    descItem.setQtde(descItem.getQtde() + Double.parseDouble(decode[1]));
                    addDescontoItem = true;
                }
            }

            // Otherwise a new entry is created for the EAN with the tagged quantity.
            if (!addDescontoItem && decode.length > 0) {
                CresceVendaVendaEnviarRequest.DescontoItem descItem = vendaEnviar.new DescontoItem();
                descItem.setCodigo(item.getEan());
                descItem.setQtde(Double.parseDouble(decode[1]));
                vendaEnviar.getDescontos().add(descItem);
            }

            if (descontoSubTotal) {
                CresceVendaVendaEnviarRequest.DescontoItem descCresce = vendaEnviar.new DescontoItem();
                descCresce.setCodigo("0");
                descCresce.setQtde(1);
                vendaEnviar.getDescontos().add(descCresce);
            }
        }

        // The subtotal discount is read back from the context consultaVenda set: entries are split
        // on ';' and each on '=', and a part equal to this CRM type's descSubTotal tag yields one
        // entry with code 0 and quantity 1; the amount after the '=' is not sent.
        String[] decode = new String[0];
        if (!StringUtil.nullOrEmpty(venda.getContext())) {
            decode = venda.getContext().split("\\;");
            CresceVendaVendaEnviarRequest.DescontoItem descSubTotal = null;
            for (String item : decode) {

                for (String itemDesconte : item.split("\\=")) {
                    // Verificado no context se houve desconto subTotal
                    if (itemDesconte.equals(CrmUtil.geraTagCrmTipo(this.getCrmTipo(), "descSubTotal"))) {
                        descSubTotal = vendaEnviar.new DescontoItem();
                        descSubTotal.setCodigo("0");
                        descSubTotal.setQtde(1);
                        break;
                    }
                }
            }
            // At most one subtotal entry is added, even if the tag appears several times.
            if (descSubTotal != null) {
                vendaEnviar.getDescontos().add(descSubTotal);
            }
        }

        geraLog("Envio envia venda(" + nroVenda + ") - :" + DaldanorGson.getGson().toJson(vendaEnviar));

        // The cast requires the service to return the sale-reply subtype for this request.
        CresceVendaVendaResponse resposta = (CresceVendaVendaResponse) cresceService.enviaVenda(vendaEnviar);

        geraLog("Resposta envia venda(" + nroVenda + ") - :" + DaldanorGson.getGson().toJson(resposta));

        String erros = null;

        // Errors with code 20103 are left out; the rest are joined with newlines, and null means
        // no reported errors remain.
        if ((resposta.getResposta() != null) && (resposta.getResposta().getErros() != null) && (resposta.getResposta().getErros().size() > 0))
            for (CresceVendaVendaResponse.Resposta.Erro item : resposta.getResposta().getErros()) {
                if (item.getCodigoErro() != 20103)
                    if (erros == null)
                        erros = item.getMensagem();
                    else
                        erros += "\n" + item.getMensagem();

            }

        return erros;
    }

    @Override
    public String estornaVenda(CrmVenda venda) {

        // Unlike enviaVenda, a disabled service returns null without clearing the sale's error.
        if (!config.isUtilizaServicoVendaEstorno())
            return null;

        // se a venda for cancelada e ainda não foi enviada para a Cresce, apenas ignorar
        if (venda.isCanceladoAberto())
            return null;

        // Same sale number as enviaVenda, so the cancel names the cupom that was sent.
        String nroVenda = String.format("%04d", venda.getCodigoLoja()) + String.format("%03d", venda.getCodigoPdv())
                + String.format("%06d", venda.getCoo()) + DateUtils.dateToStr(venda.getDataHora(), DateUtils.FormatsDate.DATE_NO_MASK)
                + DateUtils.dateToStr(venda.getDataHora(), DateUtils.FormatsDate.HOUR_MINUTE_SECOND_NO_MASK);

        // The cancel request carries only the sale number.
        CresceVendaVendaCancelarRequest request = new CresceVendaVendaCancelarRequest();
        request.setCupom(nroVenda);

        geraLog("Envio estorno venda(" + nroVenda + ") - :" + DaldanorGson.getGson().toJson(request));

        CresceVendaVendaResponse resposta = (CresceVendaVendaResponse) cresceService.estornaVenda(request);

        String respostaDecode = DaldanorGson.getGson().toJson(resposta);
        geraLog("Retorno estorno venda(" + nroVenda + ") - :" + respostaDecode);

        String erros = null;

        // Same filtering as enviaVenda: code 20103 is ignored and the other messages are joined.
        if ((resposta.getResposta() != null) && (resposta.getResposta().getErros() != null) && (resposta.getResposta().getErros().size() > 0))
            for (CresceVendaVendaResponse.Resposta.Erro item : resposta.getResposta().getErros()) {
                if (item.getCodigoErro() != 20103)
                    if (erros == null)
                        erros = item.getMensagem();
                    else
                        erros += "\n" + item.getMensagem();
            }

        return erros;
    }

    @Override
    public CrmVenda consultaVenda(CrmVenda venda) {
        String cpfCnpj = venda.getCpfCnpj();

        // Offers are only queried for a valid CPF/CNPJ with the offer service enabled; otherwise
        // the sale's error is cleared and the sale comes back with no other change.
        boolean invalidoCpfCnpj = StringUtil.nullOrEmpty(cpfCnpj) || !TiposUtl.validaCpfCnpj(cpfCnpj);

        if (config.isUtilizaServicoConsultaOferta() && !invalidoCpfCnpj) {

            // Here the sale number is used only in the log lines.
            String nroVenda = String.format("%04d", venda.getCodigoLoja()) + String.format("%03d", venda.getCodigoPdv())
                    + String.format("%06d", venda.getCoo()) + DateUtils.dateToStr(venda.getDataHora(), DateUtils.FormatsDate.DATE_NO_MASK)
                    + DateUtils.dateToStr(venda.getDataHora(), DateUtils.FormatsDate.HOUR_MINUTE_SECOND_NO_MASK);

            CresceVendaVendaConsultaRequest request = new CresceVendaVendaConsultaRequest();

            request.setCpf(cpfCnpj);

            for (CrmVendaItem item : venda.getItens()) {
                CresceVendaVendaItem cresceItem = new CresceVendaVendaItem();

                cresceItem.setCategoria("1");
                cresceItem.setSubCategoria("1");

                cresceItem.setCodigo(item.getEan());
                cresceItem.setDescricao(item.getDescricaoMercadoria());
                cresceItem.setQtde(item.getQtde());
                // The unit price sent is net value over quantity via round2; unlike enviaVenda no
                // CRM discount is added back.
                cresceItem.setValorUnitario(MathUtil.round2(item.getValorLiquido() / item.getQtde()));

                request.getItens().add(cresceItem);
            }

            geraLog("Envio consulta venda(" + nroVenda + ") - " + DaldanorGson.getGson().toJson(request));

            CresceVendaVendaConsultaResponse resposta = (CresceVendaVendaConsultaResponse) cresceService.consultaPrecosCliente(request);

            String respostaDecode = DaldanorGson.getGson().toJson(resposta);
            geraLog("Retorno consulta venda(" + nroVenda + ") - " + respostaDecode);

            // saldo holds, per product code, the quantity still left to discount, so a quantity
            // granted once is shared out across all sale lines with that EAN.
            Map<String, Double> saldo = new HashMap<>();
            CresceVendaVendaConsultaResponse.Desconto desconto = resposta.getResposta().getDesconto();
            if (desconto != null) {
                CrmVendaItem crmItem = null;
                double descTotalItem = 0;
                // For each discounted product, matching lines take quantity until saldo runs out:
                // with 2 units granted and lines of 1.5 and 1, the first uses 1.5 and the second
                // 0.5.
                for (CresceVendaVendaConsultaResponse.Produto produto : desconto.getProdutos()) {
                    saldo.put(produto.getCodigo(), produto.getQtde());
                    descTotalItem = 0;
                    crmItem = null;
                    for (CrmVendaItem itemVenda : venda.getItens()) {

                        // Lines are matched on EAN only; a line whose EAN differs is skipped.
                        boolean encontro = produto.getCodigo().equals(itemVenda.getEan());

                        if (!encontro) {
                            encontro = produto.getCodigo().equals(itemVenda.getCodigo());
                            continue;
                        }

                        if (encontro) {

                            Double saldoDisponivel = saldo.get(itemVenda.getEan());
                            if ((saldoDisponivel != null) && (saldoDisponivel > 0)) {
                                double saldoParaUtilizar;

                                if (itemVenda.getQtde() > saldoDisponivel)
                                    saldoParaUtilizar = saldoDisponivel;
                                else
                                    saldoParaUtilizar = itemVenda.getQtde();

                                // crmItem tracks the highest-value matched line seen so far (on
                                // ties, the later one), so it can absorb rounding differences. It
                                // is reset for each product.
                                if (crmItem == null) {
                                    crmItem = itemVenda;
                                } else {
                                    if (crmItem.getValorLiquido() <= itemVenda.getValorLiquido())
                                        crmItem = itemVenda;
                                }

                                // The line discount is the quantity used times the per-unit
                                // discount via round3; the sale net value drops by it, and the
                                // line's promotion tag records code+EAN, quantity and discount for
                                // enviaVenda.
                                double valorDescItemCRM = MathUtil.round3(saldoParaUtilizar * (produto.getDescontoTotal() / produto.getQtde()));

                                itemVenda.setValorDesconto(valorDescItemCRM);
                                itemVenda.setCodigoPromocao(itemVenda.getCodigo()+itemVenda.getEan() + "=" + saldoParaUtilizar + "=" + itemVenda.getValorDesconto());
                                descTotalItem += itemVenda.getValorDesconto();
                                venda.setValorLiquido(MathUtil.round2(venda.getValorLiquido() - itemVenda.getValorDesconto()));

                                saldo.put(itemVenda.getEan(), (saldoDisponivel - saldoParaUtilizar));
                            }
                        }
                    }
                    // When rounding leaves the line discounts off the product total, the
                    // difference goes to crmItem: a total of 1.00 over three lines of 0.333 sums
                    // to 0.999, so descTotalItem becomes 0.999 - 1.00 = -0.001 and then 0.333 +
                    // 0.001 = 0.334.
                    if (produto.getDescontoTotal() != descTotalItem && crmItem != null) {
                        String[] dadosCompDescItem = new String[0];
                        descTotalItem -= produto.getDescontoTotal();
                        descTotalItem = crmItem.getValorDesconto() - descTotalItem;

                        // The third tag field is rewritten with the corrected discount so the tag
                        // matches the line.
                        dadosCompDescItem = crmItem.getCodigoPromocao().split("\\=");
                        if (dadosCompDescItem.length > 2) {
                            dadosCompDescItem[2] = String.valueOf(MathUtil.round3(descTotalItem));
                        }
                        crmItem.setCodigoPromocao(String.join("=", dadosCompDescItem));
                        // The sale net value gives back the old line discount and takes off the
                        // corrected one, e.g. 0.333 back and 0.334 off.
                        venda.setValorLiquido(MathUtil.round2(venda.getValorLiquido() + crmItem.getValorDesconto() - descTotalItem));
                        crmItem.setValorDesconto(descTotalItem);
                    }
                }

                // The subtotal discount is capped below the net value: net 50.00 with discount
                // 5.00 keeps 5.00, while net 10.00 with discount 12.00 gives 12 + (10 - 12) - 0.01
                // = 9.99.
                if (desconto.getDescontoSubTotal() > 0) {
                    double descontoSubTotal = venda.getValorLiquido() - desconto.getDescontoSubTotal();
                    descontoSubTotal = descontoSubTotal < 0 ? desconto.getDescontoSubTotal() + descontoSubTotal - 0.01 : desconto.getDescontoSubTotal();
                    venda.setDescontoSubTotal(MathUtil.round2(descontoSubTotal));
                    // The context is set to the tag and the unrounded amount; enviaVenda looks for
                    // this tag to report the subtotal discount.
                    venda.setContext(CrmUtil.geraTagCrmTipo(this.getCrmTipo(), "descSubTotal") + "=" + descontoSubTotal);
                }

            }
        } else {
            venda.setErro(null);
        }
        return venda;
    }

    @Override
    public String enviaResumoDiario(String jsonResumo) {
        geraLog("Envio resumo diario - " + jsonResumo);
        // The JSON is parsed into the request type and the reply is returned as JSON again, with
        // both sides logged.
        CresceVendaEnvioResumoDiarioRequest request = DaldanorGson.getGson().fromJson(jsonResumo, CresceVendaEnvioResumoDiarioRequest.class);

        CresceVendaEnvioResumoDiarioResponse resposta = (CresceVendaEnvioResumoDiarioResponse) cresceService.envioResumoDiario(request);

        String respostaDecode = DaldanorGson.getGson().toJson(resposta);
        geraLog("Retorno resumo diario - " + respostaDecode);

        return respostaDecode;
    }

    /**
     * Typed entry point: it serialises the request, goes through enviaResumoDiario so logging
     * stays in one place, and parses the JSON reply back into the response type.
     */
    public CresceVendaEnvioResumoDiarioResponse envioResumoDiario(CresceVendaEnvioResumoDiarioRequest request) {
        String decodeRequest = DaldanorGson.getGson().toJson(request);
        String resposta = this.enviaResumoDiario(decodeRequest);
        return DaldanorGson.getGson().fromJson(resposta, CresceVendaEnvioResumoDiarioResponse.class);
    }

    /**
     * A missing or empty BIN is sent as six zeros; otherwise it goes through Utl.lpad with '0' and
     * width 6.
     */
    private String retornaBin(String bin) {
        if (StringUtil.nullOrEmpty(bin))
            return "000000";

        return Utl.lpad(bin, '0', 6);
    }
}
