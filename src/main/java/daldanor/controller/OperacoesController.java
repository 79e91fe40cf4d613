/*
 * Implements the operator-facing operations of a point-of-sale terminal: opening and closing
 * cashier shifts, sangria, reinforcement and withdrawal of cash, the daily Redução Z, product and
 * price lookups, price changes, biometric enrolment, SAT functions, container (vasilhame) and
 * inventory counts, and resuming open sales. Many operations follow the same path: obtain an
 * authorizer or a liberation, gather values through prompts, insert a PdvValor movement with the
 * next COO, queue it for server synchronization, then persist PdvLocal and notify a workflow
 * event. The shared state is pdvLocal, which holds the active operator, the fiscal date and the
 * financial date, together with the status set that methods add to and remove from in try/finally
 * blocks. initialize must run before any other call, because it fills the DAO and configuration
 * fields. fechamento24Horas chains the shift closing, operReducaoZ and, in autonomous mode,
 * operAbreCaixa.
 */
package daldanor.controller;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.tuples.Tuple3;
import daldanor.common.utils.DaldanorMD5;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.FileUtil;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.common.utils.UtilEnv;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.daos.FinalizadoraDao;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.MercadoriaPrecoDao;
import daldanor.daos.PdvLocalDao;
import daldanor.daos.PdvValorDao;
import daldanor.daos.VendaDao;
import daldanor.dispositivos.DaldanorBiometria;
import daldanor.entidades.CodigoGS1;
import daldanor.entidades.Configs;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraModoSangria;
import daldanor.entidades.Historico;
import daldanor.entidades.InventarioItem;
import daldanor.entidades.Liberacao;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Loja;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.MercadoriaPreco;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvComportamento;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.PdvValor;
import daldanor.entidades.PdvValorTipo;
import daldanor.entidades.RegistroDiario;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.TipoDado;
import daldanor.entidades.TipoMercadoria;
import daldanor.entidades.Usuario;
import daldanor.entidades.Vasilhame;
import daldanor.entidades.VasilhameItem;
import daldanor.entidades.Venda;
import daldanor.integracao.EstacionamentoRequest;
import daldanor.integracao.EstacionamentoResponse;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.Initializable;
import daldanor.pdv.Licenca;
import daldanor.pdv.biometria.DaldanorBiometriaRetorno;
import daldanor.pdv.impressao.Impressoes;
import daldanor.pdv.sat.DaldanorSat;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.pdv.workflow.vos.PacoteConsultaMercadoria;
import daldanor.promocao.PromocaoMassivaService;
import daldanor.promocao.PromocaoService;
import daldanor.sat.Sat;
import daldanor.sincronizacao.DaldanorSincronizacao;
import daldanor.tef.DaldanorTefService;
import daldanor.tela.DlgConsultaMercadoria;
import daldanor.tela.DlgFuture;
import daldanor.tela.Tela;
import daldanor.vasilhame.VasilhameService;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedDeque;

/** Classe que implementa as operações de um pdv Daldanor. */
public class OperacoesController extends BaseController implements Initializable {

  /**
   * Persisted local terminal state, read in initialize. Most operations read or change its active
   * operator, fiscal date and financial date, then write it back through PdvLocalDao.
   */
  private PdvLocal pdvLocal;
  /**
   * The movement DAOs come from Dao.getDaoMov and the product DAO from Dao.getDao. All four stay
   * null until initialize runs.
   */
  private FinalizadoraValorDao finalizadoraValorDao;
  private PdvValorDao pdvValorDao;
  private MercadoriaDao mercadoriaDao;
  private VendaDao vendaDao;
  /**
   * Scale-label digit count from configuration. buscaMercadoria passes it to buscaCodigoPdv unless
   * scale decoding is skipped, in which case it passes -1.
   */
  private int qtdeDigitosBalanca;
  /**
   * Passed as the first argument of buscaCodigoPdv in every product lookup made through
   * buscaMercadoria.
   */
  private boolean configVenderCodigoInterno;
  /**
   * When true, operAbreCaixa ignores the server's answer about the operator being open on another
   * pdv, whether that answer is negative or unknown.
   */
  private boolean permitirOperadorMultPdv;
  /**
   * True only for the VINTEQUATROHORASAUTONOMO comportamento. In that mode opening reuses the
   * active operator without prompts, closing keeps the active operator, and fechamento24Horas
   * reopens the cashier after the Z.
   */
  private boolean vinteQuatroHorasAutonomo;
  /**
   * When false, operAbreCaixa refuses to open if the newest REDUCAOZ movement is dated today.
   */
  private boolean permitirMultiplasReducoes;

  public OperacoesController() {}

  /**
   * Must run before any other method. The config values are cached here once, so later
   * configuration changes reach only the methods that read configService directly.
   */
  public void initialize() {
    opPermitidas = pdvDaldanor.getOperacoesPermitidas();
    pdvLocal = pdvDaldanor.getPdvLocal();
    pdvValorDao = Dao.getDaoMov(PdvValorDao.class);
    finalizadoraValorDao = Dao.getDaoMov(FinalizadoraValorDao.class);
    vendaDao = Dao.getDaoMov(VendaDao.class);
    mercadoriaDao = Dao.getDao(MercadoriaDao.class);
    qtdeDigitosBalanca = configService.asInt(Configs.BAL_NUMERO_DIGITOS);
    configVenderCodigoInterno = configService.asBoolean(Configs.PER_VENDA_PLU);
    permitirOperadorMultPdv = configService.asBoolean(Configs.PER_OP_MULT_PDV);
    vinteQuatroHorasAutonomo =
        pdvDaldanor.getPdv().getComportamento() == PdvComportamento.VINTEQUATROHORASAUTONOMO;
    permitirMultiplasReducoes = configService.asBoolean(Configs.PER_MULTIPLAS_REDUCOES);
  }

  /** Mapeia o código da operação passada para o enumerado correspondente. */
  public Operacao mapeiaOperacao(int numeroOperacao) {
    return Operacao.fromCodigo(numeroOperacao);
  }

  /**
   * Operação Abre Caixa (pré-condição: pdv.status = CAIXA_FECHADO) (pós-condição: pdv.status =
   * CAIXA_ABERTO)
   */
  public void operAbreCaixa() {
    // Outside autonomous mode, reopening an already open cashier needs PER_MULTIPLA_ABERTURA.
    // Autonomous mode skips this check, so fechamento24Horas can call this method whatever the
    // stored status.
    if (!vinteQuatroHorasAutonomo && pdvLocal.getStatus().equals(PdvStatus.CAIXA_ABERTO)) {
      if (!configService.asBoolean(Configs.PER_MULTIPLA_ABERTURA)) {
        throw new UserException("O caixa já está aberto.");
      }
    }

    // A fiscal date from an earlier day blocks the opening. For example, a fiscal date of
    // yesterday keeps the cashier closed until a Redução Z is issued, because operReducaoZ clears
    // or resets that date.
    if (pdvDaldanor.getPdvLocal().getDataFiscal() != null
        && !DateUtils.sameDateIgnoreTime(pdvDaldanor.getPdvLocal().getDataFiscal(), new Date())) {
      throw new UserException("Fechar o caixa e emitir Redução Z");
    }

    // Verifica se reducao já não foi emitida e retorna
    if (!permitirMultiplasReducoes) {
      // Takes the newest REDUCAOZ row ordered by datahora and compares only its date with today. A
      // Z issued earlier today therefore blocks openings for the rest of the day.
      PdvValor reducao =
          Dao.getDaoMov(PdvValorDao.class)
              .firstResult("tipo = " + PdvValorTipo.REDUCAOZ.getCodigo() + " order by datahora desc");
      if (reducao != null && DateUtils.sameDateIgnoreTime(reducao.getDataHora(), new Date())) {
        throw new UserException(
            "Não é possível abrir o caixa, a Redução Z do dia já foi emitida");
      }
    }

    // trataDBMovimento runs only when the cashier is not already open, or always in autonomous
    // mode. A permitted repeated opening skips it.
    if (vinteQuatroHorasAutonomo || !pdvLocal.getStatus().equals(PdvStatus.CAIXA_ABERTO)) {
      pdvDaldanor.trataDBMovimento(null);
    }

    // An empty or missing sec array counts as an unlicensed pdv. The method shows an error and
    // returns without throwing.
    if (pdvLocal.getSec() == null || pdvLocal.getSec().length == 0) {
      msgErro("Não é possível abrir o caixa, pdv sem licença");
      return;
    }

    // From here on, several early exits call removeUsoLicenca when the opening is abandoned.
    DaldanorSincronizacao.getInstance().verificaLicenca(true);
    if (Licenca.get().isQtdeExcedida()) {
      msgErro(Licenca.get().getErroLicenca());
      return;
    }

    // In autonomous mode the active operator serves as both operator and authorizer, so no prompt
    // appears. The prompts below run only in other modes, or in autonomous mode when no operator
    // is active.
    Usuario operador = vinteQuatroHorasAutonomo ? pdvLocal.getOperadorAtivo() : null;
    Usuario autorizador = vinteQuatroHorasAutonomo ? pdvLocal.getOperadorAtivo() : null;
    if (!vinteQuatroHorasAutonomo || (vinteQuatroHorasAutonomo && operador == null)) {
      autorizador = solicitaAutorizador(Operacao.ABRE_CAIXA);
      if (autorizador == null) {
        DaldanorSincronizacao.getInstance().removeUsoLicenca();
        return;
      }
      // A fixed operator configured on the pdv replaces the operator prompt.
      Usuario operadorFixo = pdvDaldanor.getPdv().getOperadorFixo();
      operador = operadorFixo == null ? solicitaOperador() : operadorFixo;
      if (operador == null) {
        DaldanorSincronizacao.getInstance().removeUsoLicenca();
        return;
      }
      // Opening the operator who is already active is refused. A different operator passes this
      // check.
      if (pdvLocal.getOperadorAtivo() != null) {
        if (operador.getId().equals(pdvLocal.getOperadorAtivo().getId())) {
          msgErro("Operador " + operador.getCodigo() + " já está aberto e ativo.");
          DaldanorSincronizacao.getInstance().removeUsoLicenca();
          return;
        }
      }
      // The server answer has three states. null means the check could not be made and the user
      // may confirm anyway; false means the operator is open on another pdv. PER_OP_MULT_PDV
      // bypasses both cases.
      Boolean operadorPodeAbrir =
          DaldanorSincronizacao.getInstance().validaEguardaOperadorLogado(operador.getId());
      if (operadorPodeAbrir == null && !permitirOperadorMultPdv) {
        if (!confirma(
            "Não foi possivel validar se exite operador em outro caixa.\nDeseja abrir o caixa mesmo assim?")) {
          DaldanorSincronizacao.getInstance().removeUsoLicenca();
          return;
        }
      } else if (operadorPodeAbrir != null && !operadorPodeAbrir && !permitirOperadorMultPdv) {
        msgErro("Não é possivel abrir o caixa, operador aberto em outro caixa.");
        DaldanorSincronizacao.getInstance().removeUsoLicenca();
        return;
      }
    }
    // When listarAberturas returns an entry for this operator, no new opening is written. The
    // operator becomes active again, with the financial date taken from that entry's PdvValor, and
    // the method returns.
    List<Tuple3<Usuario, PdvValor, Date>> operadorAberto =
        pdvDaldanor.listarAberturas(operador, true);
    if (operadorAberto.size() > 0) {
      pdvLocal.setDataFinanceira(operadorAberto.get(0).b.getDataHora());
      pdvLocal.setOperadorAtivo(operador);
      Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);
      tela.atualizaControlesStatus(); // atualiza os controles de status
      return;
    }

    // Permission to register sales is checked only for a fresh opening; the resume path above
    // skips it.
    if (!opPermitidas.operacaoPermitidaUsuario(Operacao.REGISTRO_VENDAS, operador)) {
      msgErro("Operador sem permissão: " + operador.getCodigo());
      DaldanorSincronizacao.getInstance().removeUsoLicenca();
      return;
    }
    // Each troco setting is read both as a string and as a double. The string tells whether the
    // setting exists at all, and the double supplies the number.
    Double saldoInicial = 0D;
    String trocoIniFixoNulo = configService.asString(Configs.TRC_VALOR_FIXO);
    String trocoMaxPermitidoNulo = configService.asString(Configs.TRC_VALOR_MAXIMO);
    double trocoIniFixo = configService.asDouble(Configs.TRC_VALOR_FIXO);
    double trocoMaxPermitido = configService.asDouble(Configs.TRC_VALOR_MAXIMO);
    boolean permiteSaldoIniZero = configService.asBoolean(Configs.PER_SALDO_INICIAL_ZERO);
    // The maximum is capped at 10000 and also defaults to 10000 when unset. For example, a
    // configured 15000 becomes 10000, and a fixed troco of 12000 is then reported and cut down to
    // 10000.
    trocoMaxPermitido =
        (trocoMaxPermitido > 10000 || trocoMaxPermitidoNulo == null) ? 10000 : trocoMaxPermitido;
    if (trocoIniFixo > trocoMaxPermitido) {
      msgErro("Troco fixo maior que o permitido! Verificar configurações");
    }
    trocoIniFixo = trocoIniFixo > trocoMaxPermitido ? trocoMaxPermitido : trocoIniFixo;

