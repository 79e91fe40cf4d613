/*
 * Prints the SAT electronic coupon footer: the access key as text, a barcode, a QR code, and
 * beside the QR code the consumer, SAT serial and emission time, with the layout adapted to each
 * printer model. imprimeQrCode first prints a canceled-coupon block, only for canceled sales, then
 * a block for the SAT record that matches the sale's current situation. Each block prints the key
 * and barcode, calls defineModoPagina, defines an area, prints the QR code text built by getQrCode
 * and then the text from imprimeTextoVenda, and ends with retornaModoImpressao. The overrides at
 * the end return the QR code heights and sizes for each model.
 */
package daldanor.pdv.impressao.epson;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.FormattersUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.entidades.PdvDispositivoImpressao;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.impressao.DaldanorImpressao;
import daldanor.pdv.impressao.ConfigFonte;
import daldanor.pdv.impressao.venda.ImpressaoCupom;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImpressaoCupomSatImpl extends ImpressaoCupom {

    @Override
    protected void imprimeQrCode() {
        // The canceled block comes first, so a canceled sale shows the canceled coupon's data
        // before the block for its current situation.
        imprimeQrCodeVendaCancelada();
        imprimeQrCodeVenda();
    }

    private void imprimeQrCodeVenda() {
        VendaSATNFCe vendaSATNFCe = new VendaSATNFCe();
        // Looks up the SAT record for the sale's current situation; the result may be null.
        vendaSATNFCe = venda.getVendaSATNFCe(venda.getSituacao());
        // With no record or an empty key nothing at all is printed, not even the QR code or the
        // text.
        if (vendaSATNFCe == null || StringUtil.nullOrEmpty(vendaSATNFCe.getChaveCFe())) {
            return;
        }
        // The key from replaceChaveCFe is used for the text lines and the barcode, while getQrCode
        // builds its text from the raw getChaveCFe value.
        String chave = replaceChaveCFe(vendaSATNFCe.getChaveCFe());
        String chaveFormatada = FormattersUtils.getChaveAcessoMask(chave);
        
        // If the masked key fits in qtdeCaracterFonte2 characters it goes on one line; otherwise
        // it is split over two lines below.
        if(qtdeCaracterFonte2 >= chaveFormatada.length()){
            daldanorImpressao.imprimeTexto(chaveFormatada);
        }else{
            // Groups of four: the first line holds characters 0 to 19 in five groups and the
            // second holds 20 to 43 in six groups, so the key must have at least 44 characters or
            // substring throws.
            String chaveParcial = chave.substring(0, 4) + " " + chave.substring(4, 8) + " " + chave.substring(8, 12) + " " + chave.substring(12, 16) + " " + chave.substring(16, 20);
            daldanorImpressao.imprimeTexto(chaveParcial);
            chaveParcial = chave.substring(20, 24) + " " + chave.substring(24, 28) + " " + chave.substring(28, 32) + " " + chave.substring(32, 36) + " " + chave.substring(36, 40) + " " + chave.substring(40, 44);
            daldanorImpressao.imprimeTexto(chaveParcial);
        }
        
        String qrCode = getQrCode(vendaSATNFCe);
        // The barcode is printed before page mode is entered, so it flows in the normal print
        // stream.
        imprimeBarcode(chave);
        defineModoPagina();
        // The QR area starts at x 8, y 8 with width 385, and its height comes from the QR text.
        defineAreaImpressao(8, 8, 385, getAlturaCalculadaAreaQrCode(qrCode));
        // The QR module size is chosen from the length of the QR text.
        daldanorImpressao.imprimeQRCode(qrCode, DaldanorImpressao.Alinhamento.CENTRO, getTamanhoQrCodeModoPagina(qrCode.length()));
        switch (dispositivoImpressao.getPdvDispositivoImpressao()) {
            case POSTECH_POSK210A:
                // Only POSTECH_POSK210A gets an extra line feed after the QR code.
                daldanorImpressao.avancaLinha();
                break;
            default:
                break;
        }

        // The text is printed while page mode is still active, so it can sit beside the QR code
        // before retornaModoImpressao is called.
        imprimeTextoVenda(vendaSATNFCe);
        retornaModoImpressao();
    }

    private void imprimeTextoVenda(VendaSATNFCe vendaSATNFCe) {
        PdvDispositivoImpressao dispImp = dispositivoImpressao.getPdvDispositivoImpressao();
        // GENERIC and GPRINTER define no new area, so their text goes into the area set for the QR
        // code.
        switch (dispImp) {
            case GENERIC:
            case GPRINTER:
                break;
            default:
                String qrCode = getQrCode(vendaSATNFCe);
                int alturaCalculadaAreaQrCode = getAlturaCalculadaAreaQrCode(qrCode);
                // Left margin is 250 for Bematech models and EPSONTMT88, 300 for the rest; the
                // area is 500 wide from y 20 and as tall as the QR area.
                int margemEsquerda = dispositivoImpressao.isModeloBematech() || dispImp == PdvDispositivoImpressao.EPSONTMT88 ? 250 : 300;
                defineAreaImpressao(margemEsquerda, 20, 500, alturaCalculadaAreaQrCode);
        }

        ConfigFonte cfgFonte;

        // SWEDASI300SIX prints centered after a line feed; every other model prints right-aligned.
        if (dispImp == PdvDispositivoImpressao.SWEDASI300SIX) {
            cfgFonte = ConfigFonte.fonte2NormalCentro();
            daldanorImpressao.avancaLinha();
        } else {
            cfgFonte = ConfigFonte.fonte2NormalDireita();
        }

        String vAux = "";

        // Consumer lines appear only for closed sales with a non-empty CPF/CNPJ, and the name is
        // printed only when that document is present.
        if (venda.getSituacao().equivalente(VendaSituacao.FECHADA)) {
            vAux += StringUtil.nullOrEmpty(venda.getCpfCnpj()) ? "" : venda.getCpfCnpj();
            if (!StringUtil.nullOrEmpty(vAux)) {
                vAux = FormattersUtils.getCpfCnpjfMask(vAux);
                daldanorImpressao.imprimeTexto("Consumidor: " + vAux, cfgFonte);

                if (!StringUtil.nullOrEmpty(venda.getNome())) {
                    daldanorImpressao.imprimeTexto(venda.getNome(), cfgFonte);
                }
            }
        }

        // Zero-pads the serial to nine digits and splits it into groups of three, e.g. 12345
        // becomes "000012345" and prints as "000 012 345".
        vAux = String.format("%09d", vendaSATNFCe.getnSerieSat());
        String nSerie = "Nº Série SAT " + vAux.substring(0, 3) + " " + vAux.substring(3, 6) + " " + vAux.substring(6, 9);
        daldanorImpressao.imprimeTexto(nSerie, cfgFonte);

        daldanorImpressao.imprimeTexto(DateUtils.dateTimeCompleteToStr(vendaSATNFCe.getDataHoraEmissaoCFe()), cfgFonte);
        daldanorImpressao.avancaLinha();

        // The app notice is only for closed sales, broken into lines that fit the paper width and
        // the model.
        if (venda.getSituacao().equals(VendaSituacao.FECHADA)) {
            if (!daldanorImpressao.isImpressao80mm()) {
                daldanorImpressao.imprimeTexto("Consulte o QR Code pelo Aplicativo 'De");
                daldanorImpressao.imprimeTexto("olho na nota',disponível na AppleStore");
                daldanorImpressao.imprimeTexto(" e Play Store(Android)");
            } else {
                switch (dispImp) {
                    case POSTECH_POSK210A:
                    case SWEDASI300SIX:
                        daldanorImpressao.imprimeTexto("Consulte o QR Code pelo APP 'De olho na nota',");
                        daldanorImpressao.imprimeTexto("disponível na AppleStore e Play Store(Android)");
                        break;

                    case BEMATECHMP4200:
                    case BEMATECHMP4200HS:
                        daldanorImpressao.imprimeTexto("Consulte o QR Code pelo APP ");
                        daldanorImpressao.imprimeTexto("'De olho na nota', disponível na ");
                        daldanorImpressao.imprimeTexto("AppleStore e Play Store(Android)");
                        break;

                    default:
                        daldanorImpressao.imprimeTexto("Consulte o QR Code pelo");
                        daldanorImpressao.imprimeTexto("APP 'De olho na nota',");
                        daldanorImpressao.imprimeTexto("disponível na AppleStore");
                        daldanorImpressao.imprimeTexto("e Play Store(Android)");
                        break;
                }
            }
        }
    }

    private void imprimeQrCodeVendaCancelada() {
        // Prints nothing unless the sale is canceled.
        if (!venda.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
            return;
        }

        VendaSATNFCe vendaSATNFCe = new VendaSATNFCe();

        // Takes the first closed SAT record, the one that holds the canceled coupon's key and
        // total.
        for (VendaSATNFCe sat : venda.getSatNFCe()) {
            if (sat.getSituacao().equivalente(VendaSituacao.FECHADA)) {
                vendaSATNFCe = sat;
                break;
            }
        }

        // The header and total use fonte2NegEsquerda; the key lines use the default font.
        daldanorImpressao.imprimeTexto("DADOS DO CUPOM FISCAL ELETRÔNICO CANCELADO", fonte2NegEsquerda);

        daldanorImpressao.imprimeTexto("TOTAL " + MathUtil.formataValorMonetario(vendaSATNFCe.getValorEmitidoCFe()), fonte2NegEsquerda);
        String chave = replaceChaveCFe(vendaSATNFCe.getChaveCFe());
        String chaveFormatada = FormattersUtils.getChaveAcessoMask(chave);
        
        if(qtdeCaracterFonte2 >= chaveFormatada.length()){
            daldanorImpressao.imprimeTexto(chaveFormatada);
        }else{
            String chaveParcial = chave.substring(0, 4) + " " + chave.substring(4, 8) + " " + chave.substring(8, 12) + " " + chave.substring(12, 16) + " " + chave.substring(16, 20);
            daldanorImpressao.imprimeTexto(chaveParcial);
            chaveParcial = chave.substring(20, 24) + " " + chave.substring(24, 28) + " " + chave.substring(28, 32) + " " + chave.substring(32, 36) + " " + chave.substring(36, 40) + " " + chave.substring(40, 44);
            daldanorImpressao.imprimeTexto(chaveParcial);
        }
        // From here the steps match imprimeQrCodeVenda, using the closed record instead of the
        // current one.
        String qrCode = getQrCode(vendaSATNFCe);
        imprimeBarcode(chave);
        defineModoPagina();
        defineAreaImpressao(8, 8, 385, getAlturaCalculadaAreaQrCode(qrCode));
        daldanorImpressao.imprimeQRCode(qrCode, DaldanorImpressao.Alinhamento.CENTRO, getTamanhoQrCodeModoPagina(qrCode.length()));
        switch (dispositivoImpressao.getPdvDispositivoImpressao()) {
            case POSTECH_POSK210A:
                daldanorImpressao.avancaLinha();
                break;
            default:
                break;
        }

        imprimeTextoVenda(vendaSATNFCe);
        retornaModoImpressao();
    }

    private void imprimeBarcode(String chave) {
        // The barcode settings depend on the model: BEMATECHMP4200 uses TIPOA, the rest use TIPOC,
        // and only SWEDASI300SIX and EPSONTMT88 set height and width.
        switch (dispositivoImpressao.getPdvDispositivoImpressao()) {
            case POSTECH_POSK210A:
                daldanorImpressao.imprimeCodigoBarra(chave, DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOC);
                daldanorImpressao.avancaLinha();
                break;

            case SWEDASI300SIX:
                daldanorImpressao.imprimeCodigoBarra(chave, DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOC, DaldanorImpressao.AlturaBarCode.TAMANHO3, DaldanorImpressao.LarguraBarCode.TAMANHO1);
                break;

            case BEMATECHMP4200:
                daldanorImpressao.imprimeCodigoBarra(chave, DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOA);
                break;

            case EPSONTMT88:
                // EPSONTMT88 splits the 44-character key into two 22-character barcodes with a
                // line feed between them.
                daldanorImpressao.imprimeCodigoBarra(chave.substring(0, 22), DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOC, DaldanorImpressao.AlturaBarCode.TAMANHO1, DaldanorImpressao.LarguraBarCode.TAMANHO2);
                daldanorImpressao.avancaLinha();
                daldanorImpressao.imprimeCodigoBarra(chave.substring(22, 44), DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOC, DaldanorImpressao.AlturaBarCode.TAMANHO1, DaldanorImpressao.LarguraBarCode.TAMANHO2);
                break;

            default:
                daldanorImpressao.imprimeCodigoBarra(chave, DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOC);
                break;
        }
    }

    private String getQrCode(VendaSATNFCe vendaSATNFCe) {
        Date dataHoraEmissaoCfe = vendaSATNFCe.getDataHoraEmissaoCFe();
        String qrCode = "";
        try {
            // Fields are joined by "|": key, date and time run together as yyyyMMddHHmmss, value,
            // CPF/CNPJ, and the signature decoded as UTF-8. The value always uses a dot, so 12.5
            // becomes "12.50" even where DecimalFormat writes "12,50".
            qrCode = vendaSATNFCe.getChaveCFe() + "|"
                    + new SimpleDateFormat("yyyyMMdd").format(dataHoraEmissaoCfe)
                    + new SimpleDateFormat("HHmmss").format(dataHoraEmissaoCfe)
                    + "|" + new DecimalFormat("0.00").format(vendaSATNFCe.getValorEmitidoCFe()).replace(",", ".") + "|"
                    + vendaSATNFCe.getCpfCNPJEmitidoCFe() + "|"
                    + new String(vendaSATNFCe.getAssinaturaQRCODECFe(), "UTF-8");
        } catch (Exception e) {
            // Any failure, such as a null date or signature, is logged and the initial empty
            // string is returned.
            DaldanorLogger.error("Erro na geração do QRCode", e);
        }

        return qrCode;
    }

    @Override
    protected int getAlturaMinimaQRCodeBematech4200HS() {
        // Minimum QR height for the Bematech 4200HS on this coupon.
        return 450;
    }

    @Override
    protected DaldanorImpressao.TamanhoQRCode[] getTamanhosQRCodeBematech4200HS() {
        // Sizes go from TAMANHO3 down to TAMANHO1.
        return new DaldanorImpressao.TamanhoQRCode[]{DaldanorImpressao.TamanhoQRCode.TAMANHO3, DaldanorImpressao.TamanhoQRCode.TAMANHO2, DaldanorImpressao.TamanhoQRCode.TAMANHO1};
    }

    @Override
    protected int getAlturaMinimaInfoQRCode() {
        // Minimum height for the QR info area: 360 for BEMATECHMP4200, 230 for EPSONTMP80 and 420
        // for any other model.
        switch (dispositivoImpressao.getPdvDispositivoImpressao()) {
            case BEMATECHMP4200:
                return 360;

            case EPSONTMP80:
                return 230;

            default:
                return 420;
        }
    }
}
