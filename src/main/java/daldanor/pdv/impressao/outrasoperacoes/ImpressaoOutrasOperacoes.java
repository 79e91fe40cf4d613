/*
 * Prints the non-fiscal slips for point-of-sale operations other than sales: title receipts,
 * payment-method swaps, bill payments, gift card activations and gas sales. imprimir stores the
 * operation and an extra value in fields, starts the printer and picks a body routine by the type
 * it is given. It then always adds card TEF slips, change-voucher slips and purchase receipts
 * before cutting and printing. Every helper reads the shared outrasOperacoes field, so imprimir
 * must set it before any of them runs. Lines are laid out by padding a label with spaces so that
 * label plus value fill the font's character width.
 */
package daldanor.pdv.impressao.outrasoperacoes;

import daldanor.common.persistance.Dao;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.controller.BaseIO;
import daldanor.daos.ClienteDao;
import daldanor.daos.FinalizadoraDocDao;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.RecebimentoDao;
import daldanor.entidades.Cliente;
import daldanor.entidades.Configs;
import daldanor.entidades.FinalizadoraComprovante;
import daldanor.entidades.FinalizadoraDoc;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.OutrasOperacoesItem;
import daldanor.entidades.OutrasOperacoesSituacao;
import daldanor.entidades.OutrasOperacoesTipo;
import daldanor.entidades.Recebimento;
import daldanor.entidades.RecebimentoTipo;
import daldanor.entidades.Titulo;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.DaldanorImpressao;
import daldanor.pdv.impressao.ConfigFonte;
import daldanor.pdv.impressao.Impressao;
import daldanor.service.ConfigService;

import com.google.gson.JsonObject;

import java.util.Date;

/**
 * Printer, device, character widths and font settings are fields assigned here but declared in
 * Impressao, whose header and footer routines this class reuses.
 */
public class ImpressaoOutrasOperacoes extends Impressao {
    private PdvDaldanor pdvDaldanor;
    private OutrasOperacoes outrasOperacoes;
    /**
     * Read only by the title table in titulosRecebimento, where a non-null value is cast to Double
     * and printed as the outstanding balance. Any other type there throws ClassCastException.
     */
    private Object campoGenerico;
    /**
     * Filled by imprimirContaVale with the change entry to print as a voucher. imprimir clears it
     * on each call, so a voucher from the previous operation is not printed again.
     */
    private FinalizadoraValor finalizadoraTroco;
    private FinalizadoraDocDao finDocDao;
    /**
     * Read once from configuration at construction, so a later change to the setting does not
     * reach an existing instance.
     */
    private boolean imprimeApenasViaCliente;

    /**
     * Takes the printer and both line widths from the PdvDaldanor singleton, so that singleton
     * must be available before this object is built.
     */
    public ImpressaoOutrasOperacoes() {
        this.imprimeApenasViaCliente = ConfigService.getInstance().asBoolean(Configs.GER_APENAS_VIA_CLIENTE);
        this.pdvDaldanor = PdvDaldanor.get();
        this.dispositivoImpressao = this.pdvDaldanor.getDispositivoImpressao();
        this.daldanorImpressao = this.dispositivoImpressao.getDaldanorImpressao();
        this.finDocDao = Dao.getDao(FinalizadoraDocDao.class);
        this.qtdeCaracterFonte1 = this.daldanorImpressao.getCaracterFonte1();
        this.qtdeCaracterFonte2 = this.daldanorImpressao.getCaracterFonte2();
    }

    @Override
    protected void imprimeTitulo() {
        this.daldanorImpressao.imprimeTexto("CUPOM N\u00c3O FISCAL", this.fonte2NegDobraTamanhoCentro);
        this.daldanorImpressao.imprimeSeparadorSecaoFonte2();
    }

