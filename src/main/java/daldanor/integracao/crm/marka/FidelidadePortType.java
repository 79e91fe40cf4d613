package daldanor.integracao.crm.marka;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

@WebService(name = "fidelidadePortType", targetNamespace = "fidelidade")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso({
    // Listing ObjectFactory makes JAXB load the element factories of this package together with
    // the interface. The request and response root elements are resolved through those factories,
    // so dropping this entry can leave them unknown at marshalling time.
    ObjectFactory.class
})
public interface FidelidadePortType {


    /**
     * Realiza consultas na base de dados referente ao
     * Cliente(titular/dependente), e se autoriza ou não o desconto.
     * 
     * @param parameters
     * @return
     *     returns fidelidade.BuscaConsumidorResponseType
     */
    @WebMethod(operationName = "BuscaConsumidor", action = "fidelidade/BuscaConsumidor")
    @WebResult(name = "BuscaConsumidorResponse", targetNamespace = "fidelidade", partName = "parameters")
    public BuscaConsumidorResponseType buscaConsumidor(
        @WebParam(name = "BuscaConsumidor", targetNamespace = "fidelidade", partName = "parameters")
        BuscaConsumidorRequestType parameters);

    /**
     * Com esse métodos que a base é atualizada com novas
     * informações.
     * 
     * @param parameters
     * @return
     *     returns fidelidade.AtualizaCadastroResponseType
     */
    @WebMethod(operationName = "AtualizaCadastro", action = "fidelidade/AtualizaCadastro")
    @WebResult(name = "AtualizaCadastroResponse", targetNamespace = "fidelidade", partName = "parameters")
    public AtualizaCadastroResponseType atualizaCadastro(
        @WebParam(name = "AtualizaCadastro", targetNamespace = "fidelidade", partName = "parameters")
        AtualizaCadastroRequestType parameters);

    /**
     * Oferta um produto para um equipamento.
     * 
     * @param parameters
     * @return
     *     returns fidelidade.OfertaProdutoResponseType
     */
    @WebMethod(operationName = "OfertaProduto", action = "fidelidade/OfertaProduto")
    @WebResult(name = "OfertaProdutoResponse", targetNamespace = "fidelidade", partName = "parameters")
    public OfertaProdutoResponseType ofertaProduto(
        @WebParam(name = "OfertaProduto", targetNamespace = "fidelidade", partName = "parameters")
        OfertaProdutoRequestType parameters);

    /**
     * Insere uma venda final.
     * 
     * @param parameters
     * @return
     *     returns fidelidade.InsereVendaResponseType
     */
    @WebMethod(operationName = "InsereVenda", action = "fidelidade/InsereVenda")
    @WebResult(name = "InsereVendaResponse", targetNamespace = "fidelidade", partName = "parameters")
    public InsereVendaResponseType insereVenda(
        @WebParam(name = "InsereVenda", targetNamespace = "fidelidade", partName = "parameters")
        InsereVendaRequestType parameters);

    /**
     * Insere uma pré venda ou insere uma venda final.
     * 
     * @param parameters
     * @return
     *     returns fidelidade.InserePreVendaResponseType
     */
    @WebMethod(operationName = "InserePreVenda", action = "fidelidade/InserePreVenda")
    @WebResult(name = "InserePreVendaResponse", targetNamespace = "fidelidade", partName = "parameters")
    public InserePreVendaResponseType inserePreVenda(
        @WebParam(name = "InserePreVenda", targetNamespace = "fidelidade", partName = "parameters")
        InserePreVendaRequestType parameters);

    /**
     * Efetua o estorno de uma venda inteira baseada pelo código
     * rastreabilidade ou código cupom gerado.
     * 
     * @param parameters
     * @return
     *     returns fidelidade.EstornaVendaResponseType
     */
    @WebMethod(operationName = "EstornaVenda", action = "fidelidade/EstornaVenda")
    @WebResult(name = "EstornaVendaResponse", targetNamespace = "fidelidade", partName = "parameters")
    public EstornaVendaResponseType estornaVenda(
        @WebParam(name = "EstornaVenda", targetNamespace = "fidelidade", partName = "parameters")
        EstornaVendaRequestType parameters);

    /**
     * Efetua o estorno de um item ou mais itens da mesma venda. A
     * venda é baseada pelo código rastreabilidade ou código cupom
     * gerado.
     * 
     * @param parameters
     * @return
     *     returns fidelidade.EstornaVendaParcialResponseType
     */
    @WebMethod(operationName = "EstornaVendaParcial", action = "fidelidade/EstornaVendaParcial")
    @WebResult(name = "EstornaVendaParcialResponse", targetNamespace = "fidelidade", partName = "parameters")
    public EstornaVendaParcialResponseType estornaVendaParcial(
        @WebParam(name = "EstornaVendaParcial", targetNamespace = "fidelidade", partName = "parameters")
        EstornaVendaParcialRequestType parameters);

    /**
     * Lista as profissões disponiveis no programa de fidelidade.
     * 
     * @param parameters
     * @return
     *     returns fidelidade.ListaProfissoesResponseType
     */
    @WebMethod(operationName = "ListaProfissoes", action = "fidelidade/ListaProfissoes")
    @WebResult(name = "ListaProfissoesResponse", targetNamespace = "fidelidade", partName = "parameters")
    public ListaProfissoesResponseType listaProfissoes(
        @WebParam(name = "ListaProfissoes", targetNamespace = "fidelidade", partName = "parameters")
        ListaProfissoesRequestType parameters);

