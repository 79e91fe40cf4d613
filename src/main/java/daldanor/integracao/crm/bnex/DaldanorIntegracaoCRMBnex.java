/*
 * Connects the point-of-sale CRM operations to a remote loyalty service: client lookup and
 * pre-registration, sending and reversing sales, and working out voucher discounts for a sale.
 * Lookup, sending and reversal go through BnexService, while pre-registration posts JSON directly
 * through Conexao. consultaCliente stores the client's vouchers and subtotal percentage as JSON in
 * the reply context. consultaVenda and enviaVenda read that same context back, so vouchers only
 * apply after a lookup has filled it. consultaCliente, enviaVenda and estornaVenda catch any
 * exception and return null or a fixed message instead of throwing.
 */
package daldanor.integracao.crm.bnex;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.CrmUtil;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.conexao.Conexao;
import daldanor.conexao.ConexaoParam;
import daldanor.conexao.TipoRequisicao;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.CrmVendaFinaliz;
import daldanor.integracao.crm.CrmVendaItem;
import daldanor.integracao.crm.CrmVendaItemCompValor;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.crm.configs.ConfigServicoCrmBnex;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Works only with a ConfigServicoCrmBnex, because the constructor casts the config and throws
 * ClassCastException for any other ConfigServicoCrm subtype.
 */
public class DaldanorIntegracaoCRMBnex extends DaldanorIntegracaoCRM {

  /**
   * Sent in place of the CPF when a lookup, sale or reversal carries none, so the service always
   * receives a value.
   */
  private static final String CPF_SEM_IDENTIFICACAO = "00000000000";
  private BnexService bnexService;
  private ConfigServicoCrmBnex cfg;

  public DaldanorIntegracaoCRMBnex(final ConfigServicoCrm config) {
    super(config);
    this.cfg = (ConfigServicoCrmBnex) config;
    // Construction stops with a UserException when StringUtil.nullOrEmpty flags the host name and
    // company code, so no service object is built without them.
    if (StringUtil.nullOrEmpty(cfg.getHostName(), cfg.getCodigoEmpresa())) {
      throw new UserException("Não foi configurado o endereço do CRM");
    }
    // BnexService receives both host names and handles every lookup, sale and reversal call made
    // by this class.
    this.bnexService = new BnexService(cfg.getHostName(), cfg.getHostNameConsultaCliente());
  }

