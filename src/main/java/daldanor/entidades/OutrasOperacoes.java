/*
 * Non-sale operation that totals its items and payments. The Pdv and operator are lazy
 * id-plus-cache links. Items and tenders are transient lists filled once from their DAOs on first
 * access, or set to a fresh empty list while the entity has no id. The money getters chain:
 * getValorBruto sums items, getValorLiquido applies discount and surcharge, getValorPago sums
 * non-cancelled tenders, and getValorRestante and getValorTroco derive from those; each result
 * passes through MathUtil.round2.
 */
package daldanor.entidades;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.OutrasOperacoesItemDao;
import daldanor.daos.PdvDao;
import daldanor.daos.UsuarioDao;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Operation other than a sale (bill payment, receipts, gas, ...), with its items and tenders (movement).
 */
public class OutrasOperacoes extends Entity<Long> implements Finalizacao {

    private static final long serialVersionUID = 1L;

    private int pdvId;
    private transient Pdv pdv;
    private int operadorId;
    private transient Usuario operador;
    private OutrasOperacoesTipo tipo;
    private OutrasOperacoesSituacao situacao;
    private Date dataHora;
    private int coo;
    private int cooCancelado;
    private String cpfCnpj;
    private String nome;
    private String cliente;
    private double desconto;
    private double acrescimo;
    /**
     * Transient cache where null means not loaded yet, so setItens(null) forces a reload on the
     * next getItens.
     */
    private transient List<OutrasOperacoesItem> itens;
    /**
     * Same load-once rule as itens, applied to the tenders.
     */
    private transient List<FinalizadoraValor> finalizadoras;

    public int getPdvId() {
        return pdvId;
    }

    public void setPdvId(int pdvId) {
        this.pdvId = pdvId;
    }

    public Pdv getPdv() {
        if (pdvId > 0 && (pdv == null || pdv.getId() == null || pdvId != pdv.getId())) {
            pdv = Dao.getDao(PdvDao.class).find(pdvId);
        }
        return pdv;
    }

    public void setPdv(Pdv pdv) {
        this.pdv = pdv;
        this.pdvId = pdv != null && pdv.getId() != null ? pdv.getId() : 0;
    }

    public int getOperadorId() {
        return operadorId;
    }

    public void setOperadorId(int operadorId) {
        this.operadorId = operadorId;
    }

    public Usuario getOperador() {
        // Same reload rule as getPdv: a positive id with a cache that is null, unsaved or for
        // another user.
        if (operadorId > 0 && (operador == null || operador.getId() == null || operadorId != operador.getId())) {
            operador = Dao.getDao(UsuarioDao.class).find(operadorId);
        }
        return operador;
    }

    public void setOperador(Usuario operador) {
        this.operador = operador;
        this.operadorId = operador != null && operador.getId() != null ? operador.getId() : 0;
    }

    public OutrasOperacoesTipo getTipo() {
        return tipo;
    }

    public void setTipo(OutrasOperacoesTipo tipo) {
        this.tipo = tipo;
    }

    public OutrasOperacoesSituacao getSituacao() {
        return situacao;
    }

    public void setSituacao(OutrasOperacoesSituacao situacao) {
        this.situacao = situacao;
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
    }

    public int getCoo() {
        return coo;
    }

    public void setCoo(int coo) {
        this.coo = coo;
    }

    public int getCooCancelado() {
        return cooCancelado;
    }

    public void setCooCancelado(int cooCancelado) {
        this.cooCancelado = cooCancelado;
    }

