/*
 * Prints the cash-opening report for the local PDV's active operator. imprimir takes the first
 * entry returned by listarAberturas for that operator and uses its date-time as the opening time.
 * It sums finalizer values of sales in situation 1 into gtVenda and reads the initial amount from
 * opening-type PdvValor records dated from that time on. It then prints a header, a
 * "GERENCIAL"/"ABERTURA" block, the totals and a footer. The printing methods read fiscal,
 * pdvLocal, abertura, operador and the totals from fields, so imprimir must fill them first. With
 * no opening found, it logs an error and prints nothing more.
 */
package daldanor.pdv.impressao.caixa;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple3;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utl;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.PdvValorDao;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvValor;
import daldanor.entidades.PdvValorTipo;
import daldanor.entidades.Usuario;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.ConfigFonte;
import daldanor.pdv.impressao.Impressao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ImpressaoAbertura extends Impressao {

    protected PdvLocal pdvLocal ;
    protected java.util.Date abertura ;
    private Usuario fiscal ;
    /**
     * Totals shown by imprimirCorpo; limpaCampos zeroes them at the start of every imprimir call.
     */
    private double gtVenda ;
    private double gtDesconto ;
    private double gtEstorno ;
    protected Usuario operador ;
    private double valorInicial ;

    /**
     * First entry from listarAberturas; its date-time sets abertura and is the lower bound of the
     * initial-value query.
     */
    private Tuple3<Usuario, PdvValor, Date> aberturaOperador ;

    /**
     * Field initializers run before the constructor body, so the constructor can already read the
     * print device from it.
     */
    private PdvDaldanor pdvDaldanor = PdvDaldanor.get() ;

    public ImpressaoAbertura() {
        dispositivoImpressao = pdvDaldanor.getDispositivoImpressao() ;
        daldanorImpressao = dispositivoImpressao.getDaldanorImpressao() ;
        qtdeCaracterFonte1 = daldanorImpressao.getCaracterFonte1() ;
        qtdeCaracterFonte2 = daldanorImpressao.getCaracterFonte2() ;
    }

    public void imprimir(Usuario fiscal) {
        this.fiscal = fiscal ;
        pdvLocal = pdvDaldanor.getPdvLocal() ;

        // Runs before the empty check, so totals and operator left from an earlier call are
        // cleared even when nothing gets printed.
        limpaCampos() ;

        daldanorImpressao.iniciaImpressora();
        List<Tuple3<Usuario, PdvValor, Date>> aberturas = pdvDaldanor.listarAberturas( pdvLocal.getOperadorAtivo(), true ) ;
        // Without an opening there is no date to print or query from; iniciaImpressora has already
        // been called, but nothing else is sent.
        if ( aberturas.isEmpty() ){
            DaldanorLogger.error( "Nenhuma abertura encontrada para realizar a impressão de abertura" );
            return ;
        }
        aberturaOperador = aberturas.get(0) ;
        abertura = aberturaOperador.b.getDataHora() ;
        operador = pdvLocal.getOperadorAtivo() ;

        // carregaValorInicial reads aberturaOperador, and imprimirCorpo reads abertura, operador
        // and the totals, so these loaders must run after those fields are set and before
        // printing.
        carregaDadosAbertura() ;
        carregaValorInicial() ;
        imprimeCabecalho(pdvLocal.getPdv().getLoja()) ;
        imprimirCorpo();
        imprimeRodaPe(pdvLocal) ;
        daldanorImpressao.avancaLinha();
        daldanorImpressao.avancaLinha();
        daldanorImpressao.ativaCorte();
        daldanorImpressao.avancaLinha();
        daldanorImpressao.imprimir() ;
    }

    private void imprimirCorpo( ) {
        String vAux = "" ;
        String valor = "" ;
        // vAux is still empty here, so the first title reads just "GERENCIAL".
        imprimiCabecalhoCorpo( vAux );

        vAux = "Venda:";
        valor = Utl.formataMoeda( gtVenda );
        // Each row pads the label so its amount ends at the font-2 width; e.g. width 40, "Venda:"
        // (6) and "150,00" (6) leave 28.
        vAux = StringUtil.concatenaEspacoString( vAux, qtdeCaracterFonte2-(valor.length() + vAux.length()) , true) + valor ;
        daldanorImpressao.imprimeTexto( vAux , ConfigFonte.fonte2NormalEsquerda() );
        vAux = "Estorno:";
        valor = Utl.formataMoeda( gtEstorno );
        vAux = StringUtil.concatenaEspacoString( vAux, qtdeCaracterFonte2-(valor.length() + vAux.length()) , true) + valor ;
        daldanorImpressao.imprimeTexto( vAux , ConfigFonte.fonte2NormalEsquerda() );
        vAux = "Desconto:";
        valor = Utl.formataMoeda( gtDesconto );
        vAux = StringUtil.concatenaEspacoString( vAux, qtdeCaracterFonte2-(valor.length() + vAux.length()) , true) + valor ;
        daldanorImpressao.imprimeTexto( vAux , ConfigFonte.fonte2NormalEsquerda() );

        vAux = "Valor Inicial:";
        valor = Utl.formataMoeda( valorInicial );
        vAux = StringUtil.concatenaEspacoString( vAux, qtdeCaracterFonte2-(valor.length() + vAux.length()) , true) + valor ;
        daldanorImpressao.imprimeTexto( vAux , ConfigFonte.fonte2NormalEsquerda() );
        daldanorImpressao.avancaLinha();
    }

    protected void imprimiCabecalhoCorpo( String vAux ) {
        vAux += "GERENCIAL" ;
        daldanorImpressao.imprimeTexto(vAux, fonte1NegCentro);
        daldanorImpressao.avancaLinha();
        vAux = "ABERTURA" ;
        daldanorImpressao.imprimeTexto(vAux, fonte1NegCentro);
        daldanorImpressao.imprimeSeparadorFonte2();

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss") ;
        String dataAbertura = sdf.format(abertura);

        // On 80 mm paper the date is appended to this line; otherwise the line ends in a space and
        // the date follows on its own "Data:" line.
        vAux  = "LJ: " + String.format(Locale.getDefault(), "%03d", this.pdvLocal.getPdv().getLoja().getCodigo()) + " CX: "
                + this.pdvLocal.getPdv().getCodigo() + " ECF: " + this.pdvLocal.getPdv().getCodigo() + " "
                + ( daldanorImpressao.isImpressao80mm() ? dataAbertura : "" ) ;
        daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());
        if ( !daldanorImpressao.isImpressao80mm() ){
            daldanorImpressao.imprimeTexto("Data: " + dataAbertura, ConfigFonte.fonte2NormalEsquerda());
        }
        sdf = new SimpleDateFormat("HHmmss", Locale.getDefault()) ;
        // Integer.valueOf drops leading zeros, so an opening at 07:15:00 prints as 71500.
        vAux = "Abertura: " + Integer.valueOf( sdf.format(abertura) );
        daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());
        // The supervisor line appears only when imprimir received a non-null fiscal.
        if ( fiscal != null ){
            vAux = "Supervisor: " + fiscal.getDescricaoCodigo() ;
            daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());
        }
        if ( operador != null ){
            vAux = "Operador: " + operador.getDescricaoCodigo() ;
            daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());
        }
        daldanorImpressao.imprimeSeparadorFonte2();
    }

    private void carregaDadosAbertura() {
        // Reads only finalizer values whose sale has situacao 1. Each adds its amount minus the
        // change given, e.g. 100,00 paid with 20,00 change adds 80,00. A null or empty list leaves
        // gtVenda at zero.
        List<FinalizadoraValor> finalizadoras = Dao.getDaoMov(FinalizadoraValorDao.class)
                .list("vendaid in(select id from venda where situacao = 1)") ;
        gtDesconto = 0 ;
        gtEstorno = 0 ;
        gtVenda = 0 ;
        if ( finalizadoras != null && !finalizadoras.isEmpty() ) {
            for ( FinalizadoraValor finalizadoraValor : finalizadoras ){
                gtVenda += finalizadoraValor.getValor() - finalizadoraValor.getValorTroco() ;
            }
        }
    }

    private void limpaCampos() {
        gtVenda = 0 ;
        gtDesconto = 0 ;
        gtEstorno = 0 ;
        operador = null ;
    }

    private void carregaValorInicial() {
        List<PdvValor> valorInicial = Dao.getDaoMov(PdvValorDao.class)
                .list( "dataHora >= " + aberturaOperador.b.getDataHora().getTime() + " and tipo = " + PdvValorTipo.ABERTURA.getCodigo() + " order by id desc" ) ;
        PdvValor pdvValor = valorInicial.isEmpty() ? null : valorInicial.get(0) ;
        this.valorInicial = pdvValor == null ? 0 : pdvValor.getValor() ;
    }

    /**
     * Uses one layout for every paper width: codes and date on one line, then the opening time and
     * the operator when one is set.
     */
    protected void imprimirRodaPe( ) {
        daldanorImpressao.imprimeSeparadorFonte2();

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss") ;
        String dataAbertura = sdf.format(abertura);

        String vAux = "LJ: " + String.format("%03d", this.pdvLocal.getPdv().getLoja().getCodigo()) + " CX: "
                + this.pdvLocal.getPdv().getCodigo() + " ECF: " + this.pdvLocal.getPdv().getCodigo() + " " + dataAbertura ;
        daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda() );

        sdf = new SimpleDateFormat("HHmmss") ;
        vAux = "Abertura: " + Integer.valueOf( sdf.format(abertura) );
        daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());

        if ( operador != null ){
            vAux = "Operador: " + operador.getDescricaoCodigo() ;
            daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());
        }
        daldanorImpressao.imprimeSeparadorSecaoFonte2();
    }
}