  /**
   * Builds the lookup reply from the service's identification result. It fills in the registration
   * status and name, the price table, whether a phone update should be requested, and a context
   * JSON that later sale calls read.
   */
  @Override
  public CrmConsultaClienteResposta consultaCliente(final CrmCliente cliente) {
    try {
      String codigoDigitado = cliente.getCpf();
      if (StringUtil.nullOrEmpty(codigoDigitado)) {
        codigoDigitado = CPF_SEM_IDENTIFICACAO;
      }
      final String codEmp = cfg.getCodigoEmpresa();
      geraLog(
          "Envio consulta cpf(" + codigoDigitado + "), Codigo empresa(" + codEmp + ")");
      final WsRetorno respostaIdentCliente = bnexService.consultaCliente(codigoDigitado, codEmp);
      geraLog("Retorno consulta cpf(" + codigoDigitado + "), Codigo empresa(" + codEmp + ") - : "
          + DaldanorGson.getGson().toJson(respostaIdentCliente));
      final CrmConsultaClienteResposta resposta = new CrmConsultaClienteResposta();
      resposta.setCpfCnpj(codigoDigitado);
      // The price table comes from the service first. Only the incomplete-registration branch
      // replaces a zero with the configured default.
      resposta.setTabelaPrecoCodigo(respostaIdentCliente.getCodigoPreco());
      final TipoRetorno retorno = TipoRetorno.fromCodigo(respostaIdentCliente.getCodigoRetorno());
      if (retorno == TipoRetorno.CLIENTE_NAO_CADASTRADO) {
        resposta.setCadastrado(CrmTipoCadastro.NAO_CADASTRADO);
        resposta.setNome("Cliente não cadastrado");
      } else {
        final Integer situacaoCadastro = respostaIdentCliente.getSituacaoCadastro();
        // Switching on the Integer unboxes it, so a null situation throws a NullPointerException,
        // which the catch below turns into a null reply. Codes other than 1, 2 and 3 leave
        // setCadastrado and setNome uncalled.
        switch (situacaoCadastro) {
          case 3:
            resposta.setCadastrado(CrmTipoCadastro.CADASTRADO);
            resposta.setNome(respostaIdentCliente.getInformacaoCliente());
            break;
          case 1:
          case 2:
            resposta.setCadastrado(CrmTipoCadastro.CADASTRO_INCOMPLETO);
            resposta.setNome("Cliente incompleto");
            // Example: a reply price code of 0 with a configured tabelaPrecoId of 5 gives table 5,
            // while a nonzero reply code is kept as it is.
            if (resposta.getTabelaPrecoCodigo() == 0) {
              resposta.setTabelaPrecoCodigo(cfg.getTabelaPrecoId());
            }
            // A phone update is requested only when the detail service is available and the client
            // has no mobile number. A null client record counts as having no phone.
            if (bnexService.temUrlServidorObtemDadosCliente()) {
              final WsRetorno ret = bnexService.obtemDadosCliente(codigoDigitado);
              final WsCliente wsCliente = ret.getCliente();
              boolean semTelefone = true;
              if (wsCliente != null) {
                semTelefone = StringUtil.nullOrEmpty(wsCliente.getTelefoneCelular());
              }
              geraLog("Cliente" + (semTelefone
                  ? " sem telefone, será solicitado o atualização do telefone"
                  : " com telefone preenchido"));
              resposta.setSolicitaAtualizacaoCadastral(semTelefone);
            } else {
              geraLog(
                  "Url para verficar dados do cliente como telefone, não cadastrada na configuração do serviço.");
              resposta.setSolicitaAtualizacaoCadastral(false);
            }
        }
      }
      final JsonObject context = new JsonObject();
      final List<WsVoucher> vouchers = respostaIdentCliente.getVouchers();
      // The vouchers are stored as a JSON string inside the context object, under the CRM-tagged
      // key. getListaVouchesDoContexto reads that string back with getAsString and parses it a
      // second time.
      if (!Utils.nullOrEmpty(vouchers)) {
        context.addProperty(CrmUtil.geraTagCrmTipo(getCrmTipo(), "listaDescontos"),
            DaldanorGson.getGson().toJson(vouchers));
      }
      final Double percentualVrSubtotal = getDescontoValorSubtotal(respostaIdentCliente);
      // When there is no usable percentage, the key is left out of the context.
      if (percentualVrSubtotal != null) {
        context.addProperty(CrmUtil.geraTagCrmTipo(getCrmTipo(), "percentualValorSubtotal"),
            percentualVrSubtotal);
      }
      resposta.setContext(DaldanorGson.getGson().toJson(context));
      return resposta;
    } catch (final Exception e) {
      DaldanorLogger.error(e);
      return null;
    }
  }

  /**
   * Reads the description of the first client tag as a percentage. Example: "12.5" gives 12.5,
   * while "abc", an empty description or an empty tag list give null.
   */
  private Double getDescontoValorSubtotal(final WsRetorno respostaIdentCliente) {
    final List<WsCodigoTagCliente> tagsClientes = respostaIdentCliente.getCodigosTagsClientes();
    if (!Utils.nullOrEmpty(tagsClientes)) {
      final WsCodigoTagCliente tagCliente = tagsClientes.get(0);
      final String descricao = tagCliente.getDescricao();
      if (!StringUtil.nullOrEmpty(descricao)) {
        try {
          return Double.parseDouble(descricao);
        } catch (final Exception e) {
          return null;
        }
      }
    }
    return null;
  }

