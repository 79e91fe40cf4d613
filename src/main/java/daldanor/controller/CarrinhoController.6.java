package daldanor.controller;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.daos.ClienteDao;
import daldanor.daos.TabelaPrecoDao;
import daldanor.entidades.Cliente;
import daldanor.entidades.CodigoGS1;
import daldanor.entidades.Configs;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Liberacao;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.Pedido;
import daldanor.entidades.PedidoItem;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.TipoDado;
import daldanor.entidades.TipoMercadoria;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.cupomverde.entidade.CupomVerdeResponse;
import daldanor.integracao.cupomverde.service.CupomVerdeService;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.Initializable;
import daldanor.pdv.MsgErro;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.promocao.PromocaoMassivaService;
import daldanor.service.SetorImpressaoService;
import daldanor.service.VendaService;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.Tela;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CarrinhoController extends BaseController implements Initializable {

	protected Venda vendaAtual;

	private PdvLocal pdvLocal;

	// Daos
	private ClienteDao clienteDao;
	private PromocaoMassivaService promocaoMassivaService;
	private VendaService vendaService;
	//Configuracoes de sistema
	private int configQtdeDigitosBalanca;
 	private int configGetiquetaTipoBalanca;
 	private boolean configSolicitaClienteLoja;
 	private boolean configSolicitaDadosCancCupom;

	private Pedido pedido;
	private boolean itemSolicitadoPeloCodigoBarras;

	private boolean temServicoCupomVerde;
	private boolean sempreVerde;
	private String cpfCupomVerde;

	
	public void operReimprimeElementos() {
		Liberacao lib = solicitaLiberacao(Operacao.REIMPRIME_ELEMENTOS);
		if(lib == null) {
			return;
		}
		Venda vndImprimir = pesquisaVenda(true, true);
		if(vndImprimir != null) {
			if(Utils.nullOrEmpty(SetorImpressaoService.getVendaItemElementos(vndImprimir))) {
				msgErro("A Venda informada não possui elementos associados");
			}else {
				imprimeElementos(vndImprimir, SetorImpressaoService.getSetoresImpressoes(vndImprimir));
				lib.setReferenciaId(vndImprimir.getId().longValue());
				persisteEnviaLiberacao(lib);
			}
		}
	}

	public void reimprimeCupomTef(Usuario autorizador, Venda venda) {
		opPermitida(Operacao.REIMPRIME_TEF, autorizador);
	}
	
	


	private boolean resolveVendaFechada() {
		while (true) {
			// Loops until the sale has no closed fiscal record; any dialog answer other than 1 or
			// 2 shows the same question again.
			boolean possuiVendaFechada = vendaAtual.getSituacao() == VendaSituacao.FECHADA || vendaAtual.getVendaSATNFCe(VendaSituacao.FECHADA) != null;
			if (!possuiVendaFechada) {
				return false;
			}
			//tratamento para a existencia de registros fiscais
			int respDialog = confirma("Existe um registro fiscal da venda aberta no PDV\nDeseja:", "Encerrar a venda", " Cancelar a venda");
			switch (respDialog) {
			// Option 1 closes the sale and option 2 cancels it with confirmation; both return true
			// so the caller knows the pending fiscal record was handled.
			case 1:
				encerraVenda(null);
				return true;
			case 2:
				operCancelaVenda(true, null);
				return true;
			default:
			}
		}
	}

	private boolean validaVendaAtiva() {
		if (vendaAtual == null) {
			msgErro("Não existe venda ativa.");
		}
		// The null check only shows a message and does not return, so resolveVendaFechada still
		// runs with the current value of vendaAtual.
		return resolveVendaFechada();
	}

	public void operIdentificaCliente(){
		String cpfCnpjCliente = pdvLocal.getCtxCpfCnpjCliente();
		
		String cpfCnpj = validaClienteNota(cpfCnpjCliente);
		if (cpfCnpj == null) {
			return;
		}
		identificaCliente(cpfCnpj);
	}


	public void operIdentificaClienteCRM() {
		opValida(Operacao.INDENTIFICA_CLIENTE_CRM);
		notificaEvento(TipoEventoWorkFlow.IDENTIFICA_CLIENTE_CRM_ANTES);

		if (vendaAtual != null) {
			// This is computed before the CPF/CNPJ is overwritten below, so mass promotions are
			// only applied again when the identified client actually changes.
			boolean aplicarPromocaoMassivaeAtualizaVenda = !Objects.equals(vendaAtual.getCpfCnpjCliente(), pdvLocal.getCtxCpfCnpjCliente());
			vendaAtual.setCpfCnpjCliente(pdvLocal.getCtxCpfCnpjCliente());
			vendaAtual.setNome(pdvLocal.getCtxNomeCliente());
			vendaAtual.setRgCliente(pdvLocal.getCtxRgCliente());
			vendaAtual.setDataNascimentoCliente(pdvLocal.getCtxDataNascimentoCliente());
			String transacoesId = pdvLocal.getCtxTransacaoId();
			if (!StringUtil.nullOrEmpty(transacoesId)) {
				insereTransacoesIdNoVendaComplemento(transacoesId);
			}
			// A context price table id of 0 means none was chosen, and the sale keeps its current
			// table.
			if (pdvLocal.getCtxTabelaPrecoId() != 0) {
				vendaAtual.setTabelaPrecoId(pdvLocal.getCtxTabelaPrecoId());
			}

			alteraVenda();

			TabelaPreco tabela = Dao.getDao(TabelaPrecoDao.class).find(pdvLocal.getCtxTabelaPrecoId());
			if(tabela != null){
				recalculaItemVendaTabelaNova(vendaAtual, tabela);
			}
			// Promotions held in memory are always cleared, even when the client is unchanged and
			// nothing is applied again.
			promocaoMassivaService.limpaPromocaoMemoria(vendaAtual);
			if (aplicarPromocaoMassivaeAtualizaVenda) {
				promocaoMassivaService.aplicaPromocaoVenda(vendaAtual);
				tela.atualizaVenda(vendaAtual);
				tela.atualizaControlesStatus();
			}
			tela.setTexto(ComponenteSistema.NOME_CLIENTE, vendaAtual.getNome());
			notificaEvento(TipoEventoWorkFlow.IDENTIFICA_CLIENTE_CRM_APOS);

		}
	}



	private Venda abreVenda(PacoteDados18 rgData) {

		if(qtdeLicencaExcedida()){
			return null;
		}
		notificaEvento(TipoEventoWorkFlow.ABERTURA_VENDA_ANTES);
		if(configSolicitaClienteLoja){
			solicitaClienteLoja();
		}
		// Cupom Verde state is reset on every opening so values from the previous sale do not
		// carry over.
		sempreVerde =  false;
		cpfCupomVerde = null;
		String cpfCnpjCliente = pdvLocal.getCtxCpfCnpjCliente();
		String cpfCnpjNota = pdvLocal.getCtxCpfCnpj();
		String transacoesId = pdvLocal.getCtxTransacaoId();

		Usuario vendedor = null;
		
		//reinicia os dados para abrir nova venda
		limpaDados();
		
		if (cpfCnpjNota == null) {
			// Only the value 2 of this setting makes the sale ask for the CPF/CNPJ automatically
			// when none is set in the context.
			boolean pedeClienteNota = configService.asInt(Configs.NFP_SOLICITAR_AUTO_CLIENTE) == 2;
			if (pedeClienteNota) {
				cpfCnpjNota = solicitaCpfCnpjClienteNota(cpfCnpjCliente);
			}
		}
		if (!validaCnpjClienteNota(cpfCnpjNota)) {
			return null;
		}

		if (temServicoCupomVerde && CupomVerdeService.getInstance().opcaoCupomSempreVerde()){
			Tuple2<String, Boolean> ret = informaCpfDesejado(cpfCnpjNota, cpfCnpjCliente, TipoServico.CUPOM_VERDE);
			String cpfEnvio = ret.a;
			boolean abandonar = ret.b;
			// The consultation is skipped when no CPF was given or the operator abandoned the
			// prompt; sempreVerde then stays false.
			if (!StringUtil.nullOrEmpty(cpfEnvio) && !abandonar) {
				CupomVerdeResponse cupomVerdeResponse = CupomVerdeService.getInstance().consultaCpf(cpfEnvio);
				sempreVerde = cupomVerdeResponse.isCupomSempreVerde();
				cpfCupomVerde = cupomVerdeResponse.getCpf();
			}
		}

		int pedeVendedor = configService.asInt(Configs.GER_IDENTIFICA_VENDEDOR);
		// A sale coming from an order takes its operator as salesperson, or else the first item
		// that has a salesperson id.
		if(pedido != null) {
			vendedor= pedido.getOperador();
			if(vendedor == null) {
				for(PedidoItem itensPedido: pedido.getItens()) {
					if(Integer.valueOf(itensPedido.getVendedorId()) != null) {
						vendedor = usuarioDao.find(itensPedido.getVendedorId());
						break;
					}
				}
			}
		}
		// A setting value of 1 asks for the salesperson but allows none; a value of 2 makes it
		// mandatory and the sale is not opened without one.
		if (pedeVendedor > 0 && vendedor == null) {
			limpaDados();
			vendedor = solicitaVendedor();
			if (vendedor==null && (pedeVendedor==2)) {
				msgErro("Obrigatório informar o vendedor.");
				return null;
			}
		}
		int tabelaPrecoId = pdvLocal.getCtxTabelaPrecoId();
		// A price table id of 0 means none was chosen in the context, so table 1 is used.
		if (tabelaPrecoId == 0) {
			tabelaPrecoId = 1;
		}
		TabelaPreco tabelaPreco = tabelaPrecoDao.find(tabelaPrecoId);
		Venda venda = iniciaVenda(vendedor, cpfCnpjNota, pdvLocal.getCtxCpfCnpjCliente(), pdvLocal.getCtxNomeCliente(),
				tabelaPreco, rgData, transacoesId);
		
		tela.setTexto(ComponenteSistema.NOME_CLIENTE, venda.getNome());
		tela.setTexto(ComponenteSistema.CPF_CNPJ_NOTA, venda.getCpfCnpj());
		
		if (momentoSugereMercadoria == 1) {
			preencheMercadoriaSugerida();
		}
		return venda;
	}

	private String solicitaCpfCnpjClienteNota(String cpfCnpjCliente) {
		String cpfCnpjNota;
		// The status panel is used when one for the state invoice exists; otherwise the question
		// is asked through dialogs.
		if(Tela.get().getStatusPaineisCriados().contains(TipoStatusCliente.SYS_PAINEL_NOTA_ESTADO.getDescricao())) {
			cpfCnpjNota = solicitaClientePainel(TipoStatusCliente.SYS_PAINEL_NOTA_ESTADO, "", cpfCnpjCliente);
		} else {
			cpfCnpjNota = validaClienteNota(cpfCnpjCliente);
			if (cpfCnpjNota == null) {
				return null;
			}
		}
		return cpfCnpjNota;
	}

	private boolean validaCnpjClienteNota(String cnpj) {
		// Only documents longer than 12 characters are treated as a CNPJ. Its first 8 digits, the
		// company root, are looked for in the store's CNPJ, so any branch of the same company is
		// rejected.
		if (!StringUtil.nullOrEmpty(cnpj) && cnpj.length() > 12) {
			// compara a raiz do CNPJ (8 primeiros dígitos) com o CNPJ da loja
			String cnpjAux = cnpj.substring(0, 8);
			String cnpjLojaPdv = pdvLocal.getPdv().getLoja().getCnpj();
			if (cnpjLojaPdv.contains(cnpjAux)) {
				msgErro("CNPJ para a nota do estado não pode ser igual o CNPJ da loja.");
				return false;
			}
		}
		return true;
	}


	private void solicitaClienteLoja(){

		boolean resp = confirma("Cliente Loja/Convênio?");
		if(resp){
			do{
				String cdg = solicitaClienteB();
				if(!StringUtil.nullOrEmpty(cdg)){
					Cliente cli = null;
					// The code typed is tried in this order: card number, then CPF/CNPJ, then the
					// three dependent fields. In the last query, single quotes are doubled.
					cli = clienteDao.findByAttribute("nroCartao", cdg);
					if(cli == null){
						cli = clienteDao.findByAttribute("cpfCnpj", cdg);
						if(cli == null){
							cli =  clienteDao.firstResult("'"+ cdg.replace("'", "''") +"' in (dependente1, dependente2, dependente3)");
						}
					}
					if(cli != null){
						if(confirma(cli.getNomeFantasia()+"?")){
							// The client's data goes into the context only when the client has a
							// price table; a confirmed client still ends the loop either way.
							if(cli.getTabelaPrecoId() > 0){
								pdvLocal.setCtxTabelaPrecoId(cli.getTabelaPrecoId());
								pdvLocal.setCtxCpfCnpjCliente(cli.getCpfCnpj());
								pdvLocal.setCtxNomeCliente(cli.getNomeFantasia());
							}
							break;
						}
					}else{
						msgErro("Cliente não encontrado.");
					}
				}
			}while (confirma("Informar cliente novamente?"));
		}
	}

	private String validaClienteNota(String cpfCnpjCliente){
		String cpfCnpjNota = null;
		String config = configService.asString(Configs.NFP_PERGUNTA_NOTA_ESTADO);
		String pergunta = !StringUtil.nullOrEmpty(config)? config: "Deseja Nota do Estado?";
		// Reusing the client's document is only offered when it has at least 11 characters, the
		// length of a CPF.
		if(!StringUtil.nullOrEmpty(cpfCnpjCliente) && cpfCnpjCliente.length() >= 11){
			if (confirma("Deseja reaproveitar CPF/CNPJ "+ pergunta.replace("Deseja ", ""))) {
				cpfCnpjNota = cpfCnpjCliente;
			}
		}
		if(cpfCnpjNota == null){
			cpfCnpjNota = solicitaNotaEstado(pergunta);
			if (!validaCnpjClienteNota(cpfCnpjNota)) {
				// A rejected CNPJ returns an empty string rather than null, so callers that only
				// check for null go on with an empty document.
				return "";
			}
		}
		return cpfCnpjNota;
	}
	
	
	private VendaItem solicitaItem() {
		List<VendaItem> itens = vendaAtual.getItens();
		EntradaDado.Dado dado = solicitaDado("Posição item ou cód. barras", TipoDado.INTEIRO,
				String.valueOf(vendaAtual.sugereUltimoItemVendido()));
		if (dado.isEsc()) {
			return null;
		}
		String itemCod = dado.asString();
		VendaItem item = null;
		int pos = 0;
		// Input of up to 3 characters is read as an item position counted from 1; anything longer
		// is read as a barcode.
		if (itemCod.length() <= 3) {
			pos = Integer.valueOf(itemCod);
			// Position 0 is rejected here because the list index used later is pos - 1.
			if (pos == 0 || pos > itens.size()) {
				msgErro("Posição informada é inválida: " + pos);
				return null;
			}
		} else {  // Código barras
			CodigoGS1 codigoGS1 = new CodigoGS1(itemCod, configQtdeDigitosBalanca, configGetiquetaTipoBalanca);

			if (codigoGS1.getCodigo() == null) {
				msgErro("Código informado não é válido: " + itemCod);
			}

			itemCod = codigoGS1.getCodigoInformado();

			// Several uncancelled items can share the same barcode; when they do, the operator
			// picks one by its position.
			List<VendaItem> itensCod = new ArrayList<>();
			for (VendaItem i : itens) {
				if (!i.isCancelado() && i.getCodigoInformado().equals(itemCod)) {
					itensCod.add(i);
				}
			}
			if (itensCod.isEmpty()) {
				msgErro("Código barras informado não encontrado");
				return null;
			} else if (itensCod.size() != 1) {
				List<Tuple2<Integer, String>> opcoes = new ArrayList<>();
				for (VendaItem i : itensCod) {
					if (!i.isCancelado()) {
						// indexOf returns -1 when an item is missing, so p is the position counted
						// from 1 within the whole sale, not within the matches.
						int p = itens.indexOf(i) + 1;
						String qtde = Utl.formataQtde(i.getQtde());
						String valor = Utl.formataMoeda(i.getValorTotal());
						String txt = "seq: " + p + "qtde: " + qtde + " valor: " + valor;
						Tuple2<Integer, String> op = new Tuple2<>(p, txt);
						opcoes.add(op);
					}
				}
				Integer sel = null;
				do {
					sel = solicitaOpcao("Escolha uma posição", opcoes);
					if (sel == null) {
						return null;
					} else {
						if (sel > 0 && itens.get(sel-1) != null) {
							item = itens.get(sel-1);
							break;
						}
					}
					msgErro("O item selecionado não está na lista.");
				} while (sel != null);
			} else {
				// A single match is turned into a position so the code below reads it the same way
				// as a typed position.
				pos = itens.indexOf(itensCod.get(0)) + 1;
			}
			itemSolicitadoPeloCodigoBarras = true;
		}
		if (item==null) {
			item = itens.get(pos-1);
		}
		// Returning true here means the item is tied to an associated item that is not a
		// container, so it cannot be chosen directly.
		if (validaPosicaoItem(item)) {
			msgErro("Posição informada é inválida: " + pos);
			return null;
		}
		if (item.isCancelado()) {
			msgErro("Item informado está cancelado: " + pos);
			return null;
		}

		return item;
	}
	private boolean validaPosicaoItem(VendaItem item){
		return item.getVendaItemAssociadoId() > 0 && item.getMercadoria().getMercadoriaAssociada() != null && item.getMercadoria().getMercadoriaAssociada().getTipo() != TipoMercadoria.VASILHAME;
	}

	// retrocede até a última finalizadora não cancelada (posição a partir de 1, 0 quando não há)
	private int sugereUltimaFinalizadoraValida(int ultimaFinalizadora) {
		if (ultimaFinalizadora == 0) {
			return 0;
		}
		// FinalizadoraValor at position N is at list index N - 1. For example, with 3 payments
		// where the 3rd is cancelled, the result is 2.
		if (((FinalizadoraValor) vendaAtual.getFinalizadoras().get(ultimaFinalizadora - 1)).isCancelado()) {
			ultimaFinalizadora--;
			return sugereUltimaFinalizadoraValida(ultimaFinalizadora);
		}
		return ultimaFinalizadora;
	}

	private boolean solicitaLiberacoesItem(VendaItem item, MsgErro erro) {
		if(erro.getMensagem() == null)
			return false;
		Liberacao lib;
		// Every case except the sale maximum attaches the release to the item;
		// VALOR_MAXIMO_VENDA_ATINGIDO attaches it to the sale. A refused release returns false.
		switch (erro.getMensagem()){
		case VALOR_LIQUIDO_ZERO:
			lib = solicitaLiberacao(Operacao.LIBERA_VALOR_ZERO);
			if(lib == null){
				return false;
			}else{
				item.getLiberacoes().add(lib);
			}
			break;
		case PESO_MAXIMO_ATINGIDO:
			lib = solicitaLiberacao(Operacao.LIBERA_PROD_PES_FORA);
			if(lib == null){
				return false;
			}else{
				item.getLiberacoes().add(lib);
			}
			break;
		case VALOR_MAXIMO_ITEM_ATINGIDO:
			lib = solicitaLiberacao(Operacao.LIBERA_VALOR_MAXIMO_ITEM);
			if(lib == null){
				return false;
			}else{
				item.getLiberacoes().add(lib);
			}
			break;
		case VALOR_MAXIMO_VENDA_ATINGIDO:
			lib = solicitaLiberacao(Operacao.LIBERA_VALOR_MAXIMO_CUPOM);
			if (lib == null) {
				return false;
			} else {
				vendaAtual.getLiberacoes().add(lib);
			}
			break;
		case LIBERA_ITEM_VASILHAME:
			lib = solicitaLiberacao(Operacao.LIBERA_ITEM_SEM_VASILHAME);
			if (lib == null) {
				return false;
			} else {
				item.getLiberacoes().add(lib);
			}
			break;
		// Any message type not handled above is a programming error and is thrown instead of
		// ignored.
		default: throw new ApplicationException("Tipo de mensagem não mapeada: " + erro.getMensagem());
		}
		return true;
	}

	private void preparaNovaVenda() {
		if (vendaService.getMensagens() != null) {
			mensagemDialogo(vendaService.getMensagens());
		}
		int tempoEspera = configService.asInt(Configs.GER_TEMPO_ESPERA_AGUARD_RETORNO);
		if (!pdvDaldanor.isSelfCheckout()) {
			// A regular PDV waits for ESC; self-checkout shows its closing panel, or else a timed
			// message that is closed in finally even if the wait fails.
			aguardaEscMsg(tempoEspera);
		} else {
			String painel = TipoStatusCliente.SYS_PAINEL_ENCERRA_VENDA.getDescricao();
			if (Tela.get().temPainelStatusCliente(painel)) {
				pdvDaldanor.setStatusCliente(painel);
				aguardaEsc(tempoEspera);
				pdvDaldanor.clearStatusCliente();
			} else {
				try {
					tela.mostraMensagemProcessando("volte_sempre", "Obrigado pela preferência, volte sempre");
					Utils.sleep(tempoEspera * 1000);
				} finally {
					tela.fechaMensagemProcessando("volte_sempre");
				}
			}
		}
		setCrmCliente(null);
		limpaCamposVendaAtual();
		tela.limpaControlesVenda();
		notificaEvento(TipoEventoWorkFlow.PREPARA_NOVA_VENDA, null);

		// The sangria block message takes priority; the warning is only shown when the block limit
		// has not been reached.
		if (atingiuValorBloqueioSangria()) {
			String bloqueioSangria = configService.asString(Configs.GER_MSG_BLOQUEIO_SANGRIA);
			mensagemDialogo(bloqueioSangria);
		} else if(atingiuValorAvisoSangria()) {
			String avisoSangria = configService.asString(Configs.GER_MSG_AVISO_SANGRIA);
			mensagemDialogo(avisoSangria);
		}
		if (pdvDaldanor.isRedeAtiva()) {
			checaCompatibilidade();
		}
	}

	public void operCancelaVenda() {
		operCancelaVenda(true, null);
		if (pdvDaldanor.isRedeAtiva()) {
			checaCompatibilidade();
		}
	}

	public void operCancelaVenda(boolean confirmacao, String textoHistorico) {
		Venda venda ;
		boolean cupomAtual = vendaAtual != null;
		if (cupomAtual) {
			if(confirmacao){
				if(!confirma("Cancela venda atual?")) {
					return;
				}
			}
			venda = vendaAtual;
		} else {
			// With no open sale, an earlier sale is searched for. When the cupom data setting is
			// on, the search does not skip that data and the value must also be typed.
			venda = pesquisaVenda(false, !configSolicitaDadosCancCupom);
			if (venda == null) {
				return;
			}
			if(configSolicitaDadosCancCupom){
				Double valor = solicitaMoeda("Informe o valor do cupom:");
				if(valor == null){
					msgErro("Obrigado informar valor do cupom para cancelamento!");
					return;
				}
				if(valor != venda.getValorLiquido()){
					msgErro("Valor informado não é igual ao valor da venda!");
					return;
				}
			}
			// The sale that was found becomes current only while it is being cancelled; finally
			// sets it back to null.
			vendaAtual = venda;
		}
		try {
			Liberacao lib = liberaVenda(venda, Operacao.CANCELA_VENDA, true, textoHistorico);
			if (lib == null) {
				return;
			} else {
				cancelaVenda(lib.getLiberador(), venda);
			}
		} finally {
			// Pending releases are always cleared, even when the release is refused or
			// cancellation throws.
			limpaLiberacoesPendentes(venda.getLiberacoes());
			if (!cupomAtual) {
				vendaAtual = null;
			}
		}
	}


}
