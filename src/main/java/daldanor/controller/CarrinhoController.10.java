package daldanor.controller;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.LiberacaoDao;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaItemCompValorDao;
import daldanor.daos.VendaItemDao;
import daldanor.entidades.Configs;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Liberacao;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvBloqueioTipo;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.TipoDado;
import daldanor.entidades.TipoSolicitacaoRG;
import daldanor.entidades.Usuario;
import daldanor.entidades.UsuarioTipo;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemCompValor;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.Initializable;
import daldanor.pdv.workflow.WorkFlowSelfService;
import daldanor.pdv.workflow.WorkFlowSelfServiceBasico;
import daldanor.pdv.workflow.WorkFlowSelfServiceEsteira;
import daldanor.promocao.PromocaoService;
import daldanor.service.CrmService;
import daldanor.service.TributoItemService;
import daldanor.sincronizacao.DaldanorSincronizacao;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Date;
import java.util.List;

// Handles the sale cart: recovering sales, commissions, customer age checks, cash-drawer limits,
// self-service releases and blocking the terminal.
public class CarrinhoController extends BaseController implements Initializable {

    protected Venda vendaAtual;
    private PdvLocal pdvLocal;
    private VendaDao vendaDao;
    private VendaItemDao vendaItemDao;

    private PromocaoService promocaoService;

    private boolean configSolicitaDataCliente;

    private TributoItemService tributoItemService;


    private PacoteDados18 validaMercadoriaMaioridade(Venda venda) {
        PacoteDados18 dados18 = null;

        // With no sale, or with neither a birth date nor a LIBERA_MERCADORIA_DESTINADA_MAIOR
        // release, the customer is prompted, seeded from the terminal context. Otherwise the data
        // already stored on the sale is reused without prompting. A null result means the check
        // was cancelled or failed.
        boolean semVenda = venda == null;
        boolean semLiberacao = semVenda || venda.getLiberacao(Operacao.LIBERA_MERCADORIA_DESTINADA_MAIOR) == null;

        if (semVenda || (venda.getDataNascimentoCliente() == null && semLiberacao)) {
            dados18 = new PacoteDados18();
            dados18.setRg(pdvLocal.getCtxRgCliente());
            dados18.setDataNascimento(pdvLocal.getCtxDataNascimentoCliente());
            dados18 = solicitaDadosMaior18(dados18);
        } else
        if (venda.getDataNascimentoCliente() != null || !semLiberacao) {
            dados18 = new PacoteDados18();
            dados18.setRg(venda.getRgCliente());
            dados18.setDataNascimento(venda.getDataNascimentoCliente());
        }

        return dados18;
    }

    public boolean setTributosItem(VendaItem item) {
        String erro = tributoItemService.setTributosItem(item);
        if (erro != null) {
            msgErro(erro);
            return false;
        }
        return true;
    }

    private void recalculaTributos() {
        for (VendaItem item: vendaAtual.getItens()) {

            setTributosItem(item);

            vendaItemDao.update(item);

            // Commission is only recomputed for items that already carry a COMISSAOVENDEDOR
            // component. The item's own seller takes precedence over the sale's seller. Cancelled
            // items get a commission of zero but keep the rate.
            if (item.getItemCompValor(TipoCompVendaItem.COMISSAOVENDEDOR) != null) {
                Usuario vendedor = item.getVendedor() == null ? vendaAtual.getVendedor() : item.getVendedor();
                if (!item.isCancelado()) {
                    // The amount is the net total times the percent, rounded with ABNT rounding.
                    // For example, 150.00 at 3% gives 4.50.
                    double comissao = MathUtil.roundAbnt(item.getValorLiquidoTotal() * (vendedor.getComissao() / 100.0));
                    aplicaComissaoItem(item, comissao, vendedor.getComissao());
                } else {
                    aplicaComissaoItem(item, 0, vendedor.getComissao());
                }
            }
        }
    }

