package daldanor.controller;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.CrmUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.cupompromocional.CupomPromocionalService;
import daldanor.daos.LiberacaoDao;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.VendaItemDao;
import daldanor.entidades.Configs;
import daldanor.entidades.CupomPromocional;
import daldanor.entidades.Finalizacao;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Liberacao;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Operacao;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.OutrasOperacoesTipo;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.TipoDado;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemElemento;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.ConfigCancela;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.integracao.EstacionamentoRequest;
import daldanor.integracao.EstacionamentoResponse;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.Initializable;
import daldanor.pdv.MsgErro;
import daldanor.pdv.impressao.Impressoes;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.service.ConfigService;
import daldanor.sincronizacao.DaldanorSincronizacao;
import daldanor.tef.DaldanorTefService;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.Tela;
import java.util.ArrayList;
import java.util.List;

public class CarrinhoController extends BaseController implements Initializable {

    public enum EntradaPadrao {

        MERCADORIA,
        PEDIDO,
    }

    protected Venda vendaAtual;
    private PdvLocal pdvLocal;
    private double configValorObrigaIdentificacao;
    protected Mercadoria mercadoriaSugerida;
    private EntradaPadrao entradaPadrao;
    private boolean registrandoFilho;
    private boolean temServicoEstacionamento;

    private boolean cancelamentoPorInatividade;

    private List<VendaItemElemento> separaMercadoriasDeElementos(List<VendaItemElemento> itensElementos) {
        List<VendaItemElemento> itensMercadorias = new ArrayList<VendaItemElemento>();
        for (VendaItemElemento itemElemento : itensElementos) {
            // Keeps only elements tied to goods, preserving their order.
            if (itemElemento.getElemento().getMercadoria() != null) {
                itensMercadorias.add(itemElemento);
            }
        }
        return itensMercadorias;
    }

    private VendaItem retornaItem(long vendaItemId) {
        VendaItem item = null;
        for (VendaItem vi : vendaAtual.getItens()) {
            // Returns the first item with this id, or null when none matches.
            if (vi.getId().longValue() == vendaItemId) {
                item = vi;
                break;
            }
        }
        return item;
    }

    public void solicitaLiberacaoEstacionamento() {
        solicitaLiberacaoEstacionamento(null);
    }

    public void solicitaLiberacaoEstacionamento(OutrasOperacoes outrasOperacoes) {
        if (temServicoEstacionamento) {

            // For other operations the release is only offered when the barrier configuration
            // allows that operation type: gas vouchers, or miscellaneous and title receipts.
            if (outrasOperacoes != null) {
                ConfigServico config = ConfigService.getInstance().buscaConfigServicoEstacionamento(pdvDaldanor.getPdv());
                ConfigCancela configCancela = (ConfigCancela) config.getConfigs();
                boolean permiteOutrasOperacoes = false;

                OutrasOperacoesTipo tipo = outrasOperacoes.getTipo();
                if (tipo == OutrasOperacoesTipo.VENDA_GAS && configCancela.isLiberaValeGas()) {
                    permiteOutrasOperacoes = true;
                }
                if (Utils.in(tipo, OutrasOperacoesTipo.RECEBIMENTO_DIVERSO, OutrasOperacoesTipo.RECEBIMENTO_TITULO) && configCancela.isLiberaRecebimento()) {
                    permiteOutrasOperacoes = true;
                }

                if (!permiteOutrasOperacoes) {
                    pdvDaldanor.clearStatusCliente();
                    return;
                }
            }

            if (confirma("Deseja liberar o estacionamento?")) {
                EstacionamentoResponse resp;
                // Repeats until the parking service accepts a ticket; a null ticket means the user
                // escaped, while an empty reading just asks again.
                while (true) {
                    String ticket = solicitaCartaoEstacionamento();
                    if (ticket == null) {
                        pdvDaldanor.clearStatusCliente();
                        return;
                    }
                    if (ticket.isEmpty()) {
                        continue;
                    }
                    EstacionamentoRequest request = new EstacionamentoRequest();
                    request.setTicket(ticket);
                    // Without another operation the current sale's net value is sent; otherwise
                    // the value of that operation is used.
                    if (outrasOperacoes == null) {
                        request.setValorVenda(vendaAtual.getValorLiquido());
                    } else {
                        request.setValorVenda(outrasOperacoes.getValorLiquido());
                    }

                    request.setCodigoLoja(pdvLocal.getPdv().getLoja().getCodigo());
                    request.setCodigoPdv(pdvLocal.getPdv().getCodigo());
                    resp = DaldanorSincronizacao.getInstance().liberaEstacionamento(request);
                    if (resp.getMensagemErro() == null) {
                        break;
                    }
                    msgErro(resp.getMensagemErro(), true);
                    if (!confirma("Deseja tentar novamente?")) {
                        pdvDaldanor.clearStatusCliente();
                        return;
                    }
                }

                if (resp.getMensagemExibir() != null) {
                    mensagemDialogo(resp.getMensagemExibir());
                    pdvDaldanor.clearStatusCliente();
                    return;
                } else {
                    mensagemDialogo("Estacionamento liberado");
                    pdvDaldanor.clearStatusCliente();
                    return;
                }
            }
        }
    }

