/*
 * Shared base for the point-of-sale controllers: it wraps BaseIO display and input calls,
 * identifies operators, authorizers and sellers by password, token, badge or biometrics, and lets
 * the user pick payment methods (finalizadoras), histories and price tables. Registering a payment
 * runs doRegistraFinalizadora, which validates, checks contra-vale, applies the payment-method
 * discount and asks the amount and the documents. It then calls insereFinalizadora to run TEF,
 * persist the payment and possibly close the sale. Static fields such as workFlowController, the
 * sibling controllers, autorizadorSessao and dadosFinalizadoraCrm are shared by all instances.
 * Server-bound records go through the LogSincronizacao queue.
 */
package daldanor.controller;

import daldanor.common.exceptions.AbortException;
import daldanor.common.exceptions.AbortTimeoutException;
import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple2;
import daldanor.common.tuples.Tuple3;
import daldanor.common.utils.CustomTOTP;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.daos.ClienteDao;
import daldanor.daos.ConfigPdvDao;
import daldanor.daos.FinalizadoraDao;
import daldanor.daos.FinalizadoraDocDao;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.FinalizadoraValorDocDao;
import daldanor.daos.FinalizadoraValorParcelaDao;
import daldanor.daos.HistoricoDao;
import daldanor.daos.LiberacaoDao;
import daldanor.daos.LogSincronizacaoDao;
import daldanor.daos.OutrasOperacoesDao;
import daldanor.daos.TabelaPrecoDao;
import daldanor.daos.UsuarioDao;
import daldanor.daos.VendaDao;
import daldanor.dispositivos.DaldanorBalanca;
import daldanor.dispositivos.DaldanorBiometria;
import daldanor.dispositivos.DaldanorInfoTEF;
import daldanor.dispositivos.DaldanorLeitor;
import daldanor.dispositivos.teclados.DaldanorTeclado;
import daldanor.entidades.Bandeira;
import daldanor.entidades.Cliente;
import daldanor.entidades.Configs;
import daldanor.entidades.ContraVale;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Finalizacao;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraDoc;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraTipoDesconto;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.FinalizadoraValorParcela;
import daldanor.entidades.Historico;
import daldanor.entidades.HistoricoTipo;
import daldanor.entidades.Liberacao;
import daldanor.entidades.LogSincronizacao;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.ModuloAutorizador;
import daldanor.entidades.Operacao;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.OutrasOperacoesTipo;
import daldanor.entidades.Pdv;
import daldanor.entidades.PdvBloqueioTipo;
import daldanor.entidades.PdvComportamento;
import daldanor.entidades.PdvFinalizadora;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.Teclados;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.TipoDado;
import daldanor.entidades.TipoTEF;
import daldanor.entidades.Titulo;
import daldanor.entidades.Usuario;
import daldanor.entidades.UsuarioLoja;
import daldanor.entidades.UsuarioTipo;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmMensageriaResposta;
import daldanor.integracao.crm.CrmRespostaMensageriaBotoes;
import daldanor.integracao.voltesempre.VolteSempreService;
import daldanor.job.Jobs;
import daldanor.pdv.EntradaDado.Dado;
import daldanor.pdv.EntradaDado.EntradaParam;
import daldanor.pdv.Licenca;
import daldanor.pdv.Mensagem;
import daldanor.pdv.MsgErro;
import daldanor.pdv.OperacoesPermitidas;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.pdv.biometria.DaldanorBiometriaRetorno;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.promocao.PromocaoService;
import daldanor.service.ConfigService;
import daldanor.service.ContraValeService;
import daldanor.service.PlanoCrediarioService;
import daldanor.service.VendaService;
import daldanor.sincronizacao.DaldanorSincronizacao;
import daldanor.tef.DaldanorTefService;
import daldanor.tela.DlgFuture;
import daldanor.tela.Tela;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDateTime;

/**
 * Instance fields are filled once per controller by the constructor; the static fields below hold
 * one value for the whole process, so a value set through one subclass instance is seen by all of
 * them.
 */
public class BaseController {
    /**
     * Target of both notificaEvento overloads and of the RETAG/CRM checks in validaFinalizadora;
     * it is not assigned in this class, so it must be set before any of those calls run.
     */
    public static WorkFlowController workFlowController;

    /**
     * Sibling controllers reached statically: trataErro, bloqueiaDesconto, aplicaTipoDesconto,
     * registraTransacoesTef and insereFinalizadora call carrinhoController, solicitaSenha and
     * solicitaOperacao call operacoesController, and insereFinalizadora closes other operations
     * through outrasOperacoesController.
     */
    protected static CarrinhoController carrinhoController;
    protected static OperacoesController operacoesController;
    protected static OutrasOperacoesController outrasOperacoesController;

    /**
     * Authorizer reused for the session: solicitaAutorizador returns it without prompting whenever
     * it is permitted for the requested operation, and limpaAutorizadorSessao clears it. Nothing
     * in this class assigns it.
     */
    public static Usuario autorizadorSessao;

    private BaseIO baseIO;
    protected PdvDaldanor pdvDaldanor;
    protected Tela tela;
    protected DaldanorBalanca balanca;
    protected DaldanorBalanca balancaSelf;
    protected OperacoesPermitidas opPermitidas;
    /**
     * Raw packet of the last payment-method or history prompt, stored before the cancel checks so
     * callers can still inspect the Esc or function key that made the prompt return null.
     */
    protected Dado ultimoPacoteEntrada;
    /**
     * Answer of the last solicitaFormaAcresDesc prompt: 1 for an amount, 2 for a percentage, any
     * other value when the dialog returned something else.
     */
    protected int tipoAcresDesc = 0;

    protected FinalizadoraDao finalizadoraDao;
    protected HistoricoDao historicoDao;
    protected UsuarioDao usuarioDao;
    protected TabelaPrecoDao tabelaPrecoDao;
    protected ConfigPdvDao cfgDao;
    private LogSincronizacaoDao logSincDao;
    protected FinalizadoraValorDao finalizadoraValorDao;
    protected FinalizadoraValorDocDao finalizadoraValorDocDao;
    protected FinalizadoraValorParcelaDao finalizadoraValorParcelaDao;
    protected LiberacaoDao liberacaoDao;
    protected ConfigService configService;
    protected ClienteDao clienteDao;

    /**
     * Loaded during field initialisation, so it is ready before the constructor body runs.
     */
    protected PdvDaldanor.ConfigLocal.Retorno configLocal = PdvFabrica.getInstance().carregaConfigLocal();
    protected boolean aplicaPromocaoNaTotalizacao;
    protected boolean imprimeApenasViaCliente;
    protected boolean balancaAutomatica;
    protected boolean isEtqBalSemDigitoMercadoria;
    protected String mensagemNaoPermiteDescontoValorParcial;
    /**
     * Pending CRM payment (payment-method code in a, value in b), written by
     * setDadosFinalizadoraCrm and consumed then cleared by registraFinalizadoraSalva; being
     * static, it survives across controller instances.
     */
    private static Tuple2<Integer, Double>  dadosFinalizadoraCrm;
    protected int momentoSugereMercadoria;
    protected int qtdeFixaMercadoriaSugerida;
    protected String perguntaMercadoriaSugerida;
    protected boolean obrigatorioMercadoriaSugerida;
    protected String codigoMercadoriaSugerida;
    /**
     * True only while atualizaTrocoUltimaFinalizadora registers a contra-vale change payment;
     * insereFinalizadora checks it so that inserting the change payment does not close the sale or
     * operation a second time.
     */
    private boolean registrandoTroco;
    /**
     * Reset at the start of each registraTransacoesTef and set from the TEF result;
     * insereFinalizadora stops before inserting when it is true.
     */
    private boolean canceladoTef;
    protected boolean temDescontoFinalizadoraTabela;
    protected boolean temServicoVolteSempre;
    protected ConfigServico servicoVolteSempre;
    /**
     * CRM customer answer shared process-wide through getcliente and setCrmCliente.
     */
    private static CrmConsultaClienteResposta crmCliente;

    /**
     * Reads every collaborator and the configuration flags once, so a config change made later is
     * not seen by an instance already built. DAOs for payment values, their documents and parcels,
     * liberações and the sync log come from Dao.getDaoMov, the others from Dao.getDao.
     */
    public BaseController() {
        pdvDaldanor = PdvDaldanor.get();
        baseIO = pdvDaldanor.getBaseIO();
        tela = Tela.get();
        cfgDao = Dao.getDao(ConfigPdvDao.class);
        opPermitidas = pdvDaldanor.getOperacoesPermitidas();
        finalizadoraDao = Dao.getDao(FinalizadoraDao.class);
        usuarioDao = Dao.getDao(UsuarioDao.class);
        tabelaPrecoDao = Dao.getDao(TabelaPrecoDao.class);
        logSincDao = Dao.getDaoMov(LogSincronizacaoDao.class);
        balanca = PdvDaldanor.get().getBalanca();
        balancaSelf = PdvDaldanor.get().getBalancaSelf();
        configService = ConfigService.getInstance();
        finalizadoraValorDao = Dao.getDaoMov(FinalizadoraValorDao.class);
        finalizadoraValorDocDao = Dao.getDaoMov(FinalizadoraValorDocDao.class);
        finalizadoraValorParcelaDao = Dao.getDaoMov(FinalizadoraValorParcelaDao.class);
        historicoDao = Dao.getDao(HistoricoDao.class);
        liberacaoDao = Dao.getDaoMov(LiberacaoDao.class);
        clienteDao = Dao.getDao(ClienteDao.class);

        aplicaPromocaoNaTotalizacao = configService.asBoolean(Configs.GER_PAK_APLICA_TOTALIZACAO);
        balancaAutomatica = configService.asBoolean(Configs.BAL_BALANCA_AUTOMATICA);
        imprimeApenasViaCliente = configService.asBoolean(Configs.GER_APENAS_VIA_CLIENTE);
        momentoSugereMercadoria = configService.asInt(Configs.MS_SUGERE_MERCADORIA);
        qtdeFixaMercadoriaSugerida = configService.asInt(Configs.MS_QTDE_FIXA_MERC_SUGERIDA);
        perguntaMercadoriaSugerida = configService.asString(Configs.MS_PERGUNTA_MERC_SUGERIDA);
        obrigatorioMercadoriaSugerida = configService.asBoolean(Configs.MS_OBRIGATORIO_INFORMAR_MERC_SUGERIDA);
        codigoMercadoriaSugerida = configService.asString(Configs.MS_CODIGO_MERC_SUGERIDA);
        isEtqBalSemDigitoMercadoria = configService.asBoolean(Configs.BAL_ETQ_MERCADORIA_SEM_DIGITO);
        mensagemNaoPermiteDescontoValorParcial = configService.asString(Configs.GER_MENSAGEM_EXCLUSAO_DESCONTO_VALOR_PARCIAL);
        servicoVolteSempre = configService.buscaConfigServico(pdvDaldanor.getPdv(), TipoServico.VOLTE_SEMPRE);
        // The service counts as present only when a VOLTE_SEMPRE config exists for this PDV and is
        // active; in that case VolteSempreService.get() is called only for its side effect of
        // obtaining the service instance, and the result is discarded.
        temServicoVolteSempre = servicoVolteSempre != null && servicoVolteSempre.isAtivo();
        if(temServicoVolteSempre){
            VolteSempreService.get();
        }
    }

    /**
     * The display, input, message and prompt methods that follow pass their arguments straight to
     * baseIO; the few that fill in defaults say so.
     */
    public void displayMsgDados(String msg, String dados) {
        baseIO.displayMsgDados(msg, dados);
    }

    public void display(String msg) {
        // Sends null as the data part, so only the message line is given.
        baseIO.displayMsgDados(msg, null);
    }

    public void display(String msg, boolean persisteUltimaMsg) {
        baseIO.displayMsgDados(msg, null, persisteUltimaMsg);
    }

    public void displayDados(String dados) {
        baseIO.displayDados(dados);
    }

    public void displayMsgComp(String msg, String complemento) {
        baseIO.displayMsgComp(msg, complemento);
    }

    public void displayErro(String msg, String complemento) {
        baseIO.displayErro(msg, complemento);
    }

    public void displayStatusAtual() {
        display(pdvDaldanor.statusAtual().getDescricao().toUpperCase());
    }

    public void limpaErro() {
        baseIO.limpaErro();
    }

    public void limpaDados() {
        baseIO.limpaDados();
    }

    public Dado leEntrada(String msg, TipoDado tipoDado, List<DispositivoEntrada> dispositivos) {
        return baseIO.leEntrada(msg, tipoDado, dispositivos);
    }

    public Dado leEntrada(String msg, TipoDado tipoDado, List<DispositivoEntrada> dispositivos, int tempoEspera) {
        return baseIO.leEntrada(msg, tipoDado, dispositivos, tempoEspera);
    }

    public Dado leEntrada(String mensagem, TipoDado tipoDado, String valorPadrao) {
        return baseIO.leEntrada(mensagem, tipoDado, valorPadrao);
    }

    public Dado leEntrada(String mensagem, TipoDado tipoDado, List<DispositivoEntrada> dispositivos, String valorPadrao, int tempoEspera) {
        return baseIO.leEntrada(mensagem, tipoDado, dispositivos, valorPadrao, tempoEspera);
    }

    public Dado leEntrada(String mensagem, TipoDado tipoDado, String valorPadrao, int tempoEspera) {
        // Passes null as the device list to the five-argument baseIO overload.
        return baseIO.leEntrada(mensagem, tipoDado, null, valorPadrao, tempoEspera);
    }

    public Dado leEntrada(String msg, TipoDado tipoDado) {
        return baseIO.leEntrada(msg, tipoDado);
    }

    public Dado leEntrada(String msg, TipoDado tipoDado, int tempoEspera) {
        return baseIO.leEntrada(msg, tipoDado, tempoEspera);
    }

    public Dado leEntrada(TipoDado tipoDado) {
        return baseIO.leEntrada(tipoDado);
    }

    public Dado leEntrada(TipoDado tipoDado, int tempoEspera) {
        return baseIO.leEntrada(tipoDado, tempoEspera);
    }

    public Dado leEntrada(String msg) {
        return baseIO.leEntrada(msg);
    }

    public Dado leEntrada(String msg, int tempoEspera) {
        return baseIO.leEntrada(msg, tempoEspera);
    }

    public Dado leEntrada() {
        return baseIO.leEntrada();
    }

    public Dado leEntrada(int tempoEspera) {
        return baseIO.leEntrada(tempoEspera);
    }

    public Dado leEntrada(EntradaParam params) {
        return baseIO.leEntrada(params);
    }

    public void aguardaEsc() {
        baseIO.aguardaEsc();
    }

    public void aguardaEsc(int tempoEspera) {
        baseIO.aguardaEsc(tempoEspera);
    }

    public void aguardaEscMsg() {
        baseIO.aguardaEscMsg();
    }

    public void aguardaEscMsg(int tempoEspera) {
        baseIO.aguardaEscMsg(tempoEspera);
    }

    public void aguardaEntra() {
        baseIO.aguardaEntra();
    }

    public void mensagem(String msg) {
        baseIO.mensagem(null, msg);
    }

    public void mensagem(String titulo, String msg) {
        baseIO.mensagem(titulo,msg);
    }

    public void mensagemDialogo(String msg) {
        // Uses the fixed title Mensagem.
        baseIO.mensagemDialogo("Mensagem", msg);
    }

    public void mensagemDialogo(String titulo, String msg) {
        baseIO.mensagemDialogo(titulo, msg);
    }

    public void alertaDialogo(String msg) {
        baseIO.alertaDialogo(msg);
    }

    public void msgErro(String msg, boolean mostraDialogo) {
        baseIO.msgErro(msg, mostraDialogo);
    }

    public void msgErro(String titulo, String msg, boolean mostraDialogo){
        baseIO.msgErro(titulo, msg, mostraDialogo);
    }

    public void msgErro(String msg) {
        baseIO.msgErro(msg);
    }

    public void msgErro(String titulo, String msg){
        baseIO.msgErro(titulo, msg);
    }

    /**
     * Yes/no form; the varargs overload below returns the 1-based index of the chosen option
     * instead.
     */
    public boolean confirma(String msg) {
        return baseIO.confirma(msg);
    }

    /**
     * Exibe uma caixa de dialogo perguntando ao usuário para selecionar uma das opções
     *
     * @param msg Mensagem a ser exibida
     * @param textos Opções para o usuário
     * @return index da opção selecionada começando de 1 até a a quantidade da opções
     */
    public int confirma(String msg, String... textos) {
        return baseIO.confirma(msg, textos);
    }

    public Boolean confirmaCanc(String msg) {
        return baseIO.confirmaCanc(msg);
    }

    public Dado solicitaMultiDado(String titulo, String msg) {
        return baseIO.solicitaMultiDado(titulo, msg);
    }

    public Dado solicitaMultiDado(String titulo, String msg, TipoDado tipoDado) {
        return baseIO.solicitaMultiDado(titulo, msg, tipoDado);
    }

    public Dado solicitaDado(String msg, TipoDado tipoDado, List<DispositivoEntrada> disps, String valorPadrao, int timeout) {
        return baseIO.solicitaDado(msg, tipoDado, disps, valorPadrao, timeout);
    }

    public Dado solicitaDado(String msg, TipoDado tipoDado, List<DispositivoEntrada> disps, String valorPadrao) {
        return baseIO.solicitaDado(msg, tipoDado, disps, valorPadrao);
    }

    public Dado solicitaDado(String msg, TipoDado tipoDado, String valorPadrao) {
        return baseIO.solicitaDado(msg, tipoDado, valorPadrao);
    }

    public Dado solicitaDado(String msg, TipoDado tipoDado, List<DispositivoEntrada> disps) {
        return baseIO.solicitaDado(msg, tipoDado, disps);
    }

    public String solicitaTexto(String msg, List<DispositivoEntrada> disps) {
        return baseIO.solicitaTexto(msg, disps, null);
    }

    public String solicitaTexto(String msg, List<DispositivoEntrada> disps, String valorPadrao) {
        return baseIO.solicitaTexto(msg, disps, valorPadrao);
    }

    public String solicitaTexto(String msg, TipoDado tipoDado, String valorPadrao) {
        return baseIO.solicitaTexto(msg, tipoDado, null, valorPadrao);
    }

    public String solicitaTexto(String msg, TipoDado tipoDado, List<DispositivoEntrada> disps, String valorPadrao) {
        return baseIO.solicitaTexto(msg, tipoDado, disps, valorPadrao);
    }

    public Double solicitaNumero(String msg, List<DispositivoEntrada> disps) {
        return baseIO.solicitaNumero(msg, disps);
    }