  /**
   * Pre-registers a client by POSTing the token, CPF, mobile number and configured classification
   * as JSON to the pre-registration host. A reply containing idcliente counts as success, with no
   * error message set. Any other reply is read as an array of errors, and their messages become
   * the error text.
   */
  @Override
  public CrmConsultaClienteResposta cadastraCliente(final CrmCliente cliente) {
    final String codEmp = cfg.getCodigoEmpresa();
    final BnexCadastroRequest request = new BnexCadastroRequest();
    request.setToken(cfg.getTokenPreCadastro());
    request.setCelular(cliente.getCelular());
    request.setClassificacao(cfg.getIdClassificacao());
    final String cpf = cliente.getCpf();
    request.setCpfCnpj(cpf);
    final Conexao conexao = new Conexao(cfg.getHostNamePreCadastro(), TagPdv.CRM);
    conexao.adicionaCabecalho("Content-Type", "application/json");
    final ConexaoParam param = new ConexaoParam(TipoRequisicao.POST);
    final String reqJson = DaldanorGson.getGson().toJson(request);
    param.setRequest(reqJson);
    CrmConsultaClienteResposta resposta;
    resposta = new CrmConsultaClienteResposta();
    // o token de acesso não vai para o log
    final JsonObject reqLog = DaldanorGson.getGson().fromJson(reqJson, JsonObject.class);
    reqLog.remove("token");
    geraLog("Envio cadastro cpf(" + cpf + "), Codigo empresa(" + codEmp + ")" + reqLog);
    final String retorno = conexao.executaRequisicao(param);
    geraLog("Retorno cadastro cpf(" + cpf + "), Codigo empresa(" + codEmp + ")"
        + DaldanorGson.getGson().toJson(retorno));
    try {
      // A plain substring test decides which of the two JSON shapes the reply is parsed as.
      if (retorno.contains("idcliente")) {
        DaldanorGson.getGson().fromJson(retorno, BnexCadastroResponse.class);
      } else {
        final BnexErroCadastroResponse[] erroCadastro = DaldanorGson.getGson()
            .fromJson(retorno, BnexErroCadastroResponse[].class);
        // Example: errors "A" and "B" give "A", separator, "B", separator, using the platform line
        // separator. An empty array leaves the message unset.
        String msg = "";
        for (final BnexErroCadastroResponse erro : erroCadastro) {
          msg += erro.getMensagem() + System.lineSeparator();
        }
        if (!StringUtil.nullOrEmpty(msg)) {
          resposta.setMensagemErro(msg);
        }
      }
      return resposta;
    } catch (JsonSyntaxException e) {
      geraLog("Erro ao efetuar a requisição do cadastro: \n" + retorno);
      return null;
    }
  }

  /**
   * Sends a sale with its items, payments and voucher usage. It returns null for any accepted
   * return code and otherwise the service's message, so callers treat null as success.
   */
  @Override
  public String enviaVenda(final CrmVenda venda) {
    try {
      String cpfCnpj = venda.getCpfCnpj();
      if (StringUtil.nullOrEmpty(cpfCnpj)) {
        cpfCnpj = CPF_SEM_IDENTIFICACAO;
      }
      final WsVenda wsVenda = decodeWsVenda(venda, cpfCnpj);
      final List<WsItemVenda> itens = decodeWsItens(venda.getItens());
      final List<WsPagamento> pagtos = decodeWsPagtos(venda.getFinalizadoras());
      final List<WsUtilizacaoVoucher> vouchers = decodeWsVouchers(venda, venda.getItens());
      // The sale-level discount is the sum of the item discounts, not a value taken from the
      // CrmVenda. Example: items with discounts 1.50 and 0.25 give 1.75.
      double descontoTotalItens = 0;
      for (final WsItemVenda i : itens) {
        descontoTotalItens += i.getValordesconto().doubleValue();
      }
      wsVenda.setValorDesconto(BigDecimal.valueOf(descontoTotalItens));
      final StringBuilder texto = new StringBuilder();
      texto.append("Venda: " + DaldanorGson.getGson().toJson(wsVenda));
      texto.append("\nItens: " + DaldanorGson.getGson().toJson(itens));
      texto.append("\nPagtos: " + DaldanorGson.getGson().toJson(pagtos));
      texto.append("\nVouchers: " + DaldanorGson.getGson().toJson(vouchers));
      geraLog("Envio envia venda(" + venda.getCoo() + ") - :" + texto.toString());
      final WsRetorno ret = bnexService.enviaVenda(wsVenda, itens, pagtos, vouchers);
      geraLog(
          "Retorno envia venda(" + venda.getCoo() + ") - :" + DaldanorGson.getGson().toJson(ret));
      final TipoRetorno tipo = TipoRetorno.fromCodigo(ret.getCodigoRetorno());
      // A sale the service reports as already stored also yields null, so sending the same sale
      // again does not surface an error.
      if (isVendaInseridaComSucesso(tipo)) {
        return null;
      }
      return ret.getMsgRetorno();
    } catch (final Exception e) {
      DaldanorLogger.error(e);
      return "Ocorreu uma falha interna no envio da rotina, por favor verifique o log de error";
    }
  }

