/*
 * Handles the delivery step of a sale at the point of sale. It asks whether the sale is delivered,
 * identifies the delivery customer by CPF/CNPJ, works out a fixed or operator-entered fee within
 * the configured limits, and records that fee as a TAXAENTREGA surcharge on the sale. A single
 * shared instance holds the per-sale context (customer, CPF, delivery flag, box codes), so that
 * context carries over to the next sale until limpaCtxEntregaDomicilio clears it. Configuration is
 * read once, in the constructor. Without it, servicoEntrega stays null and fee handling does
 * nothing. The usual flow is processaSolicitaEntrega, then informaTaxaEntrega, then customer
 * lookup and fee validation, then aplicaValorEntrega.
 */
package daldanor.service;

import daldanor.common.exceptions.UserException;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.controller.BaseController;
import daldanor.controller.BaseIO;
import daldanor.controller.CarrinhoController;
import daldanor.daos.ClienteDao;
import daldanor.entidades.Cliente;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.TipoDado;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoEntrega;
import daldanor.entidades.servicos.TipoServico;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.Tela;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe useful na aplicacao de taxa para entrega, tanto para busca de dados do cliente de entrega
 * qts para impressao de caixas, caso nescessario
 *
 */
public class EntregaDomicilioService {
	
	private static EntregaDomicilioService instance;
	private ConfigServicoEntrega servicoEntrega;
	private CarrinhoController carrinhoController;
	private ConfigService configService;
	private ConfigServico configServicoEntrega;
	
	private Cliente clienteCtx;
	private String cpfCtx;
	private List<Integer> caixas;
	private boolean ctxTemEntrega = false;
	private int qtdeViasImpressao;
	
	
	public EntregaDomicilioService() {
		configService = ConfigService.getInstance();
		carrinhoController = BaseController.getCarrinhoController();
		
		this.configServicoEntrega = configService.buscaConfigServico(PdvDaldanor.get().getPdv(), TipoServico.SERVICO_ENTREGA);
		if(configServicoEntrega != null){
			this.servicoEntrega = (ConfigServicoEntrega) configServicoEntrega.getConfigs();
			// A configured value of 0 copies becomes 1, so 0 gives 1 and 3 stays 3. When there is
			// no configuration, the field keeps its default of 0.
			qtdeViasImpressao = servicoEntrega.getNumeroVias() == 0 ? 1 : servicoEntrega.getNumeroVias();
		}
	}

	/**
	 * Retorna o cliente, que possivelmente eh o da entrega
	 * 
	 * @return
	 */
	public Cliente getClienteCtx() {
		// Reloads the customer from the database whenever cpfCtx no longer matches the cached
		// customer, so the result follows the last CPF stored.
		if(isRecarregaCtx())
			clienteCtx = buscaInformacoesClienteEntrega(cpfCtx);
		return clienteCtx;
	}

	public List<Integer> getCaixas() {
		return caixas;
	}

	public void setCtxTemEntrega(boolean ctxTemEntrega) {
		this.ctxTemEntrega = ctxTemEntrega;
	}
	
	public boolean temEntrega() {
		return ctxTemEntrega;
	}

	public int getQtdeViasImpressao() {
		return qtdeViasImpressao;
	}

	/**
	 * Returns true when there is no cached customer but a CPF exists, or when both CPFs are
	 * non-empty and differ. For example, a cached "111" against a cpfCtx of "222" gives true,
	 * while a cached customer with an empty CPF gives false.
	 */
	private boolean isRecarregaCtx() {
		if(clienteCtx == null){
			return !StringUtil.nullOrEmpty(cpfCtx);
		} else if(!StringUtil.nullOrEmpty(cpfCtx) && !StringUtil.nullOrEmpty(clienteCtx.getCpfCnpj()) && 
			!clienteCtx.getCpfCnpj().equals(cpfCtx)){
					return true;
		}
		return false;
	}

	public String getCpfCtx() {
		return cpfCtx;
	}
	
	public ConfigServicoEntrega getServicoEntrega() {
		return servicoEntrega;
	}
	
	/**
	 * The instance is created on the first call. Configuration read by the constructor is kept for
	 * the life of that instance.
	 */
	public static EntregaDomicilioService getInstance() {
		if(instance == null){
			instance = new EntregaDomicilioService();
		}
		
		return instance;
	}
	
