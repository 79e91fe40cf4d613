/*
 * Runs the point-of-sale terminal's main loop. The constructor builds and initializes the cart,
 * operations and other-operations sub-controllers, then calls executaStatus, which returns only
 * when the status becomes FINALIZANDO_APLICACAO, so the constructor blocks for the life of the
 * terminal. executaStatus first runs start-up recovery: compatibility, sale integrity, workflow
 * per status, pending TEF card transactions, the NFC-e certificate, a leftover active sale,
 * promotions and the licence. It then loops over the current PdvStatus and hands control to a
 * per-status reading loop. Each reading loop offers every input packet to a specialised cart or
 * query handler first, and falls back to executaOperacao, a switch that routes each Operacao to
 * the sub-controller that owns it. The sub-controllers, pdvDaldanor's status set,
 * carrinhoController.vendaAtual and the screen are shared by all of these paths.
 */
package daldanor.controller;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.PdvLocalDao;
import daldanor.daos.VendaItemCompValorDao;
import daldanor.dispositivos.DaldanorLeitor;
import daldanor.entidades.Configs;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Liberacao;
import daldanor.entidades.Loja;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvComportamento;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemCompValor;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.ConfigServicoVolteSempre;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.voltesempre.VolteSempreService;
import daldanor.integracao.voltesempre.entitdade.MercadoriaDescontoResponse;
import daldanor.integracao.voltesempre.entitdade.VolteSempreCreditoResponse;
import daldanor.job.Jobs;
import daldanor.nf.Nf;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.Licenca;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.pdv.nf.DaldanorNF;
import daldanor.pdv.nf.VendaNF;
import daldanor.pdv.sat.DaldanorSat;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.promocao.PromocaoService;
import daldanor.service.ConfigService;
import daldanor.service.EntregaDomicilioService;
import daldanor.service.VendaService;
import daldanor.tef.DaldanorTefService;
import daldanor.tela.Tela;
import daldanor.vasilhame.VasilhameService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PdvController extends BaseController {

    /**
     * The sub-controllers must exist before executaStatus runs, because its start-up checks and
     * status loops call into them. The constructor does not return until executaStatus does.
     */
    public PdvController() {
        carrinhoController = new CarrinhoController();
        carrinhoController.initialize();
        operacoesController = new OperacoesController();
        operacoesController.initialize();
        outrasOperacoesController = new OutrasOperacoesController();
        outrasOperacoesController.initialize();
        // Only autonomous 24-hour terminals get the periodic check. The job does not call
        // fechamentoAutomatico itself; it passes the call to executaNoFluxoPrincipal to run in the
        // main flow.
        if (pdvDaldanor.getPdv().getComportamento() == PdvComportamento.VINTEQUATROHORASAUTONOMO)
            Jobs.registerCyclic(60, () -> executaNoFluxoPrincipal(() -> fechamentoAutomatico()));
        executaStatus();
    }

    /**
     * This is the fallback path: a raw input packet that no specialised handler consumed is turned
     * into an operation packet by extraiOperacao and then dispatched.
     */
    private void executaOperacaoPacote(EntradaDado.Dado pct) {
        EntradaDado.Dado oper = extraiOperacao(pct, true);
        executaOperacao(oper);
    }

    /**
     * Wraps a bare Operacao in an empty Dado so that both dispatch paths share one set of guards.
     * A handler that reads dado.asLong() or asString() gets no payload along this path. A null
     * operation is ignored.
     */
    private void executaOperacao(Operacao operacao) {
        if (operacao != null) {
            EntradaDado.Dado dado = new EntradaDado.Dado();
            dado.operacao = operacao;
            executaOperacao(dado);
        }
    }

    /**
     * Dispatches one operation after three guards, each of which returns without any message. The
     * guards reject a null packet, a null operation or ESC; an operation that
     * Operacao.operacaoValida does not allow in the current status; and, while the PDV is blocked,
     * anything outside the seven listed operations. This blocked list also admits REDUCAOZ, which
     * the read filter in executaStatus does not, so REDUCAOZ reaches this switch while blocked
     * only through a nested call such as the FUNCAO menu.
     */
    private void executaOperacao(EntradaDado.Dado dado) {
        if (dado == null || dado.operacao == null || dado.operacao == Operacao.ESC) {
            return;
        } else if (!Operacao.operacaoValida(dado.operacao, pdvDaldanor.statusAtual())) {
            return;
        } else if (pdvDaldanor.isPdvBloqueado() && !Utils.in(dado.operacao, new Object[]{Operacao.LIBERA_PDV, Operacao.FUNCAO,
                Operacao.FINALIZA_APLICACAO, Operacao.ALTERA_CONFIG, Operacao.OPERACOES_TEF, Operacao.FECHA_CAIXA, Operacao.REDUCAOZ})) {
            return;
        }

        // Catching Throwable keeps a failing handler from escaping into the status loop. The
        // transient input data is cleared before the error is shown and logged, and control
        // returns to the loop that read the packet.
        try {
            // Item-level cases pass dado.asLong() and a few pass dado.asString(), taking the
            // argument carried by the packet. The default case drops any operation without a
            // branch here, with no message.
            switch (dado.operacao) {
                case FUNCAO:
                    operFuncoes();
                    break;
                case ABRE_CAIXA:
                    operacoesController.operAbreCaixa();
                    break;
                case FECHA_CAIXA:
                    operacoesController.operFechaCaixa(null);
                    break;
                case REFORCA_CAIXA:
                    operacoesController.operReforcoCaixa();
                    break;
                case SANGRA_CAIXA:
                    operacoesController.operSangraCaixa(null);
                    break;
                case RETIRADA_CAIXA:
                    operacoesController.operRetiradaCaixa();
                    break;
                case CONSULTA_PRODUTO:
                    operacoesController.operConsultaMercadoria();
                    break;
                case CONSULTA_MERCADORIA_DESCRICAO:
                    operacoesController.operConsultaMercadoriaDescricao();
                    break;
                case CANCELA_ITEM:
                    carrinhoController.operCancelaItem(dado.asLong());
                    break;
                case CANCELA_VENDA:
                    carrinhoController.operCancelaVenda();
                    break;
                case CANCELA_FINALIZADORA:
                    carrinhoController.operCancelaFinalizadora(dado.asLong());
                    break;
                case DESCONTO_ITEM:
                    carrinhoController.operDescontoItem(dado.asLong());
                    break;
                case DESCONTO_TOTAL:
                    carrinhoController.operDescontoTotal(dado.asString());
                    break;
                case DESCONTO_FINALIZADORA:
                    carrinhoController.operDescontoFinalizadora();
                    break;
                case ACRESCIMO_ITEM:
                    carrinhoController.operAcrescimoItem(dado.asLong());
                    break;
                case ACRESCIMO_TOTAL:
                    carrinhoController.operAcrescimoTotal();
                    break;
                case ACRESCIMO_FINALIZADORA:
                    carrinhoController.operAcrescimoFinalizadora();
                    break;
                case INDENTIFICA_CLIENTE:
                    carrinhoController.operIdentificaCliente();
                    break;
                case INDENTIFICA_CLIENTE_CRM:
                    carrinhoController.operIdentificaClienteCRM();
                    break;
                case TROCA_VENDEDOR_VENDA:
                    carrinhoController.operTrocaVendedorVenda();
                    break;
                case TROCA_VENDEDOR_ITEM:
                    carrinhoController.operTrocaVendedorItemVenda();
                    break;
                case TROCA_FINALIZADORA:
                    outrasOperacoesController.trocaFinalizadora();
                    break;
                case RECUPERA_CUPOM:
                    carrinhoController.operRecuperaCupom();
                    break;
                case BLOQUEIA_TELA:
                    carrinhoController.operBloqueiaTela();
                    break;
                case ABRE_GAVETA:
                    operAbreGaveta();
                    break;
                case FINALIZA_APLICACAO:
                    finalizaAplicacao(Operacao.FINALIZA_APLICACAO, false);
                    break;
                case DESLIGA_PDV:
                    finalizaAplicacao(Operacao.DESLIGA_PDV, false);
                    break;
                case ACERTA_VALOR_ITEM:
                    carrinhoController.operAcertaValorItem();
                    break;
                case RESUMO_DIARIO:
                    operacoesController.operResumoDiario();
                    break;
                case RESUMO_OPERACOES:
                    operacoesController.operResumoOperacoes();
                    break;
                case ALTERA_PRECO:
                    operacoesController.operAlteraPreco();
                    break;
                case REIMPRIME_CUPOM:
                    carrinhoController.operReimprimeCupom();
                    break;
                case REIMPRIME_ELEMENTOS:
                    carrinhoController.operReimprimeElementos();
                    break;
                case REIMPRIME_TEF:
                    operacoesController.operReimprimeTEF();
                    break;
                case OPERACOES_TEF:
                    operacoesController.operOperacoesTEF();
                    break;
                case CUPOM_VASILHAME:
                    operacoesController.operRegistraCupomVasilhame();
                    break;
                case TOTALIZA_VENDA:
                    operTotaliza();
                    break;
                case CONSULTA_VENDA_ABERTA:
                    operacoesController.operListaVendasAbertas();
                    break;
                case LIBERA_PESO_SELF:
                    carrinhoController.operLiberaPesoSelf();
                    break;
                case TARA_BALANCA:
                    carrinhoController.operTaraBalanca();
                    break;
                case LIBERA_PESO_SELF_CUPOM:
                    carrinhoController.operLiberaPesoSelfCupom();
                    break;
                case LIBERA_ERRO_BALANCA:
                    carrinhoController.operLiberaBalancaErro();
                    break;
                case CADASTRA_BIOMETRIA:
                    operacoesController.operCadastrarBiometria();
                    break;
                case REDUCAOZ:
                    operacoesController.operReducaoZ(false);
                    break;
                case CARREGA_PEDIDO_COMANDA:
                    carrinhoController.operCarregaPedidoComanda(dado.asString());
                    break;
                case RECEBIMENTO_TITULO:
                    outrasOperacoesController.recebimentoTitulo();
                    break;
                case CORRESPONDENTE_BANCARIO:
                    outrasOperacoesController.operCorrespondenteBancario();
                    break;
                case LIBERACAO_ESTACIONAMENTO:
                    operacoesController.operLiberaEstacionamento();
                    break;
                case TROCA_TABELA_PRECO:
                    carrinhoController.operTrocaTabelaPrecoVenda();
                    break;
                case FUNCOES_SAT:
                    operacoesController.operFuncoesSat();
                    break;
                case INICIA_NOVA_VENDA:
                    operIniciaNovaVenda();
                    break;
                case ALTERA_CONFIG:
                    // Configuration changes go straight to the factory dialog without asking for
                    // an authorizer at this level.
                    PdvFabrica.getInstance().solicitaDialogoConfiguracao();
                    break;

                case ALTERA_QUANTIDADE_ITEM:
                    carrinhoController.operAlteraQuantidadeItem(dado.asLong());
                    break;
                case LIBERA_VENDA_TEF:
                    carrinhoController.operLiberaVendaComTef();
                    break;
                case INVENTARIO:
                    operacoesController.operInventario();
                    break;
                case SAQUE_PIX:
                    outrasOperacoesController.operSaquePix();
                    break;
                case LIBERA_ESTEIRA:
                    carrinhoController.operLiberaEsteira();
                    break;
                case LIBERA_ESTEIRA_CUPOM:
                    carrinhoController.operLiberaEsteiraCupom();
                    break;
                case INFORMA_TAXA_ENTREGA:
                    // The delivery fee applies to the in-memory sale held by the cart controller,
                    // not to the PdvLocal record.
                    EntregaDomicilioService.getInstance().informaTaxaEntrega(carrinhoController.vendaAtual);
                    break;
                case CARTAO_GIFT:
                    outrasOperacoesController.operMenuCartaoGift();
                    break;
                case VENDA_GAS:
                    outrasOperacoesController.operVendaGas(dado.asString());
                    break;
                case LIBERA_MERCADORIA_DESTINADA_MAIOR:
                    carrinhoController.operLiberaMercadoriaDestinadaMaior();
                    break;
                case ALTERNA_MODO_TERMINAL_CONSULTA:
                    operacoesController.operAlternaModoTerminalConsulta();
                    break;
                case LIBERA_PDV:
                    carrinhoController.operLiberaPdvSelfBloqueado();
                    break;
                case INFORMA_ITEM_PRESENTE:
                    carrinhoController.operInformaItemPresente(dado.asLong());
                    break;
                case REIMPRIME_CUPOM_PROMOCIONAL:
                    carrinhoController.operReimprimeCupomPromocional();
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            limpaDados();
            trataErro(e);
            DaldanorLogger.error("Classe = " + toString() + " / metodo = executaOperacao", e);
        }
    }

    /**
     * Chooses between the older FUNCOES panel and the newer SYS_PAINEL_FUNCOES; the older one wins
     * if both exist. With neither panel it opens the function dialog directly. With a panel it
     * shows the panel and reads exactly one input: FUNCAO pressed again opens the dialog, and any
     * other operation is dispatched. "#VOLTAR" then asks the client display to leave the panel.
     */
    private void operFuncoes() {
        TipoStatusCliente statusUsado = null;
        boolean temPainelAntigo = tela.temPainelStatusCliente(TipoStatusCliente.FUNCOES.getDescricao());
        boolean temPainelNovo = tela.temPainelStatusCliente(TipoStatusCliente.SYS_PAINEL_FUNCOES.getDescricao());
        if (temPainelAntigo)
            statusUsado = TipoStatusCliente.FUNCOES;
        else if (temPainelNovo)
            statusUsado = TipoStatusCliente.SYS_PAINEL_FUNCOES;

        if (!temPainelAntigo && !temPainelNovo) {
            doOperFuncoes();
        } else {
            pdvDaldanor.setStatusCliente(statusUsado);
            EntradaDado.Dado dado = leEntrada();
            if (dado.operacao == Operacao.FUNCAO) {
                doOperFuncoes();
            } else {
                executaOperacao(dado.operacao);
            }
            pdvDaldanor.setStatusCliente("#VOLTAR");
        }
    }

    /**
     * On a mobile terminal without touch, or when GER_DIALOGO_FUNCOES is on, an authorizer is
     * required first and then a menu of operations valid for the current status is offered.
     * Otherwise the operator types a numeric code, which Operacao.fromCodigo maps to an operation.
     * A cancelled prompt (null) returns silently, while an unknown code shows an error.
     */
    private void doOperFuncoes() {
        if (pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch() ||
                ConfigService.getInstance().asBoolean(Configs.GER_DIALOGO_FUNCOES)) {
            Usuario autorizador = solicitaAutorizador(Operacao.FUNCAO);
            if (autorizador == null)
                return;
            Operacao operacao = solicitaOperacaoStatusAtual();
            executaOperacao(operacao);
        } else {
            Integer codigo = solicitaInteiro("Função:");
            if (codigo != null) {
                Operacao oper = Operacao.fromCodigo(codigo);
                if (oper == null) {
                    msgErro("Função não encontrada.");
                    return;
                }
                executaOperacao(oper);
            }
        }
    }

    /**
     * Refuses to discard an active sale that still has a card payment without TEF release, so the
     * card payment has to be cancelled first. After a release is granted, the method clears the
     * cart fields, calls consomeCreditoVolteSempre(false) and clears the sale controls. A
     * self-checkout terminal goes back to its initial panel. The release is persisted last.
     */
    private void operIniciaNovaVenda() {
        Venda vendaAtiva = PdvDaldanor.get().getPdvLocal().getVendaAtiva();
        if (vendaAtiva != null && vendaAtiva.temFinalizadoraCartao() && carrinhoController.temFinalizadoraSemLiberacaoTef()) {
            msgErro("Finalizadora deve ser cancelada.");
            return;
        }
        Liberacao lib = solicitaLiberacao(Operacao.INICIA_NOVA_VENDA);
        if (lib == null) return;
        carrinhoController.limpaCamposVendaAtual();
        carrinhoController.consomeCreditoVolteSempre(false);
        tela.limpaControlesVenda();
        if (pdvDaldanor.isSelfCheckout()) {
            pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_INICIAL);
        }
        persisteEnviaLiberacao(lib);
    }

    /**
     * Requires a configured drawer device and a release. The release is persisted before the
     * drawer opens, and the open is bracketed by the before and after workflow events.
     */
    private void operAbreGaveta() {
        if (pdvDaldanor.getGaveta() == null) {
            msgErro("Não existe um dispositivo gaveta configurado para o pdv!");
            return;
        }
        Liberacao lib = solicitaLiberacao(Operacao.ABRE_GAVETA);
        if (lib == null) return;
        persisteEnviaLiberacao(lib);
        notificaEvento(TipoEventoWorkFlow.ABERTURA_GAVETA_ANTES);
        operacoesController.abreGaveta();
        notificaEvento(TipoEventoWorkFlow.ABERTURA_GAVETA_APOS);
    }

    /**
     * Only ESC packets trigger the screen's escape handling; a null packet is ignored.
     */
    private void verificaRetornoComEsc(EntradaDado.Dado pct) {
        if (pct != null && pct.isEsc()) {
            tela.verificaRetornoComEsc();
        }
    }

    /**
     * The status set can still hold a registering status when no sale is in memory. Resetting to
     * CAIXA_ABERTO keeps the main loop out of registrandoFinalizadoras, which dereferences
     * vendaAtual without a null check.
     */
    private void verificaSanidade() {
        if (carrinhoController.vendaAtual == null && contemStatus(PdvStatus.REGISTRANDO_FINALIZADORA, PdvStatus.REGISTRANDO_ITEM)) {
            pdvDaldanor.defineStatus(PdvStatus.CAIXA_ABERTO);
        }
    }

    /**
     * Has two phases: a one-time start-up block whose failure ends the application, and an endless
     * dispatch loop that survives any error and exits only on FINALIZANDO_APLICACAO.
     */
    private void executaStatus() {
        // erros da inicialização são exibidos e o pdv é encerrado
        boolean erroBootStrap = false;
        try {
            tela.atualizaStatusComponentes();
            verificaSanidade();
            tela.mostraMensagemProcessando("Aguarde verificando a compatibilidade...");
            checaCompatibilidade();
            tela.fechaMensagensProcessando();
            // verifica integridade da venda
            VendaService.getInstance().verificaIntegridadeVenda();
            notificaEvento(TipoEventoWorkFlow.INICIO_APLICACAO);

            // Runs the workflow hook once for every status currently in the set, not just the
            // current one.
            for (PdvStatus st : pdvDaldanor.getStatus()) {
                pdvDaldanor.workFlowStatus(st);
            }

            // cancelamento de pendencias tef
            cancelaPendenciaTEF();

            //verifica certificado NFCe
            PdvDispositivo dispNf = Utils.forAndFind(pdvDaldanor.getPdv().getDispositivos(), disp -> disp.getTipo() == PdvDispositivoTipo.NF ? disp : null);

            // Builds a VendaNF carrying only the store's credentials (CNPJ, certificate,
            // certificate chain, password and UF), which is enough to query the service status.
            if (dispNf != null) {
                DaldanorNF daldanorNf = new DaldanorNF();
                VendaNF vendaNF = new VendaNF();
                daldanorNf.setVendaNF(vendaNF);
                Loja loja = pdvDaldanor.getPdv().getLoja();
                vendaNF.setCnpjLoja(loja.getCnpj());
                vendaNF.setArquivoCertifido(loja.getCertificadoNfce());
                vendaNF.setArquivoCacert(loja.getCadeiaCertificado());
                vendaNF.setSenhaCertificado(loja.getSenhaCertificadoNfce());
                vendaNF.setUf(loja.getUf().getDescricao());

                tela.mostraMensagemProcessando("Aguarde, consultando o serviço da NFC-e...");
                daldanorNf = Nf.getInstance().consultaStatusServico(daldanorNf);
                tela.fechaMensagemProcessando();

                // A service error is shown unless it is only a lack of connection to SEFAZ, so an
                // offline start is not interrupted.
                if (daldanorNf.getErro() != DaldanorNF.TipoErro.SEM_ERRO && !daldanorNf.isSemConexaoSefaz()) {
                    String mensagem = daldanorNf.getMensagem();
                    // Cuts out the segment that starts at "[cnpj:" and runs a fixed 27 characters,
                    // keeping the text before and after it. Only the first line of the resulting
                    // message is shown.
                    if (mensagem.contains("[cnpj")) {
                        tela.atualizaStatusComponentes();
                        mensagem = mensagem.substring(0, mensagem.indexOf("[cnpj:"))
                                + mensagem.substring(mensagem.indexOf("[cnpj:") + 27);
                    }
                    exibeMensagemFluxoPrincipal(mensagem.split("\\n")[0]);
                }

                // Warns only when the certificate expires within 1 to 5 days. For example, 1 gives
                // "1 dia" and 3 gives "3 dias".
                if (daldanorNf.getDiasVencimento() > 0L && daldanorNf.getDiasVencimento() <= 5L) {
                    tela.atualizaStatusComponentes();
                    if (daldanorNf.getDiasVencimento() > 0L) {
                        long diasVencimento = daldanorNf.getDiasVencimento();
                        exibeMensagemFluxoPrincipal("O certificado vencerá em " + diasVencimento
                                + " dia" + (diasVencimento == 1 ? "" : "s") + ", contate o responsável");
                    } else {
                        exibeMensagemFluxoPrincipal("O certificado está vencido, contate o responsável");
                    }
                }

            }

            // If there is no active sale, the local context is cleared and saved, except when the
            // PDV is blocked, in which case the context is kept.
            PdvLocal pdvLocal = pdvDaldanor.getPdvLocal();
            Venda venda = pdvLocal.getVendaAtiva();
            if (venda == null) {
                if (!pdvDaldanor.isPdvBloqueado()) {
                    pdvLocal.limpaContexto();
                    Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);
                }
            } else {
                // Recovers a sale whose closing was confirmed, or that already has a SAT/NFC-e
                // record in FECHADA. If it is still ABERTA, encerraVenda(null) finishes it. The
                // FECHADA check is a separate if, so it can also run right after encerraVenda; it
                // then clears the screen and queues a keyboard ESC packet through the input
                // channel.
                if (venda.isEncerradaConfirmada() || venda.getVendaSATNFCe(VendaSituacao.FECHADA) != null) {
                    if (pdvDaldanor.getPdv().getComportamento() != PdvComportamento.VINTEQUATROHORASAUTONOMO) {
                        exibeMensagemFluxoPrincipal("Existe uma venda aberta e a mesma será encerrada.");
                    }
                    if (venda.getSituacao().equivalente(VendaSituacao.ABERTA)) {
                        carrinhoController.encerraVenda(null);
                    }
                    if (venda.getSituacao().equivalente(VendaSituacao.FECHADA)) {
                        carrinhoController.limpaCamposVendaAtual();
                        tela.limpaControlesVenda();
                        pdvDaldanor.getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.ESC, "");
                    }
                }

                // Handles a sale whose cancellation was confirmed in the same way. A sale still in
                // FECHADA is cancelled with a fixed reason, one already in CANCELADA is cleared
                // from the screen, and an ESC packet is queued in either case. On 24-hour
                // autonomous terminals the notice is skipped in both recovery branches.
                if (venda.isCanceladaConfirmada() || venda.getVendaSATNFCe(VendaSituacao.CANCELADA) != null) {
                    if (pdvDaldanor.getPdv().getComportamento() != PdvComportamento.VINTEQUATROHORASAUTONOMO) {
                        exibeMensagemFluxoPrincipal("Existe uma cancelada aberta e a mesma será cancelada.");
                    }
                    if (venda.getSituacao().equivalente(VendaSituacao.FECHADA)) {
                        carrinhoController.operCancelaVenda(false, "Cancelado tef pdv 24 horas!");
                    }
                    if (venda.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
                        carrinhoController.limpaCamposVendaAtual();
                        tela.limpaControlesVenda();
                    }
                    pdvDaldanor.getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.ESC, "");
                }
                // Any recovered active sale loses its total surcharge and discount, whichever
                // branch ran above.
                carrinhoController.zeraAcrescimoDescontoVenda();
            }

            // The active sale is read again because the recovery above may have ended it.
            // Promotions are applied here only when they are not deferred to totalization.
            Venda vendaAtiva = PdvDaldanor.get().getPdvLocal().getVendaAtiva();
            if (vendaAtiva != null && !aplicaPromocaoNaTotalizacao) {
                PromocaoService.getInstance().aplicaPromocaoVenda(vendaAtiva);
                Tela.get().atualizaVenda(vendaAtiva);
            }

            tela.mostraMensagemProcessando("Aguarde validando a licença...");
            executaNoFluxoPrincipal(this::validaLicenca);
            tela.fechaMensagemProcessando();
        } catch (Exception e) {
            DaldanorLogger.error(e);
            Throwable decodeErro = e;
            String erro = "Erro na inicialização\n";
            erroBootStrap = true;
            if (StringUtil.nullOrEmpty(decodeErro.getMessage()) && decodeErro.getCause() == null) {
                StringWriter stack = new StringWriter();
                decodeErro.printStackTrace(new PrintWriter(stack));
                msgErro(erro + stack.toString());
            }
            if (!StringUtil.nullOrEmpty(decodeErro.getMessage()) && decodeErro.getCause() == null) {
                msgErro(erro + decodeErro.getMessage());
            } else {
                // procura a primeira mensagem na cadeia de causas
                while (decodeErro != null) {
                    if (!StringUtil.nullOrEmpty(decodeErro.getMessage())) {
                        msgErro(erro + decodeErro.getMessage());
                        break;
                    }
                    decodeErro = decodeErro.getCause();
                }
            }
        }
        // Every start-up failure ends here: the operator is told the PDV will close, and
        // finalizaAplicacao is called with true.
        if (erroBootStrap) {
            msgErro("O pdv está com erro e será encerrado!");
            finalizaAplicacao(Operacao.FINALIZA_APLICACAO, true);
        }
        // Each pass refreshes the status components and runs fechamentoAutomatico, restarting the
        // pass when it returns false. While the PDV is blocked, only six operations are read
        // through; the pass restarts if the PDV is still blocked after them. Otherwise the pass
        // enters the reading loop for the current status. Each reading loop keeps control while
        // its status holds, and AGUARDANDO_PESO shares the item loop.
        while (true) {
            try {
                tela.atualizaStatusComponentes();
                if (!fechamentoAutomatico())
                    continue;
                if (pdvDaldanor.isPdvBloqueado()) {
                    EntradaDado.Dado leEntrada = leEntrada();
                    if (!Utils.in(leEntrada.operacao, new Object[]{Operacao.FUNCAO, Operacao.LIBERA_PDV, Operacao.FINALIZA_APLICACAO,
                            Operacao.ALTERA_CONFIG, Operacao.OPERACOES_TEF, Operacao.FECHA_CAIXA}))
                        continue;
                    executaOperacao(leEntrada);
                    if (pdvDaldanor.isPdvBloqueado())
                        continue;
                }
                switch (pdvDaldanor.statusAtual()) {
                    case CAIXA_FECHADO:
                        caixaFechado();
                        break;
                    case CAIXA_ABERTO:
                        caixaAberto();
                        break;
                    case AGUARDANDO_PESO:
                    case REGISTRANDO_ITEM:
                        registrandoItens();
                        break;
                    case REGISTRANDO_FINALIZADORA:
                        registrandoFinalizadoras();
                        break;
                    case MODO_TERMINAL_CONSULTA:
                        modoTerminalConsulta();
                        break;
                    case FINALIZANDO_APLICACAO:
                        return;
                    default:
                        // An unknown status throws here, but the catch below shows and logs it and
                        // the loop continues.
                        throw new ApplicationException("Status inválido para execução: " + pdvDaldanor.statusAtual());
                }
                tela.esperaDialogo();
            } catch (Throwable e) {
                trataErro(e);
                limpaDados();
                DaldanorLogger.error("Classe = " + toString() + " / metodo = executaStatus", e);
            }
        }
    }

    /**
     * Shows a message from the main flow and then waits. The scheduled task shows the message,
     * redisplays the status and queues an ESC packet, while the caller blocks in leEntrada until
     * an input such as that ESC arrives.
     */
    private void exibeMensagemFluxoPrincipal(String mensagem) {
        executaNoFluxoPrincipal(() -> {
            mensagem(mensagem);
            displayStatusAtual();
            pdvDaldanor.getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.ESC, "");
        });
        leEntrada();
    }

    /**
     * The expired-licence error takes priority; the licence-count error is used only when there is
     * no expiry error. Nothing is shown while an event-loop error is recorded.
     */
    private void validaLicenca() {
        Licenca licenca = Licenca.get();
        String erro = licenca.getErroVencida();

        if (StringUtil.nullOrEmpty(erro) && licenca.isQtdeExcedida())
            erro = licenca.getErroLicenca();

        // Picks one of three texts: offline shows the raw error; a temporary licence with the till
        // closed shows only the temporary-licence warning; otherwise the error is shown with that
        // warning appended when the licence is temporary.
        if ((erro != null) && (PdvDaldanor.get().getErroLoopEventos() == null)) {
            if (licenca.isOffLine())
                msgErro(erro);
            else if (pdvDaldanor.contemStatus(PdvStatus.CAIXA_FECHADO) && licenca.isTemporaria())
                msgErro("Pdv trabalhando com licença temporária, avise o depto de TI");
            else
                msgErro(erro + (licenca.isTemporaria() ? "\nPdv trabalhando com licença temporária, avise o depto de TI" : ""));
        }
    }


    /**
     * Cancela as transações de cartão da venda ativa que ficaram sem liberação do tef.
     */
    private void cancelaPendenciaTEF() {
        Venda vendaAtual = carrinhoController.vendaAtual;
        // Acts only on a sale that is neither confirmed closed nor confirmed cancelled and that
        // still has a card payment without TEF release. If there is no such sale but a TEF request
        // file exists, the file's transaction is cancelled instead.
        if (vendaAtual != null && !vendaAtual.isEncerradaConfirmada() && !vendaAtual.isCanceladaConfirmada()
                && vendaAtual.temFinalizadoraCartao() && carrinhoController.temFinalizadoraSemLiberacaoTef()) {
            tela.atualizaStatusComponentes();
            tela.mostraMensagemProcessando("Aguarde executando validações de pagamento efetuado.");
            boolean cancelaTransacao = DaldanorTefService.getInstance().cancelaTransacoes(vendaAtual);
            if (cancelaTransacao) {
                // The sale counts as fiscal if it has a CFe key in FECHADA, or if
                // verificaFiscalVenda finds a SAT or NFC-e document. When it is not fiscal, the
                // operator is told to retain the receipt before the card payments are undone.
                boolean temFiscal = vendaAtual.getChaveCFe(VendaSituacao.FECHADA) != null;
                if (!temFiscal) {
                    Tuple2<DaldanorSat.RetornoSAT, DaldanorNF> analise = VendaService.getInstance().verificaFiscalVenda(vendaAtual, false);
                    temFiscal = analise != null && (analise.a != null || analise.b != null);
                }
                if (!temFiscal) {
                    tela.fechaMensagemProcessando();
                    exibeMensagemFluxoPrincipal("Transações de cartões não confirmadas, procure o financeiro para verificação e retenha o cupom");
                }
                // Cancels every payment that is paid, not yet cancelled and uses TEF. Each
                // cancellation is recorded as an automatic release in which the active operator is
                // both operator and releaser.
                for (FinalizadoraValor finalizadora : vendaAtual.getFinalizadoras()) {
                    boolean cancelo = false;
                    if (!finalizadora.isCancelado() && finalizadora.isPago() && finalizadora.getFinalizadora().isUtilizaTEF()) {
                        // The Liberacao object is created once per payment. Its fields, including
                        // a fresh timestamp, are set again on every attempt.
                        Liberacao lib = new Liberacao();
                        // Retries until the cancellation succeeds or the operator declines a new
                        // attempt after a failure. On each failure the same
                        // Liberacao is removed from the list, so the next attempt does not add a
                        // duplicate.
                        while (!cancelo) {
                            try {
                                lib.setTipo(Operacao.CANCELA_FINALIZADORA);
                                lib.setLiberador(pdvDaldanor.getPdvLocal().getOperadorAtivo());
                                lib.setDataHora(new Date());
                                lib.setOperador(pdvDaldanor.getPdvLocal().getOperadorAtivo());
                                lib.setPdv(pdvDaldanor.getPdv());
                                lib.setReferenciaId(finalizadora.getId().longValue());
                                lib.setComplemento("Cancelamento de cartões automático na inicialização do pdv");
                                finalizadora.getLiberacoes().add(lib);

                                carrinhoController.cancelaFinalizadora(null, finalizadora, false);
                                cancelo = true;
                            } catch (Exception e) {
                                finalizadora.getLiberacoes().remove(lib);
                                e.printStackTrace();
                                DaldanorLogger.error(e);
                                // If the operator declines a retry, that payment stays uncancelled
                                // and the loop moves on to the next payment.
                                if (!confirma("Falha ao cancelar a finalizadora, deseja tentar novamente?"))
                                    break;
                            }
                        }
                    }
                }
                tela.atualizaVenda(vendaAtual);
                tela.atualizaControlesStatus();
                // With no payments left, or none valid, the status goes back from registering
                // payments to registering items so the operator can continue the sale.
                if ((vendaAtual.getFinalizadoras().isEmpty()) || !carrinhoController.temFinalizadoraValida()) {
                    pdvDaldanor.removeStatus(PdvStatus.REGISTRANDO_FINALIZADORA);
                    pdvDaldanor.adicionaStatus(PdvStatus.REGISTRANDO_ITEM);
                }
                // A sale that already has a fiscal document is cancelled as a whole after its card
                // payments are undone.
                if (temFiscal) {
                    carrinhoController.operCancelaVenda(false, "Cancelamento de venda automático na inicialização do pdv");
                }
            }
        } else if (DaldanorTefService.getInstance().existeArquivoRequest()) {
            DaldanorTefService.getInstance().cancelaTransacaoArquivoRequest();
            exibeMensagemFluxoPrincipal("Cancela, Retenha o cupom e procure o responsável");
        }
    }

    /**
     * The prompt adds the Z-reduction notice when a fiscal date is still set. Input goes straight
     * to operation dispatch, because no sale can be started with the till closed.
     */
    private void caixaFechado() {
        while (verificaStatus(PdvStatus.CAIXA_FECHADO)) {
            String texto = "CAIXA FECHADO" + (pdvDaldanor.getPdvLocal().getDataFiscal() == null ? "" : " E AGUARDANDO REDUÇÃO Z");
            display(texto);
            EntradaDado.Dado pct = leEntrada(texto);
            verificaRetornoComEsc(pct);
            executaOperacaoPacote(pct);
        }
    }

    /**
     * Each packet is first offered to the default entry handler, so the first scanned input can
     * begin a sale; anything not consumed is dispatched as an operation.
     */
    private void caixaAberto() {
        while (verificaStatus(PdvStatus.CAIXA_ABERTO)) {
            EntradaDado.Dado pct = leEntrada("CAIXA ABERTO");
            verificaRetornoComEsc(pct);
            executaOperacaoPadrao(pct);
        }
    }

    /**
     * Loops while REGISTRANDO_ITEM is in the status set. The status is redisplayed only after a
     * packet that carried an operation other than ENTRA, so the first pass, whose empty packet has
     * a null operation, skips it.
     */
    private void registrandoItens() {
        EntradaDado.Dado pct = new EntradaDado.Dado();
        while (contemStatus(PdvStatus.REGISTRANDO_ITEM)) {
            limpaDados();
            if (pct.operacao != null && !pct.isEntra())
                displayStatusAtual();
            pct = leEntrada();
            verificaRetornoComEsc(pct);
            executaOperacaoPadrao(pct);
        }
    }

    /**
     * In MERCADORIA mode the packet is first read as item data, and in PEDIDO mode as order data.
     * A handler returns true when it consumed the packet; otherwise the packet is dispatched as an
     * operation. Any other mode throws.
     */
    private void executaOperacaoPadrao(EntradaDado.Dado pct) {
        switch (carrinhoController.getEntradaPadrao()) {
            case MERCADORIA:
                if (!carrinhoController.pacoteRegistroDadosItem(pct))
                    executaOperacaoPacote(pct);
                break;
            case PEDIDO:
                if (!carrinhoController.pacoteRegistroDadosPedido(pct))
                    executaOperacaoPacote(pct);
                break;
            default:
                throw new ApplicationException("Entrada padão não suportada: " + carrinhoController.getEntradaPadrao());
        }
    }

    /**
     * On each pass, if nothing remains to pay, the sale is checked for a fiscal document. For
     * example, a total of 50 with 50 paid leaves 0. If a SAT or NFC-e document exists, the sale is
     * closed with it. Otherwise the operator is asked whether to close, and the loop keeps reading
     * payments if they decline.
     */
    private void registrandoFinalizadoras() {
        EntradaDado.Dado pct = new EntradaDado.Dado();
        while (verificaStatus(PdvStatus.REGISTRANDO_FINALIZADORA)) {
            try {
                limpaDados();
                displayStatusAtual();
                Venda venda = carrinhoController.vendaAtual;
                if (venda.getValorRestante() <= 0.0D) {
                    Tuple2<DaldanorSat.RetornoSAT, DaldanorNF> retornoCunsultaSatNfce = VendaService.getInstance().verificaFiscalVenda(venda, false);
                    DaldanorSat.RetornoSAT retornoSat = retornoCunsultaSatNfce.a;
                    DaldanorNF retornoNfce = retornoCunsultaSatNfce.b;
                    if (retornoSat != null || retornoNfce != null) {
                        exibeMensagemFluxoPrincipal("Existe uma venda aberta e a mesma será encerrada.");
                        carrinhoController.encerraVenda(retornoSat != null ? retornoSat : retornoNfce);
                        return;
                    }
                    if (confirma("Venda já paga, deseja encerrar cupom?")) {
                        carrinhoController.encerraVenda(null);
                        return;
                    }
                    displayStatusAtual();
                }
                pct = leEntrada();
                verificaRetornoComEsc(pct);
                DaldanorLogger.logDebugger(TagPdv.REGISTRANDO_FINALIZADORA, "Inicio do registro de finalizadoras");
                if (!carrinhoController.pacoteRegistroFinalizadora(pct))
                    executaOperacaoPacote(pct);
            } catch (UserException e) {
                limpaDados();
                msgErro(e.getMessage());
                displayStatusAtual();
                DaldanorLogger.error("Classe = " + toString() + " / metodo = registrandoFinalizadoras", e);
            }
        }
    }

    /**
     * The barcode reader is unblocked while the query mode is active and blocked again when the
     * MODO_TERMINAL_CONSULTA status leaves the set. Each packet is offered to the product query
     * first.
     */
    private void modoTerminalConsulta() {

        DaldanorLeitor leitor = PdvDaldanor.get().getLeitor();
        if (leitor != null)
            leitor.desbloqueiaLeitor();

        while (contemStatus(PdvStatus.MODO_TERMINAL_CONSULTA)) {
            try {
                limpaDados();
                displayStatusAtual();
                EntradaDado.Dado pct = leEntrada();
                if (!operacoesController.pacoteConsultaMercadoria(pct))
                    executaOperacaoPacote(pct);
            } catch (UserException e) {
                limpaDados();
                msgErro(e.getMessage());
                displayStatusAtual();
                DaldanorLogger.error("Classe = " + toString() + " / metodo = modoTerminalConsulta", e);
            }
        }

        if (leitor != null)
            leitor.bloqueiaLeitor();
    }

    private void operTotaliza() {
        Venda venda = pdvDaldanor.getPdvLocal().getVendaAtiva();

        // Totalization needs the current status to be REGISTRANDO_ITEM, an active sale and a
        // positive net value. Otherwise the method only calls verificaVendaPaga and returns.
        if (!verificaStatus(PdvStatus.REGISTRANDO_ITEM) || venda == null || venda.getValorLiquido() <= 0) {
            carrinhoController.verificaVendaPaga();
            return;
        }
        validaVasilhameTotalizacao(venda);
        // The suggested products are filled in and registered before totalizing only when
        // momentoSugereMercadoria is 2.
        if (momentoSugereMercadoria == 2) {
            carrinhoController.preencheMercadoriaSugerida();
            carrinhoController.registraMercadoriaSugerida();
        }

        // TOTALIZANDO_CUPOM is removed in the finally block, so every return path and every
        // exception leaves the status set without it.
        adicionaStatus(PdvStatus.TOTALIZANDO_CUPOM);

        try {

            if (aplicaPromocaoNaTotalizacao)
                PromocaoService.getInstance().aplicaPromocaoVenda(venda);

            // A false result from the before-totalization workflow event aborts the totalization;
            // the after event is sent right after it succeeds.
            if (!notificaEvento(TipoEventoWorkFlow.TOTALIZACAO_VENDA_ANTES, carrinhoController.vendaAtual))
                return;
            notificaEvento(TipoEventoWorkFlow.TOTALIZACAO_VENDA_APOS, carrinhoController.vendaAtual);

            if (!carrinhoController.verificaValorIdentificaCliente())
                return;

            EntregaDomicilioService.getInstance().processaSolicitaEntrega(venda);
            tela.atualizaVenda(venda);

            carrinhoController.solicitaLiberacaoEstacionamento();

            // The automatic customer prompt runs only when NFP_SOLICITAR_AUTO_CLIENTE is 1, the
            // sale is still totalizing, and neither the context nor the sale has a CPF/CNPJ.
            if (configService.asInt(Configs.NFP_SOLICITAR_AUTO_CLIENTE) == 1 && verificaStatus(PdvStatus.TOTALIZANDO_CUPOM)) {
                String cpfCnpjNota = PdvDaldanor.get().getPdvLocal().getCtxCpfCnpj();
                if (cpfCnpjNota == null && carrinhoController.vendaAtual != null && StringUtil.nullOrEmpty(carrinhoController.vendaAtual.getCpfCnpj()))
                    carrinhoController.operIdentificaCliente();
            }

            if (temServicoVolteSempre) {
                processaVolteSempre(venda);
            }

            registraFinalizadoraSalva();

            // Reads payments until the status leaves TOTALIZANDO_CUPOM. ESC or REGISTRA_ITEM
            // returns to item registration and zeroes the total surcharge and discount first.
            while (verificaStatus(PdvStatus.TOTALIZANDO_CUPOM)) {
                EntradaDado.Dado pct = leEntrada("Totalizando");
                verificaRetornoComEsc(pct);
                if (pct.isEsc() || pct.operacao == Operacao.REGISTRA_ITEM) {
                    carrinhoController.zeraAcrescimoDescontoVenda();
                    return;
                }

                if (!carrinhoController.pacoteRegistroFinalizadora(pct))
                    executaOperacaoPacote(pct);
            }
        } finally {
            removeStatus(PdvStatus.TOTALIZANDO_CUPOM);
        }
    }

    /**
     * Both the container feature and VAS_FLUXO_VASILHAME set to 1 are required.
     */
    private void validaVasilhameTotalizacao(Venda venda) {
        VasilhameService vasilhameService = VasilhameService.getInstance();
        boolean utilizaTotalizacao = configService.asInt(Configs.VAS_FLUXO_VASILHAME) == 1;

        if (!vasilhameService.isConfigUtilizaVasilhame()) return;
        if (!utilizaTotalizacao) return;

        // Iterates over a copy because resgistraItemVasilhame registers a new item in the sale
        // while the loop runs.
        List<VendaItem> itensVenda = new ArrayList<>();
        itensVenda.addAll(venda.getItens());

        for (VendaItem item : itensVenda) {
            // Only items whose product has an associated product and that are not yet linked (id ≤
            // 0) are checked. A container item is registered only if processaVasilhame fails, the
            // item has no LIBERA_ITEM_SEM_VASILHAME release, and no authorizer grants one.
            if (item.getMercadoria().getMercadoriaAssociadaId() != 0 && item.getVendaItemAssociadoId() <= 0) {
                if ((!vasilhameService.processaVasilhame(item))
                        && (!temLiberacaoOperador(Operacao.LIBERA_ITEM_SEM_VASILHAME, item.getLiberacoes()))
                        && solicitaAutorizador(Operacao.LIBERA_ITEM_SEM_VASILHAME) == null) {
                    carrinhoController.resgistraItemVasilhame(item);
                    // Links the item to the sale's last item, which relies on the container item
                    // registered just above being appended at the end.
                    item.setVendaItemAssociadoId(venda.getUltimoItem().getId());
                    carrinhoController.alteraItem(item);
                }
            }
        }
    }

    /**
     * Runs only when some item's typed code is on the Volte Sempre EAN list and the operator
     * answers the configured question. The credit is requested only when a CPF was returned and
     * the tuple's second element is false.
     */
    private void processaVolteSempre(Venda venda) {
        ConfigServicoVolteSempre configs = (ConfigServicoVolteSempre) servicoVolteSempre.getConfigs();
        boolean existeMercPromocional = false;

        for (VendaItem vendaItem : venda.getItens()) {
            if (VolteSempreService.get().getEans().contains(vendaItem.getCodigoInformado())) {
                existeMercPromocional = true;
                break;
            }
        }

        if (existeMercPromocional && confirma(configs.getPerguntaPdv())) {
            Tuple2<String, Boolean> ret = informaCpfDesejado(venda.getCpfCnpj(), venda.getCpfCnpjCliente(), TipoServico.VOLTE_SEMPRE);
            if ((ret != null) && !ret.b) {
                VolteSempreCreditoResponse desconto = VolteSempreService.get().bloqueiaCredito(venda, ret.a);

                String msg = desconto.getMensagem();
                if (!StringUtil.nullOrEmpty(msg)) {
                    alertaDialogo(msg);
                }

                // A block code means the credit was reserved. It is stored as a work cookie, and
                // each discounted product is then applied to one matching item.
                if (!StringUtil.nullOrEmpty(desconto.getCodigoBloqueio())) {
                    pdvDaldanor.addWorkCookieJson(TipoWorkCookie.VOLTE_SEMPRE_COD_BLOQUEIO, desconto.getCodigoBloqueio());

                    for (MercadoriaDescontoResponse mercadoriaDesconto : desconto.getMercadorias()) {
                        String descricao = "Volte Sempre";
                        // Picks a matching, non-cancelled item whose values do not yet hold the
                        // "Volte Sempre" marker. Because of the marker, two discounts for the same
                        // EAN go to two different lines, never twice to one line.
                        VendaItem item = Utils.forAndFind(venda.getItens(), vItem -> {
                            boolean possuiDescVolteSempre = false;
                            for (VendaItemCompValor compValor : vItem.getValores()) {
                                String dados = compValor.getDadosComplementar();
                                if (!StringUtil.nullOrEmpty(dados) && dados.contains(descricao)) {
                                    possuiDescVolteSempre = true;
                                    break;
                                }
                            }

                            if ((vItem.getCodigoInformado().equals(mercadoriaDesconto.getEan()))
                                    && !vItem.isCancelado() && !possuiDescVolteSempre) {
                                return vItem;
                            }
                            return null;
                        });

                        if (item != null) {
                            VendaItemCompValor itemComp = new VendaItemCompValor();
                            itemComp.setVendaItem(item);
                            itemComp.setTipoComplemento(TipoCompVendaItem.DESCONTOOUTROSSUBTOTAL);
                            itemComp.setDadosComplementar(descricao);
                            itemComp.setQtde(1.0);
                            double valor = mercadoriaDesconto.getDesconto();
                            itemComp.setValor(valor);
                            // The percentage is derived from the item total. For example, a
                            // discount of 2.50 on an item worth 10.00 gives 25.00.
                            itemComp.setPercentual(MathUtil.round2HalfUp(valor / item.getValorTotal() * 100));
                            // The value is inserted in the database first and then added to the
                            // in-memory item, so the screen refresh below shows it.
                            Dao.getDaoMov(VendaItemCompValorDao.class).insert(itemComp);
                            item.getValores().add(itemComp);
                        }
                    }
                    Tela.get().atualizaVenda(venda);
                }
            }
        }
    }

    /**
     * The 24-hour closing is considered only when there is an active sale or a fiscal or financial
     * date, the till is open, and the fiscal date is not today. For example, a till opened
     * yesterday and still open triggers it.
     */
    private boolean fechamentoAutomatico() {
        PdvLocal pdvLocal = pdvDaldanor.getPdvLocal();
        if ((pdvLocal.getVendaAtiva() != null) || pdvLocal.getDataFiscal() != null || pdvLocal.getDataFinanceira() != null) {
            if ((pdvDaldanor.getStatus().contains(PdvStatus.CAIXA_ABERTO)) && (!DateUtils.sameDateIgnoreTime(pdvLocal.getDataFiscal(), new Date()))) {
                // The callback lets the closing procedure run FECHA_CAIXA or FINALIZA_APLICACAO
                // through this controller. The procedure's result decides whether the main loop
                // continues its pass.
                return operacoesController.fechamento24Horas(pdvLocal, (dado) -> {
                    if (dado.operacao == Operacao.FECHA_CAIXA)
                        executaOperacao(dado);
                    if (dado.operacao == Operacao.FINALIZA_APLICACAO)
                        finalizaAplicacao(dado.operacao, false);
                });
            }
        }
        // When no closing is needed, the method returns true so the main loop carries on normally.
        return true;
    }
}