    public Double solicitaNumero(String msg, Double valorPadrao) {
        return baseIO.solicitaNumero(msg, valorPadrao);
    }

    public Integer solicitaInteiro(String msg, List<DispositivoEntrada> disps, Integer valorPadrao) {
        return baseIO.solicitaInteiro(msg, disps, valorPadrao);
    }

    public Integer solicitaInteiro(String msg, Integer valorPadrao) {
        return baseIO.solicitaInteiro(msg, valorPadrao);
    }

    public Integer solicitaInteiro(String msg) {
        return baseIO.solicitaInteiro(msg);
    }

    public Long solicitaLong(String msg) {
        return baseIO.solicitaLong(msg);
    }

    public Double solicitaMoeda(String msg, List<DispositivoEntrada> disps, Double valorPadrao) {
        return baseIO.solicitaMoeda(msg, disps, valorPadrao);
    }

    public Double solicitaMoeda(String msg, Double valorPadrao) {
        return baseIO.solicitaMoeda(msg, valorPadrao);
    }

    public Double solicitaMoeda(String msg) {
        return baseIO.solicitaMoeda(msg);
    }

    public Integer solicitaOpcao(String msg, List<Tuple2<Integer,String>> opcoes, Integer fontSize, String header) {
        // The other three solicitaOpcao overloads funnel into this one with null for the arguments
        // they do not take; only msg, opcoes and fontSize reach baseIO.
        return baseIO.solicitaOpcao(msg, opcoes, fontSize);
    }

    public Integer solicitaOpcao(String msg, List<Tuple2<Integer,String>> opcoes) {
        return solicitaOpcao(msg, opcoes, null, null);
    }

    public Integer solicitaOpcao(String msg, List<Tuple2<Integer,String>> opcoes, Integer fontSize) {
        return solicitaOpcao(msg, opcoes, fontSize, null);
    }
    public Integer solicitaOpcao(String msg, List<Tuple2<Integer,String>> opcoes, String titulo) {
        return solicitaOpcao(msg, opcoes, null, titulo);
    }

    public Dado solicitaMultiOpcaoDado(String msg, List<Tuple2<Integer,String>> opcoes) {
        return baseIO.solicitaMultiOpcaoDado(msg, opcoes, null, null);
    }

    public Dado solicitaMultiOpcaoDado(String msg, List<Tuple2<Integer,String>> opcoes, String header, String footer)  {
        return baseIO.solicitaMultiOpcaoDado(msg, opcoes, header, footer);
    }

    public Dado solicitaOpcaoDado(String msg, List<Tuple2<Integer,String>> opcoes, Integer fontSize, String header) {
        return baseIO.solicitaOpcaoDado(msg, opcoes, fontSize, header);
    }

    public Dado solicitaOpcaoDado(String msg, List<Tuple2<Integer,String>> opcoes, Integer fontSize, String header, boolean manterAberto) {
        return baseIO.solicitaOpcaoDado(msg, opcoes, fontSize, header, manterAberto);
    }

    public Dado solicitaOpcaoDado(String msg, List<Tuple2<Integer,String>> opcoes) {
        return baseIO.solicitaOpcaoDado(msg, opcoes, null, null);
    }

    public Dado solicitaOpcaoDado(String msg, List<Tuple2<Integer,String>> opcoes, Integer fontSize) {
        return baseIO.solicitaOpcaoDado(msg, opcoes, fontSize, null);
    }

    public Dado solicitaOpcaoDado(String msg, List<Tuple2<Integer,String>> opcoes, String header, boolean manterAberto) {
        return baseIO.solicitaOpcaoDado(msg, opcoes, null, header, manterAberto);
    }

    public Dado solicitaOpcaoDado(String msg, List<Tuple2<Integer,String>> opcoes, String header) {
        return baseIO.solicitaOpcaoDado(msg, opcoes, null, header, false);
    }

    public Integer solicitaOpcaoLista(String msg, List<String> lista) {
        return  baseIO.solicitaOpcaoLista(msg, lista);
    }

    public Operacao solicitaOperacaoLista(Collection<Operacao> lista) {
        return baseIO.solicitaOperacaoLista(lista);
    }

    public Operacao solicitaOperacaoStatusAtual() {
        return baseIO.solicitaOperacaoStatusAtual();
    }

    public Integer solicitaCupomVerde() {
        return baseIO.solicitaCupomVerde();
    }

    public CrmRespostaMensageriaBotoes solicitaMensagemInterativa(CrmMensageriaResposta crmRespostaMensagem) {
        return baseIO.solicitaMensagemInterativa(crmRespostaMensagem);
    }

    /**
     * Reads a credential for the given user and returns that user's stored password when it checks
     * out, or null on Esc, on a missing biometric reader with no keyboard, or on a zero token
     * config. Accepted devices come from the operator or authorizer config. Invalid tokens,
     * biometrics and passwords show an error and ask again inside the loop, so only a success, a
     * cancel or a config problem leaves the method.
     */
    public String solicitaSenha(UsuarioTipo tipoUsuario, Usuario usuario) {
        String tiposEntrada = "";
        if (tipoUsuario.equals(UsuarioTipo.OPERADOR)) {
            tiposEntrada = ConfigService.getInstance().asString(Configs.GER_TIPO_IDENTIFICACAO_OPERADOR);
        } else {
            tiposEntrada = ConfigService.getInstance().asString(Configs.GER_TIPO_IDENTIFICACAO_AUTORIZADOR);
        }
        // The config holds comma-separated device codes, e.g. 1,3, each turned into a
        // DispositivoEntrada by fromCodigo; a non-numeric part makes Integer.parseInt throw
        // NumberFormatException.
        List<DispositivoEntrada> dispositivosEntrada = new ArrayList<>();
        if (!StringUtil.nullOrEmpty(tiposEntrada)) {
            for (String itemTipo : tiposEntrada.split(",")) {
                dispositivosEntrada.add(DispositivoEntrada.fromCodigo(Integer.parseInt(itemTipo)));
            }
        }

        String senha = null;
        String texto = "";
        DaldanorBiometria biometria = pdvDaldanor.getDaldanorBiometria();
        DaldanorLeitor leitor = pdvDaldanor.getLeitor();

        boolean identTeclado = true;
        boolean identBiometria = true;
        boolean identLeitor = true;
        boolean identToken = true;
        // No configured devices falls back to a plain keyboard password: identTeclado stays true
        // and the other three flags are switched off.
        if (dispositivosEntrada.isEmpty()) {
            texto = "Informe a senha do " + tipoUsuario.getDescricao();
            identBiometria = false;
            identLeitor = false;
            identToken = false;
        } else {
            // forAndFind returns the first non-null lambda result, so each flag is true exactly
            // when that device code appears in the list; the same pattern follows for keyboard,
            // reader and token.
            identBiometria = Utils.forAndFind(dispositivosEntrada, disp -> {
                if (disp.equals(DispositivoEntrada.BIOMETRIA)) {
                    return disp;
                }
                return null;
            }) != null;
            // Biometrics configured but no biometric device on the PDV is treated as not
            // configured.
            if (identBiometria) {
                if (biometria == null) {
                    identBiometria = false;
                }
            }

            identTeclado = Utils.forAndFind(dispositivosEntrada, disp -> {
                if (disp.equals(DispositivoEntrada.TECLADO)) {
                    return disp;
                }
                return null;
            }) != null;

            identLeitor = Utils.forAndFind(dispositivosEntrada, disp -> {
                if (disp.equals(DispositivoEntrada.LEITOR)) {
                    return disp;
                }
                return null;
            }) != null;

            identToken = Utils.forAndFind(dispositivosEntrada, disp -> {
                if (disp.equals(DispositivoEntrada.TOKEN)) {
                    return disp;
                }
                return null;
            }) != null;

            // Token mode overrides the others and asks only for the token. Otherwise the prompt
            // joins the enabled options with " ou ", e.g. keyboard plus reader gives "Informe a
            // senha do <tipo> ou Passe o cartão no leitor".
            if (identToken) {
                texto += "Informe o TOKEN gerado";
            } else {
                if (identTeclado) {
                    texto += "Informe a senha do " + tipoUsuario.getDescricao();
                }
                if (identLeitor) {
                    if (!texto.trim().isEmpty()) {
                        texto += " ou ";
                    }
                    texto += "Passe o cartão no leitor";
                }
                if (identBiometria) {
                    if (!texto.trim().isEmpty()) {
                        texto += " ou ";
                    }
                    texto += "Coloque o dedo no leitor";
                }
            }

            // Reached only when the list held codes none of which is keyboard, reader, usable
            // biometrics or token.
            if (!identTeclado && !identLeitor && !identBiometria && !identToken) {
                throw new UserException("Configuração entrada de senha não encontrada");
            }
        }

        Dado dado;
        boolean temBiometria = biometria != null;
        while (true) {
            dado = null;
            // Tokens are typed, so only the keyboard is offered even when other devices are
            // configured.
            if (identToken) {
                dado = solicitaDado(texto, TipoDado.SENHA, Arrays.asList(DispositivoEntrada.TECLADO));
            } else {
                if (temBiometria) {
                    // Capture starts before the read so a finger on the reader can answer the same
                    // prompt. A load error falls back to the keyboard when it is allowed,
                    // otherwise the method aborts with null.
                    biometria.capturaBiometria();
                    if (biometria.isErroCarregar() && identTeclado) {
                        msgErro("Leitor biometrico não encontrado, informar a senha no teclado");
                    }
                    if (biometria.isErroCarregar() && !identTeclado) {
                        msgErro("Leitor biometrico não encontrado, não é possível informar a senha");
                        return null;
                    }
                }
                // A blocked card reader is unblocked only for this read and blocked again in
                // finally, so the reader ends in its previous state even if the prompt throws.
                boolean utilizaLeitor = identLeitor && leitor != null;
                boolean leitorBloqueadoAntes = false;
                try {
                    if (utilizaLeitor) {
                        leitorBloqueadoAntes = leitor.isBloqueado();
                        if (leitorBloqueadoAntes) {
                            leitor.desbloqueiaLeitor();
                        }
                    }

                    // With the keyboard allowed the prompt goes through solicitaDado; reader or
                    // biometrics alone uses leEntrada with the same device list.
                    if (identTeclado) {
                        dado = solicitaDado(texto, TipoDado.SENHA, dispositivosEntrada);
                    } else {
                        dado = leEntrada(texto, TipoDado.SENHA, dispositivosEntrada);
                    }
                } finally {
                    //estado original do leitor após a leitura dos dados
                    if (utilizaLeitor && leitorBloqueadoAntes) {
                        leitor.bloqueiaLeitor();
                    }
                }
            }

            // Esc stops a running biometric capture and shows the reader's last message, if any,
            // before returning null.
            if (dado.isEsc()) {
                if (temBiometria && !biometria.isErroCarregar()) {
                    biometria.cancelaCaptura();
                    String m = biometria.getMsgRetorno();
                    if (!StringUtil.nullOrEmpty(m)) {
                        msgErro(m);
                    }
                }
                return null;
            }


            // Validar a senha digitada através do cartão de identificação
            if (DispositivoEntrada.LEITOR.equals(dado.dispositivo) && dado.asString().length() == 13 && dado.asString().toUpperCase().contains("D")) {
                // Reader input of 13 characters containing a D is treated as a badge: characters
                // 6-10 hold the user code and 2-4 the store code. For example D1999000123D0 gives
                // store digits 999 and user digits 00123, both parsed with Utils.parseInt. A
                // matching user code is accepted for store 999 or for any store linked to the
                // user; otherwise the read falls through to the password check below.
                int codigoUsuarioCracha = Utils.parseInt(dado.asString().substring(6,11));
                int codigoLojaCracha = Utils.parseInt(dado.asString().substring(2,5));
                // loja 999 no crachá vale para qualquer loja
                if (codigoUsuarioCracha == usuario.getCodigo() && codigoLojaCracha == 999) {
                    // Returning the stored password makes a badge login look the same to callers
                    // as a correctly typed password.
                    return usuario.getSenha();
                }
                // a loja do crachá está entre as lojas do usuário?
                else if (codigoUsuarioCracha == usuario.getCodigo()) {
                    for (UsuarioLoja lojaUsuario : usuario.getLojas()) {
                        if (lojaUsuario.getLoja().getCodigo() == codigoLojaCracha) {
                            return usuario.getSenha();
                        }
                    }
                }
            }

            //validação TOKEN
            if (identToken) {
                // Both the digit count and the expiry must be non-zero configs; a zero aborts with
                // an error instead of asking again.
                int digitos = configService.asInt(Configs.GER_TOKEN_DIGITOS);
                if (digitos == 0) {
                    msgErro("Config <" + Configs.GER_TOKEN_DIGITOS.getDescricao() + "> deve ser maior que zero");
                    return null;
                }
                int expiracao = configService.asInt(Configs.GER_TOKEN_EXPIRACAO);
                if (expiracao == 0) {
                    msgErro("Config <" + Configs.GER_TOKEN_EXPIRACAO.getDescricao() + "> deve ser maior que zero");
                    return null;
                }
                // The user's stored password is the CustomTOTP secret; the typed value must equal
                // the currently generated code exactly, and a mismatch asks again via continue.
                CustomTOTP totp = new CustomTOTP(usuario.getSenha(), expiracao, digitos);
                String token = dado.asString();
                String tokenAtual = totp.generate();
                if (!token.equals(tokenAtual)) {
                    msgErro("Token inválido");
                    continue;
                } else {
                    senha = usuario.getSenha();
                }
            } else {
                // A biometric read needs a stored template: it is deserialized and compared with
                // the captured sample by biometria.validaLeitura. A failed match asks again, while
                // a missing template aborts with null.
                if (dado.dispositivo.equals(DispositivoEntrada.BIOMETRIA)) {
                    if (usuario.getBiometria() == null) {
                        msgErro("Validação apenas por biometria e o Operador / Autorizador sem biometria cadastra." +
                                "Para cadastrar habilitar a configuração de entrada por teclado ou informar um Operador / Autorizador com biometria cadastrada");
                        return null;
                    } else {
                        DaldanorBiometriaRetorno biometriaUsuario = (DaldanorBiometriaRetorno) Utils.deserialize(usuario.getBiometria());
                        DaldanorBiometriaRetorno biometriaLeitura = (DaldanorBiometriaRetorno) dado.valor;
                        if (biometria.validaLeitura(biometriaUsuario, biometriaLeitura)) {
                            senha = usuario.getSenha();
                        } else {
                            msgErro("Biometria inválida");
                            continue;
                        }
                    }
                } else {
                    // Keyboard input, and reader input not accepted as a badge, is checked by
                    // operacoesController.senhaValida; the biometric capture is cancelled on both
                    // outcomes so the reader stops waiting, and a wrong password asks again.
                    senha = dado.asString();
                    if (operacoesController.senhaValida(usuario, senha)) {
                        if (biometria != null && !biometria.isErroCarregar()) {
                            biometria.cancelaCaptura();
                        }
                    } else {
                        if (biometria != null && !biometria.isErroCarregar()) {
                            biometria.cancelaCaptura();
                        }
                        msgErro("Senha inválida");
                        continue;
                    }
                }
            }
            break;
        }
        return senha;
    }

    /**
     * Keyboard only, plus the PIN pad when TEF is active and uses one; Esc returns null, otherwise
     * the typed text.
     */
    public String solicitaSenhaCliente() {
        Dado pct = null;
        List<DispositivoEntrada> disps = Arrays.asList(DispositivoEntrada.TECLADO);
        DaldanorTefService daldanorTef = DaldanorTefService.getInstance();
        if (daldanorTef.temTef() && daldanorTef.utilizaPinpad()) {
            disps = Arrays.asList(DispositivoEntrada.TECLADO, DispositivoEntrada.PIN_PAD);
        }
        pct = solicitaDado("Digite a senha do cliente", TipoDado.SENHA, disps);
        if (pct.isEsc()) {
            return null;
        } else {
            return pct.asString();
        }
    }

    /**
     * Expects a non-empty word, e.g. operador becomes Operador; an empty string would make
     * charAt(0) throw.
     */
    private static String capitalize(String palavra) {
        return Character.toUpperCase(palavra.charAt(0)) + palavra.substring(1);
    }