    private String solicitaCartaoEstacionamento() {
        EntradaDado.Dado dado;
        if (!pdvDaldanor.isSelfCheckout()) {
            dado = solicitaDado("Informe o cartão de estacionamento", TipoDado.TEXTO, (List) null);
        } else {
            setStatusCliente(TipoStatusCliente.SYS_PAINEL_CARTAO_ESTACIONAMENTO);
            dado = leEntrada();
            // On self checkout, choosing the manual release operation instead of reading a card
            // falls back to typed entry.
            if (dado.operacao == Operacao.LIBERACAO_ESTACIONAMENTO) { // liberacao manual
                dado = solicitaDado("Informe o cartão de estacionamento", TipoDado.TEXTO, (List) null);
            }
        }
        if (dado.isEsc()) {
            return null;
        }
        return dado.asString();
    }

    public boolean verificaValorIdentificaCliente() {
        // A limit of zero or less disables the check; it also applies only while the sale has no
        // CPF/CNPJ and its net value reaches the limit.
        if ((configValorObrigaIdentificacao > 0)
            && StringUtil.nullOrEmpty(vendaAtual.getCpfCnpj()) && vendaAtual.getValorLiquido() >= configValorObrigaIdentificacao) {

            alertaDialogo("Valor do Estado para identificar cliente atingido, necessário informar cliente");
            String cpfCnpjCliente = pdvLocal.getCtxCpfCnpjCliente();

            String cpfCnpjNota = solicitaCpfCnpjClienteNota(cpfCnpjCliente);
            if (!validaCnpjClienteNota(cpfCnpjNota))
                return false;

            // An empty answer is refused, so a sale above the limit cannot continue without a
            // customer.
            if (StringUtil.nullOrEmpty(cpfCnpjNota)) {
                msgErro("Obrigatório identificar cliente");
                return false;
            }

            vendaAtual.setCpfCnpj(cpfCnpjNota);
        }
        return true;
    }

    public EntradaPadrao getEntradaPadrao() {
        return entradaPadrao;
    }

    public void setEntradaPadrao(EntradaPadrao entradaPadrao) {
        this.entradaPadrao = entradaPadrao;
    }

    public void reincrementaNumItem(Finalizacao finalizacao) {
        // Active items are renumbered from 1 in their current order and cancelled ones get 0, e.g.
        // items A, cancelled B, C become 1, 0, 2.
        int inc = 1;
        if (finalizacao instanceof Venda) {
            for (VendaItem vi : ((Venda) finalizacao).getItens()) {
                if (!vi.isCancelado()) {
                    vi.setNumItem(inc);
                    inc++;
                } else {
                    vi.setNumItem(0);
                }
            }
        }

        inc = 1;
        // Finalizers are numbered separately from items, again from 1; only active ones are
        // persisted here, cancelled ones get 0 in memory only.
        for (FinalizadoraValor fv : finalizacao.getFinalizadoras()) {
            if (!fv.isCancelado()) {
                fv.setNumItem(inc);
                inc++;
                finalizadoraValorDao.update(fv);
            } else {
                fv.setNumItem(0);
            }
        }
    }

    public boolean isRegistrandoFilho() {
        return registrandoFilho;
    }

