package daldanor.daos;

import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.tuples.Tuple3;
import daldanor.common.tuples.Tuple4;
import daldanor.common.utils.DateUtils;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.Pdv;
import daldanor.entidades.PdvValor;
import daldanor.entidades.PdvValorTipo;
import daldanor.entidades.Usuario;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PdvValorDao extends GenericDaoParametros<PdvValor, Long> {

    protected PdvValorDao(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public DbType getDbType() {
        return DbType.MOVIMENTO;
    }

    /**
     * The last opening of the till, on the given day when a date is given.
     */
    public PdvValor getUltimaAbertura(Pdv pdv, Date data) {
        return getUltimaAbertura(pdv, data, null);
    }

    /**
     * The last opening of the till, on the given day when a date is given, by the given operator
     * when one is given.
     */
    public PdvValor getUltimaAbertura(Pdv pdv, Date data, Usuario operador) {
        return ultimo(pdv, PdvValorTipo.ABERTURA, data, operador);
    }

    public PdvValor getUltimaReducaoDia(Pdv pdv, Date data) {
        return ultimo(pdv, PdvValorTipo.REDUCAOZ, data, null);
    }

    private PdvValor ultimo(Pdv pdv, PdvValorTipo tipo, Date data, Usuario operador) {
        PdvValor ret = null;
        List<PdvValor> valores = operador != null
                ? listaParametros("pdvId = ? and tipo = ? and operadorId = ? order by id", pdv.getId(), tipo.getCodigo(), operador.getId())
                : listaParametros("pdvId = ? and tipo = ? order by id", pdv.getId(), tipo.getCodigo());
        for (PdvValor v : valores) {
            if (data == null || DateUtils.sameDateIgnoreTime(v.getDataHora(), data)) {
                ret = v;
            }
        }
        return ret;
    }

    /**
     * Cash movements of the fiscal day other than openings and reductions: kind, tender and value.
     */
    public List<Tuple3<String, String, Double>> resumoDiario(Date dataFiscal) {
        List<Tuple3<String, String, Double>> ret = new ArrayList<>();
        for (Tuple4<String, String, Double, Finalizadora> t : resumo(DateUtils.trunc(dataFiscal), null, null)) {
            ret.add(new Tuple3<>(t.a, t.b, t.c));
        }
        return ret;
    }

    /**
     * Cash movements of the till and operator from the given moment to the end of its day, summed by kind and tender.
     */
    public List<Tuple4<String, String, Double, Finalizadora>> resumoDiarioComfinalizadora(Date data, Pdv pdv, Usuario operador) {
        return resumo(data, pdv, operador);
    }

    private List<Tuple4<String, String, Double, Finalizadora>> resumo(Date data, Pdv pdv, Usuario operador) {
        Map<String, Tuple4<String, String, Double, Finalizadora>> soma = new java.util.LinkedHashMap<>();
        List<Object> valores = new ArrayList<>();
        StringBuilder filtro = new StringBuilder("tipo not in (?, ?, ?)");
        valores.add(PdvValorTipo.ABERTURA.getCodigo());
        valores.add(PdvValorTipo.FECHAMENTOOPERADOR.getCodigo());
        valores.add(PdvValorTipo.REDUCAOZ.getCodigo());
        if (pdv != null) {
            filtro.append(" and pdvId = ?");
            valores.add(pdv.getId());
        }
        if (operador != null) {
            filtro.append(" and operadorId = ?");
            valores.add(operador.getId());
        }
        for (PdvValor v : listaParametros(filtro + " order by id", valores.toArray())) {
            // from the opening on, as the balance, to the end of that day, as the sales summary
            if (data != null && v.getDataHora() != null && (v.getDataHora().before(data) || v.getDataHora().after(DateUtils.lastTimeDay(data)))) {
                continue;
            }
            Finalizadora f = v.getFinalizadora();
            String chave = v.getTipo().getCodigo() + "|" + v.getFinalizadoraId();
            Tuple4<String, String, Double, Finalizadora> t = soma.get(chave);
            double valor = (t == null ? 0 : t.c) + v.getValor();
            soma.put(chave, new Tuple4<>(v.getTipo().getDescricao(), f != null ? f.getDescricao() : "", valor, f));
        }
        return new ArrayList<>(soma.values());
    }
}