  /**
   * Converts each item to the service format. The net unit price has discounts and surcharges
   * already applied, and the item's total discount is reported alongside it.
   */
  private List<WsItemVenda> decodeWsItens(final List<CrmVendaItem> itens) {
    final List<WsItemVenda> wsItens = new ArrayList<>();
    for (final CrmVendaItem i : itens) {
      double acrescimoItens = 0.0;
      double descontoItens = 0.0;
      final WsItemVenda item = new WsItemVenda();
      item.setCodigobarraproduto(i.getEan());
      item.setDescricaoproduto(i.getDescricaoMercadoria());
      item.setQuantidade(BigDecimal.valueOf(i.getQtde()));
      for (final CrmVendaItemCompValor compValor : i.getCompValor()) {
        final double valor = compValor.getValor();
        // Components that are neither a discount nor a surcharge are ignored.
        if (compValor.isDesconto()) {
          descontoItens += valor;
        } else if (compValor.isAcrescimo()) {
          acrescimoItens += valor;
        }
      }
      final double valorBruto = i.getValorBruto();
      final double valorLiquido = valorBruto - descontoItens + acrescimoItens;
      // Example: gross 10.00, quantity 3, discount 1.00 and no surcharge give a net of 9.00 and a
      // unit price of 3.00. A zero quantity makes this division non-finite.
      final double valorUnitarioLiquido = MathUtil.round2(valorLiquido / i.getQtde());
      // descontos e acréscimos já vão aplicados no valorUnitario líquido
      item.setValorunitario(BigDecimal.valueOf(valorUnitarioLiquido));
      item.setValordesconto(BigDecimal.valueOf(descontoItens));
      wsItens.add(item);
    }
    return wsItens;
  }

  /**
   * Each payment is reported net of change. Example: 50.00 tendered with 12.30 change is sent as
   * 37.70.
   */
  private List<WsPagamento> decodeWsPagtos(final List<CrmVendaFinaliz> finalizadoras) {
    final List<WsPagamento> wsPagtos = new ArrayList<>();
    for (final CrmVendaFinaliz fin : finalizadoras) {
      final WsPagamento pagto;
      pagto = new WsPagamento();
      pagto.setCodigoFormaPagamento(fin.getCodigo());
      pagto.setTefNsu(fin.getNsu());
      pagto.setValorLiquido(fin.getValorLiquido() - fin.getValorTroco());
      pagto.setValorBin(fin.getBin());
      wsPagtos.add(pagto);
    }
    return wsPagtos;
  }

