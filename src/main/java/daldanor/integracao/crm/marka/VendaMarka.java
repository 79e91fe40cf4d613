/*
 * JAXB binding for one sale sent as the "venda" XML type. JAXB fills and reads the fields
 * directly, and propOrder fixes the order their elements appear in. Every value except itens is
 * held as a String, so amounts, dates and codes pass through exactly as their text is written. The
 * nested itens object is mapped as a child element.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With FIELD access, JAXB ignores these getters and setters during marshalling. The propOrder list
 * must name every mapped field by its Java name. A field that is added or renamed without updating
 * this list makes JAXB reject the class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "venda", propOrder = {"idVendapdv", "datahora", "cartao",
"valortotalbruto", "descontototalvalor", "valortotalliquido",
"valorResgate", "cupomfiscal", "cupomdesconto", "formapagamento",
"indicador", "codatendente", "codvendedor", "idcliente", "pontostotal",
"itens"})
public class VendaMarka {

	// The XML element is "id_vendapdv", but propOrder still refers to it by the Java name
	// idVendapdv.
	@XmlElement(name = "id_vendapdv")
	protected String idVendapdv;
	protected String datahora;
	protected String cartao;
	protected String valortotalbruto;
	protected String descontototalvalor;
	protected String valortotalliquido;
	// The XML element "valor_resgate" differs from the Java name, just as with id_vendapdv.
	@XmlElement(name = "valor_resgate")
	protected String valorResgate;
	protected String cupomfiscal;
	protected String cupomdesconto;
	protected String formapagamento;
	protected String indicador;
	protected String codatendente;
    protected String codvendedor;
	protected String idcliente;
	protected String pontostotal;
	// Only itens is marked required in the schema JAXB derives from this class; the other fields
	// carry no such mark.
	@XmlElement(required = true)
	protected Itens itens;

	public String getIdVendapdv() {
		return this.idVendapdv;
	}

	public void setIdVendapdv(String value) {
		this.idVendapdv = value;
	}

	public String getDatahora() {
		return this.datahora;
	}

	public void setDatahora(String value) {
		this.datahora = value;
	}

	public String getCartao() {
		return this.cartao;
	}

	public void setCartao(String value) {
		this.cartao = value;
	}

	public String getValortotalbruto() {
		return this.valortotalbruto;
	}

	public void setValortotalbruto(String value) {
		this.valortotalbruto = value;
	}

	public String getDescontototalvalor() {
		return this.descontototalvalor;
	}

	public void setDescontototalvalor(String value) {
		this.descontototalvalor = value;
	}

	public String getValortotalliquido() {
		return this.valortotalliquido;
	}

	public void setValortotalliquido(String value) {
		this.valortotalliquido = value;
	}

	public String getValorResgate() {
		return this.valorResgate;
	}

	public void setValorResgate(String value) {
		this.valorResgate = value;
	}

	public String getCupomfiscal() {
		return this.cupomfiscal;
	}

	public void setCupomfiscal(String value) {
		this.cupomfiscal = value;
	}

	public String getCupomdesconto() {
		return this.cupomdesconto;
	}

	public void setCupomdesconto(String value) {
		this.cupomdesconto = value;
	}

	public String getFormapagamento() {
		return this.formapagamento;
	}

	public void setFormapagamento(String value) {
		this.formapagamento = value;
	}

	public String getIndicador() {
		return this.indicador;
	}

	public void setIndicador(String value) {
		this.indicador = value;
	}

	public String getCodatendente() {
		return this.codatendente;
	}

	public void setCodatendente(String value) {
		this.codatendente = value;
	}

    public String getCodvendedor() {
        return codvendedor;
    }

    // The parameter shares the field's name, so this. is needed to assign the field rather than
    // the parameter itself.
    public void setCodvendedor(String codvendedor) {
        this.codvendedor = codvendedor;
    }

    public String getIdcliente() {
		return this.idcliente;
	}

	public void setIdcliente(String value) {
		this.idcliente = value;
	}

	public String getPontostotal() {
		return this.pontostotal;
	}

	public void setPontostotal(String value) {
		this.pontostotal = value;
	}

	public Itens getItens() {
		return this.itens;
	}

	public void setItens(Itens value) {
		this.itens = value;
	}
}
