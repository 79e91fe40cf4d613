/*
 * Prints a daily management summary on the point-of-sale printer. The sections go in a fixed
 * order: header, title with the fiscal date, sales movement, other operations, tax totals, payment
 * means, other values and footer. The output then ends with a cut, a line feed and a final
 * imprimir call. imprimirResumoMovimento loads the RegistroDiario into resumo and sets
 * dataMovimento, so it must run before the later sections that read them. Every label/value line
 * is laid out by padding with spaces computed from the per-font character widths read in the
 * constructor. Column widths change with the 80mm flag and those font widths.
 */
package daldanor.pdv.impressao.caixa;

import daldanor.common.exceptions.UserException;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple3;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utl;
import daldanor.daos.OutrasOperacoesDao;
import daldanor.daos.PdvValorDao;
import daldanor.daos.VendaDao;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvValor;
import daldanor.entidades.RegistroDiario;
import daldanor.entidades.RegistroDiarioFinalizadora;
import daldanor.entidades.RegistroDiarioItem;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.ConfigFonte;
import daldanor.pdv.impressao.Impressao;

import java.util.Date;
import java.util.List;

/**
 * Classe responsavel por imprimir o resumo diario do PDV.
 *
 */
public class ImpressaoResumoDiario extends Impressao {
    /**
     * Field initializers run before the constructor body, so pdvDaldanor is already set when the
     * constructor reads the printing device from it.
     */
    private PdvDaldanor pdvDaldanor = PdvDaldanor.get();
    private PdvLocal pdvLocal = pdvDaldanor.getPdvLocal();
    private VendaDao vendaDao;
    private PdvValorDao pdvValorDao;
    private OutrasOperacoesDao outrasDao;
    /**
     * Both stay null until imprimirResumoMovimento fills them. The tax and payment sections
     * dereference resumo, and the other two sections pass dataMovimento to their DAO queries, so
     * they depend on that method running first.
     */
    private RegistroDiario resumo;
    private Date dataMovimento;

    /**
     * Construtor padrao.
     */
    public ImpressaoResumoDiario() {
        // The order matters: daldanorImpressao is obtained from the device, and the character
        // widths are obtained from daldanorImpressao.
        this.dispositivoImpressao = this.pdvDaldanor.getDispositivoImpressao();
        this.daldanorImpressao = this.dispositivoImpressao.getDaldanorImpressao();
        this.vendaDao = Dao.getDaoMov(VendaDao.class);
        this.pdvValorDao = Dao.getDaoMov(PdvValorDao.class);
        this.outrasDao = Dao.getDaoMov(OutrasOperacoesDao.class);
        // These line widths, in characters per font, drive every right-alignment calculation in
        // the section methods.
        this.qtdeCaracterFonte1 = this.daldanorImpressao.getCaracterFonte1();
        this.qtdeCaracterFonte2 = this.daldanorImpressao.getCaracterFonte2();
    }

    /**
     * The movement section runs before the other-operations and values sections because it sets
     * dataMovimento. If it throws UserException, the header and title have already been sent to
     * daldanorImpressao, but the cut and the final imprimir call are never reached.
     */
    public void imprimir() {
        daldanorImpressao.iniciaImpressora();

        imprimeCabecalho(pdvLocal.getPdv().getLoja());
        imprimeTitulo();
        imprimirResumoMovimento();
        imprimirOutrasOperacoes();
        imprimirResumoTributacao();
        imprimirResumoFinanceiro();
        imprimirResumoValores();
        imprimeRodaPe(pdvLocal);

        // The cut, line feed and final imprimir call come only after every section has been
        // written.
        this.daldanorImpressao.ativaCorte();
        this.daldanorImpressao.avancaLinha();
        this.daldanorImpressao.imprimir();
    }