  /**
   * Builds the voucher usage list in two steps. Each item with a promotion code marks that voucher
   * as used, then each voucher from the lookup context that is not yet in the list is added as not
   * used. The list is returned only when the context holds a parseable voucher list; otherwise the
   * result is null, even when items carried promotion codes.
   */
  private List<WsUtilizacaoVoucher> decodeWsVouchers(final CrmVenda venda,
      final List<CrmVendaItem> itens) {
    final List<WsUtilizacaoVoucher> vouchers = new ArrayList<>();
    for (final CrmVendaItem i : itens) {
      if (i.getCodigoPromocao() != null) {
        final WsUtilizacaoVoucher v = new WsUtilizacaoVoucher();
        // Promotion codes must be numeric, because Long.parseLong throws NumberFormatException
        // otherwise.
        v.setIdentificacaoVoucher(Long.parseLong(i.getCodigoPromocao()));
        v.marcaComoUtilizado();
        vouchers.add(v);
      }
    }
    final String tag = CrmUtil.geraTagCrmTipo(getCrmTipo(), "listaDescontos");
    final String complemento = CrmUtil.getDadosComplementares(venda.getContext(), tag);
    if (!StringUtil.nullOrEmpty(complemento)) {
      // The complement is split at '=' and its key part is checked against the tag before the
      // value part is used as context JSON.
      final String[] decode = complemento.split("=");
      if (decode[0].equals(tag)) {
        final List<WsVoucher> vouchesDoContexto = getListaVouchesDoContexto(decode[1]);
        if (vouchesDoContexto != null) {
          for (final WsVoucher ws : vouchesDoContexto) {
            boolean voucherJaUtilizado = false;
            for (final WsUtilizacaoVoucher v : vouchers) {
              // Matching is by numeric id, so "007" from the context equals 7 from an item.
              if (v.getIdentificacaoVoucher() == Long.parseLong(ws.getId())) {
                voucherJaUtilizado = true;
                break;
              }
            }
            if (!voucherJaUtilizado) {
              final WsUtilizacaoVoucher v = new WsUtilizacaoVoucher();
              v.setIdentificacaoVoucher(Long.parseLong(ws.getId()));
              v.marcaComoNaoUtilizado();
              vouchers.add(v);
            }
          }
          return vouchers;
        }
      }
    }
    return null;
  }

  /**
   * Four return codes count as success, and one of them is the code for a sale that already exists
   * in the base.
   */
  private boolean isVendaInseridaComSucesso(final TipoRetorno tipo) {
    return Utils
        .in(tipo, TipoRetorno.VND_INSERIDA_SUCESSO, TipoRetorno.VND_INSERIDA_SUCESSO_CLIENTE_NAO_CADASTRADO,
            TipoRetorno.VND_INSERIDA_SUCESSO_CLIENTE_NAO_FIDELIZADO, TipoRetorno.VND_NAO_INSERIDA_VND_EXISTE_BASE);
  }

  /*
   * Quando a venda está cancelada em aberto não será feito a chamada ao serviço.
   */
  @Override
  public String estornaVenda(final CrmVenda venda) {
    try {
      if (venda.isCanceladoAberto()) {
        return null;
      }
      String cpfCnpj = venda.getCpfCnpj();
      if (StringUtil.nullOrEmpty(cpfCnpj)) {
        cpfCnpj = CPF_SEM_IDENTIFICACAO;
      }
      // A reversal sends only the sale header, without items, payments or vouchers.
      final WsVenda wsVenda = decodeWsVenda(venda, cpfCnpj);
      geraLog("Envio estorna venda(" + venda.getCoo() + ") - :" + DaldanorGson.getGson().toJson(wsVenda));
      final WsRetorno ret = bnexService.estornaVenda(wsVenda);
      geraLog(
          "Retorno estorna venda(" + venda.getCoo() + ") - :" + DaldanorGson.getGson().toJson(ret));
      // Only a reply that the sale was cancelled counts as success; any other reply returns its
      // message.
      final TipoRetorno tipo = TipoRetorno.fromCodigo(ret.getCodigoRetorno());
      if (tipo == TipoRetorno.VND_CANCELADA_SUCESSO) {
        return null;
      }
      return ret.getMsgRetorno();
    } catch (final Exception e) {
      DaldanorLogger.error(e);
      return "Ocorreu uma falha interna no envio da rotina, por favor verifique o log de error";
    }
  }

