/*
 * Holds the setup of one input field that a tender asks for, linked to its Finalizadora by id, and
 * two parsers that turn stored text columns into lists. The tender object is transient and is
 * loaded lazily from FinalizadoraDao, so serialization keeps the id but drops the object.
 * getDispositivos reads comma-separated device names, and getListaOpcoes reads semicolon-separated
 * value=text pairs. Both build their result again from the strings on every call, so they always
 * reflect the latest setter values.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.StringUtil;
import daldanor.daos.FinalizadoraDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Document that a tender asks for (card number, installments, cheque data, ...).
 */
public class FinalizadoraDoc extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    /**
     * Id of the owning tender; 0 means none. This value, not the cached object, decides what
     * getFinalizadora loads.
     */
    private int finalizadoraId;
    /**
     * Cache of the tender for finalizadoraId; after deserialization it is null and is fetched
     * again on first access.
     */
    private transient Finalizadora finalizadora;
    private String descricao;
    private FinalizadoraDocTipo tipo;
    private int tamanho;
    private boolean obrigatorio;
    private boolean imprimeCupom;
    private boolean identificadorCliente;
    private String valorPadrao;
    private String valorMinimo;
    private String valorMaximo;
    private String opcoes;
    private String nomeCampoIntegracao;
    private String dispositivosEntrada;

    public int getFinalizadoraId() {
        return finalizadoraId;
    }

    public void setFinalizadoraId(int finalizadoraId) {
        this.finalizadoraId = finalizadoraId;
    }

    /**
     * Queries FinalizadoraDao only when the id is positive and the cache is empty, has no id, or
     * holds another id. For example, id 5 with a cached tender of id 3 triggers find(5). With id
     * 0, the cached field is returned as it is, possibly null.
     */
    public Finalizadora getFinalizadora() {
        if (finalizadoraId > 0 && (finalizadora == null || finalizadora.getId() == null || finalizadoraId != finalizadora.getId())) {
            finalizadora = Dao.getDao(FinalizadoraDao.class).find(finalizadoraId);
        }
        return finalizadora;
    }

    /**
     * Keeps the id and the object in step: a null tender, or one not yet saved (null id), sets the
     * id to 0, so getFinalizadora then returns this object without a lookup.
     */
    public void setFinalizadora(Finalizadora finalizadora) {
        this.finalizadora = finalizadora;
        this.finalizadoraId = finalizadora != null && finalizadora.getId() != null ? finalizadora.getId() : 0;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public FinalizadoraDocTipo getTipo() {
        return tipo;
    }

    public void setTipo(FinalizadoraDocTipo tipo) {
        this.tipo = tipo;
    }

    public int getTamanho() {
        return tamanho;
    }

    public void setTamanho(int tamanho) {
        this.tamanho = tamanho;
    }

    public boolean isObrigatorio() {
        return obrigatorio;
    }

    public void setObrigatorio(boolean obrigatorio) {
        this.obrigatorio = obrigatorio;
    }

    public boolean isImprimeCupom() {
        return imprimeCupom;
    }

    public void setImprimeCupom(boolean imprimeCupom) {
        this.imprimeCupom = imprimeCupom;
    }

    public boolean isIdentificadorCliente() {
        return identificadorCliente;
    }

    public void setIdentificadorCliente(boolean identificadorCliente) {
        this.identificadorCliente = identificadorCliente;
    }

    public String getValorPadrao() {
        return valorPadrao;
    }

    public void setValorPadrao(String valorPadrao) {
        this.valorPadrao = valorPadrao;
    }

    public String getValorMinimo() {
        return valorMinimo;
    }

    public void setValorMinimo(String valorMinimo) {
        this.valorMinimo = valorMinimo;
    }

    public String getValorMaximo() {
        return valorMaximo;
    }

    public void setValorMaximo(String valorMaximo) {
        this.valorMaximo = valorMaximo;
    }

    public String getOpcoes() {
        return opcoes;
    }

    public void setOpcoes(String opcoes) {
        this.opcoes = opcoes;
    }

    public String getNomeCampoIntegracao() {
        return nomeCampoIntegracao;
    }

    public void setNomeCampoIntegracao(String nomeCampoIntegracao) {
        this.nomeCampoIntegracao = nomeCampoIntegracao;
    }

    public String getDispositivosEntrada() {
        return dispositivosEntrada;
    }

    public void setDispositivosEntrada(String dispositivosEntrada) {
        this.dispositivosEntrada = dispositivosEntrada;
    }

    /**
     * Input devices the document accepts, from the comma separated names in dispositivosEntrada;
     * all devices when empty.
     */
    public List<DispositivoEntrada> getDispositivos() {
        // Null or empty means no restriction, so every constant is returned. This Arrays.asList
        // view has a fixed size, unlike the ArrayList built below.
        if (StringUtil.nullOrEmpty(dispositivosEntrada)) {
            return Arrays.asList(DispositivoEntrada.values());
        }
        List<DispositivoEntrada> ret = new ArrayList<>();
        // Unknown names are skipped silently and a name listed twice is added twice. If no name
        // matches, the result is an empty list, not the full set that an empty column gives.
        for (String nome : dispositivosEntrada.split(",")) {
            for (DispositivoEntrada d : DispositivoEntrada.values()) {
                // Names are trimmed and compared with the constant names ignoring case, so spaces
                // around commas and letter case do not matter.
                if (d.name().equalsIgnoreCase(nome.trim())) {
                    ret.add(d);
                }
            }
        }
        return ret;
    }

    /**
     * Options of the document, written "value=text;value=text".
     */
    public List<Tuple2<String, String>> getListaOpcoes() {
        // A fresh mutable list is returned even when opcoes is null or empty, so callers never
        // receive null.
        List<Tuple2<String, String>> ret = new ArrayList<>();
        if (StringUtil.nullOrEmpty(opcoes)) {
            return ret;
        }
        for (String item : opcoes.split(";")) {
            // Blank items, as the middle one in "1=A;;2=B", are dropped rather than producing
            // empty pairs.
            if (item.trim().isEmpty()) {
                continue;
            }
            // Splits at the first '=' only, so "1=A=B" gives ("1", "A=B"). An item without '='
            // uses its trimmed text as both value and text, so " X " gives ("X", "X").
            int i = item.indexOf('=');
            ret.add(i < 0 ? new Tuple2<>(item.trim(), item.trim()) : new Tuple2<>(item.substring(0, i).trim(), item.substring(i + 1).trim()));
        }
        return ret;
    }
}