    private PacoteDados18 solicitaDadosMaior18(PacoteDados18 dados18) {

        if (!configService.asBoolean(Configs.SELF_SOLICITA_LIBERACAO_MERC_DESTINADA_MAIOR)) {
            alertaDialogo("MERCADORIA DESTINADO A MAIORES DE 18 ANOS");
        }

        // The age check only runs when configSolicitaDataCliente is set. Otherwise any package
        // passes on the RG rules alone. Esc at the date prompt aborts with null, while an
        // unparseable date re-prompts.
        if (configSolicitaDataCliente) {
            Date dataNasc = null;

            if (dados18.getDataNascimento() == null) {
                while (true) {
                    EntradaDado.Dado dado = solicitaDado("DATA DE NASCIMENTO:", TipoDado.DATA, "");
                    if (dado.isEsc()) {
                        return null;
                    }
                    dataNasc =  dado.asDate();
                    if (dataNasc == null) {
                        alertaDialogo("Data nascimento inconsistente");
                    } else {
                        dados18.setDataNascimento(dataNasc);
                        break;
                    }
                }
            }

            // The result is null when the computed age is under 18. For example, a birth date 17
            // years and 11 months ago gives an interval below 18 and is rejected.
            if (DateUtils.yearsInterval(dados18.getDataNascimento(), new Date()) < 18) {
                alertaDialogo("Menor que 18 anos");
                return null;
            }
        }

        // An RG already known from the context or the sale skips the RG prompt entirely.
        if (!StringUtil.nullOrEmpty(dados18.getRg())) {
            return dados18;
        }

        TipoSolicitacaoRG rg = TipoSolicitacaoRG.fromCodigo(configService.asInt(Configs.GER_SOLICITAR_RG_BEBIDAS));

        // Under OBRIGATORIO, Esc returns null and an empty entry re-prompts. Under the optional
        // setting, Esc keeps the package without an RG, and any entry, even an empty one, is
        // accepted.
        if (rg != TipoSolicitacaoRG.NAO_SOLICITAR) {
            boolean isObrigatorio = rg == TipoSolicitacaoRG.OBRIGATORIO;
            while (true) {
                EntradaDado.Dado solicitaRg = solicitaDado("INFORME RG:", TipoDado.RG, "");
                if (solicitaRg.isEsc()) {
                    return isObrigatorio ? null : dados18;
                }
                String rgS = solicitaRg.asString();
                if (!isObrigatorio || !rgS.isEmpty()) {
                    dados18.setRg(rgS);
                    return dados18;
                }
                alertaDialogo("RG obrigatório");
            }
        }

        return dados18;
    }

    private boolean atingiuValorBloqueioSangria() {
        if (pdvDaldanor.isSelfCheckout()) {
            return false;
        }

        List<Tuple2<Finalizadora, Double>> listaSaldoFinalizadoras = operacoesController.listaSaldoFinalizadoras();
        for (Tuple2<Finalizadora, Double> tuple2 : listaSaldoFinalizadoras) {
            Finalizadora finalizadora = tuple2.a;
            Double valor = tuple2.b;
            // A limit of zero or less disables the check for that tender. The comparison is
            // strict, so a balance exactly equal to the limit does not trigger it. Self-checkout
            // never blocks.
            if (finalizadora.getValorBloqueioSangria() > 0 && valor > finalizadora.getValorBloqueioSangria()) {
                return true;
            }
        }

        return false;
    }

    private boolean atingiuValorAvisoSangria() {
        if (pdvDaldanor.isSelfCheckout()) {
            return false;
        }

        List<Tuple2<Finalizadora, Double>> listaSaldoFinalizadoras = operacoesController.listaSaldoFinalizadoras();
        for (Tuple2<Finalizadora, Double> tuple2 : listaSaldoFinalizadoras) {
            Finalizadora finalizadora = tuple2.a;
            Double valor = tuple2.b;
            // This uses the same rule as the blocking limit, but against the warning threshold.
            if (finalizadora.getValorAvisoSangria() > 0 && valor > finalizadora.getValorAvisoSangria()) {
                return true;
            }
        }

        return false;
    }

