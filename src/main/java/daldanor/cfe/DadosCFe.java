/*
 * Root holder of a CF-e sale's data under the infCFe tag. It gathers identification, issuer,
 * recipient, delivery, the item list, totals, payment and extra info as child objects. Most
 * children are created at declaration, so a new instance can be filled in through the getters
 * without calling the setters first. The annotations give each child's tag and ordenacao, and the
 * items list has an empty tagXML. tamanhoImpressao has no annotation and is only stored.
 */
package daldanor.cfe;

import java.util.ArrayList;
import java.util.List;

@AnotacoesCFe(tagXML = "infCFe", ordenacao = 1, obrigatorio = true)
public class DadosCFe {

	/**
	 * Primitive double, so it reads 0.0 until setvDadosEnt is called. It is marked as an
	 * attribute, not a child tag.
	 */
	@AnotacoesCFe(tagXML = "versaoDadosEnt", ordenacao = 1, obrigatorio = true, atributo = true, tamanhoCampo = 4, digitos = 2, descricao = "Versão do leiaute do arquivo de dados do AC")
	private double vDadosEnt;

	/**
	 * Id is an attribute of infCFe with gerarXML = false, and it shares ordenacao 2 with ide. It
	 * is written through setId, which returns this so calls can be chained, unlike the other void
	 * setters.
	 */
	@AnotacoesCFe(tagXML = "Id", ordenacao = 2, gerarXML = false, atributo = true, tamanhoCampo = 47, noPai = "infCFe", descricao = "Identificador da TAG a ser assinada  ")
	private String chaveCFe;

	@AnotacoesCFe(tagXML = "ide", ordenacao = 2, obrigatorio = true, descricao = "Informações de identificação do CF-e")
	private CFe cFE = new CFe();

	@AnotacoesCFe(tagXML = "emit", ordenacao = 3, obrigatorio = true, descricao = "Identificação do emitente do CF-e")
	private EmitenteCFe emitenteCFe = new EmitenteCFe();

	@AnotacoesCFe(tagXML = "dest", obrigatorio = true, ordenacao = 4, descricao = "Identificação do Destinatário do CF-e")
	private DestinatarioCFe destinatarioCFe = new DestinatarioCFe();

	@AnotacoesCFe(tagXML = "entrega", ordenacao = 5)
	private LocalEntregaCFe localEntregaCFe = new LocalEntregaCFe();

	/**
	 * The getter hands back this same list, so items added to it become part of this object.
	 * setDetProdutoServicoCFe replaces the whole reference.
	 */
	@AnotacoesCFe(tagXML = "", ordenacao = 6, obrigatorio = true, tamanhoCampo = 500, descricao = "Produtos e Serviços do CF-e")
	private List<DetalhamentoProdutoServicoCFe> detProdutoServicoCFe = new ArrayList<DetalhamentoProdutoServicoCFe>();

	@AnotacoesCFe(tagXML = "total", ordenacao = 7, obrigatorio = true, descricao = "Valores Totais do CF-e")
	private ValoresTotaisCFe valoresTotaisCFe = new ValoresTotaisCFe();

	@AnotacoesCFe(tagXML = "pgto", ordenacao = 8, obrigatorio = true, descricao = "Informações dos Meios de Pagamento empregados na quitação do CF-e")
	private PagamentoCFe pagamentoCFe = new PagamentoCFe();

	@AnotacoesCFe(tagXML = "infAdic", ordenacao = 9)
	private AdicionaisCFe adicionaisCFe = new AdicionaisCFe();

	/**
	 * Not annotated, so it sits outside the tag mapping; it is plain state with a getter and
	 * setter.
	 */
	private int tamanhoImpressao;

	public double getvDadosEnt() {
		return vDadosEnt;
	}

	public void setvDadosEnt(double vDadosEnt) {
		this.vDadosEnt = vDadosEnt;
	}

	public String getChaveCFe() {
		return chaveCFe;
	}

	public DadosCFe setId(String chaveCFe) {
		this.chaveCFe = chaveCFe;
		return this;
	}

	public CFe getcFE() {
		return cFE;
	}

	public void setcFE(CFe cFE) {
		this.cFE = cFE;
	}

	public EmitenteCFe getEmitenteCFe() {
		return emitenteCFe;
	}

	public void setEmitenteCFe(EmitenteCFe emitenteCFe) {
		this.emitenteCFe = emitenteCFe;
	}

	public DestinatarioCFe getDestinatarioCFe() {
		return destinatarioCFe;
	}

	public void setDestinatarioCFe(DestinatarioCFe destinatarioCFe) {
		this.destinatarioCFe = destinatarioCFe;
	}

	public LocalEntregaCFe getLocalEntregaCFe() {
		return localEntregaCFe;
	}

	public void setLocalEntregaCFe(LocalEntregaCFe localEntregaCFe) {
		this.localEntregaCFe = localEntregaCFe;
	}

	public List<DetalhamentoProdutoServicoCFe> getDetProdutoServicoCFe() {
		return detProdutoServicoCFe;
	}

	public void setDetProdutoServicoCFe(List<DetalhamentoProdutoServicoCFe> detProdutoServicoCFe) {
		this.detProdutoServicoCFe = detProdutoServicoCFe;
	}

	public ValoresTotaisCFe getValoresTotaisCFe() {
		return valoresTotaisCFe;
	}

	public void setValoresTotaisCFe(ValoresTotaisCFe valoresTotaisCFe) {
		this.valoresTotaisCFe = valoresTotaisCFe;
	}

	public PagamentoCFe getPagamentoCFe() {
		return pagamentoCFe;
	}

	public void setPagamentoCFe(PagamentoCFe pagamentoCFe) {
		this.pagamentoCFe = pagamentoCFe;
	}

	public AdicionaisCFe getAdicionaisCFe() {
		return adicionaisCFe;
	}

	public void setAdicionaisCFe(AdicionaisCFe adicionaisCFe) {
		this.adicionaisCFe = adicionaisCFe;
	}

	public int getTamanhoImpressao() {
		return tamanhoImpressao;
	}

	public void setTamanhoImpressao(int tamanhoImpressao) {
		this.tamanhoImpressao = tamanhoImpressao;
	}


}