    /**
     * Identifies a user by numeric code and runs the account checks: found, active, allowed on the
     * PDV, access not expired and linked to this store. Each failure shows a message and returns
     * null. With pedeSenha, the user is returned only when solicitaSenha returns non-null.
     */
    public Usuario solicitaUsuario(UsuarioTipo tipoUsuario, boolean pedeSenha) {
        List<DispositivoEntrada> dispositivosEntrada = new ArrayList<>();
        String usuarioDescricao = tipoUsuario.getDescricao();
        String tipoOpcoesDispositivo = "";
        String msg = "Informe o " + usuarioDescricao;
        String msgLeitor = "Passe o cartão no leitor";
        boolean identificaTeclado = false;
        boolean temLeitor = false;

        display(msg);
        if (tipoUsuario.equals(UsuarioTipo.AUTORIZADOR)) {
            tipoOpcoesDispositivo = configService.asString(Configs.GER_IDENTIFICACAO_TECLADO_AUTORIZADOR);
        } else {
            tipoOpcoesDispositivo = configService.asString(Configs.GER_IDENTIFICACAO_TECLADO_OPERADOR);
        }

        // The config is a comma-separated list of device codes; any code other than the keyboard
        // counts as a reader. With no config, only the reader is offered.
        if (!StringUtil.nullOrEmpty(tipoOpcoesDispositivo)) {
            for (String itemTipoDispositivo: tipoOpcoesDispositivo.split(",")) {
                DispositivoEntrada dispositivoEntrada = DispositivoEntrada.fromCodigo(Integer.parseInt(itemTipoDispositivo));
                if (dispositivoEntrada == DispositivoEntrada.TECLADO) {
                    identificaTeclado = true;
                } else {
                    temLeitor = true;
                }
                dispositivosEntrada.add(dispositivoEntrada);
            }
        } else {
            dispositivosEntrada.add(DispositivoEntrada.LEITOR);
        }

        Dado dado;
        DaldanorLeitor leitor = pdvDaldanor.getLeitor();
        // Reader handling matches solicitaSenha: unblocked only for this read and blocked again in
        // finally if it was blocked before.
        boolean utilizaLeitor = temLeitor && leitor != null;
        boolean leitorBloqueadoAntes = false;
        try {
            // desbloqueia o leitor
            if (utilizaLeitor) {
                leitorBloqueadoAntes = leitor.isBloqueado();
                if (leitorBloqueadoAntes) {
                    leitor.desbloqueiaLeitor();
                }
            }
            // entrada por teclado (e pelo leitor, se houver)
            if (identificaTeclado) {
                // With the keyboard the prompt becomes "Informe o <tipo> ou Passe o cartão no
                // leitor" when a reader is usable; without the keyboard only the reader message is
                // shown.
                msg += utilizaLeitor ? " ou " + msgLeitor : "";
                dado = solicitaDado(msg, TipoDado.INTEIRO, dispositivosEntrada);
            } else {
                // solicita somente entrada por leitor
                msg = msgLeitor;
                dado = leEntrada(msg, TipoDado.INTEIRO, dispositivosEntrada);
            }
        } finally {
            //estado original do leitor após a leitura dos dados
            if (utilizaLeitor && leitorBloqueadoAntes) {
                leitor.bloqueiaLeitor();
            }
        }

        // entrada cancelada
        if (dado.isEsc()) {
            return null;
        }

        //dado inválido
        if (dado.valor.toString().isEmpty()) {
            return null;
        }
        // The entered value is cast to String and parsed as the user code; non-numeric text throws
        // NumberFormatException.
        Integer codigo = Integer.valueOf((String) dado.valor);
        if (codigo == null) {
            return null;
        }
        Usuario usuario = usuarioDao.findKey(codigo);
        if (usuario == null) {
            msgErro(capitalize(usuarioDescricao) + " não encontrado");
            return null;
        }
        if (!usuario.isAtivo()) {
            msgErro(capitalize(usuarioDescricao) + " não está ativo");
            return null;
        }
        if (!usuario.isUtilizaPdv()) {
            msgErro(capitalize(usuarioDescricao) + " não liberado acesso ao pdv");
            return null;
        }

        Date dataExpiracaoAcessoUsuario = usuario.getDataExpiracaoAcesso();
        // Access counts as expired once the expiry instant is before the current moment, so an
        // expiry stored at a day's midnight is already expired later that day.
        if (dataExpiracaoAcessoUsuario != null && dataExpiracaoAcessoUsuario.before(new Date())) {
            msgErro(capitalize(usuarioDescricao) + " com validade expirada");
            return null;
        }

        List<UsuarioLoja> lojas = usuario.getLojas();
        // An empty store list means no store restriction; otherwise this PDV's store code must be
        // among the user's stores.
        if (!lojas.isEmpty()) {
            boolean permitidoAcesso = false;
            for (UsuarioLoja item : lojas) {
                if (item.getLoja().getCodigo() == pdvDaldanor.getCodigoLoja()) {
                    permitidoAcesso = true;
                    break;
                }
            }
            if (!permitidoAcesso) {
                msgErro(capitalize(usuarioDescricao) + " não está liberado para uso na Loja " + pdvDaldanor.getCodigoLoja());
                return null;
            }
        }

        if (pedeSenha) {
            String senha = solicitaSenha(tipoUsuario, usuario);
            if (senha != null) {
                return usuario;
            }
        } else {
            return usuario;
        }

        return null;
    }

    public Usuario solicitaOperador() {
        return solicitaUsuario(UsuarioTipo.OPERADOR, true);
    }

    /**
     * Returns a user allowed to perform the operation: the session authorizer if permitted, the
     * active operator when GER_NAO_SOLICITA_AUTORIZADOR is on, the cashier is not closed and the
     * operator holds the permission, or else a prompted authorizer. SOLICITA_AUTORIZADOR_ANTES
     * fires first and SOLICITA_AUTORIZADOR_APOS fires in finally on every exit.
     */
    public Usuario solicitaAutorizador(Operacao liberacao) {
        notificaEvento(TipoEventoWorkFlow.SOLICITA_AUTORIZADOR_ANTES);
        try {
            if (!opPermitidas.operacaoValida(liberacao)) {
                msgErro("Operação não válida para o status atual");
            }
            if (autorizadorSessao != null && opPermitidas.operacaoPermitida(liberacao, autorizadorSessao)) {
                return autorizadorSessao;
            } else {
                boolean necessitaSolicitar = !configService.asBoolean(Configs.GER_NAO_SOLICITA_AUTORIZADOR);
                // Short-circuit order matters: operadorAtivo, which throws when no operator is
                // active, is reached only after the config and status checks pass.
                if (!necessitaSolicitar &&
                    !verificaStatus(PdvStatus.CAIXA_FECHADO) &&
                    opPermitidas.operacaoPermitida(liberacao, operadorAtivo())
                ) {
                    return operadorAtivo();
                } else {
                    // The prompted authorizer must pass the password check;
                    // IDENTIFICA_AUTORIZADOR_APOS fires for any identified user before the
                    // permission test, and a denied user gives an error and null. A null from the
                    // prompt is returned as is.
                    Usuario autorizador = solicitaUsuario(UsuarioTipo.AUTORIZADOR, true);
                    if (autorizador != null) {
                        notificaEvento(TipoEventoWorkFlow.IDENTIFICA_AUTORIZADOR_APOS, autorizador);
                    }
                    if (autorizador != null && !opPermitidas.operacaoPermitidaUsuario(liberacao, autorizador)) {
                        msgErro("Operação não autorizada: " + liberacao.getDescricao());
                    } else {
                        return autorizador;
                    }
                }
            }
        } finally {
            notificaEvento(TipoEventoWorkFlow.SOLICITA_AUTORIZADOR_APOS);
        }
        return null;
    }

    /**
     * Loops until a seller with VENDA_MERCADORIAS permission is identified, without asking a
     * password, or the prompt returns null.
     */
    public Usuario solicitaVendedor() {
        while (true) {
            Usuario vendedor = solicitaUsuario(UsuarioTipo.VENDEDOR, false);
            if (vendedor == null) {
                return null;
            }
            if (opPermitidas.operacaoPermitidaUsuario(Operacao.VENDA_MERCADORIAS, vendedor)) {
                return vendedor;
            } else {
                msgErro("Vendedor informado não é válido: " + vendedor.getCodigo());
            }
        }
    }

    public Finalizadora solicitaFinalizadora(FinalizadoraTipo... tipos) {
        return solicitaFinalizadora(null, tipos);
    }

    public Finalizadora solicitaFinalizadora(String titulo, FinalizadoraTipo... tipos) {
        // Answers only in totalizing, cash closing, operations entry, payment registration or cash
        // withdrawal; in any other status it returns null without prompting.
        if (!contemStatus(PdvStatus.TOTALIZANDO_CUPOM, PdvStatus.FECHANDO_CAIXA, PdvStatus.ENTRANDO_OPERACOES, PdvStatus.REGISTRANDO_FINALIZADORA, PdvStatus.SANGRIA_CAIXA))
            return null;
        Dado pct = solicitaFinalizadoraDado(titulo, tipos);
        if (pct == null) {
            // O usuário cancelou
            return null;
        }
        int codigo = pct.asInt();
        if (codigo == 0) {
            return null;
        }
        Finalizadora finalizadora = null;
        // When the PDV has its own payment list, the code must be in it and is reloaded through
        // the DAO; a code outside the list, or unknown to the DAO, reports "não cadastrada". With
        // no PDV list any stored code is accepted.
        if (!pdvDaldanor.getPdv().getFinalizadoras().isEmpty()) {
            for (PdvFinalizadora pdvFinalizadora : pdvDaldanor.getPdv().getFinalizadoras()) {
                if (pdvFinalizadora.getFinalizadora().getCodigo() == codigo) {
                    finalizadora = finalizadoraDao.findKey(pdvFinalizadora.getFinalizadora().getCodigo());
                    break;
                } else {
                    finalizadora = null;
                }
            }
        } else {
            finalizadora = finalizadoraDao.findKey(codigo);
        }

        if (finalizadora == null) {
            msgErro("Finalizadora não cadastrada: " + codigo);
            return null;
        }
        return finalizadora;
    }

    public Historico solicitaHistorico() {
        return solicitaHistorico(null);
    }

    /**
     * Same status gate as solicitaFinalizadora; the choices come from the PDV's history list, and
     * an empty list is an error.
     */
    public Historico solicitaHistorico(String titulo) {
        if (!contemStatus(PdvStatus.TOTALIZANDO_CUPOM, PdvStatus.FECHANDO_CAIXA, PdvStatus.ENTRANDO_OPERACOES, PdvStatus.REGISTRANDO_FINALIZADORA, PdvStatus.SANGRIA_CAIXA))
            return null;
        List<Historico> list = pdvDaldanor.getPdv().getHistoricos();
        if (list.isEmpty()) {
            msgErro("Não há nenhum histórico do tipo retirada cadastrado!");
            return null;
        }
        Dado pct = solicitaHistoricoDado(titulo, list);
        if (pct == null) {
            // O usuário cancelou
            return null;
        }
        int codigo = pct.asInt();
        if (codigo == 0) {
            return null;
        }
        Historico historico = historicoDao.findKey(codigo);
        if (historico == null) {
            msgErro("Histórico não cadastrado: " + codigo);
            return null;
        }
        return historico;
    }

    /**
     * The packet value may list several codes, e.g. 3,5,7: each is loaded, kept when allowed in
     * the current context, and offered as a list. A single code is returned directly via asInt.
     * Returns -1 on Esc and throws UserException when none of the listed codes is allowed.
     */
    protected int decodificaFinalizadora(Dado pct, FinalizadoraTipo... tipos) {
        String[] fins = pct.asString().split(",");
        if (fins.length <= 1)
            return pct.asInt();
        List<Tuple2<Integer, String>> opcoes = new ArrayList<>(fins.length);
        for (String f : fins) {
            String cod = f.trim();
            if (!cod.isEmpty()) {
                // Integer.valueOf throws on a non-numeric entry; an unknown code yields null and
                // is dropped by adicionaFinalizadoraLista.
                Finalizadora fin = finalizadoraDao.findKey(Integer.valueOf(cod));
                if (adicionaFinalizadoraLista(fin)) {
                    Tuple2<Integer, String> item = new Tuple2<>(fin.getCodigo(), fin.getCodigo() + " - " + fin.getDescricao());
                    opcoes.add(item);
                }
            }
        }
        DaldanorLogger.logDebugger(TagPdv.REGISTRANDO_FINALIZADORA, "Metodo = 'decodificaFinalizadora', antes solicitaOpcaoDado");
        if (opcoes.size() == 0) {
            throw new UserException(montaValidacaoFinTop(tipos));
        }
        pct = solicitaOpcaoDado("Finalizadora", opcoes);
        if (pct.isEsc()) {
            return -1;
        } else {
            return pct.asInt();
        }
    }

    /**
     * Filters by context: with an active sale only sale-enabled methods pass, otherwise in an
     * OutrasOperacoesController only receipt-enabled ones; in any other case everything passes.
     */
    private boolean adicionaFinalizadoraLista(Finalizadora fin) {
        if (fin == null) {
            return false;
        }

        boolean isVenda = pdvDaldanor.getPdvLocal().getVendaAtiva() != null;
        boolean isOutrasOperacoes = this instanceof OutrasOperacoesController;

        if (isVenda) {
            return fin.isLiberadaEmOperacoesVenda();
        }

        if (isOutrasOperacoes) {
            return fin.isLiberadaEmOperacoesRec();
        }

        return true;
    }

    /**
     * Permite selecionar a finalizadora por uma lista em tela, ou com uma entrada de inteiro.
     *
     * @param titulo        - Título seja tela ou mensagem
     * @param tipos - Os tipos das finalizadoras que serão exibidas
     * @return {@code Dado} - Com o inteiro da finalizadora
     */
    @SuppressWarnings("all")
    private Dado solicitaFinalizadoraDado(String titulo, FinalizadoraTipo... tipos) {
        DaldanorLogger.logDebugger(TagPdv.SOLICITA_FINALIZADORA, "Início da rotina de solicitação de finalizadora (BaseController.solicitaFinalizadoraDado)");
        Dado pct;
        // A list is shown when GER_DIALOGO_FINALIZADORA is on, or on a mobile PDV without touch
        // (&& binds tighter than ||); otherwise a code is read from the input.
        boolean exibeDialogo = configService.asBoolean(Configs.GER_DIALOGO_FINALIZADORA) || pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch();
        if (exibeDialogo) {
            List<PdvFinalizadora> pdvFinalizadoras = pdvDaldanor.getPdv().getFinalizadoras();
            List<Finalizadora> finalizadoras = new ArrayList<>();
            boolean temVendaAtiva = pdvDaldanor.getPdvLocal().getVendaAtiva() != null;
            boolean isOutrasOperacoes = this instanceof OutrasOperacoesController;

            // Lista todas as finalizadoras caso o PDV não possua finalizadoras específicas. Filtra de acordo com o tipo de operação.
            if (pdvFinalizadoras.isEmpty()) {
                // With no PDV-specific list, the query depends on context: sale methods, receipt
                // methods of the given types, or every record with id above zero ordered by code.
                FinalizadoraDao dao = Dao.getDao(FinalizadoraDao.class);
                if(temVendaAtiva){
                    finalizadoras = dao.listaFinalizadorasVenda();
                }else if(isOutrasOperacoes){
                    finalizadoras = dao.listaFinalizadorasRec(tipos);
                }else{
                    finalizadoras = dao.list("id > 0 order by codigo");
                }
            }
            // Lista somente as finalizadoras que estão cadastradas no PDV. Filtra de acordo com o status atual.
            else {
                for (PdvFinalizadora pdvFinalizadora : pdvFinalizadoras) {
                    Finalizadora finalizadora = pdvFinalizadora.getFinalizadora();
                    // With a PDV list, a method is shown if it is enabled for the active sale or
                    // for receipts in this controller, or unconditionally during cash withdrawal.
                    if (
                        temVendaAtiva && finalizadora.isLiberadaEmOperacoesVenda() ||
                        isOutrasOperacoes && finalizadora.isLiberadaEmOperacoesRec() ||
                        pdvDaldanor.contemStatus(PdvStatus.SANGRIA_CAIXA)
                    ) {
                        finalizadoras.add(finalizadora);
                    }
                }
            }

            List<Tuple2<Integer, String>> opcoes = new ArrayList<>(finalizadoras.size());
            for (Finalizadora oper : finalizadoras) {
                Tuple2<Integer, String> item = new Tuple2<>(oper.getCodigo(), oper.getCodigo() + " - " + oper.getDescricao());
                opcoes.add(item);
            }
            if (opcoes.size() == 0) {
                throw new UserException(montaValidacaoFinTop(tipos));
            }
            pct = solicitaOpcaoDado(titulo != null ? titulo : "Finalizadora", opcoes);
        } else {
            pct = leEntrada(titulo != null ? titulo : "Informe Finalizadora", TipoDado.INTEIRO);
            // A packet tagged REGISTRA_FINALIZADORA may carry a comma list of codes;
            // decodificaFinalizadora resolves it, and a result of -1 or 0 ends with null.
            if (pct.operacao == Operacao.REGISTRA_FINALIZADORA) {
                int codigo = decodificaFinalizadora(pct, tipos);
                if (codigo <= 0) {
                    return null;
                } else {
                    pct.valor = String.valueOf(codigo);
                }
            }
        }
        // Stored before the exit checks, so ultimoPacoteEntrada shows the Esc or function key even
        // when null is returned.
        ultimoPacoteEntrada = pct;
        // Esc during cash withdrawal returns null without any confirmation.
        if (pct.isEsc() && contemStatus(PdvStatus.SANGRIA_CAIXA)) {
            return null;
        }
        // Esc in totalizing, payment registration or operations entry ends at once; otherwise
        // pctSaidaOperacao asks for confirmation, and it is evaluated only when the first part is
        // false.
        if (pct.isEsc() && this.contemStatus(PdvStatus.TOTALIZANDO_CUPOM, PdvStatus.REGISTRANDO_FINALIZADORA, PdvStatus.ENTRANDO_OPERACOES) ||
            pctSaidaOperacao(pct, "Deseja cancelar o pagamento?")
        ){
            limpaDados();
            return null;
        }
        // Enter with no value ends without a choice.
        if( pct.isEntra() && (pct.valor == null || pct.valor.equals("")) ) return null;
        // An unconfirmed Esc or a function key asks again by recursion, adding one stack frame per
        // retry.
        if (pct.isEsc() || pct.operacao.equals(Operacao.FUNCAO)) return solicitaFinalizadoraDado(titulo, tipos);
        DaldanorLogger.logDebugger(TagPdv.SOLICITA_FINALIZADORA, "Fim da rotina de solicitação de finalizadora (BaseController.solicitaFinalizadoraDado)");
        return pct;
    }

    /**
     * Builds the no-options message, e.g. two types described A and B give "Nenhuma finalizadora
     * do tipo(s) A B encontrada para listar"; with no types the middle part is left out.
     */
    private String montaValidacaoFinTop(FinalizadoraTipo... tipos) {
        String msg = "Nenhuma finalizadora ";
        if (tipos != null && tipos.length > 0) {
            msg += "do tipo(s) ";
            for (FinalizadoraTipo tipo : tipos) {
                msg += tipo.getDescricao() + " ";
            }
        }
        msg += "encontrada para listar";
        return msg;
    }

    private Dado solicitaHistoricoDado(String titulo, List<Historico> list) {
        DaldanorLogger.logDebugger(TagPdv.SOLICITA_FINALIZADORA, "Início da rotina de solicitação de finalizadora (BaseController.solicitaHistoricoDado)");
        List<Tuple2<Integer, String>> opcoes = new ArrayList<>(list.size());
        for (Historico oper : list) {
            Tuple2<Integer, String> item = new Tuple2<>(oper.getCodigo(), oper.getCodigo() + " - " + oper.getDescricao());
            opcoes.add(item);
        }
        Dado pct = solicitaOpcaoDado(titulo != null ? titulo : "Histórico", opcoes);
        // Stored before the cash-withdrawal check, as in solicitaFinalizadoraDado; outside
        // withdrawal an Esc packet is passed back as is.
        ultimoPacoteEntrada = pct;
        if (pct.isEsc() && contemStatus(PdvStatus.SANGRIA_CAIXA)) {
            return null;
        }
        DaldanorLogger.logDebugger(TagPdv.SOLICITA_FINALIZADORA, "Fim da rotina de solicitação de finalizadora (BaseController.solicitaFinalizadoraDado)");
        return pct;
    }

    public TabelaPreco solicitaTabelaPreco() {
        // Suggests table 1; null from the prompt means cancel.
        Integer tabelaId = solicitaInteiro("Tabela de Preço", 1);
        if (tabelaId == null) {
            return null;
        }
        TabelaPreco tabela = tabelaPrecoDao.findKey(tabelaId);
        if (tabela == null) {
            msgErro("Tabela de preço inexistente: " + tabelaId);
            return null;
        }
        return tabela;
    }