    /**
     * The tipo argument, not the operation's own type, picks the body. Any type without a case
     * prints no body but still gets the TEF, voucher and purchase slips below.
     */
    public void imprimir(OutrasOperacoes outrasOperacoes, OutrasOperacoesTipo tipo, Object campoGenerico) {
        this.outrasOperacoes = outrasOperacoes;
        this.campoGenerico = campoGenerico;
        this.finalizadoraTroco = null;
        // Called before any text is sent, since every routine below writes to this printer.
        this.daldanorImpressao.iniciaImpressora();
        switch (tipo) {
            case TROCA_FINALIZADORA_CUPOM: {
                this.trocaFinalizadora();
                break;
            }
            case RECEBIMENTO_TITULO:
            case RECEBIMENTO_DIVERSO: {
                this.recebimento();
                break;
            }
            case CORRESPONDENTE_BANCARIO: {
                // A FECHADA situation gets the payment heading; every other situation gets the
                // cancellation heading. The two cases below follow the same rule.
                this.imprimirFinalizadoras(outrasOperacoes.getSituacao() == OutrasOperacoesSituacao.FECHADA ? "Pagamento de Conta" : "Cancelamento de Pagamento");
                break;
            }
            case CARTAO_GIFT: {
                this.imprimirFinalizadoras(outrasOperacoes.getSituacao() == OutrasOperacoesSituacao.FECHADA ? "Ativa\u00e7\u00e3o de Gift Card" : "Cancelamento da Ativa\u00e7\u00e3o de Gift Card");
                break;
            }
            case VENDA_GAS: {
                this.imprimirFinalizadoras(outrasOperacoes.getSituacao() == OutrasOperacoesSituacao.FECHADA ? "Venda G\u00e1s" : "Cancelamento de Venda G\u00e1s");
                break;
            }
            default:
                break;
        }
        // These two run for every type, the default included, after the body.
        this.imprimirInformacoesAdicionais();
        this.imprimirComprovanteCompra();
        this.daldanorImpressao.ativaCorte();
        this.daldanorImpressao.avancaLinha();
        // Called last, once the body, slips, cut and line feed have all been issued.
        this.daldanorImpressao.imprimir();
    }

    /**
     * Uses the operation's net value as the amount on the description line.
     */
    private void imprimirFinalizadoras(String complemento) {
        this.imprimirFinalizadoras(complemento, MathUtil.formataValorMonetario(this.outrasOperacoes.getValorLiquido()));
    }

