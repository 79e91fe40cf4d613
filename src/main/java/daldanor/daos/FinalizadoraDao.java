/*
 * Tender queries keyed by codigo. Each query is built as a parameterised filter, and results are
 * sorted by codigo.
 */
package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraTipo;

import java.util.ArrayList;
import java.util.List;

public class FinalizadoraDao extends GenericDaoParametros<Finalizadora, Integer> {

    protected FinalizadoraDao(DaoManager daoManager) {
        super(daoManager);
        this.keyName = "codigo";
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }

    public Finalizadora buscaFinalizDinheiro() {
        // Returns the cash tender with the lowest codigo, or null when there is none.
        return primeiroParametros("tipo = ? order by codigo", FinalizadoraTipo.DINHEIRO.getCodigo());
    }

    /**
     * Tenders offered in sales.
     */
    public List<Finalizadora> listaFinalizadorasVenda() {
        // The true flag is bound through GenericDaoParametros, which maps a Boolean to the
        // paramTrue or paramFalse value of the generic DAO.
        return listaParametros("liberadaEmOperacoesVenda = ? order by codigo", true);
    }

    /**
     * Tenders offered in receipts, limited to the given kinds when any are given.
     */
    public List<Finalizadora> listaFinalizadorasRec(FinalizadoraTipo[] tipos) {
        // Adds one ? per kind and its code in the same order. Two kinds give
        // "liberadaEmOperacoesRec = ? and tipo in (?,?)" bound to true, code1 and code2. Null or
        // empty tipos leaves the kind unfiltered.
        List<Object> valores = new ArrayList<>();
        StringBuilder filtro = new StringBuilder("liberadaEmOperacoesRec = ?");
        valores.add(true);
        if (tipos != null && tipos.length > 0) {
            filtro.append(" and tipo in (");
            for (int i = 0; i < tipos.length; i++) {
                filtro.append(i > 0 ? ",?" : "?");
                valores.add(tipos[i].getCodigo());
            }
            filtro.append(")");
        }
        return listaParametros(filtro + " order by codigo", valores.toArray());
    }
}