    /**
     * Lista as ocorrencias disponíveis.
     * 
     * @param parameters
     * @return
     *     returns fidelidade.ListaOcorrenciaResponseType
     */
    @WebMethod(operationName = "ListaOcorrencia", action = "fidelidade/ListaOcorrencia")
    @WebResult(name = "ListaOcorrenciaResponse", targetNamespace = "fidelidade", partName = "parameters")
    public ListaOcorrenciaResponseType listaOcorrencia(
        @WebParam(name = "ListaOcorrencia", targetNamespace = "fidelidade", partName = "parameters")
        ListaOcorrenciaRequestType parameters);

    /**
     * Retorna os campos que são obrigatórios para a instituição
     * poder realizar o cadastro de um consumidor final.
     * 
     * @param parameters
     * @return
     *     returns fidelidade.CampoObrigatorioResponseType
     */
    @WebMethod(operationName = "CampoObrigatorio", action = "fidelidade/ListaOcorrencia")
    @WebResult(name = "CampoObrigatorioResponse", targetNamespace = "fidelidade", partName = "parameters")
    public CampoObrigatorioResponseType campoObrigatorio(
        @WebParam(name = "CampoObrigatorio", targetNamespace = "fidelidade", partName = "parameters")
        CampoObrigatorioRequestType parameters);

    /**
     * O método lista Estado Civil obtém uma lista de valores
     * disponíveis para o atributo "Estado Civil" do consumidor final.
     * 
     * @param parameters
     * @return
     *     returns fidelidade.ListaEstadoCivilResponseType
     */
    @WebMethod(action = "fidelidade/listaEstadoCivil")
    @WebResult(name = "listaEstadoCivilResponse", targetNamespace = "fidelidade", partName = "parameters")
    public ListaEstadoCivilResponseType listaEstadoCivil(
        @WebParam(name = "listaEstadoCivil", targetNamespace = "fidelidade", partName = "parameters")
        ListaEstadoCivilRequestType parameters);

    /**
     * Cadastra um ou mais produto
     * 
     * @param parameters
     * @return
     *     returns fidelidade.CadastrarProdutoResponseType
     */
    @WebMethod(operationName = "CadastrarProduto", action = "fidelidade/CadastrarProduto")
    @WebResult(name = "CadastrarProdutoResponse", targetNamespace = "fidelidade", partName = "parameters")
    public CadastrarProdutoResponseType cadastrarProduto(
        @WebParam(name = "CadastrarProduto", targetNamespace = "fidelidade", partName = "parameters")
        CadastrarProdutoRequestType parameters);

    /**
     * Informa o status da venda.
     * 
     * @param parameters
     * @return
     *     returns fidelidade.VerificaVendaResponseType
     */
    @WebMethod(operationName = "VerificaVenda", action = "fidelidade/verificavenda")
    @WebResult(name = "VerificaVendaResponse", targetNamespace = "fidelidade", partName = "parameters")
    public VerificaVendaResponseType verificaVenda(
        @WebParam(name = "VerificaVenda", targetNamespace = "fidelidade", partName = "parameters")
        VerificaVendaRequestType parameters);

    /**
     * Gera o token para acesso ao serviço web do programa de
     * fidelidade.
     * 
     * @param parameters
     * @return
     *     returns fidelidade.TokenResponseType
     */
    @WebMethod(action = "fidelidade/verificavenda")
    @WebResult(name = "tokenResponse", targetNamespace = "fidelidade", partName = "parameters")
    public TokenResponseType token(
        @WebParam(name = "token", targetNamespace = "fidelidade", partName = "parameters")
        TokenRequestType parameters);

    /**
     * Valida todos os descontos possíveis na base do programa de
     * fidelidade.
     * 
     * @param parameters
     * @return
     *     returns fidelidade.ValidaDescontosResponseType
     */
    @WebMethod(operationName = "ValidaDescontos", action = "fidelidade/ValidaDescontos")
    @WebResult(name = "ValidaDescontosResponse", targetNamespace = "fidelidade", partName = "parameters")
    public ValidaDescontosResponseType validaDescontos(
        @WebParam(name = "ValidaDescontos", targetNamespace = "fidelidade", partName = "parameters")
        ValidaDescontosRequestType parameters);

    /**
     * Grava o código cupom fiscal, data/hora, matrícula da norma,
     * nome da filial pesquisa, CPF/CNPJ, Cartão
     * 
     * @param parameters
     * @return
     *     returns fidelidade.AtualizaVendaResponseType
     */
    @WebMethod(operationName = "AtualizaVenda", action = "fidelidade/AtualizaVenda")
    @WebResult(name = "AtualizaVendaResponse", targetNamespace = "fidelidade", partName = "parameters")
    public AtualizaVendaResponseType atualizaVenda(
        @WebParam(name = "AtualizaVenda", targetNamespace = "fidelidade", partName = "parameters")
        AtualizaVendaRequestType parameters);

    /**
     * Retorna uma lista de produtos que são compativeis com o
     * solicitado, baseado nos benefícios
     * 
     * @param parameters
     * @return
     *     returns fidelidade.IndicacaoProdutoResponseType
     */
    @WebMethod(operationName = "IndicacaoProduto", action = "fidelidade/IndicacaoProduto")
    @WebResult(name = "IndicacaoProdutoResponse", targetNamespace = "fidelidade", partName = "parameters")
    public IndicacaoProdutoResponseType indicacaoProduto(
        @WebParam(name = "IndicacaoProduto", targetNamespace = "fidelidade", partName = "parameters")
        IndicacaoProdutoRequestType parameters);

}
