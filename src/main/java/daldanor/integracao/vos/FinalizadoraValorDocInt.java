/*
 * Represents one document recorded with a payment entry: its kind, its text value, an optional
 * integration alias and whether it identifies the customer. FinalizadoraValorInt holds a list of
 * these and returns valor from the first one whose docTipo or campoIntegracao matches.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(name = "FinalizadoraValorDoc")
public class FinalizadoraValorDocInt implements Serializable {

    private static final long serialVersionUID = 1;

    /**
     * Compared by reference in FinalizadoraValorInt.getDocumento, so a document left with a null
     * type only matches a lookup for null.
     */
    @Schema(description = "Tipo de dados do documento")
    private FinalizadoraDocTipoInt docTipo;
    /**
     * Primitive boolean, false until setIdentificadorCliente(true) is called.
     */
    @Schema(description = "Indica se este documento é um identificador de cliente, o que pode ser cpf, cnpj, código interno, etc.", title = "L")
    private boolean identificadorCliente;
    @Schema(description = "Conteúdo do documento, para tipos cnpj e cpf vem sem a máscara, para tipos data vem no formato dd/mm/aaaa", title = "T")
    private String valor;
    /**
     * Matched with equals by the alias lookup, so case and spaces must agree exactly; a null value
     * here never matches.
     */
    @Schema(description = "No cadastro de finalizadora do PDV podem ser adicionados quantos documentos se desejar, para simplificar a integração com os ERPs no documento pode ser adicionado um apelido ao documento adicionado", title = "T(60)")
    private String campoIntegracao;

    public FinalizadoraDocTipoInt getDocTipo() {
        return docTipo;
    }

    public void setDocTipo(FinalizadoraDocTipoInt docTipo) {
        this.docTipo = docTipo;
    }

    public boolean isIdentificadorCliente() {
        return identificadorCliente;
    }

    public void setIdentificadorCliente(boolean identificadorCliente) {
        this.identificadorCliente = identificadorCliente;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getCampoIntegracao() {
        return campoIntegracao;
    }

    public void setCampoIntegracao(String campoIntegracao) {
        this.campoIntegracao = campoIntegracao;
    }
}