    @Override
    protected void imprimeTitulo() {
        String vAux, valor;

        this.daldanorImpressao.imprimeTexto("RESUMO DIÁRIO GERENCIAL", fonte1NegCentro);
        this.daldanorImpressao.imprimeSeparadorSecaoFonte1();

        // On non-80mm printers the label is split around padding. For example, with a font-1 width
        // of 40, "Data Mov." receives a padding count of 13 before "Fiscal: ".
        vAux = this.daldanorImpressao.isImpressao80mm() ? "Data Movimento Fiscal: " : StringUtil.concatenaEspacoString("Data Mov.", this.qtdeCaracterFonte1 - 27, true) + "Fiscal: ";
        // The title uses the local fiscal date as it is, not the fallback reduction date that
        // imprimirResumoMovimento may choose.
        valor = DateUtils.dateToStr(this.pdvLocal.getDataFiscal());

        this.daldanorImpressao.imprimeTexto(vAux + valor, ConfigFonte.fonte1NormalEsquerda());
        this.daldanorImpressao.imprimeSeparadorSecaoFonte1();
    }

    private void imprimirResumoMovimento() {
        String vAux, valor;

        Date dataFiscal = this.pdvLocal.getDataFiscal();

        if (dataFiscal == null) {
            // The lookup uses the current date and time, so the fallback can only find a reduction
            // registered up to now.
            PdvValor reducaoDia = this.pdvValorDao.getUltimaReducaoDia(PdvDaldanor.get().getPdv(), new Date());

            if (reducaoDia == null)
                throw new UserException("Não há registro fiscal realizado no dia de hoje.");

            // The reduction's timestamp is passed through DateUtils.trunc, and the result becomes
            // the day to summarise.
            dataFiscal = DateUtils.trunc(reducaoDia.getDataHora());
        }

        // The day to summarise falls back to the date of the last daily reduction only when the
        // local fiscal date is unset; with no reduction today a UserException aborts printing.
        // Later sections that query by date (other values and other operations) reuse this day.
        this.dataMovimento = dataFiscal;
        // One RegistroDiario supplies the movement, tax and payment sections.
        this.resumo = this.vendaDao.resumoDiario(dataFiscal);

        vAux = "Venda Bruta";
        // Gross sales add back the open-sale cancellations and the item cancellations on cancelled
        // sales. For example, 1000 + 50 + 20 gives 1070.
        valor = Utl.formataMoeda(this.resumo.getVrTotalVendaBruta() + this.resumo.getVrTotalVendaCanceladaAberto() + this.resumo.getVrTotalItemCancVendaCancelada());
        // The padding count is the line width minus the label and value lengths, so the value ends
        // at the right edge. For example, a width of 48 with "Venda Bruta" (11 chars) and a
        // 6-character value gives 31.
        this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte2
                - (valor.length() + vAux.length()), true) + valor, ConfigFonte.fonte2NormalEsquerda());

        vAux = "Desconto";
        // The discount combines item-level and sale-level discounts, and the surcharge below does
        // the same.
        valor = Utl.formataMoeda(this.resumo.getVrTotalItemDesconto() + this.resumo.getVrTotalVendaDesconto());
        this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte2
                - (valor.length() + vAux.length()), true) + valor, ConfigFonte.fonte2NormalEsquerda());

        vAux = "Acrescimo";
        valor = Utl.formataMoeda(this.resumo.getVrTotalItemAcrescimo() + this.resumo.getVrTotalVendaAcrescimo());
        this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte2
                - (valor.length() + vAux.length()), true) + valor, ConfigFonte.fonte2NormalEsquerda());

        vAux = "Cancelamento";
        // This total is the sum of the three cancellation lines printed after it. Two of its
        // terms, open cancellations and item cancellations, also appear in the gross sales figure.
        valor = Utl.formataMoeda(this.resumo.getVrTotalVendaCancelada() + this.resumo.getVrTotalVendaCanceladaAberto() + this.resumo.getVrTotalItemCancVendaCancelada());
        this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte2
                - (valor.length() + vAux.length()), true) + valor, ConfigFonte.fonte2NormalEsquerda());


        vAux = "Cancelamento Venda";
        valor = Utl.formataMoeda(this.resumo.getVrTotalVendaCancelada());
        this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte2
                - (valor.length() + vAux.length()), true) + valor, ConfigFonte.fonte2NormalEsquerda());

        vAux = "Cancelamento Item";
        valor = Utl.formataMoeda(this.resumo.getVrTotalItemCancVendaCancelada());
        this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte2
                - (valor.length() + vAux.length()), true) + valor, ConfigFonte.fonte2NormalEsquerda());

        vAux = "Cancelamento Aberto";
        valor = Utl.formataMoeda(this.resumo.getVrTotalVendaCanceladaAberto());
        this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte2
                - (valor.length() + vAux.length()), true) + valor, ConfigFonte.fonte2NormalEsquerda());

        this.daldanorImpressao.avancaLinha();

        vAux = "Venda Liquida";
        valor = Utl.formataMoeda(this.resumo.getVrTotalVendaLiquida());
        this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte2
                - (valor.length() + vAux.length()), true) + valor, ConfigFonte.fonte2NormalEsquerda());

        this.daldanorImpressao.avancaLinha();

        vAux = "Quantidade venda";
        // Counts are printed with %d rather than money formatting.
        valor = String.format("%d", this.resumo.getQtdeVenda());
        this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte2
                - (valor.length() + vAux.length()), true) + valor, ConfigFonte.fonte2NormalEsquerda());

        vAux = "Quantidade item venda";
        valor = String.format("%d", this.resumo.getQtdeItem());
        this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte2
                - (valor.length() + vAux.length()), true) + valor, ConfigFonte.fonte2NormalEsquerda());

        vAux = "Quantidade venda cancelada";
        valor = String.format("%d", this.resumo.getQtdeVendaCancelada());
        this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte2
                - (valor.length() + vAux.length()), true) + valor, ConfigFonte.fonte2NormalEsquerda());

        // The shorter label is used on narrower paper so that the label plus the count fit within
        // the font-2 width.
        vAux = this.daldanorImpressao.isImpressao80mm() ? "Quantidade venda cancelada aberto" : "Qtd venda cancelada aberto";
        valor = String.format("%d", this.resumo.getQtdeVendaCanceladaAberto());
        this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte2
            - (valor.length() + vAux.length()), true) + valor, ConfigFonte.fonte2NormalEsquerda());

        // The two trailing spaces count in vAux.length(), so the padding shrinks by 2 and the
        // value still ends at the line width.
        vAux = "Qtd item venda cancelada  ";
        valor = String.format("%d", this.resumo.getQtdeItemCancelado());
        this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte2
            - (valor.length() + vAux.length()), true) + valor, ConfigFonte.fonte2NormalEsquerda());

        this.daldanorImpressao.imprimeSeparadorSecaoFonte1();
    }

    private void imprimirResumoTributacao() {
        this.daldanorImpressao.imprimeTexto("Totalizadores", fonte1NegCentro);
        this.daldanorImpressao.imprimeSeparadorSecaoFonte1();
        String valor;
        String textoCabecalhoResumoTrib;
        // The full header is used from 48 font-1 characters up; below that, the abbreviated header
        // is used.
        if (this.qtdeCaracterFonte1 >= 48) {
            textoCabecalhoResumoTrib = formataTextoImpressoFonte1("Tributação", "Valor Operação   Aliquota Vr Tributo");
        } else {
            textoCabecalhoResumoTrib = formataTextoImpressoFonte1("Tri", "Vr Oper. Aliquota  Vr Trib");
        }
        this.daldanorImpressao.imprimeTexto(textoCabecalhoResumoTrib, ConfigFonte.fonte1NormalEsquerda());
        this.daldanorImpressao.imprimeSeparadorFonte2();

        double totalTributo = 0.0D;

        for (RegistroDiarioItem item : this.resumo.getItens()) {
            // This is the width of each of the three value columns: 9 by default and 11 on 80mm.
            // When font 2 exceeds 48 characters it becomes 15 on 80mm and stays 9 otherwise, so
            // the columns span 27, 33 or 45 characters.
            int espacoDisponivelValores = 9;
            if (this.daldanorImpressao.isImpressao80mm()) {
                espacoDisponivelValores = 11;
            }
            if (this.qtdeCaracterFonte2 > 48) espacoDisponivelValores =
                this.daldanorImpressao.isImpressao80mm() ? 15 : 9;
            String tipoTrib = item.getTipoTributacao().trim();

            String baseCalculo = Utl.formataMoeda(item.getVrBaseCalculo());
            // When the calculation base is zero or negative, the operation value is shown in the
            // first column instead.
            if (item.getVrBaseCalculo() <= 0.0D) baseCalculo = Utl.formataMoeda(item.getVrOperacao());
            String aliquota = Utl.formataMoeda(item.getAliquota());
            String vrTributacao = Utl.formataMoeda(item.getVrTributacao());

            // Each value gets a padding count of column width minus its length, so all three
            // columns keep a fixed width.
            baseCalculo = StringUtil.concatenaEspacoString(baseCalculo, espacoDisponivelValores - baseCalculo.length(), false);
            aliquota = StringUtil.concatenaEspacoString(aliquota, espacoDisponivelValores - aliquota.length(), false);
            vrTributacao = StringUtil.concatenaEspacoString(vrTributacao, espacoDisponivelValores - vrTributacao.length(), false);

            String valoresTrib = baseCalculo + aliquota + vrTributacao;

            // The tax type is padded so that the combined value columns end at the font-2 line
            // width.
            this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(tipoTrib, this.qtdeCaracterFonte2
                    - (valoresTrib.length() + tipoTrib.length()), true) + valoresTrib, ConfigFonte.fonte2NormalEsquerda());

            // Only the tax amount is totalled; base and rate are not summed.
            totalTributo += item.getVrTributacao();
        }

        this.daldanorImpressao.imprimeSeparadorFonte2();

        String textoTotal = "Total";
        valor = Utl.formataMoeda(totalTributo);

        // The total is padded to 13 characters on 80mm and 11 otherwise, before being
        // right-aligned on the line.
        valor = StringUtil.concatenaEspacoString(valor,
                (this.daldanorImpressao.isImpressao80mm() ? 13 : 11) - valor.length(),
                false);
        String valorBruto = valor;
        String valor2 = valorBruto;

        this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(textoTotal, this.qtdeCaracterFonte2
                - (valor2.length() + textoTotal.length()), true) + valor2, ConfigFonte.fonte2NormalEsquerda());


        this.daldanorImpressao.imprimeSeparadorSecaoFonte1();
    }

    private void imprimirResumoFinanceiro() {
        String vAux, valor;
        String texto;

        this.daldanorImpressao.imprimeTexto("Meios de Pagamentos", fonte1NegCentro);
        this.daldanorImpressao.imprimeSeparadorSecaoFonte1();

        String textoCabecalhoResumoFin;
        // At 45 characters or more, one header line holds everything. Otherwise "Descrição" gets
        // its own line, and the column titles are padded by width minus 28, which is the length of
        // "Vr Bruto Vr Troco Vr Liquido".
        if (this.qtdeCaracterFonte1 >= 45) {
            textoCabecalhoResumoFin = formataTextoImpressoFonte1("Descrição", "Vr Bruto    Vr Troco  Vr Liquido");
        } else {
            this.daldanorImpressao.imprimeTexto("Descrição", ConfigFonte.fonte1NormalEsquerda());
            textoCabecalhoResumoFin = StringUtil.concatenaEspacoString("", this.qtdeCaracterFonte1 - 28, true) + "Vr Bruto Vr Troco Vr Liquido";
        }
        this.daldanorImpressao.imprimeTexto(textoCabecalhoResumoFin,
            ConfigFonte.fonte1NormalEsquerda());

        this.daldanorImpressao.imprimeSeparadorFonte2();

        double totalBruto = 0.0D;
        double totalTroco = 0.0D;
        double totalLiquido = 0.0D;

        // This is the column width for bruto, troco and liquido: 10 by default and 12 on 80mm.
        // When font 2 exceeds 48 characters it becomes 16 on 80mm and stays 10 otherwise.
        int espacoEntreValorDescricao = 10;
        if (this.daldanorImpressao.isImpressao80mm()) espacoEntreValorDescricao = 12;
        if (this.qtdeCaracterFonte2 > 48) espacoEntreValorDescricao =
                this.daldanorImpressao.isImpressao80mm() ? 16 : 10;

        for (RegistroDiarioFinalizadora item : this.resumo.getValores()) {
            vAux = item.getFinalizadora().getDescricao();
            // A CONTRAVALE entry with a negative value is marked with a leading "*".
            if ((item.getFinalizadora().getTipo() == FinalizadoraTipo.CONTRAVALE)
                    && (item.getValor() < 0.0D)) vAux = "*" + vAux;

            // Descriptions are cut to 12 characters on 80mm, where they share the line with the
            // values, and to 29 otherwise, where they get their own line.
            if (this.daldanorImpressao.isImpressao80mm()) {
                vAux = vAux.length() > 12 ? vAux.substring(0, 12) : vAux;
            } else {
                vAux = vAux.length() > 29 ? vAux.substring(0, 29) : vAux;
            }
            String valorBruto = Utl.formataMoeda(item.getValor());
            String valorTroco = Utl.formataMoeda(item.getValorTroco());
            // Net equals gross minus change. For example, 100 received with 20 change gives 80.
            String valorLiquido = Utl.formataMoeda(item.getValor() - item.getValorTroco());

            valorBruto = StringUtil.concatenaEspacoString(valorBruto, espacoEntreValorDescricao - valorBruto.length(), false);
            valorTroco = StringUtil.concatenaEspacoString(valorTroco, espacoEntreValorDescricao - valorTroco.length(), false);
            valorLiquido = StringUtil.concatenaEspacoString(valorLiquido, espacoEntreValorDescricao - valorLiquido.length(), false);



            valor = valorBruto + valorTroco + valorLiquido;

            // On 80mm, description and values print on one line. Otherwise the description prints
            // first and the values follow right-aligned on the next line.
            if (this.daldanorImpressao.isImpressao80mm()) {
                this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte2
                        - (valor.length() + vAux.length()), true) + valor, ConfigFonte.fonte2NormalEsquerda());
            } else {
                this.daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());

                texto = StringUtil.concatenaEspacoString("", this.qtdeCaracterFonte2 - valor.length(), true) + valor;
                this.daldanorImpressao.imprimeTexto(texto, ConfigFonte.fonte2NormalEsquerda());
            }

            // The running totals use the raw doubles, not the formatted strings, so truncated
            // descriptions do not affect them.
            totalBruto += item.getValor();
            totalTroco += item.getValorTroco();
            totalLiquido += item.getValor() - item.getValorTroco();
        }



        this.daldanorImpressao.imprimeSeparadorFonte2();

        vAux = "Total";
        valor = Utl.formataMoeda(totalBruto);
        String valorTroco = Utl.formataMoeda(totalTroco);

        String valorLiquido = Utl.formataMoeda(totalLiquido);

        valor = StringUtil.concatenaEspacoString(valor, espacoEntreValorDescricao - valor.length(), false);
        valorTroco = StringUtil.concatenaEspacoString(valorTroco, espacoEntreValorDescricao - valorTroco.length(), false);
        valorLiquido = StringUtil.concatenaEspacoString(valorLiquido, espacoEntreValorDescricao - valorLiquido.length(), false);


        valor = valor + valorTroco + valorLiquido;

        // Only on non-80mm paper: if "Total" plus the values exceed the font-2 width, "Total"
        // prints alone and the values follow on the next line with an empty label.
        if ((!this.daldanorImpressao.isImpressao80mm()) &&
                (this.qtdeCaracterFonte2 < valor.length() + vAux.length())) {
            this.daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());
            vAux = "";
        }

        this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte2
                - (valor.length() + vAux.length()), true) + valor, ConfigFonte.fonte2NormalEsquerda());


        this.daldanorImpressao.imprimeSeparadorFonte1();
    }

    private void imprimirResumoValores() {
        this.daldanorImpressao.imprimeTexto("Outros Valores", fonte1NegCentro);
        this.daldanorImpressao.imprimeSeparadorSecaoFonte1();

        // The short header is the default; it is replaced by the longer one when font 1 is at
        // least 48 characters wide.
        String textoCabecalhoOutrosValores = formataTextoImpressoFonte1("Descrição", "Meio Pag.        Valor");
        if (this.qtdeCaracterFonte1 >= 48)
            textoCabecalhoOutrosValores = formataTextoImpressoFonte1("Descrição", "Meio Pagamento           Valor");
        this.daldanorImpressao.imprimeTexto(textoCabecalhoOutrosValores, ConfigFonte.fonte1NormalEsquerda());
        this.daldanorImpressao.imprimeSeparadorFonte2();

        // This local list shadows the resumo field inside this method. Each tuple holds a
        // description (a), a payment means (b) and an amount (c) for dataMovimento.
        List<Tuple3<String, String, Double>> resumo = this.pdvValorDao.resumoDiario(this.dataMovimento);

        for (Tuple3<String, String, Double> item : resumo) {
            String linhaMeioPag = "";

            // The value column and the description limit are 14 and 9 by default. On 80mm they
            // become 21 and 26 when font 2 exceeds 48 characters, and 16 and 12 otherwise.
            int espacoTipoValorMeioPag = 14;
            int espacoDescMeioPag = 9;
            if (this.daldanorImpressao.isImpressao80mm()) {
                if (this.qtdeCaracterFonte2 > 48) {
                    espacoTipoValorMeioPag = 21;
                    espacoDescMeioPag = 26;
                } else {
                    espacoTipoValorMeioPag = 16;
                    espacoDescMeioPag = 12;
                }
            }
            // Description and payment means are both truncated to the same limit,
            // espacoDescMeioPag.
            String descMeioPag = item.a.length() > espacoDescMeioPag ? item.a.substring(0, espacoDescMeioPag) : item.a;
            String tipoMeioPag = item.b.length() > espacoDescMeioPag ? item.b.substring(0, espacoDescMeioPag) : item.b;


            // Trimming before padding ensures that only the visible money text counts toward the
            // column width.
            String valorMeioPag = Utl.formataMoeda(item.c).trim();
            valorMeioPag = StringUtil.concatenaEspacoString(valorMeioPag, espacoTipoValorMeioPag
                    - valorMeioPag.length(), false);

            linhaMeioPag = formataTextoImpressoFonte2(descMeioPag, tipoMeioPag + valorMeioPag);



            this.daldanorImpressao.imprimeTexto(linhaMeioPag, ConfigFonte.fonte2NormalEsquerda());
        }
        this.daldanorImpressao.imprimeSeparadorSecaoFonte1();
    }

    /**
     * This runs second in imprimir even though it is declared last, and it reads the dataMovimento
     * set by the movement section.
     */
    private void imprimirOutrasOperacoes() {
        this.daldanorImpressao.imprimeTexto("Outras Operações", fonte1NegCentro);
        this.daldanorImpressao.imprimeSeparadorSecaoFonte1();

        // The tuple carries gross (a), discount (b) and surcharge (c) for the day, matching the
        // labels printed below.
        Tuple3<Double, Double, Double> resumo = this.outrasDao.resumoDiario(this.dataMovimento);

        String vAux = "Valor Bruto";
        String valor = Utl.formataMoeda(resumo.a);
        this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte2
                - (valor.length() + vAux.length()), true) + valor, ConfigFonte.fonte2NormalEsquerda());

        vAux = "Desconto";
        valor = Utl.formataMoeda(resumo.b);
        this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte2
                - (valor.length() + vAux.length()), true) + valor, ConfigFonte.fonte2NormalEsquerda());

        vAux = "Acrescimo";
        valor = Utl.formataMoeda(resumo.c);


        this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte2
                - (valor.length() + vAux.length()), true) + valor, ConfigFonte.fonte2NormalEsquerda());

        vAux = "Valor Liquido";
        // Net is gross minus discount plus surcharge. For example, 200 - 10 + 5 gives 195.
        valor = Utl.formataMoeda(resumo.a - resumo.b + resumo.c);
        this.daldanorImpressao.imprimeTexto(StringUtil.concatenaEspacoString(vAux, this.qtdeCaracterFonte2
                - (valor.length() + vAux.length()), true) + valor, ConfigFonte.fonte2NormalEsquerda());

        this.daldanorImpressao.imprimeSeparadorSecaoFonte1();
    }
}
