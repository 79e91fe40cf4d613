/*
 * Prints a receipt for a Vasilhame. imprimir initialises the printer and then prints the header,
 * the title, an item table of zero-padded code, short description and quantity, a barcode built
 * from the receipt id, and the footer, before cutting and sending.
 */
package daldanor.pdv.impressao.venda;

import daldanor.common.utils.StringUtil;
import daldanor.entidades.Vasilhame;
import daldanor.entidades.VasilhameItem;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.DaldanorImpressao;
import daldanor.pdv.impressao.ConfigFonte;
import daldanor.pdv.impressao.Impressao;

import java.text.NumberFormat;
import java.util.Locale;

public class ImpressaoVasilhame extends Impressao
{
    /**
     * Fixed to exactly two fraction digits in the constructor, so 3.5 formats as "3,50" in this
     * locale.
     */
    protected NumberFormat nf = NumberFormat.getInstance(new Locale("pt", "BR"));
    private PdvDaldanor pdvDaldanor;

    /**
     * Reads the device from PdvDaldanor at construction time, so a device changed later is not seen
     * by this instance.
     */
    public ImpressaoVasilhame() 
    {
        pdvDaldanor        = PdvDaldanor.get();
        dispositivoImpressao     = pdvDaldanor.getDispositivoImpressao();
        daldanorImpressao       = dispositivoImpressao.getDaldanorImpressao();
        qtdeCaracterFonte1 = daldanorImpressao.getCaracterFonte1();
        qtdeCaracterFonte2 = daldanorImpressao.getCaracterFonte2();
        
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
    }

    
    public void imprimir(Vasilhame vasilhame) 
    {
        daldanorImpressao.iniciaImpressora();
        
        imprimeCabecalho(pdvDaldanor.getPdv().getLoja());
        imprimeTitulo();
        imprimeCorpo(vasilhame);
        imprimeRodaPe(pdvDaldanor.getPdvLocal());
        daldanorImpressao.ativaCorte();
        daldanorImpressao.avancaLinha();
        daldanorImpressao.imprimir();
        
    }  
 
    private void imprimeCorpo(Vasilhame vasilhame) 
    {
        String vAux;
       
        vAux = "Código              Descrição              Qtde";
        daldanorImpressao.imprimeTexto(vAux, fonte1NegCentro);
        daldanorImpressao.imprimeSeparadorFonte2();
                
        for (VasilhameItem vasilhameItem : vasilhame.getItens())
        {
            // Left-pads the trimmed code with zeros to 13 characters by keeping the last 13 of
            // thirteen zeros plus the code: "123" becomes "0000000000123", and a code longer than
            // 13 loses its leading characters.
            vAux = ("0000000000000" + vasilhameItem.getMercadoria().getCodigo().trim()).substring(vasilhameItem.getMercadoria().getCodigo().trim().length()).trim();
            vAux += " " + vasilhameItem.getMercadoria().getDescricaoReduzida();
            // The count leaves room for the quantity and the space appended next: width 48, text
            // of 30 characters and quantity "2" give 48 - 30 - 1 - 2 = 15.
            vAux = StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte1-vAux.length()-String.valueOf(vasilhameItem.getQtde()).length()) - 2, true);
            vAux += " "+vasilhameItem.getQtde();

            daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte1NormalEsquerda());
        }
        daldanorImpressao.imprimeSeparadorFonte2();
        DaldanorImpressao.BarcodeTipo tpBarcode;
        // One device model gets barcode TIPOA; every other model gets TIPOC.
        switch (dispositivoImpressao.getPdvDispositivoImpressao())
        {
            case BEMATECHMP4200:
                tpBarcode = DaldanorImpressao.BarcodeTipo.TIPOA;
                break;
            default:
                tpBarcode = DaldanorImpressao.BarcodeTipo.TIPOC;
                break;
        }
        // Starting one character earlier than the code padding above keeps the last 14 characters,
        // so id 42 becomes "00000000000042".
        vAux = ("0000000000000" + String.valueOf(vasilhame.getId()).trim()).substring(String.valueOf(vasilhame.getId()).trim().length() - 1).trim();
        daldanorImpressao.imprimeCodigoBarra(vAux, DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.EMAIXO, tpBarcode,
                                               DaldanorImpressao.AlturaBarCode.TAMANHO2, DaldanorImpressao.LarguraBarCode.TAMANHO2);
        daldanorImpressao.avancaLinha();
        daldanorImpressao.imprimeSeparadorFonte2();
    }

    /**
     * Prints the inherited title first, then this receipt's own title and a separator.
     */
    @Override
    protected void imprimeTitulo() 
    {
        super.imprimeTitulo();
        String vAux;

        vAux = "Comprovante de Vasilhame";
        daldanorImpressao.imprimeTexto(vAux, fonte1NegCentro);
        daldanorImpressao.imprimeSeparadorFonte2();
    }
}