  /**
   * Works out voucher discounts for the sale's items from the vouchers stored in its context. It
   * returns a new CrmVenda with one discount item for each item and offer match. Without vouchers,
   * it returns the new CrmVenda with nothing added.
   */
  @Override
  public CrmVenda consultaVenda(final CrmVenda venda) {
    final CrmVenda ret = new CrmVenda();

    final List<WsVoucher> vouchers = getListaVouchesDoContexto(venda.getContext());
    if (vouchers == null) {
      return ret;
    }
    // Offers are keyed by voucher id, so a repeated id keeps only the last voucher. Offers are
    // tried in HashMap order rather than voucher order, and one item can draw from several offers
    // that cover it.
    final HashMap<String, OfertaVO> promocoes = new HashMap<>();

    for (final WsVoucher v : vouchers) {
      final WsProdutoVoucher lProdutos = v.getlProdutos();
      promocoes.put(v.getId(), new OfertaVO(v.getId(), lProdutos));
    }
    final List<CrmVendaItem> itens = venda.getItens();
    for (final CrmVendaItem crmVendaItem : itens) {
      for (final Map.Entry<String, OfertaVO> t : promocoes.entrySet()) {
        // The offer's balance is reduced inside this call, so earlier items use up quantity that
        // later items can no longer get.
        final OfertaVO oferta = t.getValue();
        final Tuple2<Double, Double> retOferta = oferta
            .retornaQtdeEPercentualDesconto(crmVendaItem.getEan(), crmVendaItem.getCodigo(),
                crmVendaItem.getQtde());
        if (retOferta != null) {
          final CrmVendaItem item = new CrmVendaItem();
          item.setEan(crmVendaItem.getEan());
          item.setIndex(crmVendaItem.getIndex());
          item.setQtde(retOferta.a);
          item.setCodigoPromocao(oferta.id);
          final double percentual = retOferta.b;
          // Example: unit price 4.00, applied quantity 2 and percentual 25 give a discount of 8.00
          // × 0.25 = 2.00.
          final double valorTotal = (crmVendaItem.getValorUnitarioBruto() * item.getQtde());
          item.setValorDesconto(valorTotal * (percentual / 100));
          ret.getItens().add(item);
        }
      }
    }
    geraLog(
        "Retorno consulta venda(" + venda.getCoo() + ") - :" + DaldanorGson.getGson().toJson(ret));
    return ret;
  }

  /**
   * Parses the context as a JSON object and reads the CRM-tagged listaDescontos entry as a string
   * holding a JSON voucher array, the same way consultaCliente wrote it. A null context or a
   * missing entry gives null, and malformed JSON is logged and also gives null.
   */
  private List<WsVoucher> getListaVouchesDoContexto(final String contexto) {
    try {
      final JsonObject obj = DaldanorGson.getGson().fromJson(contexto, JsonObject.class);
      List<WsVoucher> vouchers = null;
      if (obj != null && !obj.isJsonNull()) {
        final JsonElement listaDescontos = obj
            .get(CrmUtil.geraTagCrmTipo(getCrmTipo(), "listaDescontos"));
        if (listaDescontos != null && !listaDescontos.isJsonNull()) {
          vouchers = Arrays
              .asList(DaldanorGson.getGson().fromJson(listaDescontos.getAsString(), WsVoucher[].class));
        }
      }
      return vouchers;
    } catch (final JsonSyntaxException e) {
      DaldanorLogger.error(e);
      return null;
    }
  }

  /**
   * Holds one voucher's product codes, percentage and remaining quantity while consultaVenda walks
   * the items. The balance changes with each match.
   */
  class OfertaVO {

    private String id;
    private String descricao;
    private double saldoQtdeAtual;
    private List<String> codigosProdutos;
    private double percentual;

