/*
 * Order brought to the till with its items, status, customer document, optional discount and
 * surcharge, and net value. The operator is resolved lazily from operadorId, while the item list
 * is held directly and is neither transient nor loaded by a getter.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.UsuarioDao;

import java.util.List;

/**
 * Order fetched from the server (pedido / comanda) to be sold at the till.
 */
public class Pedido extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private long codigoAuxiliar;
    private long referenciaId;
    private PedidoSituacao situacao;
    private String cpfCnpj;
    private int operadorId;
    private transient Usuario operador;
    /**
     * Boxed, so null can mean no discount or surcharge was given, as distinct from 0.0; callers
     * unboxing it must check for null first.
     */
    private Double desconto;
    private Double acrescimo;
    /**
     * Primitive, so it defaults to 0.0 and has no null state, unlike desconto and acrescimo.
     */
    private double valorLiquido;
    /**
     * Whatever list is set is returned unchanged, and it is null until set.
     */
    private List<PedidoItem> itens;

    public long getCodigoAuxiliar() {
        return codigoAuxiliar;
    }

    public void setCodigoAuxiliar(long codigoAuxiliar) {
        this.codigoAuxiliar = codigoAuxiliar;
    }

    public long getReferenciaId() {
        return referenciaId;
    }

    public void setReferenciaId(long referenciaId) {
        this.referenciaId = referenciaId;
    }

    public PedidoSituacao getSituacao() {
        return situacao;
    }

    public void setSituacao(PedidoSituacao situacao) {
        this.situacao = situacao;
    }

    public String getCpfCnpj() {
        return cpfCnpj;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public int getOperadorId() {
        return operadorId;
    }

    public void setOperadorId(int operadorId) {
        this.operadorId = operadorId;
    }

    /**
     * Queries UsuarioDao only when operadorId is positive and the cache is empty, has no id, or
     * holds another id. For example, after setOperadorId(9) over a cached user 5, it fetches user
     * 9.
     */
    public Usuario getOperador() {
        if (operadorId > 0 && (operador == null || operador.getId() == null || operadorId != operador.getId())) {
            operador = Dao.getDao(UsuarioDao.class).find(operadorId);
        }
        return operador;
    }

    public void setOperador(Usuario operador) {
        this.operador = operador;
        this.operadorId = operador != null && operador.getId() != null ? operador.getId() : 0;
    }

    public Double getDesconto() {
        return desconto;
    }

    public void setDesconto(Double desconto) {
        this.desconto = desconto;
    }

    public Double getAcrescimo() {
        return acrescimo;
    }

    public void setAcrescimo(Double acrescimo) {
        this.acrescimo = acrescimo;
    }

    public double getValorLiquido() {
        return valorLiquido;
    }

    public void setValorLiquido(double valorLiquido) {
        this.valorLiquido = valorLiquido;
    }

    public List<PedidoItem> getItens() {
        return itens;
    }

    public void setItens(List<PedidoItem> itens) {
        this.itens = itens;
    }
}