    public void operLiberaVendaComTef() {
    	validaVendaAtiva();

        if (vendaAtual.getFinalizadorasAbertas().isEmpty())
            return;

        FinalizadoraValor fv = null;
		fv = solicitaFinalizadoraValor();
        if (fv == null) {
            msgErro("Finalizadora não Liberada");
            return;
        }

        boolean contemLiberacao = false;
        // A TEF release already present on the finalizer is reused instead of asking again.
        for (Liberacao l : fv.getLiberacoes()) {
            if (l.getTipo() == Operacao.LIBERA_VENDA_TEF) {
                contemLiberacao = true;
                break;
            }
        }

        if (!contemLiberacao) {
            Liberacao lib = solicitaLiberacao(Operacao.LIBERA_VENDA_TEF);
            if (lib == null)
                return;

            lib.setReferenciaId(fv.getId());
            fv.getLiberacoes().add(lib);
        }

        try {
            MsgErro erro = alteraFinalizadora(fv, false);
            if (erro != null) {
                msgErro(erro.toString());
            }
        } catch (Exception e) {
            throw e;
        }
        // After the change, the finalizer entry state is restored only when the receipt is still
        // being totalled.
        if (!contemStatus(PdvStatus.REGISTRANDO_FINALIZADORA)) {
            if (contemStatus(PdvStatus.TOTALIZANDO_CUPOM)) {
                pdvDaldanor.adicionaStatus(PdvStatus.REGISTRANDO_FINALIZADORA);
            }
        }
    }

    public boolean temFinalizadoraSemLiberacaoTef() {
        if (vendaAtual == null) {
            throw new UserException("Não existe venda ativa.");
        }

        for (FinalizadoraValor fv : vendaAtual.getFinalizadoras()) {
            // Counts only active finalizers that use TEF and lack a TEF sale release.
            if (!fv.isCancelado() && fv.getFinalizadora().isUtilizaTEF() && !temLiberacoes(Operacao.LIBERA_VENDA_TEF, fv.getLiberacoes())) {
                return true;
            }
        }
        return false;
    }

    private void limpaLiberacoesPendentes(List<Liberacao> liberacoes) {
        // Iterates over a copy so that removing from the original list does not break the loop;
        // only releases without an id, that is not yet persisted, are dropped.
        List<Liberacao> libs = new ArrayList<>(liberacoes);
        for (Liberacao lib : libs) {
            if (lib.getId() == null) {
                liberacoes.remove(lib);
            }
        }
    }

    private void limpaLiberacoesPendentes(VendaItem item) {
        if (!item.getLiberacoes().isEmpty()) {
            limpaLiberacoesPendentes(item.getLiberacoes());
        }
    }