    public void operRegistraFinalizadora(final Finalizadora finalizadora) {

        FinalizadoraValor fv = null;
        try {

            if (finalizadora.isDesconsideraDadosCrm()) {
                removeDadosCrm();
            }
            validaVendaAtiva();

            fv = doRegistraFinalizadora(finalizadora, vendaAtual, null);

        } catch (Exception e) {
            // Any surcharge or discount the tender applied is rolled back only while a sale
            // exists. validaVendaAtiva may be the step that threw, and that can happen with no
            // sale.
            if (vendaAtual != null) {
                removeDescontoAcrescimoFinalizadora();
            }
            DaldanorLogger.error("Classe = " + this.toString() + " / metodo = executaOperacao", e);
            trataErro(e);
        } finally {
            PromocaoService promo = PromocaoService.getInstance();
            // Promotions tied to card bins are cleared only when no payment value was persisted.
            // fv stays null when registration throws, and its id stays null when it was never
            // saved. This covers both the failure path and a registration that returned nothing.
            if ((fv == null || fv.getId() == null) && promo.temPromoBinsAtivas()) {
                promo.limpaPromocaoMemoriaPorBins(vendaAtual);
                tela.atualizaItens(vendaAtual);
            }
        }
    }

    public void operTrocaVendedorVenda() {
        if (vendaAtual == null) {
            msgErro("Não existe venda para informar o vendedor");
            return;
        }

        if (opPermitidas.operacaoPermitidaUsuario(Operacao.TROCA_VENDEDOR_VENDA, operadorAtivo())) {
            Usuario vendedor = solicitaVendedor();
            if (vendedor != null) {
                vendaAtual.setVendedor(vendedor);
                tela.atualizaControlesStatus();
                vendaDao.update(vendaAtual);
            }
        } else {
            msgErro("Troca do vendedor da venda não permitida.");
        }
    }

    public void operTrocaVendedorItemVenda() {
        if (vendaAtual == null) {
            msgErro("Não existe venda para informar o vendedor");
            return;
        }

        if (opPermitidas.operacaoPermitidaUsuario(Operacao.TROCA_VENDEDOR_ITEM, operadorAtivo())) {
            VendaItem item = solicitaItem();
            if (item != null) {
                Usuario vendedor = solicitaVendedor();
                if (vendedor != null) {
                    item.setVendedor(vendedor);
                    vendaItemDao.update(item);
                    // The item is updated before the commission is applied, and the commission is
                    // recomputed with the new seller's rate on the item's net total.
                    double comissao = MathUtil.roundAbnt(item.getValorLiquidoTotal() * (vendedor.getComissao() / 100.0));
                    aplicaComissaoItem(item, comissao, vendedor.getComissao());
                }
            }
        } else {
            msgErro("Troca do vendedor do item não permitida.");
        }
    }

    public Venda pesquisaVenda(boolean buscaServidor, boolean buscaUltimaVenda) {

        Venda venda = null;

        // The last closed sale is offered first. If the user declines or none exists, the flow
        // falls through to the remote search and then to a local COO search.
        if (buscaUltimaVenda && confirma("Deseja buscar a ultima venda finalizada?")) {
            venda = getUltimaVenda();
            if (venda != null) return venda;
        }

        // This loop never repeats: every path inside it returns. Declining moves on to the local
        // lookup, and Esc at the date prompt aborts the whole search.
        while (buscaServidor && confirma("Deseja buscar em outro PDV?")) {
            venda = null;
            Date dataVenda = null;

            while (dataVenda == null) {
                EntradaDado.Dado dado = solicitaDado("Informe a data da venda:", TipoDado.DATA, "");
                if (dado.isEsc()) {
                    return null;
                }
                dataVenda = dado.asDate();
                if (dataVenda == null) {
                    alertaDialogo("Data da venda inconsistente");
                }
            }

            Integer pdv = solicitaInteiro("Informe o PDV");
            Integer coo = solicitaInteiro("Informe o COO");

            venda = DaldanorSincronizacao.getInstance().buscaVendaOutroPdv(coo, pdv, dataVenda);

            if (venda == null) {
                msgErro("Venda não encontrada: " + Utils.ubx(coo));
                return null;
            }

            return venda;
        }

        Integer coo = solicitaInteiro("Informe o COO");
        // A null or zero COO means nothing was entered.
        if (coo == null || coo == 0) return null;

        venda = vendaDao.findByAttribute("coo", coo);

        // A sale is matched by its active COO first, then by the COO under which it was cancelled.
        if (venda == null) {
            venda = vendaDao.findByAttribute("cooCancelado", coo);
        }

        if (venda == null) {
            msgErro("Venda não encontrada: " + coo);
            return null;
        }

        return venda;
    }

