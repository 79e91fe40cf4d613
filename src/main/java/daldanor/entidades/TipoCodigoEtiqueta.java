/*
 * Barcode symbologies. Each has a persisted code from 1 to 27, a parameter token and a display
 * name. retornaPorCodigo resolves a single code. listaPorCodigos parses a comma-separated code
 * string, keeping only the recognised codes, so a stored selection can be rebuilt as a list.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;
import daldanor.common.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public enum TipoCodigoEtiqueta implements EnumPersistente {

    AZTEC       (1, "AZTEC", "Aztec Code"),
    C11         (2, "C11", "Code 11"),
    C128        (3, "C128", "Code 128"),
    C39         (4, "C39", "Code 39"),
    C93         (5, "C93", "Code 93"),
    CODABAR     (6, "Codabar", "Codabar"),
    CODEBLOCK_F (7, "CODEBLOCK F", "Codablock F"),
    DATA_MATRIX (8, "DATA MATRIX", "DataMatrix"),
    EAN_13      (9, "EAN-13", "EAN 13"),
    EAN_8       (10, "EAN-8", "EAN 8"),
    GS1_DATABAR (11, "GS1 DATABAR", "GS1 DataBar"),
    HAXIN       (12, "HAXIN", "Han Xin Code"),
    HK25        (13, "HK25", "Hong Kong 2 of 5"),
    INTERLEAVED_25 (14, "125", "Interleaved 2 of 5"),
    MATRIX_25      (15, "MATRIX 25", "Data Matrix 2 of 5"),
    MAXICODE    (16, "MAXICODE", "MaxiCode"),
    MICROPDF    (17, "MICROPDF", "MicroPDF"),
    MSI         (18, "MSI", "MSI"),
    NEC25       (19, "NEC25", "Nec 2 of 5"),
    PDF417      (20, "PDF417", "PDF417"),
    POSTAL      (21, "POSTAL", "Postal"),
    QR_CODE     (22, "QR CODE", "QR code"),
    STRAIGHT_25 (23, "STRAIGHT 25", "Straight 2 of 5"),
    TELEPEN     (24, "TELEPEN", "Telepen"),
    TRIOPTIC    (25, "TRIOPTIC", "Tri-Optic"),
    UPC_A       (26, "UPC-A", "UPC A"),
    UPC_E       (27, "UPC-E", "UPC B")
    ;


    private final int codigo;
    /**
     * A token that is separate from both name() and descricao; in some entries it differs from the
     * constant name (INTERLEAVED_25 uses "125"). Read it through getParametro rather than deriving
     * it.
     */
    private final String parametro;
    private final String descricao;

    TipoCodigoEtiqueta(int codigo, String parametro, String descricao){
        this.codigo = codigo;
        this.parametro = parametro;
        this.descricao = descricao;
    }
    @Override
    public int getCodigo() {
        return codigo;
    }

    public String getParametro() {
        return parametro;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    /**
     * Codes run contiguously from 1 to 27; anything outside that range returns null.
     */
    public static TipoCodigoEtiqueta retornaPorCodigo(int codigo) {
        for(TipoCodigoEtiqueta tipo : values()) {
            if(tipo.getCodigo() == codigo)
                return tipo;
        }
        return null;
    }

    /**
     * Unlike TipoBandeira.fromCodigos, unknown codes are dropped rather than added as null, so
     * "3,99,22" gives [C128, QR_CODE]. A null or empty input returns an empty list. A segment that
     * is not purely digits, such as " 22" or the empty one in "3,,22", makes Integer.parseInt
     * throw NumberFormatException.
     */
    public static List<TipoCodigoEtiqueta> listaPorCodigos(String codigos) {
        List<TipoCodigoEtiqueta> ret = new ArrayList<>();
        if(StringUtil.nullOrEmpty(codigos))
            return ret;
        for(String codigo : codigos.split(",")) {
            Integer cod = Integer.parseInt(codigo);
            TipoCodigoEtiqueta tipo = retornaPorCodigo(cod);
            if(tipo != null)
                ret.add(tipo);
        }
        return ret;
    }

}
