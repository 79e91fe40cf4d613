/*
 * Card brands with persisted numeric codes, each tagged with a TipoServicoBandeira. Besides
 * single-code lookup, the enum converts between a comma-separated code string and a list of
 * brands. This lets a brand list be stored as one text value and read back with fromCodigos.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public enum TipoBandeira implements EnumPersistente {
    /**
     * Codes are not contiguous (1, 2, 3, 5, 6, 8, 9, 11, 21, 26, 29, 32), so lookups go by codigo
     * and never by ordinal.
     */
    VISA				( 1, "Visa", 		TipoServicoBandeira.CREDITO),
    MASTERCARD			( 2, "Mastercard", 	TipoServicoBandeira.CREDITO),
    AMEX				( 3, "Amex", 		TipoServicoBandeira.CREDITO),
    DINERS				( 5, "Diners", 	    TipoServicoBandeira.CREDITO),
    SOLLO				( 6, "Sollo", 		TipoServicoBandeira.CREDITO),
    REDESHOP			( 8, "Redeshop", 	TipoServicoBandeira.CREDITO),
    GOOD_CARD           ( 9, "Good Card", 	TipoServicoBandeira.CREDITO),
    USECRED             (11, "Usecred", 	TipoServicoBandeira.CREDITO),
    ELECTRON      		(21, "Electron", 	TipoServicoBandeira.CREDITO),
    POLICARD			(26, "Policard",    TipoServicoBandeira.CREDITO),
    CARTAO_ENXUTO   	(29, "Cartão Enxuto", TipoServicoBandeira.CREDITO),
    SOROCRED			(32, "Sorocred", 	TipoServicoBandeira.CREDITO)
    ;

    private int codigo;
    private String descricao;
    private TipoServicoBandeira tipoServicoBandeira;

    private TipoBandeira( int codigo, String descricao, TipoServicoBandeira tipoServicoBandeira) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.tipoServicoBandeira = tipoServicoBandeira;
    }

    @Override
    public int getCodigo(){
        return this.codigo;
    }

    @Override
    public String getDescricao() {
        return this.descricao;
    }

    public TipoServicoBandeira getTipoServicoBandeira() {
        return tipoServicoBandeira;
    }

    /**
     * Returns null for any code in a gap, such as 4 or 10.
     */
    public static TipoBandeira fromCodigo(int codigo){
        for(TipoBandeira e : values() ) {
            if(e.getCodigo() == codigo){
                return e;
            }
        }
        return null;
    }

    /**
     * A null or empty input yields an empty list. Segments are parsed with Integer.parseInt, so
     * "1, 3" throws NumberFormatException on " 3". Unknown codes are kept as null entries, so
     * "1,4" yields [VISA, null].
     */
    public static List<TipoBandeira> fromCodigos(String codigos){
        if(StringUtil.nullOrEmpty(codigos)){
            return new ArrayList<TipoBandeira>(0);
        }
        String[] cdgs = codigos.split("\\,");
        List<TipoBandeira> ret = new ArrayList<>(cdgs.length);
        for(String cdg : cdgs){
            int codigo = Integer.parseInt(cdg);
            ret.add(fromCodigo(codigo));
        }
        return ret;
    }

    /**
     * A null or empty list returns null rather than "". A comma is written only between items, so
     * [VISA, AMEX] gives "1,3". A null element throws when getCodigo is called on it.
     */
    public static String codigosFromList(List<TipoBandeira> list){
        if(Utils.nullOrEmpty(list))
            return null;
        StringBuilder sb = new StringBuilder();
        for(TipoBandeira e : list ){
            if( sb.length() > 0 )
                sb.append(',');
            sb.append(e.getCodigo());
        }
        return sb.toString();
    }
}