    /**
     * Does not run the action here: it wraps it in an EXECUTA_ACAO packet and queues it on the
     * input stream, so it runs wherever that stream's consumer handles such packets.
     */
    public void executaNoFluxoPrincipal(Runnable acao) {
        Dado dado = new Dado();
        dado.operacao = Operacao.EXECUTA_ACAO;
        dado.valor = acao;
        pdvDaldanor.getEntradaDado().insereDado(dado);
    }

    @SuppressWarnings("all")
    protected void trataErro(Throwable e) {
        // AbortException is rethrown untouched and an inactivity timeout goes to
        // carrinhoController; everything else is logged and shown in a dialog.
        if (e instanceof AbortException) throw(AbortException)e;
        if (e instanceof AbortTimeoutException) {
            carrinhoController.trataTempoMaximoInatividade();
            return;
        }
        String msg = e.getMessage();
        // NumberFormatException messages from number parsing start with "For input string", so a
        // typed non-number shows a readable text instead.
        if (e.getMessage() != null && e.getMessage().contains("For input string")) {
            msg = "Este campo aceita apenas números";
        }
        if (msg == null) {
            msg = "Falha no processo, houve um erro interno.";
        }
        DaldanorLogger.error("Erro não tratado", e);
        msgErro(msg, true);
    }

    protected void adicionaStatus(PdvStatus status) {
        pdvDaldanor.adicionaStatus(status);
    }

    protected void removeStatus(PdvStatus status) {
        pdvDaldanor.removeStatus(status);
    }

    /**
     * Compares only the current status, while contemStatus checks whether the status is anywhere
     * in the PDV's set.
     */
    public boolean verificaStatus(PdvStatus status) {
        return pdvDaldanor.statusAtual() == status;
    }

    public boolean contemStatus(PdvStatus status) {
        return pdvDaldanor.contemStatus(status);
    }

    /**
     * True if any of the given statuses is present; false for an empty argument list.
     */
    public boolean contemStatus(PdvStatus... status) {
        for (PdvStatus s : status) {
            if (pdvDaldanor.contemStatus(s))
                return true;
        }
        return false;
    }

    public void setStatusCliente(String status) {
        pdvDaldanor.setStatusCliente(status);
    }

    public void setStatusCliente(TipoStatusCliente status) {
        pdvDaldanor.setStatusCliente(status.getDescricao());
    }

    public String getStatusCliente() {
        return pdvDaldanor.getStatusCliente();
    }

    public void reverteStatusCliente() {
        pdvDaldanor.reverteStatusCliente();
    }

    /**
     * Turns a FUNCAO packet into a packet carrying the chosen operation; other packets come back
     * unchanged. With no value the user is asked. A FUNCAO result is allowed in any status;
     * otherwise, when validarStatus is set, an operation invalid for the current status gives an
     * error and null.
     */
    protected Dado extraiOperacao(Dado pct, boolean validarStatus) {
        if (pct.operacao == Operacao.FUNCAO) {
            Dado ret = new Dado();
            if (pct.valor != null) {
                ret.operacao = Operacao.fromString(pct.asString());
                if (ret.operacao == null) {
                    // When the name lookup fails, the same value is read as an integer operation
                    // code.
                    ret.operacao = Operacao.fromCodigo(pct.asInt());
                }
            } else {
                ret.operacao = solicitaOperacao();

                // O usuário cancelou ou informou operação inválida.
                if (ret.operacao == null) {
                    return null;
                }
            }

            if (ret.operacao != null) {
                // A entrada pendente é permitida em qualquer status
                if (ret.operacao.equals(Operacao.FUNCAO)) {
                    return ret;
                }

                if (validarStatus && !Operacao.operacaoValida(ret.operacao, pdvDaldanor.statusAtual())) {
                    msgErro("Operação Inválida!");
                    return null;
                }
            }
            return ret;
        } else {
            return pct;
        }
    }

    /**
     * Asks for a function number until it maps to an operation or Esc is pressed; an unknown
     * number shows an error and the next read has no message.
     */
    protected Operacao solicitaOperacao() {
        Operacao ret;
        Dado pct = leEntrada("Função", TipoDado.INTEIRO);
        while (!pct.isEsc()) {
            ret = operacoesController.mapeiaOperacao(pct.asInt());
            if (ret != null) {
                return ret;
            } else {
                msgErro("Operação Inexistente: " + pct.asInt());
            }
            pct = leEntrada(TipoDado.INTEIRO);
        }
        return null;
    }

    protected boolean pctSaidaOperacao(Dado pct) {
        return pctSaidaOperacao(pct, "Deseja abandonar a operação corrente?");
    }