    // Without a fixed troco, and outside autonomous mode, the operator types the initial balance;
    // the prompt repeats while the value exceeds the maximum, and cancelling aborts the opening.
    // Otherwise the loop runs once with the already capped fixed troco.
    do {
      if (trocoIniFixoNulo == null
          && !vinteQuatroHorasAutonomo // Trata para pdv nao exibir a solicitacao do saldo inicial
      ) {
        saldoInicial = solicitaMoeda("Saldo Inicial");
        if (saldoInicial == null) {
          return;
        }
      } else {
        saldoInicial = trocoIniFixo;
      }
      if (saldoInicial > trocoMaxPermitido) {
        msgErro("Saldo inicial maior que o permitido! Verificar configurações");
      }
    } while (saldoInicial > trocoMaxPermitido && !vinteQuatroHorasAutonomo);
    if (!temFinalizadoraDinheiroCadastrada() && !permiteSaldoIniZero) {
      msgErro(
          "É necessário cadastrar a finalizadora 1 - Dinheiro para continuar a abertura");
    }

    // abreCaixa writes the ABERTURA movement and sets the status and the financial date. The
    // receipt prints afterwards, and PdvLocal is persisted only at the end of this method.
    PdvValor pdvValor = abreCaixa(autorizador, operador, saldoInicial);

    if (!vinteQuatroHorasAutonomo) {
      if (configService.asBoolean(Configs.GER_IMP_ABERTURA)) {
        imprimeAberturaCaixa(autorizador);
      }
    }