	/**
	 * Verifica condicoes para adicionar taxa de entrega na venda, conforme configuracao,
	 * e adiciona, se nescessario
	 * 
	 * @param venda
	 */
	public void informaTaxaEntrega(Venda venda) {
		if (servicoEntrega == null || venda == null) {
			return;
		}
		
		// The customer is looked up before the exemption check, so the operator is still prompted
		// even when the fee is later waived. A null result leaves the previous context untouched.
		Cliente cliente = buscaClienteParaEntrega(venda);
		if(cliente != null) {
			cpfCtx = cliente.getCpfCnpj();
			clienteCtx = cliente;
		}
		
		//Verifica se jah eh atingido o valor de isencao para liberar a cortesia
		double vIsencao = servicoEntrega.getValorIsencao();
		// The comparison is strict. With an exemption of 100, a net value of 150 flags delivery
		// with no fee, while exactly 100 is still charged. An exemption of 0 disables this rule.
		if (vIsencao > 0 && venda.getValorLiquido() > vIsencao ) {
			setCtxTemEntrega(true);
			return;
		}
			
		double valorEntrega = 0;
		// This exception is raised after the customer has already been written into the context.
		if(servicoEntrega.getTipoTaxa() == null)
			throw new UserException("Tipo Taxa, não definida nas configurações, "+TipoServico.SERVICO_ENTREGA.getDescricao());
		
		switch (servicoEntrega.getTipoTaxa()) {
			case FIXA:
				valorEntrega = validaValorEntregaFixo();
				break;
			case INFORMADA:
				valorEntrega = validaEntregaInformada();
				break;
			// Any other fee type leaves the value at 0, and the sale is still flagged and given a
			// zero fee.
			default:
				break;
		}
		
		// Delivery is flagged even when the fee resolved to 0, for example when the operator
		// declined the fixed value.
		setCtxTemEntrega(true);
		aplicaValorEntrega(venda, valorEntrega, cliente);
		Tela.get().atualizaVenda(venda);
	}

	/**
	 * Resolve o valor da taxa informada pelo usuario, e sugere valor, caso permitido
	 *
	 */
	private double validaEntregaInformada() {
		// A suggested value is offered only when suggestion is enabled and the minimum is
		// positive.
		Double valorSugerido = null;
		if (servicoEntrega.isSugereTaxa() && servicoEntrega.getValorMinimo() > 0)
			valorSugerido = servicoEntrega.getValorMinimo();
		
		// Repeats until a value inside the inclusive minimum–maximum range is entered. For
		// example, with a range of 5 to 20, entering 25 shows an error and asks again, while 10 is
		// returned.
		while (true) {
			String texto = "Informe o valor para a entrega";
			Double valor = carrinhoController.solicitaMoeda(texto, valorSugerido);
			if(valor != null && valor > 0){
				if(valor >= servicoEntrega.getValorMinimo() && valor <= servicoEntrega.getValorMaximo()) {
					return valor;
				} else {
					carrinhoController.msgErro("O valor de entrega deve estar entre: "
							+ MathUtil.formataValorMonetario(servicoEntrega.getValorMinimo())
							+ " e "
							+ MathUtil.formataValorMonetario(servicoEntrega.getValorMaximo()));
				}
			} else {
				// An empty or non-positive answer means no fee when the fee is optional. When it
				// is mandatory, the operator is asked again.
				if(!servicoEntrega.isObrigatorio()) {
					return 0.0;
				} else {
					carrinhoController.msgErro("Valor da taxa deve ser informado!");
				}
			}
		}
	}

	
	/**
	 * Valida valor fixo de entrega
	 *
	 */
	private double validaValorEntregaFixo() {
		// A fixed fee uses the configured minimum value as its amount.
		double valorEntrega = servicoEntrega.getValorMinimo();
		// When mandatory, a missing minimum throws and a valid one is only announced. When
		// optional, a missing minimum alerts and yields 0, and declining the confirmation also
		// yields 0.
		if (servicoEntrega.isObrigatorio()) {
			if (valorEntrega <= 0)
				throw new UserException("É necessário adicionar um valor mínimo na configuração de serviço de entrega");
			else 
				carrinhoController.mensagem("Será aplicado o valor de entrega  " + MathUtil.formataValorMonetario(valorEntrega));
		} else {
			if (valorEntrega <= 0) {
				carrinhoController.alertaDialogo("Para adicionar um valor fixo, é necessário adicionar um valor mínimo nas configuração de serviço de entrega!");
				return 0.0;
			} else
				if (!carrinhoController.confirma("Deseja aplicar o valor " + MathUtil.formataValorMonetario(valorEntrega) + " para entrega?"))
					return 0.0;
		}
		
		return valorEntrega;
	}

	private void aplicaValorEntrega(Venda venda, Double valorEntrega, Cliente cliente) {
		
		// The customer's CPF/CNPJ travels with the surcharge as its complement, and is null when
		// no customer or CPF is known.
		String complemento = null;
		if(cliente != null && !StringUtil.nullOrEmpty(cliente.getCpfCnpj()) )
			complemento = cliente.getCpfCnpj();
				
		// When the sale already has a TAXAENTREGA component, that component is first set to 0.0
		// and then to the new value.
		if(venda.getTipoCompVendaItem(TipoCompVendaItem.TAXAENTREGA) > 0)
			VendaService.getInstance().setVendaAcrescimo(venda, 0.0, 0, TipoCompVendaItem.TAXAENTREGA, complemento);
		
		VendaService.getInstance().setVendaAcrescimo(venda, valorEntrega, 0, TipoCompVendaItem.TAXAENTREGA, complemento);
	}