    /**
     * True only for Esc followed by a yes; any other packet, or a no, keeps the caller going.
     */
    protected boolean pctSaidaOperacao(Dado pct, String msg) {
        if (pct.isEsc()) {
            if (confirma(msg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stamps the current time at creation, not at persistence.
     */
    private Liberacao novaLiberacao(Operacao tipo, Usuario liberador) {
        Liberacao lib = new Liberacao();
        lib.setTipo(tipo);
        lib.setLiberador(liberador);
        lib.setDataHora(new Date());
        return lib;
    }

    public Liberacao novaLiberacao(Operacao tipo, Usuario liberador, Usuario operador, Pdv pdv, String complemento, Long referenciaId) {
        Liberacao l = novaLiberacao(tipo, liberador);
        l.setOperador(operador);
        l.setPdv(pdv);
        // A null reference leaves the Liberacao's own default in place.
        if (referenciaId != null) {
            l.setReferenciaId(referenciaId);
        }
        l.setComplemento(complemento);
        return l;
    }

    /**
     * Maps the chosen code back to its position in opcoes, e.g. codes 10, 20, 30 with 20 chosen
     * give 1; the comparison goes through Utils.ubx. Returns null on cancel or when no entry
     * matches.
     */
    public Integer solicitaOpcaoIndex(String msg, List<Tuple2<Integer, String>> opcoes) {
        Integer ret = solicitaOpcao(msg, opcoes);

        if (ret != null) {
            for (int i = 0; i < opcoes.size(); i++) {
                Tuple2<Integer, String> op = opcoes.get(i);
                if (Utils.ubx(op.a) == Utils.ubx(ret)) {
                    return i;
                }
            }
        }

        // variavel de retorno será nula se o usuário cancelou
        return null;
    }

    public Liberacao solicitaLiberacao(Operacao operacao) {
        return solicitaLiberacao(operacao, null);
    }

    /**
     * Identifies an authorizer, then, for the operations in the switch and when no text was
     * passed, lets them pick a history of the matching type. The complemento is the operation
     * description, plus " - " and the text when given. Cancelling the authorizer or the history
     * list returns null. The Liberacao is only built here, not persisted.
     */
    public Liberacao solicitaLiberacao(Operacao operacao, String textoHitorico) {
        Usuario autorizador = solicitaAutorizador(operacao);
        if (autorizador == null) {
            return null;
        }

        Historico historico = null;
        HistoricoTipo ht = null;

        // Operations not listed keep ht null and get no history.
        switch (operacao) {
            case CANCELA_ITEM:
                ht = HistoricoTipo.CANCELAMENTO_ITEM;
                break;
            case CANCELA_VENDA:
                ht = HistoricoTipo.CANCELAMENTO_VENDA;
                break;
            case CANCELA_FINALIZADORA:
                ht = HistoricoTipo.CANCELAMENTO_FINALIZ;
                break;
            case DESCONTO_ITEM:
                ht = HistoricoTipo.DESCONTO_ITEM;
                break;
            case DESCONTO_TOTAL:
                ht = HistoricoTipo.DESCONTO_TOTAL;
                break;
            case DESCONTO_FINALIZADORA:
                ht = HistoricoTipo.DESCONTO_FINALIZ;
                break;
            case TROCA_TABELA_PRECO:
                ht = HistoricoTipo.TROCA_TABELA_PRECO;
                break;
            case RETIRADA_CAIXA:
                ht = HistoricoTipo.RETIRADA;
                break;
            case LIBERA_PDV:
                ht = HistoricoTipo.LIBERA_PDV;
                break;
        }

        if (ht != null && textoHitorico == null) {
            HistoricoDao hd = Dao.getDao(HistoricoDao.class);
            // Filters by the history type code inside the query string, ordered by code.
            List<Historico> historicos = hd.list("tipo = " + ht.getCodigo() + " order by codigo");
            List<Tuple2<Integer, String>> lista = new ArrayList<>(historicos.size());
            for (Historico h : historicos) {
                lista.add(new Tuple2(h.getCodigo(), h.getCodigo() + " - " + h.getDescricao()));
            }
            // With no history of that type the liberação is built without one.
            if (lista.size() > 0) {
                Integer idx = solicitaOpcaoIndex("Selecione um histórico", lista);
                if (idx == null) {
                    return null;
                }
                historico = historicos.get(idx);
            }
        }

        String formataTexto = textoHitorico == null ? operacao.getDescricao() : operacao.getDescricao() + " - " + textoHitorico;
        Liberacao ret = novaLiberacao(operacao, autorizador, pdvDaldanor.getPdvLocal().getOperadorAtivo(), pdvDaldanor.getPdv(), formataTexto, null);
        ret.setHistorico(historico);

        return ret;
    }

    public void persisteLiberacoes(Venda venda) {
        // Uses the sale id as the reference and the id of the sale's PDV.
        persisteLiberacoes(venda.getLiberacoes(), venda.getId().longValue(), venda.getPdv().getId().intValue());
    }

    public void persisteLiberacoes(List<Liberacao> liberacoes, long referenciaId, int pdvId) {
        // An empty list skips the DAO call.
        if (!liberacoes.isEmpty()) {
            liberacaoDao.persiteLiberacoes(liberacoes, referenciaId, pdvId);
        }
    }

    protected void persisteEnviaLiberacao(Liberacao liberacao) {
        // Inserted first so the record has its id, which keys the sync-queue entry built next.
        liberacaoDao.insert(liberacao);
        adicionarFilaSincronizacao(LogSincronizacaoTipo.SINC_LIBERACAO, liberacao.getId(), liberacao);
    }

    /**
     * Returns true when it attached the liberação the error asks for, so doRegistraFinalizadora
     * retries the insert; false ends the retry loop. Only the over-limit discount and over-limit
     * change messages are handled; a null message returns false and any other throws
     * ApplicationException.
     */
    protected boolean solicitaLiberacoesFinalizadora(FinalizadoraValor fv, MsgErro erro) {
        if (erro.getMensagem() == null) {
            return false;
        }

        switch (erro.getMensagem()) {
            case FINALIZADORA_DESCONTO_MAIOR_QUE_LIMITE: {
                Liberacao lib = solicitaLiberacao(Operacao.LIBERA_DESCONTO_FINALIZ_MAIOR_QUE_LIMITE);
                if (lib == null) {
                    return false;
                }
                fv.getLiberacoes().add(lib);
                break;
            }
            case TROCO_MAIOR_QUE_LIMITE: {
                Liberacao lib = solicitaLiberacao(Operacao.LIBERA_TROCO_MAIOR_QUE_LIMITE);
                if (lib == null) {
                    return false;
                }
                fv.getLiberacoes().add(lib);
                break;
            }
            default:
                throw new ApplicationException("Tipo de mensagem não mapeada: " + erro.getMensagem());
        }
        return true;
    }

    /**
     * Retorna se o pdv possui um teclado do modelo convencional.
     *
     * @return <b>true</b> se o teclado definido é convencional;<br/><b>false</b> se não possuir
     *         teclado convencional configurado.
     */
    protected boolean temTecladoConvencional() {
        DaldanorTeclado tc = pdvDaldanor.getTeclado();
        return tc != null && tc.getModeloTeclado() == Teclados.CONVENCIONAL;
    }

    /**
     * Menu with "Utilizar: <value>" first when a default exists, then type and search. The 0-based
     * answer is shifted by offset so the default maps to -1: with a default, picks 0, 1, 2 become
     * -1, 0, 1; without one, 0 and 1 stay as they are. Cancel yields an ESC packet; a search with
     * no pick yields ENTRA with an empty value.
     */
    private Dado solicitaClienteDoc(FinalizadoraDoc doc, String valorPadrao) {
        List<String> lista = new ArrayList<>();
        int offset = 0;
        // Busca caso tenha valor padrão como caso queira utilizar um cpf presente na venda
        if (!StringUtil.nullOrEmpty(valorPadrao)) {
            offset = 1;
            lista.add("Utilizar: " + valorPadrao);
        }
        lista.add("Digitar cliente");
        lista.add("Pesquisar cliente");
        Integer ret = solicitaOpcaoLista("Tipo entrada cliente", lista);
        Dado dado = new Dado();
        dado.operacao = Operacao.ENTRA;
        dado.valor = "";
        if (ret == null) {
            dado.operacao = Operacao.ESC;
            return dado;
        }
        TipoDado tipoDado = doc.getTipo().getTipoDado();
        int resp = ret - offset;
        if (resp == -1) {
            dado.valor = valorPadrao;
            return dado;
        }
        if (resp == 0) {
            return solicitaDado(doc.getDescricao()+":", tipoDado, doc.getDispositivos());
        }
        if (resp == 1) {
            Cliente cli = solicitaClienteConsulta();
            if (cli != null) {
                // CPF/CNPJ documents take the customer's document, other types the customer code.
                if (tipoDado.isCpfOuCnpj()) {
                    dado.valor = cli.getCpfCnpj();
                } else {
                    dado.valor = cli.getCodigo();
                }
            }
        }
        return dado;
    }

    /**
     * Resolves date defaults into an unmasked date: "hoje" in any case gives today, and a value
     * starting with +, such as +5, is parsed with Utils.parseInt and that many days are added to
     * today. Other values are returned unchanged.
     */
    private static String compilaValorPadraoData(String valor) {
        if (valor == null) {
            return null;
        }
        if (valor.equalsIgnoreCase("hoje")) {
            return DateUtils.dateToStr(DateUtils.today(), DateUtils.FormatsDate.DATE_NO_MASK);
        } else if (valor.startsWith("+")) {
            int dias = Utils.parseInt(valor);
            Date data = DateUtils.addDays(DateUtils.today(), dias);
            return DateUtils.dateToStr(data, DateUtils.FormatsDate.DATE_NO_MASK);
        }
        return valor;
    }

    /**
     * Solicita os documentos e preenche o objeto <code>FinalizadoraValor</code> com os dados solicitados.
     */
    protected boolean solicitaDocumentos(FinalizadoraValor finalizadoraValor) {
        // Loads the documents configured for the payment method and asks each in turn, repeating
        // the same one until validaValorDoc accepts it. Esc at any document returns false and
        // leaves the payment's document list untouched; on success the collected list replaces the
        // payment's documents.
        List<FinalizadoraDoc> docs = Dao.getDao(FinalizadoraDocDao.class).list("finalizadoraid = " + finalizadoraValor.getFinalizadora().getId());
        if (docs != null) {
            List<FinalizadoraValorDoc> documentos = new ArrayList<>();
            for (FinalizadoraDoc doc : docs) {
                doc.getDispositivosEntrada();
                TipoDado tipoDado = doc.getTipo().getTipoDado();
                String valorPadrao = doc.getValorPadrao();
                if (tipoDado == TipoDado.DATA) {
                    valorPadrao = compilaValorPadraoData(valorPadrao);
                }
                // With NFP_APROVEITAR_CPF on, CPF/CNPJ and customer-identifier documents default
                // to the sale's customer document, or to the sale's CPF/CNPJ when that is null.
                if (configService.asBoolean(Configs.NFP_APROVEITAR_CPF) && (tipoDado.isCpfOuCnpj() || doc.isIdentificadorCliente())) {
                    Venda venda = finalizadoraValor.getVenda();
                    // Caso possua venda, preenche o campo com o cliente
                    if (venda != null) {
                        valorPadrao = venda.getCpfCnpjCliente();
                        // Se for nulo, chama a função para pegar o possível valor do CPF na nota
                        if (valorPadrao == null) {
                            valorPadrao = venda.getCpfCnpj();
                        }
                    }
                }
                boolean desabilitaOpcoes = configService.asBoolean(Configs.GER_DESABILITA_OPCOES_DOC_CLIENTE);
                while (true) {
                    Dado pct = null;
                    // Rotina de identificando cliente.
                    if (doc.isIdentificadorCliente() && temTecladoConvencional() && !desabilitaOpcoes) {
                        // Customer identifiers get the type/search menu only on a conventional
                        // keyboard and when GER_DESABILITA_OPCOES_DOC_CLIENTE is off; other
                        // documents use the option list when one is configured, else a typed
                        // value.
                        pct = solicitaClienteDoc(doc, valorPadrao);
                    } else {
                        pct = StringUtil.nullOrEmpty(doc.getOpcoes()) ? solicitaDado(doc.getDescricao() + ":", tipoDado, doc.getDispositivos(), valorPadrao) : solicitaOpcoesFinalizadoraDoc(doc);
                    }
                    if (pct.isEsc()) {
                        return false;
                    }
                    FinalizadoraValorDoc fdv = new FinalizadoraValorDoc();
                    fdv.setFinalizadoraValor(finalizadoraValor);
                    fdv.setDocTipo(doc.getTipo());
                    fdv.setIdentificadorCliente(doc.isIdentificadorCliente());
                    fdv.setNomeCampoIntegracao(doc.getNomeCampoIntegracao());
                    // Tratar valor caso seja monetário
                    if (tipoDado == TipoDado.MOEDA) {
                        // Money values are stored as the text of asMoney, so validaValorDoc later
                        // parses them as a number.
                        fdv.setValor(String.valueOf(pct.asMoney()));
                    } else {
                        fdv.setValor(pct.asString());
                    }
                    // The stored text, not the raw packet, is validated, so the check matches what
                    // is persisted; an error shows its message and the loop asks the same document
                    // again.
                    MsgErro erro = validaValorDoc(doc, fdv.getValor());
                    if (erro == null) {
                        documentos.add(fdv);
                        break;
                    } else {
                        msgErro(erro.toString());
                    }
                }
            }
            finalizadoraValor.setDocumentos(documentos);
        }
        return true;
    }

    /**
     * Carrega as opções da finalizadora para a seleção do usuário.
     */
    private Dado solicitaOpcoesFinalizadoraDoc(FinalizadoraDoc doc) {
        // Shows each option's description (b) and returns its code (a); the 0-based index from
        // solicitaOpcaoLista picks the entry, and cancel yields an ESC packet.
        List<String> novaLista = new ArrayList<>();
        List<Tuple2<String, String>> opcoes = doc.getListaOpcoes();
        for (Tuple2<String, String> descricao : opcoes) {
            novaLista.add(descricao.b);
        }
        Integer ret = solicitaOpcaoLista("Lista de Opções", novaLista);
        Dado dado = new Dado();
        if (ret == null) {
            dado.operacao = Operacao.ESC;
            return dado;
        }
        dado.valor = opcoes.get(ret).a;
        return dado;
    }

    /**
     * Valida se o valor digitado no documento é um valor válido visto o tipo de dados do mesmo.
     */
    @SuppressWarnings("EmptyCatchBlock")
    protected MsgErro validaValorDoc(FinalizadoraDoc doc, String valor) {
        // Returns null when the value fits the document, or an MsgErro describing the failure. The
        // value is trimmed first; an empty value is accepted for optional documents and refused
        // for mandatory ones.
        valor = valor.trim();
        if (valor.isEmpty() && !doc.isObrigatorio()) {
            return null;
        }
        if (valor.isEmpty() && (doc.isObrigatorio() || doc.isIdentificadorCliente())) {
            return new MsgErro("Valor obrigatório para: " + doc.getDescricao());
        }
        switch (doc.getTipo()) {
            case QUALQUER:
            case TEF_BIN:
            case TEF_NSU:
            case TEF_REDE:
            case TEF_BANDEIRA:
                // Length is enforced only when a size above zero is configured, e.g. size 6
                // refuses 1234567.
                if (doc.getTamanho() > 0 && valor.length() > doc.getTamanho()) {
                    return new MsgErro("Valor maior que configurado para: " + doc.getDescricao() + "\nTamanho configurado: " + doc.getTamanho());
                }
            break;
            case NUMERO:
            case PARCELAS:
            case MOEDA:
                // Non-numeric text makes the BigDecimal constructor throw NumberFormatException.
                // Bounds are inclusive: with minimum 10, 9.99 fails and 10.00 passes, since
                // compareTo ignores scale.
                BigDecimal num = new BigDecimal(valor);
                String valorLimite = doc.getValorMinimo();
                if (valorLimite != null && !valorLimite.trim().isEmpty()) {
                    BigDecimal minimo = new BigDecimal(valorLimite);
                    if (num.compareTo(minimo) == -1) {
                        return new MsgErro("Valor menor que configurado para: " + doc.getDescricao() + "\nTamanho Mínimo configurado: " + doc.getValorMinimo());
                    }
                }
                valorLimite = doc.getValorMaximo();
                if (valorLimite != null && !valorLimite.trim().isEmpty()) {
                    BigDecimal maximo = new BigDecimal(valorLimite);
                    if (num.compareTo(maximo) == 1) {
                        return new MsgErro("Valor maior que configurado para: " + doc.getDescricao() + "\nTamanho Máximo configurado: " + doc.getValorMaximo());
                    }
                }
            break;
            case DATA:
                // Date-like, identity and bank types delegate to the TiposUtl validators; types
                // without a case pass unchecked.
                if (!TiposUtl.validaDiaMesAno(valor)) {
                    return new MsgErro("Data inválida para: " + doc.getDescricao());
                }
            break;
            case DIA_MES:
                if (!TiposUtl.validaDiaMes(valor)) {
                    return new MsgErro("Data inválida para: " + doc.getDescricao());
                }
            break;
            case MES_ANO:
                if (!TiposUtl.validaMesAno(valor)) {
                    return new MsgErro("Data inválida para: " + doc.getDescricao());
                }
            break;
            case CPF:
            case CPF_CHEQUE:
                if (!TiposUtl.validaCpf(valor)) {
                    return new MsgErro("CPF inválido");
                }
            break;
            case CNPJ:
                if (!TiposUtl.validaCnpj(valor)) {
                    return new MsgErro("CNPJ inválido");
                }
            break;
            case CPF_CNPJ:
                if (!TiposUtl.validaCpfCnpj(valor)) {
                    return new MsgErro("CPF/CNPJ inválido");
                }
            break;
            case MODULO10:
                if (!TiposUtl.validaModulo10(valor)) {
                    return new MsgErro("Módulo 10 inválido para: " + doc.getDescricao());
                }
            break;
            case MODULO11:
                if (!TiposUtl.validaModulo11(valor)) {
                    return new MsgErro("Módulo 11 inválido para: " + doc.getDescricao());
                }
            break;
            case CODIGO_BARRAS:
                if (!TiposUtl.validaCodigoBarras(valor)) {
                    return new MsgErro("GTIN inválido para: " + doc.getDescricao());
                }
            break;
            case BANCO:
                if (!TiposUtl.validaBanco(valor)) {
                    return new MsgErro("Banco inválido");
                }
            break;
            case AGENCIA:
                if (!TiposUtl.validaAgencia(valor)) {
                    return new MsgErro("Agência inválida");
                }
            break;
            case CONTA:
                if (!TiposUtl.validaConta(valor)) {
                    return new MsgErro("Conta inválida");
                }
            break;
            case NUMERO_CHEQUE:
                if (!TiposUtl.validaNumeroCheque(valor)) {
                    return new MsgErro("Número cheque inválido");
                }
            break;
            case CMC7:
                if (!TiposUtl.validaCMC7(valor)) {
                    return new MsgErro("CMC7 inválido");
                }
            break;
            case ADM_CARTAO:
                if (!TiposUtl.validaAdmCartao(valor)) {
                    return new MsgErro("ADM inválida");
                }
            break;
            case VENCIMENTO:
                if (!TiposUtl.validaDataVencimento(valor)) {
                    return new MsgErro("Data de Vencimento Inválida");
                }
            break;
        }
        return null;
    }

    protected void opPermitida(Operacao operacao, Usuario autorizador) {
        if (autorizador == null && operadorLiberado(operacao)) {
            autorizador = operadorAtivo();
        }
    }

    protected void opValida(Operacao operacao) {
        // Throws instead of returning a flag, so callers such as insereFinalizadora stop before
        // changing anything.
        if (!opPermitidas.operacaoValida(operacao)) {
            throw new UserException("Operação não é válida para o status atual!");
        }
    }

    protected boolean operadorLiberado(Operacao operacao) {
        return opPermitidas.operacaoPermitida(operacao, operadorAtivo());
    }

    protected Usuario operadorAtivo() {
        // Throws ApplicationException when no operator is logged in, so every caller of
        // operadorAtivo or operadorLiberado needs an active operator.
        Usuario operador = pdvDaldanor.getPdvLocal().getOperadorAtivo();
        if (operador == null) {
            throw new ApplicationException("Não existe operador ativo para a operação.");
        }
        return operador;
    }

    public void adicionarFilaSincronizacao(LogSincronizacaoTipo tipo, long idReferencia, Object objeto) {
        // One queue entry per type, reference id and PDV: an existing entry is left as is, so a
        // later call with a changed object does not update its stored content. The object is
        // serialized to JSON bytes with DaldanorGson in the default charset. Sending is triggered
        // on every call, even when nothing was inserted.
        LogSincronizacao log = logSincDao.findByAttributes("tipo", tipo.getCodigo(), "idReferencia", idReferencia, "pdvId", pdvDaldanor.getPdv().getId());
        if (log == null) {
            log = new LogSincronizacao();
            log.setPdv(pdvDaldanor.getPdv());
            log.setIdReferencia(idReferencia);
            log.setTipo(tipo);
            log.setDataHora(new Date());
            log.setConteudo(DaldanorGson.getGson().toJson(objeto).getBytes());
            logSincDao.insert(log);
        }
        DaldanorSincronizacao.getInstance().enviarFilaServidor();
    }

    public void setUltimoPacoteEntrada(Dado ultimoPacoteEntrada) {
        this.ultimoPacoteEntrada = ultimoPacoteEntrada;
    }

    protected boolean notificaEvento(TipoEventoWorkFlow evento) {
        // The returned flag matters: insereFinalizadora treats false from
        // REGISTRO_FINALIZADORA_ANTES as a stop.
        return workFlowController.notificaEvento(evento);
    }

    public boolean notificaEvento(TipoEventoWorkFlow evento, Object valorInformado) {
        return workFlowController.notificaEvento(evento, valorInformado);
    }

    /**
     * Pre-checks a payment method: its authorizing module must have the matching service
     * configured, it must be sale-enabled for a sale, and for other operations it must be
     * receipt-enabled unless in cash withdrawal, while closing the cash, or for a payment-method
     * swap. Each failure shows a message and returns false.
     */
    private boolean validaFinalizadora(Finalizadora finalizadora, Venda venda, OutrasOperacoes outras) {
        ModuloAutorizador ma = finalizadora.getModuloAutorizador();
        if (ma != null) {
            switch (ma) {
                case RETAG:
                    if (!workFlowController.isTemRetag()) {
                        msgErro("Faltando configurar o serviço RETAG");
                        return false;
                    }
                    break;
                case CRM:
                    if (!workFlowController.isTemCRM()) {
                        msgErro("Faltando configurar o serviço CRM");
                        return false;
                    }
                    break;
            }
        }
        if (venda != null && !finalizadora.isLiberadaEmOperacoesVenda()) {
            msgErro("Finalizadora não liberada para venda");
            return false;
        }
        if (
            !modoSangria() &&
            !pdvDaldanor.contemStatus(PdvStatus.FECHANDO_CAIXA) &&
            outras != null &&
            outras.getTipo() != OutrasOperacoesTipo.TROCA_FINALIZADORA_CUPOM &&
            !finalizadora.isLiberadaEmOperacoesRec()
        ) {
            msgErro("Finalizadora não liberada para recebimento");
            return false;
        }
        return true;
    }

    protected FinalizadoraValor doRegistraFinalizadora(Finalizadora finalizadora, Venda venda, OutrasOperacoes outras) {
        return doRegistraFinalizadora(finalizadora, venda, outras, null);
    }

    /**
     * Full payment registration. Licence, method, 24-hour and PDV checks run first, then BIN
     * promotions, contra-vale, the method's discount, the amount, the partial-payment rules and
     * the documents, and finally the insert loop. Returns the registered payment or null on
     * refusal or cancel. A valorPadrao at or below zero comes from internal calls such as the
     * change registration and skips the contra-vale and discount steps.
     */
    @SuppressWarnings("all")
    protected FinalizadoraValor doRegistraFinalizadora(Finalizadora finalizadora, Venda venda, OutrasOperacoes outras, Double valorPadrao) {
        if (qtdeLicencaExcedida()) {
            return null;
        }

        if (!validaFinalizadora(finalizadora, venda, outras)) {
            return null;
        }

        if (!pdvDaldanor.contemStatus(PdvStatus.FECHANDO_CAIXA) && !valida24Horas()) {
            return null;
        }

        // Throws UserException when the PDV has its own list and this method is not in it.
        validaFinalizadoraPdv(finalizadora);

        boolean descontoBin = false;
        // BIN promotions are evaluated only for sales; the result later forbids a partial amount
        // in bloqueiaDesconto.
        if (venda != null) {
            descontoBin = validaFinalizadoraTefParaPromoBins(finalizadora, venda);
        }

        ContraVale contraVale = null;
        // Contra-vale is consulted unless a non-positive default was given; a found contra-vale
        // replaces the default with its value, and a false flag aborts.
        if (valorPadrao == null || valorPadrao > 0) {
            Tuple2<Boolean, ContraVale> cv = ContraValeService.getInstance().registraContraValeAutenticado(finalizadora, venda, outras);
            if (!cv.a) {
                return null;
            }
            contraVale = cv.b;
            if (contraVale != null) {
                valorPadrao = contraVale.getValor();
            }
        }

        // verifica se a venda já possui pagamento
        boolean pgtParcial = false;
        // pgtParcial is true once the sale has any amount paid. The method's discount is skipped
        // when there is a partial payment and the method allows partial payments, or when the
        // default is not positive; otherwise false from aplicaTipoDesconto aborts. Example: a
        // change contra-vale registered with default -20 skips it.
        if(venda != null)
            pgtParcial = venda.getValorPago() != 0;

        // O tipo de desconto da finalizadora só é aplicado quando não há pagamento parcial permitido nem valor padrão não positivo
        if(!((pgtParcial && finalizadora.isPerPagParcialDescTabelaPreco())
                || (valorPadrao != null && !(valorPadrao > 0)))
                && !aplicaTipoDesconto(venda, finalizadora.getTipoDesconto(), finalizadora.getTipoDescontoValue())) {
            return null;
        }

        boolean permiteSomenteUmaFinalizadora = configService.asBoolean(Configs.PER_SOMENTE_UMA_FIN_VENDA);

        Double valor = new Double(0.0);

        // With PER_SOMENTE_UMA_FIN_VENDA on, a sale payment that is not cashback takes the whole
        // remaining value without asking.
        if (permiteSomenteUmaFinalizadora && outras == null && !finalizadora.isCashback()) {
            valor = venda.getValorRestante();
        } else if (valorPadrao == null) {
            // Suggested amount: the sale's remaining value when the method suggests it, else the
            // other operation's remaining value, else none; a zero or negative suggestion is
            // passed as null so no default is shown.
            double valorRestante = venda != null && finalizadora.isSugereValor() ? venda.getValorRestante() : outras != null ? outras.getValorRestante() : 0.0;
            if (!pdvDaldanor.isSelfCheckout()) {
                valor = solicitaMoeda(finalizadora.getDescricao() + ":", valorRestante > 0 ? valorRestante : null);
            } else {
                // Self-checkout first asks whether to pay the whole sale; a yes with a sale skips
                // the amount prompt.
                if(confirma("Pagamento total da compra?") && venda != null)
                    valor = venda.getValorRestante();
                else
                    valor = solicitaMoeda(finalizadora.getDescricao() + ":", valorRestante > 0 ? valorRestante : null );
            }
            // Null or a non-positive amount counts as cancel.
            if (valor == null || valor <= 0) {
                // O usuário cancelou
                return null;
            }
        } else {
            valor = valorPadrao;
        }

        if (finalizadora.getTipo() == FinalizadoraTipo.TROCO_PIX) {
            // Troco Pix needs an amount above the sale's net value, e.g. 60 against 50 leaves 10
            // of change, while 50 against 50 is refused.
            boolean validaTroco = valor > venda.getValorLiquido();
            if (!validaTroco) {
                msgErro("Necessário que tenha valor de troco para Finalizadora do tipo Troco Pix");
                return null;
            }
        }

        double valorRestante = 0;
        FinalizadoraValor fv = FinalizadoraValor.newFinalizadoraValor();

        if (venda != null) {
            fv.setVenda(venda);
            valorRestante = venda.getValorRestante();
        } else {
            fv.setOutrasOperacoes(outras);
            valorRestante = outras.getValorRestante();
        }
        // Checked against the remaining value captured before this payment is added.
        if (bloqueiaDesconto(finalizadora, venda, valor, valorRestante, descontoBin)) {
            return null;
        }

        fv.setFinalizadora(finalizadora);
        fv.setValor(valor);

        if (!solicitaDocumentos(fv)) {
            return null;
        }

        // Runs after solicitaDocumentos because that call replaces the document list, which would
        // drop contra-vale documents added earlier.
        registraDocumentosContraVale(contraVale, fv);

        // Only sale payments go through the credit plan check; false aborts.
        if (fv.getVenda() != null && !PlanoCrediarioService.getInstance().verificaPlano(fv)) {
            return null;
        }
        ContraValeService.getInstance().geraContraValeAutenticado(fv);
        MsgErro erro;
        // An insert error is shown and, if solicitaLiberacoesFinalizadora obtains the liberação it
        // needs, the insert is retried with it attached; otherwise the method returns null.
        do {
            erro = insereFinalizadora(fv);
            if (erro == null) {
                return fv;
            }
            msgErro(erro.toString());
        } while (solicitaLiberacoesFinalizadora(fv, erro));
        return null;
    }

    /**
     * Offers active BIN promotions before the first payment of a card method. It applies the sale
     * promotions in BIN mode and, if that lowered the value, lets the user choose a card brand;
     * promotions of brands not chosen are cleared from the sale. Returns true only when a positive
     * brand id was chosen.
     */
    private boolean validaFinalizadoraTefParaPromoBins(Finalizadora finalizadora, Venda venda){
        // A sale that already has open payments, or a non-card method, gets no BIN promotion.
        if (venda != null && venda.getFinalizadorasAbertas().size() > 0) {
            return false;
        }
        if (!finalizadora.isCartao()) {
            return false;
        }
        PromocaoService promoService = PromocaoService.getInstance();
        Integer aplicaBandeira = 0;
        if (promoService.temPromoBinsAtivas()) {
            try {
                promoService.setAplicaBinTotalizacao(true);
                promoService.aplicaPromocaoVenda(venda);
                // The pack discount measures the promotion effect: net 90 with pack discount 10
                // gives 100 without it, so brands are offered.
                double valorSemDesconto = venda.getValorLiquido() + venda.getDescontoItemPack();
                double valorComDesconto = venda.getValorLiquido();
                if (valorSemDesconto > valorComDesconto) {
                    List<Tuple2<Integer, String>> opcoes = new ArrayList<>();
                    for(Tuple2<Bandeira, Double> bandeiras : PromocaoService.getInstance().getListaBadeiras().values()){
                        String descBandeira = bandeiras.a.getDescricao();
                        String valor = MathUtil.formataValorMonetario(bandeiras.b);
                        // Each line pads the brand description by 53 minus the combined length of
                        // description and formatted value, so the values line up on the right.
                        opcoes.add(new Tuple2(bandeiras.a.getId(), StringUtil.concatenaEspacoString(descBandeira, (53 - (descBandeira.length() + valor.length())), true) + valor));
                    }
                    if (opcoes.size() > 1) {
                        // Repeats until a brand is chosen or the user confirms continuing without
                        // one.
                        while (aplicaBandeira == null || aplicaBandeira == 0) {
                            aplicaBandeira = solicitaOpcao("Promoções ativas para as bandeiras ", opcoes);
                            if ((aplicaBandeira == null || aplicaBandeira == 0) && confirma("Não foi selecionado nenhuma opção, deseja continuar?")) {
                                break;
                            }
                        }
                    } else {
                        Tuple2<Integer, String> item = opcoes.get(0);
                        // A single brand is just confirmed: yes selects its id, no gives null.
                        aplicaBandeira = confirma("Promoção ativa para a bandeira " + item.b + ", deseja continuar?") ? item.a : null;
                    }
                    // null clears every brand's promotion, a chosen id keeps only that brand's,
                    // and 0 (continued without choosing in the list) clears none.
                    if (aplicaBandeira == null || aplicaBandeira > 0) {
                        for(Tuple2<Bandeira, Double> bandeiras : PromocaoService.getInstance().getListaBadeiras().values()){
                            if ((aplicaBandeira == null) || !(aplicaBandeira.equals(bandeiras.a.getId()))) {
                                promoService.limpaPromocaoMemoria(venda, bandeiras.a.getId());
                            }
                        }
                    }
                }
            } finally {
                // The screen refresh and the BIN flag reset run even when the promotion code
                // throws.
                Tela.get().atualizaVenda(venda);
                promoService.setAplicaBinTotalizacao(false);
            }
        }
        return aplicaBandeira != null && aplicaBandeira > 0 ;
    }

    /*
        Validação para os casos:
            - Finalizadora = Pagamento parcial;
            - A finalização TEF no primeiro passo da findalização[Só aceita como pagamento o valor total mesmo com o pagamento parcial ativo];
            - Finalizadora com tipo de desconto;
     */
    private boolean bloqueiaDesconto(Finalizadora finalizadora, Venda venda, Double valorPagamento,double valorRestante,boolean bin) {
        // Returns true only when a partial amount is refused for a method with a discount type or
        // a chosen BIN promotion; methods allowing partial payment skip that test. For those
        // methods, a first partial payment on a sale removes the payment-method discount and shows
        // the configured notice.
        boolean permitePagamentoParcial = finalizadora.isPerPagParcialDescTabelaPreco();
        boolean isDescontoBloqueado = !permitePagamentoParcial && bloqueiaValorTipoDesconto(finalizadora.getTipoDesconto(), valorPagamento, valorRestante, bin);

        if (isDescontoBloqueado) {
            return true;
        }

        if(venda == null) {
            return false;
        }

        boolean descontoRemovido = false;
        // When the other conditions hold, the first item without a price-table discount triggers
        // the removal once and ends the loop; if every item has one, nothing is removed.
        for (VendaItem item : venda.getItens()) {
            boolean itemTabelaPrecoAlterado = false;
            if (item.getDescontoTabelaPreco() > 0) {
                itemTabelaPrecoAlterado = true;
            }

            boolean removerDesconto = permitePagamentoParcial && !itemTabelaPrecoAlterado &&
                    venda.getValorPago() == 0 && valorPagamento < valorRestante;

            if (removerDesconto) {
                descontoRemovido = true;
                carrinhoController.removeDescontoAcrescimoFinalizadora();
                break;
            }
        }

        if (!StringUtil.nullOrEmpty(mensagemNaoPermiteDescontoValorParcial) && descontoRemovido) {
            alertaDialogo(mensagemNaoPermiteDescontoValorParcial);
        }

        return false;
    }

    private boolean validaPagamentoParcial(Venda venda) {
        if(venda.getValorPago() > 0) {
            msgErro("Não permitido pagamento parcial para esta forma de pagamento.");
            return false;
        }

        return true;
    }

    /**
     * No sale, no discount type or an empty value means nothing to apply. Any existing payment
     * refuses the discount with an error. TABELA_PRECO parses the value as a price table id;
     * PERCENTUAL takes that percentage of the sale's net value, e.g. 5 on 200.00 gives 10.00,
     * rounded to two decimals.
     */
    private boolean aplicaTipoDesconto(Venda venda, FinalizadoraTipoDesconto tipoDesconto, String valorTipoDesconto) {
        if (venda == null || tipoDesconto == null || StringUtil.nullOrEmpty(valorTipoDesconto)) {
            return true;
        }

        if (!validaPagamentoParcial(venda)) {
            return false;
        }

        if (tipoDesconto == FinalizadoraTipoDesconto.TABELA_PRECO) {
            int tabelaPrecoId = Integer.parseInt(valorTipoDesconto);
            carrinhoController.aplicaDescontoFinalizadoraTabela(tabelaPrecoId);
        }

        if (tipoDesconto == FinalizadoraTipoDesconto.PERCENTUAL) {
            double percFinalizadora = Double.parseDouble(valorTipoDesconto);
            double valorDesconto = MathUtil.round2(venda.getValorLiquido() * (percFinalizadora / 100d));
            VendaService.getInstance().setVendaDesconto(venda, valorDesconto, 0, false, TipoCompVendaItem.DESCONTOFINALIZADORA);
            tela.atualizaFinalizacao(venda);
        }

        return true;
    }

    private boolean bloqueiaValorTipoDesconto(FinalizadoraTipoDesconto tipoDesconto, double valorDigitado, double valorRestante, boolean descBin) {
        if ((tipoDesconto == null) && !descBin) {
            return false;
        }

        // Only a positive amount below the remaining value is partial: with 100 remaining, 60 is
        // refused while 100 or 120 pass.
        if((valorDigitado > 0) && (valorDigitado < valorRestante)) {
            msgErro("Não permitido pagamento parcial para esta forma de pagamento.");
            return true;
        }

        return false;
    }

    /**
     * Adds the contra-vale code as a document and, when it carries one, its CPF/CNPJ.
     */
    private void registraDocumentosContraVale(ContraVale contraVale, FinalizadoraValor finalizadoraValor) {
        if (contraVale != null) {
            FinalizadoraValorDoc doc = new FinalizadoraValorDoc();
            doc.setFinalizadoraValor(finalizadoraValor);
            doc.setDocTipo(FinalizadoraDocTipo.CONTRA_VALE_CODIGO);
            doc.setValor(String.valueOf(contraVale.getCodigo()));
            finalizadoraValor.getDocumentos().add(doc);

            if (contraVale.getCpfCnpj() != null) {
                doc = new FinalizadoraValorDoc();
                doc.setFinalizadoraValor(finalizadoraValor);
                doc.setDocTipo(FinalizadoraDocTipo.CONTRA_VALE_CPF_CNPJ);
                doc.setValor(contraVale.getCpfCnpj());
                finalizadoraValor.getDocumentos().add(doc);
            }
        }
    }

    /**
     * Runs the TEF transaction for a TEF-enabled method and records its result on the payment;
     * canceladoTef tells insereFinalizadora whether the user cancelled. On a non-cancel error the
     * method returns after a message, and a connection error also cancels the sale and blocks the
     * PDV.
     */
    protected void registraTransacoesTef(Finalizadora finalizadora, FinalizadoraValor fv) {
        canceladoTef = false;
        if (finalizadora.isUtilizaTEF()) {
            Venda vd = fv.getVenda();
            OutrasOperacoes oo = fv.getOutrasOperacoes();

            if (vd != null) {
                Date data = LocalDateTime.now().toDate();

                // A sale or operation dated on another day with no TEF payment yet is re-dated to
                // now before the transaction.
                if (!DateUtils.sameDateIgnoreTime(vd.getDataHora(), data) && !vd.temPagtoTEF()) {
                    vd.setDataHora(data);
                }
            } else {
                Date data = LocalDateTime.now().toDate();

                if (!DateUtils.sameDateIgnoreTime(oo.getDataHora(), data) && !oo.temPagtoTEF()) {
                    oo.setDataHora(data);
                }
            }

            DaldanorTefService tefService = DaldanorTefService.getInstance();
            if (tefService.temTef()) {
                DaldanorInfoTEF infoTEF = tefService.executaTransacao(fv);

                // A null result ends here with canceladoTef still false and no response documents
                // added.
                if (infoTEF == null) {
                    return;
                }
                canceladoTef = infoTEF.isCancelado();
                if (infoTEF.getErro() != null && !infoTEF.isCancelado()) {
                    // temErroConexao decides between aborting the sale with a PDV block and only
                    // showing the TEF error.
                    if (tefService.temErroConexao()) {
                        msgErro("Ocorreu uma falha com o sistema de pagamento.\nSua compra foi cancelada. Desculpe o transtorno!");
                        carrinhoController.operCancelaVenda(false, "Cancelamento de venda automático, erro de conexão com a Fiserv(Sitef - Software express)");
                        pdvDaldanor.bloqueioPdv(PdvBloqueioTipo.TEF, "Bloqueio do pdv por erro de conexão com a Fiserv(Sitef - Software express)");
                    } else {
                        msgErro(infoTEF.getErro());
                    }
                    return;
                }

                canceladoTef = infoTEF.isCancelado();

                // Response fields become documents on the payment, then the sale or operation is
                // updated so its possible date change is saved.
                geraInfoRetornoTef(fv, infoTEF);

                if (vd != null) {
                    Dao.getDaoMov(VendaDao.class).update(vd);
                } else {
                    Dao.getDaoMov(OutrasOperacoesDao.class).update(oo);
                }
            }
        }
    }

    /**
     * Adds every field as a document, null values included; the service code only when positive,
     * the pending-support flag as 1 or 0, and the transaction time in unmasked English date-time
     * format.
     */
    protected void geraInfoRetornoTef(FinalizadoraValor fv, DaldanorInfoTEF infoTEF) {
        adicionaDoc(fv, FinalizadoraDocTipo.TEF_NSU, infoTEF.getNsu());
        adicionaDoc(fv, FinalizadoraDocTipo.TEF_NSU_HOST, infoTEF.getNsuHost());
        adicionaDoc(fv, FinalizadoraDocTipo.TEF_COD_AUT, infoTEF.getCodigoAutorizacao());
        adicionaDoc(fv, FinalizadoraDocTipo.TEF_BIN, infoTEF.getBin());
        adicionaDoc(fv, FinalizadoraDocTipo.TEF_REDE, infoTEF.getCodigoRede());
        adicionaDoc(fv, FinalizadoraDocTipo.TEF_BANDEIRA, infoTEF.getBandeira());
        adicionaDoc(fv, FinalizadoraDocTipo.TEF_CODIGO_BANDEIRA, infoTEF.getCodigoBandeira());
        adicionaDoc(fv, FinalizadoraDocTipo.TEF_COD_ESTABELECIMENTO, infoTEF.getCodigoEstabelecimento());
        adicionaDoc(fv, FinalizadoraDocTipo.PARCELAS, String.valueOf(infoTEF.getTotalParcelas()));
        adicionaDoc(fv, FinalizadoraDocTipo.TEF_CNPJ_CREDENCIADORA_NFCE, infoTEF.getCnpjCredenciadoraNFCE());
        adicionaDoc(fv, FinalizadoraDocTipo.TEF_BANDEIRA_NFCE, infoTEF.getBandeiraNFCe());
        adicionaDoc(fv, FinalizadoraDocTipo.TEF_COD_REDE_AUTORIZADORA_NFCE, infoTEF.getAutorizacaoNFCE());
        adicionaDoc(fv, FinalizadoraDocTipo.TEF_CODIGO_CREDENCIADORA_NFCE, infoTEF.getCodigoCredenciadoraNFCE());
        adicionaDoc(fv, FinalizadoraDocTipo.TEF_EMBOSSO, infoTEF.getEmbosso());
        adicionaDoc(fv, FinalizadoraDocTipo.TEF_VIA1, infoTEF.getVia1());
        adicionaDoc(fv, FinalizadoraDocTipo.TEF_VIA2, infoTEF.getVia2());
        adicionaDoc(fv, FinalizadoraDocTipo.TEF_DADOS_COMPLEMENTARES, infoTEF.getDadosComplementares());
        adicionaDoc(fv, FinalizadoraDocTipo.TEF_TXID, infoTEF.getCodAutEstendido());
        adicionaDoc(fv, FinalizadoraDocTipo.TEF_PENDENCIA, infoTEF.isSuportePencendia() ? "1" : "0");
        if (infoTEF.getServicoTef() > 0) {
            adicionaDoc(fv, FinalizadoraDocTipo.TEF_SERVICO, String.valueOf(infoTEF.getServicoTef()));
        }
        adicionaDoc(fv, FinalizadoraDocTipo.TEF_DATA_HORA_TRANSACAO, DateUtils.dateToStr(infoTEF.getDataHoraTransacao(), DateUtils.FormatsDate.DATE_TIME_ENGLISH_NO_MASK));
        adicionaDoc(fv, FinalizadoraDocTipo.TEF_MODALIDADE_PAGAMENTO, infoTEF.getModalidadePagamento());
        adicionaDoc(fv, FinalizadoraDocTipo.TEF_NSU_FEPAS, infoTEF.getNsuFepas());
    }

    /**
     * Validates and stores a payment on its sale or operation. A false
     * REGISTRO_FINALIZADORA_ANTES, a refused customer lookup or a TEF cancel returns null before
     * anything is stored. The payment is inserted first, then liberações, documents and parcels
     * keyed by its id. Paying off the remaining value closes the sale or operation unless change
     * is being registered.
     */
    @SuppressWarnings("all")
    protected MsgErro insereFinalizadora(FinalizadoraValor finalizadoraValor) {
        opValida(Operacao.REGISTRA_FINALIZADORA);
        MsgErro ret = validaFinalizadora(finalizadoraValor);
        if (ret != null) {
            return ret;
        }
        if (!notificaEvento(TipoEventoWorkFlow.REGISTRO_FINALIZADORA_ANTES, finalizadoraValor)) {
            return null;
        }

        if (finalizadoraValor.getFinalizadora().getModuloAutorizador() == ModuloAutorizador.CADASTRO) {
            if (!consultaCadastroClienteLocal(finalizadoraValor)) {
                return null;
            }
        }

        // For Troco Pix the change is split off so TEF charges only the net value, e.g. amount 60
        // with net 50 sets change 10 and value 50; the full 60 is restored after the TEF step.
        if( finalizadoraValor.getFinalizadora().getTipo() == FinalizadoraTipo.TROCO_PIX ) {
            finalizadoraValor.setValorTroco(finalizadoraValor.getValor() - finalizadoraValor.getVenda().getValorLiquido());
            finalizadoraValor.setValor(finalizadoraValor.getValor() - finalizadoraValor.getValorTroco());
        }

        // Na sangria não enfileira TEF
        if (!modoSangria() && !pdvDaldanor.contemStatus(PdvStatus.FECHANDO_CAIXA)) {
            // TEF is skipped during cash withdrawal and cash closing.
            registraTransacoesTef(finalizadoraValor.getFinalizadora(), finalizadoraValor);
        }

        if( finalizadoraValor.getFinalizadora().getTipo() == FinalizadoraTipo.TROCO_PIX ) {
            finalizadoraValor.setValor(finalizadoraValor.getValor() + finalizadoraValor.getValorTroco());
        }

        // Documents are validated after TEF so the response documents are already on the payment.
        ret = validaDocumentos(finalizadoraValor);
        if (ret != null) {
            return ret;
        }
        // Se selecionou N(Não), do TEF cancela
        if(canceladoTef){
            return null;
        }

        Venda vnd = finalizadoraValor.getVenda();
        OutrasOperacoes outrasOper = finalizadoraValor.getOutrasOperacoes();

        // Na sangria não tem TEF
        if (!modoSangria() && !pdvDaldanor.contemStatus(PdvStatus.FECHANDO_CAIXA) && finalizadoraValor.getFinalizadora().isUtilizaTEF() && !finalizadoraValor.isPago()) {
            // Outside withdrawal and closing, a TEF method must be paid once TEF has run;
            // otherwise UserException.
            throw new UserException("Não encontrado transação TEF.");
        }
        if (vnd != null) {
            // numItem is the list size after the add, so numbers stay unique after cancellations.
            vnd.getFinalizadoras().add(finalizadoraValor);
            // O valor numItem deve ser sempre atualizado com list.size porque caso houver cancelamento de finalizadoras
            // o campo não pode ficar duplicado e sim o tamanho da lista.
            finalizadoraValor.setNumItem(vnd.getFinalizadoras().size());
        } else {
            outrasOper.getFinalizadoras().add(finalizadoraValor);
            finalizadoraValor.setNumItem(outrasOper.getFinalizadoras().size());
        }

        // Inserted before its children so getId is set for the liberações, documents and parcels.
        finalizadoraValorDao.insert(finalizadoraValor);

        // Insere as liberações
        if (finalizadoraValor.getLiberacoes().size() > 0) {
            liberacaoDao.persiteLiberacoes(finalizadoraValor.getLiberacoes(), finalizadoraValor.getId(), vnd != null ? vnd.getPdv().getId().intValue() : outrasOper.getPdv().getId().intValue());
        }
        if (finalizadoraValor.getDocumentos().size() > 0) {
            for (FinalizadoraValorDoc fdv : finalizadoraValor.getDocumentos()) {
                fdv.setFinalizadoraValor(finalizadoraValor);
                finalizadoraValorDocDao.insert(fdv);
            }
        }
        if (finalizadoraValor.getParcelas().size() > 0) {
            for (FinalizadoraValorParcela p : finalizadoraValor.getParcelas()) {
                p.setFinalizadoraValorId(finalizadoraValor.getId());
                finalizadoraValorParcelaDao.insert(p);
            }
        }
        if (finalizadoraValor.getJurosAtrasado() > 0) {
            // Late interest becomes a sale surcharge referencing this payment's id.
            VendaService.getInstance().setVendaAcrescimo(vnd, finalizadoraValor.getJurosAtrasado(), 0, TipoCompVendaItem.ACRESCIMOFINALIZADORA, String.valueOf(finalizadoraValor.getId()), true);
        }

        // Não atualiza a tela durante a troca de finalizadora
        if(!contemStatus(PdvStatus.TROCANDO_FINALIZADORA)){
            // Screen and status updates are skipped during a payment-method swap; otherwise the
            // PDV moves from item registration to payment registration.
            Tela.get().atualizaFinalizacao(finalizadoraValor.getFinalizacao());
            pdvDaldanor.adicionaStatus(PdvStatus.REGISTRANDO_FINALIZADORA);
            pdvDaldanor.removeStatus(PdvStatus.REGISTRANDO_ITEM);
        }
        notificaEvento(TipoEventoWorkFlow.REGISTRO_FINALIZADORA_APOS, finalizadoraValor);

        // The TEF request file is removed on every insert that reaches this point.
        DaldanorTefService.getInstance().excluirArquivoRequest();
        if (vnd != null) {
            if (vnd.getValorRestante() <= 0 && !registrandoTroco) {
                carrinhoController.encerraVenda(null);
            }
        } else {
            if (outrasOper.getValorRestante() <= 0 && !registrandoTroco) {
                outrasOperacoesController.encerraOutrasOperacoes();
            }
        }
        return null;
    }

    /**
     * Checks the payment's documents against the configured ones. Without TEF, fewer values than
     * configured documents is an error. Values are paired with configurations by position, so
     * their order must match solicitaDocumentos. A failed value under TEF cancels the sale's card
     * transactions before returning the error.
     */
    private MsgErro validaDocumentos(FinalizadoraValor finalizadoraValor) {
        Finalizadora finalizadora = finalizadoraValor.getFinalizadora();
        List<FinalizadoraDoc> docs = finalizadora.getDocumentos();
        List<FinalizadoraValorDoc> docsVal = finalizadoraValor.getDocumentos();
        int numDocs = docs.size();
        TipoTEF tef = finalizadora.getTipoTEF();
        boolean isTef = tef != null && finalizadora.isUtilizaTEF() && DaldanorTefService.getInstance().temTef();
        if (isTef) {
            // TEF raises the expected count by 14; the count check itself applies only without
            // TEF.
            numDocs += 14;
        }
        if (!isTef && docsVal.size() != numDocs) {
            if (numDocs > docsVal.size()) {
                return new MsgErro("Número de documentos informados é diferente do esperado.");
            }
        }
        if (!docsVal.isEmpty()) {
            for (int i = 0; i < docs.size(); i++) {
                FinalizadoraDoc fd = docs.get(i);
                FinalizadoraValorDoc fdv = docsVal.get(i);
                MsgErro erro = validaValorDoc(fd, fdv.getValor());
                if (erro != null) {
                    if (isTef) {
                        cancelaTEF(finalizadoraValor.getVenda());
                    }
                    return erro;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private boolean consultaCadastroClienteLocal(FinalizadoraValor fv) {
        // The customer document is looked up first as a customer key, then as a CPF/CNPJ; a found
        // customer's trade name is shown.
        FinalizadoraValorDoc docCliente = fv.getDocCliente();
        if (docCliente == null) {
            msgErro("Cliente não informado");
            return false;
        }
        String cliente = docCliente.getValor();
        if (StringUtil.nullOrEmpty(cliente)) {
            msgErro("Cliente não informado");
            return false;
        }
        Cliente cli = clienteDao.findKey(cliente);
        if (cli == null) {
            cli = clienteDao.findByAttribute("cpfCnpj", cliente);
            if (cli == null) {
                msgErro("Cliente não encontrado");
                return false;
            }
        }
        mensagem(cli.getNomeFantasia());
        return true;
    }

    /**
     * Records change when payments exceed the net value and none is recorded yet; skipped while
     * closing the cash. Example: paid 120, net 100 gives change 20; an ordinary change method
     * stores 20 on the chosen payment, while a contra-vale change method registers a new payment
     * with default -20. No eligible payment throws EnvironmentException.
     */
    protected void atualizaTrocoUltimaFinalizadora(Finalizacao finalizacao) {
        if (pdvDaldanor.contemStatus(PdvStatus.FECHANDO_CAIXA)) {
            return;
        }
        if (finalizacao.getValorTroco() == 0 && finalizacao.getValorPago() > finalizacao.getValorLiquido()) {
            // Pega a última finalizadora que permite troco.
            FinalizadoraValor fvTroco = null;
            for (FinalizadoraValor fv : finalizacao.getFinalizadoras()) {
                if (!fv.isCancelado()) {
                    // The highest numItem wins, i.e. the last registered non-cancelled payment
                    // whose method has a change method.
                    if (fvTroco == null || fvTroco.getNumItem() < fv.getNumItem()) {
                        if (fv.getFinalizadora().getFinalizadoraTroco() != null) {
                            fvTroco = fv;
                        }
                    }
                }
            }
            if (fvTroco == null) {
                throw new EnvironmentException("A finalizadora(s) informada não aceita troco!");
            }
            double valorTroco = finalizacao.getValorPago() - finalizacao.getValorLiquido();
            // finalizadora de troco que não é contravale apenas registra o troco; contravale gera uma nova finalizadora
            if (fvTroco.getFinalizadora().getFinalizadoraTroco().getTipo() != FinalizadoraTipo.CONTRAVALE) {
                fvTroco.setValorTroco(valorTroco);
                Dao.getDaoMov(FinalizadoraValorDao.class).update(fvTroco);
                notificaEvento(TipoEventoWorkFlow.REGISTRO_TROCO, fvTroco);
            } else if(fvTroco.getFinalizadora().getFinalizadoraTroco().getTipo() == FinalizadoraTipo.CONTRAVALE){
                // The flag keeps insereFinalizadora from closing the sale again while the change
                // payment is inserted.
                registrandoTroco = true;
                doRegistraFinalizadora(fvTroco.getFinalizadora().getFinalizadoraTroco(),finalizacao instanceof Venda ? (Venda)finalizacao : null,finalizacao instanceof OutrasOperacoes ? (OutrasOperacoes) finalizacao : null, Double.valueOf(valorTroco *-1));
                registrandoTroco = false;
            }
        }
    }

    protected MsgErro validaFinalizadora(FinalizadoraValor finalizadoraValor) {
        return validaFinalizadora(finalizadoraValor, true);
    }

    /**
     * Returns an MsgErro for a rule breach or null. Full validation adds the change checks for a
     * payment not yet in the list and refuses further payments once change or a contra-vale
     * exists. Throws ApplicationException when the payment belongs to neither a sale nor an
     * operation.
     */
    protected MsgErro validaFinalizadora(FinalizadoraValor finalizadoraValor, boolean isValidacaCompleta) {
        Venda vnd = finalizadoraValor.getVenda();
        OutrasOperacoes outrasOper = finalizadoraValor.getOutrasOperacoes();
        if (vnd == null && outrasOper == null) {
            throw new ApplicationException("Finalizadora não está associada a uma venda ou recebimento.");
        }
        if (vnd != null) {
            int qtdeFinalizadoras = vnd.getFinalizadorasAbertas().size();
            // A sale takes at most 10 open payments; the 11th is refused.
            if (qtdeFinalizadoras >= 10) {
                return new MsgErro("Quantidade de finalizadoras atingida.");
            }
        }
        if (finalizadoraValor.getFinalizadora() == null) {
            return new MsgErro("A finalizadora precisa ser informada");
        }

        Finalizadora finalizadora = finalizadoraValor.getFinalizadora();
        double valorLiquido = finalizadoraValor.getValorLiquido();

        if (vnd != null) {
            String tabelas = finalizadora.getProibeParaTabelasPrecos();

            // Forbidden price tables are a comma list of codes; any sale item on one of them
            // refuses the method.
            if (!(tabelas == null || tabelas.isEmpty())) {
                for (VendaItem item : vnd.getItens()) {
                    if (bloqueioTabelaPreco(tabelas, item.getTabelaPreco().getCodigo())) {
                        return new MsgErro("Finalizadora não liberada para tabela de preço");
                    }
                }
            }
        }

        // Net value must be positive except in operations entry or for contra-vale, which the
        // change path registers with a negative value.
        if (!contemStatus(PdvStatus.ENTRANDO_OPERACOES) && valorLiquido <= 0.0D && finalizadoraValor.getFinalizadora().getTipo() != FinalizadoraTipo.CONTRAVALE) {
            return new MsgErro("Valor líquido da finalizadora deve ser maior que zero");
        }

        // A configured minimum applies only to sale payments with positive net value, e.g. minimum
        // 5 refuses 4.99; sale payments above 9999.99 are refused below.
        if( vnd != null && finalizadora.getValorMinimo() > 0 && valorLiquido > 0 && valorLiquido < finalizadora.getValorMinimo() )
            return new MsgErro("O valor mínimo para a finalizadora deve ser: "+MathUtil.formataValorMonetario(finalizadora.getValorMinimo()) );

        if( vnd != null && valorLiquido > 9999.99 )
            return new MsgErro("Valor maior que o permitido. ");

        boolean temDescontos = vnd != null ? vnd.temDescontos() : false;
        if(finalizadora.isBloqueiaEmCupomDesconto() && temDescontos)
            return new MsgErro("Finalizadora não permitida em cupom com desconto");

        if (!finalizadoraValor.isCancelado() && !modoSangria() && !pdvDaldanor.contemStatus(PdvStatus.FECHANDO_CAIXA) && isValidacaCompleta) {
            List<FinalizadoraValor> f = vnd != null ? vnd.getFinalizadoras() : outrasOper.getFinalizadoras();
            // Change checks apply only to a payment not yet in the list, outside withdrawal and
            // closing, with full validation.
            if (!f.contains(finalizadoraValor)) {
                double valorRestante = MathUtil.round2(vnd != null ? vnd.getValorRestante() : outrasOper.getValorRestante());
                // Change is rounded net value minus remaining minus late interest, e.g. remaining
                // 45.00, net 50.00 and interest 0 give 5.00.
                double troco = MathUtil.round2((finalizadoraValor.getValorLiquido() - valorRestante) - finalizadoraValor.getJurosAtrasado());
                if (troco > 0) {
                    if (finalizadora.getFinalizadoraTroco() == null) {
                        return new MsgErro("Finalizadora não aceita troco");
                    }
                    // Absolute cap of 300000 (3000 * 100). Above the method's own limit, change
                    // needs LIBERA_TROCO_MAIOR_QUE_LIMITE from the operator or an attached
                    // liberação, and the returned message lets solicitaLiberacoesFinalizadora
                    // request one.
                    double valorMaximoTroco = 3000 * 100;
                    if(troco > valorMaximoTroco){
                        return new MsgErro("Valor do troco maior que o permitido");
                    }
                    double maximoTroco = finalizadora.getValorMaximoTrocoSemLiberacao();
                    if (troco > maximoTroco && !temLiberacaoOperador(Operacao.LIBERA_TROCO_MAIOR_QUE_LIMITE,finalizadoraValor.getLiberacoes())) {
                        return new MsgErro(Mensagem.TROCO_MAIOR_QUE_LIMITE, Utl.formataMoeda(maximoTroco));
                    }
                }
            }
        }

        Finalizacao finalizacao = vnd != null ? vnd : outrasOper;
        // Once the sale or operation has change or a contra-vale, any further non-cancelled
        // payment is refused under full validation.
        if (!finalizadoraValor.isCancelado() && (finalizacao.getValorTroco() > 0 || finalizacao.temContravale()) && isValidacaCompleta) {
            return new MsgErro("O valor das finalizadoras já atingiu o total da venda!");
        }

        return null;
    }

    private void validaFinalizadoraPdv(Finalizadora finalizadora) {
        // Enforced only when the PDV has its own list; the code must appear there or UserException
        // is thrown.
        if (pdvDaldanor.getPdv().getFinalizadoras() != null && pdvDaldanor.getPdv().getFinalizadoras().size() > 0) {
            Finalizadora fin = null;
            for (PdvFinalizadora pdvFinalizadora : pdvDaldanor.getPdv().getFinalizadoras()) {
                if (pdvFinalizadora.getFinalizadora().getCodigo() == finalizadora.getCodigo()) {
                    fin = finalizadoraDao.findKey(pdvFinalizadora.getFinalizadora().getCodigo());
                    break;
                } else {
                    fin = null;
                }
            }

            if (fin == null) {
                throw new UserException("Finalizadora não configurada para este PDV");
            }
        }
    }

    /**
     * Creates the document and appends it to the payment's list; callers here ignore the return
     * value.
     */
    private FinalizadoraValorDoc adicionaDoc(FinalizadoraValor finalizadoraValor, FinalizadoraDocTipo tipo, String doc) {
        FinalizadoraValorDoc fdv = new FinalizadoraValorDoc();
        fdv.setFinalizadoraValor(finalizadoraValor);
        fdv.setDocTipo(tipo);
        fdv.setValor(doc);
        finalizadoraValor.getDocumentos().add(fdv);
        return fdv;
    }

    /**
     * Shows a processing message on self-checkout and mobile non-touch PDVs; pending items are
     * confirmed only when cancelling the transactions reports success.
     */
    protected void cancelaTEF(Finalizacao finalizacao) {
        display("Aguarde, cancelando o(s) cartão(ões)...");
        if (pdvDaldanor.isSelfCheckout() || pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch()) {
            tela.mostraMensagemProcessando("Aguarde, cancelando o(s) cartão(ões)...");
        }
        DaldanorTefService tefService = DaldanorTefService.getInstance();
        if (tefService.cancelaTransacoes(finalizacao)) {
            tefService.confirmaPendencias(finalizacao);
        }
        tela.fechaMensagemProcessando();
    }

    private boolean bloqueioTabelaPreco(String tabelas, int tabela) {
        // Splits on commas and parses each part with Integer.parseInt, so the config must hold
        // bare integers; a part with spaces throws NumberFormatException. Example: 1,4,7 with
        // table 4 returns true.
        String[] tabs = tabelas.split("\\,");
        for (String tab : tabs) {
            int t = Integer.parseInt(tab);
            if (t == tabela) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the operator may do it alone or a matching liberação exists; the first matching
     * liberação's authorizer must hold the permission, or UserException is thrown.
     */
    protected boolean temLiberacaoOperador(Operacao operLib, List<Liberacao> liberacoes) {
        if (operadorLiberado(operLib)) {
            return true;
        }
        for (Liberacao lib : liberacoes) {
            if (lib.getTipo() == operLib) {
                boolean perm = opPermitidas.operacaoPermitida(operLib, lib.getLiberador());
                if (!perm) {
                    throw new UserException("O autorizador não tem permissão para liberar: " + operLib.getDescricao());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Valida o metodo apenas na lista sem validar pela função
     * @param operLib A operação para validar
     * @param liberacoes A lista de liberações
     * @return true se encontrar
     */
    protected boolean temLiberacoes(Operacao operLib, List<Liberacao> liberacoes) {
        for (Liberacao lib : liberacoes) {
            if (lib.getTipo() == operLib) {
                return true;
            }
        }
        return false;
    }

    public String solicitaCliente(String mensagem, TipoDado tipoDado) {
        return solicitaCliente(mensagem, tipoDado, null);
    }

    public String solicitaCliente(String mensagem, TipoDado tipoDado, String valorPadrao) {
        Dado pct;
        DaldanorTefService daldanorTef = DaldanorTefService.getInstance();
        // With no message the prompt is CPF/CNPJ, otherwise the type description plus the message.
        // Without a usable PIN pad the device list holds a null second entry. An empty answer on a
        // PIN pad PDV asks again as CNPJ.
        pct = solicitaDado(StringUtil.nullOrEmpty(mensagem) ? "CPF/CNPJ" : tipoDado.getDescricao() + " " + mensagem, tipoDado,
                Arrays.asList(
                    DispositivoEntrada.TECLADO,
                    daldanorTef.temTef() && daldanorTef.utilizaPinpad() ? DispositivoEntrada.PIN_PAD : null
                ),
                valorPadrao
        );
        if (StringUtil.nullOrEmpty(pct.asString()) && daldanorTef.temTef() && daldanorTef.utilizaPinpad()) {
            pct = solicitaDado(StringUtil.nullOrEmpty(mensagem) ? "CNPJ" : TipoDado.CNPJ.getDescricao() + " " + mensagem,
                    TipoDado.CNPJ, Arrays.asList(DispositivoEntrada.TECLADO, DispositivoEntrada.PIN_PAD));
        }
        if (pct.isEsc()) {
            return null;
        } else {
            return pct.asString();
        }
    }

    // Solicita a identificação do cliente por CPF, CNPJ ou número do cartão.
    public String solicitaClienteB() {
        TipoDado tipoEntrada = null;
        String msg = "";

        // The options come back as 1 for CPF, 2 for CNPJ, 3 for card number; any other answer
        // returns null.
        int respTipoDado = confirma("Selecione o tipo de identificação", "CPF", "CNPJ", "Nº Cartão");

        DaldanorTefService daldanorTef = DaldanorTefService.getInstance();

        switch (respTipoDado) {
            case 1:
                tipoEntrada = TipoDado.CPF;
                msg = "Digite o CPF:";
                break;
            case 2:
                tipoEntrada = TipoDado.CNPJ;
                msg = "Digite o CNPJ:";
                break;
            case 3:
                tipoEntrada = TipoDado.NUMERO_CARTAO;
                msg = "Digite o Nº do Cartão:";
                break;
        }

        if (tipoEntrada != null) {
            Dado pct = solicitaDado(msg, tipoEntrada, Arrays.asList(DispositivoEntrada.TECLADO, daldanorTef.temTef() && daldanorTef.utilizaPinpad() ? DispositivoEntrada.PIN_PAD : null));

            if (pct.isEsc()) {
                return null;
            } else {
                return pct.asString();
            }
        } else {
            return null;
        }
    }

    /**
     * Asks whether the fiscal receipt should carry a document and reads it. Returns the CPF or
     * CNPJ, an empty string when the customer declines, or null on Esc or an unknown answer. With
     * NFP_PERGUNTA_NOTA_PINPAD and a PIN pad, both questions go to the PIN pad as ENTRA/ANULA
     * choices; otherwise a three-option dialog is used.
     */
    public String solicitaNotaEstado(String mensagem) {
        Dado pct;
        int resp = 0;
        boolean confirmaTeclado = false;

        if (ConfigService.getInstance().asBoolean(Configs.NFP_PERGUNTA_NOTA_PINPAD)) {
            DaldanorTefService tefService = DaldanorTefService.getInstance();
            if(tefService.utilizaPinpad()) {
                display("Aguardando a confirmação pelo pinpad");
                String msgEntraAnula = "Sim - ENTRA\nNao - ANULA";
                // The question is wrapped at 16 characters per line before the key hint; a no ends
                // with an empty string.
                if (tefService.solicitaConfirmacaoPinpad(StringUtil.quebraStringEmLinhas(mensagem, 16)+msgEntraAnula)) {
                    msgEntraAnula = "CPF - ENTRA\nCNPJ - ANULA";
                    resp = tefService.solicitaConfirmacaoPinpad(msgEntraAnula) ? 1 : 2;
                } else {
                    return "";
                }
            } else {
                confirmaTeclado = true;
            }
        } else {
            confirmaTeclado = true;
        }

        if (confirmaTeclado) {
            resp = confirma(mensagem, "CPF", "CNPJ", "NÃO");
        }

        switch (resp) {
            case 1:
            case 2:
                String msg = resp == 1 ? "Digite CPF:" : "Digite CNPJ:";
                TipoDado tipo = resp == 1 ? TipoDado.CPF : TipoDado.CNPJ;
                // NFP_ENTRADA_DADOS lists device codes: 1 adds the keyboard and 2 the PIN pad,
                // other codes are ignored; an empty config means keyboard only.
                String tpDispEntrada = ConfigService.getInstance().asString(Configs.NFP_ENTRADA_DADOS);
                List<DispositivoEntrada> listDisp = new ArrayList<>();
                if (StringUtil.nullOrEmpty(tpDispEntrada)) {
                    listDisp.add(DispositivoEntrada.TECLADO);
                }else{
                    String[] dispsDecode = tpDispEntrada.split("\\,");
                    for (int i=0; i < dispsDecode.length; i++) {
                        if(dispsDecode[i].equals("1")){
                            listDisp.add(DispositivoEntrada.TECLADO);
                        }

                        if(dispsDecode[i].equals("2")){
                            listDisp.add(DispositivoEntrada.PIN_PAD);
                        }
                    }
                }

                pct = solicitaDado(msg, tipo, listDisp);
                if (pct.isEsc()) {
                    return null;
                } else {
                    return pct.asString();
                }
            case 3: return "";
            default: return null;
        }
    }

    public Cliente solicitaClienteConsulta(){
        // The search callback runs for each filter, doubling single quotes before building the
        // LIKE query and returning at most 20 matches by trade name. Each row shows the code, or
        // the CPF/CNPJ when the code is empty, left-padded with zeros to 14 characters.
        DlgFuture dlgConsultaDescricao = tela.dlgConsultaDescricao("Pesquisa de Cliente", (filtro)->{
            List<Tuple3<Integer, String, String>> retorno = new ArrayList<>();
            // aspas simples duplicadas para não quebrar a consulta
            List<Cliente> lista = Dao.getDao(ClienteDao.class).list("nomeFantasia like '%" + String.valueOf(filtro).replace("'", "''") + "%' order by nomeFantasia limit 20");
            for(Cliente item :lista){
                String linha = Utl.lpad(StringUtil.nullOrEmpty(item.getCodigo())?item.getCpfCnpj():item.getCodigo(),'0',14) + "-" +item.getNomeFantasia();
                retorno.add(new Tuple3(item.getId(),linha, null));
            }
            return retorno;
        });
        if(dlgConsultaDescricao == null){
            return null;
        }
        try{
            // The dialog answers through the normal input stream: Enter with a positive customer
            // id loads that customer; Esc, another key or a non-positive id give null. The dialog
            // is closed in finally on every path.
            Dado pct = leEntrada();
            if(pct.isEsc()){
                // O cliente cancelou
                return null;
            }
            if(!pct.isEntra()){
                return null;
            }
            int clienteId = Utils.parseInt(pct.asString());
            if(clienteId <= 0){
                return null;
            }
            return Dao.getDao(ClienteDao.class).find(clienteId);
        }finally {
            dlgConsultaDescricao.fechar();
        }
    }

    @SuppressWarnings("unchecked")
    public String solicitaClienteDlg(String mensagem){
        Dado dado;
        // On a conventional keyboard the user chooses between typing a code (index 0) and the
        // search dialog (index 1); otherwise the code is typed directly. An empty or cancelled
        // answer gives null.
        if(temTecladoConvencional()){
            List<String> lista = new ArrayList<>();
            lista.add("Digitar cliente");
            lista.add("Pesquisar cliente");
            Integer ret = solicitaOpcaoLista("Tipo entrada cliente", lista);
            if(ret == null){
                return null;
            }
            if(ret == 0){
                dado = solicitaDado(mensagem+":", TipoDado.INTEIRO, (String)null);
                if(dado.isEsc() || dado.asString().isEmpty()){
                    return null;
                }
                return dado.asString();
            }
            if(ret == 1){
                Cliente cli = solicitaClienteConsulta();
                return cli != null ? cli.getCodigo() : null;
            }
            return null;
        }
        dado = solicitaDado(mensagem+":", TipoDado.INTEIRO, (String)null);
        if(dado.isEsc() || dado.asString().isEmpty()){
            return null;
        }
        return dado.asString();
    }

    /**
     * Offers reuse of an existing document first. Otherwise shows the panel status and reads until
     * a valid CPF/CNPJ with Enter, Esc (null) or an INDENTIFICA_CLIENTE packet, which switches to
     * a typed prompt. Invalid values are read again, and the panel status is cleared on each exit
     * after it was set.
     */
    public String solicitaClientePainel(String statusCliente, String msg, String cpfCnpjCliente) {
        String pergunta = configService.asString(Configs.NFP_PERGUNTA_NOTA_ESTADO);
        if (!StringUtil.nullOrEmpty(cpfCnpjCliente) && confirma("Deseja reaproveitar CPF/CNPJ " + (!StringUtil.nullOrEmpty(pergunta) ? pergunta : "Nota do Estado?"))) {
            return cpfCnpjCliente;
        }

        setStatusCliente(statusCliente);
        Dado pct;
        do {
            pct = leEntrada();
            if (pct.isEsc()) {
                pdvDaldanor.clearStatusCliente();
                return null;
            }
            if (pct.isEntra()) {
                if (baseIO.isDadoValido(TipoDado.CPF_CNPJ, pct.asString())) {
                    pdvDaldanor.clearStatusCliente();
                    return pct.asString();
                } else {
                    msgErro("Valor informado inválido!");
                }
            }
        } while (pct.operacao != Operacao.INDENTIFICA_CLIENTE);
        pdvDaldanor.clearStatusCliente();
        return solicitaCliente(msg, TipoDado.CPF_CNPJ);
    }

    public String solicitaClientePainel(TipoStatusCliente status, String msg, String cpfCnpjCliente){
        return solicitaClientePainel(status.getDescricao(), msg, cpfCnpjCliente);
    }

    /**
     * Enter confirms and Esc declines; other input shows an error and reads again. The panel
     * status is cleared in finally.
     */
    public boolean solicitaConfirmacaoPainel(TipoStatusCliente tipoStatusCliente) {
        setStatusCliente(tipoStatusCliente);
        try{
            while(true){
                Dado ret = leEntrada();
                if(ret.isEsc()){
                    return false;
                }
                if(ret.isEntra()){
                    return true;
                }
                msgErro("Valor inválido");
            }
        }finally {
            pdvDaldanor.clearStatusCliente();
        }
    }

    public Tuple2<String,Boolean> informaCpfDesejado(String cpfNota, String cpfPromo, TipoServico tipoServico) {
        // A set, so the same document given twice counts once, and nulls are left out.
        Set<String> cpfs = new HashSet<>();
        if (cpfNota != null) {
            cpfs.add(cpfNota);
        }
        if (cpfPromo != null) {
            cpfs.add(cpfPromo);
        }
        return informaCpfDesejado(cpfs, tipoServico);
    }

    /**
     * Returns the document in a and, in b, whether the user gave up. Two or more candidates: pick
     * from a list. One: ask whether to reuse it. None, or reuse declined: type it. An empty answer
     * asks whether to abandon.
     */
    @SuppressWarnings("all")
    protected Tuple2<String,Boolean> informaCpfDesejado(Set<String> cpfsInformados, TipoServico tipoServico){
        String descricaoTipoServico = tipoServico != null ? tipoServico.getDescricao() : null;
        Tuple2<String,Boolean> ret = null;
        List<String> lista = new ArrayList<>(cpfsInformados);
        // List.remove(null) removes one null per call and returns true while any remain, so the
        // empty loop strips them all.
        while(lista.remove(null)){}

        if(lista.size() >= 2){
            ret = solicitaCpfCnpjCliente((valorPadrao)->{
                Integer retList = solicitaOpcaoLista("Selecione o CPF/CNPJ", lista);
                if(retList == null){
                    return null;
                }
                return lista.get(retList);
            },null);
        }else{
            String cpfEnvio = Utils.nullOrEmpty(lista) ? null : lista.get(0);

            String msgTipoServico = StringUtil.nullOrEmpty(descricaoTipoServico) ? "" : " " + descricaoTipoServico;
            boolean reaproveita = !StringUtil.nullOrEmpty(cpfEnvio) && confirma("Deseja reaproveitar CPF/CNPJ"+msgTipoServico+"?");

            if (!reaproveita) {
                ret = solicitaCpfCnpjCliente((valorPadrao)->solicitaCliente(
                        StringUtil.nullOrEmpty(descricaoTipoServico) ? " - Cliente" : " - " + msgTipoServico.trim(),
                        TipoDado.CPF_CNPJ,
                        valorPadrao
                ), null);
            } else {
                ret = new Tuple2<>();
                ret.a = cpfEnvio;
                ret.b = false;
            }
        }
        return ret;
    }

    /**
     * Calls the supplier until it yields a non-empty document, returned with b false; an empty
     * answer asks whether to abandon, and a yes returns a null document with b true.
     */
    private Tuple2<String, Boolean> solicitaCpfCnpjCliente(Utils.Function<String, String> function, String valorDefault) {
        Tuple2<String, Boolean> ret = new Tuple2<>();
        do {
            String cpfCnpj = function.apply(valorDefault);
            if (!StringUtil.nullOrEmpty(cpfCnpj)) {
                ret.a = cpfCnpj;
                ret.b = false;
                return ret;
            }
        } while (!confirma("CPF/CNPJ não informado, deseja abandonar a operação?"));
        ret.b = true;
        return ret;
    }

    // Pergunta a forma do acréscimo ou desconto (valor ou percentual) e retorna o texto para a solicitação do valor.
    protected String solicitaFormaAcresDesc(boolean isDesconto) {
        // tipoAcresDesc keeps the choice for the caller; a cancelled or other answer returns null.
        if (isDesconto) {
            tipoAcresDesc = confirma("Qual forma de desconto deseja efetuar?", "Valor", "Percentual");
            if (tipoAcresDesc == 1) {
                return "Valor do desconto";
            } else if(tipoAcresDesc == 2){
                return "Percentual do desconto";
            }
        } else {
            tipoAcresDesc = confirma("Qual forma de acréscimo deseja efetuar?", "Valor", "Percentual");
            if (tipoAcresDesc == 1) {
                return "Valor do acréscimo";
            } else if(tipoAcresDesc == 2){
                return "Percentual do acréscimo";
            }
        }

        return null;
    }

    /**
     * Formata o valor da finalizadora para mostrar no Painel Memória.
     *
     * @param finalizadora Finalizadora vincula ao valor
     * @param valor        Valor referente a finalizadora
     */
    public void adicionaMemoriaFinalizadora(Finalizadora finalizadora, double valor) {
        // Line layout: description right-padded with dots to 25, a colon and two spaces, then the
        // value formatted to width 10.
        String descricao = Utl.rpad(finalizadora.getDescricao(), '.', 25);
        String val = Utl.formataMoeda(valor, 10, ' ');
        String linha = descricao + ":  " + val;
        tela.adicionaMemoriaOperacao(linha);
    }

    /**
     * Formata o titulo para mostrar no Painel Memória.
     *
     * @param titulo Guarda algumas informações como número parcela e valores
     */
    public void adicionaMemoriaTitulo(Titulo titulo) {
        double valor = titulo.getValor() + titulo.getJuro();
        // Columns: document number zero-padded to 9, due date, value (9), interest (8) and their
        // sum (9), the money columns left-padded with spaces.
        String linha = Utl.lpad(titulo.getNumeroDocumento(), '0', 9) + " " + DateUtils.dateToStr(titulo.getDataVencimento()) + " " + Utl.lpad(Utl.formataMoeda(titulo.getValor()), ' ', 9) + " " + Utl.lpad(Utl.formataMoeda(titulo.getJuro()), ' ', 8) + " " + Utl.lpad(Utl.formataMoeda(valor), ' ', 9);
        tela.adicionaMemoriaOperacao(linha);
    }

    protected boolean temTeclado() {
        return pdvDaldanor.getTeclado() != null;
    }

    public static CarrinhoController getCarrinhoController() {
        return carrinhoController;
    }

    public static OperacoesController getOperacoesController() {
        return operacoesController;
    }

    public static OutrasOperacoesController getOutrasOperacoesController() {
        return outrasOperacoesController;
    }

    public DaldanorBalanca getBalancaSelf() {
        return balancaSelf;
    }

    public ConfigService getConfigService() {
        return configService;
    }

    public DispositivoImpressao selecionaDispositivoImpressao() {
        // With more than one printer, option codes are list indexes, so the chosen code indexes
        // the same list and null entries are skipped. With one or none, the default device is
        // returned without asking.
        if (pdvDaldanor.getDispositivosImpressao().size() > 1) {
            List<Tuple2<Integer, String>> impressoras = new ArrayList<>();

            for (int i=0; i<pdvDaldanor.getDispositivosImpressao().size(); i++) {
                DispositivoImpressao disp = pdvDaldanor.getDispositivosImpressao().get(i);
                if (disp != null) {
                    String descricao = disp.getDescricao();
                    // The suffix is the description, else the address, else nothing.
                    String endereco  =  !StringUtil.nullOrEmpty(descricao) ? (" - " + descricao) : (!StringUtil.nullOrEmpty(disp.getEndereco()) ? " - " + disp.getEndereco() : "");
                    impressoras.add( new Tuple2<>(i, disp.getPdvDispositivoImpressao().getDescricao() + " - " + disp.getTipoComunicacao().getDescricao() + (endereco)) );
                }
            }
            Dado opcao = solicitaOpcaoDado("Selecione um dispositivo", impressoras);
            if (opcao.isEsc()) {
                return null;
            } else {
                return pdvDaldanor.getDispositivosImpressao().get(opcao.asInt());
            }
        } else {
            return pdvDaldanor.getDispositivoImpressao();
        }
    }

    /**
     * Shows the licence message and returns true when the licence count is exceeded;
     * doRegistraFinalizadora stops on true.
     */
    public boolean qtdeLicencaExcedida() {
        if (Licenca.get().isQtdeExcedida()) {
            msgErro(Licenca.get().getMsgErro());
            return true;
        }
        return false;
    }

    protected boolean valida24Horas() {
        // A NORMAL PDV must have today as its fiscal date; other behaviours skip the check.
        if (pdvDaldanor.getPdv().getComportamento() == PdvComportamento.NORMAL && !DateUtils.sameDateIgnoreTime(pdvDaldanor.getPdvLocal().getDataFiscal(), new Date())) {
            msgErro("Não foi possível executar a operação. Realize a Redução Z ou configure o PDV para 24 hora");
            return false;
        }
        return true;
    }

    private boolean modoSangria() {
        return pdvDaldanor.contemStatus(PdvStatus.SANGRIA_CAIXA);
    }

    /**
     * Stops the application after authorization, or without it when forcaEncerrar is set. The
     * order is status, event, licence release, jobs, devices, database, then exit.
     * FINALIZA_APLICACAO exits with 0; any other operation requests an OS shutdown and exits with
     * 1 even if the command fails.
     */
    protected void finalizaAplicacao(Operacao oper, boolean forcaEncerrar) {
        Usuario autorizador = !forcaEncerrar ? solicitaAutorizador(oper) : null;
        if (autorizador != null || forcaEncerrar) {
            adicionaStatus(PdvStatus.FINALIZANDO_APLICACAO);
            notificaEvento(TipoEventoWorkFlow.ENCERRAMENTO_APLICACAO);
            DaldanorSincronizacao.getInstance().removeUsoLicenca();
            Jobs.terminate();
            pdvDaldanor.paraDispositivos();
            PdvFabrica.getInstance().shutDownDB();
            if (oper == Operacao.FINALIZA_APLICACAO) {
                System.exit(0);
            } else {
                Runtime runtime = Runtime.getRuntime();
                try {
                    runtime.exec("shutdown -h now");
                } catch (IOException e) {
                    DaldanorLogger.error("Falha ao desligar PDV", e);
                }
                System.exit(1);
            }
        }
    }

    public void checaCompatibilidade() {
        try {
            tela.mostraMensagemProcessando("Aguarde verificando a compatibilidade...");
            PdvLocal pl = pdvDaldanor.getPdvLocal();
            // Runs the server check only with no active sale (id 0); an incompatible version
            // forces shutdown without authorization. The processing message closes in finally.
            if (pl.getVendaAtivaId() == 0) {
                boolean pdvCompativel = DaldanorSincronizacao.verificaCompatibilidade();
                if (!pdvCompativel) {
                    tela.atualizaStatusComponentes();
                    msgErro("A versão do PDV não é compativel com o server e será encerrado!");
                    finalizaAplicacao(Operacao.FINALIZA_APLICACAO, true);
                }
            }
        } finally {
            tela.fechaMensagensProcessando();
        }
    }

    /**
     * Activates the scale and waits for a positive weight; reading is deactivated in finally on
     * every exit. Attended PDVs wait for the trigger key and return 0.0 on Esc. Self-checkout asks
     * for a stabilized reading and offers retries; a declined retry returns the zero reading.
     */
    @SuppressWarnings("unchecked")
    protected double aguardaPeso() {
        double ret;
        try {
            balanca.ativaLeitura();
            if (!pdvDaldanor.isSelfCheckout()) {
                pdvDaldanor.clearStatusCliente();
                display("Aguardando peso...");
                while (true) {
                    Dado pct = leEntrada();
                    if (pct.isEsc()) {
                        return 0.0;
                    }
                    // The trigger is a BALANCA packet with automatic scales and Enter otherwise; a
                    // zero weight keeps waiting.
                    if (pct.operacao == (balancaAutomatica ? Operacao.BALANCA : Operacao.ENTRA)) {
                        double peso = balanca.getPesoAtual();
                        if (peso > 0) {
                            return peso;
                        }
                    }
                }
            } else {
                pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_AGUARDANDO_MERCADORIA_PESAVEL);
                try {
                    while(true)  {
                        ret = balanca.getPesoEstabilizado(10, 100);
                        if(ret != 0){
                            return ret;
                        }
                        if(!confirma("Tempo limite atingido aguardando colocar o produto na balança, tentar novamente?")){
                            return ret;
                        }
                    }
                } finally {
                    pdvDaldanor.clearStatusCliente();
                }
            }
        } finally {
            balanca.desativaLeitura();
        }
    }

    protected Tuple2<Integer, Double> getDadosFinalizadoraCrm() {
        return dadosFinalizadoraCrm;
    }

    /**
     * Creates the holder on first use and overwrites it afterwards.
     */
    public void setDadosFinalizadoraCrm(int codFin, double valor) {
        if(dadosFinalizadoraCrm == null) {
            dadosFinalizadoraCrm = new Tuple2<>();
        }
        dadosFinalizadoraCrm.a = codFin;
        dadosFinalizadoraCrm.b = valor;
    }

    /**
     * Registers the pending CRM payment on the active sale with the saved value as default. The
     * method is flagged cashback so the single-payment rule does not replace the value with the
     * remaining amount. The pending data is cleared whatever the registration returns.
     */
    protected void registraFinalizadoraSalva(){
        if(dadosFinalizadoraCrm != null){
            Finalizadora fin = finalizadoraDao.find(dadosFinalizadoraCrm.a);
            fin.setCashback(true);
            doRegistraFinalizadora(fin, pdvDaldanor.getPdvLocal().getVendaAtiva(), null, dadosFinalizadoraCrm.b);
            dadosFinalizadoraCrm = null;
        }
    }

    public CrmConsultaClienteResposta getcliente() {
        return crmCliente;
    }

    public void setCrmCliente(CrmConsultaClienteResposta clienteResposta) {
        crmCliente = clienteResposta;
    }

    /**
     * The next solicitaAutorizador call then identifies an authorizer again.
     */
    public void limpaAutorizadorSessao() {
        autorizadorSessao = null;
    }
}