    private Venda getUltimaVenda() {
        // Newest closed sale first. The id breaks ties between equal timestamps.
        return vendaDao.firstResult(" situacao = " + VendaSituacao.FECHADA.getCodigo() + " order by dataHora desc, id desc ");
    }

    public void operRecuperaCupom() {

        if (vendaAtual != null) {
            msgErro("Não é possível recuperar a venda, já existe uma venda ativa.");
            return;
        }

        Venda vendaNova = null;
        Venda vendaRecuperada = null;

        vendaRecuperada = pesquisaVenda(true, true);

        if (vendaRecuperada != null) {

            if (vendaRecuperada.getItens().isEmpty()) {
                msgErro("Venda recuperada não possui itens.");
            } else {

                // The release is requested before the new sale is opened, so refusing it leaves no
                // empty sale behind.
                Liberacao lib = solicitaLiberacao(Operacao.RECUPERA_CUPOM);
                if (lib == null) {
                    return;
                }

                vendaNova = abreVenda(null);
                PacoteDados18 dados18 = null;

                for (VendaItem item : vendaRecuperada.getItens()) {

                    // Age data is collected at most once per recovered sale, on the first
                    // restricted item. The loop repeats until valid data is given or the user
                    // confirms cancelling, which deletes the items copied so far and cancels the
                    // new sale.
                    if (item.getMercadoria().isDestinadoConsumidorMaior() && dados18 == null) {
                        while (true) {
                            dados18 = validaMercadoriaMaioridade(vendaNova);
                            if (dados18 != null) break;

                            if (confirma("Deseja cancelar a operação?")) {
                                cancelaOperRecuperaCupom(vendaNova);
                                return;
                            }
                        }
                        // Customer data is copied onto the sale only when a birth date was
                        // obtained. An RG-only package is not stored.
                        if (dados18.getDataNascimento() != null) {
                            vendaNova.setRgCliente(dados18.getRg());
                            vendaNova.setDataNascimentoCliente(dados18.getDataNascimento());
                        }
                    }

                    // Items and their value components are re-homed onto the new sale and given a
                    // null id, so insert creates new rows instead of touching the recovered sale's
                    // rows.
                    item.setVenda(vendaNova);
                    validaVendaItem(item, false);
                    item.setId(null);
                    vendaNova.getItens().add(item);
                    vendaItemDao.insert(item);

                    for (VendaItemCompValor comp : item.getValores()) {
                        comp.setId(null);
                        comp.setVendaItem(item);
                        Dao.getDaoMov(VendaItemCompValorDao.class).insert(comp);
                    }
                }

                vendaNova.getLiberacoes().add(lib);
                persisteLiberacoes(vendaNova);
            }
        }

        if (vendaNova != null) {
            vendaAtual = vendaNova;

            // When promotions are applied at totalization, they are skipped here and applied
            // later.
            if (!aplicaPromocaoNaTotalizacao) {
                promocaoService.aplicaPromocaoVenda(vendaAtual);
            }

            tela.atualizaVenda(vendaAtual);
            display(pdvDaldanor.statusAtual().getDescricao().toUpperCase());
        }

    }

    private void cancelaOperRecuperaCupom(Venda venda) {
        if (venda != null) {
            for (VendaItem item : venda.getItens()) {
                vendaItemDao.delete(item);
            }
            venda.getItens().clear();

            operCancelaVenda();
        }
    }

    public void zeraAcrescimoDescontoVenda() {

        // This only applies to an open sale that has an open fiscal document.
        if (vendaAtual == null ||
            vendaAtual.getSituacao() != VendaSituacao.ABERTA ||
            vendaAtual.getVendaSATNFCe(VendaSituacao.ABERTA) == null) {
            return;
        }

        vendaAtual.limpaDescontosAcrescimosSubTotal();
        vendaAtual.limpaDadosCrm();

        CrmService.getInstance().executaTodosAtivosServicos(pdvDaldanor.getPdv(), crmTipo -> {

            // The cashback reversal is retried per active CRM service until it succeeds or the
            // operator declines a retry. Declining leaves the cashback unreversed and continues.
            while (true) {
                String erroEstornoCashback = CrmService.getInstance().estornaCashback(vendaAtual, crmTipo);

                if (erroEstornoCashback == null) {
                    break;
                }

                msgErro(erroEstornoCashback);

                if (!confirma("Falha na comunicação com o programa de fidelidade\nTentar novamente?")) {
                    break;
                }
            }
            display("REGISTRANDO ITEM");
        });

        if (aplicaPromocaoNaTotalizacao) {
            promocaoService.limpaPromocaoMemoria(vendaAtual);
        }

        tela.atualizaVenda(vendaAtual);
    }

