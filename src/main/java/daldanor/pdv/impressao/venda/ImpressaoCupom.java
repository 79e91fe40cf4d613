/*
 * Lays out a sale receipt and the slips that follow it, sending each piece of text, separator,
 * cut, barcode and QR code to the DaldanorImpressao printer driver, with font widths taken from
 * that driver. imprimir stores the sale, the CRM message and the CRM items from the work cookie,
 * then imprimeCupom runs a fixed sequence: validate, reset context, store header, body, QR code,
 * taxes, additional information and gift vouchers, then a final feed and flush.
 * imprimeInformacoesAdicionais adds, by configuration, the TEF vias, the linked cancellation and
 * discount lists, purchase receipts, change vouchers, delivery slips and the pickup slip. Instance
 * fields such as venda, the item flags, pedidos and finalizadoraTroco are shared between steps, so
 * one instance handles one sale at a time. The QR size and height helpers at the end are
 * protected, so subclasses can use or override them.
 */
package daldanor.pdv.impressao.venda;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.FormattersUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.controller.BaseIO;
import daldanor.controller.TipoWorkCookie;
import daldanor.daos.ClienteDao;
import daldanor.daos.ConfigServicoDao;
import daldanor.daos.FinalizadoraDocDao;
import daldanor.entidades.Cliente;
import daldanor.entidades.Configs;
import daldanor.entidades.CupomPromocional;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraComprovante;
import daldanor.entidades.FinalizadoraDoc;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.FinalizadoraValorParcela;
import daldanor.entidades.Liberacao;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Operacao;
import daldanor.entidades.OutrasOperacoesSituacao;
import daldanor.entidades.PdvDispositivoImpressao;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaPedido;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmImpressaoCupom;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.retag.RetagRespConsultaCliente;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.DaldanorImpressao;
import daldanor.pdv.impressao.ConfigFonte;
import daldanor.pdv.impressao.Impressao;
import daldanor.pdv.impressao.ImpressaoCustomizada;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;
import daldanor.service.ConfigService;
import daldanor.service.EntregaDomicilioService;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.joda.time.LocalDateTime;

public abstract class ImpressaoCupom extends Impressao {

    protected final ConfigService configService;
    protected Venda venda;
    protected boolean impressaoReduzida;
    protected boolean impressaoReduzidaCupomVerde;
    protected boolean vendaCancelada;
    protected NumberFormat nf;
    protected boolean existeItemCancelada;
    protected boolean existeItemDesconto;
    protected DispositivoImpressao dispositivoImpressao;
    protected String msgPrecoEspecial;
    protected String msgPadrao;
    protected String msgProgramaFidelidade;
    /**
     * Last non-cancelled payment entry with a negative net value, found by imprimeMeiosPagtos. It
     * nets the paying line's amount and makes imprimeContraVale print the change voucher; imprimir
     * clears it for each new sale.
     */
    protected FinalizadoraValor finalizadoraTroco;
    /**
     * Extra discount amount added to the discount/surcharge total line and to the savings message;
     * imprimeInformacoesAdicionais sets it back to zero after it is used, so it does not carry
     * over to the next receipt.
     */
    protected double valorDescTotalTP;
    private FinalizadoraDocDao finDocDao;
    /**
     * Order or tab numbers already printed for the current sale, used to skip duplicates;
     * imprimeComprovanteRetirada also treats a non-empty set as a sign that the package copy is
     * not needed.
     */
    private Set<Long> pedidos;
    private ConfigServicoCrm configCrm;
    /**
     * True between inicializaContexto and the end of a full receipt; the imprimeTEFVias overloads
     * read it to decide whether they must start and flush the printer themselves.
     */
    private boolean impressoraIniciada;
    /**
     * Set only by imprimeCupomVerde and read once by imprimeInformacoesAdicionais, which prints
     * the NF number and net value and then clears the flag.
     */
    private boolean cupomVerde;

    /**
     * Read once in the constructor from GER_APENAS_VIA_CLIENTE; when true, the TEF printing prints
     * only the customer via (or the first cancellation via) instead of every via.
     */
    private boolean imprimeApenasViaCliente;
    private PdvDaldanor pdvDaldanor;
    /**
     * CRM print items for the current sale, read from the work cookie in imprimir and printed by
     * imprimeInfosCRM as text lines or QR codes.
     */
    private List<CrmImpressaoCupom> itensImpressaoCrm;

    /**
     * Supplied by each concrete receipt type; imprimeCupom calls it after the body unless the sale
     * was cancelled while still open.
     */
    protected abstract void imprimeQrCode();

    /**
     * Resolves the printer driver and its font widths from the PDV device, then loads the CRM
     * service configuration. The configuration for the PDV's own store is tried first; if none
     * exists, any active CRM configuration is used.
     */
    protected ImpressaoCupom() {
        this.configService = ConfigService.getInstance();
        this.nf = NumberFormat.getInstance(new Locale("pt", "BR"));
        this.imprimeApenasViaCliente = configService.asBoolean(Configs.GER_APENAS_VIA_CLIENTE);
        this.pdvDaldanor = PdvDaldanor.get();
        dispositivoImpressao = pdvDaldanor.getDispositivoImpressao();
        daldanorImpressao = dispositivoImpressao.getDaldanorImpressao();

        finDocDao = Dao.getDao(FinalizadoraDocDao.class);
        qtdeCaracterFonte1 = daldanorImpressao.getCaracterFonte1();
        qtdeCaracterFonte2 = daldanorImpressao.getCaracterFonte2();

        // Money is printed in Brazilian format with exactly two decimals, e.g. 1234.5 becomes
        // "1.234,50".
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);