    public String getCpfCnpj() {
        return cpfCnpj;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public void setItens(List<OutrasOperacoesItem> itens) {
        this.itens = itens;
    }

    public void setFinalizadoras(List<FinalizadoraValor> finalizadoras) {
        this.finalizadoras = finalizadoras;
    }

    /**
     * Decodes a document written by OutrasOperacoesItem.setObject into an object of its class.
     */
    @SuppressWarnings("unchecked")
    public <T> T carregaClazzDecode(String documento) {
        // Null or empty input yields null. A document that is not a JSON object, or that lacks
        // clazz, throws before the class lookup. A clazz naming no loadable class becomes an
        // ApplicationException.
        if (StringUtil.nullOrEmpty(documento)) {
            return null;
        }
        JsonObject json = JsonParser.parseString(documento).getAsJsonObject();
        try {
            Class<?> clazz = Class.forName(json.get("clazz").getAsString());
            // Deserializes the whole object, clazz member included, into the named class using the
            // DaldanorGson instance.
            return (T) DaldanorGson.getGson().fromJson(json, clazz);
        } catch (ClassNotFoundException e) {
            throw new ApplicationException(e);
        }
    }

    public List<OutrasOperacoesItem> getItens() {
        if (itens == null) {
            // An unsaved operation gets an empty list that stays cached, so items stored after the
            // id is assigned are not reread unless the list is reset.
            itens = getId() == null ? new ArrayList<>() : Dao.getDaoMov(OutrasOperacoesItemDao.class).listaPorOperacao(getId());
        }
        return itens;
    }

    public List<FinalizadoraValor> getFinalizadoras() {
        if (finalizadoras == null) {
            // Tenders come from the movement DAO, ordered by id.
            finalizadoras = getId() == null ? new ArrayList<>() : Dao.getDaoMov(FinalizadoraValorDao.class).list("outrasOperacoesId = " + getId() + " order by id");
        }
        return finalizadoras;
    }

    public double getDesconto() {
        return desconto;
    }

    public void setDesconto(Double desconto) {
        // The boxed input passes through Utils.ubx before it is stored in the primitive field.
        this.desconto = Utils.ubx(desconto);
    }

    public double getAcrescimo() {
        return acrescimo;
    }

    public void setAcrescimo(Double acrescimo) {
        this.acrescimo = Utils.ubx(acrescimo);
    }

    public double getTodosDescontos() {
        // Returns the discount alone; the surcharge is not netted in.
        return desconto;
    }

    public boolean temContravale() {
        for (FinalizadoraValor fv : getFinalizadoras()) {
            // Ignores cancelled tenders and tenders with no Finalizadora.
            if (!fv.isCancelado() && fv.getFinalizadora() != null && fv.getFinalizadora().getTipo() == FinalizadoraTipo.CONTRAVALE) {
                return true;
            }
        }
        return false;
    }

    public double getValorBruto() {
        double total = 0;
        for (OutrasOperacoesItem item : getItens()) {
            // Item values are summed raw and rounded once at the end.
            total += item.getValor();
        }
        return MathUtil.round2(total);
    }

    public double getValorLiquido() {
        // Example: items of 10.00 and 5.50 with a discount of 1.00 and a surcharge of 0.50 give
        // 15.50 - 1.00 + 0.50 = 15.00.
        return MathUtil.round2(getValorBruto() - desconto + acrescimo);
    }

    public double getValorPago() {
        double total = 0;
        for (FinalizadoraValor fv : getFinalizadoras()) {
            if (!fv.isCancelado()) {
                // Cancelled tenders do not count toward the amount paid.
                total += fv.getValor();
            }
        }
        return MathUtil.round2(total);
    }

    public double getValorRestante() {
        // A positive result means money is still owed; a negative one means overpayment. With
        // 15.00 due and 20.00 paid, this is -5.00.
        return MathUtil.round2(getValorLiquido() - getValorPago());
    }

    public double getValorTroco() {
        double restante = getValorRestante();
        // Change is the overpayment: a remaining -5.00 gives 5.00, while any amount still owed
        // gives 0.
        return restante < 0 ? -restante : 0;
    }

    public boolean temFinalizadoraAbreGaveta() {
        for (FinalizadoraValor fv : getFinalizadoras()) {
            if (!fv.isCancelado() && fv.getFinalizadora() != null && fv.getFinalizadora().isAbreGaveta()) {
                return true;
            }
        }
        return false;
    }

    public boolean temFinalizadoraCartaoTef() {
        // Delegates to temPagtoTEF, so both methods always answer alike.
        return temPagtoTEF();
    }

    public boolean temPagtoTEF() {
        for (FinalizadoraValor fv : getFinalizadoras()) {
            // Counts only non-cancelled tenders whose Finalizadora is present and uses TEF.
            if (!fv.isCancelado() && fv.getFinalizadora() != null && fv.getFinalizadora().isUtilizaTEF()) {
                return true;
            }
        }
        return false;
    }
}