    /**
     * lProdutos, its percentage and its quantity must all be non-null, because they are
     * dereferenced and unboxed here.
     */
    public OfertaVO(final String id, final WsProdutoVoucher lProdutos) {
      super();
      this.id = id;
      this.descricao = lProdutos.getDescricaoProduto();
      this.percentual = lProdutos.getPercentualDesconto().doubleValue();
      this.saldoQtdeAtual = lProdutos.getQuantidade().doubleValue();
      this.codigosProdutos = lProdutos.getCodigosBarrasProdutos();
    }

    public boolean temDescontoDisponivel() {
      return saldoQtdeAtual > 0;
    }

    public Tuple2<Double, Double> retornaQtdeEPercentualDesconto(final String codigoEanInformado,
        final String codigoIntegracao, final double qtdeItem) {
      if (saldoQtdeAtual == 0) {
        return null;
      }
      for (final String cProd : codigosProdutos) {
        // Utils.in compares each listed product code with the item's EAN and its integration code,
        // and the first matching code ends the search.
        if (Utils.in(cProd, codigoEanInformado, codigoIntegracao)) {
          double qtdeASerAplicada = 0;
          // Example: balance 5 and quantity 3 apply 3 and leave 2. Balance 5 and quantity 5 fail
          // the strict test, but the else branch still applies 5 and leaves 0. Balance 2 and
          // quantity 3 apply only 2.
          final boolean possuiSaldo = saldoQtdeAtual - qtdeItem > 0;
          if (possuiSaldo) {
            qtdeASerAplicada = qtdeItem;
            saldoQtdeAtual -= qtdeASerAplicada;
          } else {
            qtdeASerAplicada = saldoQtdeAtual;
            saldoQtdeAtual = 0;
          }
          final Tuple2<Double, Double> ret = new Tuple2<>();
          ret.a = qtdeASerAplicada;
          ret.b = percentual;
          final StringBuilder texto = new StringBuilder();
          texto.append("Aplicando Oferta: " + id + " - " + descricao);
          texto.append("\n Saldo restante atual dessa oferta para o próximo item: " + saldoQtdeAtual);
          texto.append("\n EAN aplicado: " + codigoEanInformado);
          texto.append("\n Qtde a ser aplicada: " + qtdeASerAplicada + "\n");
          geraLog(texto.toString());
          return ret;
        }
      }
      return null;
    }
  }

  /**
   * Maps the sale header that both sending and reversal use. The coupon number is the COO widened
   * to long, and the PDV code is sent as text.
   */
  private WsVenda decodeWsVenda(final CrmVenda venda, final String cpfCnpj) {
    final WsVenda wsVenda = new WsVenda();
    wsVenda.setCpf(cpfCnpj);
    wsVenda.setNumeroCupom((long) venda.getCoo());
    wsVenda.setDataHora(dateToDateGregorianCalendar(venda.getDataHora()));
    wsVenda.setCodigoLoja(venda.getCodigoLoja());
    wsVenda.setCodigoPdv(String.valueOf(venda.getCodigoPdv()));
    wsVenda.setValorTotalLiquido(BigDecimal.valueOf(venda.getValorLiquido()));
    wsVenda.setOrigemVenda("PDV Neo");
    wsVenda.setNomeOperador(venda.getNomeOperador());
    return wsVenda;
  }

  /**
   * Converts the date using the JVM's default time zone, since a new GregorianCalendar uses it. A
   * factory error is logged and leaves the date null.
   */
  private static XMLGregorianCalendar dateToDateGregorianCalendar(final Date date) {
    try {
      final DatatypeFactory datatypeFactory = DatatypeFactory.newInstance();
      final GregorianCalendar gregorianCalendar = new GregorianCalendar();
      gregorianCalendar.setTime(date);
      return datatypeFactory.newXMLGregorianCalendar(gregorianCalendar);
    } catch (final DatatypeConfigurationException e) {
      DaldanorLogger.error(e);
      return null;
    }
  }

}
