/*
 * Runs PIX and digital wallet payments against an HTTP payment gateway. It obtains and caches a
 * bearer token, posts a charge, and polls the charge status until the payment is authorized or
 * captured, fails, or the operator cancels. The charge response and the polled status live in
 * geradoChave and confirmadoChave, which the loop, the cancellation callback and the cancel
 * request all read and reset. Every outcome is written into daldanorInfoTEF before
 * insereDadoGenericoTef publishes it. Subclasses supply fechaDialogo, which closes the QR code
 * dialog when the flow ends.
 */
package daldanor.tef.safra;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.FormattersUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.conexao.Conexao;
import daldanor.conexao.ConexaoParam;
import daldanor.conexao.TipoRequisicao;
import daldanor.controller.BaseController;
import daldanor.dispositivos.DaldanorInfoTEF;
import daldanor.dispositivos.DaldanorTEF;
import daldanor.entidades.Finalizacao;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoTefSafra;
import daldanor.pdv.EntradaDado;
import daldanor.tela.DlgBase;
import daldanor.tela.Tela;
import daldanor.tela.propriedades.dialogo.DialogoQrCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class DaldanorTefSafra extends DaldanorTEF {

  /**
   * Field initializers run after the superclass constructor, so configTef must already be set by
   * then, and this field must come before conexaoToken, which reads it.
   */
  private ConfigServicoTefSafra configTefSafra = (ConfigServicoTefSafra) configTef;
  /**
   * Time of the last successful token request; it stays null until then, which forces a new
   * request.
   */
  private Date geradoToken;
  /**
   * Holds the raw token response briefly during solicitaToken, and afterwards only the generated
   * token.
   */
  private String token;
  private Conexao conexaoToken = new Conexao(configTefSafra.getHostNameGeraToken(), TagPdv.TEF);
  private Conexao conexaoTransacao;
  private DlgBase dialogoAberto;
  private DaldanorTefSafraTransacaoResponse geradoChave;
  /**
   * Last status answer, from either polling or a cancellation request; null until one arrives.
   */
  private DaldanorTefSafraTransacaoResponse confirmadoChave;
  /**
   * Set by cancelamentoSucesso and checked by the polling loop, which then stops and marks the
   * sale cancelled.
   */
  private boolean pixCancelado;

  protected abstract void fechaDialogo(DlgBase dialogo);

  public DaldanorTefSafra(ConfigServico config) {
    super(config);
    conexaoToken.adicionaCabecalho("MerchantToken", configTefSafra.getToken());
    conexaoTransacao = new Conexao(configTefSafra.getHostName(), TagPdv.TEF);
    conexaoTransacao.adicionaCabecalho("Content-Type", "application/json");
  }

  @Override
  public void close() {
  }

  private void carregaController() {
    if (baseController == null) {
      baseController = BaseController.getCarrinhoController();
    }
  }

  @Override
  public void menusGerencial() {
    carregaController();
    // Runs on the main flow and keeps prompting until Esc or a completed cancellation returns.
    baseController.executaNoFluxoPrincipal(() -> {
      List<Tuple2<Integer, String>> funcoesMenu = new ArrayList<>();
      funcoesMenu.add(new Tuple2<>(1, "1 - Cancela transação PIX"));
      do {
        EntradaDado.Dado opcao = baseController.solicitaOpcaoDado("Selecione uma Operação", funcoesMenu);
        // Created on demand so that Esc can still record the cancellation when no transaction
        // preceded the menu.
        if (daldanorInfoTEF == null) {
          daldanorInfoTEF = new DaldanorInfoTEF();
        }
        if (opcao.isEsc()) {
          daldanorInfoTEF.setCancelado(true);
          insereDadoGenericoTef();
          return;
        }
        int posicao = opcao.asInt();
        switch (posicao) {
          case 1: {
            // An empty key falls through to break, and the menu is shown again.
            String chaveCancel = baseController.solicitaTexto("Informe a chave de cancelameto", null);
            if (!StringUtil.nullOrEmpty(chaveCancel)) {
              solicitaToken();
              // The key is lowercased before it is placed in the cancellation path.
              cancelaTransacaoPix(chaveCancel.toLowerCase());
              insereDadoGenericoTef();
              return;
            }
            break;
          }
          default: {
            baseController.msgErro("Selecione uma operação válida");
          }
        }
      } while (true);
    });
  }

  @Override
  public void cancelamentoArquivoRequest() {
  }

  @Override
  public void executaTransacao(FinalizadoraValor finalizadoraValor) {
    this.finvalor = finalizadoraValor;
    preencheInfoTef();
    Finalizadora fin = finvalor.getFinalizadora();
    FinalizadoraTipo finTipo = fin.getTipo();
    carregaController();
    emCancelamento = false;
    // The finally block clears aguardandoDado and publishes the result, even when a request
    // throws.
    try {
      solicitaToken();
      // Any error left by solicitaToken skips the charge entirely.
      if (StringUtil.nullOrEmpty(daldanorInfoTEF.getErro())) {
        if (Utils.in(finTipo, FinalizadoraTipo.CARTEIRA_DIGITAL, FinalizadoraTipo.PIX)) {
          executaTransacaoPix();
        } else {
          daldanorInfoTEF.setErro("O serviço de tef do Safra não tem suporte a transação de " + finTipo.getDescricao());
        }
      }
    } finally {
      aguardandoDado = false;
      insereDadoGenericoTef();
    }
  }

  @Override
  public void cancelaTransacao(FinalizadoraValor finalizadoraValor) {
    this.finvalor = finalizadoraValor;
    preencheInfoTef();
    solicitaToken();
    carregaController();
    emCancelamento = false;
    try {
      // nsuHost is where a confirmed payment stores the gateway transaction id.
      cancelaTransacaoPix(daldanorInfoTEF.getNsuHost());
    } finally {
      insereDadoGenericoTef();
    }
  }

  @Override
  public boolean confirmacaoPinpad(String mensagemPinpad) {
    // No pinpad prompt exists here, so confirmation is always refused.
    return false;
  }

  private void solicitaToken() {
    // A cached token is reused for under 120 minutes: one generated at 10:00 is reused at 11:59
    // and replaced at 12:00.
    if (geradoToken != null && DateUtils.minutsInterval(geradoToken, new Date()) < 120) {
      return;
    }
    ConexaoParam parametros = new ConexaoParam(TipoRequisicao.POST);
    parametros.setComplemento("/v1/Login/GenerateToken");
    token = conexaoToken.executaRequisicao(parametros);
    try {
      DaldanorTefSafraTokenResponse tokenDecode = DaldanorGson.getGson().fromJson(token, DaldanorTefSafraTokenResponse.class);
      if (tokenDecode.isSucesso()) {
        this.token = tokenDecode.getGeneratedToken();
        geradoToken = new Date();
      } else {
        trataErroRetorno(tokenDecode);
      }
    } catch (Exception e) {
      // Parse errors and a null decoded response also land here and set a generic error.
      daldanorInfoTEF.setErro("Erro ao solicitar o token no safra pay");
    }
  }

  private void aguardaConfirmacaoPix() {
    // processo analisando a confirmação
    if (geradoChave == null || geradoChave.getStatusTransacao() != DaldanorTefSafraStatusTransacao.PreAuthorized) {
      return;
    }
    ConexaoParam parametros = new ConexaoParam(TipoRequisicao.GET);
    parametros.setComplemento("/v2/charge/" + geradoChave.getIdTransacaoSafra());
    // The Authorization header is set before every gateway call so that the current token is sent.
    conexaoTransacao.adicionaCabecalho("Authorization", "Bearer " + token);
    String retorno = null;
    try {
      retorno = conexaoTransacao.executaRequisicao(parametros);
      DaldanorLogger.logDebugger(TagPdv.TEF, "Aguarda confirmação transação pix" + retorno);
      confirmadoChave = DaldanorGson.getGson().fromJson(retorno, DaldanorTefSafraTransacaoResponse.class);
      if (!confirmadoChave.isSucesso()) {
        trataErroRetorno(confirmadoChave);
      }
    } catch (Exception e) {
      DaldanorLogger.error("Erro ao consultar a confirmação do pagamento", e);
    }
  }

  /**
   * Serves as the success callback for analisaCancelamento and as the loop's exit path; it always
   * returns null.
   */
  private Object cancelamentoSucesso() {
    pixCancelado = true;
    if (dialogoAberto != null) {
      fechaDialogo(dialogoAberto);
    }
    return null;
  }

  private void executaTransacaoPix() {
    // Clears the state of any previous charge so that the loop starts by requesting a new QR code.
    geradoChave = null;
    confirmadoChave = null;
    pixCancelado = false;
    ConexaoParam parametros = new ConexaoParam(TipoRequisicao.POST);
    parametros.setComplemento("/v2/charge/pix");
    conexaoTransacao.adicionaCabecalho("Authorization", "Bearer " + token);
    DaldanorTefSafraPixRequest request = new DaldanorTefSafraPixRequest();
    Finalizacao dados = finvalor.getFinalizacao();
    // The transaction id joins the fixed prefix, the PDV code, the store code, the sale date and
    // time, and the COO with no separators. For example, PDV 3 and store 12 give "AR_NEO312"
    // followed by the date and the COO.
    String chavePdv = "AR_NEO";
    chavePdv += dados.getPdv().getCodigo() + "" + dados.getPdv().getLoja().getCodigo();
    chavePdv += DateUtils.dateToStr(dados.getDataHora(), DateUtils.FormatsDate.DATE_TIME_ENGLISH_NO_MASK);
    chavePdv += dados.getCoo();
    request.setIdTransacao(chavePdv);
    request.setOrigem(DaldanorTefSafraOrigem.GATEWAT);
    request.setValor(daldanorInfoTEF.getValor());
    parametros.setRequest(DaldanorGson.getGson().toJson(request));
    // Each pass first handles any pending cancel request, then waits 2.5 seconds before calling
    // the gateway.
    do {
      analisaCancelamentoInt();
      Utils.sleep(2500);
      if (!emCancelamento) {
        // executa solicitação do qrcode
        if (geradoChave == null) {
          executaSolicitaQrcode(parametros);
        }
      } else if (geradoChave != null && geradoChave.getStatusTransacao() == DaldanorTefSafraStatusTransacao.PreAuthorized && confirmadoChave == null) {
        msgPerguntaInterativa = "Chave gerada, deseja realmente caneclar?";
        analisaCancelamentoInt();
      }
      // processo analisando a confirmação
      aguardaConfirmacaoPix();
      // These final statuses become the error text, which ends the loop below.
      if (confirmadoChave != null && confirmadoChave.isSucesso() && Utils.in(confirmadoChave.getStatusTransacao(), DaldanorTefSafraStatusTransacao.Denied, DaldanorTefSafraStatusTransacao.Canceled, DaldanorTefSafraStatusTransacao.ErrorCreation, DaldanorTefSafraStatusTransacao.Expired, DaldanorTefSafraStatusTransacao.Timeout)) {
        daldanorInfoTEF.setErro(confirmadoChave.getStatusTransacao().getDescricao());
      }
      if (pixCancelado || !StringUtil.nullOrEmpty(daldanorInfoTEF.getErro())) {
        if (pixCancelado) {
          daldanorInfoTEF.setCancelado(true);
        }
        // Captures whichever dialog is open so that cancelamentoSucesso can close it.
        dialogoAberto = Tela.get().getDialogoAberto();
        cancelamentoSucesso();
        return;
      }
    } while (geradoChave == null || confirmadoChave == null || geradoChave.getStatusTransacao() != DaldanorTefSafraStatusTransacao.PreAuthorized || !Utils.in(confirmadoChave.getStatusTransacao(), DaldanorTefSafraStatusTransacao.Authorized, DaldanorTefSafraStatusTransacao.Captured));
    // pagamento efetuado monta o comprovante e insere na finalizadora
    dialogoAberto = Tela.get().getDialogoAberto();
    fechaDialogo(dialogoAberto);
    // The gateway transaction id becomes nsuHost, which cancelaTransacao later uses to cancel this
    // payment.
    daldanorInfoTEF.setNsuHost(confirmadoChave.getIdTransacaoSafra());
    daldanorInfoTEF.setNsu(confirmadoChave.getNsu());
    daldanorInfoTEF.setBandeira("PIX");
    daldanorInfoTEF.setRede("296");
    // The authorization codes come from the first transaction in the confirmed response.
    daldanorInfoTEF.setCodigoAutorizacao(confirmadoChave.getTransacoes().get(0).getIdTransacao());
    daldanorInfoTEF.setCodAutEstendido(confirmadoChave.getTransacoes().get(0).getAditumNumber());
    montaViaTef();
  }

  private void executaSolicitaQrcode(ConexaoParam parametros) {
    String retorno;
    retorno = conexaoTransacao.executaRequisicao(parametros);
    DaldanorTefSafraStatusTransacao statusRetorno = null;
    // An empty response leaves geradoChave null, and the error set here ends the loop on the same
    // pass.
    if (StringUtil.nullOrEmpty(retorno)) {
      daldanorInfoTEF.setErro("Problema na solicitação do Pagamento");
    } else {
      try {
        DaldanorLogger.logDebugger(TagPdv.TEF, "Executa transação pix" + retorno);
        geradoChave = DaldanorGson.getGson().fromJson(retorno, DaldanorTefSafraTransacaoResponse.class);
        if (geradoChave.isSucesso()) {
          statusRetorno = geradoChave.getStatusTransacao();
          if (statusRetorno == DaldanorTefSafraStatusTransacao.PreAuthorized) {
            // While the QR code waits for the payment, Esc asks the operator to cancel.
            aguardandoDado = true;
            // The QR code goes to the pinpad only when the finalizadora does not ask for on-screen
            // display and a pinpad is in use; otherwise a screen dialog shows it with the
            // formatted amount.
            if (!finvalor.getFinalizadora().isExibeQrCodeTela() && utilizaPinPad) {
              pinpad.exibirQrcode(daldanorInfoTEF.getValor(), geradoChave.getTransacoes().get(0).getQrCode());
            } else {
              Tela.get().setDlgQrCode("R$ " + Utl.formataMoeda(daldanorInfoTEF.getValor()), geradoChave.getTransacoes().get(0).getQrCode(), DialogoQrCode.getInstance().getMonitor());
              fechaTodosDialogos();
            }
          } else {
            // A successful answer with any status other than PreAuthorized is reported by that
            // status's description.
            daldanorInfoTEF.setErro(statusRetorno.getDescricao());
          }
        } else {
          trataErroRetorno(geradoChave);
        }
      } catch (Exception e) {
        DaldanorLogger.error(e);
        // Parse or display failures set an error that includes the exception message, which ends
        // the payment loop.
        daldanorInfoTEF.setErro("Erros na rotina do pix " + e.getMessage());
      }
    }
  }

  private void cancelaTransacaoPix(String idTransacaoSafra) {
    // Clears both responses so that only the cancellation answer ends up in confirmadoChave.
    geradoChave = null;
    confirmadoChave = null;
    ConexaoParam parametros = new ConexaoParam(TipoRequisicao.PUT);
    // The transaction id is placed in the path of a PUT request.
    parametros.setComplemento("/v2/charge/cancelation/" + idTransacaoSafra);
    conexaoTransacao.adicionaCabecalho("Authorization", "Bearer " + token);
    String retorno = null;
    try {
      retorno = conexaoTransacao.executaRequisicao(parametros);
      DaldanorLogger.logDebugger(TagPdv.TEF, "Aguarda confirmação transação pix" + retorno);
      confirmadoChave = DaldanorGson.getGson().fromJson(retorno, DaldanorTefSafraTransacaoResponse.class);
      if (!confirmadoChave.isSucesso()) {
        trataErroRetorno(confirmadoChave);
      }
    } catch (Exception e) {
      DaldanorLogger.error("Erro ao consultar a confirmação do pagamento", e);
      // Unlike polling, a failed cancellation is reported through the error field.
      daldanorInfoTEF.setErro("Erro ao cancelar a transação pix");
    }
  }

  private void analisaCancelamentoInt() {
    // Passes cancelamentoSucesso and cancelamentoCancelado to the inherited analisaCancelamento as
    // its two callbacks.
    analisaCancelamento(() -> cancelamentoSucesso(), () -> cancelamentoCancelado());
  }

  /**
   * Builds one error text by concatenation with no separators: the connection message, then each
   * error message, then a text for codes 401, 404, 415 or 500. An error "x" with code 401 gives
   * "xNão autorizado, erro de autenticação", and other codes add nothing.
   */
  private void trataErroRetorno(DaldanorTefSafraResponse response) {
    String msgResponse = "";
    if (!StringUtil.nullOrEmpty(response.getMsgErroConexao())) {
      msgResponse += response.getMsgErroConexao();
    }
    if (response.getErros() != null) {
      for (DaldanorTefSafraResponse.Erro erro : response.getErros()) {
        msgResponse += erro.getMessage();
      }
    }
    if (response.getResponseCode() == 401) {
      msgResponse += "Não autorizado, erro de autenticação";
    }
    if (response.getResponseCode() == 404) {
      msgResponse += "Endereço não encontrado";
    }
    if (response.getResponseCode() == 415) {
      msgResponse += "Tipo de media não suportad ";
    }
    if (response.getResponseCode() == 500) {
      msgResponse += "Problema no processamento dos dados";
    }
    daldanorInfoTEF.setErro(msgResponse);
  }

  private void montaViaTef() {
    // Each line ends with a line break, and the same text is used for both copies.
    StringBuilder viaTef = new StringBuilder();
    Finalizacao fin = finvalor.getFinalizacao();
    viaTef.append("VIA CLIENTE\n");
    viaTef.append("PIX" + FormattersUtils.getCpfCnpjfMask(fin.getPdv().getLoja().getCnpj()) + "\n");
    viaTef.append("TXID.:" + daldanorInfoTEF.getCodAutEstendido() + "\n");

    viaTef.append("DADOS DO PAGAMENTO\n");
    // The PDV code is left-padded with zeros to six digits, so PDV 7 prints "AR000007".
    viaTef.append("CODIGO TERM.: AR" + StringUtil.lpad(fin.getPdv().getCodigo() + "", '0', 6) + "\n");
    viaTef.append("CODIGO ESTAB.: " + fin.getPdv().getLoja().getCnpj() + "\n");
    viaTef.append("DOC.: " + daldanorInfoTEF.getCodigoAutorizacao() + "\n");
    viaTef.append("DATA.: " + DateUtils.dateTimeCompleteToStr(daldanorInfoTEF.getDataHora()) + "\n");
    viaTef.append("VALOR: " + MathUtil.formataValorMonetario(daldanorInfoTEF.getValor()) + "\n");
    viaTef.append("Tef Safra from Daldanor Sistemas\n");
    daldanorInfoTEF.setVia1(viaTef.toString());
    daldanorInfoTEF.setVia2(viaTef.toString());
  }


  @Override
  public void iniciaPinpad() {
    // Both pinpad calls do nothing unless a pinpad was enabled.
    if (utilizaPinPad) {
      pinpad.iniciaPinpad();
    }
  }

  @Override
  public void fechaPinpad() {
    if (utilizaPinPad) {
      pinpad.fechaPinpad();
    }
  }

}