    public void removeDadosCrm() {
        if (vendaAtual != null) {
            vendaAtual.limpaDadosCrm();
            CrmService.getInstance().executaTodosAtivosServicos(pdvDaldanor.getPdv(), crmTipo -> {
                pdvDaldanor.removeWorkCookieJson(crmTipo, TipoWorkCookie.CRM_IMP_CUPOM_FISCAL);
            });
            tela.atualizaVenda(vendaAtual);
        }
    }

    public void operLiberaPesoSelf() {
        WorkFlowSelfService wf = obterWorkFlowSelfService();
        if (wf != null) {
            Usuario liberador = solicitaAutorizador(Operacao.LIBERA_PESO_SELF);
            if (liberador != null) {
                wf.liberaPeso(liberador);
            }
        }
    }

    public void operLiberaBalancaErro() {
        WorkFlowSelfService wf = obterWorkFlowSelfService();
        if (wf != null) {
            Liberacao lib = solicitarLiberacao(Operacao.LIBERA_ERRO_BALANCA);
            if (lib != null) {
                wf.liberaBalancaErro();
            }
        }
    }

    public void operTaraBalanca() {
        WorkFlowSelfService wf = obterWorkFlowSelfService();
        if (wf != null) {
            Liberacao lib = solicitarLiberacao(Operacao.TARA_BALANCA);
            if (lib != null) {
                wf.executaOperTara(lib.getLiberador());
                persisteEnviaLiberacao(lib);
            }
        }
    }

    /**
     * The weight is released before the authorization is asked for. A refused release is therefore
     * not recorded, but the weight stays released. vendaAtual must be non-null when a release is
     * granted.
     */
    public void operLiberaPesoSelfCupom() {
        WorkFlowSelfService wf = obterWorkFlowSelfService();
        if (wf != null) {
            wf.liberaPesoDuranteCupom();

            Liberacao lib = solicitarLiberacao(Operacao.LIBERA_PESO_SELF_CUPOM);
            if (lib != null) {
                vendaAtual.getLiberacoes().add(lib);
                persisteLiberacoes(vendaAtual);
            }
        }
    }

    public void operLiberaMercadoriaDestinadaMaior() {
        WorkFlowSelfServiceBasico wf = pdvDaldanor.getWorkFlowSelfServiceBasico();

        if (wf == null) {
            msgErro("Operação válida somente para Self Checkout");
            return;
        }

        Liberacao lib = solicitarLiberacao(Operacao.LIBERA_MERCADORIA_DESTINADA_MAIOR);
        if (lib != null) {
            wf.operLiberaMercadoriaDestinada();
            vendaAtual.getLiberacoes().add(lib);
            persisteLiberacoes(vendaAtual);
        }
    }

    private Liberacao solicitarLiberacao(Operacao operacao) {
        Liberacao lib = solicitaLiberacao(operacao);
        if (lib == null) {
            msgErro("Informe um liberador");
            return null;
        }
        return lib;
    }

    private WorkFlowSelfService obterWorkFlowSelfService() {
        // instanceof is false for null, so the later null check can never fire.
        if (!(pdvDaldanor.getWorkFlowSelfServiceBasico() instanceof WorkFlowSelfService)) {
            msgErro("Operação válida somente para Self Checkout");
            return null;
        }

        WorkFlowSelfService wf = (WorkFlowSelfService) pdvDaldanor.getWorkFlowSelfServiceBasico();
        if (wf == null) {
            msgErro("Operação válida somente para Self Checkout");
            return null;
        }
        return wf;
    }

    public void operLiberaEsteiraCupom() {
        doOperliberaEsteira(Operacao.LIBERA_ESTEIRA_CUPOM);
    }

