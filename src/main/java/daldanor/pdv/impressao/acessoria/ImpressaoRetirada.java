/*
 * Prints a non-fiscal receipt for one PdvValor, showing the upper-cased type description with its
 * amount, a total line and a footer identifying store, box, date and operator. The constructor
 * takes the print device and the per-font character widths from the PdvDaldanor singleton.
 * imprimir keeps the value and the opening date in fields, then issues the body, footer, line
 * feeds and cut in that order. The body and footer methods rely on those fields being filled
 * first.
 */
package daldanor.pdv.impressao.acessoria;

import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utl;
import daldanor.entidades.PdvValor;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.ConfigFonte;
import daldanor.pdv.impressao.Impressao;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ImpressaoRetirada extends Impressao {

    protected Date abertura ;
    protected PdvValor pdvValor ;
    /**
     * Initialized before the constructor body runs, which lets the constructor fetch the print
     * device from it.
     */
    private PdvDaldanor pdvDaldanor = PdvDaldanor.get() ;
    protected String dataMovimento ;

    public ImpressaoRetirada() {
        dispositivoImpressao = pdvDaldanor.getDispositivoImpressao() ;
        daldanorImpressao = dispositivoImpressao.getDaldanorImpressao() ;
        qtdeCaracterFonte1 = daldanorImpressao.getCaracterFonte1() ;
        qtdeCaracterFonte2 = daldanorImpressao.getCaracterFonte2() ;
    }

    public void imprimir(PdvValor pdvValor) {
        this.pdvValor = pdvValor ;
        daldanorImpressao.iniciaImpressora();
        imprimeCabecalho( pdvValor.getPdv().getLoja() ) ;
        // imprimirRodaPe formats this date, so it has to be set before the footer; without a
        // financial date on the local PDV the current time is used.
        abertura = pdvDaldanor.getPdvLocal().getDataFinanceira() == null ? new Date() : pdvDaldanor.getPdvLocal().getDataFinanceira()  ;
        daldanorImpressao.imprimeSeparadorFonte2();
        String vAux = "CUPOM NAO FISCAL" ;
        daldanorImpressao.imprimeTexto(vAux, fonte1NegCentro);
        daldanorImpressao.imprimeSeparadorFonte2() ;
        imprimirCorpo();
        imprimirRodaPe();
        daldanorImpressao.avancaLinha();
        daldanorImpressao.avancaLinha();
        daldanorImpressao.ativaCorte();
        daldanorImpressao.avancaLinha();
        daldanorImpressao.imprimir() ;
    }

    protected void imprimirCorpo( ) {
        String auxSep = "----------" ;
        String valor = "" ;
        String vAux = StringUtil.concatenaEspacoString( pdvValor.getTipo().getDescricao().toUpperCase() , 20 , true) ;
        valor = Utl.formataMoeda( pdvValor.getValor() );
        // Pads with the space left on a font-2 line after label and amount, so the amount is
        // right-aligned; e.g. width 42, a 20-character label and "50,00" (5 characters) leave 17.
        vAux = StringUtil.concatenaEspacoString( vAux, qtdeCaracterFonte2-(valor.length() + vAux.length()) , true) + valor ;

        daldanorImpressao.imprimeTexto( vAux , fonte2NegEsquerda );
        daldanorImpressao.imprimeTexto( auxSep , fonte2NegDireita );

        // The total repeats the single amount, laid out against the font-1 width instead.
        vAux = StringUtil.concatenaEspacoString( "TOTAL R$", 0 , false) ;
        valor = Utl.formataMoeda( pdvValor.getValor() );
        vAux = StringUtil.concatenaEspacoString( vAux, qtdeCaracterFonte1-(valor.length() + vAux.length()) , true) + valor ;

        daldanorImpressao.imprimeTexto( vAux , fonte1NegDireita );
        daldanorImpressao.imprimeSeparadorFonte2();
    }
    protected void imprimirRodaPe( ) {

        daldanorImpressao.imprimeSeparadorFonte2();

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss") ;
        String dataAbertura = sdf.format(abertura);

        String vAux ;
        // Only 80 mm paper puts the date on the same line as the codes; other widths print it on a
        // separate "Data:" line. "%03d" pads the store code, so 12 prints as 012.
        if ( !daldanorImpressao.isImpressao80mm()  ){
            String vAux1 = "LJ: " + String.format("%03d", this.pdvValor.getPdv().getLoja().getCodigo()) + " CX: "
                    + this.pdvValor.getPdv().getCodigo() + " ECF: " + this.pdvValor.getPdv().getCodigo() ;
            daldanorImpressao.imprimeTexto(vAux1, ConfigFonte.fonte2NormalEsquerda());

            vAux1 = "Data: " + dataAbertura ;
            daldanorImpressao.imprimeTexto(vAux1, ConfigFonte.fonte2NormalEsquerda());

        } else {
            vAux = "LJ: " + String.format("%03d", this.pdvValor.getPdv().getLoja().getCodigo()) + " CX: "
                    + this.pdvValor.getPdv().getCodigo() + " ECF: " + this.pdvValor.getPdv().getCodigo() + " " + dataAbertura ;
            daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda() );
        }

        sdf = new SimpleDateFormat("HHmmss") ;
        // The time is turned into an Integer, which drops leading zeros: 00:30:00 becomes "003000"
        // and prints as 3000.
        vAux = "Abertura: " + Integer.valueOf( sdf.format(abertura) );
        daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());

        // Skipped entirely when no operator is active on the local PDV.
        if ( pdvDaldanor.getPdvLocal().getOperadorAtivo() != null ){
            vAux = "Operador: " + pdvDaldanor.getPdvLocal().getOperadorAtivo().getDescricaoCodigo() ;
            daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());
        }
        daldanorImpressao.imprimeSeparadorSecaoFonte2();
    }

}