	/**
	 * Método para buscar cliente de entrega seguindo as seguintes regras:<br>
	 * 
	 *  1) Se possuir CPF na venda: <br>
	 *      a) Buscar CPF/CNPJ na Nota; <br>
	 *      b) Buscar CPF/CNPJ do cliente da venda.
	 *      
	 * Se houver CPF/CNPJ, os mesmo serão exibidos para seleção (caso dupla). <br>
	 * Caso não exista CPF/CNPJ na venda, o cliente deve ser consultado pelo operador.
	 * 
	 * @param venda
	 * @return
	 */
	private Cliente buscaClienteParaEntrega(Venda venda) {
		Cliente clienteRetorno = null;
		BaseIO base = BaseIO.getInstance();
		TipoDado tipoCpfCnpj = TipoDado.CPF_CNPJ; 
		List<Tuple2<Integer, String>> cpfs = new ArrayList<>();

		String cpfCliente = venda.getCpfCnpjCliente();
		String cpfNota = venda.getCpfCnpj();

		// Preenche CPF a ser usado
		String cpfInformado = "";
		if (StringUtil.nullOrEmpty(cpfCliente, cpfNota)) {
			// One of the two CPFs is empty here, so whichever is filled in is used.
			cpfInformado = StringUtil.nullOrEmpty(cpfCliente) ? cpfNota : cpfCliente;
		} else {
			if (cpfNota.equals(cpfCliente)) {
				cpfInformado = cpfCliente;
			} else {
				// Each option's number equals its position in the list, which lets the chosen
				// number index cpfs directly. Option 2 means typing another CPF.
				cpfs.add(new Tuple2<>(0 ,base.formataDados(tipoCpfCnpj, cpfCliente)));
				cpfs.add(new Tuple2<>(1 , base.formataDados(tipoCpfCnpj, cpfNota)));
				cpfs.add(new Tuple2<>(2 , "Outro"));
			}
		}

		// Verifica quando ha dois cpfs
		if (cpfs.size() > 0) {
			EntradaDado.Dado dado = carrinhoController.solicitaOpcaoDado("Selecione o cliente", cpfs);
			// Escape, an empty choice or "Outro" clears the CPF, which forces manual entry below.
			if(dado.isEsc() || StringUtil.nullOrEmpty(dado.asString()) || dado.asInt() == 2)
				cpfInformado = "";
			else
				cpfInformado = StringUtil.removeCaracteresEspeciais(cpfs.get(dado.asInt()).b);
			
		}

		// Verifica confirmacao de CPFINFORMADO
		if (StringUtil.nullOrEmpty(cpfInformado)
			|| !carrinhoController.confirma("Confirma CPF/CNPJ? " + base.formataDados(tipoCpfCnpj, cpfInformado))) {

			// A blank entry ends the search with whatever was found so far, which is null on the
			// first pass. When a CPF is not found, the operator chooses whether to retry, and
			// declining returns null.
			do {
				String cpf = carrinhoController.solicitaCliente("- Cliente", tipoCpfCnpj);
				if (StringUtil.nullOrEmpty(cpf)) {
					return clienteRetorno;
				}
				
				clienteRetorno = buscaInformacoesClienteEntrega(cpf);

			} while(clienteRetorno == null && carrinhoController.confirma("Cliente não localizado, tentar novamente?"));
		} else {
			clienteRetorno = buscaInformacoesClienteEntrega(cpfInformado);
		}
		
		return clienteRetorno;
	}

	private Cliente buscaInformacoesClienteEntrega(String cpfInformado) {
		// The lookup matches the cpfCnpj attribute exactly against the given text. Callers treat a
		// null result as customer not found.
		Cliente cliente = Dao.getDao(ClienteDao.class).findByAttribute("cpfCnpj", cpfInformado);
		return cliente;
	}

	/**
	 * Limpa o contexto de dados de entrega, relativo a venda atual...
	 *
	 */
	public void limpaCtxEntregaDomicilio() {
		// Resets the per-sale context only. The configuration and the number of print copies are
		// kept.
		cpfCtx = null;
		clienteCtx = null;
		caixas = null;
		ctxTemEntrega = false;
	}
	
	/**
	 * Collects box codes only for a delivery sale. Each call starts a new list, which replaces the
	 * previous one.
	 */
	public void informaCaixas() {
		if (ctxTemEntrega) {
			caixas = new ArrayList<>();
			while (true) {
				Integer codigoCaixa = carrinhoController.solicitaInteiro("Informe o código da caixa");
				// Collection ends only when an empty or non-positive code is followed by the
				// operator confirming the end.
				if ((codigoCaixa == null || codigoCaixa <= 0) && carrinhoController.confirma("Deseja encerrar a coleta de caixas?")) {
					return;
				}
				
				caixas.add(codigoCaixa);
			}
		}
	}

	public void processaSolicitaEntrega(Venda venda) {
		// Delivery is offered only for an open sale with delivery configured and a net value at
		// least the minimum. For example, with a minimum of 30, a sale of exactly 30 is asked.
		if (venda.getSituacao().equivalente(VendaSituacao.ABERTA)
			&& servicoEntrega != null
			&& venda.getValorLiquido() >= servicoEntrega.getValorMinimoCupom()) {
			if(carrinhoController.confirma("Deseja que seja entregue?")){
				informaTaxaEntrega(venda);
			}
		}
	}
}
