package daldanor.integracao.crm.marka;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the daldanor.integracao.crm.marka package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _EstornaVendaResponse_QNAME = new QName(
			"fidelidade", "EstornaVendaResponse");
	/**
	 * Each QName constant is built once and shared by every JAXBElement the matching factory
	 * method returns. QName is immutable, so sharing one instance across threads and calls is
	 * fine.
	 */
	private final static QName _VerificaVenda_QNAME = new QName("fidelidade",
			"VerificaVenda");
	private final static QName _ValidaDescontos_QNAME = new QName(
			"fidelidade", "ValidaDescontos");
	private final static QName _AtualizaCadastro_QNAME = new QName(
			"fidelidade", "AtualizaCadastro");
	private final static QName _EstornaVendaParcialResponse_QNAME = new QName(
			"fidelidade", "EstornaVendaParcialResponse");
	private final static QName _AtualizaVenda_QNAME = new QName("fidelidade",
			"AtualizaVenda");
	private final static QName _InserePreVendaResponse_QNAME = new QName(
			"fidelidade", "InserePreVendaResponse");
	private final static QName _ListaProfissoesResponse_QNAME = new QName(
			"fidelidade", "ListaProfissoesResponse");
	private final static QName _InsereVenda_QNAME = new QName("fidelidade",
			"InsereVenda");
	private final static QName _EstornaVendaParcial_QNAME = new QName(
			"fidelidade", "EstornaVendaParcial");
	private final static QName _CampoObrigatorio_QNAME = new QName(
			"fidelidade", "CampoObrigatorio");
	private final static QName _BuscaConsumidorResponse_QNAME = new QName(
			"fidelidade", "BuscaConsumidorResponse");
	private final static QName _InserePreVenda_QNAME = new QName("fidelidade",
			"InserePreVenda");
	private final static QName _AtualizaVendaResponse_QNAME = new QName(
			"fidelidade", "AtualizaVendaResponse");
	private final static QName _AtualizaCadastroResponse_QNAME = new QName(
			"fidelidade", "AtualizaCadastroResponse");
	private final static QName _IndicacaoProdutoResponse_QNAME = new QName(
			"fidelidade", "IndicacaoProdutoResponse");
	private final static QName _ListaOcorrencia_QNAME = new QName(
			"fidelidade", "ListaOcorrencia");
	private final static QName _IndicacaoProduto_QNAME = new QName(
			"fidelidade", "IndicacaoProduto");
	private final static QName _CadastrarProduto_QNAME = new QName(
			"fidelidade", "CadastrarProduto");
	private final static QName _ValidaDescontosResponse_QNAME = new QName(
			"fidelidade", "ValidaDescontosResponse");
	private final static QName _CadastrarProdutoResponse_QNAME = new QName(
			"fidelidade", "CadastrarProdutoResponse");
	private final static QName _OfertaProdutoResponse_QNAME = new QName(
			"fidelidade", "OfertaProdutoResponse");
	private final static QName _InsereVendaResponse_QNAME = new QName(
			"fidelidade", "InsereVendaResponse");
	private final static QName _EstornaVenda_QNAME = new QName("fidelidade",
			"EstornaVenda");
	private final static QName _BuscaConsumidor_QNAME = new QName("fidelidade",
			"BuscaConsumidor");
	/**
	 * This local name starts with a lowercase letter, unlike most of its neighbours. XML names are
	 * case-sensitive, so it must stay "tokenResponse" to match both the annotation on
	 * createTokenResponse and the messages on the wire.
	 */
	private final static QName _TokenResponse_QNAME = new QName("fidelidade",
			"tokenResponse");
	private final static QName _ListaProfissoes_QNAME = new QName(
			"fidelidade", "ListaProfissoes");
	private final static QName _VerificaVendaResponse_QNAME = new QName(
			"fidelidade", "VerificaVendaResponse");
	/**
	 * Lowercase "token" is the element that wraps a TokenRequestType. It is not the element for
	 * the Token class, which createToken() without arguments builds. Keep the spelling and case
	 * exactly as they are.
	 */
	private final static QName _Token_QNAME = new QName("fidelidade", "token");
	private final static QName _OfertaProduto_QNAME = new QName("fidelidade",
			"OfertaProduto");
	private final static QName _ListaOcorrenciaResponse_QNAME = new QName(
			"fidelidade", "ListaOcorrenciaResponse");
	/**
	 * This name and the next one also begin in lowercase ("listaEstadoCivil",
	 * "listaEstadoCivilResponse"). They must not be capitalised to match the Java method names,
	 * because the annotations and the QNames would then disagree with the documents exchanged.
	 */
	private final static QName _ListaEstadoCivil_QNAME = new QName(
			"fidelidade", "listaEstadoCivil");
	private final static QName _ListaEstadoCivilResponse_QNAME = new QName(
			"fidelidade", "listaEstadoCivilResponse");
	private final static QName _CampoObrigatorioResponse_QNAME = new QName(
			"fidelidade", "CampoObrigatorioResponse");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: daldanor.integracao.crm.marka
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link ValidaDescontosResponseType }
	 * 
	 */
	public ValidaDescontosResponseType createValidaDescontosResponseType() {
		// Each no-argument create method returns a fresh, empty instance on every call. Nothing is
		// cached or shared, so callers own and may freely mutate what they get.
		return new ValidaDescontosResponseType();
	}

	/**
	 * Create an instance of {@link CadastrarProdutoRequestType }
	 * 
	 */
	public CadastrarProdutoRequestType createCadastrarProdutoRequestType() {
		return new CadastrarProdutoRequestType();
	}

	/**
	 * Create an instance of {@link ListaOcorrenciaRequestType }
	 * 
	 */
	public ListaOcorrenciaRequestType createListaOcorrenciaRequestType() {
		return new ListaOcorrenciaRequestType();
	}

	/**
	 * Create an instance of {@link IndicacaoProdutoRequestType }
	 * 
	 */
	public IndicacaoProdutoRequestType createIndicacaoProdutoRequestType() {
		return new IndicacaoProdutoRequestType();
	}

	/**
	 * Create an instance of {@link AtualizaCadastroResponseType }
	 * 
	 */
	public AtualizaCadastroResponseType createAtualizaCadastroResponseType() {
		return new AtualizaCadastroResponseType();
	}

	/**
	 * Create an instance of {@link IndicacaoProdutoResponseType }
	 * 
	 */
	public IndicacaoProdutoResponseType createIndicacaoProdutoResponseType() {
		return new IndicacaoProdutoResponseType();
	}

	/**
	 * Create an instance of {@link AtualizaVendaResponseType }
	 * 
	 */
	public AtualizaVendaResponseType createAtualizaVendaResponseType() {
		return new AtualizaVendaResponseType();
	}

	/**
	 * Create an instance of {@link InserePreVendaRequestType }
	 * 
	 */
	public InserePreVendaRequestType createInserePreVendaRequestType() {
		return new InserePreVendaRequestType();
	}

	/**
	 * Create an instance of {@link BuscaConsumidorResponseType }
	 * 
	 */
	public BuscaConsumidorResponseType createBuscaConsumidorResponseType() {
		return new BuscaConsumidorResponseType();
	}

	/**
	 * Create an instance of {@link ListaProfissoesResponseType }
	 * 
	 */
	public ListaProfissoesResponseType createListaProfissoesResponseType() {
		return new ListaProfissoesResponseType();
	}

	/**
	 * Create an instance of {@link InsereVendaRequestType }
	 * 
	 */
	public InsereVendaRequestType createInsereVendaRequestType() {
		return new InsereVendaRequestType();
	}

	/**
	 * Create an instance of {@link EstornaVendaParcialRequestType }
	 * 
	 */
	public EstornaVendaParcialRequestType createEstornaVendaParcialRequestType() {
		return new EstornaVendaParcialRequestType();
	}

	/**
	 * Create an instance of {@link CampoObrigatorioRequestType }
	 * 
	 */
	public CampoObrigatorioRequestType createCampoObrigatorioRequestType() {
		return new CampoObrigatorioRequestType();
	}

	/**
	 * Create an instance of {@link AtualizaVendaRequestType }
	 * 
	 */
	public AtualizaVendaRequestType createAtualizaVendaRequestType() {
		return new AtualizaVendaRequestType();
	}

	/**
	 * Create an instance of {@link InserePreVendaResponseType }
	 * 
	 */
	public InserePreVendaResponseType createInserePreVendaResponseType() {
		return new InserePreVendaResponseType();
	}

	/**
	 * Create an instance of {@link EstornaVendaParcialResponseType }
	 * 
	 */
	public EstornaVendaParcialResponseType createEstornaVendaParcialResponseType() {
		return new EstornaVendaParcialResponseType();
	}

	/**
	 * Create an instance of {@link AtualizaCadastroRequestType }
	 * 
	 */
	public AtualizaCadastroRequestType createAtualizaCadastroRequestType() {
		return new AtualizaCadastroRequestType();
	}

	/**
	 * Create an instance of {@link EstornaVendaResponseType }
	 * 
	 */
	public EstornaVendaResponseType createEstornaVendaResponseType() {
		return new EstornaVendaResponseType();
	}

	/**
	 * Create an instance of {@link VerificaVendaRequestType }
	 * 
	 */
	public VerificaVendaRequestType createVerificaVendaRequestType() {
		return new VerificaVendaRequestType();
	}

	/**
	 * Create an instance of {@link ValidaDescontosRequestType }
	 * 
	 */
	public ValidaDescontosRequestType createValidaDescontosRequestType() {
		return new ValidaDescontosRequestType();
	}

	/**
	 * Create an instance of {@link CampoObrigatorioResponseType }
	 * 
	 */
	public CampoObrigatorioResponseType createCampoObrigatorioResponseType() {
		return new CampoObrigatorioResponseType();
	}

	/**
	 * Create an instance of {@link ListaEstadoCivilRequestType }
	 * 
	 */
	public ListaEstadoCivilRequestType createListaEstadoCivilRequestType() {
		return new ListaEstadoCivilRequestType();
	}

	/**
	 * Create an instance of {@link ListaEstadoCivilResponseType }
	 * 
	 */
	public ListaEstadoCivilResponseType createListaEstadoCivilResponseType() {
		return new ListaEstadoCivilResponseType();
	}

	/**
	 * Create an instance of {@link OfertaProdutoRequestType }
	 * 
	 */
	public OfertaProdutoRequestType createOfertaProdutoRequestType() {
		return new OfertaProdutoRequestType();
	}

	/**
	 * Create an instance of {@link ListaOcorrenciaResponseType }
	 * 
	 */
	public ListaOcorrenciaResponseType createListaOcorrenciaResponseType() {
		return new ListaOcorrenciaResponseType();
	}

	/**
	 * Create an instance of {@link TokenRequestType }
	 * 
	 */
	public TokenRequestType createTokenRequestType() {
		return new TokenRequestType();
	}

	/**
	 * Create an instance of {@link ListaProfissoesRequestType }
	 * 
	 */
	public ListaProfissoesRequestType createListaProfissoesRequestType() {
		return new ListaProfissoesRequestType();
	}

	/**
	 * Create an instance of {@link VerificaVendaResponseType }
	 * 
	 */
	public VerificaVendaResponseType createVerificaVendaResponseType() {
		return new VerificaVendaResponseType();
	}

	/**
	 * Create an instance of {@link BuscaConsumidorRequestType }
	 * 
	 */
	public BuscaConsumidorRequestType createBuscaConsumidorRequestType() {
		return new BuscaConsumidorRequestType();
	}

	/**
	 * Create an instance of {@link TokenResponseType }
	 * 
	 */
	public TokenResponseType createTokenResponseType() {
		return new TokenResponseType();
	}

	/**
	 * Create an instance of {@link InsereVendaResponseType }
	 * 
	 */
	public InsereVendaResponseType createInsereVendaResponseType() {
		return new InsereVendaResponseType();
	}

	/**
	 * Create an instance of {@link EstornaVendaRequestType }
	 * 
	 */
	public EstornaVendaRequestType createEstornaVendaRequestType() {
		return new EstornaVendaRequestType();
	}

	/**
	 * Create an instance of {@link OfertaProdutoResponseType }
	 * 
	 */
	public OfertaProdutoResponseType createOfertaProdutoResponseType() {
		return new OfertaProdutoResponseType();
	}

	/**
	 * Create an instance of {@link CadastrarProdutoResponseType }
	 * 
	 */
	public CadastrarProdutoResponseType createCadastrarProdutoResponseType() {
		return new CadastrarProdutoResponseType();
	}

	/**
	 * Create an instance of {@link AcaoEstorno }
	 * 
	 */
	public AcaoEstorno createAcaoEstorno() {
		return new AcaoEstorno();
	}

	/**
	 * Create an instance of {@link Ocorrencias }
	 * 
	 */
	public Ocorrencias createOcorrencias() {
		return new Ocorrencias();
	}

	/**
	 * Create an instance of {@link Desconto }
	 * 
	 */
	public Desconto createDesconto() {
		return new Desconto();
	}

	/**
	 * Create an instance of {@link RetornoItemsArray }
	 * 
	 */
	public RetornoItemsArray createRetornoItemsArray() {
		return new RetornoItemsArray();
	}

	/**
	 * Create an instance of {@link ProdutoPromocao }
	 * 
	 */
	public ProdutoPromocao createProdutoPromocao() {
		return new ProdutoPromocao();
	}

	/**
	 * Create an instance of {@link AcaoCCampanha }
	 * 
	 */
	public AcaoCCampanha createAcaoCCampanha() {
		return new AcaoCCampanha();
	}

	/**
	 * Create an instance of {@link AcaoEListadeOfertas }
	 * 
	 */
	public AcaoEListadeOfertas createAcaoEListadeOfertas() {
		return new AcaoEListadeOfertas();
	}

	/**
	 * Create an instance of {@link VendaitemMarka }
	 * 
	 */
	public VendaitemMarka createVendaitem() {
		// The method name (createVendaitem) does not match the returned class name
		// (VendaitemMarka). Callers find it by this method name, so renaming either side changes
		// the public surface of the factory.
		return new VendaitemMarka();
	}

	/**
	 * Create an instance of {@link RetornoTKT }
	 * 
	 */
	public RetornoTKT createRetornoTKT() {
		return new RetornoTKT();
	}

	/**
	 * Create an instance of {@link EnvioGenerico }
	 * 
	 */
	public EnvioGenerico createEnvioGenerico() {
		return new EnvioGenerico();
	}

	/**
	 * Create an instance of {@link ProdutoHabito }
	 * 
	 */
	public ProdutoHabito createProdutoHabito() {
		return new ProdutoHabito();
	}

	/**
	 * Create an instance of {@link AtualizaVenda }
	 * 
	 */
	public AtualizaVenda createAtualizaVenda() {
		return new AtualizaVenda();
	}

	/**
	 * Create an instance of {@link Produto }
	 * 
	 */
	public Produto createProduto() {
		return new Produto();
	}

	/**
	 * Create an instance of {@link ValidaDescontos }
	 * 
	 */
	public ValidaDescontos createValidaDescontos() {
		return new ValidaDescontos();
	}

	/**
	 * Create an instance of {@link Listaoferta }
	 * 
	 */
	public Listaoferta createListaoferta() {
		return new Listaoferta();
	}

	/**
	 * Create an instance of {@link Lista }
	 * 
	 */
	public Lista createLista() {
		return new Lista();
	}

	/**
	 * Create an instance of {@link Itens }
	 * 
	 */
	public Itens createItens() {
		return new Itens();
	}

	/**
	 * Create an instance of {@link Item }
	 * 
	 */
	public Item createItem() {
		return new Item();
	}

	/**
	 * Create an instance of {@link ItemOrigem }
	 * 
	 */
	public ItemOrigem createItemOrigem() {
		return new ItemOrigem();
	}

	/**
	 * Create an instance of {@link Profissao }
	 * 
	 */
	public Profissao createProfissao() {
		return new Profissao();
	}

	/**
	 * Create an instance of {@link Itensoferta }
	 * 
	 */
	public Itensoferta createItensoferta() {
		return new Itensoferta();
	}

	/**
	 * Create an instance of {@link RetornoHabitos }
	 * 
	 */
	public RetornoHabitos createRetornoHabitos() {
		return new RetornoHabitos();
	}

	/**
	 * Create an instance of {@link CampoObrigatorioreturn }
	 * 
	 */
	public CampoObrigatorioreturn createCampoObrigatorioreturn() {
		return new CampoObrigatorioreturn();
	}

	/**
	 * Create an instance of {@link RetornoItems }
	 * 
	 */
	public RetornoItems createRetornoItems() {
		return new RetornoItems();
	}

	/**
	 * Create an instance of {@link EstadoCivil }
	 * 
	 */
	public EstadoCivil createEstadoCivil() {
		return new EstadoCivil();
	}

	/**
	 * Create an instance of {@link AcaoACadastro }
	 * 
	 */
	public AcaoACadastro createAcaoACadastro() {
		return new AcaoACadastro();
	}

	/**
	 * Create an instance of {@link AcaoFDesconto }
	 * 
	 */
	public AcaoFDesconto createAcaoFDesconto() {
		return new AcaoFDesconto();
	}

	/**
	 * Create an instance of {@link Cupomdesconto }
	 * 
	 */
	public Cupomdesconto createCupomdesconto() {
		return new Cupomdesconto();
	}

	/**
	 * Create an instance of {@link AcaoDMensagem }
	 * 
	 */
	public AcaoDMensagem createAcaoDMensagem() {
		return new AcaoDMensagem();
	}

	/**
	 * Create an instance of {@link Vendaitemoferta }
	 * 
	 */
	public Vendaitemoferta createVendaitemoferta() {
		return new Vendaitemoferta();
	}

	/**
	 * Create an instance of {@link DadosBusca }
	 * 
	 */
	public DadosBusca createDadosBusca() {
		return new DadosBusca();
	}

	/**
	 * Create an instance of {@link CadastroResult }
	 * 
	 */
	public CadastroResult createCadastroResult() {
		return new CadastroResult();
	}

	/**
	 * Create an instance of {@link ProdutoTicket }
	 * 
	 */
	public ProdutoTicket createProdutoTicket() {
		return new ProdutoTicket();
	}

	/**
	 * Create an instance of {@link AcaoGCupomdesconto }
	 * 
	 */
	public AcaoGCupomdesconto createAcaoGCupomdesconto() {
		return new AcaoGCupomdesconto();
	}

	/**
	 * Create an instance of {@link Retornovenda }
	 * 
	 */
	public Retornovenda createRetornovenda() {
		return new Retornovenda();
	}

	/**
	 * Create an instance of {@link RetornoProdutosOfertas }
	 * 
	 */
	public RetornoProdutosOfertas createRetornoProdutosOfertas() {
		return new RetornoProdutosOfertas();
	}

	/**
	 * Create an instance of {@link LoginInfo }
	 * 
	 */
	public LoginInfo createLoginInfo() {
		return new LoginInfo();
	}

	/**
	 * Create an instance of {@link AcaoBTicketDeOfertas }
	 * 
	 */
	public AcaoBTicketDeOfertas createAcaoBTicketDeOfertas() {
		return new AcaoBTicketDeOfertas();
	}

	/**
	 * Create an instance of {@link Listaocorrencias1 }
	 * 
	 */
	public Listaocorrencias1 createListaocorrencias1() {
		return new Listaocorrencias1();
	}

	/**
	 * Create an instance of {@link AcaoHSaldo }
	 * 
	 */
	public AcaoHSaldo createAcaoHSaldo() {
		return new AcaoHSaldo();
	}

	/**
	 * Create an instance of {@link Token }
	 * 
	 */
	public Token createToken() {
		// This no-argument createToken builds a Token bean. The one-argument createToken further
		// down is an overload that wraps a TokenRequestType in the "token" element. The two return
		// unrelated types, so overload resolution depends on whether an argument is passed.
		return new Token();
	}

	/**
	 * Create an instance of {@link VendaMarka }
	 * 
	 */
	public VendaMarka createVenda() {
		// The same naming mismatch applies here: createVenda builds a VendaMarka.
		return new VendaMarka();
	}

	/**
	 * Create an instance of {@link AcaoCadastro }
	 * 
	 */
	public AcaoCadastro createAcaoCadastro() {
		return new AcaoCadastro();
	}

	/**
	 * Create an instance of {@link Verificavenda }
	 * 
	 */
	public Verificavenda createVerificavenda() {
		return new Verificavenda();
	}

	/**
	 * Create an instance of {@link Acao }
	 * 
	 */
	public Acao createAcao() {
		return new Acao();
	}

	/**
	 * Create an instance of {@link Profissoes }
	 * 
	 */
	public Profissoes createProfissoes() {
		return new Profissoes();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link EstornaVendaResponseType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "EstornaVendaResponse")
	public JAXBElement<EstornaVendaResponseType> createEstornaVendaResponse(
			EstornaVendaResponseType value) {
		// The third constructor argument, the scope, is null. That makes this a global element
		// declaration usable as a document root, not one limited to a particular enclosing type. A
		// null value argument is accepted too: the resulting JAXBElement reports isNil() as true
		// and is written as a nil element instead of failing here.
		return new JAXBElement<EstornaVendaResponseType>(
				_EstornaVendaResponse_QNAME, EstornaVendaResponseType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link VerificaVendaRequestType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "VerificaVenda")
	public JAXBElement<VerificaVendaRequestType> createVerificaVenda(
			VerificaVendaRequestType value) {
		// Elements named after the operation alone ("VerificaVenda") wrap the RequestType class.
		// Elements with the "Response" suffix wrap the ResponseType class. The declared type
		// passed here must be the same class as the generic parameter, or marshalling will be
		// inconsistent with the annotation.
		return new JAXBElement<VerificaVendaRequestType>(_VerificaVenda_QNAME,
				VerificaVendaRequestType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ValidaDescontosRequestType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "ValidaDescontos")
	public JAXBElement<ValidaDescontosRequestType> createValidaDescontos(
			ValidaDescontosRequestType value) {
		return new JAXBElement<ValidaDescontosRequestType>(
				_ValidaDescontos_QNAME, ValidaDescontosRequestType.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link AtualizaCadastroRequestType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "AtualizaCadastro")
	public JAXBElement<AtualizaCadastroRequestType> createAtualizaCadastro(
			AtualizaCadastroRequestType value) {
		return new JAXBElement<AtualizaCadastroRequestType>(
				_AtualizaCadastro_QNAME, AtualizaCadastroRequestType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link EstornaVendaParcialResponseType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "EstornaVendaParcialResponse")
	public JAXBElement<EstornaVendaParcialResponseType> createEstornaVendaParcialResponse(
			EstornaVendaParcialResponseType value) {
		return new JAXBElement<EstornaVendaParcialResponseType>(
				_EstornaVendaParcialResponse_QNAME,
				EstornaVendaParcialResponseType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link AtualizaVendaRequestType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "AtualizaVenda")
	public JAXBElement<AtualizaVendaRequestType> createAtualizaVenda(
			AtualizaVendaRequestType value) {
		return new JAXBElement<AtualizaVendaRequestType>(_AtualizaVenda_QNAME,
				AtualizaVendaRequestType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link InserePreVendaResponseType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "InserePreVendaResponse")
	public JAXBElement<InserePreVendaResponseType> createInserePreVendaResponse(
			InserePreVendaResponseType value) {
		return new JAXBElement<InserePreVendaResponseType>(
				_InserePreVendaResponse_QNAME,
				InserePreVendaResponseType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ListaProfissoesResponseType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "ListaProfissoesResponse")
	public JAXBElement<ListaProfissoesResponseType> createListaProfissoesResponse(
			ListaProfissoesResponseType value) {
		return new JAXBElement<ListaProfissoesResponseType>(
				_ListaProfissoesResponse_QNAME,
				ListaProfissoesResponseType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link InsereVendaRequestType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "InsereVenda")
	public JAXBElement<InsereVendaRequestType> createInsereVenda(
			InsereVendaRequestType value) {
		return new JAXBElement<InsereVendaRequestType>(_InsereVenda_QNAME,
				InsereVendaRequestType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link EstornaVendaParcialRequestType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "EstornaVendaParcial")
	public JAXBElement<EstornaVendaParcialRequestType> createEstornaVendaParcial(
			EstornaVendaParcialRequestType value) {
		return new JAXBElement<EstornaVendaParcialRequestType>(
				_EstornaVendaParcial_QNAME,
				EstornaVendaParcialRequestType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link CampoObrigatorioRequestType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "CampoObrigatorio")
	public JAXBElement<CampoObrigatorioRequestType> createCampoObrigatorio(
			CampoObrigatorioRequestType value) {
		return new JAXBElement<CampoObrigatorioRequestType>(
				_CampoObrigatorio_QNAME, CampoObrigatorioRequestType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link BuscaConsumidorResponseType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "BuscaConsumidorResponse")
	public JAXBElement<BuscaConsumidorResponseType> createBuscaConsumidorResponse(
			BuscaConsumidorResponseType value) {
		return new JAXBElement<BuscaConsumidorResponseType>(
				_BuscaConsumidorResponse_QNAME,
				BuscaConsumidorResponseType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link InserePreVendaRequestType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "InserePreVenda")
	public JAXBElement<InserePreVendaRequestType> createInserePreVenda(
			InserePreVendaRequestType value) {
		return new JAXBElement<InserePreVendaRequestType>(_InserePreVenda_QNAME,
				InserePreVendaRequestType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link AtualizaVendaResponseType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "AtualizaVendaResponse")
	public JAXBElement<AtualizaVendaResponseType> createAtualizaVendaResponse(
			AtualizaVendaResponseType value) {
		return new JAXBElement<AtualizaVendaResponseType>(
				_AtualizaVendaResponse_QNAME,
				AtualizaVendaResponseType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link AtualizaCadastroResponseType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "AtualizaCadastroResponse")
	public JAXBElement<AtualizaCadastroResponseType> createAtualizaCadastroResponse(
			AtualizaCadastroResponseType value) {
		return new JAXBElement<AtualizaCadastroResponseType>(
				_AtualizaCadastroResponse_QNAME,
				AtualizaCadastroResponseType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link IndicacaoProdutoResponseType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "IndicacaoProdutoResponse")
	public JAXBElement<IndicacaoProdutoResponseType> createIndicacaoProdutoResponse(
			IndicacaoProdutoResponseType value) {
		return new JAXBElement<IndicacaoProdutoResponseType>(
				_IndicacaoProdutoResponse_QNAME,
				IndicacaoProdutoResponseType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ListaOcorrenciaRequestType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "ListaOcorrencia")
	public JAXBElement<ListaOcorrenciaRequestType> createListaOcorrencia(
			ListaOcorrenciaRequestType value) {
		return new JAXBElement<ListaOcorrenciaRequestType>(
				_ListaOcorrencia_QNAME, ListaOcorrenciaRequestType.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link IndicacaoProdutoRequestType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "IndicacaoProduto")
	public JAXBElement<IndicacaoProdutoRequestType> createIndicacaoProduto(
			IndicacaoProdutoRequestType value) {
		return new JAXBElement<IndicacaoProdutoRequestType>(
				_IndicacaoProduto_QNAME, IndicacaoProdutoRequestType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link CadastrarProdutoRequestType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "CadastrarProduto")
	public JAXBElement<CadastrarProdutoRequestType> createCadastrarProduto(
			CadastrarProdutoRequestType value) {
		return new JAXBElement<CadastrarProdutoRequestType>(
				_CadastrarProduto_QNAME, CadastrarProdutoRequestType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ValidaDescontosResponseType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "ValidaDescontosResponse")
	public JAXBElement<ValidaDescontosResponseType> createValidaDescontosResponse(
			ValidaDescontosResponseType value) {
		return new JAXBElement<ValidaDescontosResponseType>(
				_ValidaDescontosResponse_QNAME,
				ValidaDescontosResponseType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link CadastrarProdutoResponseType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "CadastrarProdutoResponse")
	public JAXBElement<CadastrarProdutoResponseType> createCadastrarProdutoResponse(
			CadastrarProdutoResponseType value) {
		return new JAXBElement<CadastrarProdutoResponseType>(
				_CadastrarProdutoResponse_QNAME,
				CadastrarProdutoResponseType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link OfertaProdutoResponseType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "OfertaProdutoResponse")
	public JAXBElement<OfertaProdutoResponseType> createOfertaProdutoResponse(
			OfertaProdutoResponseType value) {
		return new JAXBElement<OfertaProdutoResponseType>(
				_OfertaProdutoResponse_QNAME, OfertaProdutoResponseType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link InsereVendaResponseType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "InsereVendaResponse")
	public JAXBElement<InsereVendaResponseType> createInsereVendaResponse(
			InsereVendaResponseType value) {
		// The QName constant, the declared class and the annotation name must all describe the
		// same element. Here that is InsereVendaResponse, InsereVendaResponseType.class and
		// "InsereVendaResponse".
		return new JAXBElement<InsereVendaResponseType>(_InsereVendaResponse_QNAME,
				InsereVendaResponseType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link EstornaVendaRequestType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "EstornaVenda")
	public JAXBElement<EstornaVendaRequestType> createEstornaVenda(
			EstornaVendaRequestType value) {
		return new JAXBElement<EstornaVendaRequestType>(_EstornaVenda_QNAME,
				EstornaVendaRequestType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link BuscaConsumidorRequestType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "BuscaConsumidor")
	public JAXBElement<BuscaConsumidorRequestType> createBuscaConsumidor(
			BuscaConsumidorRequestType value) {
		return new JAXBElement<BuscaConsumidorRequestType>(
				_BuscaConsumidor_QNAME, BuscaConsumidorRequestType.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link TokenResponseType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "tokenResponse")
	public JAXBElement<TokenResponseType> createTokenResponse(
			TokenResponseType value) {
		// This wraps the response under "tokenResponse" in lowercase. A message whose root is
		// "TokenResponse" would not be matched by this declaration.
		return new JAXBElement<TokenResponseType>(_TokenResponse_QNAME,
				TokenResponseType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ListaProfissoesRequestType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "ListaProfissoes")
	public JAXBElement<ListaProfissoesRequestType> createListaProfissoes(
			ListaProfissoesRequestType value) {
		return new JAXBElement<ListaProfissoesRequestType>(
				_ListaProfissoes_QNAME, ListaProfissoesRequestType.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link VerificaVendaResponseType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "VerificaVendaResponse")
	public JAXBElement<VerificaVendaResponseType> createVerificaVendaResponse(
			VerificaVendaResponseType value) {
		return new JAXBElement<VerificaVendaResponseType>(
				_VerificaVendaResponse_QNAME, VerificaVendaResponseType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link TokenRequestType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "token")
	public JAXBElement<TokenRequestType> createToken(TokenRequestType value) {
		// This is the overload of createToken that takes a TokenRequestType and produces the root
		// element "token". It does not involve the Token class built by the no-argument
		// createToken.
		return new JAXBElement<TokenRequestType>(_Token_QNAME,
				TokenRequestType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link OfertaProdutoRequestType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "OfertaProduto")
	public JAXBElement<OfertaProdutoRequestType> createOfertaProduto(
			OfertaProdutoRequestType value) {
		return new JAXBElement<OfertaProdutoRequestType>(_OfertaProduto_QNAME,
				OfertaProdutoRequestType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ListaOcorrenciaResponseType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "ListaOcorrenciaResponse")
	public JAXBElement<ListaOcorrenciaResponseType> createListaOcorrenciaResponse(
			ListaOcorrenciaResponseType value) {
		return new JAXBElement<ListaOcorrenciaResponseType>(
				_ListaOcorrenciaResponse_QNAME,
				ListaOcorrenciaResponseType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ListaEstadoCivilRequestType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "listaEstadoCivil")
	public JAXBElement<ListaEstadoCivilRequestType> createListaEstadoCivil(
			ListaEstadoCivilRequestType value) {
		// This wraps a ListaEstadoCivilRequestType as "listaEstadoCivil". The lowercase first
		// letter must match _ListaEstadoCivil_QNAME and the annotation above.
		return new JAXBElement<ListaEstadoCivilRequestType>(
				_ListaEstadoCivil_QNAME, ListaEstadoCivilRequestType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ListaEstadoCivilResponseType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "listaEstadoCivilResponse")
	public JAXBElement<ListaEstadoCivilResponseType> createListaEstadoCivilResponse(
			ListaEstadoCivilResponseType value) {
		// As with the request, the response element "listaEstadoCivilResponse" starts in
		// lowercase. Both the QName and the annotation must be kept in that form.
		return new JAXBElement<ListaEstadoCivilResponseType>(
				_ListaEstadoCivilResponse_QNAME,
				ListaEstadoCivilResponseType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link CampoObrigatorioResponseType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "fidelidade", name = "CampoObrigatorioResponse")
	public JAXBElement<CampoObrigatorioResponseType> createCampoObrigatorioResponse(
			CampoObrigatorioResponseType value) {
		// This is the last global element. Any new operation needs three additions that agree with
		// one another: a QName constant, a no-argument create method for its type, and an
		// @XmlElementDecl method like this one.
		return new JAXBElement<CampoObrigatorioResponseType>(
				_CampoObrigatorioResponse_QNAME,
				CampoObrigatorioResponseType.class, null, value);
	}

}