    public void trataTempoMaximoInatividade() {
        try {
            // The flag is set for the whole handling and always reset in finally, so other code
            // can tell this cancellation apart from one the operator asked for.
            cancelamentoPorInatividade = true;
            DaldanorTefService tefService = DaldanorTefService.getInstance();
            if (tefService.isIdentificandoPinpad()) {
                tefService.cancelaOperacao(true);
            }

            if (vendaAtual != null) {
                // A closed sale is only cleared from the screen; an open one is cancelled with a
                // release recorded in the operator's name before cancelling.
                if (vendaAtual.getSituacao().equivalente(VendaSituacao.FECHADA)) {
                    notificaEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_APOS_2, vendaAtual);
                    setCrmCliente(null);
                    limpaCamposVendaAtual();
                    tela.limpaControlesVenda();
                } else {
                    Liberacao lib = novaLiberacao(Operacao.CANCELA_VENDA, pdvLocal.getOperadorAtivo(), pdvLocal.getOperadorAtivo(), pdvLocal.getPdv(),
                        "Venda cancelada por tempo de inatividade", vendaAtual.getId());
                    Dao.getDaoMov(LiberacaoDao.class).insert(lib);
                    vendaAtual.getLiberacoes().add(lib);
                    cancelaVenda(null, vendaAtual);
                }

            } else {
                pdvDaldanor.clearStatusCliente();
            }
        } finally {
            cancelamentoPorInatividade = false;
        }
    }

    private void exibeMercadoriaDisplay(Mercadoria mercadoria, double quantidade, double valorTotal) {
        // Shows "quantity x unit price", where unit price is the total divided by quantity, e.g. 3
        // for 12.0 shows "3.0x 4.0" followed by the total 12.0; a zero quantity gives a division
        // by zero result in the text.
        String qtde = quantidade + "x " + (valorTotal / quantidade);
        // se a qtde for 1, o valor unitario é igual ao total, entao não sera mais exibido, se tiver 2
        // ou mais o valor total sera exibido
        String vlTotal = quantidade != 1 ? String.valueOf(valorTotal) : "";
        String segundaLinha = mercadoria.getCodigo() + " " + qtde + " " + vlTotal;
        displayMsgComp(mercadoria.getDescricaoReduzida(), segundaLinha);
    }

    private void mostraMsgProcessandoDisplay(String msg) {
        if (pdvDaldanor.isSelfCheckout() || (pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch())) {
            tela.mostraMensagemProcessando(msg);
        }
        display(msg);
    }

    public boolean isCancelamentoPorInatividade() {
        return cancelamentoPorInatividade;
    }

    private boolean isComportamentoDescontoTabelaPrecoNoItem() {
        // Setting value 2 means table price discounts are shown on the item; the result is also
        // stored on the current sale as a side effect.
        boolean configTabelaVisual = configService.asInt(Configs.GER_COMPORTAMENTO_TABELA_PRECO) == 2;
        vendaAtual.setComportamentoDescontoTabelaPrecoNoItem(configTabelaVisual);
        return configTabelaVisual;
    }
    
    public void operInformaItemPresente(long vendaItemId) {
        opValida(Operacao.INFORMA_ITEM_PRESENTE);
        
        VendaItem item = null;

        if (validaVendaAtiva()) {
            return;
        }
        
        // An id of zero means no item was chosen beforehand, so the operator is asked to select
        // one.
        if (vendaItemId != 0) {
            item = retornaItem(vendaItemId);
        } else {
            item = solicitaItem();
        }
        
        if (item == null) {
            return;
        }
        
        // Fractional and weighed goods cannot be gift items; for the rest the call toggles the
        // gift mark after confirmation and saves it at once.
        if (!item.getMercadoria().isFracionada() && !item.getMercadoria().isBalanca()) {   
            if (item.isPresente()) {
                if (confirma("Item já adicionado como presente, deseja remover a marcação?")) {
                    item.setPresente(false);
                    Dao.getDaoMov(VendaItemDao.class).update(item);
                }
            } else {
                if (confirma("Deseja adicionar o item " + item.getMercadoria().getDescricaoReduzida() + " para presente?")) {
                    item.setPresente(true);
                    Dao.getDaoMov(VendaItemDao.class).update(item);
                }
            }
            tela.atualizaVenda(vendaAtual);
        } else {
            msgErro("Não é possível adicionar mercadoria fracionada para presente.");
        }
    }
    
    public void registraMercadoriaSugerida() {
        if (mercadoriaSugerida == null)
            return;

        PdvStatus pdvStatusAtual = PdvStatus.REGISTRANDO_ITEM;

        try {
            String descMercadoria = mercadoriaSugerida.getDescricaoReduzida();
            String msg = "";
            boolean adiciona = false;

            // An item already in the sale always asks before repeating; a new mandatory suggestion
            // is added without asking.
            if (vendaAtual.temMercadoria(mercadoriaSugerida)) {
                adiciona = confirma("Mercadoria ".concat(descMercadoria).concat(" já adicionada na venda, deseja adicionar novamente?"));

            } else {

                if (StringUtil.nullOrEmpty(perguntaMercadoriaSugerida)) {
                    msg = "Deseja adicionar a mercadoria ".concat(descMercadoria).concat("?");
                } else {
                    msg = perguntaMercadoriaSugerida.concat(" ").concat(descMercadoria);
                }

                adiciona = obrigatorioMercadoriaSugerida;

                if (!adiciona) {
                    adiciona = confirma(msg);
                }
            }

            if (adiciona) {
                int qtde = obterQuantidade(descMercadoria);

                if (qtde > 0) {
                    PacoteRegistraItem pacoteRegistraItem = new PacoteRegistraItem();
                    pacoteRegistraItem.setCodigo(mercadoriaSugerida.getCodigo());
                    pacoteRegistraItem.setQtde(qtde);
                    registraItem(pacoteRegistraItem);
                }
            }
        } finally {
            // Always cleared, so each suggestion is offered at most once whether it was added,
            // refused or failed.
            mercadoriaSugerida = null;
            pdvDaldanor.clearStatusCliente();
            limpaDados();
            display(pdvStatusAtual.getDescricao().toUpperCase());
        }
    }

    private int obterQuantidade(String descMercadoria) {
        Integer qtde = 0;
        while (true) {
            // A fixed quantity of zero means the operator or customer is asked; any other value is
            // used as is without prompting.
            if (qtdeFixaMercadoriaSugerida == 0) {
                boolean temPainel = tela.temPainelStatusCliente(TipoStatusCliente.SYS_PAINEL_MERCADORIA_SUGERIDA.getDescricao());
                if (temPainel) {
                    String preco = Utl.formataMoeda(mercadoriaSugerida.getPrecoAtual(vendaAtual.getTabelaPreco().getCodigo()));
                    Tela.get().setTexto(ComponenteSistema.DESCRICAO_PRODUTO, descMercadoria);
                    Tela.get().setTexto(ComponenteSistema.VALOR_UNITARIO_PRODUTO, preco);
                    pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_MERCADORIA_SUGERIDA);
                    EntradaDado.Dado dado = leEntrada(TipoDado.INTEIRO);
                    pdvDaldanor.clearStatusCliente();
                    qtde = dado.asInt();
                    // Escape forces zero even if the read value parsed, so cancelling the panel
                    // never adds units.
                    if (dado.isEsc()) {
                        qtde = 0;
                    }
                } else {
                    qtde = solicitaInteiro("Informe a quantidade para " + descMercadoria);
                    if (qtde == null) {
                        qtde = 0;
                    }
                }
            } else {
                qtde = qtdeFixaMercadoriaSugerida;
            }

            // The loop repeats until a positive quantity is given, unless the suggested item is
            // optional or already in the sale; a fixed quantity of zero on a mandatory item that
            // is not yet in the sale never leaves the loop.
            if (!obrigatorioMercadoriaSugerida || (qtde.intValue() > 0) || vendaAtual.temMercadoria(mercadoriaSugerida)) {
                return qtde;
            } else {
                mensagem("Obrigatório informar uma quantidade para mercadoria sugerida!");
            }
        }
    }

    public void preencheMercadoriaSugerida() {
        if (!StringUtil.nullOrEmpty(codigoMercadoriaSugerida)) {
            mercadoriaSugerida = Dao.getDao(MercadoriaDao.class).buscaCodigoPdv(false, codigoMercadoriaSugerida, -1, false);
        }
    }
    private PdvDispositivo dispositivoFiscal;

    public PdvDispositivo getDispositivoFiscal() {
        return dispositivoFiscal;
    }

    private boolean aplicaMelhorValorTabelaPreco;

    public void setAplicaMelhorValorTabelaPreco(boolean aplicaMelhorValorTabelaPreco) {
        this.aplicaMelhorValorTabelaPreco = aplicaMelhorValorTabelaPreco;
    }

    private boolean solicitaConfirmarMsgCupomPromocional(String msg) {
        String[] mensageExtracao = msg.split("\\|");
        if (mensageExtracao.length > 1) {
            // A message containing "|" is treated as three parts: title, first option, second
            // option; a value with exactly one "|" has only two parts and indexing the third
            // throws. Only option 1 counts as acceptance.
            return (confirma(mensageExtracao[0], mensageExtracao[1], mensageExtracao[2]) == 1);
        } else {
            return confirma(msg);
        }
    }

    private void impressaoDoacaoCupomPromocional() {
        CrmConsultaClienteResposta cliente = getcliente();
        if (cliente != null && cliente.isClienteColaborador()) {
            return;
        }

        try {
            List<CupomPromocional> cuponsPromocionais = CupomPromocionalService.getInstance().buscaImpresssao(vendaAtual);
            String codigoCupons = "";
            for (CupomPromocional cupom : cuponsPromocionais) {
                final String institucoes = cupom.getInstitucoesDoacao();
                if (cupom.isPermiteDoacao()
                    && !StringUtil.nullOrEmpty(institucoes)
                    && confirma("Você gostaria de doar seu cupom promocional para ajudar uma instituição?")) {
                    List<Tuple2<Integer, String>> opcoes = new ArrayList<>();
                    // Institutions are stored as "code,name" pairs separated by ";", e.g.
                    // "3,Hospital;7,Shelter" gives options (3, Hospital) and (7, Shelter); a
                    // non-numeric code or a pair without a comma throws and is caught by the outer
                    // handler, leaving later coupons unprocessed.
                    String[] institucaoInfo = institucoes.trim().split(";");
                    for (String inst : institucaoInfo) {
                        String[] infoInst = inst.split(",");
                        int codigoInst = Integer.parseInt(infoInst[0]);
                        opcoes.add(new Tuple2<>(codigoInst, infoInst[1]));
                    }
                    if (!Utils.nullOrEmpty(opcoes)) {
                        int codigoIntitucaoEscolhida = solicitaOpcao("Selecione a instituição que deseja ajudar:", opcoes);
                        CupomPromocionalService.getInstance().doaCupomPromocional(cupom.getId().intValue(), vendaAtual, codigoIntitucaoEscolhida);
                        // Donated and printed coupon codes go into the same comma-separated list,
                        // so the complementary data records every coupon handled for this sale.
                        codigoCupons = StringUtil.addValueSplitCaracter(codigoCupons, String.valueOf(cupom.getCodigo()), ",");
                    }
                } else if (StringUtil.nullOrEmpty(cupom.getMensagemPossuiCupom())
                    || solicitaConfirmarMsgCupomPromocional(cupom.getMensagemPossuiCupom())) {
                    for (int i = 0; i < cupom.getQuantidadeImpressao(); i++) {
                        Impressoes.getInstance().imprimeCupomPromocional(cupom, vendaAtual, cliente);
                        // The code is appended once per printed copy, so a coupon printed twice
                        // appears twice in the list.
                        codigoCupons = StringUtil.addValueSplitCaracter(codigoCupons, String.valueOf(cupom.getCodigo()), ",");
                    }
                }
            }
            if (!StringUtil.nullOrEmpty(codigoCupons)) {
                vendaAtual.setDadosComplementar(CrmUtil.trataDadosComplementares(vendaAtual.getDadosComplementar(), "CUPOM_PROMOCIONAL_USADOS", codigoCupons));
            }
        } catch (Exception e) {
            DaldanorLogger.error(e);
        }
    }

    public void operReimprimeCupomPromocional() {
        final Liberacao lib = solicitaLiberacao(Operacao.REIMPRIME_CUPOM_PROMOCIONAL);
        if (lib == null) {
            return;
        }

        final Venda vndImprimir = pesquisaVenda(true, true);
        // The release is only bound to the sale and persisted when the reprint actually happened.
        if (vndImprimir != null && reImprimeCupomPromocional(vndImprimir)) {
            lib.setReferenciaId(vndImprimir.getId());
            persisteEnviaLiberacao(lib);
        }
    }

    private boolean reImprimeCupomPromocional(Venda venda) {
        CrmConsultaClienteResposta cliente = getcliente();
        if (cliente != null && cliente.isClienteColaborador()) {
            return false;
        }

        try {

            List<CupomPromocional> cuponsPromocionais = CupomPromocionalService.getInstance().buscaImpresssao(venda);
            if (cuponsPromocionais.isEmpty()) {
                alertaDialogo("Não existe cupom promocional associado à venda informada.");
                return false;
            }

            // A sale with any donated coupon cannot reprint any of its coupons, not just the
            // donated one.
            if (!venda.getCuponsPromocionalDoacao().isEmpty()) {
                alertaDialogo("O cupom promocional associado à venda foi doado e não pode ser impresso.");
                return false;
            }

            for (CupomPromocional cupom : cuponsPromocionais) {
                for (int i = 0; i < cupom.getQuantidadeImpressao(); i++) {
                    Impressoes.getInstance().imprimeCupomPromocional(cupom, venda, cliente);
                }
            }
            return true;

        } catch (Exception e) {
            DaldanorLogger.error(e);
            return false;
        }
    }
}
