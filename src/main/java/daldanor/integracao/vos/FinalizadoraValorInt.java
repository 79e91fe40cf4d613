/*
 * Describes one payment entry of a sale: payment code and type, net amount, optional discounts,
 * interest and change, instalment count, and lists of documents, authorisations and instalments.
 * Two lookups walk the documentos list in order and return the valor of the first document
 * matching a type or an integration alias. They return null when the list is skipped or nothing
 * matches. Lists are stored and returned by reference, so changes made to a passed-in or returned
 * list show up in this object.
 */
package daldanor.integracao.vos;

import daldanor.common.utils.Utils;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.media.Schema;

import java.beans.Transient;
import java.io.Serializable;
import java.util.List;

@Schema(name = "FinalizadoraValor")
public class FinalizadoraValorInt implements Serializable {

    private static final long serialVersionUID = 1;

    /**
     * Primitive int, so 0 is both the documented value for a cancelled entry and the value of a
     * never-set field.
     */
    @Schema(description = "Posição fiscal do item dentro do cupom, para item cancelado virá zero", title = "N(3)", example = "2", minimum = "1")
    private int numItem;

    @Schema(description = "Indicador de finalizadora cancelada", title = "L")
    private boolean cancelada;
    @Schema(description = "Código da finalizadora", title = "N(9)", example = "2", minimum = "1")
    private int codigoFinalizadora;
    @Schema(description = "tipo da finalizadora")
    private FinalizTipoInt tipoFinalizadora;
    /**
     * Primitive double, so it reads 0.0 until set; it is stored already net of adjustments, and
     * nothing here recomputes it from descontosValor, jurosValor or valorTroco.
     */
    @Schema(description = "Valor líquido da finalizadora, considerando descontos, acréscimos e juros", title = "N(15,2)", example = "2.35")
    private double valor;
    @Schema(description = "Descontos em valor concedido a esta finalizadora", title = "N(15,2)", example = "2.35")
    private Double descontosValor;
    @Schema(description = "Decontos em percentual concedido a esta finalizadora", title = "N(15,2)", example = "2.35")
    private Double descontosPercentual;
    @Schema(description = "Juros em valor concedido a esta finalizadora", title = "N(15,2)", example = "2.35")
    private Double jurosValor;
    @Schema(description = "Juros em percentual concedido a esta finalizadora", title = "N(15,2)", example = "2.35")
    private Double jurosPercentual;
    @Schema(description = "Valor do troco concedido a esta finalizadora", title = "N(15,2)", example = "2.35")
    private Double valorTroco;
    /**
     * Reads 0 until setNumeroParcelas is called; the value 1 for a single payment comes only from
     * whoever fills the object.
     */
    @Schema(description = "Número de parcelas, se não for parcelado virá sempre 1", title = "N(3)", example = "2", minimum = "1")
    private int numeroParcelas;
    /**
     * Order matters: both lookups return the first match, so when two documents share a type or
     * alias only the earlier one is reachable through them.
     */
    @Schema(description = "Todos documentos informados ou gerados no registro da finalizadora")
    private List<FinalizadoraValorDocInt> documentos;
    @Schema(description = "Liberações registrada sobre a finalizadora, de forma geral vem como autorização de descontos, cancelamento, etc.")
    private List<LiberacaoInt> liberacoes;
    @Schema(description = "Parcelas da finalizadora, este campo é gerado somente quando tem um plano de crediário associado a finalizadora")
    private List<FinalizadoraValorParcelaInt> parcelas;
    @Hidden
    private boolean utilizaTEF;

    public int getNumItem() {
        return numItem;
    }

    public void setNumItem(int numItem) {
        this.numItem = numItem;
    }

    public boolean isCancelada() {
        return cancelada;
    }

    public void setCancelada(boolean cancelada) {
        this.cancelada = cancelada;
    }

    public int getCodigoFinalizadora() {
        return codigoFinalizadora;
    }

    public void setCodigoFinalizadora(int codigoFinalizadora) {
        this.codigoFinalizadora = codigoFinalizadora;
    }

    public FinalizTipoInt getTipoFinalizadora() {
        return tipoFinalizadora;
    }

    public void setTipoFinalizadora(FinalizTipoInt tipoFinalizadora) {
        this.tipoFinalizadora = tipoFinalizadora;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public Double getDescontosValor() {
        return descontosValor;
    }

    public void setDescontosValor(Double descontosValor) {
        this.descontosValor = descontosValor;
    }

    public Double getDescontosPercentual() {
        return descontosPercentual;
    }

    public void setDescontosPercentual(Double descontosPercentual) {
        this.descontosPercentual = descontosPercentual;
    }

    public Double getJurosValor() {
        return jurosValor;
    }

    public void setJurosValor(Double jurosValor) {
        this.jurosValor = jurosValor;
    }

    public Double getJurosPercentual() {
        return jurosPercentual;
    }

    public void setJurosPercentual(Double jurosPercentual) {
        this.jurosPercentual = jurosPercentual;
    }

    public Double getValorTroco() {
        return valorTroco;
    }

    public void setValorTroco(Double valorTroco) {
        this.valorTroco = valorTroco;
    }

    public List<FinalizadoraValorDocInt> getDocumentos() {
        return documentos;
    }

    public void setDocumentos(List<FinalizadoraValorDocInt> documentos) {
        this.documentos = documentos;
    }

    public List<LiberacaoInt> getLiberacoes() {
        return liberacoes;
    }

    public void setLiberacoes(List<LiberacaoInt> liberacoes) {
        this.liberacoes = liberacoes;
    }

    public int getNumeroParcelas() {
        return numeroParcelas;
    }

    public void setNumeroParcelas(int numeroParcelas) {
        this.numeroParcelas = numeroParcelas;
    }

    public List<FinalizadoraValorParcelaInt> getParcelas() {
        return parcelas;
    }

    public void setParcelas(List<FinalizadoraValorParcelaInt> parcelas) {
        this.parcelas = parcelas;
    }

    public boolean isUtilizaTEF() {
        return utilizaTEF;
    }

    public void setUtilizaTEF(boolean utilizaTEF) {
        this.utilizaTEF = utilizaTEF;
    }

    /**
     * Compares docTipo with ==, which is exact for enum constants; for documents [NUMERO "10",
     * CONTA "55"], a call with CONTA passes NUMERO and returns "55", and a call with null returns
     * the valor of the first document whose docTipo is null.
     */
    @Transient
    public String getDocumento(FinalizadoraDocTipoInt tipo) {
        // When Utils.nullOrEmpty(documentos) is true the loop is skipped and null is returned; a
        // for-each over a null list would otherwise throw NullPointerException.
        if (!Utils.nullOrEmpty(documentos)) {
            for (FinalizadoraValorDocInt doc : documentos) {
                if (doc.getDocTipo() == tipo) {
                    // The document's valor may itself be null, so a null result does not prove
                    // that no document of this type exists.
                    return doc.getValor();
                }
            }
        }
        return null;
    }

    /**
     * campoIntegracao is the receiver of equals, so a null argument throws NullPointerException
     * once a non-empty list is scanned, while documents whose alias is null are simply skipped;
     * matching is case-sensitive.
     */
    @Transient
    public String getDocumentoPorCampoIntegracao(String campoIntegracao) {
        if (!Utils.nullOrEmpty(documentos)) {
            for (FinalizadoraValorDocInt doc : documentos) {
                if (campoIntegracao.equals(doc.getCampoIntegracao())) {
                    return doc.getValor();
                }
            }
        }
        return null;
    }
}
