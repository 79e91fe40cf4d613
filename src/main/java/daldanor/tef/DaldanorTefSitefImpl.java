/*
 * Adapts the base SiTef flow to the JCliSiTefI library. carregaBlibioteca must run first: it reads
 * CliSiTef.ini and builds the shared client. After that, the inherited transaction loop drives the
 * client through iniciaSiTefInterativo, continuaSiTefInterativo, getProximoComando, getTipoCampo
 * and the buffer accessors. setParametros fills the sale fields before a transaction starts, or
 * blanks them for data collection, connection tests and the management menu.
 */
package daldanor.tef;

import daldanor.common.exceptions.AbortException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.StringUtil;
import daldanor.entidades.Loja;
import daldanor.entidades.Usuario;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.tef.sitef.DaldanorTefSitef;
import daldanor.tela.DlgBase;
import daldanor.tela.swing.componentes.SwingDialogoQrCode;

import br.com.softwareexpress.sitef.JCliSiTefI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class DaldanorTefSitefImpl extends DaldanorTefSitef {

  /**
   * Static, so every instance shares the client created by the most recent carregaBlibioteca; any
   * other method called before that finds it null.
   */
  private static JCliSiTefI cliSiTef;

  public DaldanorTefSitefImpl(ConfigServico config) {
    super(config);
  }

  @Override
  protected void carregaBlibioteca() {
    // Runs first so that a missing CliSiTef.ini aborts before any client is created.
    carregaCliSitefIni();
    Loja loja = pdvDaldanor.getPdv().getLoja();
    cliSiTef = new JCliSiTefI();
    cliSiTef.setEnderecoSiTef(getEnderecoSitef());
    cliSiTef.setCodigoLoja(configSitef.getCodigoEmpresa());
    cliSiTef.setNumeroTerminal(numeroTerminal);
    // Passes the store CNPJ and the software house CNPJ as client parameters 1 and 2 in the
    // bracketed ParmsClient form.
    cliSiTef.setParametrosAdicionais("[ParmsClient=1=" + loja.getCnpj() + ";2=" + loja.getCnpjSoftwareHouse() + "]");
    retorno = cliSiTef.configuraIntSiTefInterativoEx();
    DaldanorLogger.logDebugger(TagPdv.TEF,"Tef iniciado retorno = " + retorno);
    // The pinpad is marked as in use only when one is detected and a permanent message is
    // configured; otherwise utilizaPinPad keeps its previous value.
    if (cliSiTef.verificaPresencaPinPad() == 1 && !StringUtil.nullOrEmpty(configSitef.getMensagemPinpad())) {
      DaldanorLogger.logDebugger(TagPdv.TEF,"Tef encontrado pinpad");
      utilizaPinPad = true;
      cliSiTef.escreveMensagemPermanentePinPad(configSitef.getMensagemPinpad());
    }
  }

  @Override
  protected void setModalidade(int modalidade) {
    cliSiTef.setModalidade(modalidade);
  }

  @Override
  protected void setParametros() {
    // Na função de menu gerencial não precisa informar nada
    if (tipoColeDado == null && !executandoTesteConexao && !executenadoMenuGerencial) {
      // Sends the amount as digits only: whether formatDecimal gives "12,50" or "12.50" for 12.5,
      // both separators are stripped, leaving "1250".
      cliSiTef.setValor(StringUtil.formatDecimal(2, daldanorInfoTEF.getValor()).replace(".", "").replace(",", ""));
      cliSiTef.setNumeroCuponFiscal(daldanorInfoTEF.getNumeroCupom());
      cliSiTef.setDataFiscal(DateUtils.dateToStr(daldanorInfoTEF.getDataHora(), DateUtils.FormatsDate.DATE_ENGLISH_NO_MASK));
      cliSiTef.setHorario(DateUtils.dateToStr(daldanorInfoTEF.getDataHora(), DateUtils.FormatsDate.HOUR_MINUTE_SECOND_NO_MASK));
      Usuario operador = daldanorInfoTEF.getOperador();
      // Falls back to the user id when the code is zero or negative; code 0 with id 17 sends "17".
      String codigoOperador = String.valueOf(operador.getCodigo() > 0 ? operador.getCodigo() : operador.getId().intValue());
      cliSiTef.setOperador(codigoOperador);
      cliSiTef.setRestricoes(daldanorInfoTEF.getRestricoes() == null ? "" : daldanorInfoTEF.getRestricoes());
      String exibirQrCodeEmTela = "";
      // The QR code string is requested back when the sale asks to show it on screen or when the
      // pinpad check does not answer 1.
      if (daldanorInfoTEF.isExibirQrCodeTela() || cliSiTef.verificaPresencaPinPad() != 1) {
        exibirQrCodeEmTela = " {DevolveStringQRCode=1}";
      }
      cliSiTef.setParametrosAdicionais(retornaConfigs() + retornaConfigsDesabilitadasCartao() + exibirQrCodeEmTela);
      retorno = -1;
    } else {
      // Data collection, connection tests and the management menu carry no sale, so all sale
      // fields are sent empty.
      cliSiTef.setValor("");
      cliSiTef.setNumeroCuponFiscal("");
      cliSiTef.setDataFiscal("");
      cliSiTef.setHorario("");
      cliSiTef.setOperador("");
      cliSiTef.setRestricoes("");
    }
  }

  @Override
  protected int encerraCancelaTransacao(short encerraCancela, String coo, String data, String hora) {
    return cliSiTef.finalizaTransacaoSiTefInterativo(encerraCancela, coo, data, hora);
  }

  @Override
  protected int iniciaSiTefInterativo() {
    retorno = cliSiTef.iniciaFuncaoSiTefInterativo();
    // Clears the buffer and the navigation code right after starting, so the first continuation
    // call begins with an empty buffer and code 0.
    cliSiTef.setBuffer("");
    cliSiTef.setContinuaNavegacao(0);
    return retorno;
  }

  @Override
  protected int continuaSiTefInterativo() {
    return cliSiTef.continuaFuncaoSiTefInterativo();
  }

  @Override
  protected String getBufferLeitura() {
    return cliSiTef.getBuffer();
  }

  @Override
  protected int getProximoComando() {
    return cliSiTef.getProximoComando();
  }

  @Override
  protected void setContinuaNavegacao(int codigo) {
    cliSiTef.setContinuaNavegacao(codigo);
  }

  protected int lePinPad(String mensagem) {
    return cliSiTef.leSimNaoPinPad(mensagem);
  }

  @Override
  protected void setBuffer(String parametro) {
    cliSiTef.setBuffer(parametro);
  }

  @Override
  protected int getTipoCampo() {
    return cliSiTef.getTipoCampo();
  }

  @Override
  protected void fechaDialogo(DlgBase dialogo) {
    // Only QR code dialogs are closed; any other dialog is left open.
    if (dialogo instanceof SwingDialogoQrCode) {
      ((SwingDialogoQrCode) dialogo).fechar();
    }
  }

  private void carregaCliSitefIni() {
    // Resolved relative to the working directory.
    File cliSitefIni = new File("CliSiTef.ini");
    if (!cliSitefIni.exists()) {
      throw new AbortException("Não foi encontrado o arquivo Clisitef.ini");
    }
    // The file is parsed as Java properties and handed to carregaTransacoesDefault.
    try (FileInputStream archCfg = new FileInputStream(cliSitefIni)) {
      Properties cfgIni = new Properties();
      cfgIni.load(archCfg);
      carregaTransacoesDefault(cfgIni);
    } catch (IOException ioex) {
    }
  }

  @Override
  public boolean confirmacaoPinpad(String mensagemPinpad) {
    // True only when the pinpad answer code is 1.
    return cliSiTef.leSimNaoPinPad(mensagemPinpad) == 1;
  }

  /**
   * Endereço do SiTef; a porta só é informada quando difere de 4096.
   *
   * @return endereço do sitef
   */
  protected String getEnderecoSitef() {
    // Port 4096 yields the bare host name, for example "srv"; port 4097 yields "srv:4097".
    return portaSitef == 4096
        ? configSitef.getHostName()
        : configSitef.getHostName() + ":" + portaSitef;
  }

  @Override
  public void fechaPinpad() {
    cliSiTef.fechaPinPad();
  }

  @Override
  public void iniciaPinpad() {
    cliSiTef.abrePinPad();
  }

  @Override
  protected int obtemPendencias(String data, String coo) {
    return cliSiTef.obtemQuantidadeTransacoesPendentes(data, coo);
  }

}