    notificaEvento(TipoEventoWorkFlow.ABERTURA_CAIXA_APOS, pdvValor);

    Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);
    tela.atualizaControlesStatus(); // atualiza os controles de status
  }

  /**
   * Looks up the finalizadora with id 1, which the opening error message names as cash (Dinheiro).
   */
  private boolean temFinalizadoraDinheiroCadastrada() {

    return Dao.getDao(FinalizadoraDao.class).find(1) != null;
  }

  /** Executa abertura caixa efetivamente. */
  private PdvValor abreCaixa(Usuario autorizador, Usuario operador, double saldoInicial) {
    // The authorizer's ABRE_CAIXA permission is checked before any side effect, such as opening
    // the drawer.
    opPermitida(Operacao.ABRE_CAIXA, autorizador);

    // A zero balance is accepted; only negative values reach this exception.
    if (saldoInicial < 0) {
      throw new UserException("Saldo inicial é menor ou igual a zero");
    }

    if (pdvDaldanor.getGaveta() != null) {
      pdvDaldanor.getGaveta().abre();
    }
    pdvLocal.setOperadorAtivo(operador);

    // A fiscal date already set for the day is kept. Only a missing one starts a new fiscal day at
    // today's midnight.
    if (pdvLocal.getDataFiscal() == null) {
      pdvLocal.setDataFiscal(DateUtils.trunc(new Date()));
    }

    pdvDaldanor.defineStatus(PdvStatus.CAIXA_ABERTO);

    Finalizadora dinheiro = finalizadoraDao.buscaFinalizDinheiro();

    // The ABERTURA movement uses the cash finalizadora and the next COO. During the autonomous
    // 24-hour closing it is stamped at the first instant of the day instead of now, so the new
    // financial period starts at the day boundary.
    PdvValor pv = new PdvValor();
    pv.setTipo(PdvValorTipo.ABERTURA);
    pv.setPdv(pdvDaldanor.getPdv());
    if (pdvDaldanor.isExecFechamento24HorasAutonomo()) {
      pv.setDataHora(DateUtils.firstTimeDay(new Date()));
    } else {
      pv.setDataHora(new Date());
    }
    pv.setFinalizadora(dinheiro);
    pv.setAutorizador(autorizador);
    pv.setOperador(operador);
    pv.setValor(saldoInicial);
    pv.setCoo(pdvDaldanor.getProximoCoo());
    pdvValorDao.insert(pv);
    // Queued only after the insert, because the sync key is the generated id.
    adicionarFilaSincronizacao(
        LogSincronizacaoTipo.SINC_ABERTURA_SERVIDOR, pv.getId().longValue(), pv);
    // The financial date becomes the opening timestamp. Sangria balances and the closing
    // timestamps are computed from it.
    pdvLocal.setDataFinanceira(pv.getDataHora());

    return pv;
  }

  /** Imprime um comprovante de abertura de caixa. */
  private void imprimeAberturaCaixa(Usuario autorizador) {
    Impressoes.getInstance().imprimirAbertura(autorizador);
  }

  /** Efetiva o lançamento do reforço de caixa. */
  private PdvValor doReforcoCaixa(Usuario autorizador, Usuario operador, double valor) {
    // A reinforcement always goes to the cash finalizadora. The value is validated in
    // reforcoCaixa, not here.
    Finalizadora dinheiro = finalizadoraDao.buscaFinalizDinheiro();
    PdvValor pv = new PdvValor();
    pv.setTipo(PdvValorTipo.REFORCO);
    pv.setPdv(pdvDaldanor.getPdv());
    pv.setDataHora(new Date());
    pv.setFinalizadora(dinheiro);
    pv.setAutorizador(autorizador);
    pv.setOperador(operador);
    pv.setValor(valor);
    pv.setCoo(pdvDaldanor.getProximoCoo());
    pdvValorDao.insert(pv);
    adicionarFilaSincronizacao(
        LogSincronizacaoTipo.SINC_REFORCO_SERVIDOR, pv.getId().longValue(), pv);
    return pv;
  }

  /** Efetua o fechamento do caixa. */
  public boolean operFechaCaixa(Usuario autorizador) {

    // FECHANDO_CAIXA is removed in finally, so early returns and exceptions also clear it. It is
    // removed once more before the real closing, so the steps after the sangria run without it.
    adicionaStatus(PdvStatus.FECHANDO_CAIXA);
    try {
      // A null authorizer means interactive use. operReducaoZ passes its own authorizer, so
      // closing several operators needs no repeated prompts.
      if (autorizador == null) {
        autorizador = solicitaAutorizador(Operacao.FECHA_CAIXA);
      }
      if (autorizador == null) {
        return false;
      }

      // Open sales are this pdv's sales with situacao 0, the same filter operListaVendasAbertas
      // uses. Outside autonomous mode any such sale blocks the closing, and the list is shown so
      // the operator can resume one.
      boolean naoVendasAbertas =
          vendaDao.list("pdvId = " + pdvLocal.getPdvId() + " and situacao = 0").isEmpty();
      // Pdv 24 horas autônomo pode fechar o caixa mesmo com vendas em aberto.

      if (!naoVendasAbertas && !vinteQuatroHorasAutonomo) {
        msgErro("Para realizar o fechamento de caixa, cancele ou finalize as vendas em aberto");
        try {
          operListaVendasAbertas();
        } catch (Exception e) {
          DaldanorLogger.error(e);
          msgErro("Erro ao listar as vendas em aberto: " + e.getMessage());
        }
        return false;
      }

      // A false result means the operator stopped during the sangria step; nothing has been closed
      // at that point.
      if (!executaFluxoDeSangria(autorizador)) {
        return false;
      }

      removeStatus(PdvStatus.FECHANDO_CAIXA);

      opPermitida(Operacao.FECHA_CAIXA, autorizador);

      notificaEvento(TipoEventoWorkFlow.FECHAMENTO_CAIXA_ANTES);

      fechaCaixa(autorizador);

      notificaEvento(TipoEventoWorkFlow.FECHAMENTO_CAIXA_APOS);
      return true;
    } finally {
      removeStatus(PdvStatus.FECHANDO_CAIXA);
    }
  }

  /**
   * Runs the sangria step set by GER_MODO_SANGRIA_FECHAMENTO. Mode 1 skips it. Mode 2 asks for a
   * manual sangria, then withdraws the balances of AUTOMATICA finalizadoras. Mode 3 withdraws
   * every sangria-enabled balance without prompting. Any other value throws. The method returns
   * false only when the user declines to go on after a manual sangria that was not made.
   */
  private boolean executaFluxoDeSangria(Usuario autorizador) {

    final int NAO_FAZ_SANGRIA = 1;
    final int SANGRIA_OBRIGATORIA = 2;
    final int SANGRIA_AUTOMATICA = 3;
    int modoSangria = configService.asInt(Configs.GER_MODO_SANGRIA_FECHAMENTO);
    switch (modoSangria) {
      case NAO_FAZ_SANGRIA:
        {
          return true;
        }

      case SANGRIA_OBRIGATORIA:
        {

          // operSangraCaixa returns false when no authorizer is obtained or the value entry is
          // cancelled. The user may still continue with the closing.
          if (!operSangraCaixa(autorizador)) {
            if (!confirma("Sangria não efetuada, continuar?")) {
              return false;
            }
          }

          try {
            // Only AUTOMATICA finalizadoras with a positive balance, as returned by
            // listaSaldoSangria, are withdrawn here, each for that balance.
            List<Tuple2<Finalizadora, Double>> valoresSangria = new ArrayList<>();

            tela.limpaMemoriaOperacao();
            adicionaStatus(PdvStatus.ENTRANDO_OPERACOES);
            for (Tuple2<Finalizadora, Double> automatico : listaSaldoSangria()) {

              if (automatico.a.getModoSangria() == FinalizadoraModoSangria.AUTOMATICA
                  && automatico.b > 0
                  && valoresSangria != null) {
                valoresSangria.add(automatico);
              }
            }
            salvaValoresSangria(autorizador, valoresSangria);
          } finally {
            tela.fechaMensagemProcessando();
            removeStatus(PdvStatus.ENTRANDO_OPERACOES);
          }

          return true;
        }

      case SANGRIA_AUTOMATICA:
        {
          // Writes sangria rows for every sangria-enabled finalizadora with a positive balance,
          // without prompts and without printing a receipt.
          sangriaAutomatica(autorizador);
          return true;
        }
      default:
        throw new UserException("Modo de sangria não configurado");
    }
  }

  /** Executa o fechamento do caixa efetivamente. */
  private PdvValor fechaCaixa(Usuario autorizador) {

    // The closing report prints before the FECHAMENTOOPERADOR row is inserted, while the operator
    // and the financial date are still set.
    if (!vinteQuatroHorasAutonomo) {
      if (configService.asBoolean(Configs.GER_IMP_FECHAMENTO)) {
        imprimeFechamentoCaixa();
      }
    }

    Usuario operador = pdvLocal.getOperadorAtivo();

    PdvValor pv = new PdvValor();
    pv.setTipo(PdvValorTipo.FECHAMENTOOPERADOR);
    pv.setPdv(pdvDaldanor.getPdv());
    // The closing timestamp is now when the financial date is today. For an older financial date
    // it is the last instant of that day, so a shift opened yesterday and closed this morning is
    // recorded on yesterday. A missing financial date counts as today.
    Date dataFinanceira =
        pdvLocal.getDataFinanceira() == null ? new Date() : pdvLocal.getDataFinanceira();
    Date data =
        DateUtils.sameDateIgnoreTime(dataFinanceira, new Date())
            ? new Date()
            : DateUtils.lastTimeDay(dataFinanceira);
    pv.setDataHora(data);
    pv.setAutorizador(autorizador);
    pv.setOperador(operador);
    pv.setCoo(pdvDaldanor.getProximoCoo());
    pdvValorDao.insert(pv);
    adicionarFilaSincronizacao(
        LogSincronizacaoTipo.SINC_FECHAMENTOOPER_SERVIDOR, pv.getId().longValue(), pv);
    // Free the server from saving the current cashier operator.
    if (operador != null) {
      DaldanorSincronizacao.getInstance().removeOperadorDoPdv(operador.getId());
    }

    // Autonomous mode keeps the active operator, so the automatic reopening in fechamento24Horas
    // can reuse it without prompts.
    if (!vinteQuatroHorasAutonomo) {
      pdvLocal.setOperadorAtivo(null);
    }
    pdvLocal.setDataFinanceira(null);

    // voltaOperadorAberto may switch the status back to CAIXA_ABERTO when another opening is
    // pending. The license usage is removed only when the pdv stays closed.
    pdvDaldanor.defineStatus(PdvStatus.CAIXA_FECHADO);
    voltaOperadorAberto();

    if (pdvDaldanor.contemStatus(PdvStatus.CAIXA_FECHADO)) {
      DaldanorSincronizacao.getInstance().removeUsoLicenca();
    }
    return pv;
  }

  /** Imprime um comprovante de fechamento de caixa. */
  private void imprimeFechamentoCaixa() {
    Impressoes.getInstance().imprimirFechamento("Gerencial Fechamento", true, true);
  }

  /**
   * Makes the first entry of listarAberturas(null, true) the active operator again, restoring its
   * financial date and the open status and persisting PdvLocal. With no entries nothing changes
   * and the pdv stays closed.
   */
  private void voltaOperadorAberto() {
    // atualizar operador para o anterior
    Iterator iterator = pdvDaldanor.listarAberturas(null, true).iterator();
    if (iterator.hasNext()) {
      Tuple3<Usuario, PdvValor, Date> item = (Tuple3<Usuario, PdvValor, Date>) iterator.next();
      pdvLocal.setOperadorAtivo(item.b.getOperador());
      pdvLocal.setDataFinanceira(item.b.getDataHora());
      pdvDaldanor.defineStatus(PdvStatus.CAIXA_ABERTO);
      Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);
      tela.atualizaControlesStatus(); // atualiza os controles de status
    }
  }

  /** Troca de operador no PDV; não implementada, sempre retorna null. */
  public List<PdvValor> trocaOperador(Usuario autorizador, Usuario novoOperador) {
    return null;
  }

  /**
   * Passes null as the operator argument, while listaSaldoSangria passes the active operator and
   * falls back to the fiscal date.
   */
  public List<Tuple2<Finalizadora, Double>> listaSaldoFinalizadoras() {
    return finalizadoraValorDao.listaSaldoFinalizadoras(pdvLocal.getDataFinanceira(), null);
  }

  /** Lista o saldo atual das finalizadoras que aceitam sangria. */
  private List<Tuple2<Finalizadora, Double>> listaSaldoSangria() {

    // Uses the fiscal date when no financial date is set, and keeps only the balances of the
    // active operator.
    List<Tuple2<Finalizadora, Double>> saldos =
        finalizadoraValorDao.listaSaldoFinalizadoras(
            pdvLocal.getDataFinanceira() == null
                ? pdvLocal.getDataFiscal()
                : pdvLocal.getDataFinanceira(),
            operadorAtivo());

    List<Tuple2<Finalizadora, Double>> ret = new ArrayList<Tuple2<Finalizadora, Double>>(saldos.size());
    for (Tuple2<Finalizadora, Double> saldo : saldos) {
      // A null sangria mode means the finalizadora takes no sangria; solicitaValoresSangria
      // reports the same case to the user.
      if (saldo.a.getModoSangria() != null) {
        ret.add(saldo);
      }
    }
    return ret;
  }

  public void operCadastrarBiometria() {

    // Enrols a fingerprint. The first reading becomes the template, and later readings are
    // compared with it until one matches; the serialized template is then saved on the user and
    // queued for sync.
    Liberacao lib = solicitaLiberacao(Operacao.CADASTRA_BIOMETRIA);

    if (lib == null) {
      return;
    }

    // The liberation is persisted before the code prompt, so it is recorded even if the user
    // cancels afterwards.
    persisteEnviaLiberacao(lib);

    Integer codigoUsuario = solicitaInteiro("Informe o código");

    if (codigoUsuario == null) {
      return;
    }

    // buscando usuário pelo código informado
    Usuario usuario = usuarioDao.findKey(codigoUsuario);

    if (usuario == null) {
      throw new UserException("Operador e ou Autorizador não encontrado");
    }

    DaldanorBiometria bio = pdvDaldanor.getDaldanorBiometria();

    if (bio == null) {
      throw new UserException("Leitor biométrico não carregado.");
    }

    // Capture is started on the device before leEntrada waits for BIOMETRIA input. The reading
    // comes back in the entry's valor, and the code below casts it.
    bio.capturaBiometria();

    if (bio.isErroCarregar()) {
      throw new UserException("Erro ao carregar o leitor biométrico");
    }

    String msg = "";

    EntradaDado.Dado ret =
        leEntrada(
            "Coloque o dedo no leitor", TipoDado.QUALQUER, Arrays.asList(DispositivoEntrada.BIOMETRIA));

    // Escape cancels the capture and shows any message the reader left.
    if (ret.isEsc()) {
      bio.cancelaCaptura();
      msg = bio.getMsgRetorno();

      if (!StringUtil.nullOrEmpty(msg)) {
        mensagem(msg);
      }
      return;
    }

    DaldanorBiometriaRetorno biometria = (DaldanorBiometriaRetorno) ret.valor;

    int totalValidacoes = 1;

    // Each failed comparison or reader message advances the counter. Once the counter reaches 3,
    // the next pass raises the error right after its reading.
    while (true) {
      bio.capturaBiometria();
      ret =
          leEntrada(
              (totalValidacoes + "º Tentativa - Coloque o dedo no leitor"),
              TipoDado.QUALQUER,
              Arrays.asList(DispositivoEntrada.BIOMETRIA));

      if (totalValidacoes == 3) {
        throw new UserException(
            "Ocorreu 3 tentativas de confirmação de leituras e as mesmas não conferem, reinicie o processo de cadastro");
      }

      // A non-empty reader message counts as a failed attempt, even when a reading came back.
      msg = bio.getMsgRetorno();

      if (!StringUtil.nullOrEmpty(msg)) {
        mensagem(msg);
        totalValidacoes++;
        continue;
      }

      if (ret.isEsc()) {
        bio.cancelaCaptura();
        return;
      }

      DaldanorBiometriaRetorno biometriaLeitura = (DaldanorBiometriaRetorno) ret.valor;

      // The first reading is the one stored; later readings only confirm it.
      if (bio.validaLeitura(biometria, biometriaLeitura)) {
        usuario.setBiometria(Utils.serialize(biometria));
        usuarioDao.update(usuario);

        adicionarFilaSincronizacao(
            LogSincronizacaoTipo.SINC_USUARIO_SERVIDOR, usuario.getId().intValue(), usuario);

        mensagemDialogo("Biometria cadastrada com sucesso!");
        return;
      }
      totalValidacoes++;
    }
  }

  /** Operação sangra caixa. (pré-condição: pdv.status = CAIXA_ABERTO) (pós-condição: null) */
  public boolean operSangraCaixa(Usuario autorizadorPadrao) {
    Usuario autorizador = null;
    // The given authorizer is used only if it has SANGRA_CAIXA permission. Otherwise, or when it
    // is null, an authorizer is prompted for.
    if (autorizadorPadrao != null
        && opPermitidas.operacaoPermitidaUsuario(Operacao.SANGRA_CAIXA, autorizadorPadrao)) {
      autorizador = autorizadorPadrao;
    }
    if (autorizador == null) {
      autorizador = solicitaAutorizador(Operacao.SANGRA_CAIXA);
    }
    if (autorizador == null) {
      return false;
    }

    // ENTRANDO_OPERACOES is held while values are entered and removed in finally. A null list
    // means the user cancelled, and nothing is saved.
    tela.fechaMensagemProcessando();
    tela.limpaMemoriaOperacao();
    adicionaStatus(PdvStatus.ENTRANDO_OPERACOES);
    try {
      List<Tuple2<Finalizadora, Double>> valores = solicitaValoresSangria();
      if (valores == null) {
        return false;
      }
      // The rows are saved before the receipt prints. The workflow event receives the saved rows,
      // not the entered pairs.
      List<PdvValor> sangrias = salvaValoresSangria(autorizador, valores);
      imprimeSangria(valores);
      notificaEvento(TipoEventoWorkFlow.SANGRIA_CAIXA_APOS, sangrias);
    } finally {
      removeStatus(PdvStatus.ENTRANDO_OPERACOES);
    }
    return true;
  }

  /**
   * Imprime um comprovante de sangria.
   *
   * @param valores valores da sangria.
   */
  private void imprimeSangria(List<Tuple2<Finalizadora, Double>> valores) {
    // An empty list prints nothing, for example when the user ends without adding a finalizadora.
    if (valores == null || valores.isEmpty()) {
      return;
    }
    Impressoes.getInstance().imprimirSangria(valores);
  }

  /**
   * Writes one SANGRIA movement per pair with a positive value, so non-positive entries are
   * dropped. Several pairs for the same finalizadora give several rows, each with its own COO,
   * queued after its insert. The timestamp follows the fechaCaixa rule: now when the financial
   * date is today, otherwise the last instant of that date.
   */
  private List<PdvValor> salvaValoresSangria(
      Usuario autorizador, List<Tuple2<Finalizadora, Double>> valores) {
    List<PdvValor> ret = new ArrayList<PdvValor>(valores.size());
    for (Tuple2<Finalizadora, Double> fv : valores) {
      if (fv.b > 0) {
        PdvValor pv = new PdvValor();
        Date dataFinanceira =
            pdvLocal.getDataFinanceira() == null ? new Date() : pdvLocal.getDataFinanceira();
        Date data =
            DateUtils.sameDateIgnoreTime(dataFinanceira, new Date())
                ? new Date()
                : DateUtils.lastTimeDay(dataFinanceira);
        pv.setDataHora(data);
        pv.setPdv(pdvDaldanor.getPdv());
        pv.setFinalizadora(fv.a);
        pv.setTipo(PdvValorTipo.SANGRIA);
        pv.setOperador(operadorAtivo());
        pv.setAutorizador(autorizador);
        pv.setValor(fv.b);
        pv.setCoo(pdvDaldanor.getProximoCoo());
        pdvValorDao.insert(pv);
        adicionarFilaSincronizacao(
            LogSincronizacaoTipo.SINC_SANGRIA_SERVIDOR, pv.getId().longValue(), pv);
        ret.add(pv);
      }
    }
    return ret;
  }

  /** Efetua sangria automatica do caixa. */
  private List<PdvValor> sangriaAutomatica(Usuario autorizador) {

    try {

      if (pdvDaldanor.isSelfCheckout() || (pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch())) {
        tela.mostraMensagemProcessando("Aguarde, efetuando sangria automática...");
      }
      display("Aguarde, efetuando sangria automática...");

      adicionaStatus(PdvStatus.SANGRIA_CAIXA);
      if (pdvDaldanor.getGaveta() != null) {
        pdvDaldanor.getGaveta().abre();
      }
      List<Tuple2<Finalizadora, Double>> valores = listaSaldoSangria();

      return salvaValoresSangria(autorizador, valores);
    } finally {

      tela.fechaMensagemProcessando();

      removeStatus(PdvStatus.SANGRIA_CAIXA);
    }
  }

  /** Efetua o lançamento do reforço de caixa. */
  private PdvValor reforcoCaixa(Usuario autorizador, double valor) {
    // Zero and negative values are refused here, including a zero typed at the operReforcoCaixa
    // prompt.
    if (valor <= 0) {
      throw new UserException("Valor do reforço deve ser maior que zero");
    }
    return doReforcoCaixa(autorizador, operadorAtivo(), valor);
  }

  /**
   * Matches by id with Objects.equals, so two finalizadoras with null ids count as the same.
   */
  private boolean finalizadoraAdicionada(
      List<Tuple2<Finalizadora, Double>> valores, Finalizadora finalizadora) {
    for (Tuple2<Finalizadora, Double> valor : valores) {
      if (Objects.equals(valor.a.getId(), finalizadora.getId())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Solicita os valores para sangria. Apresenta um menu com as finalizadoras que podem receber
   * sangria.
   *
   * @return lista de pares finalizadora/valor.
   */
  private List<Tuple2<Finalizadora, Double>> solicitaValoresSangria() {
    // SANGRIA_CAIXA is held for the whole prompt loop and removed in finally. Balances are read
    // once before the loop, and values entered in this session are kept separately in valores.
    adicionaStatus(PdvStatus.SANGRIA_CAIXA);
    if (pdvDaldanor.getGaveta() != null) {
      pdvDaldanor.getGaveta().abre();
    }
    try {
      List<Tuple2<Finalizadora, Double>> saldos = operacoesController.listaSaldoSangria();
      List<Tuple2<Finalizadora, Double>> valores = new ArrayList<>();

      while (true) {
        limpaDados();
        Finalizadora finalizadora = solicitaFinalizadora();

        // A finalizadora with code 0 does not count as a selection and goes to the branches below.
        if (finalizadora != null && finalizadora.getCodigo() != 0) {
          FinalizadoraModoSangria modo = finalizadora.getModoSangria();
          if (modo == null) {
            msgErro("Finalizadora não aceita sangria");
            continue;
          }

          // The balance is rounded to 2 places, or stays 0 when the finalizadora has no balance
          // row.
          double saldo = 0d;
          for (Tuple2<Finalizadora, Double> f : saldos) {
            if (f.a.getId().equals(finalizadora.getId())) {
              saldo = MathUtil.round2(f.b);
              break;
            }
          }

          // Sum of the values already entered in this session for this finalizadora. It only grows
          // beyond one entry for modes other than AUTOMATICA and SUGERE.
          double valorSangrado = 0;
          for (Tuple2<Finalizadora, Double> f : valores) {
            if (f.a.getId().equals(finalizadora.getId())) {
              valorSangrado += f.b;
            }
          }

          Double limite = retornaLimiteSangria(finalizadora, saldo, valorSangrado);

          // AUTOMATICA and SUGERE finalizadoras can be added only once per session. Other modes
          // may be entered repeatedly, within the remaining limit.
          if ((modo == FinalizadoraModoSangria.AUTOMATICA || modo == FinalizadoraModoSangria.SUGERE)
              && finalizadoraAdicionada(valores, finalizadora)) {
            msgErro("Finalizadora já foi adicionada");
            continue;
          }

          // AUTOMATICA takes the rounded balance without a value prompt. Any non-zero balance is
          // added as is, and a zero balance is refused.
          if (modo == FinalizadoraModoSangria.AUTOMATICA) {
            if (saldo != 0d) {
              valores.add(new Tuple2<>(finalizadora, saldo));
              adicionaMemoriaFinalizadora(finalizadora, saldo);
            } else {
              msgErro("Finalizadora não possui saldo para fazer sangria");
            }
            continue;
          }

          Double valor;
          Double valorPadrao = null;
          // SUGERE pre-fills the prompt with the balance; other modes start empty.
          if (modo == FinalizadoraModoSangria.SUGERE) {
            valorPadrao = saldo;
          }
          valor = solicitaMoeda("Valor " + finalizadora.getDescricao(), valorPadrao);
          if (valor != null) {
            if (valor == 0d) {
              msgErro("Valor deve ser diferente de zero");
              continue;
            }

            // With no percentage configured the limit is null, and any non-zero value is accepted.
            if (limite != null && valor > limite) {
              msgErro("Valor maior que o limite disponível para sangria");
              continue;
            }

            valores.add(new Tuple2<>(finalizadora, valor));
            adicionaMemoriaFinalizadora(finalizadora, valor);
          }
        } else if (ultimoPacoteEntrada != null
            && ((ultimoPacoteEntrada.isEntra() && valores.size() > 0) || ultimoPacoteEntrada.isEsc())) {

          if (ultimoPacoteEntrada.isEsc()) {
            int ret = confirma("Deseja encerrar, cancelar ou continuar?", "ENCERRAR", "CANCELAR", "CONTINUAR");
            if (ret == 1) {
              return valores;
            } else if (ret == 2) {
              return null;
            }
          } else if (ultimoPacoteEntrada.isEntra()) {
            if (confirma("Deseja encerrar a sangria?")) {
              return valores;
            }
          }
        } else if (finalizadora == null) {
          if (confirma("Deseja encerrar a sangria?")) {
            return valores;
          }
        }
      }
    } finally {
      removeStatus(PdvStatus.SANGRIA_CAIXA);
    }
  }

  /**
   * Limit = balance × (1 + percentage/100) − amount already entered, rounded to 2 places. For
   * example, a balance of 200.00 with 10% gives 220.00, and after 150.00 already entered the
   * remaining limit is 70.00. A null percentage means no limit.
   */
  private Double retornaLimiteSangria(
      Finalizadora finalizadora, double saldo, double valorSangrado) {
    Double percLimiteSangria = finalizadora.getPorcentagemLimiteSangria();
    if (percLimiteSangria == null) {
      return null;
    }
    return MathUtil.round2(saldo * ((percLimiteSangria / 100d) + 1) - valorSangrado);
  }

  /**
   * Controle da operação reforço de caixa. (pré-condição: pdv.status = CAIXA_ABERTO) (pós-condição:
   * null)
   */
  public void operReforcoCaixa() {
    Usuario autorizador = solicitaAutorizador(Operacao.REFORCA_CAIXA);
    if (autorizador == null) {
      return;
    }
    Double valorReforco = solicitaMoeda("Valor Reforço");
    if (valorReforco == null) {
      return;
    }
    // The drawer opens before reforcoCaixa validates the value, which throws UserException for
    // values of zero or less.
    if (pdvDaldanor.getGaveta() != null) {
      pdvDaldanor.getGaveta().abre();
    }
    PdvValor pdvValor = reforcoCaixa(autorizador, valorReforco);

    imprimeReforcoCaixa(pdvValor);
    notificaEvento(TipoEventoWorkFlow.REFORCO_CAIXA_APOS, pdvValor);
  }

  /**
   * Imprime um comprovante de reforço de caixa.
   *
   * @param pdvValor pdvValor com os valores de reforço lançados.
   */
  private void imprimeReforcoCaixa(PdvValor pdvValor) {
    Impressoes.getInstance().imprimirReforco(pdvValor);
  }

  /** Efetiva o lançamento da retirada de dinheiro do caixa. */
  private PdvValor retiradaCaixa(Usuario autorizador) {

    // Asks for a history, then a finalizadora and a non-zero value. ENCERRAR writes the RETIRADA
    // row and stops. ALTERAR asks for the finalizadora and value again, keeping the history.
    // Option 3, or a result of 15, returns null. A cancelled prompt also returns null, and nothing
    // is written in either case.
    Historico historico = solicitaHistorico();
    PdvValor pdvValor = null;
    Double valorRetirada = 0D;
    Finalizadora finalizadora = null;
    boolean controleRetirada = true;
    if (historico == null) {
      return null;
    }

    if (pdvDaldanor.getGaveta() != null) {
      pdvDaldanor.getGaveta().abre();
    }

    while (controleRetirada) {

      finalizadora = solicitaFinalizadora();

      if (finalizadora == null) {
        return null;
      }

      do {
        valorRetirada = solicitaMoeda("Valor " + finalizadora.getDescricao());
        if (valorRetirada == null) {
          return null;
        }
        // Each accepted value replaces the operation memory with that single pair, so after
        // ALTERAR only the latest choice is shown.
        if (valorRetirada != null && valorRetirada > 0) {
          tela.limpaMemoriaOperacao();
          adicionaMemoriaFinalizadora(finalizadora, valorRetirada);
        }
        if (valorRetirada != null && valorRetirada == 0D) {
          mensagem("O valor da retirada não pode ser zero");
        }
      } while (valorRetirada != null && valorRetirada == 0D);

      int ret = confirma("Deseja encerrar, alterar ou cancelar?", "ENCERRAR", "ALTERAR", "CANCELAR");

      if (ret == 1) {
        pdvValor = doRetiradaCaixa(autorizador, operadorAtivo(), historico, finalizadora, valorRetirada);
        controleRetirada = false;
      }
      if (ret == 2) {
        controleRetirada = true;
      }
      if ((ret == 3) || (ret == 15)) {
        controleRetirada = false;
        return null;
      }
    }
    return pdvValor;
  }

  /** Efetua a lançamento da retirada de dinheiro do caixa. */
  private PdvValor doRetiradaCaixa(
      Usuario autorizador,
      Usuario operador,
      Historico historico,
      Finalizadora finalizadora,
      Double valor) {
    // Unlike sangria, the timestamp is always now and a history is attached. The row is queued
    // with the same sync type as a sangria.
    PdvValor pv = new PdvValor();
    pv.setTipo(PdvValorTipo.RETIRADA);
    pv.setPdv(pdvDaldanor.getPdv());
    pv.setDataHora(new Date());
    pv.setFinalizadora(finalizadora);
    pv.setAutorizador(autorizador);
    pv.setOperador(operador);
    pv.setValor(valor);
    pv.setCoo(pdvDaldanor.getProximoCoo());
    pv.setHistorico(historico);
    pdvValorDao.insert(pv);
    adicionarFilaSincronizacao(
        LogSincronizacaoTipo.SINC_SANGRIA_SERVIDOR, pv.getId().longValue(), pv);
    return pv;
  }

  /**
   * Controle da operação retirada de caixa. (pré-condição: pdv.status = CAIXA_ABERTO) (pós-
   * condicao: null)
   */
  public void operRetiradaCaixa() {
    Usuario autorizador = solicitaAutorizador(Operacao.RETIRADA_CAIXA);
    if (autorizador == null) {
      return;
    }

    tela.limpaMemoriaOperacao();
    adicionaStatus(PdvStatus.ENTRANDO_OPERACOES);
    try {
      // A null result means nothing was written, so no receipt prints. REGISTRANDO_FINALIZADORA is
      // cleared in finally together with ENTRANDO_OPERACOES.
      PdvValor pdvValor = retiradaCaixa(autorizador);
      if (pdvValor != null) {
        imprimeRetiradaCaixa(pdvValor);
      }
    } finally {
      removeStatus(PdvStatus.ENTRANDO_OPERACOES);
      removeStatus(PdvStatus.REGISTRANDO_FINALIZADORA);
    }
  }

  /** Imprime um comprovante com o valor da retirada de caixa. */
  private void imprimeRetiradaCaixa(PdvValor pdvValor) {
    Impressoes.getInstance().imprimirRetirada(pdvValor);
  }

  public void abreGaveta() {
    if (pdvDaldanor.getGaveta() != null) {
      pdvDaldanor.getGaveta().abre();
    }
  }

  /**
   * Solicita o código da mercadoria.
   *
   * @return código da mercadoria ou null se a entrada for cancelada.
   */
  private String solicitaMercadoria() {
    EntradaDado.Dado pct = leEntrada("Código da Mercadoria", TipoDado.INTEIRO);
    if (pct.isEsc()) {
      return null;
    }
    return pct.asString();
  }

  /**
   * Busca a mercadoria pelo código no banco de dados.
   *
   * <p>A passagem de qtdeDigitosBalanca como -1 serve para indicar ao método de buscaMercadoria que
   * o valor informado NÃO é uma etiqueta de balança.
   *
   * @param codigo código da mercadoria.
   * @param saltarDecodificaoBalanca indica se vai ou não fazer a decodificação.
   * @return mercadoria caso encontre ou null
   */
  public Mercadoria buscaMercadoria(String codigo, boolean saltarDecodificaoBalanca) {

    return mercadoriaDao.buscaCodigoPdv(
        configVenderCodigoInterno,
        codigo,
        saltarDecodificaoBalanca ? -1 : qtdeDigitosBalanca,
        isEtqBalSemDigitoMercadoria);
  }

  public Mercadoria buscaMercadoria(String codigo) {
    return buscaMercadoria(codigo, false);
  }

  /**
   * Busca mercadoria em unidade com base no seu código de integração.
   *
   * @param codigoIntegracao código de integração da mercadoria.
   * @return mercadoria encontrada ou null.
   */
  public Mercadoria buscaMercadoriaEmUnidade(String codigoIntegracao) {
    return mercadoriaDao.buscaMercadoriaEmUnidade(codigoIntegracao);
  }

  public void operConsultaMercadoria() {

    // Lookup loop. After the liberation is recorded (linked to the active sale, if any), codes are
    // read repeatedly. Each valid code is looked up, weighed when it is a scale item and a scale
    // is attached, and shown in a dialog. When the loop ends with PER_VENDER_CONSULTANDO on and a
    // dialog still open, the last consulted code can be sent on to be sold.
    DlgFuture dlg = null;
    // Variaveis utilizadas no finally
    EntradaDado.Dado pct = null;
    EntradaDado.Dado pctMercConsultado = null;
    try {

      // During item registration the lookup needs PER_CONSULTA_VENDA.
      if (pdvDaldanor.contemStatus(PdvStatus.REGISTRANDO_ITEM)) {
        if (!configService.asBoolean(Configs.PER_CONSULTA_VENDA)) {
          msgErro("Operação não permitida durante a venda.");
          return;
        }
      }

      Liberacao lib = solicitaLiberacao(Operacao.CONSULTA_PRODUTO);
      if (lib == null) {
        return;
      }

      Venda venda = pdvDaldanor.getPdvLocal().getVendaAtiva();
      if (venda != null) {
        lib.setReferenciaId(venda.getId().longValue());
      }

      persisteEnviaLiberacao(lib);

      adicionaStatus(PdvStatus.CONSULTANDO_MERCADORIA);

      String codigo = null;
      while (true) {
        // A new code is read when none is pending or a keyboard is present. Without a keyboard,
        // the code captured through the dialog is used on the next pass.
        if (codigo == null || temTeclado()) {
          if (dlg != null) {
            pct = leEntrada();
            limpaDados();
          } else {
            pct = solicitaDado("Código da Mercadoria", TipoDado.INTEIRO, (ArrayList) null);
          }
          // The loop ends on ESC, on REGISTRA_ITEM, or on an empty ENTER after a code was
          // consulted. Other keys, or an empty first ENTER, just read again.
          if ((pct.isEntra() && StringUtil.nullOrEmpty(pct.asString()) && codigo != null)
              || pct.operacao == Operacao.ESC
              || pct.operacao == Operacao.REGISTRA_ITEM) {
            return;
          }
          if (!pct.isEntra() || StringUtil.nullOrEmpty(pct.asString())) {
            continue;
          }
          codigo = pct.asString();
        }

        // Verifica se o código informado é válido e retira as máscaras.
        CodigoGS1 codigoGS1 =
            new CodigoGS1(
                codigo,
                configService.asInt(Configs.BAL_NUMERO_DIGITOS),
                configService.asInt(Configs.BAL_TIPO_ETIQUETA));
        if (codigoGS1.getCodigo() == null) {
          msgErro("Código informado não é válido: " + codigo);
          return;
        }
        String mercCodigo = codigoGS1.getCodigo();
        if (mercCodigo.length() > 18) { // 13 é o padrão, mas consideramos até 18
          msgErro("Código da mercadoria não pode passar de 18 dígitos.");
          return;
        }

        Mercadoria mercadoria = buscaMercadoriaRecursiva(mercCodigo);
        if (balanca != null) {
          if (mercadoria != null) {
            if (mercadoria.isBalanca()) {
              mercadoria.setPeso(aguardaPeso());
            }
          }
        }
        if (mercadoria != null) {

          PacoteConsultaMercadoria pcm = new PacoteConsultaMercadoria();
          pcm.setDispositivoEntrada(pct.dispositivo);
          pcm.setMercadoria(mercadoria);
          notificaEvento(TipoEventoWorkFlow.CONSULTA_ITEM_APOS, pcm);

          // The first product opens a dialog. With a keyboard and GER_EXIBE_SEMPRE_DIALOGOS off,
          // the loop goes back to read the next code while the dialog stays open, and later
          // products update that same dialog in the else branch.
          if (dlg == null) {
            dlg = tela.dlgConsultaMercadoria(mercadoria, mercCodigo);
            if (temTeclado() && !configService.asBoolean(Configs.GER_EXIBE_SEMPRE_DIALOGOS)) {
              continue;
            }
            // Otherwise the dialog reads the input itself. A non-empty ENTER becomes the next
            // code, ESC or REGISTRA_ITEM ends the loop, and anything else clears the pending code.
            // dlg is then reset so the next product opens a new dialog.
            pctMercConsultado = leEntrada();
            if (pctMercConsultado.operacao == Operacao.ENTRA
                && !StringUtil.nullOrEmpty(pctMercConsultado.asString())) {
              codigo = pctMercConsultado.asString();
              limpaDados();
            } else {
              if (pctMercConsultado.operacao == Operacao.ESC
                  || pctMercConsultado.operacao == Operacao.REGISTRA_ITEM) {
                return;
              } else {
                codigo = null;
              }
            }
            dlg = null;
          } else {
            DlgConsultaMercadoria consultaMerc = (DlgConsultaMercadoria) dlg.getProxy();
            Tela.get().setDialogoMercadoria(consultaMerc, mercadoria);
            consultaMerc.setCodigoInformado(mercCodigo);
          }
        } else {
          // An unknown code closes any open dialog, so it stops showing the previous product.
          if (dlg != null) {
            dlg.fechar();
            dlg = null;
          }
          msgErro("Mercadoria não cadastrada: " + mercCodigo);
          codigo = null;
        }
      }
    } finally {
      removeStatus(PdvStatus.CONSULTANDO_MERCADORIA);
      if (dlg != null) {
        dlg.fechar();
      }

      // Permite vender o item consultado
      if (dlg != null && configService.asBoolean(Configs.PER_VENDER_CONSULTANDO)) {

        // Only when the last read ended with ENTER or REGISTRA_ITEM, and the dialog did not read a
        // different key, is the code stored in the dialog put into pct and passed to
        // carrinhoController for registration.
        if (pct.isEntra() || pct.operacao == Operacao.REGISTRA_ITEM) {
          if (pctMercConsultado == null || pctMercConsultado.operacao == Operacao.REGISTRA_ITEM) {

            String codigoInformado = ((DlgConsultaMercadoria) dlg.getProxy()).getCodigoInformado();
            pct.valor = codigoInformado;

            if ((!pct.isEsc() && !pct.isEntra()) || (pct.isEntra() && !pct.asString().equals(""))) {
              carrinhoController.pacoteRegistroDadosItem(pct);
            }
          }
        }
      }
    }
  }

  /**
   * A code shaped like a scale label is tried first as a plain code, then decoded as a label. If
   * neither finds a product, or the code is not label-shaped, the default lookup runs. A
   * label-shaped code can therefore be looked up up to three times.
   */
  private Mercadoria buscaMercadoriaRecursiva(String codigo) {
    Mercadoria mercadoria = null;
    if (TiposUtl.isEtiquetaBalanca(codigo)) {
      // Código com formato de etiqueta de balança: tenta primeiro sem decodificar a etiqueta.
      mercadoria = buscaMercadoria(codigo, true);

      if (mercadoria == null) {
        // Se não encontrar a mercadoria, tenta decodificando como etiqueta de balança
        mercadoria = buscaMercadoria(codigo, false);
      }
    }

    if (mercadoria == null) {
      mercadoria = buscaMercadoria(codigo);
    }

    return mercadoria;
  }

  /** Operacão Consulta mercadoria pela descrição. */
  public void operConsultaMercadoriaDescricao() {
    // Opens a search dialog whose callback lists up to 20 products matching the typed text in the
    // reduced description (and the full description when GER_CONSULTA_COMPLETA is on). Only
    // products with a price in table 1 are listed.
    Liberacao lib = solicitaLiberacao(Operacao.CONSULTA_MERCADORIA_DESCRICAO);
    if (lib == null) {
      return;
    }

    Venda venda = pdvDaldanor.getPdvLocal().getVendaAtiva();
    if (venda != null) {
      lib.setReferenciaId(venda.getId().longValue());
    }
    persisteEnviaLiberacao(lib);

    adicionaStatus(PdvStatus.CONSULTANDO_MERCADORIA);
    // Variaveis utilizadas no finally
    EntradaDado.Dado dado = null;
    boolean descricaoCompleta = configService.asBoolean(Configs.GER_CONSULTA_COMPLETA);
    String titulo = "Pesquisa de Mercadoria";
    DlgFuture dlgConsultaDescricao =
        tela.dlgConsultaDescricao(
            titulo,
            texto -> {
              List<Tuple3<Integer, String, String>> retorno = new ArrayList<>();

              // Escapa aspas simples do texto digitado antes de montar o filtro
              String termo = String.valueOf(texto).replace("'", "''");
              // The escaped text goes inside a quoted LIKE pattern; for example, O'Neil becomes
              // '%O''Neil%'.
              String filtro = "descricaoReduzida like '%" + termo + "%'";
              if (descricaoCompleta) {
                filtro += " or descricao like '%" + termo + "%'";
              }
              // order by and limit are appended to the same filter text that the DAO's list
              // receives.
              filtro += " order by descricaoReduzida limit 20";

              for (Mercadoria item : mercadoriaDao.list(filtro)) {
                MercadoriaPreco mp = item.getMercadoriaPreco(1);
                if (mp != null) {
                  String descReduzido = item.getDescricaoReduzida().trim();
                  // Row layout: code left-padded with zeros to 13 digits, a dash, the description
                  // cut to 30 characters, then the current price right-aligned in 39 minus the
                  // description length. For example, a 10-character description gets a 29-wide
                  // price field.
                  String descricao =
                      descReduzido.length() > 30 ? descReduzido.substring(0, 30) : descReduzido;
                  descricao = descricao.trim();

                  // The id and code shown come from verficaCodigo's result when it finds one,
                  // otherwise from the listed item.
                  Mercadoria decode = mercadoriaDao.verficaCodigo(item.getCodigo());
                  if (decode == null) {
                    decode = item;
                  }

                  retorno.add(
                      new Tuple3<>(
                          decode.getId(),
                          Utl.lpad(decode.getCodigo(), '0', 13)
                              + "-"
                              + descricao
                              + Utl.formataMoeda(mp.getPrecoAtual(), 39 - descricao.length(), ' '),
                          decode.getCodigo()));
                }
              }
              return retorno;
            });

    // A null dialog ends the operation here, so the status is cleared here too; the try/finally
    // below is not reached.
    if (dlgConsultaDescricao == null) {
      removeStatus(PdvStatus.CONSULTANDO_MERCADORIA);
      return;
    }
    try {
      limpaDados();
      display(titulo);
      dado = leEntrada();

      if (dado.isEsc()) {
        DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR, titulo + ": Operação abortada com ESC");
      }
    } finally {
      dlgConsultaDescricao.fechar();
      removeStatus(PdvStatus.CONSULTANDO_MERCADORIA);
      boolean permiteVender = configService.asBoolean(Configs.PER_VENDER_CONSULTANDO);
      // Deixa sempre true, manteve configuração porém não tem mais influência
      permiteVender = true;

      // An ENTER on the dialog sends the chosen entry to the cart as an item registration. ESC
      // only logs.
      if (dado != null && dado.isEntra() && permiteVender) {
        carrinhoController.pacoteRegistroDadosItem(dado);
      }
    }
  }

  public void bloqueiaTela(Usuario autorizador) {}

  public void desbloqueiaTela(Usuario autorizador) {}

  /**
   * Operação Emite relátorio que totaliza financeiramente todas operações fiscais efetuadas desde
   * a última redução Z
   */
  public void operResumoDiario() {
    // Needs only an authorizer; no movement row is written.
    Usuario autorizador = solicitaAutorizador(Operacao.RESUMO_DIARIO);
    if (autorizador == null) {
      return;
    }

    Impressoes.getInstance().imprimirResumoDiario();
  }

  /** Operação Imprime o resumo de operações. */
  public void operResumoOperacoes() {
    Liberacao lib = solicitaLiberacao(Operacao.RESUMO_OPERACOES);
    if (lib == null) {
      return;
    }
    persisteEnviaLiberacao(lib);
    // Uses the same imprimirFechamento as the shift closing, with both boolean flags false, after
    // the liberation is recorded.
    Impressoes.getInstance().imprimirFechamento("Resumo de Operações", false, false);
  }

  /**
   * Operação altera preço de uma mercadoria. (pré-condição: pdv.status = CAIXA_ABERTO) (pós-
   * condicao: null)
   */
  public void operAlteraPreco() {

    opValida(Operacao.ALTERA_PRECO);

    Usuario autorizador = solicitaAutorizador(Operacao.ALTERA_PRECO);
    if (autorizador == null) {
      return;
    }

    // The code prompt accepts integers only, and the lookup decodes scale labels according to the
    // configuration.
    String codigo = solicitaMercadoria();
    if (codigo == null) {
      return;
    }

    Mercadoria produto = buscaMercadoria(codigo);
    if (produto == null) {
      msgErro("Mercadoria não cadastrada: " + codigo);
    } else {

      TabelaPreco tabela = solicitaTabelaPreco();

      if (tabela == null) {
        return;
      }

      // Pega o preço atual;
      MercadoriaPreco mercadoriaPrecoAtual = produto.getMercadoriaPreco(tabela.getId().intValue());
      // The current sale price of the chosen table pre-fills the prompt. With no price row the
      // prompt starts empty.
      Double precoAtual =
          mercadoriaPrecoAtual == null ? null : Double.valueOf(mercadoriaPrecoAtual.getPrecoVenda());
      Double novoPreco = solicitaMoeda("Novo Preço", precoAtual);
      if (novoPreco == null) {
        return;
      }
      operacoesController.alteraPreco(autorizador, produto, tabela, novoPreco);
    }
  }

  /**
   * Updates the price row for this product and table, or inserts one with a zero offer price. The
   * product is then removed from the DAO's cache, so later lookups reload it.
   */
  private void alteraPreco(
      Usuario autorizador, Mercadoria mercadoria, TabelaPreco tabela, double novoPreco) {
    MercadoriaPrecoDao mercadoriaPrecoDao = Dao.getDao(MercadoriaPrecoDao.class);
    MercadoriaPreco mercadoriaPreco =
        mercadoriaPrecoDao.firstResult(
            "mercadoriaid = " + mercadoria.getId() + " and tabelaPrecoId = " + tabela.getId());
    if (mercadoriaPreco != null) {
      mercadoriaPreco.setPrecoVenda(novoPreco);
      mercadoriaPrecoDao.update(mercadoriaPreco);
    } else {
      mercadoriaPreco = new MercadoriaPreco();
      mercadoriaPreco.setTabelaPreco(tabela);
      mercadoriaPreco.setMercadoria(mercadoria);
      mercadoriaPreco.setPrecoVenda(novoPreco);
      mercadoriaPreco.setPrecoOferta(0d);
      mercadoriaPrecoDao.insert(mercadoriaPreco);
    }
    Dao.getDao(MercadoriaDao.class).removeMercadoriaCache(mercadoria.getCodigo());
  }

  /**
   * Computa o MD5 digest da senha em hexadecimais e compara com o MD5 cadastrado para o autorizador
   */
  public boolean senhaValida(Usuario usuario, String senha) {
    String md5 = DaldanorMD5.getMD5(senha);
    // The stored hash is compared with equals, so it must match getMD5's output exactly, including
    // the case of the hex digits.
    return usuario.getSenha().equals(md5);
  }

  public Usuario buscaUsuario(int codigoUsuario) {
    return null;
  }

  /**
   * Realiza operação Redução Z no caixa. (pré-condição: pdv.status = (CAIXA_ABERTO |
   * CAIXA_FECHADO) ) (pós-condicao: null)
   */
  public boolean operReducaoZ(boolean automatico) {

    // fechaOperador is true for NORMAL and for autonomous mode. Other comportamentos, such as
    // VINTEQUATROHORASOPERADOR, issue the Z without closing operators first.
    boolean fechaOperador =
        pdvDaldanor.getPdv().getComportamento() == PdvComportamento.NORMAL || vinteQuatroHorasAutonomo;

    // Qualquer comportamento 24 horas (diferente de NORMAL).
    boolean vinteQuatroHoras =
        pdvDaldanor.getPdv().getComportamento() != PdvComportamento.NORMAL;

    Usuario autorizador = null;
    // In any 24-hour mode no prompt appears. The authorizer of today's latest opening from
    // getUltimaAbertura is used, or the active operator when there is no opening.
    if (!vinteQuatroHoras) {
      autorizador = solicitaAutorizador(Operacao.REDUCAOZ);
      if (autorizador == null) {
        return false;
      }
    } else {

      PdvValor ultimaAbertura =
          pdvValorDao.getUltimaAbertura(pdvDaldanor.getPdv(), new Date());

      autorizador =
          ultimaAbertura != null ? ultimaAbertura.getAutorizador() : pdvLocal.getOperadorAtivo();
    }

    // A missing fiscal date means a Z was already issued, since it is cleared below. Modes that
    // skip operator closing go on with today as the fiscal date.
    if (pdvLocal.getDataFiscal() == null && fechaOperador) {
      msgErro("Redução Z já efetuada");
      return false;
    }

    try {
      tela.mostraMensagemProcessando("Aguarde, efetuando a Redução Z...");

      Date dataFiscal =
          pdvLocal.getDataFiscal() == null ? new Date() : pdvLocal.getDataFiscal();

      if (fechaOperador) {

        boolean erroFechamentoOperador = false;

        List<Tuple3<Usuario, PdvValor, Date>> operadoresAberto = pdvDaldanor.listarAberturas(null, true);

        // Each operFechaCaixa call closes the active operator, and voltaOperadorAberto activates
        // the next pending one. One call per listed opening therefore closes them all. Any failure
        // aborts the Z after the loop.
        for (int i = 0; i < operadoresAberto.size(); i++) {

          boolean operadorFechado = operFechaCaixa(autorizador);

          if (!erroFechamentoOperador && !operadorFechado) {
            erroFechamentoOperador = true;
          }
        }
        if (erroFechamentoOperador) {
          return false;
        }
      }

      PdvValor pv = new PdvValor();
      pv.setTipo(PdvValorTipo.REDUCAOZ);
      pv.setPdv(pdvDaldanor.getPdv());
      // Se a data fiscal não é a data atual, usa o fim do dia fiscal.
      Date data =
          DateUtils.sameDateIgnoreTime(dataFiscal, new Date())
              ? new Date()
              : DateUtils.lastTimeDay(dataFiscal);
      pv.setDataHora(data);
      pv.setAutorizador(autorizador);
      pv.setOperador(null);

      VendaDao vendaDao = Dao.getDaoMov(VendaDao.class);
      // The day's totals are rebuilt from the sales. GT sale = gross sales + surcharges +
      // cancellations; for example, 1000.00 gross, 20.00 surcharge and 50.00 cancelled give
      // 1070.00.
      RegistroDiario registroDiario = vendaDao.resumoDiario(dataFiscal);

      double totalVendaAcrescimoDiaPdv = registroDiario.getVrTotalVendaAcrescimo()
              + registroDiario.getVrTotalItemAcrescimo();

      // Cancellations add up cancelled sales, items cancelled in cancelled or closed sales, and
      // amounts cancelled in sales still open, rounded half-up to 2 places.
      double totalItemCanc = registroDiario.getVrTotalItemCancVendaCancelada()
              + registroDiario.getVrTotalItemCancVendaEncerrada();

      double totalCanceladaAberto = registroDiario.getVrTotalVendaCanceladaAberto()
              + registroDiario.getVrItemCanceladoAberto();

      double totalVendaCancelamentosDiaPdv = MathUtil.round2HalfUp(registroDiario.getVrTotalVendaCancelada()
              + totalItemCanc + totalCanceladaAberto);

      registroDiario.setGtVenda(registroDiario.getVrTotalVendaBruta() + totalVendaAcrescimoDiaPdv
              + totalVendaCancelamentosDiaPdv);

      registroDiario.setGtCancelada(totalVendaCancelamentosDiaPdv);

      registroDiario.setGtDesconto(registroDiario.getVrTotalItemDesconto()
              + registroDiario.getVrTotalVendaDesconto());

      registroDiario.setGtAcrescimo(totalVendaAcrescimoDiaPdv);
      registroDiario.setData(DateUtils.trunc(dataFiscal));
      registroDiario.setPdv(pdvLocal.getPdv());

      // Only the NORMAL comportamento prints the daily summary.
      if (!vinteQuatroHoras) {
        Impressoes.getInstance().imprimirResumoDiario();
      }

      // The COO is taken just before the insert, after any operator closings above have taken
      // theirs.
      pv.setCoo(pdvDaldanor.getProximoCoo());

      pdvValorDao.insert(pv);

      // The fiscal date is cleared, except for an automatic Z in a 24-hour mode, where it restarts
      // at today's midnight.
      pdvLocal.setDataFiscal(vinteQuatroHoras && automatico ? DateUtils.trunc(new Date()) : null);

      Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);

      // Two sync entries are queued: the REDUCAOZ row, keyed by its id, and the daily record,
      // keyed by the millisecond time of its truncated date. The daily record is not inserted
      // locally.
      adicionarFilaSincronizacao(
              LogSincronizacaoTipo.SINC_REDUCAOZ_SERVIDOR, pv.getId().longValue(), pv);
      adicionarFilaSincronizacao(
              LogSincronizacaoTipo.SINC_REDUCAOZ_SERVIDOR,
              registroDiario.getData().getTime(),
              registroDiario);

      notificaEvento(TipoEventoWorkFlow.REDUCAOZ_APOS);

    } finally {
      tela.fechaMensagemProcessando();
    }

    return true;
  }

  /** Realiza operações TEF. (pré-condição: null) (pós-condicao: null) */
  public void operOperacoesTEF() {

    Liberacao lib = solicitaLiberacao(Operacao.OPERACOES_TEF);
    if (lib == null) {
      return;
    }

    // The liberation is persisted in finally, so it is recorded even if the TEF menu fails.
    // Without TEF nothing opens.
    try {
      DaldanorTefService tefService = DaldanorTefService.getInstance();

      if (tefService.temTef()) {
        tefService.abreManuGerencial();
      }
    } finally {
      persisteEnviaLiberacao(lib);
    }
  }

  /** Reimprime o comprovante TEF de uma venda pesquisada. */
  public void operReimprimeTEF() {
    Liberacao lib = solicitaLiberacao(Operacao.REIMPRIME_CUPOM);
    if (lib == null) {
      return;
    }

    // The liberation is persisted only after a reprint, linked to the sale. Cancelling the search,
    // or choosing a sale without a TEF payment, records nothing.
    Venda venda = carrinhoController.pesquisaVenda(true, true);
    if (venda == null) {
      return;
    }
    if (!venda.temPagtoTEF()) {
      msgErro("Venda não contem transação em TEF");
      return;
    }
    Impressoes.getInstance().reimpressaoTEF(venda);
    lib.setReferenciaId(venda.getId().longValue());
    persisteEnviaLiberacao(lib);
  }

  /** Libera a saída de um carro do estacionamento com ou sem valor. */
  public void operLiberaEstacionamento() {
    String ticket = solicitaTexto("Informe o cartão de estacionamento", null);

    if (StringUtil.nullOrEmpty(ticket)) {
      return;
    }

    EstacionamentoRequest request = new EstacionamentoRequest();
    request.setTicket(ticket);
    request.setCodigoPdv(pdvDaldanor.getPdv().getCodigo());

    // The sale value and store code go into the request only when a sale is active.
    Venda venda = pdvDaldanor.getPdvLocal().getVendaAtiva();
    if (venda != null) {
      request.setValorVenda(venda.getValorLiquido());
      request.setCodigoLoja(pdvLocal.getPdv().getLoja().getCodigo());
    }

    EstacionamentoResponse resp = DaldanorSincronizacao.getInstance().liberaEstacionamento(request);

    // The server's error message takes precedence over its display message. With neither, a
    // default success text is shown.
    if (resp.getMensagemErro() != null) {
      msgErro(resp.getMensagemErro(), true);
    } else if (resp.getMensagemExibir() != null) {
      mensagemDialogo(resp.getMensagemExibir());
    } else {
      mensagemDialogo("Estacionamento liberado");
    }
  }

  /** Opções de funções do SAT (Emissor de cupom fiscal Eletronico */
  public void operFuncoesSat() {

    // Menu of four SAT functions: 1 lists the operational status fields, 2 shows the SAT query
    // reply, 3 saves the decoded log to a dated file, 4 associates the app signature of the pdv's
    // SAT device.
    List<Tuple2<Integer, String>> funcoesSat = new ArrayList<>();

    funcoesSat.add(new Tuple2<>(1, "1 - Consultar Status Operacional"));

    funcoesSat.add(new Tuple2<>(2, "2 - Consultar SAT"));

    funcoesSat.add(new Tuple2<>(3, "3 - Extrair Logs"));

    funcoesSat.add(new Tuple2<>(4, "4 - Associar Assinatura App Comercial"));

    EntradaDado.Dado opcao = solicitaOpcaoDado("Selecione uma função", funcoesSat);
    if (opcao.isEsc()) {
      return;
    }
    DaldanorSat.RetornoSAT retorno = null;

    final int posicao = opcao.asInt();
    switch (posicao) {
      case 1:
        // Titles are padded with dots to 15 characters and keyed by field position in the
        // pipe-separated reply; positions 4 to 26 are mapped.
        int tamanhoLinha = 15;
        char complementoChar = '.';
        Map<Integer, String> mapTitulosSat = new HashMap<>();

        mapTitulosSat.put(4, StringUtil.rpad("NSERIE ", complementoChar, tamanhoLinha));
        mapTitulosSat.put(5, StringUtil.rpad("TIPO_LAN ", complementoChar, tamanhoLinha));
        mapTitulosSat.put(6, StringUtil.rpad("LAN_IP ", complementoChar, tamanhoLinha));
        mapTitulosSat.put(7, StringUtil.rpad("LAN_MAC ", complementoChar, tamanhoLinha));
        mapTitulosSat.put(8, StringUtil.rpad("LAN_MASK ", complementoChar, tamanhoLinha));
        mapTitulosSat.put(9, StringUtil.rpad("LAN_GW ", complementoChar, tamanhoLinha));
        mapTitulosSat.put(10, StringUtil.rpad("LAN_DNS_1 ", complementoChar, tamanhoLinha));
        mapTitulosSat.put(11, StringUtil.rpad("LAN_DNS_2 ", complementoChar, tamanhoLinha));
        mapTitulosSat.put(12, StringUtil.rpad("STATUS_LAN ", complementoChar, tamanhoLinha));
        mapTitulosSat.put(
                13, StringUtil.rpad("NIVEL_BATERIA ", complementoChar, tamanhoLinha));
        mapTitulosSat.put(14, StringUtil.rpad("MT_TOTAL ", complementoChar, tamanhoLinha));
        mapTitulosSat.put(15, StringUtil.rpad("MT_USADA ", complementoChar, tamanhoLinha));
        mapTitulosSat.put(16, StringUtil.rpad("DH_ATUAL ", complementoChar, tamanhoLinha));
        mapTitulosSat.put(17, StringUtil.rpad("VER_SB ", complementoChar, tamanhoLinha));
        mapTitulosSat.put(18, StringUtil.rpad("VER_LAYOUT ", complementoChar, tamanhoLinha));
        mapTitulosSat.put(19, StringUtil.rpad("ULTIMO_CF-E-SAT ", complementoChar, tamanhoLinha));
        mapTitulosSat.put(20, StringUtil.rpad("LISTA_INICIAL ", complementoChar, tamanhoLinha));
        mapTitulosSat.put(21, StringUtil.rpad("LISTA_FINAL ", complementoChar, tamanhoLinha));
        mapTitulosSat.put(22, StringUtil.rpad("DH_CFe ", complementoChar, tamanhoLinha));
        mapTitulosSat.put(23, StringUtil.rpad("DH_ULTIMA ", complementoChar, tamanhoLinha));
        mapTitulosSat.put(24, StringUtil.rpad("CERT_EMISSAO ", complementoChar, tamanhoLinha));
        mapTitulosSat.put(25, StringUtil.rpad("CERT_VENCIMENTO ", complementoChar, tamanhoLinha));
        mapTitulosSat.put(26, StringUtil.rpad("ESTADO_OPERACAO ", complementoChar, tamanhoLinha));

        retorno = Sat.getInstance().consultarStatusOperacional();
        if (retorno != null) {
          if (!StringUtil.nullOrEmpty(retorno.getTextoRetorno())) {
            String[] retornoTexto = retorno.getTextoRetorno().split("\\|");
            if (retornoTexto.length > 0) {
              List<Tuple2<Integer, String>> listaLinhas = new ArrayList<>();
              // Line i pairs the title at position i with the field at i + 1. The loop stops one
              // short of the last field, so i + 1 stays within the array.
              for (int i = 4; i < retornoTexto.length - 1; i++) {
                String item = retornoTexto[i + 1];
                listaLinhas.add(new Tuple2<>(i, mapTitulosSat.get(i) + " " + item));
              }

              DlgFuture status = tela.dlgListaSelecao("Status S@t", listaLinhas);

              // The status list stays open until any input is read.
              leEntrada();

              status.fechar();
            }
          }
        }
        break;
      case 2:
        retorno = Sat.getInstance().consultarSat();
        mensagem(retorno.getTextoRetorno().replace('|', ' '));
        break;
      case 3:
        try {
          tela.mostraMensagemProcessando("Aguarde, extraindo log...");
          retorno = Sat.getInstance().extrairLogs();
          if (!StringUtil.nullOrEmpty(retorno.getMensagemSEFAZ())) {
            // The log arrives base64-encoded in getMensagemSEFAZ. After decoding, it is split on
            // '|' and each part is appended to the file.
            String decode = UtilEnv.base64Decode(retorno.getMensagemSEFAZ());
            String[] logExtraido = decode.split("\\|");
            // Files go under logs/logSat in the app context path and are named by today's date
            // with slashes removed, so extractions on the same day append to the same file.
            String nomeDiretorio =
                configLocal.getAppContextPath() + File.separator + "logs" + File.separator + "logSat";

            if (!FileUtil.exists(nomeDiretorio)) {
              FileUtil.createDir(nomeDiretorio);
            }

            String nomeArquivo =
                nomeDiretorio + File.separator + DateUtils.dateToStr(new Date()).replace("/", "") + ".txt";

            for (int i = 0; i < logExtraido.length; i++) {
              final String linha = logExtraido[i];
              FileUtil.append(nomeArquivo, linha);
            }

            mensagem(retorno.getMensagem() + " " + nomeArquivo);

          } else {
            mensagem("Problema ao executar a extração do log");
          }
        } finally {
          tela.fechaMensagemProcessando();
        }
        break;
      case 4:
        // Takes the pdv device of type SAT. Its app signature is sent with the software-house CNPJ
        // and the store CNPJ.
        PdvDispositivo dispSat =
            Utils.forAndFind(
                pdvDaldanor.getPdv().getDispositivos(),
                disp -> disp.getTipo() == PdvDispositivoTipo.SAT ? disp : null);

        Loja loja = pdvDaldanor.getPdv().getLoja();
        retorno =
            Sat.getInstance()
                .AssociarAssinatura(
                    loja.getCnpjSoftwareHouse(),
                    loja.getCnpj(),
                    dispSat.getSat().getAssinaturaAppComercial());
        mensagem(retorno.getTextoRetorno().replace('|', ' '));
        break;
      default:
        break;
    }
  }

  /** Imprimir o relatório do registro de vasilhame para comprovação na empresa interessada. */
  public void operRegistraCupomVasilhame() {
    // Builds a Vasilhame stamped with the current time and the active operator from repeated
    // container selections and quantities. On ENCERRAR it is sent to the server, with retries
    // offered while sending fails. CANCELAR discards it.
    try {

      tela.limpaMemoriaOperacao();
      adicionaStatus(PdvStatus.ENTRANDO_OPERACOES);

      Date data = new Date();
      // Converts the date to its full date-time string and back, keeping only what that format
      // holds.
      data = (DateUtils.parseDateTime(DateUtils.dateTimeCompleteToStr(data)));

      Vasilhame vasilhame = new Vasilhame();
      vasilhame.setDataHora(data);
      vasilhame.setOperador(pdvLocal.getOperadorAtivo());

      EntradaDado.Dado dado = null;
      int qtdeVasilhame = 1;
      boolean registrandoVasilhame = true;
      while (registrandoVasilhame) {

        dado = solicitaItemVasilhame();

        // ESC with no value first waits for another key. ENTER returns to the selection, and any
        // other key opens the end/cancel/continue question.
        if ((dado.operacao == Operacao.ESC) && StringUtil.nullOrEmpty(dado.asString())) {

          EntradaDado.Dado continua = leEntrada();

          if (continua.isEntra()) {
            continue;
          }

          int ret = confirma("Deseja encerrar, cancelar ou continuar?", "ENCERRAR", "CANCELAR", "CONTINUAR");
          if (ret == 1) {

            boolean enviandoCadastro = true;

            while (enviandoCadastro) {
              if (VasilhameService.getInstance().cadastraVasilhame(vasilhame)) {
                registrandoVasilhame = false;
                enviandoCadastro = false;
                continue;
              }
              int erro = confirma("Servidor offline, tentar novamente?", "SIM", "NÃO");
              if (erro == 2) {
                registrandoVasilhame = false;
                enviandoCadastro = false;
                mensagem("Não foi possível gerar o cupom de vasilhame");
                break;
              }
            }
          } else if (ret == 2) {
            registrandoVasilhame = false;
          }
        }

        // The selected code is looked up like a typed code, and products not of type VASILHAME are
        // refused.
        if (dado.operacao == Operacao.ENTRA && !StringUtil.nullOrEmpty(dado.asString())) {
          String codigo = dado.asString();
          Mercadoria mercadoria = buscaMercadoria(codigo);

          if (mercadoria == null) {
            msgErro("Mercadoria não cadastrada: " + codigo);
          } else if (mercadoria.getTipo() != TipoMercadoria.VASILHAME) {
            msgErro("Mercadoria não é do tipo " + TipoMercadoria.VASILHAME.getDescricao() + ": " + codigo);
          }

          if (mercadoria != null && mercadoria.getTipo() == TipoMercadoria.VASILHAME) {
            VasilhameItem vasilhameItem = new VasilhameItem();
            vasilhameItem.setMercadoriaId(mercadoria.getId().intValue());

            Integer qtdeDigitada;

            // Repeats until a non-zero quantity is entered; a cancelled prompt also repeats. The
            // default offered is 1.
            do {
              qtdeDigitada = solicitaInteiro("Informe a quantidade", qtdeVasilhame);
              if (qtdeDigitada == null || qtdeDigitada == 0) {
                msgErro("A quantidade do vasilhame não pode ser zero(0).");
              }
            } while (qtdeDigitada == null || qtdeDigitada == 0);

            vasilhameItem.setQtde(qtdeDigitada);
            vasilhame.addItem(vasilhameItem);

            // The memory line shows the description padded with dots to 25 characters and the
            // quantity formatted in 10 characters.
            String descricao = Utl.rpad(mercadoria.getDescricaoReduzida(), '.', 25);
            String qtde = Utl.formataMoeda(vasilhameItem.getQtde(), 10, ' ');

            String linha = descricao + ":  " + qtde;
            tela.adicionaMemoriaOperacao(linha);
          }

          qtdeVasilhame = 1; // volta ao valor padrão
        }
      }
    } finally {
      removeStatus(PdvStatus.ENTRANDO_OPERACOES);
      tela.limpaMemoriaOperacao();
    }
  }

  /**
   * Lists every VASILHAME product with its list index as the option value. The chosen index is
   * replaced by the product code in dado.valor, so the caller can look it up like a typed code.
   */
  private EntradaDado.Dado solicitaItemVasilhame() {
    List<Tuple2<Integer, String>> listaLinhas = new ArrayList<>();

    // Monta a lista de vasilhames
    List<Mercadoria> vas =
        Dao.getDao(MercadoriaDao.class).list("tipo = " + TipoMercadoria.VASILHAME.getCodigo());

    // Popula a lista de opções do diálogo.
    for (int i = 0; i < vas.size(); i++) {
      Mercadoria m = vas.get(i);
      String desc = m.getCodigo() + " - " + m.getDescricaoReduzida();
      listaLinhas.add(new Tuple2<>(i, desc));
    }
    EntradaDado.Dado dado = solicitaOpcaoDado("Selecione o(s) vasilhame(s)", listaLinhas);
    if (!dado.isEsc()) {
      Mercadoria ret = vas.get(dado.asInt());
      dado.valor = ret.getCodigo();
    }

    return dado;
  }

  /** Realiza a contagem e sincronismo do inventario de mercadorias. */
  public void operInventario() {
    // Counts products into a map keyed by product id and sends all counted items to the server
    // when the user ends. Repeated entries of one product add up, and FUNCAO or CANCELA_ITEM
    // starts subtracting a quantity.
    DaldanorLogger.logDebugger(TagPdv.INVENTARIO, "Inicio do registro de inventario");

    Map<Integer, InventarioItem> inventarioItens = new HashMap<>();

    try {
      tela.limpaMemoriaOperacao();
      adicionaStatus(PdvStatus.ENTRANDO_OPERACOES);
      adicionaStatus(PdvStatus.INVENTARIO);

      Date data = new Date();
      data = (DateUtils.parseDateTime(DateUtils.dateTimeCompleteToStr(data)));

      EntradaDado.Dado dado = null;
      boolean registrandoIventario = true;
      while (registrandoIventario) {

        dado = solicitaInventarioItem();

        if ((dado.operacao == Operacao.ESC) && StringUtil.nullOrEmpty(dado.asString())) {
          int ret = confirma("Deseja encerrar, cancelar ou continuar?", "ENCERRAR", "CANCELAR", "CONTINUAR");
          if (ret == 1) {
            // Envia inventario para servidor
            boolean enviandoCadastro = true;

            while (enviandoCadastro) {
              if (DaldanorSincronizacao.getInstance()
                      .enviaInventario(new ArrayList<>(inventarioItens.values()))) {
                registrandoIventario = false;
                enviandoCadastro = false;
                registrandoIventario = false;
                continue;
              }
              int erro = confirma("Servidor offline, tentar novamente?", "SIM", "NÃO");
              if (erro == 2) {
                registrandoIventario = false;
                enviandoCadastro = false;
                mensagem("Não foi possível enviar o inventario");
                break;
              }
            }
          } else if (ret == 2) {
            registrandoIventario = false;
          }
        }

        if (dado.operacao == Operacao.ENTRA && !StringUtil.nullOrEmpty(dado.asString())) {
          String codigo = dado.asString();
          Mercadoria mercadoria = retornaMercadoriaInventario(codigo);

          if (mercadoria == null) {
            msgErro("Mercadoria não cadastrada: " + codigo);
          }

          if (mercadoria != null) {

            // Se a lista conter a mercadoria então vou apenas adicionar o
            // item ou atualizar
            InventarioItem inventarioItemArmazenada = inventarioItens.get(mercadoria.getId());

            // Quantidade digitada
            double qtdeInt = retornaQuantidadeInseridaMercadoria(mercadoria.isBalanca(), null);
            // -999 is the value retornaQuantidadeInseridaMercadoria returns when the user confirms
            // cancelling the quantity prompt; the product is then skipped.
            if (qtdeInt == -999d) {
              continue;
            }

            if (inventarioItemArmazenada != null) {
              // Alterar a quantidade
              inventarioItemArmazenada.setQuantidade(
                      inventarioItemArmazenada.getQuantidade() + qtdeInt);
            } else {
              // adiciona o item
              InventarioItem inventarioItem = new InventarioItem();
              inventarioItem.setPlu(mercadoria.getCodigo());
              inventarioItem.setQuantidade(qtdeInt);

              inventarioItens.put(mercadoria.getId(), inventarioItem);
            }

            // Memory line: the typed code padded with zeros to 13, the description padded with
            // dots, and this entry's quantity rather than the running total.
            String codigoDigitado = Utl.lpad(codigo, '0', 13);
            String descricao = Utl.rpad(mercadoria.getDescricaoReduzida(), '.', 25);
            String qtde = Utl.formataMoeda(qtdeInt, 10, ' ');

            String linha = codigoDigitado + "-" + descricao + ":" + qtde;

            tela.adicionaMemoriaOperacao(linha);
          }
        }

        // Runs after every input, so FUNCAO or CANCELA_ITEM pressed at the code prompt opens the
        // cancellation flow.
        iniciaCancelamentoItemInventario(dado.operacao, inventarioItens);
      }
    } finally {
      removeStatus(PdvStatus.ENTRANDO_OPERACOES);
      removeStatus(PdvStatus.INVENTARIO);
      tela.limpaMemoriaOperacao();
    }

    DaldanorLogger.logDebugger(TagPdv.INVENTARIO, "Fim do registro de inventario");
  }

  /**
   * CANCELA_ITEM goes straight to cancellation. FUNCAO first asks for an operation and cancels
   * only when CANCELA_ITEM is chosen. Other operations do nothing.
   */
  private void iniciaCancelamentoItemInventario(
      Operacao operacao, Map<Integer, InventarioItem> inventarioItens) {
    if (operacao != Operacao.FUNCAO && operacao != Operacao.CANCELA_ITEM) {
      return;
    }
    DaldanorLogger.logDebugger(
        TagPdv.INVENTARIO, "Inicio do cancelamento do item de inventario");
    if (operacao == Operacao.CANCELA_ITEM) {
      cancelaInventarioItem(inventarioItens);
    } else {
      Operacao oper = solicitaOperacaoStatusAtual();
      if (oper == Operacao.CANCELA_ITEM) {
        cancelaInventarioItem(inventarioItens);
      }
    }
    DaldanorLogger.logDebugger(
        TagPdv.INVENTARIO, "Fim do cancelamento do item de inventario");
  }

  /**
   * Subtracts a typed quantity from an already counted product after confirmation. The prompt
   * defaults to the counted quantity, so accepting it brings the count to zero; the item stays in
   * the map. For example, a count of 5 minus 2 leaves 3 and shows -2.
   */
  private void cancelaInventarioItem(Map<Integer, InventarioItem> inventarioItens) {
    EntradaDado.Dado dado = solicitaInventarioItem();

    if (dado.operacao == Operacao.ENTRA && !StringUtil.nullOrEmpty(dado.asString())) {
      String codigo = dado.asString();
      Mercadoria mercadoria = retornaMercadoriaInventario(codigo);

      if (mercadoria == null) {
        msgErro("Mercadoria não cadastrada: " + codigo);
      }

      if (mercadoria != null) {

        // Item já registrado no inventário
        InventarioItem iventarioItem = inventarioItens.get(mercadoria.getId());

        if (iventarioItem == null) {
          msgErro("Mercadoria não existe no inventário: " + codigo);
          DaldanorLogger.logDebugger(
              TagPdv.INVENTARIO, "Mercadoria não existe no inventário");
          return;
        }
        // Quantidade digitada
        double quantidade = retornaQuantidadeInseridaMercadoria(mercadoria.isBalanca(), iventarioItem);
        if (quantidade == -999d) {
          return;
        }
        boolean confirma = confirma("Deseja alterar a quantidade do item?");
        if (!confirma) {
          return;
        }

        // A zero quantity, possible for scale items, leaves the count unchanged.
        if (quantidade == 0) {
          return;
        }

        // Altera a quantidade
        iventarioItem.setQuantidade(iventarioItem.getQuantidade() - quantidade);

        String codigoDigitado = Utl.lpad(codigo, '0', 13);
        String descricao = Utl.rpad(mercadoria.getDescricaoReduzida(), '.', 25);
        if (quantidade > 0) {
          quantidade = quantidade * (-1);
        }
        String qtde = Utl.formataMoeda(quantidade, 10, ' ');

        String linha = codigoDigitado + "-" + descricao + ":" + qtde;

        tela.adicionaMemoriaOperacao(linha);
      }
    }
  }

  /**
   * Non-scale products get an integer prompt, defaulting to 1 or to the item's current count
   * truncated to int, repeated until the value is non-zero; -999 is returned when the user
   * confirms cancelling. Scale products take the scale weight when a scale exists, and fall back
   * to a number prompt when that gives 0; a cancelled number prompt gives 0.
   */
  private double retornaQuantidadeInseridaMercadoria(
      boolean isMercadoriaBalanca, InventarioItem iventarioItem) {
    Double qtdeDigitada = 0D;
    if (!isMercadoriaBalanca) {
      Integer qtdeDigitadaInt;
      do {
        qtdeDigitadaInt =
                solicitaInteiro(
                        "Informe a quantidade", iventarioItem == null ? 1 : (int) iventarioItem.getQuantidade());
        if (qtdeDigitadaInt == null) {
          boolean confirma = confirma("Deseja cancelar a operação?");
          if (confirma) {
            return -999;
          }
        }
        if (qtdeDigitadaInt == null || qtdeDigitadaInt == 0) {
          msgErro("A quantidade do vasilhame não pode ser zero(0).");
        }
      } while (qtdeDigitadaInt == null || qtdeDigitadaInt == 0);

      qtdeDigitada = qtdeDigitadaInt.doubleValue();
    } else {
      if (balanca != null) {
        qtdeDigitada = aguardaPeso();
      }
      if (qtdeDigitada == 0) {
        Double qtdeTemp = solicitaNumero("Informe a quantidade", (Double) null);
        qtdeDigitada = qtdeTemp == null ? 0 : qtdeTemp;
      }
    }
    return qtdeDigitada;
  }

  /**
   * Same GS1 validation and 18-digit limit as the lookup operations, followed by the multi-attempt
   * lookup.
   */
  private Mercadoria retornaMercadoriaInventario(String codigo) {
    CodigoGS1 codigoGS1 =
        new CodigoGS1(
            codigo,
            configService.asInt(Configs.BAL_NUMERO_DIGITOS),
            configService.asInt(Configs.BAL_TIPO_ETIQUETA));
    if (codigoGS1.getCodigo() == null) {
      msgErro("Código informado não é válido: " + codigo);
      return null;
    }
    String mercCodigo = codigoGS1.getCodigo();
    if (mercCodigo.length() > 18) { // 13 é o padrão, mas consideramos até 18
      msgErro("Código da mercadoria não pode passar de 18 dígitos.");
      return null;
    }

    return buscaMercadoriaRecursiva(mercCodigo);
  }

  private EntradaDado.Dado solicitaInventarioItem() {
    // Text input, so codes are not limited to digits at this prompt.
    return solicitaDado("Código da mercadoria", TipoDado.TEXTO, "");
  }

  /**
   * Realiza a listagem da venda aberta, seleciona uma venda e adiciona como venda padrão selecionar
   * uma venda aberta o pdv fica preso não permitindo realizar venda até que a venda seja
   * finalizada, cancelada ou removida da lista das vendas abertas.
   */
  public void operListaVendasAbertas() throws SQLException {
    // The header widths (9, 15, 19) match the padding of each row below, so the columns line up.
    String header =
        Utl.rpad("COO", ' ', 9)
            + ' '
            + Utl.lpad("Data/hora", ' ', 15)
            + ' '
            + Utl.lpad("Vl. Líquido", ' ', 19);

    List<Tuple2<Integer, String>> vendas = new ArrayList<>();

    List<Venda> listaVendas =
        vendaDao.list("pdvId = " + pdvLocal.getPdvId() + " and situacao = 0");

    if (listaVendas.isEmpty()) {
      mensagem("Não existem vendas abertas.");
      return;
    }

    for (Venda venda : listaVendas) {
      Tuple2<Integer, String> vnd = new Tuple2<>();
      // The option value is the COO, and the selection is matched back to the sale by that COO.
      vnd.a = venda.getCoo();
      vnd.b =
          Utl.lpad(String.valueOf(venda.getCoo()), '0', 9)
              + ' '
              + Utl.lpad(DateUtils.dateToStr(venda.getDataHora()), ' ', 15)
              + ' '
              + Utl.lpad(Utl.formataMoeda(venda.getValorLiquido()), ' ', 19);
      vendas.add(vnd);
    }

    EntradaDado.Dado vendaSelecionado = solicitaOpcaoDado("Selecione uma venda", vendas, header, false);

    if (vendaSelecionado == null || vendaSelecionado.isEsc()) {
      return;
    }

    Venda venda =
        Utils.forAndFind(
            listaVendas,
            candidata -> candidata.getCoo() == vendaSelecionado.asInt() ? candidata : null);

    if (venda == null) {
      msgErro("Venda não pode ser encontrada.");
      return;
    }

    // Vincula a venda selecionada e o cliente associado ao pdv
    pdvLocal.setVendaAtiva(venda);

    // Each customer field in the pdv context is overwritten from the sale, or cleared when the
    // sale has none, so nothing carries over from a previous sale. The price table is set only
    // when the sale has one (id > 0).
    if (!StringUtil.nullOrEmpty(venda.getCpfCnpjCliente())) {
      pdvLocal.setCtxCpfCnpjCliente(venda.getCpfCnpjCliente());
    } else {
      pdvLocal.setCtxCpfCnpjCliente(null);
    }

    if (!StringUtil.nullOrEmpty(venda.getRgCliente())) {
      pdvLocal.setCtxRgCliente(venda.getRgCliente());
    } else {
      pdvLocal.setCtxRgCliente(null);
    }

    if (venda.getDataNascimentoCliente() != null) {
      pdvLocal.setCtxDataNascimentoCliente(venda.getDataNascimentoCliente());
    } else {
      pdvLocal.setCtxDataNascimentoCliente(null);
    }

    if (!StringUtil.nullOrEmpty(venda.getCpfCnpj())) {
      pdvLocal.setCtxCpfCnpj(venda.getCpfCnpj());
    } else {
      pdvLocal.setCtxCpfCnpj(null);
    }

    if (venda.getTabelaPrecoId() > 0) {
      pdvLocal.setCtxTabelaPrecoId(venda.getTabelaPrecoId());
    }

    // É necessário atribuir o objeto venda selecionado para a venda ativa da
    // controller de carrinhoController
    carrinhoController.vendaAtual = venda;

    Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);

    // Retoma a venda no registro de finalizadoras, se houver finalizadoras abertas,
    // ou no registro de itens
    pdvDaldanor.adicionaStatus(PdvStatus.CUPOM_ABERTO);
    if (venda.getFinalizadorasAbertas().size() > 0) {
      pdvDaldanor.adicionaStatus(PdvStatus.REGISTRANDO_FINALIZADORA);
      display("REGISTRANDO FINALIZADORA");
    } else {
      pdvDaldanor.adicionaStatus(PdvStatus.REGISTRANDO_ITEM);
      display("REGISTRANDO ITEM");
    }

    // When promotions are not applied at totalization, they are applied to the resumed sale now.
    if (!aplicaPromocaoNaTotalizacao) {
      // Atualiza os itens da promoção
      PromocaoService.getInstance().aplicaPromocaoVenda(venda);
    }

    Tela.get().atualizaVenda(venda);
    tela.atualizaControlesStatus();
    tela.atualizaStatusComponentes();
    tela.atualizaCompsContexto();
    return;
  }

  /**
   * Executa o fechamento 24 horas: fecha os operadores quando a data fiscal está atrasada, emite a
   * redução Z e, no pdv 24 horas autônomo, reabre o caixa.
   */
  public boolean fechamento24Horas(PdvLocal pdvLocal, Utils.Consumer<EntradaDado.Dado> executaOperacao) {
    DaldanorLogger.info(
            "Executando o fechamento 24 horas, em segundo plano "
                    + pdvDaldanor.getPdv().getComportamento().getDescricao());
    EntradaDado.Dado dado = new EntradaDado.Dado();
    //pdv normal não executa
    boolean vinteQuatroHoras = pdvDaldanor.getPdv().getComportamento() != PdvComportamento.NORMAL;

    // Set only in autonomous mode, so abreCaixa stamps the reopening at the start of the day. It
    // is cleared in finally.
    pdvDaldanor.setExecFechamento24HorasAutonomo(vinteQuatroHorasAutonomo);

    try {
      // When the fiscal date is today, the operator step is skipped and the Z below runs directly.
      if (!DateUtils.sameDateIgnoreTime(pdvLocal.getDataFiscal(), new Date())) {
        if (!vinteQuatroHoras) {
          mensagem("Não foi efetuado a redução Z anterior, será executado agora automáticamente");
        }
        if (Utils.in(
                pdvDaldanor.getPdv().getComportamento(),
                PdvComportamento.NORMAL,
                PdvComportamento.VINTEQUATROHORASOPERADOR)) {
          display("Aguarde, efetuando a Redução Z...");

          // Only a NORMAL pdv with a financial period still open closes operators, through
          // executaOperacao with FECHA_CAIXA. A financial date still set afterwards means the
          // closing did not complete.
          if (!vinteQuatroHoras && pdvLocal.getDataFinanceira() != null) {

            DaldanorLogger.info(
                    "Fechando o caixa automático, PDV não está configurado como 24 horas");

            dado.operacao = Operacao.FECHA_CAIXA;
            mensagem("Efetuando o fechamento do(s) operador(es)");

            executaOperacao.accept(dado);

            if (pdvLocal.getDataFinanceira() != null) {

              // An active sale on a NORMAL pdv returns true without a Z, leaving the operator to
              // finish or cancel it.
              if (pdvDaldanor.getPdv().getComportamento() == PdvComportamento.NORMAL) {
                if (pdvDaldanor.getPdvLocal().getVendaAtiva() != null) {
                  mensagem("Para realizar o fechamento de caixa, cancele ou finalize as vendas em aberto");
                  return true;
                }
              }

              if (!confirma("Problema ao fechar o caixa automaticamente, deseja continuar?")) {
                if (confirma("Deseja encerrar a aplicação?")) {
                  dado.operacao = Operacao.FINALIZA_APLICACAO;
                  executaOperacao.accept(dado);
                }
              }
              return false;
            }
          }

          // Depois que o fechamento foi feito
          DaldanorLogger.info(
                  "Efetuando redução Z automática, em segundo plano "
                          + pdvDaldanor.getPdv().getComportamento().getDescricao());
          if (!vinteQuatroHoras) {
            mensagem("Efetuando a redução Z");
          }
        }
      }

      // The in-memory status set and the persisted status are saved before the Z, which changes
      // both, and restored after success, so a pdv in the middle of a sale returns to it.
      Deque<PdvStatus> voltaStatus = new ConcurrentLinkedDeque<>(pdvDaldanor.getStatus());

      //Recuperando o estado persistido antes dos tratamentos
      PdvStatus statusPersistido = pdvLocal.getStatus();

      // Called with automatico true, so 24-hour modes get a new fiscal date of today instead of
      // none.
      boolean operReducaoZ = operacoesController.operReducaoZ(true);

      if (!operReducaoZ) {

        if (!vinteQuatroHorasAutonomo) {
          if (!confirma(
                  "Problema ao fechar o caixa automaticamente, deseja continuar?")) {

            if (confirma("Deseja encerrar a aplicação?")) {
              dado.operacao = Operacao.FINALIZA_APLICACAO;
              executaOperacao.accept(dado);
            }
          }
        }

        return false;
      }

      // Autonomous pdvs reopen at once, and the kept active operator lets operAbreCaixa run
      // without prompts. A failure is logged and reported as false.
      if (vinteQuatroHorasAutonomo) {
        try {
          // Reabre o caixa automaticamente
          this.operAbreCaixa();
        } catch (Exception e) {
          DaldanorLogger.error("Problema ao executar a abertura automárica", e);
          return false;
        }
      }

      // Recarrega as promoções e promoções massivas ativas
      PromocaoService.getInstance().carregaPromocoesAtivas(false);
      PromocaoMassivaService.getInstance().carregaPromocoesMassivasAtivas(false);

      // Restaura o status da aplicação, para continuar em venda caso ele esteja
      // nesse caso
      pdvDaldanor.getStatus().clear();
      pdvDaldanor.getStatus().addAll(voltaStatus);

      if (pdvLocal.getStatus() != statusPersistido) {
        pdvLocal.setStatus(statusPersistido);
        Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);
      }

      return true;
    } finally {

      pdvDaldanor.setExecFechamento24HorasAutonomo(false);
      tela.atualizaControlesStatus(); // atualiza os controles de status

      tela.atualizaStatusComponentes();
    }
  }

  public void operAlternaModoTerminalConsulta() {
    // Toggles MODO_TERMINAL_CONSULTA after authorization. Leaving the mode fires the
    // INICIO_APLICACAO workflow event.
    Usuario autorizador = solicitaAutorizador(Operacao.ALTERNA_MODO_TERMINAL_CONSULTA);
    if (autorizador == null) {
      return;
    }
    pdvDaldanor.clearStatusCliente();
    if (contemStatus(PdvStatus.MODO_TERMINAL_CONSULTA)) {
      pdvDaldanor.removeStatus(PdvStatus.MODO_TERMINAL_CONSULTA);
      notificaEvento(TipoEventoWorkFlow.INICIO_APLICACAO);
    } else {
      pdvDaldanor.adicionaStatus(PdvStatus.MODO_TERMINAL_CONSULTA);
    }
  }

  /**
   * Returns false only when the packet is null or not an ENTER; every other path counts as
   * handled. An empty code prompts once. The validated code is then looked up, and the product is
   * shown for the configured time.
   */
  public boolean pacoteConsultaMercadoria(EntradaDado.Dado pct) {
    pdvDaldanor.clearStatusCliente();
    tela.adicionaMercadoriaConsultada(null);
    if (pct == null || !pct.isEntra()) {
      return false;
    }
    if (StringUtil.nullOrEmpty(pct.asString())) {
      pct = solicitaDado("Insira o código da mercadoria", TipoDado.INTEIRO, (String) null);
      if (StringUtil.nullOrEmpty(pct.asString())) {
        return true;
      }
    }
    String codigo = getCodigoGS1Validado(pct.asString());
    if (codigo == null) {
      return true;
    }
    Mercadoria mercadoria = buscaMercadoriaRecursiva(codigo);
    if (mercadoria == null) {
      msgErro("Mercadoria não cadastrada: " + codigo);
      return true;
    }
    tela.adicionaMercadoriaConsultada(mercadoria);

    // A configured value of 0 becomes null and is replaced by 10, so the product shows for 10
    // unless a non-zero time is set.
    int tempoExibicao =
        Utils.nvl(
                Utils.zeroNull(Integer.valueOf(configService.asInt(Configs.SELF_TEMPO_EXIBICAO_MERC_CONSULTADA))), 10)
            .intValue();

    pdvDaldanor.setStatusCliente(
        TipoStatusCliente.SYS_PAINEL_MERCADORIA_CONSULTADA.getDescricao(), tempoExibicao, null);
    return true;
  }

  /**
   * Returns the unmasked code, or null after showing the error. The checks match the inline ones
   * in operConsultaMercadoria and retornaMercadoriaInventario.
   */
  private String getCodigoGS1Validado(String mercadoriaCodigo) {

    CodigoGS1 codigoGS1 =
        new CodigoGS1(
            mercadoriaCodigo,
            configService.asInt(Configs.BAL_NUMERO_DIGITOS),
            configService.asInt(Configs.BAL_TIPO_ETIQUETA));
    if (codigoGS1.getCodigo() == null) {
      msgErro("Código informado não é válido: " + mercadoriaCodigo);
      return null;
    }
    String mercCodigo = codigoGS1.getCodigo();
    if (mercCodigo.length() > 18) {
      msgErro("Código da mercadoria não pode passar de 18 dígitos.");
      return null;
    }
    return mercCodigo;
  }
}
