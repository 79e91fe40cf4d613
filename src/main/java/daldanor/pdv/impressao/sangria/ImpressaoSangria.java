/*
 * Prints a cash withdrawal (sangria) report for the active operator. imprimir first requires an
 * opening record for that operator, then groups the given amounts per payment method code. Next it
 * prints per-sale sections for methods flagged for detailed withdrawal, and finally the grouped
 * table twice, titled Tesouraria and Operador. Sale lines come from a query bounded below by an
 * earlier withdrawal's time and ordered by payment method id. Instance fields carry the grouped
 * list, the opening and a running total between steps, so the helpers depend on the order imprimir
 * calls them.
 */
package daldanor.pdv.impressao.sangria;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.tuples.Tuple3;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utl;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.PdvValorDao;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvValor;
import daldanor.entidades.PdvValorTipo;
import daldanor.entidades.Usuario;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.ConfigFonte;
import daldanor.pdv.impressao.Impressao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImpressaoSangria extends Impressao {

    protected List<Tuple2<Finalizadora, Double>> valores;
    /**
     * One entry per distinct payment method code: a is the method, b the summed amount, c how many
     * sale records of that method were found.
     */
    protected List<Tuple3<Finalizadora, Double, Integer>> valoresAux;

    protected double valorTotalSangria;

    protected String dataAbertura;
    /**
     * First opening returned for the active operator; its b holds the PdvValor whose dataHora is
     * printed as the opening time.
     */
    private Tuple3<Usuario, PdvValor, Date> aberturaOperador;
    private PdvLocal pdvLocal;
    private PdvDaldanor pdvDaldanor = PdvDaldanor.get();


    public ImpressaoSangria() {
        dispositivoImpressao = pdvDaldanor.getDispositivoImpressao();
        daldanorImpressao = dispositivoImpressao.getDaldanorImpressao();
        qtdeCaracterFonte1 = daldanorImpressao.getCaracterFonte1();
        qtdeCaracterFonte2 = daldanorImpressao.getCaracterFonte2();
    }

    public void imprimir(List<Tuple2<Finalizadora, Double>> valores) {
        pdvLocal = PdvDaldanor.get().getPdvLocal();

        // Without any opening the method logs and returns before the printer is initialised, so
        // nothing is printed.
        if (pdvDaldanor.listarAberturas(pdvLocal.getOperadorAtivo(), true).size() > 0) {
            aberturaOperador = pdvDaldanor.listarAberturas(pdvLocal.getOperadorAtivo(), true).get(0);
        } else {
            DaldanorLogger.error("Nenhuma abertura encontrada para realizar a impressão de sangria");
            return;
        }

        this.valores = valores;
        // valoresAux is rebuilt on every call. agrupaValores must fill it before imprimeDetalhe,
        // whose counting step increments the c fields of its entries.
        valoresAux = new ArrayList<>();

        agrupaValores();

        daldanorImpressao.iniciaImpressora();

        imprimeCabecalho(pdvLocal.getPdv().getLoja());
        imprimeDetalhe();
        // The grouped table is printed twice with a cut between, one copy per title.
        // imprimeDetalhe has already printed and cut its own sections ahead of the first copy.
        imprimeCorpo("Tesouraria");

        imprimeRodaPe(pdvLocal);
        daldanorImpressao.avancaLinha();

        daldanorImpressao.avancaLinha();
        daldanorImpressao.ativaCorte();

        imprimeCorpo("Operador");
        imprimeRodaPe(pdvLocal);

        daldanorImpressao.avancaLinha();
        daldanorImpressao.avancaLinha();
        daldanorImpressao.ativaCorte();

        daldanorImpressao.avancaLinha();
        daldanorImpressao.imprimir();
    }

    private void agrupaValores() {
        for (Tuple2<Finalizadora, Double> finalizadora : valores) {
            // Adds a zero entry the first time a code is seen, then the inner loop adds the amount
            // to the matching entry. For example, [(A,10),(B,5),(A,2.5)] gives
            // [(A,12.5,0),(B,5,0)], kept in order of first appearance.
            if (valoresAux.isEmpty() || !temFinalizadora(finalizadora)) {
                valoresAux.add(new Tuple3<>(finalizadora.a, 0.0, 0));
            }

            for (Tuple3<Finalizadora, Double, Integer> finalizadoraAux : valoresAux) {
                if (finalizadora.a.getCodigo() == finalizadoraAux.a.getCodigo()) {
                    finalizadoraAux.b += finalizadora.b;
                    break;
                }
            }
        }
    }

    private boolean temFinalizadora(Tuple2<Finalizadora, Double> finalizadora) {
        for (Tuple3<Finalizadora, Double, Integer> finalizadoraAux : valoresAux) {
            if (finalizadora.a.getCodigo() == finalizadoraAux.a.getCodigo()) {
                return true;
            }
        }

        return false;
    }

    protected void imprimeCorpo(String titulo) {
        titulo(titulo);
        imprimeCabecalhoExtraCorpo();
        separadorPadrao();

        var vAux = StringUtil.concatenaEspacoString("DESCRIÇÃO",
                qtdeCaracterFonte1 - ("DESCRIÇÃO".length() + "VALOR".length()),
                true);

        daldanorImpressao.imprimeTexto(vAux + "VALOR", ConfigFonte.fonte1NormalEsquerda());

        separadorPadrao();

        for (Tuple3<Finalizadora, Double, Integer> valor : valoresAux) {
            var valorString = Utl.formataMoeda(valor.b);
            // Each row shows the method description with its sale count in parentheses, e.g. "A
            // (3) ", spaced so the currency value ends the line.
            String descricao = valor.a.getDescricao() + " (" + valor.c + ") ";

            vAux = StringUtil.concatenaEspacoString(
                    descricao
                    , qtdeCaracterFonte1 - (descricao.length() + valorString.length())
                    , true);

            valorTotalSangria += valor.b;

            daldanorImpressao.imprimeTexto(vAux + valorString, ConfigFonte.fonte1NormalEsquerda());
        }

        separadorPadrao();
    }

    private void titulo(String titulo) {
        separadorPadrao();
        daldanorImpressao.imprimeTexto(titulo, fonte1NegCentro);
        separadorPadrao();
    }

    private void separadorPadrao() {
        daldanorImpressao.imprimeSeparadorFonte2();
    }

    protected void imprimeCabecalhoExtraCorpo() {

        // %03d zero-pads the store code to three digits, e.g. 7 becomes 007.
        var vAux = "ECF: " + pdvLocal.getPdv().getCodigo() + " LJ: " + String.format("%03d", pdvLocal.getPdv().getLoja().getCodigo());

        daldanorImpressao.imprimeTexto(vAux, fonte1NegEsquerda);

        // Integer.valueOf turns the HHmmss text into a number, dropping leading zeros: an opening
        // at 08:05:09 prints as 80509.
        vAux = "Abertura: " + Integer.valueOf(new SimpleDateFormat("HHmmss").format(aberturaOperador.b.getDataHora()));

        // Also stores the full opening date and time in dataAbertura, which is appended after
        // three spaces.
        dataAbertura = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(aberturaOperador.b.getDataHora());

        vAux = vAux + "   " + dataAbertura;

        daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte1NormalEsquerda());
    }

    private void imprimeDetalhe() {
        List<FinalizadoraValor> valorDetalhes = listaVendasFinalizadora(pdvDaldanor.getPdvLocal().getOperadorAtivo());

        // No sale records means no detail sections, no counts for the grouped table and no extra
        // cut.
        if (valorDetalhes == null || valorDetalhes.size() == 0)
            return;

        preencheQtdeValores(valorDetalhes);

        Finalizadora finalizadora = null;
        Finalizadora finalizadoraAux = null;
        double totalizador = 0.0;

        for (FinalizadoraValor finalizadoraValor : valorDetalhes) {
            finalizadora = finalizadoraValor.getFinalizadora();

            // Records of methods without detailed withdrawal are skipped entirely, so they neither
            // print nor interrupt a section.
            if (finalizadora.isSangriaDetalhada()) {

                // Because the query orders by finalizadoraId, each method's records arrive
                // together. When the id changes, the previous method's TOTAL is printed and a new
                // section begins with header, title and COO/VALOR line.
                if (finalizadoraAux != null
                        && finalizadoraAux.getId() != finalizadora.getId()) {
                    finalizadoraAux = finalizadora;

                    imprimeTotalizadorMeioPagamento(totalizador);
                    totalizador = 0.0;

                    separadorPadrao();
                    imprimeCabecalhoExtraCorpo();
                    titulo(finalizadoraAux.getDescricao());
                    String vAux = StringUtil.concatenaEspacoString("COO",
                            qtdeCaracterFonte1 - ("COO".length() + "VALOR".length()),
                            true);

                    daldanorImpressao.imprimeTexto(vAux + "VALOR", ConfigFonte.fonte1NormalEsquerda());
                    separadorPadrao();
                } else if (finalizadoraAux == null) {
                    finalizadoraAux = finalizadora;

                    imprimeCabecalhoExtraCorpo();
                    titulo(finalizadoraAux.getDescricao());
                    String vAux = StringUtil.concatenaEspacoString("COO",
                            qtdeCaracterFonte1 - ("COO".length() + "VALOR".length()),
                            true);

                    daldanorImpressao.imprimeTexto(vAux + "VALOR", ConfigFonte.fonte1NormalEsquerda());

                    separadorPadrao();
                }

                var vAux = Utl.lpad(String.valueOf(finalizadoraValor.getVenda().getCoo()), '0', 6);

                String valor = Utl.formataMoeda(finalizadoraValor.getValorLiquido());

                // The net value is both what the line shows and what accumulates into the section
                // total.
                totalizador += finalizadoraValor.getValorLiquido();

                vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte1 - (vAux.length() + valor.length()), true);
                daldanorImpressao.imprimeTexto(vAux + valor, ConfigFonte.fonte1NormalEsquerda());
            }
        }

        // The last section's total prints only when positive. The cut follows only if at least one
        // detailed section was opened.
        if (totalizador > 0.0) {
            imprimeTotalizadorMeioPagamento(totalizador);
            totalizador = 0.0;
        }

        if (finalizadoraAux != null) {

            daldanorImpressao.avancaLinha();
            daldanorImpressao.avancaLinha();
            daldanorImpressao.ativaCorte();

        }
    }

    private void preencheQtdeValores(List<FinalizadoraValor> valorFinalizadoras) {
        if (valores == null || valores.size() == 0) {
            return;
        }

        // For each sale record, increments c on the grouped entry with the same code, so three
        // records of method A give A's entry c = 3. Skipped when no amounts were given.
        for (int i = 0; i < valorFinalizadoras.size(); i++) {
            if (valoresAux.size() > 0) {
                for (int j = 0; j < valoresAux.size(); j++) {
                    if (valoresAux.get(j).a.getCodigo() == valorFinalizadoras.get(i).getFinalizadora().getCodigo()) {
                        valoresAux.get(j).c += 1;
                    }
                }
            }
        }
    }


    private void imprimeTotalizadorMeioPagamento(double totalizador) {
        separadorPadrao();
        var totalizadorString = Utl.formataMoeda(totalizador);
        var vAux = StringUtil.concatenaEspacoString("TOTAL", qtdeCaracterFonte1 - ("TOTAL".length() + totalizadorString.length()), true);
        daldanorImpressao.imprimeTexto(vAux + totalizadorString, ConfigFonte.fonte1NormalEsquerda());
    }

    private Date ultimaDataHoraSangria(Usuario operador) {
        PdvValorDao valorDao = Dao.getDaoMov(PdvValorDao.class);

        // The clause first finds the newest withdrawal timestamp (SQLite's datetime on
        // dataHora/1000 groups rows by second), then takes the highest COO among withdrawal rows
        // at that time. It then picks the newest withdrawal with a lower COO, the one before the
        // latest. The operator filter is added only for a non-null operador, and the innermost
        // timestamp lookup has none.
        PdvValor ultimaSangria = valorDao
                .firstResult(" tipo = " + PdvValorTipo.SANGRIA.getCodigo() +
                        (operador == null ? "" : " and operadorId = " + operador.getId()) +
                        " and " +
                        "coo < (" +
                        "Select max(coo) from pdvvalor " +
                        "where " +
                        " datahora = " +

                        "(select datahora from pdvvalor " +
                        "where tipo = " + PdvValorTipo.SANGRIA.getCodigo() +
                        " GROUP by datetime(dataHora/1000,'unixepoch') " +
                        " order by datahora desc " +
                        " limit 1 )" +

                        " and " +
                        " tipo = " + PdvValorTipo.SANGRIA.getCodigo() +
                        (operador == null ? "" : " and operadorId = " + operador.getId()) +
                        ")" +
                        " order by dataHora desc limit 1");

        // Without such a row, the local PDV's fiscal date becomes the lower bound.
        return ultimaSangria != null ? ultimaSangria.getDataHora() : pdvDaldanor.getPdvLocal().getDataFiscal();
    }

    private List<FinalizadoraValor> listaVendasFinalizadora(Usuario operador) {
        var finalizadorasIn = "";

        // Joins the ids into an IN list, e.g. ids 3 and 7 give "3, 7".
        for (int i = 0; i < valores.size(); i++) {
            if (finalizadorasIn.isEmpty()) {
                finalizadorasIn += valores.get(i).a.getId();
            } else {
                finalizadorasIn += ", ";
                finalizadorasIn += valores.get(i).a.getId();
            }
        }

        // Keeps payment records whose sale happened at or after the cutoff (compared in epoch
        // milliseconds), optionally for one operator, restricted to the given methods. With an
        // empty valores the IN clause is dropped and every method qualifies. The order by
        // finalizadoraId is what lets imprimeDetalhe build sections from consecutive records.
        var filtro = "exists (" +
                "select 0 from venda v" +
                " where v.datahora >= " + ultimaDataHoraSangria(operador).getTime() +
                " and v.id = vendaid " +
                (operador == null ? "" : " and operadorId = " + operador.getId()) +
                ")" +
                (valores.size() > 0 ? " and finalizadoraId in (" + finalizadorasIn + ")" : "") +
                " order by finalizadoraId ";

        List<FinalizadoraValor> listaFinalizadoraValor;

        listaFinalizadoraValor = Dao.getDaoMov(FinalizadoraValorDao.class).list(filtro);

        return listaFinalizadoraValor;
    }

}