        // The first active service of CRM type for this store wins and the loop stops. configCrm
        // stays null when no active CRM service exists, and imprimir then uses an empty loyalty
        // message.
        for (ConfigServico item : Dao.getDao(ConfigServicoDao.class).list("ativo = 1 and lojaId = " + pdvDaldanor.getPdv().getLoja().getId())) {
            if (item.getTipoServico() != null && item.getTipoServico().isCrm()) {
                configCrm = (ConfigServicoCrm) item.getConfigs();
                break;
            }
        }
        if (configCrm == null) {
            for (ConfigServico item : Dao.getDao(ConfigServicoDao.class).list("ativo = 1")) {
                if (item.getTipoServico() != null && item.getTipoServico().isCrm()) {
                    configCrm = (ConfigServicoCrm) item.getConfigs();
                    break;
                }
            }
        }
    }

    /**
     * Entry point for a full receipt. The loyalty message gets a trailing newline only when it is
     * non-empty, so an empty message prints nothing later. The CRM items are read again here so
     * each sale sees the current cookie.
     */
    public void imprimir(Venda venda, boolean impressaoReduzida) {
        this.venda = venda;
        this.finalizadoraTroco = null;

        if (configCrm != null && !StringUtil.nullOrEmpty(configCrm.getMensagem())) {
            this.msgProgramaFidelidade = configCrm.getMensagem() + "\n";
        } else {
            this.msgProgramaFidelidade = "";
        }
        this.itensImpressaoCrm = pdvDaldanor.getWorkCookieValorList(TipoWorkCookie.CRM_IMP_CUPOM_FISCAL, CrmImpressaoCupom.class);
        this.impressaoReduzida = impressaoReduzida;
        imprimeCupom();
    }

    /**
     * The order matters. Validation must come before the printer is started, and
     * inicializaContexto must reset the flags before imprimeCorpo sets them and
     * imprimeInformacoesAdicionais reads them. Gift vouchers flush their own pages before the
     * final avancaLinha and imprimir of the main receipt.
     */
    private void imprimeCupom() {
        validaInicioImpressao();
        inicializaContexto();

        //IMPRIME NOME EMPRESA.
        imprimeCabecalho(venda.getPdv().getLoja());

        imprimeCorpo();

        // A sale cancelled while still open gets no QR code; a sale cancelled after closing still
        // gets one.
        if (!venda.isCanceladoAberto()) {
            imprimeQrCode();
        }

        imprimeTributos();

        imprimeInformacoesAdicionais();

        imprimeValePresente(venda);

        daldanorImpressao.avancaLinha();
        daldanorImpressao.imprimir();

        // Cleared after the flush so that later standalone calls to imprimeTEFVias start and flush
        // the printer themselves.
        impressoraIniciada = false;
    }

    /**
     * Resets the per-sale state (cancelled flag, printed orders, item flags) and starts the
     * printer. Each entry point that prints a whole document calls this once.
     */
    private void inicializaContexto() {
        this.msgPadrao = this.configService.asString(Configs.GER_MSG_RODAPE_CUPOM);
        this.vendaCancelada = venda.getSituacao().equivalente(VendaSituacao.CANCELADA);
        this.pedidos = new HashSet<>();
        this.existeItemCancelada = false;
        this.existeItemDesconto = false;

        daldanorImpressao.iniciaImpressora();
        impressoraIniciada = true;
    }

    /**
     * Throws UserException for a missing sale, for a missing printer driver, or for a sale still
     * in ABERTA status. Nothing is sent to the printer before these checks.
     */
    private void validaInicioImpressao() {
        if (venda == null) {
            throw new UserException("Nenhuma venda informada para impressão");
        }

        if (daldanorImpressao == null) {
            throw new UserException("Nenhum modelo de impressora selecionado e ou configurado para impressão");
        }

        if (venda.getSituacao().equals(VendaSituacao.ABERTA)) {
            throw new UserException("Não é possível imprimir uma venda aberta");
        }
    }

    /**
     * Prints the approximate tax block only when the sale has a positive approximate tax and was
     * not cancelled. The narrow layout puts the label, value and legal reference on separate
     * lines; the 80 mm layout fits label and value on one line when the width allows.
     */
    private void imprimeTributos() {
        if (venda != null && venda.getVrTribAprox() > 0) {

            double tributo = venda.getVrTribAprox();
            // The tax value is read before this check, but a cancelled sale still returns before
            // any separator is printed.
            if (vendaCancelada) {
                return;
            }

            daldanorImpressao.imprimeSeparadorFonte2();
            String vAux = "";
            String vAuxValores = "";
            if (!daldanorImpressao.isImpressao80mm()) {
                //Fonte 1 (89)
                vAux = "Valor aproximado dos tributos (R$):";
                daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());

                vAuxValores = formataValorNumerico(tributo);
                daldanorImpressao.imprimeTexto(vAuxValores, ConfigFonte.fonte2NormalEsquerda());
                daldanorImpressao.imprimeTexto("conforme Lei Fed. 12.741/2012 (IBPT)", ConfigFonte.fonte2NormalEsquerda());

                vAux = formataValorNumerico(venda.getVrTribAproxFederal());
                String infoTributos = "Fed.: " + vAux;

                vAux = formataValorNumerico(venda.getVrTribAproxEstadual());
                infoTributos += " Est.: " + vAux;

                vAux = formataValorNumerico(venda.getVrTribAproxMunicipal());
                infoTributos += " Mun.: " + vAux;

                daldanorImpressao.imprimeTexto(infoTributos, ConfigFonte.fonte2NormalEsquerda());

            } else {
                //Fonte 2
                //Ex.: (50)> Valor aproximado dos tributos deste cupom                    R$ 99,99
                if (qtdeCaracterFonte2 >= 51) {
                    // With 51 or more font-2 columns the long label and the "R$" value share a
                    // line; narrower printers use the shorter "(R$):" label.
                    String textoImpresso = formataTextoImpressoFonte2("Valor aproximado dos tributos deste cupom", "R$ " + formataValorNumerico(tributo));
                    daldanorImpressao.imprimeTexto(textoImpresso, ConfigFonte.fonte2NormalEsquerda()
                    );
                } else {
                    //Ex.: (48)> Valor aproximado dos tributos (R$): 99,99
                    daldanorImpressao.imprimeTexto(formataTextoImpressoFonte2("Valor aproximado dos tributos (R$): ", formataValorNumerico(tributo)), ConfigFonte.fonte2NormalEsquerda());
                }

                daldanorImpressao.imprimeTexto("(conforme Lei Fed. 12.741/2012) Fonte: IBPT", ConfigFonte.fonte2NormalEsquerda());

                String tribFed = "Fed.: R$ " + formataValorNumerico(venda.getVrTribAproxFederal());
                String tribEst = "Est.: R$ " + formataValorNumerico(venda.getVrTribAproxEstadual());
                String tribMun = "Mun.: R$ " + formataValorNumerico(venda.getVrTribAproxMunicipal());

                // The federal, state and municipal parts go on one line of qtdeCaracterFonte2
                // columns, e.g. "Fed.: R$ 1,20", "Est.: R$ 3,40" and "Mun.: R$ 0,50".
                String infoTributos = criaTextoEspacado(tribFed, tribEst, tribMun, qtdeCaracterFonte2);
                daldanorImpressao.imprimeTexto(infoTributos, ConfigFonte.fonte2NormalEsquerda());

            }

        }

    }

    /**
     * Heading of the linked receipt: date/time with COO, the "CUPOM VINCULADO" title and the
     * fiscal document line. SAT sales name the SAT extract; the rest name the NFC-e auxiliary
     * document, split over two lines on printers narrower than 80 mm.
     */
    protected void imprimirCabecalhoCancelamentoDescontosItens() {

        String dataCoo = DateUtils.dateTimeCompleteToStr(venda.getDataHora());
        dataCoo = dataCoo  + "  COO: " + venda.getCoo();

        daldanorImpressao.imprimeTexto(dataCoo, fonte2NegDobraAlturaCentro);

        daldanorImpressao.imprimeSeparadorFonte2();

        daldanorImpressao.imprimeTexto("CUPOM VINCULADO", fonte2NegDobraAlturaCentro);

        // The NF number is zero-padded to nine digits and grouped in threes, e.g. 12345 becomes
        // "000012345" and then "000 012 345".
        String nnf = String.format("%09d", venda.getnNF());
        nnf = nnf.substring(0, 3) + " " + nnf.substring(3, 6) + " " + nnf.substring(6, 9);

        if (venda.isSat()) {
            daldanorImpressao.imprimeTexto("Extrato Nº " + nnf + " do CUPOM FISCAL ELETRONICO - SAT", fonte2NegDobraAlturaCentro);
        } else {
            if (!daldanorImpressao.isImpressao80mm()) {
                daldanorImpressao.imprimeTexto("Documento Auxiliar da Nota Fiscal \n"
                        + nnf, fonte2NegDobraAlturaCentro);
                daldanorImpressao.imprimeTexto("Consumidor Eletrônica", fonte2NegDobraAlturaCentro);
            } else {
                daldanorImpressao.imprimeTexto("Documento Auxiliar da Nota Fiscal Consumidor Eletrônica \n"
                        + nnf, fonte2NegDobraAlturaCentro);
            }
        }
    }

    /**
     * Linked listing with both discounts and cancellations. Each part prints only if its flag was
     * set while the body was printed, so the body must be printed first.
     */
    protected void imprimirCupomCancelamentoDescontosItens() {

        daldanorImpressao.imprimeSeparadorFonte2();
        daldanorImpressao.avancaLinha();

        daldanorImpressao.imprimeTexto("Listagem de Cancelamentos/Descontos ");
        daldanorImpressao.imprimeTexto("Referente ao Cupom: " + venda.getCoo());

        if (existeItemDesconto) {
            imprimeDescontos();
        }

        if (existeItemCancelada) {
            imprimeCancelamentoItens();
        }

        daldanorImpressao.imprimeSeparadorFonte2();
        daldanorImpressao.imprimeTexto("Supervisor");
    }

    /**
     * Same frame as the combined listing, but only the cancelled items.
     */
    protected void imprimeCupomCancelamentoItens() {

        daldanorImpressao.imprimeSeparadorFonte2();
        daldanorImpressao.avancaLinha();

        daldanorImpressao.imprimeTexto("Listagem de Cancelamentos ");
        daldanorImpressao.imprimeTexto("Referente ao Cupom: " + venda.getCoo());

        if (existeItemCancelada) {
            imprimeCancelamentoItens();
        }

        daldanorImpressao.imprimeSeparadorFonte2();
        daldanorImpressao.imprimeTexto("Supervisor");
    }

    /**
     * Same frame as the combined listing, but only the discounted items.
     */
    protected void imprimeCupomDescontosItens() {

        daldanorImpressao.imprimeSeparadorFonte2();
        daldanorImpressao.avancaLinha();

        daldanorImpressao.imprimeTexto("Listagem de Descontos ");
        daldanorImpressao.imprimeTexto("Referente ao Cupom: " + venda.getCoo());

        if (existeItemDesconto) {
            imprimeDescontos();
        }

        daldanorImpressao.imprimeSeparadorFonte2();
        daldanorImpressao.imprimeTexto("Supervisor");
    }

    /**
     * Lists cancelled items with their code zero-padded to 13 digits and their total. numItem
     * advances for every item in the list, so the number shown is the item's position among all
     * items, cancelled or not.
     */
    protected void imprimeCancelamentoItens() {
        daldanorImpressao.imprimeTexto("Itens Cancelados: ", ConfigFonte.fonte2NormalEsquerda());
        String vAux = "";
        int numItem = 1;
        for (VendaItem item : venda.getItens()) {
            if (item.isCancelado()) {
                String descReduzida = item.getMercadoria() != null ? item.getMercadoria().getDescricaoReduzida() : null;
                // A missing product, or one with no short description, prints as "Mercadoria
                // excluída".
                String descMercadoria = (item.getMercadoria() == null || descReduzida == null) ? "Mercadoria excluída" : descReduzida.trim();
                String codigoInformado = item.getCodigoInformado().trim();

                if (daldanorImpressao.isImpressao80mm()) {
                    // Fonte 1 (89)
                    // Ex.: (89)> 001 0001045713979 Trena 8Metro Tramontina         7,96

                    vAux = String.format("%03d", numItem).trim();
                    vAux += " " + StringUtil.lpad(codigoInformado.trim(),'0',13);
                    vAux += " " + descMercadoria;
                    // On 80 mm printers number, code and description share one line, cut to leave
                    // nine columns for the value; e.g. with 64 columns the text keeps at most 55
                    // characters.
                    vAux = vAux.length() > (qtdeCaracterFonte2 - 9) ? vAux.substring(0, qtdeCaracterFonte2 - 9) : vAux;
                    vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 - (9 + vAux.length()), true);

                    String valorTotal = formataValorNumerico(item.getValorTotal());
                    valorTotal = StringUtil.concatenaEspacoString(valorTotal, 9 - valorTotal.length(), false);

                    daldanorImpressao.imprimeTexto(vAux + valorTotal, vAux.trim().equals("") ? ConfigFonte.fonte2NormalDireita() : ConfigFonte.fonte2NormalEsquerda());

                } else {
                    // Fonte 2 (48) Ex.: (48)> 001 0001045713979            7,96
                    // Fonte 2 (48) Ex.: (48)> Trena 8Metro Tramontina


                    vAux = String.format("%03d", numItem).trim();
                    vAux += " " + StringUtil.lpad(codigoInformado.trim(),'0',13);

                    // On narrow printers the description moves to its own second line, and the
                    // first line keeps only number and code beside the value column.
                    vAux = vAux.length() > (qtdeCaracterFonte2 - 9) ? vAux.substring(0, qtdeCaracterFonte2 - 9) : vAux;
                    vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 - 9, true);

                    String valorTotal = StringUtil.concatenaEspacoString(formataValorNumerico(item.getValorTotal()), 9, false);

                    daldanorImpressao.imprimeTexto(vAux + valorTotal, vAux.trim().equals("") ? ConfigFonte.fonte2NormalDireita() : ConfigFonte.fonte2NormalEsquerda());

                    vAux = descMercadoria;
                    vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 - 9, true);
                    
                    daldanorImpressao.imprimeTexto(vAux, vAux.trim().equals("") ? ConfigFonte.fonte2NormalDireita() : ConfigFonte.fonte2NormalEsquerda());


                }
            }
            numItem++;
            // The release history of an item cancellation is printed under the item when the item
            // has such a release with a history; the check sits outside the cancellation test and
            // runs for each item.
            Liberacao liberacao = item.getLiberacao(Operacao.CANCELA_ITEM);
            if (liberacao != null && liberacao.getHistorico() != null) {
                daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(liberacao.getHistorico().getDescricao(), 4, false), ConfigFonte.fonte2NormalEsquerda());
            }
        }

    }

    /**
     * Lists items that are not cancelled and have a positive total discount, printing the discount
     * amount in the value column. The numbering and layout follow imprimeCancelamentoItens; the
     * release history shown is that of the item-discount operation.
     */
    protected void imprimeDescontos() {
        daldanorImpressao.imprimeTexto("Itens com Desconto: ", ConfigFonte.fonte2NormalEsquerda());
        String vAux = "";
        int numItem = 1;
        for (VendaItem item : venda.getItens()) {
            if (!item.isCancelado() && item.getTotalDescontos() > 0) {

                String descMercadoria = (item.getMercadoria() == null || item.getMercadoria().getDescricaoReduzida() == null)? "Mercadoria excluída" : item.getMercadoria().getDescricaoReduzida().trim();

                if (daldanorImpressao.isImpressao80mm()) {
                    // Fonte 1 (89)
                    // Ex.: (89)> 001 0001045713979 Trena 8Metro Tramontina                      7,96

                    vAux = String.format("%03d", numItem).trim();
                    vAux += " " + StringUtil.lpad(item.getCodigoInformado().trim(),'0',13);
                    vAux += " " + descMercadoria;
                    vAux = vAux.length() > (qtdeCaracterFonte2 - 9) ? vAux.substring(0, qtdeCaracterFonte2 - 9) : vAux;
                    vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 - (9 + vAux.length()), true);

                    String valorTotal = formataValorNumerico(item.getTotalDescontos());
                    valorTotal = StringUtil.concatenaEspacoString(valorTotal, 9 - valorTotal.length(), false);

                    daldanorImpressao.imprimeTexto(vAux + valorTotal, vAux.trim().equals("") ? ConfigFonte.fonte2NormalDireita() : ConfigFonte.fonte2NormalEsquerda());

                } else {
                    // Fonte 2 (48) Ex.: (48)> 001 0001045713979            7,96
                    // Fonte 2 (48) Ex.: (48)> Trena 8Metro Tramontina


                    vAux = String.format("%03d", numItem).trim();
                    vAux += " " + StringUtil.lpad(item.getCodigoInformado().trim(),'0',13);
                    vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 - 9, true);

                    String valorTotal = StringUtil.concatenaEspacoString(formataValorNumerico(item.getTotalDescontos()), 9, false);

                    daldanorImpressao.imprimeTexto(vAux + valorTotal, vAux.trim().equals("") ? ConfigFonte.fonte2NormalDireita() : ConfigFonte.fonte2NormalEsquerda());

                    vAux = descMercadoria;
                    vAux = vAux.length() > (qtdeCaracterFonte2 - 9) ? vAux.substring(0, qtdeCaracterFonte2 - 9) : vAux;

                    daldanorImpressao.imprimeTexto(vAux, vAux.trim().equals("") ? ConfigFonte.fonte2NormalDireita() : ConfigFonte.fonte2NormalEsquerda());

                }
            }

            numItem++;
            Liberacao liberacao = item.getLiberacao(Operacao.DESCONTO_ITEM);
            if (liberacao != null && liberacao.getHistorico() != null) {
                daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(liberacao.getHistorico().getDescricao(), 4, false), ConfigFonte.fonte2NormalEsquerda());
            }
        }

    }

    /**
     * Footer of the linked receipts: PDV code and store code padded to three digits (store 7
     * prints "007"), then the current date and time rather than the sale time.
     */
    protected void imprimeRodapeCupomCancelamentoDescontosItens() {

        daldanorImpressao.imprimeSeparadorFonte2();

        String vAux = "ECF: " + venda.getPdv().getCodigo() + " LJ: " + String.format("%03d", venda.getPdv().getLoja().getCodigo());

        daldanorImpressao.imprimeTexto(vAux, fonte1NegEsquerda);

        vAux = "Data / Hora: " + DateUtils.dateTimeCompleteToStr(LocalDateTime.now().toDate());

        daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());
        daldanorImpressao.imprimeSeparadorSecaoFonte2();
        daldanorImpressao.avancaLinha();

    }

    /**
     * Prints the extract title, then either the cancellation notice alone or the item list, totals
     * and payments. Cancelled items are left out of every sum and only set existeItemCancelada. In
     * reduced mode items are not printed, but their totals are still added up and discounted items
     * set existeItemDesconto.
     */
    protected void imprimeCorpo() {
        String vnnf = String.format("%09d", venda.getnNF());
        vnnf = vnnf.substring(0, 3) + " " + vnnf.substring(3, 6) + " " + vnnf.substring(6, 9);

        if (venda.getPdv().isVendaForaEstabelecimento()) {
            daldanorImpressao.imprimeTexto("Venda fora do estabelecimento", fonte2NegDobraAlturaCentro);
            daldanorImpressao.imprimeSeparadorFonte2();
        }

        // The extract title needs 55 columns to fit on one line; below that it is split after
        // "do".
        if (qtdeCaracterFonte2 >= 55) {
            daldanorImpressao.imprimeTexto("Extrato Nº " + vnnf + " do CUPOM FISCAL ELETRONICO - SAT", fonte2NegDobraAlturaCentro);
        } else {
            daldanorImpressao.imprimeTexto("Extrato Nº " + vnnf + " do", fonte2NegDobraAlturaCentro);
            daldanorImpressao.imprimeTexto("CUPOM FISCAL ELETRONICO - SAT", fonte2NegDobraAlturaCentro);
        }

        // A sale cancelled after closing stops after the "CANCELAMENTO" line and a separator. A
        // sale cancelled while still open goes on to print its items.
        if (vendaCancelada) {
            daldanorImpressao.avancaLinha();
            daldanorImpressao.imprimeTexto("CANCELAMENTO", fonte2NegDobraAlturaCentro);
            if (!venda.isCanceladoAberto()) {
                daldanorImpressao.imprimeSeparadorFonte2();
                return;
            }
        }

        daldanorImpressao.imprimeSeparadorFonte2();

        imprimeCabecalhoItem();

        int numItem = 1;
        double valorTotalItens = 0;
        double vrTotalDescItens = 0;
        double vrTotalAcresItens = 0;

        // Totals are summed here rather than read from the sale, so the gross total covers only
        // the items that are not cancelled. The surcharge adds both the item surcharge and the
        // order surcharge.
        for (VendaItem item : venda.getItens()) {
            if (item.isCancelado()) {
                // Existem itens cancelados.
                existeItemCancelada = true;
                continue;
            }
            valorTotalItens += item.getValorTotal();
            vrTotalDescItens += item.getTotalDescontos();
            vrTotalAcresItens += item.getAcrescimo() + item.getAcrescimoPedido();

            // Only printed items advance numItem, so numbers run 1, 2, 3 over the items that are
            // not cancelled.
            if (!this.impressaoReduzida) {
                Mercadoria mercadoria = item.getMercadoria();
                String descReduzida = mercadoria != null ? mercadoria.getDescricaoReduzida() : "";
                String descMercadoria = (mercadoria == null || descReduzida == null) ? "Mercadoria excluída" : descReduzida.trim();

                imprimeItem(numItem, item, mercadoria, descMercadoria, true);

                numItem++;
            } else if (item.getTotalDescontos() > 0) {
                // Existem itens com desconto.
                existeItemDesconto = true;
            }
        }

        if (!this.impressaoReduzida) {
            daldanorImpressao.avancaLinha();
        }
        // The totals use the sums from the loop above; the net total comes from the sale itself.
        imprimeTotaisCupom(valorTotalItens, vrTotalDescItens, vrTotalAcresItens);

        imprimeMeiosPagtos();
        daldanorImpressao.imprimeSeparadorFonte2();
    }

    private void imprimeCabecalhoItem() {
        imprimeCabecalhoItem(false);
    }

    /**
     * Prints the item column header unless the sale is cancelled or the receipt is reduced. The
     * tax column appears only when GER_IMPRESSAO_TRIB_ITENS is on. In gift mode the value columns
     * are dropped, since gift vouchers hide prices.
     */
    private void imprimeCabecalhoItem(boolean isPresente) {
        boolean imprimeTribItens = configService.asBoolean(Configs.GER_IMPRESSAO_TRIB_ITENS);
        String colunaVlTr = imprimeTribItens ? "| (VL TR R$) " : "";
        boolean contemValorTribItens = !StringUtil.nullOrEmpty(colunaVlTr);

        String texto;
        if (!this.vendaCancelada && !this.impressaoReduzida) {
            // Printers narrower than 80 mm print the header split over two lines and then one more
            // compact line.
            if (!daldanorImpressao.isImpressao80mm()) {
                //Fonte 1 (36)
                String colunaVlTrCifrao = "";
                if (contemValorTribItens) {
                    colunaVlTr = "|(VL TR";
                    colunaVlTrCifrao = "R$)";
                }
                daldanorImpressao.imprimeTexto("# |COD| DESC | QTD |UN|VL UN R$" + colunaVlTr);
                daldanorImpressao.imprimeTexto(colunaVlTrCifrao + "| VL ITEM R$", ConfigFonte.fonte2NormalEsquerda());
                texto = isPresente ? "# | ITEM | COD | DESC | QTD |UN" : "#|COD|DESC|QTD|UN|VL UN R$" + colunaVlTr + "|VL ITEM R$";
                daldanorImpressao.imprimeTexto(texto, isPresente ? ConfigFonte.fonte2NormalCentro() : ConfigFonte.fonte2NormalEsquerda());
                daldanorImpressao.imprimeSeparadorFonte2();

                return;
            }

            // Fonte 2 (48)
            // #|COD|DESC|QTD|UN|VL UN R$|VL ITEM R$
            if (qtdeCaracterFonte2 >= 62) {
                // The header has three forms: a spaced single line from 62 columns, a compact
                // single line from 48 columns, and below 48 a spaced line followed by a second
                // line with the tax and item value columns.
                texto = isPresente ? "# | ITEM | COD | DESC | QTD " : "# | COD | DESC | QTD | UN | VL UN R$ " + colunaVlTr + "| VL ITEM R$";
            } else if (qtdeCaracterFonte2 >= 48) {
                colunaVlTr = contemValorTribItens ? "|(VL TR R$)" : colunaVlTr;
                texto = isPresente ? "#|COD|DESC|QTD" : "#|COD|DESC|QTD|UN|VL UN R$" + colunaVlTr + "|VL ITEM R$";
            } else {
                // Fonte 2 (42): cabeçalho dos itens em duas linhas
                texto = isPresente ? "# | ITEM | COD | DESC | QTD " : "# | COD | DESC | QTD | UN | VL UN R$ " + colunaVlTr + "| VL ITEM R$" ;
                if (!isPresente && qtdeCaracterFonte2 < 62) {
                    daldanorImpressao.imprimeTexto(texto);
                    texto = "(VL TR R$) | VL ITEM R$";
                }
            }

            daldanorImpressao.imprimeTexto(texto);
            daldanorImpressao.imprimeSeparadorFonte2();

        }
    }

    /**
     * The discount/surcharge line appears when any of the item discounts, item surcharges or
     * valorDescTotalTP is positive and shows their sum; e.g. 5,00 discount, 2,00 surcharge and
     * 1,00 extra gives "+/- 8,00".
     */
    private void imprimeTotaisCupom(double valorTotalItens, double vrTotalDescItens, double vrTotalAcresItens) {

        String textoImpresso = formataTextoImpressoFonte2("Total bruto de Itens", formataValorNumerico(valorTotalItens));
        daldanorImpressao.imprimeTexto(textoImpresso, ConfigFonte.fonte2NormalEsquerda());

        if (vrTotalDescItens > 0 || vrTotalAcresItens > 0 || valorDescTotalTP > 0) {
            if (!daldanorImpressao.isImpressao80mm()) {
                //Fonte 1 (34)
                daldanorImpressao.imprimeTexto("Total de desconto/acréscimo ", ConfigFonte.fonte2NormalEsquerda());
                textoImpresso = formataTextoImpressoFonte2("sobre o item", "+/- " + formataValorNumerico(vrTotalDescItens + vrTotalAcresItens + valorDescTotalTP));
                daldanorImpressao.imprimeTexto(textoImpresso, ConfigFonte.fonte2NormalEsquerda());
            } else {
                //Fonte 2 (36)
                textoImpresso = formataTextoImpressoFonte2("Total de desconto/acréscimo sobre o item", "+/- " + formataValorNumerico(vrTotalDescItens + vrTotalAcresItens + valorDescTotalTP));
                daldanorImpressao.imprimeTexto(textoImpresso, ConfigFonte.fonte2NormalEsquerda());
            }
        }
        if (venda.getDesconto() > 0) {
            textoImpresso = formataTextoImpressoFonte2("Desconto sobre subtotal", "- " + formataValorNumerico(venda.getDesconto()));
            daldanorImpressao.imprimeTexto(textoImpresso, ConfigFonte.fonte2NormalEsquerda());
        }
        if (venda.getAcrescimo() > 0) {
            textoImpresso = formataTextoImpressoFonte2("Acréscimo sobre subtotal", "<-> " + formataValorNumerico(venda.getAcrescimo()));
            daldanorImpressao.imprimeTexto(textoImpresso, ConfigFonte.fonte2NormalEsquerda());
        }

        // The final total uses the font-1 formatter and the bold font-1 style, unlike the font-2
        // lines above it.
        textoImpresso = formataTextoImpressoFonte1("TOTAL R$", formataValorNumerico(venda.getValorLiquido()));
        daldanorImpressao.imprimeTexto(textoImpresso, fonte1NegEsquerda);

    }

    private void imprimeItem(int numItem, VendaItem item, Mercadoria mercadoria, String descMercadoria, boolean imprimeAcresDescItem) {
        imprimeItem(numItem, item, mercadoria, descMercadoria, imprimeAcresDescItem, false);
    }

    /**
     * Prints one item line, or two when number, code and description do not fit beside the values.
     * It then adds the discount and surcharge lines when asked and the old-price/offer-price line.
     * In gift mode (isPresente) no quantity, unit or value is built, so only the identification is
     * printed.
     */
    private void imprimeItem(int numItem, VendaItem item, Mercadoria mercadoria, String descMercadoria, boolean imprimeAcresDescItem, boolean isPresente) {
        // With the internal-code option on, the integration code is used when the mercadoria
        // exists; otherwise the informed code is printed.
        String codigoMerc = this.configService.asBoolean(Configs.GER_IMP_CODIGO_INTERNO_CUPOM) && mercadoria != null ? mercadoria.getCodigoIntegracao().trim() : item.getCodigoInformado().trim();
        // Prefixing 13 zeros and cutting at the code's own length keeps the last 13 characters,
        // e.g. "7891" gives "0000000007891". A 15-character code loses its first two characters.
        String vAux = String.format("%03d %s %s", numItem,
                ("0000000000000"+codigoMerc).substring(codigoMerc.length()).trim(),
                descMercadoria
        );

        String vAuxValores = "";
        double vrTrib = 0.0;

        // The value part is quantity, fiscal unit and unit price, then the optional item tax in
        // parentheses, then the line total; a missing product falls back to the raw quantity and
        // "UN".
        if (!isPresente){
            vAuxValores = String.format("%s %s %s",
                    mercadoria != null ? formataQuantidade(mercadoria, item.getQtde()) : String.valueOf(item.getQtde()),
                    mercadoria != null ? mercadoria.getUnidadeMedida().getSiglaFiscal() : "UN",
                    formataValorNumerico(item.getValorUnitarioDisplay())
            );

            vrTrib = calcularValorTributario(item);

            if (vrTrib > 0 && this.configService.asBoolean(Configs.GER_IMPRESSAO_TRIB_ITENS)) {
                vAuxValores += String.format(" (%.2f)", vrTrib);
            }

            double valorUnitario = item.getValorUnitarioDisplay();
            double qtde = item.getQtde();
            double valorTotal = calcularValorTotal(item, valorUnitario, qtde);
            vAuxValores += " " + formataValorNumerico(valorTotal);
        }

        if (isPresente) {
            vAuxValores = "";
        }

        // Single-line case: the text is padded so that the values end at column
        // qtdeCaracterFonte2. Otherwise the description is cut to the line width and the values
        // move to a second line.
        if ((vAux.length() + vAuxValores.length()) <= qtdeCaracterFonte2) {

            String textoFinal = StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte2 - (vAuxValores.length() + vAux.length())), true);
            daldanorImpressao.imprimeTexto(textoFinal + vAuxValores, ConfigFonte.fonte2NormalEsquerda());

        } else {

            vAux = vAux.length() > qtdeCaracterFonte2 ? vAux.substring(0, qtdeCaracterFonte2) : vAux;
            daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());

            if (!isPresente) {
                String textoAlternativo = String.format("%s %s %s %s",
                        mercadoria != null ? formataQuantidade(mercadoria, item.getQtde()) : String.valueOf(item.getQtde()),
                        mercadoria != null ? mercadoria.getUnidadeMedida().getSiglaFiscal() : "UN",
                        formataValorNumerico(item.getValorUnitarioDisplay()),
                        vrTrib > 0 && this.configService.asBoolean(Configs.GER_IMPRESSAO_TRIB_ITENS) ? String.format(" (%.2f)", vrTrib) : ""
                );

                String textoImpresso = formataTextoImpressoFonte2(textoAlternativo, formataValorNumerico(item.getValorTotal()));

                if (textoAlternativo.trim().isEmpty()) {
                    daldanorImpressao.imprimeTexto(textoImpresso, ConfigFonte.fonte2NormalDireita());
                } else {
                    daldanorImpressao.imprimeTexto(textoImpresso, ConfigFonte.fonte2NormalEsquerda());
                }
            }
        }

        // Receipts pass true; delivery slips and gift vouchers pass false, so they skip the
        // discount lines and do not set existeItemDesconto.
        if (imprimeAcresDescItem) {
            imprimeDescontoAcrescimoItem(item);
        }

        adicionaMensagemDePor(item, mercadoria);
    }

    /**
     * Whole-unit products print the integer part only, e.g. 3.0 prints "3"; fractional products
     * use Utl.formataQtde.
     */
    private String formataQuantidade(Mercadoria mercadoria, double qtde) {
        return mercadoria.isFracionada() ? Utl.formataQtde(qtde) : String.valueOf((int) qtde);
    }

    /**
     * Approximate item tax: national federal, imported federal, state and municipal parts summed.
     */
    private double calcularValorTributario(VendaItem item) {
        return item.getVrTribAproxNacionalFederal()
                + item.getVrTribAproxImportadosFederal()
                + item.getVrTribAproxEstadual()
                + item.getVrTribAproxMunicipal();
    }

    /**
     * Items with a positive main-element id print unit price times quantity, e.g. 2,50 × 3 = 7,50;
     * other items print their stored total.
     */
    private double calcularValorTotal(VendaItem item, double valorUnitario, double qtde) {
        return (item.getElementoPrincipalId() > 0) ? valorUnitario * qtde : item.getValorTotal();
    }

    /**
     * Prints the item's discount, surcharge and prorated subtotal discount or surcharge lines,
     * each only when positive. A positive discount also sets existeItemDesconto for the linked
     * discount receipt. Narrow printers get the abbreviated "rateio" labels.
     */
    private void imprimeDescontoAcrescimoItem(VendaItem item) {
        double descontoTP = item.getTotalDescontos();
        if (descontoTP > 0) {
            this.existeItemDesconto = true;
            String textoImpresso = formataTextoImpressoFonte2("desconto sobre o item", "- " + Utl.formataMoeda(descontoTP));
            daldanorImpressao.imprimeTexto(textoImpresso, ConfigFonte.fonte2NormalEsquerda());
        }
        if (item.getAcrescimo() > 0 || item.getAcrescimoPedido() > 0) {
            String textoImpresso = formataTextoImpressoFonte2("acréscimo sobre o item", "+ " + Utl.formataMoeda(item.getAcrescimo() + item.getAcrescimoPedido()));
            daldanorImpressao.imprimeTexto(textoImpresso, ConfigFonte.fonte2NormalEsquerda());
        }

        if (item.getDescontoSubTotal() > 0) {
            String textoAbreviado = daldanorImpressao.isImpressao80mm() ? "rateio de desconto sobre subtotal" : "rateio desc. subtotal";
            String textoImpresso = formataTextoImpressoFonte2(textoAbreviado, "- " + Utl.formataMoeda(item.getDescontoSubTotal()));
            daldanorImpressao.imprimeTexto(textoImpresso, ConfigFonte.fonte2NormalEsquerda());
        }

        if (item.getAcrescimoSubTotal() > 0) {
            String textoAbreviado = daldanorImpressao.isImpressao80mm() ? "rateio de acréscimo sobre subtotal" : "rateio acrés. subtotal";
            String textoImpresso = formataTextoImpressoFonte2(textoAbreviado, "+ " + Utl.formataMoeda(item.getAcrescimoSubTotal()));
            daldanorImpressao.imprimeTexto(textoImpresso, ConfigFonte.fonte2NormalEsquerda());
        }
    }

    /**
     * Prints each paying method with its net value, then the change and the delivery fee.
     */
    private void imprimeMeiosPagtos() {
        // Negative net entries are change. If more than one exists, the last one in list order is
        // kept.
        for (FinalizadoraValor itemTroco : venda.getFinalizadoras()) {
            if (!itemTroco.isCancelado() && itemTroco.getValorLiquido() < 0) {
                this.finalizadoraTroco = itemTroco;
            }
        }

        for (FinalizadoraValor item : venda.getFinalizadoras()) {
            double liquido = item.getValorLiquido();
            if (!item.isCancelado() && liquido > 0) {
                String trocoFin = "";
                Finalizadora fin = item.getFinalizadora();

                // A paying method whose change method is the change entry's method is printed net
                // of change, e.g. 100,00 paid with -20,00 change prints 80,00. This dereferences
                // getFinalizadoraTroco() without a null check once a change entry exists.
                if (finalizadoraTroco != null && fin.getFinalizadoraTroco().getId() == finalizadoraTroco.getFinalizadora().getId()) {
                    trocoFin = " " + formataValorNumerico(liquido + finalizadoraTroco.getValorLiquido());
                } else {
                    trocoFin = " " + formataValorNumerico(liquido);
                }
                String textoImpresso = formataTextoImpressoFonte2(fin.getDescricao(), trocoFin);
                daldanorImpressao.imprimeTexto(textoImpresso, ConfigFonte.fonte2NormalEsquerda());
            }
        }
        if (venda.getValorTroco() > 0) {
            String textoImpresso = formataTextoImpressoFonte2("Troco R$", " " + formataValorNumerico(venda.getValorTroco()));
            daldanorImpressao.imprimeTexto(textoImpresso, ConfigFonte.fonte2NormalEsquerda());
        }

        // The delivery fee is read from the sale's delivery-fee component and printed in bold only
        // when positive.
        double taxaEntrega = venda.getTipoCompVendaItem(TipoCompVendaItem.TAXAENTREGA);
        if (taxaEntrega > 0) {
            String textoImpresso = formataTextoImpressoFonte2("Taxa de entrega R$", " " + formataValorNumerico(taxaEntrega));
            daldanorImpressao.imprimeTexto(textoImpresso, fonte2NegEsquerda);
        }

    }

    /**
     * Goes through BigDecimal so the pt-BR formatter rounds the decimal value to two places with
     * NumberFormat's default half-even rule.
     */
    protected String formataValorNumerico(double valor) {
        return nf.format(BigDecimal.valueOf(valor));
    }

    /**
     * Prints "De: X Por: Y" from the price table of the item's table id when the configuration
     * asks for it and the item is an offer but not a mass promotion; such items must have a
     * product, since it is dereferenced.
     */
    private void adicionaMensagemDePor(VendaItem item, Mercadoria mercadoria) {
        if (this.configService.asBoolean(Configs.GER_IMPRIMIR_TEXTO_OFERTA_ITEM)
                && item.isMercadoriaOferta()
                && !item.isMercadoriaPromocaoMassiva()) {
            String textoImpresso =
                    "De: " + formataValorNumerico(mercadoria.getMercadoriaPreco(item.getTabelaPrecoId()).getPrecoVenda())
                            + " Por: " + formataValorNumerico(mercadoria.getMercadoriaPreco(item.getTabelaPrecoId()).getPrecoOferta());
            daldanorImpressao.imprimeTexto(textoImpresso, ConfigFonte.fonte2NormalEsquerda());
        }
    }

    /**
     * Prints the order/COO highlight, vendors, orders, savings, messages and CRM block, then cuts
     * and prints the follow-up slips chosen by configuration. Most follow-up slips print only for
     * FECHADA sales. Both imprimeCupom and imprimeCupomVerde end here.
     */
    protected void imprimeInformacoesAdicionais() {
        daldanorImpressao.imprimeSeparadorFonte2();

        boolean isCancelada = venda.getSituacao().equivalente(VendaSituacao.CANCELADA);

        // Highlight mode, when on and the sale is not cancelled, shows the sale or order numbers
        // in large type. A null configured prefix falls back to the default "Número da venda" or
        // "Pedido(s) / Comanda(s)".
        if (ConfigService.getInstance().asBoolean(Configs.SELF_IMPRESSAO_DESTAQUE_CUPOM) && !isCancelada) {
            String prefixo = ConfigService.getInstance().asString(Configs.SELF_IMPRESSAO_DESTAQUE_CUPOM_PREFIXO);
            if (prefixo == null) {
                prefixo = Utils.nullOrEmpty(venda.getPedidos()) ? "Número da venda" : "Pedido(s) / Comanda(s)";
            }

            prefixo += ": ";

            if (Utils.nullOrEmpty(venda.getPedidos())) {
                String msgVenda = prefixo + venda.getCoo();
                // Large text is limited to half of qtdeCaracterFonte2; with 48 columns "Número da
                // venda: 123456" (23 characters) fits on one line, while a longer text prints the
                // prefix alone and the COO below it.
                if (msgVenda.length() > (qtdeCaracterFonte2 / 2)) {
                    daldanorImpressao.imprimeTexto(prefixo ,fonte2NegDobraAlturaCentro);
                    msgVenda = String.valueOf(venda.getCoo());
                }
                daldanorImpressao.imprimeTexto(msgVenda, fonte2NegDobraAlturaCentro);
            } else {
                String msgPedido = prefixo;
                int aux = 0;
                // Numbers are joined with ", " and wrapped when the next one would pass the limit.
                // Resetting aux to 1 keeps a wrapped line from starting with a comma. Numbers
                // already in pedidos are skipped, and the set is filled here for later steps.
                for (VendaPedido pedido : venda.getPedidos()) {
                    aux++;
                    if ((msgPedido.length() + String.valueOf(pedido.getPedidoComanda()).length()) > (qtdeCaracterFonte2 / 2)) {
                        daldanorImpressao.imprimeTexto(msgPedido, fonte2NegDobraAlturaCentro);
                        msgPedido = "";
                        aux = 1;
                    }
                    if (!this.pedidos.contains(pedido.getPedidoComanda())) {
                        msgPedido += ((aux > 1 ? ", " : "") + pedido.getPedidoComanda());
                        this.pedidos.add(pedido.getPedidoComanda());
                    }
                }
                daldanorImpressao.imprimeTexto(msgPedido, fonte2NegDobraAlturaCentro);
            }
            daldanorImpressao.imprimeSeparadorFonte1();

        } else {
            // Without highlight mode, a cancelled sale shows its cancellation COO instead of the
            // sale COO.
            daldanorImpressao.imprimeTexto("COO: " + (isCancelada ? venda.getCooCancelado() : venda.getCoo()), ConfigFonte.fonte2NormalEsquerda());

        }

        if (this.cupomVerde) {
            daldanorImpressao.imprimeTexto("Nº NF: " + venda.getnNF(), ConfigFonte.fonte2NormalEsquerda());
            daldanorImpressao.imprimeTexto("Valor Líquido: " + MathUtil.formataValorMonetario(Double.valueOf(venda.getValorLiquido())), ConfigFonte.fonte2NormalEsquerda());
            cupomVerde = false;
        }

        imprimeRodaPe(venda);
        imprimeVendedores();

        // Normal-size order list, printed only when highlight mode is off, so the orders are never
        // listed twice. It wraps at the full line width instead of half.
        if (venda.getPedidos() != null && venda.getPedidos().size() > 0 && !ConfigService.getInstance().asBoolean(Configs.SELF_IMPRESSAO_DESTAQUE_CUPOM) ) {
            String msgPedido = "Pedido(s) / Comanda(s): ";
            int aux = 0;
            for (VendaPedido pedido : venda.getPedidos()) {
                aux++;
                if ((msgPedido.length() + String.valueOf(pedido.getPedidoComanda()).length()) > qtdeCaracterFonte2) {
                    daldanorImpressao.imprimeTexto(msgPedido, ConfigFonte.fonte2NormalEsquerda());
                    msgPedido = "";
                    aux = 1;
                }
                if (!this.pedidos.contains(pedido.getPedidoComanda())) {
                    msgPedido += ((aux > 1 ? ", " : "") + pedido.getPedidoComanda());
                    this.pedidos.add(pedido.getPedidoComanda());
                }
            }
            daldanorImpressao.imprimeTexto(msgPedido, ConfigFonte.fonte2NormalEsquerda());
            daldanorImpressao.imprimeSeparadorFonte2();
        }

        String msgDesconto = "";
        // The savings sum every kind of discount recorded on the sale plus valorDescTotalTP.
        double desconto = venda.getDescontoItem() + venda.getDescontoItemCrm() + venda.getDescontoItemPack() + venda.getDescontoCrm() + venda.getDescontoSubtotal() + venda.getDescontoItemOutros() + venda.getDescontoSubtotalOutros() + venda.getDescontoTabelaPreco() + venda.getDescontoPromocaoMassiva() + valorDescTotalTP;

        valorDescTotalTP = 0.0;

        // With price-table behaviour 1, each item that is not cancelled, priced by a table whose
        // code is above 1, adds the positive gap between its table-1 price and its table price
        // once per item line; e.g. 10,00 against 8,50 adds 1,50.
        if (this.configService.asInt(Configs.GER_COMPORTAMENTO_TABELA_PRECO) == 1) {
            for (VendaItem item : venda.getItens()) {
                if (item.isCancelado()) {
                    continue;
                }
                TabelaPreco tabela = item.getTabelaPreco();
                Mercadoria mercadoria = item.getMercadoria();
                if (tabela != null && mercadoria != null && tabela.getCodigo() > 1) {
                    double precoTabelaPadrao = mercadoria.getPrecoAtual(1);
                    double precoPraticado = mercadoria.getPrecoPorTabelaId(tabela.getId().intValue());
                    double diferenca = precoTabelaPadrao - precoPraticado;
                    if (diferenca > 0) {
                        desconto += diferenca;
                    }
                }
            }
        }

        if (desconto > 0) {
            msgDesconto = "VOCE ECONOMIZOU NESTA COMPRA R$ " + formataValorNumerico(desconto);
            daldanorImpressao.imprimeTexto(msgDesconto, fonte1NegEsquerda);
            daldanorImpressao.imprimeSeparadorFonte2();
        }

        // On narrow printers the special-price message is split at each colon, one trimmed piece
        // per line.
        if (msgPrecoEspecial != null) {
            if (daldanorImpressao.isImpressao80mm()) {
                daldanorImpressao.imprimeTexto(msgPrecoEspecial, ConfigFonte.fonte2NormalEsquerda());
            } else {
                for (String item : msgPrecoEspecial.split(":")) {
                    daldanorImpressao.imprimeTexto(item.trim(), ConfigFonte.fonte2NormalEsquerda());
                }
            }
        }

        if (!StringUtil.nullOrEmpty(msgPadrao)) {
            if (daldanorImpressao.isImpressao80mm()) {
                daldanorImpressao.imprimeTexto(msgPadrao, ConfigFonte.fonte2NormalEsquerda());
            } else {
                // The footer message is split at newlines and colons. A piece longer than the line
                // is printed as the first qtdeCaracterFonte2 characters followed by the rest, e.g.
                // 60 characters with 48 columns give 48 + 12.
                for (String linha : msgPadrao.split("\n|:")) {
                    if (linha.length() > qtdeCaracterFonte2 ) {
                        daldanorImpressao.imprimeTexto(linha.trim().substring(0, qtdeCaracterFonte2 ), ConfigFonte.fonte2NormalEsquerda());
                        daldanorImpressao.imprimeTexto(linha.trim().substring(qtdeCaracterFonte2 ), ConfigFonte.fonte2NormalEsquerda());
                    } else {
                        daldanorImpressao.imprimeTexto(linha.trim(), ConfigFonte.fonte2NormalEsquerda());
                    }
                }
            }

            // The separator after the footer message is printed only if CRM content follows it.
            if (!StringUtil.nullOrEmpty(msgProgramaFidelidade) || !Utils.nullOrEmpty(itensImpressaoCrm)) {
                daldanorImpressao.imprimeSeparadorFonte2();
            }
        }

        imprimeInfosCRM();

        daldanorImpressao.ativaCorte();

        // Verifica se tem TEF
        if (this.configService.asBoolean(Configs.GER_IMP_TEF_CUPOM)) {
            // TEF receipts are printed only if a TEF service is configured for this PDV.
            List<ConfigServico> config = this.configService.buscaConfigServico(pdvDaldanor.getPdv(), configService.getFieldNameMetadata("tiposervico") + " in (" + TipoServico.getCodigoTef() + ")");
            if (config != null && !config.isEmpty()) {
                imprimeTEFVias(venda);
            }
        }

        // GER_IMP_ITENS_CANC_DESC picks the linked listing: 1 for cancellations, 2 for discounts,
        // 3 for either. A listing prints only for a FECHADA sale whose matching flag was set while
        // the body was printed.
        if (venda.getSituacao().equivalente(VendaSituacao.FECHADA)) {
            if (this.configService.asInt(Configs.GER_IMP_ITENS_CANC_DESC) == 1 && existeItemCancelada) {
                imprimirCabecalhoCancelamentoDescontosItens();
                imprimeCabecalho(venda.getPdv().getLoja());
                imprimeCupomCancelamentoItens();
                imprimeRodapeCupomCancelamentoDescontosItens();
                daldanorImpressao.ativaCorte();
            }
        }

        if (venda.getSituacao().equivalente(VendaSituacao.FECHADA)) {
            if (this.configService.asInt(Configs.GER_IMP_ITENS_CANC_DESC) == 2 && existeItemDesconto) {
                imprimirCabecalhoCancelamentoDescontosItens();
                imprimeCabecalho(venda.getPdv().getLoja());
                imprimeCupomDescontosItens();
                imprimeRodapeCupomCancelamentoDescontosItens();
                daldanorImpressao.ativaCorte();
            }
        }

        if (venda.getSituacao().equivalente(VendaSituacao.FECHADA)) {
            if (this.configService.asInt(Configs.GER_IMP_ITENS_CANC_DESC) == 3 && (existeItemDesconto || existeItemCancelada)) {
                imprimirCabecalhoCancelamentoDescontosItens();
                imprimeCabecalho(venda.getPdv().getLoja());
                imprimirCupomCancelamentoDescontosItens();
                imprimeRodapeCupomCancelamentoDescontosItens();
                daldanorImpressao.ativaCorte();
            }
        }

        // Purchase receipts, change vouchers and delivery slips follow for closed sales, each
        // deciding for itself whether it has anything to print.
        if (venda.getSituacao().equivalente(VendaSituacao.FECHADA)) {
            imprimirComprovanteCompra();
            imprimeContraVale();
            imprimeComprovanteEntrega();
        }

        // The true flag tells imprimeComprovanteRetirada that the printer is already running
        // inside this receipt, so it only cuts and leaves the flush to imprimeCupom.
        if (venda.getSituacao().equivalente(VendaSituacao.FECHADA) && this.configService.asBoolean(Configs.GER_IMP_COMPROVANTE_PACOTE)) {
            imprimeComprovanteRetirada(venda, true);
        }
    }

    /**
     * Prints the loyalty message, with its own separator only when no CRM items follow, then each
     * CRM item as text or as a QR code sized for its length. Item types other than TEXTO and
     * QR_CODE print nothing.
     */
    private void imprimeInfosCRM() {
        if (!StringUtil.nullOrEmpty(msgProgramaFidelidade)) {
            daldanorImpressao.imprimeTexto(msgProgramaFidelidade, ConfigFonte.fonte2NormalEsquerda());
            if (Utils.nullOrEmpty(itensImpressaoCrm)) {
                daldanorImpressao.imprimeSeparadorFonte2();
            }
        }

        if (!Utils.nullOrEmpty(itensImpressaoCrm)) {
            for (CrmImpressaoCupom crmImpressaoCupom : itensImpressaoCrm) {
                String valor = crmImpressaoCupom.getValor();
                switch (crmImpressaoCupom.getTipo()) {
                    case TEXTO:
                        daldanorImpressao.imprimeTexto(valor, ConfigFonte.fonte2NormalEsquerda());
                        break;
                    case QR_CODE:
                        daldanorImpressao.imprimeQRCode(valor, DaldanorImpressao.Alinhamento.CENTRO, getTamanhoIdealQrCode(valor.length()).getTamanhoQrcode());
                        break;
                }
            }
            daldanorImpressao.imprimeSeparadorFonte2();
        }
    }

    /**
     * For each delivery copy configured, prints a delivery slip with the store header and title,
     * optionally the items without discount lines, the customer block, the copy number, the COO
     * and the footer, then cuts.
     */
    private void imprimeComprovanteEntrega() {
        EntregaDomicilioService entregaDomicilio = EntregaDomicilioService.getInstance();
        if (entregaDomicilio.temEntrega()) {
            for (int via = 1; via <= entregaDomicilio.getQtdeViasImpressao(); via++) {
                imprimeCabecalho(venda.getPdv().getLoja());
                daldanorImpressao.imprimeTexto("CUPOM DE ENTREGA", fonte2NegDobraAlturaCentro);

                if (entregaDomicilio.getServicoEntrega().isImprimeItens()) {
                    daldanorImpressao.imprimeSeparadorFonte2();
                    daldanorImpressao.imprimeTexto("Itens:", fonte1NegEsquerda);

                    int numItem = 1;
                    for (VendaItem item : venda.getItens()) {
                        if (item.isCancelado()) {
                            continue;
                        }

                        Mercadoria mercadoria = item.getMercadoria();
                        String descReduzida = mercadoria != null ? mercadoria.getDescricaoReduzida() : "";
                        String descMercadoria = (mercadoria == null || descReduzida == null) ? "Mercadoria excluída" : descReduzida.trim();

                        imprimeItem(numItem, item, mercadoria, descMercadoria, false);

                        numItem++;
                    }

                }
                imprimeDadosClienteEntrega(EntregaDomicilioService.getInstance().getClienteCtx());
                daldanorImpressao.imprimeTexto("Via " + via, ConfigFonte.fonte1NormalDireita());
                daldanorImpressao.imprimeSeparadorFonte2();
                daldanorImpressao.imprimeTexto("COO: " + venda.getCoo(), ConfigFonte.fonte2NormalEsquerda());
                imprimeRodaPe(venda);
                daldanorImpressao.ativaCorte();
            }

        }
    }

    /**
     * Prints the purchase value, delivery fee and customer data. A missing customer or empty field
     * prints its label padded with underscores to the font-1 width, leaving space to write by
     * hand. When a value exists, only the value is printed, without its label.
     */
    private void imprimeDadosClienteEntrega(Cliente cliente) {
        daldanorImpressao.imprimeSeparadorFonte2();

        int qtdeChar = qtdeCaracterFonte1;
        String valorCompra = "Compra: " + MathUtil.formataValorMonetario(Double.valueOf(venda.getValorLiquido()));
        String taxaEntrega = "Taxa entrega:" + MathUtil.formataValorMonetario(Double.valueOf(venda.getTipoCompVendaItem(TipoCompVendaItem.TAXAENTREGA)));
        String nome = "Nome: ";
        nome = cliente != null && !StringUtil.nullOrEmpty(cliente.getNomeFantasia()) ? cliente.getNomeFantasia() : Utl.rpad(nome, '_', qtdeChar);
        String endereco = "Endereço: ";
        // An empty house number falls back to ", S/N", appended right after the street.
        String numero = cliente != null && !StringUtil.nullOrEmpty(cliente.getNumero()) ? cliente.getNumero() : ", S/N";
        endereco = cliente != null && !StringUtil.nullOrEmpty(cliente.getLogradouro()) ? cliente.getLogradouro() + numero : Utl.rpad(endereco, '_', qtdeChar);
        String bairro = "Bairro: ";
        bairro = cliente != null && !StringUtil.nullOrEmpty(cliente.getBairro()) ? cliente.getBairro() : Utl.rpad(bairro, '_', qtdeChar);
        String cidade = "Cidade: ";
        cidade = cliente != null && !StringUtil.nullOrEmpty(cliente.getMunicipio()) ? cliente.getMunicipio() : Utl.rpad(cidade, '_', qtdeChar);
        String fone = "Fone: ";
        fone = cliente != null && !StringUtil.nullOrEmpty(cliente.getTelefone()) ? cliente.getTelefone() : Utl.rpad(fone, '_', qtdeChar);
        String referencia = "Referência: ";
        referencia = cliente != null && !StringUtil.nullOrEmpty(cliente.getComplemento()) ? cliente.getComplemento() : Utl.rpad(referencia, '_', qtdeChar);

        // Box numbers are listed each followed by two spaces, e.g. "Caixas (2): 3  5  "; a null
        // list prints an empty line.
        List<Integer> caixas = EntregaDomicilioService.getInstance().getCaixas();
        String caixasStr = "";
        if (caixas != null) {
            for (int i = 0; i < caixas.size(); i++) {
                caixasStr += caixas.get(i) + "  ";
            }
            caixasStr = "Caixas (" + caixas.size() + "): " + caixasStr;
        }

        daldanorImpressao.imprimeTexto(valorCompra, ConfigFonte.fonte1NormalEsquerda());
        daldanorImpressao.imprimeTexto(taxaEntrega, ConfigFonte.fonte1NormalEsquerda());
        daldanorImpressao.imprimeTexto(nome, ConfigFonte.fonte1NormalEsquerda());
        daldanorImpressao.imprimeTexto(endereco, ConfigFonte.fonte1NormalEsquerda());
        daldanorImpressao.imprimeTexto(bairro, ConfigFonte.fonte1NormalEsquerda());
        daldanorImpressao.imprimeTexto(cidade, ConfigFonte.fonte1NormalEsquerda());
        daldanorImpressao.imprimeTexto(fone, ConfigFonte.fonte1NormalEsquerda());
        daldanorImpressao.imprimeTexto(referencia, ConfigFonte.fonte1NormalEsquerda());
        daldanorImpressao.imprimeTexto(caixasStr, ConfigFonte.fonte1NormalEsquerda());

        daldanorImpressao.avancaLinha();
        daldanorImpressao.imprimeTexto(Utl.rpad("", '_', 30), ConfigFonte.fonte1NormalEsquerda());
        daldanorImpressao.imprimeTexto("Assinatura", ConfigFonte.fonte1NormalEsquerda());
    }

    /**
     * Lists each vendor once, by user id, in order of first appearance over every item, cancelled
     * or not. The code is padded to six digits, e.g. 42 gives "000042". Later vendors are indented
     * by 14 spaces, the length of "Vendedor(es): ", so the codes line up.
     */
    private void imprimeVendedores() {
        List<Integer> vendedoresImpressoes = new ArrayList<>();
        boolean encontroVendedor = false;
        for (VendaItem item : venda.getItens()) {
            Usuario vendedor = item.getVendedor();
            if (vendedor == null || vendedoresImpressoes.contains(vendedor.getId())) {
                continue;
            }

            if (!encontroVendedor) {
                daldanorImpressao.imprimeTexto("Vendedor(es): " + String.format("%06d", vendedor.getCodigo()) + " - " + vendedor.getNome(), ConfigFonte.fonte2NormalEsquerda());
                encontroVendedor = true;
            } else {
                daldanorImpressao.imprimeTexto("              " + String.format("%06d", vendedor.getCodigo()) + " - " + vendedor.getNome(), ConfigFonte.fonte2NormalEsquerda());
            }

            vendedoresImpressoes.add(vendedor.getId());
        }
        if (!vendedoresImpressoes.isEmpty()) {
            daldanorImpressao.imprimeSeparadorFonte2();
        }
    }

    /**
     * Prints the TEF receipts of every TEF payment that is not cancelled. If no receipt is
     * running, the printer is started here and flushed at the end, so the method also works on its
     * own. A cut goes between receipts but not before the first, and the separator, footer and
     * final cut are printed once, after all of them.
     */
    public void imprimeTEFVias(Venda venda) {
        boolean ativaCorte = false;
        boolean imprimeRodape = false;
        if (!impressoraIniciada) {
            daldanorImpressao.iniciaImpressora();
        }
        for (FinalizadoraValor fv : venda.getFinalizadoras()) {
            if (fv.getFinalizadora().isUtilizaTEF() && !fv.isCancelado()) {
                ArrayList<String> comprovantes = new ArrayList<>();
                boolean isVendaCancelada = venda.getSituacao() == VendaSituacao.CANCELADA;
                // In client-only mode a cancelled sale prints the first cancellation via,
                // otherwise the customer via; empty vias are skipped below.
                if (imprimeApenasViaCliente) {
                    comprovantes.add(isVendaCancelada ? fv.getViaCancelamento1() : fv.getViaTefCliente());
                } else {
                    List<String> viasTEF = isVendaCancelada ? fv.getViasCancTef() : fv.getViasTef();
                    for (String comprovante : viasTEF) {
                        comprovantes.add(comprovante);
                    }
                }

                for (String comprovante : comprovantes) {
                    if (!StringUtil.nullOrEmpty(comprovante)) {
                        if (ativaCorte) {
                            daldanorImpressao.ativaCorte();
                        }
                        daldanorImpressao.imprimeTexto(comprovante, ConfigFonte.fonte2NormalCentro());
                        ativaCorte = true;
                        imprimeRodape = true;
                    }
                }
            }
        }
        if (imprimeRodape) {
            daldanorImpressao.imprimeSeparadorFonte2();
            imprimeRodaPe(venda);
            daldanorImpressao.ativaCorte();
        }
        if (!impressoraIniciada) {
            daldanorImpressao.imprimir();
        }
    }

    /**
     * Prints the receipts of a single payment in one of three cases: a TEF payment on a cancelled
     * sale or cancelled other operation prints cancellation vias; a TEF payment that is not
     * cancelled, in client-only mode, prints the customer via; any other case walks getViasTef().
     * Each via gets its own separator, local-PDV footer, cut and flush, even when its text is
     * empty.
     */
    public void imprimeTEFVias(FinalizadoraValor fv) {
        if (!impressoraIniciada) {
            daldanorImpressao.iniciaImpressora();
        }

        if (((fv.getVenda() != null && fv.getVenda().getSituacao() == VendaSituacao.CANCELADA)
                || (fv.getOutrasOperacoes() != null && fv.getOutrasOperacoes().getSituacao() == OutrasOperacoesSituacao.CANCELADA))
                && fv.getFinalizadora().isUtilizaTEF() && !fv.isCancelado()) {
            if (imprimeApenasViaCliente) {
                if (!StringUtil.nullOrEmpty(fv.getViaCancelamento1())) {
                    daldanorImpressao.imprimeTexto(fv.getViaCancelamento1(), ConfigFonte.fonte2NormalCentro());
                    daldanorImpressao.avancaLinha();
                }
                daldanorImpressao.imprimeSeparadorFonte2();
                imprimeRodaPe(pdvDaldanor.getPdvLocal());
                daldanorImpressao.ativaCorte();
                daldanorImpressao.imprimir();
            } else {
                for (String comprovante : fv.getViasCancTef()) {
                    if (!StringUtil.nullOrEmpty(comprovante)) {
                        daldanorImpressao.imprimeTexto(comprovante, ConfigFonte.fonte2NormalCentro());
                        daldanorImpressao.avancaLinha();
                    }
                    daldanorImpressao.imprimeSeparadorFonte2();
                    imprimeRodaPe(pdvDaldanor.getPdvLocal());
                    daldanorImpressao.ativaCorte();
                    daldanorImpressao.imprimir();
                }
            }
        } else if (fv.getFinalizadora().isUtilizaTEF() && !fv.isCancelado() && imprimeApenasViaCliente) {
            if (imprimeApenasViaCliente) {
                if (!StringUtil.nullOrEmpty(fv.getViaTefCliente())) {
                    daldanorImpressao.imprimeTexto(fv.getViaTefCliente(), ConfigFonte.fonte2NormalCentro());
                    daldanorImpressao.avancaLinha();
                }
                daldanorImpressao.imprimeSeparadorFonte2();
                imprimeRodaPe(pdvDaldanor.getPdvLocal());
                daldanorImpressao.ativaCorte();
                daldanorImpressao.imprimir();
            }
        } else {
            // This branch also covers payments that are not TEF or are cancelled, since only the
            // two cases above are filtered.
            for (String comprovante : fv.getViasTef()) {
                if (!StringUtil.nullOrEmpty(comprovante)) {
                    daldanorImpressao.imprimeTexto(comprovante, ConfigFonte.fonte2NormalCentro());
                    daldanorImpressao.avancaLinha();
                }
                daldanorImpressao.imprimeSeparadorFonte2();
                imprimeRodaPe(pdvDaldanor.getPdvLocal());
                daldanorImpressao.ativaCorte();
                daldanorImpressao.imprimir();
            }
        }

        if (!impressoraIniciada) {
            daldanorImpressao.imprimir();
        }
    }


    /**
     * Prints one given receipt text with the local PDV's footer, then cuts and flushes; an empty
     * text returns before the printer is touched.
     */
    public void imprimeTEFVias(String comprovante) {
        if (StringUtil.nullOrEmpty(comprovante)) {
            return;
        }

        if (!impressoraIniciada) {
            daldanorImpressao.iniciaImpressora();
        }

        if (!StringUtil.nullOrEmpty(comprovante)){
            daldanorImpressao.imprimeTexto(comprovante, ConfigFonte.fonte2NormalCentro());
            daldanorImpressao.avancaLinha();

            daldanorImpressao.imprimeSeparadorFonte2();
            imprimeRodaPe(pdvDaldanor.getPdvLocal());
            daldanorImpressao.ativaCorte();

            daldanorImpressao.imprimir();
        }

        if (!impressoraIniciada) {
            daldanorImpressao.iniciaImpressora();
        }
    }

    /**
     * For each payment that is not cancelled and has a receipt type, prints as many copies as its
     * method configures. Each copy has the store header, the current time, COO, NF number, sale
     * date and this payment's value, then any debt declaration, documents, instalments, additional
     * text and balance, then the footer and a cut.
     */
    private void imprimirComprovanteCompra() {
        boolean imprimiuComprovante = false;
        String vAux;
        String valor;

        ClienteDao daoCli = Dao.getDao(ClienteDao.class);

        for (FinalizadoraValor item : venda.getFinalizadoras()) {
            //Precisa ser feito para cada finalizadora
            //Deve imprimir quantas vias foram cadastradas
            for (int i = 0; i < item.getFinalizadora().getViasComprovante(); i++) {
                if (!item.isCancelado() && item.getFinalizadora().getFinalizadoraComprovante() != null) {
                    imprimiuComprovante = true;
                    imprimeCabecalho(venda.getPdv().getLoja());
                    daldanorImpressao.imprimeTexto(DateUtils.dateTimeCompleteToStr(LocalDateTime.now().toDate()), ConfigFonte.fonte2NormalEsquerda());
                    daldanorImpressao.imprimeSeparadorSecaoFonte2();
                    daldanorImpressao.imprimeTexto("COMPROVANTE COMPRA", fonte1NegCentro);
                    daldanorImpressao.imprimeSeparadorSecaoFonte2();
                    if(item.getFinalizadora().getFinalizadoraComprovante() == FinalizadoraComprovante.COMPROVANTE){
                        daldanorImpressao.imprimeTexto(item.getFinalizadora().getDescricao(), fonte1NegEsquerda);
                    }
                    vAux = "COMPRA: CUPOM FISCAL";
                    // The padding count is the font-1 width minus the label and a six-digit value,
                    // e.g. 48 − (20 + 6) = 22, so the number ends at the last column.
                    daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte1 - (6 + vAux.length())), true) + String.format("%06d", venda.getCoo()), ConfigFonte.fonte1NormalEsquerda());
                    vAux = "        Extrato CUPOM FISCAL";
                    daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte1 - (6 + vAux.length())), true) + String.format("%06d", venda.getnNF()), ConfigFonte.fonte1NormalEsquerda());
                    vAux = "        DATA";
                    // The date line sets aside 10 columns for the dd/MM/yyyy form of
                    // DateUtils.dateToStr.
                    daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte1 - (10 + vAux.length())), true) + DateUtils.dateToStr(venda.getDataHora()), ConfigFonte.fonte1NormalEsquerda());
                    vAux = "        VALOR";
                    valor = MathUtil.formataValorMonetario(item.getValorLiquido());
                    daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte1 - (valor.length() + vAux.length())), true) + valor, ConfigFonte.fonte1NormalEsquerda());

                    // For purchase acknowledgement the customer from the customer document is
                    // looked up; the debt declaration and signature block print only if a customer
                    // is found and the document type is flagged to print on the receipt.
                    if(item.getFinalizadora().getFinalizadoraComprovante() == FinalizadoraComprovante.RECONHECIMENTOCOMPRA){
                        daldanorImpressao.avancaLinha();
                        FinalizadoraValorDoc docCliente = item.getDocCliente();
                        if(docCliente != null){
                            // A client is searched by CPF/CNPJ, then by code, then in the retag
                            // client cookie; the code search parses the value as a long, so a
                            // non-numeric value skips the code search.
                            Cliente cliente = daoCli.firstResult("cpfCnpj = '" + escapaAspas(docCliente.getValor()) + "'");
                            if (cliente == null) {
                                try {
                                    // Searching by code parses the value first, so "00123" is
                                    // searched as "123".
                                    cliente = daoCli.firstResult("codigo = '" + Long.parseLong(docCliente.getValor()) + "'");
                                } catch (NumberFormatException e) {
                                    cliente = null;
                                }
                            }
                            // The document type is looked up by the finalizadora of the document's
                            // own payment entry and the document type code.
                            FinalizadoraDoc docTipo = finDocDao.firstResult("finalizadoraId = " + docCliente.getFinalizadoraValor().getFinalizadora().getId() + " and tipo = " + docCliente.getDocTipo().getCodigo());
                            if(cliente == null) {
                                cliente =  buscaClienteWorkCookie();
                            }
                            if (cliente != null && docTipo != null && docTipo.isImprimeCupom()) {
                                daldanorImpressao.imprimeTexto("DECLARO-ME DEVEDOR DA IMPORTÂNCIA CONSTANTE NO PRESENTE CUPOM QUE ORIGINOU-SE NA COMPRA DE MERCADORIAS", ConfigFonte.fonte1NormalEsquerda());
                                daldanorImpressao.avancaLinha();
                                daldanorImpressao.avancaLinha();
                                daldanorImpressao.imprimeTexto("____________________________________________", ConfigFonte.fonte1NormalCentro());
                                daldanorImpressao.imprimeTexto("Nome: " + cliente.getNomeFantasia(), ConfigFonte.fonte1NormalCentro());
                                daldanorImpressao.imprimeTexto("Código: " +cliente.getCodigo(), ConfigFonte.fonte1NormalEsquerda());
                                String cpfFormatado = "";
                                if (!StringUtil.nullOrEmpty(cliente.getCpfCnpj())) {
                                    cpfFormatado = cliente.getCpfCnpj().replaceAll("[./-]", "");
                                    // Separators are removed and the digits are zero-padded to 11
                                    // for a CPF or to 14 for a CNPJ before masking, e.g.
                                    // "1234567890" becomes "01234567890". This restores zeros lost
                                    // when the retag client's CPF number was turned into text.
                                    final int lengthCpfCnpj = (cpfFormatado.trim().length() > 11) ? 14 : 11;
                                    if (cpfFormatado.length() < lengthCpfCnpj){
                                        cpfFormatado = StringUtil.lpad(cpfFormatado, '0', lengthCpfCnpj);
                                    }
                                    cpfFormatado = FormattersUtils.getCpfCnpjfMask(cpfFormatado);
                                }
                                daldanorImpressao.imprimeTexto("Cpf / Cnpj: " + cpfFormatado, ConfigFonte.fonte1NormalEsquerda());
                                daldanorImpressao.imprimeTexto(item.getFinalizadora().getDescricao(), ConfigFonte.fonte1NormalEsquerda());
                                daldanorImpressao.imprimeTexto("Endereço: " + cliente.getLogradouro() + ", " + cliente.getNumero(), ConfigFonte.fonte1NormalEsquerda());
                                daldanorImpressao.imprimeTexto("Bairro: " + cliente.getBairro(), ConfigFonte.fonte1NormalEsquerda());
                                daldanorImpressao.imprimeTexto("Cidade: " + cliente.getMunicipio(), ConfigFonte.fonte1NormalEsquerda());
                                daldanorImpressao.imprimeTexto("Empresa:", ConfigFonte.fonte1NormalEsquerda());
                            }
                        }
                    }

                    // Each document printed must have a document type configured for this payment
                    // method with imprimeCupom set. Customer identifiers print the name when found
                    // and the raw value; other documents print label and value formatted by data
                    // type, and are skipped when the formatting returns null.
                    for (FinalizadoraValorDoc valorDoc : item.getDocumentos()) {
                        FinalizadoraDoc docTipo = finDocDao.firstResult("finalizadoraId = " + item.getFinalizadora().getId() + " and tipo = " + valorDoc.getDocTipo().getCodigo());
                        if (docTipo == null || !docTipo.isImprimeCupom()) {
                            continue;
                        }
                        // In acknowledgement mode customer identifiers are skipped here, because
                        // the block above already printed the customer.
                        if (valorDoc.isIdentificadorCliente() && item.getFinalizadora().getFinalizadoraComprovante() != FinalizadoraComprovante.RECONHECIMENTOCOMPRA) {
                            Cliente cliente = daoCli.firstResult("cpfCnpj = '" + escapaAspas(valorDoc.getValor()) + "'");
                            if (cliente == null) {
                                cliente = daoCli.firstResult("codigo = '" + escapaAspas(valorDoc.getValor()) + "'");
                            }
                            if (cliente != null) {
                                daldanorImpressao.imprimeTexto("Nome: " + cliente.getNomeFantasia(), ConfigFonte.fonte1NormalEsquerda());
                            }
                            daldanorImpressao.imprimeTexto("Código: " + valorDoc.getValor(), ConfigFonte.fonte1NormalEsquerda());
                        } else if (!valorDoc.isIdentificadorCliente()) {
                            vAux = docTipo.getDescricao().trim();
                            valor = BaseIO.getInstance().formataDados(valorDoc.getDocTipo().getTipoDado(), valorDoc.getValor().trim());

                            if (valor != null) {
                                daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte1 - (valor.length() + vAux.length())), true) + valor, ConfigFonte.fonte1NormalEsquerda());
                            }

                        }
                    }

                    imprimeFinalizadoraParcelas(item);

                    boolean imprimiuTxtAdicinalOuSaldo = false;
                    String textoAdicional = item.getFinalizadora().getTextoAdicional();

                    if(!StringUtil.nullOrEmpty(textoAdicional)){
                        daldanorImpressao.imprimeTexto(textoAdicional , ConfigFonte.fonte1NormalEsquerda());
                        imprimiuTxtAdicinalOuSaldo = true;
                    }

                    // The balance prints as "R$" plus the saldo with two decimals, right-aligned
                    // to the font-1 width.
                    if (item.getFinalizadora().isImprimeSaldo()) {
                        String vSaldo = "R$ " + StringUtil.formatDecimal(2, item.getSaldo());
                        vAux = "Saldo convenio:";
                        daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte1 - (vSaldo.length() + vAux.length())), true) + vSaldo, ConfigFonte.fonte1NormalEsquerda());
                        imprimiuTxtAdicinalOuSaldo = true;
                    }
                    // One separator closes the additional text and balance lines, only if at least
                    // one of them was printed.
                    if(imprimiuTxtAdicinalOuSaldo) {
                        daldanorImpressao.imprimeSeparadorFonte2();
                    }
                    imprimeRodaPe(venda);
                    if (imprimiuComprovante) {
                        daldanorImpressao.ativaCorte();
                    }
                }
            }
        }
    }

    /**
     * Builds a Cliente in memory from the retag lookup JSON stored in the work cookie, or returns
     * null when there is no cookie value. The object is filled only with the fields the receipt
     * prints and is not saved here.
     */
    private Cliente buscaClienteWorkCookie() {
        Cliente cliRet = null;
        String ctxCliente = pdvDaldanor.getWorkCookieValorString(TipoWorkCookie.CLIENTE_RETORNO_RETAG);

        if(ctxCliente != null) {
            RetagRespConsultaCliente respCli = DaldanorGson.getGson().fromJson(ctxCliente, RetagRespConsultaCliente.class);

            cliRet = new Cliente();
            cliRet.setCodigo(String.valueOf(respCli.getCliCodigo()));
            cliRet.setNomeFantasia(respCli.getCliNome());
            cliRet.setCpfCnpj(String.valueOf(respCli.getCliNroCPF()));
            cliRet.setLogradouro(respCli.getCliEndereco());
            cliRet.setNumero(respCli.getCliNroEndereco());
            cliRet.setBairro(respCli.getCliBairro());
            cliRet.setMunicipio(respCli.getCliMunicipio());
        }

        return cliRet;
    }

    // Duplica aspas simples para uso seguro do valor dentro de um literal da consulta
    private String escapaAspas(String valor) {
        // A null value becomes the text "null" before the quotes are doubled, e.g. O'Neil becomes
        // O''Neil.
        return String.valueOf(valor).replace("'", "''");
    }


    /**
     * Prints one line per instalment: number padded to two digits, due date, then the value
     * right-aligned to the font-1 width, e.g. "01 - 10/05/2024" followed by " R$ 50,00".
     */
    private void imprimeFinalizadoraParcelas(FinalizadoraValor finalizadoraValor) {
        if (finalizadoraValor.getParcelas() != null) {
            daldanorImpressao.avancaLinha();
            daldanorImpressao.imprimeTexto("Parcelas - " + finalizadoraValor.getFinalizadora().getDescricao(), fonte1NegEsquerda);
            daldanorImpressao.imprimeSeparadorFonte2();

            for (FinalizadoraValorParcela p : finalizadoraValor.getParcelas()) {
                String linhaParcela = StringUtil.lpad(String.valueOf(p.getParcela()), '0', 2);
                String valor = " R$ " + StringUtil.formatDecimal(2, p.getValor());
                linhaParcela += " - " + DateUtils.dateToStr(p.getDataVencimento());
                linhaParcela = StringUtil.concatenaEspacoString(linhaParcela, (qtdeCaracterFonte1 - (valor.length() + linhaParcela.length())), true);
                linhaParcela += valor;

                daldanorImpressao.imprimeTexto(linhaParcela, ConfigFonte.fonte1NormalEsquerda());
            }
        }
    }

    /**
     * Prints two copies of the change voucher when a change entry exists. The value is the change
     * entry's negative net value turned positive, e.g. -20,00 prints 20,00.
     */
    private void imprimeContraVale() {
        String vAux;
        String valor;

        if (this.finalizadoraTroco != null) {
            for (int i = 0; i <= 1; i++) {
                imprimeCabecalho(venda.getPdv().getLoja());
                daldanorImpressao.imprimeTexto("COMPROVANTE VALE COMPRA", fonte1NegCentro);
                daldanorImpressao.imprimeSeparadorSecaoFonte2();
                daldanorImpressao.imprimeTexto(this.finalizadoraTroco.getFinalizadora().getDescricao(), fonte1NegEsquerda);
                vAux = "COMPRA: CUPOM FISCAL";
                daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte1 - (6 + vAux.length())), true) + String.format("%06d", venda.getCoo()), ConfigFonte.fonte1NormalEsquerda());
                vAux = "        Extrato CUPOM FISCAL";
                daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte1 - (6 + vAux.length())), true) + String.format("%06d", venda.getnNF()), ConfigFonte.fonte1NormalEsquerda());
                vAux = "        DATA";
                daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte1 - (10 + vAux.length())), true) + DateUtils.dateToStr(venda.getDataHora()), ConfigFonte.fonte1NormalEsquerda());
                vAux = "        VALOR";
                valor = MathUtil.formataValorMonetario(this.finalizadoraTroco.getValorLiquido() * -1);
                daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte1 - (valor.length() + vAux.length())), true) + valor, ConfigFonte.fonte1NormalEsquerda());

                // Only the first copy adds the CPF/CNPJ, expiry date and the voucher code as an
                // EAN-13 barcode, each only when the matching document exists on the change entry.
                if (i == 0) {
                    String cpfCnpj = this.finalizadoraTroco.getDocumentoString(FinalizadoraDocTipo.CONTRA_VALE_CPF_CNPJ);
                    if (cpfCnpj != null) {
                        vAux = "        CPF/CNPJ";
                        daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte1 - (cpfCnpj.length() + vAux.length())), true) + cpfCnpj, ConfigFonte.fonte1NormalEsquerda());
                    }

                    Date dataExpiracao = this.finalizadoraTroco.getDocumentoDate(FinalizadoraDocTipo.CONTRA_VALE_EXPIRACAO);
                    if (dataExpiracao != null) {
                        vAux = "        EXPIRA EM ";
                        daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte1 - (10 + vAux.length())), true) + DateUtils.dateToStr(dataExpiracao), ConfigFonte.fonte1NormalEsquerda());
                    }

                    String codigo = this.finalizadoraTroco.getDocumentoString(FinalizadoraDocTipo.CONTRA_VALE_CODIGO);
                    if (codigo != null) {
                        daldanorImpressao.avancaLinha();
                        daldanorImpressao.imprimeCodigoBarra(codigo, DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.EMAIXO, DaldanorImpressao.BarcodeTipo.TIPOEAN13, DaldanorImpressao.AlturaBarCode.TAMANHO2, DaldanorImpressao.LarguraBarCode.TAMANHO2);
                    }
                }

                daldanorImpressao.avancaLinha();
                daldanorImpressao.imprimeTexto("____________________________________________", ConfigFonte.fonte1NormalCentro());
                daldanorImpressao.imprimeTexto("    FISCAL DE CAIXA", ConfigFonte.fonte1NormalCentro());
                daldanorImpressao.avancaLinha();
                daldanorImpressao.imprimeSeparadorFonte2();
                imprimeRodaPe(venda);
                daldanorImpressao.ativaCorte();
            }

        }
    }

    /**
     * Prints the pickup authorization, preceded by a package copy when the orders set is empty.
     * Called standalone, the method starts the printer, resets the set and flushes at the end.
     * Called from a receipt, it reuses the set filled by imprimeInformacoesAdicionais, so a sale
     * whose orders were already printed skips the package copy.
     */
    public void imprimeComprovanteRetirada(Venda venda, boolean isImprimindoCupom) {
        this.venda = venda;

        if (!isImprimindoCupom) {
            daldanorImpressao.iniciaImpressora();
            this.pedidos = new HashSet<>();
        }
        daldanorImpressao.avancaLinha();

        int qtdePreenchimento = 15;
        // Package copy: sale date and store, operator, vendors, a "P.V" line and the
        // product/quantity table; the orders are added to the set here so the authorization below
        // can list them.
        if (pedidos.isEmpty()) {

            daldanorImpressao.imprimeTexto("Via do Pacote.", ConfigFonte.fonte2NormalEsquerda());
            daldanorImpressao.imprimeTexto(DateUtils.dateToStr(venda.getDataHora()) + " - Loja: " + venda.getPdv().getLoja().getCodigo());

            daldanorImpressao.imprimeTexto("Operador(a): " + venda.getOperador().getCodigo() + " - " + venda.getOperador().getNome(), ConfigFonte.fonte2NormalEsquerda());
            imprimeVendedores();
            daldanorImpressao.avancaLinha();

            for (VendaPedido pedido : venda.getPedidos()) {
                pedidos.add(pedido.getPedidoComanda());
            }

            StringBuilder vAux = new StringBuilder();
            if (venda.getPedidos().isEmpty()) {
                vAux.append(venda.getCoo());
            } else {
                // Orders are joined in HashSet iteration order, which is not fixed; a sale without
                // orders shows its COO instead.
                for (Long pedido : pedidos) {
                    if (vAux.length() > 0) {
                        vAux.append(",");
                    }
                    vAux.append(pedido);
                }
            }
            vAux.insert(0, "P.V: ");

            daldanorImpressao.imprimeTexto(vAux.toString(), fonte2NegDobraAlturaEsquerda);
            daldanorImpressao.imprimeSeparadorFonte2();

            daldanorImpressao.avancaLinha();
            // Two 15-character columns: informed code and quantity, each item followed by its
            // short description when the product exists.
            vAux = new StringBuilder(StringUtil.concatenaEspacoString("Produto", 15, true));
            vAux.append(" ").append(StringUtil.concatenaEspacoString("Quantidade", 15, false));
            daldanorImpressao.imprimeTexto(vAux.toString(), ConfigFonte.fonte2NormalEsquerda());

            for (VendaItem vendaItem : venda.getItens()) {
                if (!vendaItem.isCancelado()) {
                    vAux = new StringBuilder(StringUtil.concatenaEspacoString(vendaItem.getCodigoInformado(), 15, true));
                    vAux.append(" ").append(StringUtil.concatenaEspacoString(String.valueOf(vendaItem.getQtde()), 15, false));
                    daldanorImpressao.imprimeTexto(vAux.toString(), ConfigFonte.fonte2NormalEsquerda());
                    if (vendaItem.getMercadoria() != null) {
                        daldanorImpressao.imprimeTexto(vendaItem.getMercadoria().getDescricaoReduzida(), ConfigFonte.fonte2NormalEsquerda());
                    }
                }
            }
            // Narrow printers get three extra line feeds before the cut.
            if (!daldanorImpressao.isImpressao80mm()) {
                //Corte para cupom cliente
                daldanorImpressao.avancaLinha();
                daldanorImpressao.avancaLinha();
                daldanorImpressao.avancaLinha();
            }
            daldanorImpressao.ativaCorte();
        }

        imprimeCabecalho(venda.getPdv().getLoja());
        daldanorImpressao.imprimeTexto("RETIRADA", fonte2NegDobraAlturaCentro);
        daldanorImpressao.avancaLinha();
        daldanorImpressao.imprimeTexto("AUTORIZAÇÃO PARA RETIRADA DE MERCADORIAS");
        daldanorImpressao.imprimeSeparadorFonte2();
        daldanorImpressao.avancaLinha();

        // The authorization repeats the order list or COO and adds the amount paid, e.g. "P.V:
        // 12,15 R$ 80,00".
        StringBuilder vAux = new StringBuilder();
        if (venda.getPedidos().isEmpty()) {
            vAux.append(venda.getCoo());
        } else {
            for (Long pedido : pedidos) {
                if (vAux.length() > 0) {
                    vAux.append(",");
                }
                vAux.append(pedido);
            }
        }
        vAux.insert(0, "P.V: ");
        vAux.append(" " + MathUtil.formataValorMonetario(Double.valueOf(venda.getValorPago())));

        daldanorImpressao.imprimeTexto(vAux.toString(), fonte2NegDobraAlturaEsquerda);
        daldanorImpressao.avancaLinha();
        daldanorImpressao.imprimeSeparadorFonte2();
        imprimeVendedores();
        // rodapé
        daldanorImpressao.avancaLinha();
        // Either way the slip ends with a cut; only the standalone call flushes, leaving the flush
        // to the caller's receipt otherwise.
        if (!isImprimindoCupom) {
            daldanorImpressao.ativaCorte();
            daldanorImpressao.imprimir();
        } else {
            daldanorImpressao.ativaCorte();
        }
    }

    /**
     * Prints the green receipt: store header, numeric access key, the QR code and message stored
     * in the work cookie, then the additional information block. Setting cupomVerde before that
     * block makes it add the NF number and net value. A failure while printing the QR code is
     * logged and printing goes on.
     */
    public void imprimeCupomVerde(Venda venda) {
        this.venda = venda;

        this.cupomVerde = true;

        validaInicioImpressao();
        inicializaContexto();

        //IMPRIME NOME EMPRESA.
        imprimeCabecalho(venda.getPdv().getLoja());

        VendaSATNFCe vendaSATNFCe = venda.getVendaSATNFCe(venda.getSituacao());
        String chave = vendaSATNFCe.getChaveSomenteNumeros();
        daldanorImpressao.imprimeTexto(chave);

        try {
            String qrCodeCupomVerde = pdvDaldanor.getWorkCookieValorString(TipoWorkCookie.CUPOM_VERDE_QR_CODE);
            if (qrCodeCupomVerde != null) {
                daldanorImpressao.imprimeQRCode(qrCodeCupomVerde, DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.TamanhoQRCode.TAMANHO2);
            }
        } catch (Exception e) {
            DaldanorLogger.error("Erro na geração do QrCode", e);
        }

        String msg = pdvDaldanor.getWorkCookieValorString(TipoWorkCookie.CUPOM_VERDE_MSG_CUPOM);
        if (msg != null) {
            daldanorImpressao.imprimeTexto(msg);
        }

        imprimeInformacoesAdicionais();

        daldanorImpressao.avancaLinha();
        daldanorImpressao.imprimir();

        impressoraIniciada = false;
    }

    /**
     * Prints a promotional coupon whose text template is filled in by ImpressaoCustomizada for
     * this coupon, sale, PDV and CRM customer, laid out for the font-1 width, then cuts and
     * flushes.
     */
    public void imprimeCupomPromocional(CupomPromocional cupom, Venda venda, CrmConsultaClienteResposta cliente) {
        this.venda = venda;

        validaInicioImpressao();
        inicializaContexto();

        ImpressaoCustomizada impressaoCustom = new ImpressaoCustomizada(cupom.getTextoCupom(), dispositivoImpressao.getDaldanorImpressao().getCaracterFonte1());
        String conteudo = impressaoCustom.processa(cupom, venda, venda.getPdv(), cliente);

        daldanorImpressao.imprimeTexto(conteudo, ConfigFonte.fonte1Normal(DaldanorImpressao.Alinhamento.ESQUERDA));
        daldanorImpressao.avancaLinha();

        daldanorImpressao.ativaCorte();
        daldanorImpressao.imprimir();

        impressoraIniciada = false;

    }

    /**
     * Estimates the height to reserve for a QR code. The ideal size is matched against the small,
     * medium and large sizes by area, and its index picks a proportion and a device-specific
     * minimum. With the defaults a 120-character value is small: ceil(2 × 120 + 270) = 510. The
     * result is never below getAlturaMinimaInfoQRCode.
     */
    protected int getAlturaCalculadaAreaQrCode(String valor) {
        QrCodeSize qrcodeSize = getTamanhoIdealQrCode(valor.length());

        QrCodeSize[] sizes = {
            qrCodeModoPaginaSmall(),
            qrCodeModoPaginaMedium(),
            qrCodeModoPaginaLarge(),
        };

        int tamanho = 0;
        // An area that matches none of the three leaves the index at 0, the small size.
        for (int i = 0; i < sizes.length; i++) {
            if (Objects.equals(qrcodeSize.getTamanhoArea(), sizes[i].getTamanhoArea())) {
                tamanho = i;
                break;
            }
        }

        // {small, medium, large}
        double proporcao[] = {2, 0.8, 0.55};
        double valorMinimo[] = {270.0, 310.0, 240.0};
        // Models not listed keep the default minimums. BEMATECHMP4200HS uses its own formula
        // instead of this table.
        switch (this.dispositivoImpressao.getPdvDispositivoImpressao()) {
            case BEMATECHMP4200: {
                valorMinimo = new double[] { 210.0, 220.0, 150.0 };
                break;
            }
            case BEMATECHMP4200HS: {
                return getAlturaCalculadaAreaQrCodeBematech4200HS(valor);
            }
            case ELGINI9: {
                valorMinimo = new double[] { 230, 280, 210 };
                break;
            }
            case EPSONTMT20:
            case EPSONTMT20X: {
                valorMinimo = new double[] { 270.0, 310.0, 240.0 };
                break;
            }
            case EPSONTMP80: {
                valorMinimo = new double[] { 0.0, 0.0, 0.0 };
                break;
            }
            default:
                break;
        }

        int alturaCalculada = (int) Math.ceil(proporcao[tamanho] * valor.length() + valorMinimo[tamanho]);
        int alturaMinima = getAlturaMinimaInfoQRCode();

        return Math.max(alturaCalculada, alturaMinima);
    }

    /**
     * Height for BEMATECHMP4200HS: base 500 plus 100 times the ratio of length to the chosen area,
     * plus 10. For example 120 characters give area 150, ratio 0.8 and 500 + 80 + 10 = 590. Values
     * above 599 have no area and use a ratio of 1, giving 610.
     */
    protected int getAlturaCalculadaAreaQrCodeBematech4200HS(String valor) {
        int alturaMinima = getAlturaMinimaQRCodeBematech4200HS();
        int alturaExtraVariavel = 100;

        double peso = 0.0;

        int length = valor.length();
        QrCodeSize qrcodeSize = getTamanhoIdealQrCode(length);

        if (qrcodeSize.getTamanhoArea() != null && qrcodeSize.getTamanhoArea() <= 599) {
            peso = length / qrcodeSize.getTamanhoArea();
        } else {
            peso = 1.0;
        }

        return (int) (alturaMinima + (alturaExtraVariavel * peso) + 10);
    }

    /**
     * Base height for the BEMATECHMP4200HS formula; subclasses can override it.
     */
    protected int getAlturaMinimaQRCodeBematech4200HS() {
        return 500;
    }

    /**
     * Zero here, so the calculated height always wins unless a subclass raises this floor.
     */
    protected int getAlturaMinimaInfoQRCode() {
        return 0;
    }

    protected DaldanorImpressao.TamanhoQRCode getTamanhoQrCodeModoPagina(int length) {
        return getTamanhoIdealQrCode(length).getTamanhoQrcode();
    }

    /**
     * Picks the smallest size whose area covers the content length: up to 150 characters small
     * (TAMANHO4), up to 400 medium (TAMANHO2), otherwise large (TAMANHO1); e.g. 401 characters
     * give large.
     */
    protected QrCodeSize getTamanhoIdealQrCode(int length) {
        if (this.dispositivoImpressao.getPdvDispositivoImpressao() == PdvDispositivoImpressao.BEMATECHMP4200HS) {
            return getTamanhoIdealQrCodeBematech4200HS(length);
        }

        QrCodeSize[] sizes = {
            qrCodeModoPaginaSmall(),
            qrCodeModoPaginaMedium(),
        };

        for (QrCodeSize size : sizes) {
            if (length <= size.getTamanhoArea()) {
                return size;
            }
        }

        // Acima da área do tamanho médio, usa o tamanho large (DaldanorImpressao.TamanhoQRCode.TAMANHO1)
        return qrCodeModoPaginaLarge();
    }

    /**
     * Three limits, 150, 300 and 599, paired by index with getTamanhosQRCodeBematech4200HS, so an
     * override must return at least three sizes. Longer content falls back to TAMANHO1 with a null
     * area, which the height formula treats as a ratio of 1.
     */
    protected QrCodeSize getTamanhoIdealQrCodeBematech4200HS(int length) {
        DaldanorImpressao.TamanhoQRCode[] tamanhos = getTamanhosQRCodeBematech4200HS();
        Double[] alturas = {
            150.0,
            300.0,
            599.0,
        };

        for (int i = 0; i < alturas.length; i++) {
            final Double altura = alturas[i];
            final DaldanorImpressao.TamanhoQRCode tamanho = tamanhos[i];

            if (length <= altura) {
                return new QrCodeSize() {
                    @Override
                    public DaldanorImpressao.TamanhoQRCode getTamanhoQrcode() {
                        return tamanho;
                    }

                    @Override
                    public Double getTamanhoArea() {
                        return altura;
                    }
                };
            }
        }

        return new QrCodeSize() {
            @Override
            public DaldanorImpressao.TamanhoQRCode getTamanhoQrcode() {
                return DaldanorImpressao.TamanhoQRCode.TAMANHO1;
            }

            @Override
            public Double getTamanhoArea() {
                return null;
            }
        };
    }

    protected DaldanorImpressao.TamanhoQRCode[] getTamanhosQRCodeBematech4200HS() {
        return new DaldanorImpressao.TamanhoQRCode[]{
            DaldanorImpressao.TamanhoQRCode.TAMANHO5,
            DaldanorImpressao.TamanhoQRCode.TAMANHO3,
            DaldanorImpressao.TamanhoQRCode.TAMANHO2,
        };
    }

    protected QrCodeSize qrCodeModoPaginaSmall() {
        return new QrCodeSize() {
            @Override
            public DaldanorImpressao.TamanhoQRCode getTamanhoQrcode() {
                return DaldanorImpressao.TamanhoQRCode.TAMANHO4;
            }

            @Override
            public Double getTamanhoArea() {
                return Double.valueOf(150.0);
            }
        };
    }

    protected QrCodeSize qrCodeModoPaginaMedium() {
        return new QrCodeSize() {
            @Override
            public DaldanorImpressao.TamanhoQRCode getTamanhoQrcode() {
                return DaldanorImpressao.TamanhoQRCode.TAMANHO2;
            }

            @Override
            public Double getTamanhoArea() {
                return Double.valueOf(400.0);
            }
        };
    }

    protected QrCodeSize qrCodeModoPaginaLarge() {
        return new QrCodeSize() {
            @Override
            public DaldanorImpressao.TamanhoQRCode getTamanhoQrcode() {
                return DaldanorImpressao.TamanhoQRCode.TAMANHO1;
            }

            @Override
            public Double getTamanhoArea() {
                return Double.valueOf(1000.0);
            }
        };
    }

    /**
     * Removes the "CFe", "NFe" and "Canc" markers from an access key, e.g. "CFe123" becomes "123".
     */
    protected String replaceChaveCFe(String chaveCFe) {
        return chaveCFe.replace("CFe", "").replace("NFe", "").replace("Canc", "");
    }

    /**
     * Imprime um cupom presente para cada item não cancelado marcado como presente.
     * A validade, em dias, vem de GER_DIAS_VALE_PRESENTE (30 quando não configurada).
     *
     * @param venda
     */
    protected void imprimeValePresente(Venda venda) {
        // Cancelled sales print no gift vouchers.
        if(vendaCancelada) {
            return;
        }

        // A configured value of 0 is treated as unset, so the voucher is valid until 30 days after
        // the sale date.
        int diasVale = configService.asInt(Configs.GER_DIAS_VALE_PRESENTE);
        diasVale = (diasVale == 0) ? 30 : diasVale;

        String titulo = "Cupom Presente (COO Ref: " + String.format("%06d", venda.getCoo()) + ")";
        String dataStr = DateUtils.dateToStr(DateUtils.addDays(venda.getDataHora(), diasVale));
        String validade = "Valido até: " + dataStr;
        String dataCompra = "Data compra: " + DateUtils.dateToStr(venda.getDataHora());

        for (VendaItem item : venda.getItens()) {
            if (!item.isCancelado() && item.isPresente()) {
                imprimeCabecalho(venda.getPdv().getLoja());
                daldanorImpressao.imprimeTexto(titulo, fonte2NegDobraAlturaCentro);
                daldanorImpressao.imprimeTexto(dataCompra, fonte2NegCentro);
                daldanorImpressao.imprimeTexto(validade, fonte2NegCentro);
                daldanorImpressao.imprimeSeparadorFonte2();
                imprimeCabecalhoItem(true);

                Mercadoria mercadoria = item.getMercadoria();
                String descReduzida = mercadoria != null ? mercadoria.getDescricaoReduzida() : "";
                String descMercadoria = (mercadoria == null || descReduzida == null) ? "Mercadoria excluída" : descReduzida.trim();

                // The item's own number is used, so a voucher shows the item's position in the
                // sale rather than a running count.
                imprimeItem(item.getNumItem(), item, mercadoria, descMercadoria, false, true);

                daldanorImpressao.imprimeSeparadorFonte2();
                imprimeRodaPe(venda);
                daldanorImpressao.ativaCorte();
                // Each voucher is flushed on its own, before imprimeCupom flushes the main
                // receipt.
                daldanorImpressao.imprimir();
            }
        }
    }


    /**
     * A QR code print size paired with its area, the largest content length for that size in
     * getTamanhoIdealQrCode; a null area means no upper limit.
     */
    protected interface QrCodeSize {
        DaldanorImpressao.TamanhoQRCode getTamanhoQrcode();

        Double getTamanhoArea();
    }

}