    public void operLiberaEsteira() {
        doOperliberaEsteira(Operacao.LIBERA_ESTEIRA);
    }

    private void doOperliberaEsteira(Operacao liberaEsteira) {
        if (!(pdvDaldanor.getWorkFlowSelfServiceBasico() instanceof WorkFlowSelfServiceEsteira)) {
            msgErro("Operação válida somente para Self Checkout com esteira");
            return;
        }

        WorkFlowSelfServiceEsteira wf = (WorkFlowSelfServiceEsteira) pdvDaldanor.getWorkFlowSelfServiceBasico();
        if (wf == null) {
            msgErro("Operação válida somente para Self Checkout com esteira");
            return;
        }

        // Both variants request the LIBERA_ESTEIRA release, and the argument only chooses which
        // belt action runs. The release is attached only when a sale exists.
        Liberacao lib = solicitarLiberacao(Operacao.LIBERA_ESTEIRA);
        if (lib != null) {
            if (liberaEsteira == Operacao.LIBERA_ESTEIRA) {
                wf.liberaEsteira(lib.getLiberador());
            } else if (liberaEsteira == Operacao.LIBERA_ESTEIRA_CUPOM) {
                wf.liberaEsteiraCupom(lib.getLiberador());
            }

            if (vendaAtual != null) {
                vendaAtual.getLiberacoes().add(lib);
                persisteLiberacoes(vendaAtual);
            }

        }
    }

    public void operBloqueiaTela() {

        boolean exibeDialogoAguardaDado = pdvDaldanor.isSelfCheckout() ||
                                                    (pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch());

        String senha = null;
        // The terminal stays paused until the operator's password is accepted. A supervisor
        // authorization returns at once, without closing the waiting message.
        while (true) {
            if (senha != null) {
                break;
            }

            if (exibeDialogoAguardaDado) {
                tela.mostraMensagemAguardaDado("Em Pausa - Pressione cancelar para retornar");
            }
            display("Em Pausa - Pressione ESC para retornar");

            aguardaEsc();

            senha = solicitaSenha(UsuarioTipo.OPERADOR, operadorAtivo());
            if (senha == null) {
                Usuario liberador = solicitaAutorizador(Operacao.LIBERA_BLOQUEIO_TELA);
                if (liberador != null) {
                    return;
                }
            }
        }

        tela.fechaMensagemAguardaDado();
    }

    public void bloqueiaPdvSelf(String msg) {
        WorkFlowSelfServiceBasico wf = pdvDaldanor.getWorkFlowSelfServiceBasico();
        if (wf != null) {
            wf.operBloqueaSelf();
        }

        // The cancellation record is inserted and attached to the sale before cancelaVenda runs,
        // so the block reason is stored even when the cancellation throws. Both requester and
        // authorizer are the active operator. vendaAtual must be non-null here, because its id is
        // read.
        Liberacao lib = novaLiberacao(Operacao.CANCELA_VENDA, pdvLocal.getOperadorAtivo(), pdvLocal.getOperadorAtivo(), pdvLocal.getPdv(), msg, vendaAtual.getId());
        Dao.getDaoMov(LiberacaoDao.class).insert(lib);
        vendaAtual.getLiberacoes().add(lib);
        try {
            cancelaVenda(null, vendaAtual);
        } finally {
            // The PDV_BLOQUEADO cookie is written in finally, so the terminal stays marked as
            // blocked even when the cancellation fails. An existing FISCAL flag is kept as it is,
            // and any other keys already in the object are preserved.
            JsonElement valor = pdvDaldanor.getWorkCookieValor(TipoWorkCookie.PDV_BLOQUEADO);

            if (valor != null) {
                if (valor.getAsJsonObject().get(PdvBloqueioTipo.FISCAL.name()) == null) {
                    valor.getAsJsonObject().addProperty(PdvBloqueioTipo.FISCAL.name(), true);
                }
            } else {
                valor = new JsonObject();
                valor.getAsJsonObject().addProperty(PdvBloqueioTipo.FISCAL.name(), true);
            }
            // a JSON object has no single string value, so it is stored serialized
            pdvDaldanor.addWorkCookieJson(TipoWorkCookie.PDV_BLOQUEADO, valor.toString());
        }
    }

}
