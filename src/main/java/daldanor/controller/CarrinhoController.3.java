package daldanor.controller;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.PdvLocalDao;
import daldanor.daos.SetorImpressaoDao;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaSATNFCeDao;
import daldanor.entidades.Configs;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Liberacao;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvOpcoesFinalizacaoVenda;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.Pedido;
import daldanor.entidades.SetorImpressao;
import daldanor.entidades.TipoDado;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.cupomverde.entidade.CupomVerdeResponse;
import daldanor.integracao.cupomverde.service.CupomVerdeService;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.Initializable;
import daldanor.pdv.impressao.Impressoes;
import daldanor.pdv.nf.DaldanorNF;
import daldanor.pdv.sat.DaldanorSat;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.service.ConfigService;
import daldanor.service.ContraValeService;
import daldanor.service.CrmService;
import daldanor.service.EmailService;
import daldanor.service.EntregaDomicilioService;
import daldanor.service.SetorImpressaoService;
import daldanor.service.VendaService;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CarrinhoController extends BaseController implements Initializable {

    protected Venda vendaAtual;

    private PdvLocal pdvLocal;
    private VendaDao vendaDao;
    private PdvLocalDao pdvLocalDao;
    private VendaSATNFCeDao vendaSATNFCeDao;
    private VendaService vendaService;
    private Mercadoria mercadoriaAtual;
    private Mercadoria mercadoriaComposicaoAtual;
    protected Mercadoria mercadoriaSugerida;
    private Pedido pedido;
    private boolean temServicoCupomVerde;
    private boolean cancelamentoPorInatividade;
    private boolean sempreVerde;
    private String cpfCupomVerde;
    private PdvDispositivo dispositivoFiscal;
    private boolean aplicaMelhorValorTabelaPreco;

    private void executaOpcaoEmail(Venda venda) {
        enviaEmail(venda);
        if (ConfigService.getInstance().asBoolean(Configs.GER_IMP_COMPROVANTE_PACOTE)) {
            imprimeRetiradas();
        }
    }

    private void executaOpcaoCupomVerde(Venda venda) {
        boolean cupomDigital = Impressoes.isEnviaCupomDigital();
        boolean imprimeViasTef = Impressoes.isImprimeViasTef();
        boolean processaCupomVerde = processaCupomVerde(venda);
        // The printed receipt is skipped when Cupom Verde succeeded or the receipt goes out in
        // digital form. In that case only the TEF copies are reprinted, when enabled.
        if (!processaCupomVerde && !cupomDigital) {
            imprimeCupom(venda);
        } else if (imprimeViasTef) {
            Impressoes.getInstance().reimpressaoTEF(vendaAtual);
        }
    }

    private boolean processaCupomVerde(Venda venda) {
        boolean abandonar = false;
        String cpfEnvio = cpfCupomVerde;
        if (!sempreVerde) {
            int retCupomVerde = solicitaCupomVerde();
            // 1 asks which CPF to use and 3 skips Cupom Verde. Any other answer sends with the
            // stored CPF.
            if (retCupomVerde == 1) {// Informa CPF
                // The set removes duplicate CPFs across the sale, the client and any CPF already
                // given. A null entry is kept as a single element.
                Tuple2<String, Boolean> ret = informaCpfDesejado(new HashSet<>(Arrays.asList(venda.getCpfCnpj(), venda.getCpfCnpjCliente(), cpfEnvio)),
                        TipoServico.CUPOM_VERDE);
                cpfEnvio = ret.a;
                abandonar = ret.b;
            } else if (retCupomVerde == 3) {
                return false;
            }
        }
        if (!abandonar) {
            return enviaVendaCupomVerde(venda, cpfEnvio);
        }
        return false;
    }

    private boolean enviaVendaCupomVerde(Venda venda, String cpfEnvio) {
        try {
            mostraMsgProcessandoDisplay("Aguarde, enviando venda ao Cupom Verde...");
            CupomVerdeService cupomVerdeService = CupomVerdeService.getInstance();
            CupomVerdeResponse response = cupomVerdeService.enviaCupom(cpfEnvio, venda);
            String msgErro = response.getMsgErro();
            String msgCupomVerde = response.getMensagem();
            // A "Cupom já registrado" error is handled as success, so sending the same sale twice
            // still stores the message and QR code.
            if (StringUtil.nullOrEmpty(msgErro) || msgErro.contains("Cupom já registrado")) {
                if (!StringUtil.nullOrEmpty(msgCupomVerde)) {
                    pdvDaldanor.addWorkCookieJson(TipoWorkCookie.CUPOM_VERDE_MSG_CUPOM, msgCupomVerde);
                    if (cupomVerdeService.informarMsgCupomVerdeTela()) {
                        mensagem("Cupom Verde", msgCupomVerde);
                    }
                }
                pdvDaldanor.addWorkCookieJson(TipoWorkCookie.CUPOM_VERDE_QR_CODE, response.getQrCode());
                // A sale with no CF-e key is grouped with SAT here, so the contingency check below
                // only runs for sales that carry a key and are not SAT.
                boolean isSAT = venda.isSat() || StringUtil.nullOrEmpty(venda.getChaveCFe());
                if (!isSAT) {
                    VendaSATNFCe vndSatNfce = venda.getVendaSATNFCe(VendaSituacao.AGUARDANDO_ENVIO);
                    if (vndSatNfce != null) {
                        msgErro("Cupom Verde", "Cupom emitido em contigência");
                        return false;
                    }
                }
                // Returning true means the caller skips printing the receipt. With reduced
                // printing and no e-mail option, false is returned so the caller prints the
                // reduced receipt.
                if (Utils.in(pdvDaldanor.getPdv().getOpcoesFinalizacaoVenda(), PdvOpcoesFinalizacaoVenda.EMAIL) || !response.isImpressaoReduzida()) {
                    return true;
                } else {
                    Impressoes.setImpressaoReduzidaCupomVerde(true);
                    return false;
                }
            } else {
                // Ocorreu algum erro
                msgErro("Cupom Verde", "Falha no serviço do Cupom Verde");
                return false;
            }
        } catch (Exception e) {
            DaldanorLogger.error(e);
            return false;
        } finally {
            tela.fechaMensagemProcessando();
        }
    }

    private void enviaEmail(Venda venda) {
        if (venda.isCanceladoAberto()) {
            return;
        }
        final Set<String> selectEmail = new HashSet<>();
        final List<CrmTipo> crmTipoTemp = new ArrayList<>();

        CrmService.getInstance().executaTodosAtivosServicos(pdvDaldanor.getPdv(), (CrmTipo crmTipo) -> {
            crmTipoTemp.add(crmTipo);
            String emails = pdvDaldanor.getWorkCookieValorString(crmTipo, TipoWorkCookie.CRM_CLIENTE_RETORNO_EMAILS);
            if (!StringUtil.nullOrEmpty(emails)) {
                JsonArray eml = DaldanorGson.getGson().fromJson(emails, JsonArray.class);
                for (JsonElement e : eml) {
                    selectEmail.add(e.getAsString());
                }
            }
        });

        String email = null;
        if (!Utils.nullOrEmpty(selectEmail) && confirma("O CRM retornou e-mail(s). Deseja utilizar?")) {
            List<String> listaEmails = new ArrayList<>(selectEmail);
            if (listaEmails.size() == 1) {
                email = listaEmails.get(0);
            } else {
                Integer retorno = null;
                String msg = "Escolha um E-mail para envio do cupom";

                if (pdvDaldanor.isSelfCheckout()) {
                    retorno = confirma(msg, listaEmails.toArray(new String[] {}));
                    // confirma with an option list appears to return a 1-based choice, so it is
                    // shifted to match the 0-based list index.
                    retorno--;
                } else {
                    retorno = solicitaOpcaoLista(msg, listaEmails);
                }
                // The upper bound allows retorno equal to size, which get() would reject with an
                // exception.
                if (retorno != null && retorno >= 0 && retorno <= listaEmails.size()) {
                    email = listaEmails.get(retorno);
                }
            }
        } else {
            email = solicitaTexto("Informe o e-mail", TipoDado.EMAIL, pdvLocal.getCtxEmailCliente());
        }
        if (!StringUtil.nullOrEmpty(email)) {
            mostraMsgProcessandoDisplay("Aguarde, enviando e-mail...");
            try {
                EmailService.getInstance().geraCupom(email, venda);
                if (EmailService.getInstance().isErroEnvio()) {
                    int retEnvio = confirma("Problema no Envio de e-mail", "Repetir", "Cancelar");
                    // Repeating calls this method again, so each retry asks for the address again
                    // and runs the CRM lookup again.
                    if (retEnvio == 1) {
                        enviaEmail(venda);
                    }
                } else {
                    mensagem("Envio de e-mail", "Envio de e-mail com sucesso:\n" + email);
                }
                if (configService.asBoolean(Configs.GER_UTL_DIALOGO_OP_FINALIZACAO_PDV) && EmailService.getInstance().isErroEnvio()) {
                    processaListaOpcoes();
                }
            } finally {
                tela.fechaMensagemProcessando();
                // The CRM e-mail cookies are removed even when sending fails, so a retry will not
                // offer the same addresses from the CRM.
                for (CrmTipo crmTipo : crmTipoTemp) {
                    pdvDaldanor.removeWorkCookieJson(crmTipo, TipoWorkCookie.CRM_CLIENTE_RETORNO_EMAILS);
                }
            }
        } else {
            // Cancel leaves without sending; Repetir asks again with a new call, as deep as the
            // operator keeps choosing it.
            int retEnvio = confirma("E-mail não foi informado", "Repetir", "Cancelar");
            if (retEnvio == 1) {
                enviaEmail(venda);
            }
        }
    }

    private void imprimeCupom(Venda venda) {
        mostraMsgProcessandoDisplay("Aguarde, imprimindo o cupom...");
        try {
            Impressoes.getInstance().imprimirCupom(venda);
        } catch (Exception e) {
            DaldanorLogger.error(e);
            msgErro("Erro interno ao imprimir o cupom\n" + e.getMessage());
        } finally {
            tela.fechaMensagemProcessando();
        }
    }

    private void imprimeElementos(Venda venda) {
        imprimeElementos(venda, null);
    }

    private void imprimeElementos(Venda venda, List<SetorImpressao> setores) {
        SetorImpressaoService service = SetorImpressaoService.getInstance();
        List<SetorImpressao> todosSetores = setores;
        // @formatter:off
		do {
			// When a previous pass left sectors in error, the choice resets to every sector before
			// the operator is asked again. Self-checkout gives up without asking.
			if (Impressoes.isImpressaoComErro() && !Utils.nullOrEmpty(service.getSetoresComErro())) {
				setores = todosSetores;
				if (vendaAtual != null && pdvDaldanor.isSelfCheckout()) {
					return;
				} else if (!confirma("Erro ao realizar a impressão de um ou mais Setores de Impressões. Deseja tentar novamente?")) {
					Impressoes.setImpressaoComErro(false);
					service.limpaSetoresComErro();
					return;
				}
			}
			// On the first pass with no sectors given, the sectors come from the sale. Later
			// passes show a dialog limited to the current set.
			if (Utils.nullOrEmpty(setores)) {
				setores = SetorImpressaoService.getSetoresImpressoes(venda);
				todosSetores = setores;
			} else {
				EntradaDado.Dado dado = solicitaMultiOpcaoDado("Selecione os Setores de Impressões", service.getOpcoesDlgSetores(setores));
				if (dado.isEntra() && !dado.asString().isEmpty()) {
					setores = Dao.getDao(SetorImpressaoDao.class).listByIds(dado.asString());
				}
				// Esc clears the error state so the next print does not start in retry mode.
				if (dado.isEsc()) {
					Impressoes.setImpressaoComErro(false);
					service.limpaSetoresComErro();
					return;
				}
			}
			if (Utils.nullOrEmpty(setores)) {
				msgErro("Não foi encontrado nenhum Setor de Impressões para realizar a impressão dos Elementos da Venda");
				return;
			} else {
				mostraMsgProcessandoDisplay("Aguarde, enviando dados para o preparo...");
				Impressoes.imprimirElementos(venda, setores);
				tela.fechaMensagemProcessando();

				// The error flag is cleared only when no sector failed, which ends the loop.
				// Otherwise the loop repeats and the retry prompt comes back.
				if (Utils.nullOrEmpty(service.getSetoresComErro())) {
					Impressoes.setImpressaoComErro(false);
				}
			}
		} while (Impressoes.isImpressaoComErro());
		// @formatter:on
    }

    private void imprimeRetiradas() {
        try {
            Impressoes.getInstance().imprimirComprovanteRetirada(vendaAtual);
        } catch (Exception e) {
            DaldanorLogger.error(e.getMessage());
            msgErro("Erro interno ao imprimir a retirada\n" + e.getMessage());
        }
    }

    /**
     * Resets every per-sale field, persists the cleared local PDV context, and returns the PDV to
     * CAIXA_ABERTO. The SAT session number is reset to 0.
     */
    public void limpaCamposVendaAtual() {
        this.vendaAtual = null;
        this.mercadoriaAtual = null;
        this.mercadoriaComposicaoAtual = null;
        this.cancelamentoPorInatividade = false;
        this.mercadoriaSugerida = null;
        this.aplicaMelhorValorTabelaPreco = false;
        this.pdvLocal.setUltimaSessaoSat(0);
        this.pdvLocal.setVendaAtiva(null);
        this.pdvLocal.limpaContexto();
        pdvLocalDao.update(pdvLocal);

        tela.limpaNotificacao();
        tela.limpaControlesVenda();
        Impressoes.retornaDefaultVariaviesEstaticas();
        EmailService.getInstance().setErroEnvio(false);
        EntregaDomicilioService.getInstance().limpaCtxEntregaDomicilio();
        pdvDaldanor.defineStatus(PdvStatus.CAIXA_ABERTO);
    }

    private void cancelaVenda(Usuario autorizador, Venda venda) {
        boolean canceladoSucesso = false;
        // The permission check runs before any change, so a refused operation leaves the sale
        // untouched.
        opPermitida(Operacao.CANCELA_VENDA, autorizador);
        boolean cupomCancelado = true;
        try {
            notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_ANTES, vendaAtual);
            if (!vendaPodeSerCancelada(venda)) {
                return;
            }
            mostraMsgProcessandoDisplay("Aguarde, cancelando o cupom...");
            VendaSATNFCe vendaSat = venda.getUltimoEnviadoSefaz();
            // The drawer opens before the fiscal cancellation, whatever its result.
            abreGaveta();
            if (vendaSat != null) {
                cupomCancelado = canceladoRegistroFiscal(venda, vendaSat);
            }
            if (cupomCancelado) {
                // The sale is deleted only when removal on cancel is set and no CF-e key was
                // issued. Once a key exists, the sale is kept and marked CANCELADA.
                if (configService.asBoolean(Configs.GER_REMOVE_VENDA_CANCELAMENTO) && vendaAtual.getChaveCFe() == null) {
                    if (!vendaAtual.isCanceladaConfirmada()) {
                        cancelaVendaTef(cupomCancelado);
                    }
                    pdvDaldanor.setCooAnterior();
                    removeVenda(vendaAtual);
                } else {
                    if (vendaAtual != null) {
                        if (!vendaAtual.getSituacao().equals(VendaSituacao.CANCELADA)) {
                            vendaAtual.setSituacao(VendaSituacao.CANCELADA);
                        }
                        // With no SEFAZ record, the COO moves to cooCancelado and is zeroed.
                        // Otherwise the cancellation uses the next COO.
                        if (!temRegistroEnvioSefaz()) {
                            vendaAtual.setCooCancelado(vendaAtual.getCoo());
                            vendaAtual.setCoo(0);
                        } else {
                            vendaAtual.setCooCancelado(pdvDaldanor.getProximoCoo());
                        }
                        // The original timestamp is kept only when it falls on the current fiscal
                        // date. Otherwise the cancellation is dated now.
                        vendaAtual.setDataHora(
                                DateUtils.sameDateIgnoreTime(vendaAtual.getDataHora(), pdvLocal.getDataFiscal()) ? vendaAtual.getDataHora() : new Date());
                        vendaDao.update(vendaAtual);
                        vendaService.enviarVendaServidor(vendaAtual, LogSincronizacaoTipo.SINC_VENDA_SERVIDOR);
                        if (temServicoCupomVerde && !venda.isCanceladoAberto()) {
                            CupomVerdeService.getInstance().cancelaCupom(vendaSat);
                        }
                        if (temServicoVolteSempre && venda.isCanceladoAberto()) {
                            consomeCreditoVolteSempre(false);
                        }
                        // The sale is sent again only when the TEF reversal changed it.
                        if (cancelaVendaTef(cupomCancelado)) {
                            vendaService.enviarVendaServidor(vendaAtual, LogSincronizacaoTipo.SINC_VENDA_SERVIDOR);
                        }
                        if (!cancelamentoPorInatividade && !pdvDaldanor.isPdvBloqueado()) {
                            processaOpcaoFinalizacaoVenda();
                        }
                        persisteLiberacoes(venda);
                    }
                    ContraValeService.getInstance().desmarcaContraValeUtilizado(venda);
                }
                pedido = null;
                canceladoSucesso = true;
            } else if (cancelaVendaTef(cupomCancelado)) {
                reimprimeViasCancTef();
            }
        } catch (Exception e) {
            reimprimeViasCancTef();
            trataErro(e);
        } finally {
            // Cleanup runs only on success. A failed or refused cancel keeps the sale in place for
            // another try.
            if (canceladoSucesso) {
                if (pdvDaldanor.contemStatus(PdvStatus.CUPOM_ABERTO)) {
                    limpaCamposVendaAtual();
                    tela.limpaControlesVenda();
                } else {
                    armazenaXmlPdv(vendaAtual.getSituacao() == VendaSituacao.CANCELADA);
                    Impressoes.retornaDefaultVariaviesEstaticas();
                }
                vendaAtual = null;
                pdvLocal.setUltimaSessaoSat(0);
                Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);
                notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_APOS, venda);
            }
            tela.fechaMensagemProcessando();
        }
    }

    /**
     * Returns true when the fiscal document is cancelled or needs no cancel. A non-closed record
     * with no key and no finalizadoras is just marked CANCELADA.
     */
    private boolean canceladoRegistroFiscal(Venda venda, VendaSATNFCe vendaSat) {
        boolean cupomCancelado = false;
        boolean cupomEmitido = false;
        if (vendaSat.getSituacao().equivalente(VendaSituacao.FECHADA)) {
            // && binds tighter than ||, so a sale flagged as SAT always counts as SAT. The CFe key
            // plus ABERTA sale check only applies when the flag is false.
            boolean isSat = vendaSat.getVenda().isSat() || vendaSat.getChaveCFe().contains("CFe") && venda.getSituacao().equivalente(VendaSituacao.ABERTA);
            vendaAtual = venda;
            Tuple2<DaldanorSat.RetornoSAT, DaldanorNF> analise = VendaService.getInstance().verificaFiscalVenda(vendaAtual, true);
            if (isSat) {
                mostraMsgProcessandoDisplay("Aguarde, cancelando o S@T...");
                cupomCancelado = vendaService.cancelarSAT(venda, analise.a);
            } else {
                mostraMsgProcessandoDisplay("Aguarde, cancelando o NFC-e...");
                DaldanorNF ultimoFiscalNF = null;
                if (vendaAtual.getVendaSATNFCe(VendaSituacao.FECHADA) != null) {
                    ultimoFiscalNF = analise.b;
                }
                // A NFC-e already emitted while the sale is still open is closed first, and the
                // cancel result follows that closing.
                if (ultimoFiscalNF != null && vendaAtual.getSituacao() == VendaSituacao.ABERTA) {
                    mensagemDialogo("O cupom já foi emitido, o mesmo será encerrado.");
                    cupomEmitido = encerraVenda(ultimoFiscalNF);
                    cupomCancelado = cupomEmitido;
                } else {
                    cupomCancelado = vendaService.emitirNF(venda, ultimoFiscalNF);
                }
            }
        } else {
            cupomCancelado = true;
            if (vendaSat.getVenda().getChaveCFe() == null) {// Venda ainda sem chave CF-e
                if (vendaAtual.getFinalizadoras().isEmpty()) { // Sem finalizadoras
                    vendaSat.setSituacao(VendaSituacao.CANCELADA);
                    vendaSATNFCeDao.update(vendaSat);
                } else {
                    if (dispositivoFiscal != null) {
                        DaldanorSat.RetornoSAT ultimoFiscalSat = null;
                        DaldanorNF ultimoFiscalNF = null;
                        Tuple2<DaldanorSat.RetornoSAT, DaldanorNF> analise = vendaService.verificaFiscalVenda(vendaAtual, false);
                        if (dispositivoFiscal.getTipo() == PdvDispositivoTipo.SAT) {
                            ultimoFiscalSat = analise.a;
                        } else {
                            VendaSATNFCe vendaSATNFCe = Utils.forAndFind(vendaAtual.getSatNFCe(),
                                    vndSat -> vndSat.getSituacao() == VendaSituacao.ABERTA ? vndSat : null);

                            if (vendaSATNFCe != null) {
                                // Takes the next NF number when the open record has none, or when
                                // the PDV counter has passed the sale's number.
                                if (vendaSATNFCe.getnNf() == 0 || pdvDaldanor.getNumeroNF() > vendaAtual.getnNF()) {
                                    DaldanorLogger.logDebugger(TagPdv.NF, "Capturando Número NF = " + pdvDaldanor.getNumeroNF());
                                    vendaSATNFCe.setnNf(pdvDaldanor.getNumeroNF() + 1);
                                }
                            }
                            ultimoFiscalNF = analise.b;
                        }
                        if (ultimoFiscalSat == null && ultimoFiscalNF == null) {
                            vendaSat.setSituacao(VendaSituacao.CANCELADA);
                            vendaSATNFCeDao.update(vendaSat);
                        } else if (!vendaSat.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
                            boolean temTef = false;
                            if (venda.getValorRestante() > 0) {
                                // Finalizadoras flagged as cancelled but already paid are
                                // reinstated, so the TEF payment is seen as still owing a reversal
                                // when the emitted document is cancelled.
                                for (FinalizadoraValor valor : venda.getFinalizadoras()) {
                                    if (valor.isCancelado() && valor.isPago()) {
                                        valor.setCancelado(false);
                                        finalizadoraValorDao.update(valor);
                                        temTef = true;
                                    }
                                }
                            }
                            mensagemDialogo("O cupom já foi emitido, o mesmo será cancelado, " + (temTef ? "o pagamento será estornado," : "") + " refaça sua compra ou entre em contato com o SAC.");
                            cupomEmitido = encerraVenda(ultimoFiscalSat != null ? ultimoFiscalSat : ultimoFiscalNF);
                            if (cupomEmitido) {
                                Liberacao lib = new Liberacao();
                                lib.setTipo(Operacao.CANCELA_VENDA);
                                lib.setLiberador(pdvDaldanor.getPdvLocal().getOperadorAtivo());
                                lib.setDataHora(new Date());
                                lib.setOperador(pdvDaldanor.getPdvLocal().getOperadorAtivo());
                                lib.setPdv(pdvDaldanor.getPdv());
                                lib.setReferenciaId(venda.getId().longValue());
                                lib.setComplemento("Cancelamento de venda automático");

                                venda.getLiberacoes().add(lib);

                                // Com a venda encerrada, repete o cancelamento do registro fiscal
                                canceladoRegistroFiscal(venda, vendaSat);
                            } else {
                                cupomCancelado = cupomEmitido;
                            }
                        } else {
                            mensagemDialogo("O cupom já foi cancelado.");
                        }
                    }
                }
            }
        }
        return cupomCancelado;
    }
}