    /** The same, with the amount printed on the description line given. */
    private void imprimirFinalizadoras(String complemento, String valor) {
        this.imprimeCabecalho(this.outrasOperacoes.getPdv().getLoja());
        this.imprimeTitulo();
        String vAux = complemento;
        // The space count is line width minus label length minus value length. With a 48-character
        // line, a 9-character label and a 5-character value, 34 spaces are added and the line is
        // exactly 48 characters.
        vAux = StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte1 - (vAux.length() + valor.length()), true);
        this.daldanorImpressao.imprimeTexto(vAux + valor, ConfigFonte.fonte1NormalEsquerda());
        this.daldanorImpressao.imprimeSeparadorFonte2();
        vAux = "TOTAL  R$";
        // Re-read here because the valor parameter may hold another amount, such as the swapped
        // entry from trocaFinalizadora.
        valor = MathUtil.formataValorMonetario(this.outrasOperacoes.getValorLiquido());
        vAux = StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte1 - (vAux.length() + valor.length()), true);
        this.daldanorImpressao.imprimeTexto(vAux + valor, this.fonte1NegCentro);
        for (FinalizadoraValor outrasValor : this.outrasOperacoes.getFinalizadoras()) {
            // Only entries with a positive net amount are listed. Zero and negative entries, such
            // as the method given up in a swap or a change entry, are skipped.
            if (!(outrasValor.getValorLiquido() > 0.0)) continue;
            vAux = outrasValor.getFinalizadora().getDescricao();
            valor = MathUtil.formataValorMonetario(outrasValor.getValorLiquido());
            vAux = StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte1 - (vAux.length() + valor.length()), true);
            this.daldanorImpressao.imprimeTexto(vAux + valor, ConfigFonte.fonte1NormalCentro());
        }
        // Measured against the font 2 width, because this line is printed in font 2. The value
        // carries a leading space.
        if (this.outrasOperacoes.getValorTroco() > 0.0) {
            vAux = "Troco R$";
            String vAuxValores = " " + MathUtil.formataValorMonetario(this.outrasOperacoes.getValorTroco());
            vAux = StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte2 - (vAux.length() + vAuxValores.length()), true);
            this.daldanorImpressao.imprimeTexto(vAux + vAuxValores, ConfigFonte.fonte2NormalEsquerda());
        }
        this.daldanorImpressao.imprimeSeparadorFonte2();
        this.imprimeRodaPe(this.pdvDaldanor.getPdvLocal());
    }

    /**
     * Finds the swapped amount in one of two ways. With no items, it takes the first entry with a
     * negative net amount and negates it, so -30 becomes 30. If no entry is negative, the amount
     * stays 0 and the description name is empty. With items, it reads the first item's document.
     */
    private void trocaFinalizadora() {
        double valorLiquido = 0.0;
        String vAux = "";
        if (this.outrasOperacoes.getItens().size() <= 0) {
            for (FinalizadoraValor item : this.outrasOperacoes.getFinalizadoras()) {
                if (!(item.getValorLiquido() < 0.0)) continue;
                valorLiquido = item.getValorLiquido() * -1.0;
                vAux = item.getFinalizadora().getDescricao();
                break;
            }
            vAux = "Troca ref valor da final. " + vAux;
        } else {
            OutrasOperacoesItem item = this.outrasOperacoes.getItens().get(0);
            FinalizadoraValorDao finalizadoraDao = Dao.getDaoMov(FinalizadoraValorDao.class);
            // The document of the first item decodes to JSON holding the id of the payment entry
            // being replaced. Only that first item is read.
            JsonObject jsonObject = (JsonObject)item.getOutrasOperacoes().carregaClazzDecode(item.getDocumento());
            // The JSON must carry a numeric finalizadoraValorId. Gson's get returns null for a
            // missing key, so without it getAsLong fails here.
            FinalizadoraValor itemTroca = finalizadoraDao.find(Long.valueOf(jsonObject.get("finalizadoraValorId").getAsLong()));
            // The coupon number is zero-padded to six digits, so 123 prints as 000123.
            vAux = "Troca ref cupom: " + String.format("%06d", itemTroca.getVenda().getCoo());
            valorLiquido = itemTroca.getValorLiquido();
        }
        String valor = MathUtil.formataValorMonetario(valorLiquido);
        vAux = StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte1 - (vAux.length() + valor.length()), true);
        this.imprimirFinalizadoras(vAux, valor);
    }

    /**
     * Prints the operator copy, then the customer copy, then a coupon whose description line uses
     * the document number of the last item. The operation needs at least one item, since an empty
     * list makes the get below throw IndexOutOfBoundsException.
     */
    private void recebimento() {
        String valor;
        String vAux;
        this.titulosRecebimento(false);
        this.titulosRecebimento(true);
        Titulo ultimoTitulo = (Titulo)this.outrasOperacoes.carregaClazzDecode(this.outrasOperacoes.getItens().get(this.outrasOperacoes.getItens().size() - 1).getDocumento());
        vAux = "DOC: " + ultimoTitulo.getNumeroDocumento() + "**";
        valor = MathUtil.formataValorMonetario(this.outrasOperacoes.getValorLiquido());
        vAux = StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte1 - (vAux.length() + valor.length()), true);
        // The one-argument form prints the net value again, so the padding of vAux above only sets
        // its length.
        this.imprimirFinalizadoras(vAux);
    }

    /**
     * Prints one copy of the receipt. With cliente true it adds the store header and a CUPOM
     * VINCULADO title. Both layouts end with a line feed and a cut, so the two copies come out as
     * separate slips.
     */
    private void titulosRecebimento(boolean cliente) {
        if (cliente) {
            this.imprimeCabecalho(this.outrasOperacoes.getPdv().getLoja());
            this.daldanorImpressao.imprimeTexto("CUPOM VINCULADO", this.fonte2NegDobraTamanhoCentro);
            this.daldanorImpressao.imprimeSeparadorSecaoFonte2();
        }
        // The lambda ignores the item and tests only the operation's type, so it can give an item
        // only for RECEBIMENTO_DIVERSO. diversos therefore picks between the diverse-receipt
        // layout and the title table.
        OutrasOperacoesItem diversos = Utils.forAndFind(this.outrasOperacoes.getItens(), item -> this.outrasOperacoes.getTipo() == OutrasOperacoesTipo.RECEBIMENTO_DIVERSO ? item : null);
        if (diversos == null) {
            this.daldanorImpressao.imprimeTexto("COMPROVANTE DE PAGAMENTO", ConfigFonte.fonte1NormalCentro());
        } else {
            this.daldanorImpressao.imprimeTexto("COMPROVANTE DE RECEBIMENTO", ConfigFonte.fonte1NormalCentro());
        }
        this.daldanorImpressao.imprimeSeparadorFonte2();
        if (diversos != null) {
            // Uses the first Recebimento record of the diverse type, and its description is
            // printed only when one exists.
            Recebimento recebimento = Dao.getDao(RecebimentoDao.class).firstResult("tipo = " + RecebimentoTipo.RECEBIMENTO_DIVERSO.getCodigo());
            if (recebimento != null) {
                this.daldanorImpressao.imprimeTexto(recebimento.getDescricao(), ConfigFonte.fonte1NormalCentro());
            }
            for (OutrasOperacoesItem item : this.outrasOperacoes.getItens()) {
                Titulo titulo = (Titulo)this.outrasOperacoes.carregaClazzDecode(item.getDocumento());
                this.daldanorImpressao.imprimeTexto("CODIGO: " + titulo.getNumeroDocumento(), ConfigFonte.fonte1NormalEsquerda());
                this.daldanorImpressao.imprimeTexto("VALOR: " + MathUtil.formataValorMonetario(titulo.getValorRecebido()), ConfigFonte.fonte1NormalEsquerda());
            }
            this.daldanorImpressao.imprimeSeparadorFonte2();
            // In this layout only the operator copy gets the footer.
            if (!cliente) {
                this.imprimeRodaPe(this.pdvDaldanor.getPdvLocal());
            }
        } else {
            String vAux;
            String valor;
            // The customer line is printed only when a CPF/CNPJ is set. The name is appended as
            // is.
            if (!StringUtil.nullOrEmpty(this.outrasOperacoes.getCpfCnpj())) {
                this.daldanorImpressao.imprimeTexto(this.outrasOperacoes.getCpfCnpj() + " - " + this.outrasOperacoes.getNome(), ConfigFonte.fonte1NormalEsquerda());
            }
            // Each row below has the document number padded to 8 characters, then four
            // 10-character amount columns, for 48 in all.
            this.daldanorImpressao.imprimeTexto("DOC.        R$TIT.    R$JURO    R$PAGO   R$RESTA", ConfigFonte.fonte1NormalEsquerda());
            double totalPago = 0.0;
            for (OutrasOperacoesItem item : this.outrasOperacoes.getItens()) {
                Titulo titulo = (Titulo)this.outrasOperacoes.carregaClazzDecode(item.getDocumento());
                vAux = StringUtil.concatenaEspacoString(titulo.getNumeroDocumento(), 8 - titulo.getNumeroDocumento().length(), true);
                valor = Utl.formataMoeda(titulo.getValor());
                vAux = vAux + StringUtil.concatenaEspacoString(valor, 10 - valor.length(), false);
                valor = Utl.formataMoeda(titulo.getJuro());
                vAux = vAux + StringUtil.concatenaEspacoString(valor, 10 - valor.length(), false);
                valor = Utl.formataMoeda(titulo.getValorRecebido());
                vAux = vAux + StringUtil.concatenaEspacoString(valor, 10 - valor.length(), false);
                // The remaining amount is value plus interest minus the amount received. A title
                // of 100 with 5 interest and 60 received leaves 45.
                valor = Utl.formataMoeda(titulo.getValor() + titulo.getJuro() - titulo.getValorRecebido());
                vAux = vAux + StringUtil.concatenaEspacoString(valor, 10 - valor.length(), false);
                this.daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte1NormalEsquerda());
                if (titulo.getDataEmissao() != null && titulo.getDataVencimento() != null) {
                    this.daldanorImpressao.imprimeTexto(DateUtils.dateToStr(titulo.getDataEmissao()) + "  " + DateUtils.dateToStr(titulo.getDataVencimento()), ConfigFonte.fonte1NormalEsquerda());
                }
                // Only the amounts received are summed, not the title values.
                totalPago += titulo.getValorRecebido();
            }
            if (this.outrasOperacoes.getDesconto() > 0.0) {
                String valorDesconto;
                this.daldanorImpressao.avancaLinha();
                vAux = "DESCONTO";
                valorDesconto = Utl.formataMoeda(this.outrasOperacoes.getDesconto());
                vAux = vAux + StringUtil.concatenaEspacoString(valorDesconto, this.qtdeCaracterFonte1 - (vAux.length() + valorDesconto.length()), false);
                this.daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte1NormalEsquerda());
            }
            if (this.outrasOperacoes.getAcrescimo() > 0.0) {
                String valorAcrescimo;
                // The discount block has already fed a line when the discount is positive, so the
                // feed here is only needed when the discount is exactly zero.
                if (this.outrasOperacoes.getDesconto() == 0.0) {
                    this.daldanorImpressao.avancaLinha();
                }
                vAux = "ACR\u00c9SCIMO";
                valorAcrescimo = Utl.formataMoeda(this.outrasOperacoes.getAcrescimo());
                vAux = vAux + StringUtil.concatenaEspacoString(valorAcrescimo, this.qtdeCaracterFonte1 - (vAux.length() + valorAcrescimo.length()), false);
                this.daldanorImpressao.imprimeTexto("" + vAux, ConfigFonte.fonte1NormalEsquerda());
            }
            this.daldanorImpressao.imprimeSeparadorFonte2();
            // The sum is the total received minus the discount plus the surcharge, so 60 received,
            // 2 discount and 1 surcharge give 59. This line uses a fixed width of 48, not
            // qtdeCaracterFonte1.
            String valorTotal = "SOMA     " + MathUtil.formataValorMonetario(totalPago - this.outrasOperacoes.getDesconto() + this.outrasOperacoes.getAcrescimo());
            this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(valorTotal, 48 - valorTotal.length(), false), ConfigFonte.fonte1NormalEsquerda());
            if (this.campoGenerico != null) {
                valorTotal = MathUtil.formataValorMonetario((Double)this.campoGenerico);
                // 13 is the length of "SALDO DEVEDOR", so label, spaces and value fill 48
                // characters.
                this.daldanorImpressao.imprimeTexto("SALDO DEVEDOR" + StringUtil.concatenaEspacoString(valorTotal, 48 - (13 + valorTotal.length()), false), ConfigFonte.fonte1NormalEsquerda());
            }
            if (cliente) {
                this.daldanorImpressao.imprimeTexto("Via do Cliente", ConfigFonte.fonte1NormalEsquerda());
            } else {
                this.daldanorImpressao.imprimeTexto("Via do Operador", ConfigFonte.fonte1NormalEsquerda());
                this.daldanorImpressao.imprimeTexto("COO: " + String.format("%06d", this.outrasOperacoes.getCoo()), ConfigFonte.fonte1NormalEsquerda());
                this.daldanorImpressao.imprimeSeparadorFonte2();
                this.imprimeRodaPe(this.pdvDaldanor.getPdvLocal());
            }
        }
        this.daldanorImpressao.avancaLinha();
        this.daldanorImpressao.ativaCorte();
    }

    /**
     * Runs only when the operation has a TEF card payment. Each TEF entry prints the customer slip
     * alone or all its slips, depending on the configuration. A cancelled operation uses the
     * cancellation slips instead. The COO and footer follow once after all entries.
     */
    private void imprimirInformacoesAdicionais() {
        if (this.outrasOperacoes.temFinalizadoraCartaoTef()) {
            boolean cancelada = this.outrasOperacoes.getSituacao() == OutrasOperacoesSituacao.CANCELADA;
            for (FinalizadoraValor fv : this.outrasOperacoes.getFinalizadoras()) {
                if (!fv.getFinalizadora().isUtilizaTEF()) continue;
                if (this.imprimeApenasViaCliente) {
                    // A cut before each slip puts every TEF slip on its own piece of paper.
                    this.daldanorImpressao.ativaCorte();
                    this.daldanorImpressao.imprimeTexto(cancelada ? fv.getViaCancelamento1() : fv.getViaTefCliente(), ConfigFonte.fonte2NormalEsquerda());
                    this.daldanorImpressao.avancaLinha();
                    continue;
                }
                for (String comprovante : cancelada ? fv.getViasCancTef() : fv.getViasTef()) {
                    this.daldanorImpressao.ativaCorte();
                    this.daldanorImpressao.imprimeTexto(comprovante, ConfigFonte.fonte2NormalEsquerda());
                    this.daldanorImpressao.avancaLinha();
                }
            }
            this.daldanorImpressao.imprimeSeparadorFonte2();
            this.daldanorImpressao.imprimeTexto("COO: " + this.outrasOperacoes.getCoo(), ConfigFonte.fonte2NormalEsquerda());
            this.imprimeRodaPe(PdvDaldanor.get().getPdvLocal());
        }
        // Change vouchers are printed only for FECHADA operations, never for cancelled ones.
        if (this.outrasOperacoes.getSituacao() == OutrasOperacoesSituacao.FECHADA) {
            this.imprimirContaVale();
        }
    }

    /**
     * Once any non-cancelled entry whose method has a CONTRAVALE change method is seen, the flag
     * stays set. After that, every later non-cancelled negative entry replaces finalizadoraTroco,
     * so the last one wins. For entries [A: voucher method, +50; B: -10], B is chosen. Negative
     * entries before the flag is set are ignored. Two copies are then printed.
     */
    private void imprimirContaVale() {
        boolean encontroContraVale = false;
        for (FinalizadoraValor itemTroco : this.outrasOperacoes.getFinalizadoras()) {
            if (!itemTroco.isCancelado() && itemTroco.getFinalizadora().getFinalizadoraTroco() != null && itemTroco.getFinalizadora().getFinalizadoraTroco().getTipo() == FinalizadoraTipo.CONTRAVALE) {
                encontroContraVale = true;
            }
            // The check runs after the flag update, so the entry that sets the flag can itself be
            // chosen if it is negative.
            if (!encontroContraVale || itemTroco.isCancelado() || !(itemTroco.getValorLiquido() < 0.0)) continue;
            this.finalizadoraTroco = itemTroco;
        }
        if (this.finalizadoraTroco != null) {
            for (int i = 0; i <= 1; ++i) {
                this.daldanorImpressao.ativaCorte();
                this.imprimeCabecalho(this.outrasOperacoes.getPdv().getLoja());
                this.daldanorImpressao.imprimeTexto("COMPROVANTE VALE COMPRA", this.fonte1NegCentro);
                this.daldanorImpressao.imprimeSeparadorSecaoFonte2();
                this.daldanorImpressao.imprimeTexto(this.finalizadoraTroco.getFinalizadora().getDescricao(), this.fonte1NegEsquerda);
                String vAux = "COMPRA: CUPOM FISCAL";
                // 6 reserves room for the zero-padded COO, so the number ends at the line width.
                this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte1 - (6 + vAux.length()), true) + String.format("%06d", this.outrasOperacoes.getCoo()), this.fonte1NegEsquerda);
                vAux = "        DATA";
                // 10 reserves room for the date string appended after the padding.
                this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte1 - (10 + vAux.length()), true) + DateUtils.dateToStr(this.outrasOperacoes.getDataHora()), this.fonte1NegEsquerda);
                vAux = "        VALOR";
                // Change is stored as a negative amount, so it is negated for printing: -10 prints
                // as 10.
                String valor = MathUtil.formataValorMonetario(this.finalizadoraTroco.getValorLiquido() * -1.0);
                this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte1 - (valor.length() + vAux.length()), true) + valor, ConfigFonte.fonte1NormalEsquerda());
                // Only the first copy carries the CPF/CNPJ, the expiry date and the EAN-13
                // barcode. Both copies get the signature line.
                if (i == 0) {
                    String cpfCnpj = this.finalizadoraTroco.getDocumentoString(FinalizadoraDocTipo.CONTRA_VALE_CPF_CNPJ);
                    if (cpfCnpj != null) {
                        vAux = "        CPF/CNPJ";
                        this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte1 - (cpfCnpj.length() + vAux.length()), true) + cpfCnpj, ConfigFonte.fonte1NormalEsquerda());
                    }
                    Date dataExpiracao = this.finalizadoraTroco.getDocumentoDate(FinalizadoraDocTipo.CONTRA_VALE_EXPIRACAO);
                    if (dataExpiracao != null) {
                        vAux = "        EXPIRA EM ";
                        this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte1 - (10 + vAux.length()), true) + DateUtils.dateToStr(dataExpiracao), ConfigFonte.fonte1NormalEsquerda());
                    }
                    String codigo = this.finalizadoraTroco.getDocumentoString(FinalizadoraDocTipo.CONTRA_VALE_CODIGO);
                    if (codigo != null) {
                        this.daldanorImpressao.avancaLinha();
                        this.daldanorImpressao.imprimeCodigoBarra(codigo, DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.EMAIXO, DaldanorImpressao.BarcodeTipo.TIPOEAN13, DaldanorImpressao.AlturaBarCode.TAMANHO2, DaldanorImpressao.LarguraBarCode.TAMANHO2);
                    }
                }
                this.daldanorImpressao.avancaLinha();
                this.daldanorImpressao.imprimeTexto("____________________________________________", ConfigFonte.fonte1NormalCentro());
                this.daldanorImpressao.imprimeTexto("    FISCAL DE CAIXA", ConfigFonte.fonte1NormalCentro());
                this.daldanorImpressao.avancaLinha();
                this.daldanorImpressao.imprimeSeparadorFonte2();
                this.imprimeRodaPe(PdvDaldanor.get().getPdvLocal());
            }
        }
    }

    /**
     * For each payment entry, prints as many copies as its method's getViasComprovante value.
     * Entries that are cancelled or whose method has no receipt type are skipped.
     * RECONHECIMENTOCOMPRA methods add a debt declaration for the identified customer. Documents
     * whose configuration allows printing are listed after.
     */
    private void imprimirComprovanteCompra() {
        ClienteDao daoCli = Dao.getDao(ClienteDao.class);
        for (FinalizadoraValor item : this.outrasOperacoes.getFinalizadoras()) {
            for (int i = 0; i < item.getFinalizadora().getViasComprovante(); ++i) {
                // This test is inside the copy loop, so a skipped entry is skipped once for each
                // of its copies.
                if (item.isCancelado() || item.getFinalizadora().getFinalizadoraComprovante() == null) continue;
                this.daldanorImpressao.ativaCorte();
                this.imprimeCabecalho(this.outrasOperacoes.getPdv().getLoja());
                // This line shows the time of printing, while the DATA line below shows the
                // operation's own date.
                this.daldanorImpressao.imprimeTexto(DateUtils.dateTimeCompleteToStr(new Date()), ConfigFonte.fonte2NormalEsquerda());
                this.daldanorImpressao.imprimeSeparadorFonte2();
                this.daldanorImpressao.imprimeTexto("COMPROVANTE COMPRA", this.fonte1NegCentro);
                this.daldanorImpressao.imprimeSeparadorFonte2();
                if (item.getFinalizadora().getFinalizadoraComprovante() == FinalizadoraComprovante.COMPROVANTE) {
                    this.daldanorImpressao.imprimeTexto(item.getFinalizadora().getDescricao(), this.fonte1NegEsquerda);
                }
                String vAux = item.getFinalizadora().getDescricao();
                // 6 reserves room for the zero-padded COO after the method description.
                this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte1 - (6 + vAux.length()), true) + String.format("%06d", this.outrasOperacoes.getCoo()), ConfigFonte.fonte1NormalEsquerda());
                vAux = "        DATA";
                this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte1 - (10 + vAux.length()), true) + DateUtils.dateToStr(this.outrasOperacoes.getDataHora()), ConfigFonte.fonte1NormalEsquerda());
                vAux = "        VALOR";
                String valor = MathUtil.formataValorMonetario(item.getValorLiquido());
                this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte1 - (valor.length() + vAux.length()), true) + valor, ConfigFonte.fonte1NormalEsquerda());
                if (item.getFinalizadora().getFinalizadoraComprovante() == FinalizadoraComprovante.RECONHECIMENTOCOMPRA) {
                    FinalizadoraDoc docTipo;
                    FinalizadoraValorDoc docCliente = item.getDocCliente();
                    if (docCliente != null) {
                        // Single quotes in the value are doubled, so the value stays one quoted
                        // literal in the filter text.
                        Cliente cliente = daoCli.firstResult("cpfCnpj = '" + docCliente.getValor().replace("'", "''") + "'");
                        if (cliente == null) {
                            // This fallback lookup parses the value as an int. A value that is not
                            // a valid int leaves the client unset.
                            try {
                                cliente = daoCli.firstResult("codigo = '" + Integer.parseInt(docCliente.getValor()) + "'");
                            } catch (NumberFormatException e) {
                                cliente = null;
                            }
                        }
                        // The document setting is found by payment method id and document type
                        // code, the same key used in the documents loop below.
                        docTipo = this.finDocDao.firstResult("finalizadoraId = " + docCliente.getFinalizadoraValor().getFinalizadora().getId() + " and tipo = " + docCliente.getDocTipo().getCodigo());
                        // docTipo comes from a lookup that may find nothing. This check reads it
                        // only when it was found, after the client has been found.
                        if (cliente != null && docTipo != null && docTipo.isImprimeCupom()) {
                            String cpfFormatado;
                            this.daldanorImpressao.avancaLinha();
                            this.daldanorImpressao.imprimeTexto("DECLARO-ME DEVEDOR DA IMPORT\u00c2NCIA CONSTANTE NO PRESENTE CUPOM QUE ORIGINOU-SE NA COMPRA DE MERCADORIAS", ConfigFonte.fonte1NormalEsquerda());
                            this.daldanorImpressao.avancaLinha();
                            this.daldanorImpressao.avancaLinha();
                            this.daldanorImpressao.imprimeTexto("____________________________________________", ConfigFonte.fonte1NormalCentro());
                            this.daldanorImpressao.imprimeTexto("Nome: " + cliente.getNomeFantasia(), ConfigFonte.fonte1NormalCentro());
                            this.daldanorImpressao.imprimeTexto("C\u00f3digo: " + docCliente.getValor(), ConfigFonte.fonte1NormalEsquerda());
                            cpfFormatado = "";
                            if (!StringUtil.nullOrEmpty(cliente.getCpfCnpj())) {
                                // Dots, slashes and hyphens are stripped, then the digits are
                                // re-punctuated. More than 11 digits use the 2.3.3/4-2 pattern and
                                // need 14 digits. Otherwise the 3.3.3-2 pattern is used, so
                                // 12345678901 becomes 123.456.789-01, and it needs 11.
                                cpfFormatado = cliente.getCpfCnpj().replace(".", "").replace("/", "").replace("-", "");
                                if (cpfFormatado.trim().length() > 11) {
                                    cpfFormatado = cpfFormatado.substring(0, 2) + "." + cpfFormatado.substring(2, 5) + "." + cpfFormatado.substring(5, 8) + "/" + cpfFormatado.substring(8, 12) + "-" + cpfFormatado.substring(12, 14) + ".";
                                } else {
                                    cpfFormatado = cpfFormatado.substring(0, 3) + "." + cpfFormatado.substring(3, 6) + "." + cpfFormatado.substring(6, 9) + "-" + cpfFormatado.substring(9, 11);
                                }
                            }
                            this.daldanorImpressao.imprimeTexto("Cpf / Cnpj: " + cpfFormatado, ConfigFonte.fonte1NormalEsquerda());
                            this.daldanorImpressao.imprimeTexto(item.getFinalizadora().getDescricao(), ConfigFonte.fonte1NormalEsquerda());
                            this.daldanorImpressao.imprimeTexto("Endere\u00e7o: " + cliente.getLogradouro() + ", " + cliente.getNumero(), ConfigFonte.fonte1NormalEsquerda());
                            this.daldanorImpressao.imprimeTexto("Bairro: " + cliente.getBairro(), ConfigFonte.fonte1NormalEsquerda());
                            this.daldanorImpressao.imprimeTexto("Cidade: " + cliente.getMunicipio(), ConfigFonte.fonte1NormalEsquerda());
                            this.daldanorImpressao.imprimeTexto("Empresa:", ConfigFonte.fonte1NormalEsquerda());
                        }
                    }
                }
                // Each document is printed only when a setting exists for its method and type and
                // that setting allows printing on the coupon.
                for (FinalizadoraValorDoc valorDoc : item.getDocumentos()) {
                    Cliente cliente;
                    FinalizadoraDoc docTipoValor = this.finDocDao.firstResult("finalizadoraId = " + item.getFinalizadora().getId() + " and tipo = " + valorDoc.getDocTipo().getCodigo());
                    if (docTipoValor == null || !docTipoValor.isImprimeCupom()) continue;
                    // Customer-identifier documents print the customer's name and code here. Under
                    // RECONHECIMENTOCOMPRA they are skipped by the next check, since the
                    // declaration block above already printed them.
                    if (valorDoc.isIdentificadorCliente() && item.getFinalizadora().getFinalizadoraComprovante() != FinalizadoraComprovante.RECONHECIMENTOCOMPRA) {
                        cliente = daoCli.firstResult("cpfCnpj = '" + valorDoc.getValor().replace("'", "''") + "'");
                        if (cliente == null) {
                            // The fallback passes the value as quoted text, with no integer
                            // parsing, unlike the declaration block above.
                            cliente = daoCli.firstResult("codigo = '" + valorDoc.getValor().replace("'", "''") + "'");
                        }
                        // The name is printed only when one of the lookups found a client.
                        if (cliente != null) {
                            this.daldanorImpressao.imprimeTexto("Nome: " + cliente.getNomeFantasia(), ConfigFonte.fonte1NormalEsquerda());
                        }
                        this.daldanorImpressao.imprimeTexto("C\u00f3digo: " + valorDoc.getValor(), ConfigFonte.fonte1NormalEsquerda());
                        continue;
                    }
                    if (valorDoc.isIdentificadorCliente()) continue;
                    vAux = docTipoValor.getDescricao().trim();
                    // The value is formatted by the data type of its document type before it is
                    // padded onto the line.
                    valor = BaseIO.getInstance().formataDados(valorDoc.getDocTipo().getTipoDado(), valorDoc.getValor().trim());
                    this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte1 - (valor.length() + vAux.length()), true) + valor, ConfigFonte.fonte1NormalEsquerda());
                }
                String textoAdicional = item.getFinalizadora().getTextoAdicional();
                // The method's extra text is printed only when it is not null or empty.
                if (!StringUtil.nullOrEmpty(textoAdicional)) {
                    this.daldanorImpressao.imprimeTexto(textoAdicional, ConfigFonte.fonte1NormalEsquerda());
                }
                this.daldanorImpressao.imprimeSeparadorFonte2();
                this.imprimeRodaPe(PdvDaldanor.get().getPdvLocal());
            }
        }
    }
}
