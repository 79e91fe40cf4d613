package daldanor.controller;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.FormattersUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.daos.CategoriaMercadoriaDao;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaItemCompValorDao;
import daldanor.daos.VendaItemDao;
import daldanor.daos.VendaPedidoDao;
import daldanor.entidades.CategoriaMercadoria;
import daldanor.entidades.Configs;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Elemento;
import daldanor.entidades.ElementoTipo;
import daldanor.entidades.Liberacao;
import daldanor.entidades.Loja;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.MercadoriaComposicao;
import daldanor.entidades.MercadoriaComposicaoPreco;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvBloqueioTipo;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.Pedido;
import daldanor.entidades.PedidoItem;
import daldanor.entidades.PedidoSituacao;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.TipoDado;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemCompValor;
import daldanor.entidades.VendaItemElemento;
import daldanor.entidades.VendaPedido;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.Initializable;
import daldanor.pdv.workflow.WorkFlowSelfServiceBasico;
import daldanor.promocao.PromocaoService;
import daldanor.service.VendaService;
import daldanor.sincronizacao.DaldanorSincronizacao;
import daldanor.tela.Tela;
import java.util.ArrayList;
import java.util.List;

public class CarrinhoController extends BaseController implements Initializable {

		private PdvLocal pdvLocal;

	private VendaDao vendaDao;
	private VendaItemDao vendaItemDao;

	private Loja loja;
    private PromocaoService promocaoService;

	protected Venda vendaAtual;
	private VendaService vendaService;

	private double qtdeInformada = 1;
	private boolean configConfirmacaoPesquisaPedido;
	private boolean configEscondePedidosUtilizados;
	private boolean registrandoFilho;


	
	public void operLiberaPdvSelfBloqueado() {

		Liberacao liberador = solicitaLiberacao(Operacao.LIBERA_PDV);
		if (liberador == null) {
			return;
		}
		// The release is requested before checking the block, so an operator is asked even if the
		// PDV is not blocked.
		if (!pdvDaldanor.isPdvBloqueado()) {
			return;
		}
		pdvDaldanor.desbloqueiaPdv(PdvBloqueioTipo.FISCAL);
		WorkFlowSelfServiceBasico wf = pdvDaldanor.getWorkFlowSelfServiceBasico();
		if (wf!=null) {
			wf.operLiberaBloqueioPdv();
		}
	}

	
	
	
	/**
	 * Registers each component of a composed item as its own item, scaled by the quantity the
	 * operator entered.
	 */
	public void carregaItemComposicao(VendaItem item) {
		
		Mercadoria mercadoria = item.getMercadoria();
		
		List<MercadoriaComposicao> mercadoriasComposicao = mercadoria.carregaMercadoriasComposicoesFilhos(loja, item.getTabelaPreco());
		// When the item's price table has no composition, the mercadoria's cached composition is
		// cleared and reloaded from table 1.
		if (Utils.nullOrEmpty(mercadoriasComposicao)) {
			// a composicao baseia-se na tabela 1
			TabelaPreco tpPadrao = tabelaPrecoDao.find(1);
			mercadoria.limpaComposicao();
			mercadoriasComposicao = mercadoria.carregaMercadoriasComposicoesFilhos(loja, tpPadrao);
		}
		
		
		try {
			// The flag stays true only while the components are registered; finally resets it even
			// if a registration throws.
			registrandoFilho = true;
			
			for (MercadoriaComposicao mercadoriaComposicao : mercadoriasComposicao) {
				MercadoriaComposicaoPreco preco = mercadoriaComposicao.getPreco(loja);
				
				if (preco == null) {
					msgErro("Mercadoria da composição sem preço para loja: "+loja.getCodigo());
					continue;
				}
				
				PacoteRegistraItem pacote = new PacoteRegistraItem();
				pacote.setCodigo(preco.getMercadoriaComposicao().getMercadoria().getCodigo());
				pacote.setQtde(preco.getQtde() * qtdeInformada);
				// A component's total is unit value times component quantity times entered
				// quantity, e.g. 2.50 x 2 x 3 = 15.00.
				pacote.setValorTotal((preco.getValor() * preco.getQtde()) * qtdeInformada);
				doRegistraItem(pacote);
			}
		} finally {
			registrandoFilho = false;
		}
	}


	public void operCarregaPedidoComanda(String codigoPedido) {

		List<Pedido> pedidosServidor=null;
		EntradaDado.Dado pedidoDigitadoSelecionado=null;
		Pedido pedidoSelecionado=null;
		try {
		for (;;) {
			if (StringUtil.nullOrEmpty(codigoPedido)) {
				EntradaDado.Dado pedidoComanda = solicitaDado("Pedido / Comanda:", TipoDado.INTEIRO, "");
				if (pedidoComanda.isEsc()) {
					return;
				}
				codigoPedido = pedidoComanda.asString();
				if (StringUtil.nullOrEmpty(codigoPedido) && pdvDaldanor.isTerminalPagamento()) {
					msgErro("Obrigatório informar um pedido");
					return;
				}
			}


			tela.mostraMensagemProcessando("Aguarde, pesquisando pedido...");

			/// verifica se e necessario remover o digito verificador
			int modoDigitoVerificador = configService.asInt(Configs.LEITURA_DIGITACAO_PEDIDO_COMANDA);
			// Mode 1 drops the last character unchecked; mode 2 checks it with modulo 10 first. An
			// empty code reaching here makes substring throw, because its length minus one is
			// negative.
			if (modoDigitoVerificador == 1) {// sem digito
				codigoPedido = codigoPedido.substring(0, codigoPedido.length()-1);
			} else if(modoDigitoVerificador==2) {//validacao modulo10 do digito
				if (!TiposUtl.validaModulo10(codigoPedido)) {
					msgErro("Dígito verificador não é válido");
					return;
				}
				// se conferiu o digito verificador remove o digito
				codigoPedido = codigoPedido.substring(0, codigoPedido.length()-1);
			}

			pedidosServidor = DaldanorSincronizacao.getInstance().buscaPedidoComanda(codigoPedido);
			// Orders already attached to the current sale are filtered out of the list only when
			// there is a sale and the config is on; otherwise they are rejected later by
			// validaPedidoUtilizado.
			if (this.configEscondePedidosUtilizados && vendaAtual!=null) {
				List<Pedido> pedidosNaoUtilizados = new ArrayList<Pedido>();
				for(Pedido p : pedidosServidor)
					if (!validaPedidoUtilizado(p))
						pedidosNaoUtilizados.add(p);
				pedidosServidor = pedidosNaoUtilizados;
			}
			tela.fechaMensagemProcessando();

	        // A single match is taken without prompting unless the confirmation config is on; two
	        // or more matches always go to the selection list.
	        if (pedidosServidor.size()>1 || (configConfirmacaoPesquisaPedido && pedidosServidor.size()>0)) {
                List<Tuple2<Integer,String>> pedidosExibir = new ArrayList<>();
                for(int i=0;i<pedidosServidor.size();i++) {
	        	    //codigo auxiliar - CpfCnpj - Valor
                    Pedido item = pedidosServidor.get(i);
                    String texto = String.valueOf(item.getCodigoAuxiliar());
                    // The padding width is the trimmed code length minus 11, so the columns of the
                    // selection text line up for codes of different lengths.
                    texto = StringUtil.concatenaEspacoString(texto, texto.trim().length()-11, false) + " - ";
                    if (StringUtil.nullOrEmpty(item.getCpfCnpj())) {
                        texto+= StringUtil.concatenaEspacoString("sem cpf ou cnpj", 3, false);
                    }else {
                        String cpfCnpj = item.getCpfCnpj().replace(".", "").replace("-", "").replace("/", "").trim();
                        texto+= FormattersUtils.getCpfCnpjfMask(cpfCnpj);
                    }
                    texto+= " - "+MathUtil.formataValorMonetario(item.getValorLiquido());
                    pedidosExibir.add(new Tuple2<>(i, texto));
                }
                    while (pedidoSelecionado==null) {
                        pedidoDigitadoSelecionado = solicitaOpcaoDado("Selecione um Pedido / Comanda", pedidosExibir);
                        // The index shown to the operator is the position in pedidosServidor,
                        // matching the first element of each tuple built above.
                        int indice = pedidoDigitadoSelecionado.asInt();
                        if (pedidoDigitadoSelecionado.isEsc()) {
                            return;
                        }

                        if (indice >= 0 && indice < pedidosServidor.size()) {
                            pedidoSelecionado = pedidosServidor.get(indice);
                        } else {
                            msgErro("Pedido / Comanda digitada não está na lista");
                        }
                    }


				} else if (pedidosServidor.size() == 1) {
                    pedidoSelecionado = pedidosServidor.get(0);
                }
                //se informou o codigo do pedido e nao encontrou
                if (!(StringUtil.nullOrEmpty(codigoPedido) || !pedidosServidor.isEmpty())) {
                    msgErro("Pedido / Comanda informada não encontrada");
                    tela.fechaMensagemProcessando();
                    if (pdvDaldanor.isTerminalPagamento()) {
                        return;
                    }
                    codigoPedido = null;
                } else break;
            }
            if (pedidoSelecionado!=null) {

                // If the order came from a typed code this keeps the typed value; the reference id
                // is used only when the code is empty.
                if (codigoPedido.isEmpty()) {
                    codigoPedido = String.valueOf(pedidoSelecionado.getReferenciaId());
                }
                if (validaPedidoUtilizado(pedidoSelecionado)) {
                    msgErro("Pedido " + codigoPedido + " de R$ "
                            + Utl.formataMoeda(pedidoSelecionado.getValorLiquido()) + " já utilizado.");
                    return;
                }

                // An order imported with errors is reported but still loaded.
                if (pedidoSelecionado.getSituacao() == PedidoSituacao.IMPORTADOERRO) {
                    msgErro("Pedido importado com erros, por favor verificar no servidor");
                }


				tela.mostraMensagemProcessando("Aguarde, carregando pedido...");
				// The order is kept in a field while its items are registered so getPedidoComanda
				// returns its auxiliary code; it is cleared after promotions are applied.
				this.pedido = pedidoSelecionado;

				pdvLocal.setCtxCpfCnpjCliente(pedidoSelecionado.getCpfCnpj());

                //insere os itens do pedido na venda atual
                for (PedidoItem item : pedidoSelecionado.getItens()) {

                    if (item.isCancelado()) {
                        continue;
                    }

                    if (item.getMercadoria() == null) {
                        msgErro("Mercadoria " + item.getCodigoInformado() + " não encontrada.");
                        continue;
                    }

                    PacoteRegistraItem pacote = new PacoteRegistraItem();
                    pacote.setCodigo(item.getMercadoria().getCodigo());
                    pacote.setQtde(item.getQtde());
                    pacote.setValorTotal(item.getValorTotal());

                    // Discount, surcharge and seller are attached to the last item of the sale, so
                    // they rely on doRegistraItem having just appended this item.
                    if (doRegistraItem(pacote)) {
                        VendaItem ultimoItem = vendaAtual.getUltimoItem();
                        if (item.getDesconto() > 0) {
                            aplicaComplementoItem(ultimoItem, TipoCompVendaItem.DESCONTOPEDIDOSITEM, item.getDesconto());
                        }

                        if (item.getAcrescimo() > 0) {
                            aplicaComplementoItem(ultimoItem, TipoCompVendaItem.ACRESCIMOPEDIDOSITEM, item.getAcrescimo());
                        }

                        if (item.getVendedorId() > 0) {
                            ultimoItem.setVendedorId(item.getVendedorId());
                            vendaItemDao.update(ultimoItem);
                            Usuario vendedor = ultimoItem.getVendedor();
                            if (vendedor != null && vendedor.getComissao() > 0) {
                                // Commission is a percentage of the item's net total, e.g. 5% of
                                // 80.00 gives 4.00 after ABNT rounding.
                                double comissao = MathUtil.roundAbnt(ultimoItem.getValorLiquidoTotal() * (vendedor.getComissao() / 100d));
                                aplicaComissaoItem(ultimoItem, comissao, vendedor.getComissao());
                            }
                        }
                    }

					// Registering an item can end the current sale; loading stops at that point
					// and the fields are cleared below.
					if (vendaAtual == null){
						break;
					}
                }
                // durante o carregamento dos itens do pedido o cupom pode ter sido cancelado
                if (vendaAtual==null) {
					limpaCamposVendaAtual();
					return;
				}

                VendaPedido pedido = buscaInserePedido(pedidoSelecionado);
                aplicaDescontoAcrescimoPedido(pedido);
            } else {
                msgErro("Pedido não encontrado/selecionado!");
                return;
            }

		} finally {
            tela.fechaMensagemProcessando();
        }


        // Promotions run once after all order items and order-level adjustments are in place.
        promocaoService.aplicaPromocaoVenda(vendaAtual);
		this.pedido = null;
		return;
    }

	private VendaPedido buscaInserePedido(Pedido pedido) {
		// An order already linked to the sale is reused; if its loaded order is missing it is
		// fetched again by its order/comanda code so order-level discount and surcharge can be
		// read.
		for (VendaPedido vendaPedido : vendaAtual.getPedidos()) {
			if (vendaPedido.getPedidoId() == pedido.getId()) {
				Pedido pedidoLocal = vendaPedido.getPedido();

				if (pedidoLocal == null) {
					List<Pedido> retPedido = DaldanorSincronizacao.getInstance().buscaPedidoComanda(vendaPedido.getPedidoComanda() + "");
					if (retPedido.size()>0) {
						vendaPedido.setPedido(retPedido.get(0));
					}
				}
				return vendaPedido;
			}
		}

		VendaPedidoDao pedidoDao = Dao.getDaoMov(VendaPedidoDao.class);
		VendaPedido vendaPedido = new VendaPedido();
		vendaPedido.setVenda(vendaAtual);
		vendaPedido.setPedido(pedido);
		vendaPedido.setPedidoComanda(pedido.getCodigoAuxiliar());
		pedidoDao.insert(vendaPedido);
		vendaAtual.getPedidos().add(vendaPedido);
		return vendaPedido;
	}

	private void aplicaDescontoAcrescimoPedido(VendaPedido vendaPedido) {
		Pedido pedido = vendaPedido.getPedido();
		if (pedido != null) {
			// A null discount or surcharge on the order counts as zero, and the sale is saved only
			// if at least one is positive.
			double desconto = pedido.getDesconto() == null ? 0 : pedido.getDesconto();
			double acrescimo = pedido.getAcrescimo() == null ? 0 : pedido.getAcrescimo();

			if (desconto > 0 || acrescimo > 0) {
				if (acrescimo > 0) {
                    // The order's auxiliary code followed by ";" is passed with the value.
                    vendaService.setVendaAcrescimoPedido(vendaAtual, acrescimo, pedido.getCodigoAuxiliar()+";");
				}
				if (desconto > 0) {
                    vendaService.setVendaDescontoPedido(vendaAtual, desconto, pedido.getCodigoAuxiliar()+";");
				}
				vendaDao.update(vendaAtual);
			}

			Tela.get().atualizaVenda(vendaAtual);
		}
	}

	private void aplicaComplementoItem(VendaItem item, TipoCompVendaItem tipo, double valor) {
        VendaItemCompValor vic = new VendaItemCompValor();
        vic.setVendaItem(item);
        vic.setTipoComplemento(tipo);
        vic.setValor(valor);
        // The percentage is relative to the item total, e.g. 5.00 on 50.00 gives 10.00; a zero
        // item total makes this division by zero.
        vic.setPercentual(MathUtil.round2HalfUp(valor / item.getValorTotal() * 100));
        Dao.getDaoMov(VendaItemCompValorDao.class).insert(vic);
        item.getValores().add(vic);
    }

	private boolean validaPedidoUtilizado(Pedido pedido) {
		//valida se o pedido já foi utilizado
		boolean utilizado = false;
		if (vendaAtual!=null) {
			utilizado = Utils.forAndFind(vendaAtual.getPedidos(), vendaPedido -> {
				return vendaPedido.getPedidoId() == pedido.getId() ? vendaPedido : null;
			}) != null;
		}
		return utilizado;
	}


    public void operTrocaTabelaPrecoVenda() {

		Liberacao lib = this.solicitaLiberacao(Operacao.TROCA_TABELA_PRECO);
		if (lib == null) {
			msgErro("Informe um liberador");
			return;
		}

		TabelaPreco tabelaPreco = solicitaTabelaPreco();
		if (tabelaPreco != null) {
			if (vendaAtual !=null) {
				lib.setComplemento("Troca tabela de preço de: " + vendaAtual.getTabelaPreco().getCodigo() + " para: " + tabelaPreco.getCodigo());
				vendaAtual.setTabelaPreco(tabelaPreco);
			} else {
				pdvLocal.setCtxTabelaPrecoId(tabelaPreco.getId().intValue());
				lib.setComplemento("Tabela de preço definida para: " + tabelaPreco.getCodigo());
			}

			this.persisteEnviaLiberacao(lib);
		}

    }



	private Pedido pedido;
	
	public long getPedidoComanda() {
		if (pedido==null) {
			return 0;
		}
		return pedido.getCodigoAuxiliar();
	}

	private void recalculaItemVendaTabelaNova(Venda venda, TabelaPreco tabela) {
		try {

		tela.mostraMensagemProcessando("Aguarde, calculando preços...");

		venda.setTabelaPreco(tabela);

		boolean necessitaAtualizarVenda = false;
		for (VendaItem item : venda.getItens()) {

			//itens que vieram de pedido nao sao recalculados
			if (item.getPedidoComanda()!=0) {
				continue;
			}

				//exclui o item desconto item, uma vez que ele e recriado caso exista desconto por tabela
				Dao.getDaoMov(VendaItemCompValorDao.class).deleteByFilter("vendaItemId = " + item.getId() + " and tipoComplemento = " + TipoCompVendaItem.DESCONTOITEM.getCodigo());
				// The item's complement values are reloaded after the delete so the in-memory list
				// no longer holds the removed discount.
				item.recarregaItensCompValores();

				int tabelaPrecoCdg = tabela.getCodigo();
				double precoTabelaAtual = item.getPrecoMercadoriaPorTabela(tabelaPrecoCdg);
				double qtde = item.getQtde();

				double valorTotalRecalculado = 0d;
				// For tables above 1 with the discount behaviour on, the item keeps the table 1
				// total and the difference becomes an item discount.
				if (isComportamentoDescontoTabelaPrecoNoItem() && tabelaPrecoCdg > 1) {
					valorTotalRecalculado = aplicaDiferencaDescontoTabelaPreco(item, precoTabelaAtual, qtde);
				} else {
					// na tabela 1 utiliza somente o valor de tabela
					//necessario arredondar, caso contrario o item pode ficar com uma casa decimal a mais (79,950000000000003)
					valorTotalRecalculado = MathUtil.round2(qtde * precoTabelaAtual);

				}

				item.setValorTotal(valorTotalRecalculado);
				vendaItemDao.update(item);
				necessitaAtualizarVenda = true;
		}

		if (necessitaAtualizarVenda) {
            promocaoService.aplicaPromocaoVenda(venda);
			tela.atualizaVenda(vendaAtual);
			tela.atualizaControlesStatus();
		}

		} catch (Exception e) {
			DaldanorLogger.error("Erro ao recalcular tabela de preço nos itens", e);
		} finally {
			tela.atualizaVenda(venda);
			tela.fechaMensagemProcessando();
		}
	}

	private double aplicaDiferencaDescontoTabelaPreco(VendaItem item, double precoTabelaAtual, double qtde) {
		//obtem preco da tabela 1
		double preco1 = item.getPrecoMercadoriaPorTabela(1);
		//obtem o valor total calculado pela tabela 1
		//necessario arredondar, caso contrario o item pode ficar com uma casa decimal a mais (79,950000000000003)
		double valorTotalTabela = MathUtil.round2(qtde*preco1);
		//calcula a diferenca entre a tabela padrao e a escolhida, ou seja o "desconto"
		//necessario arredondar, caso contrario o item pode ficar com uma casa decimal a mais (79,950000000000003)
		double valorDescTP = MathUtil.round2((preco1*qtde) - (precoTabelaAtual * qtde));
		// The percentage uses the item's current total, before setValorTotal is called with the
		// new value.
		double percentual =  MathUtil.round2((valorDescTP / item.getValorTotal() * 100));
		aplicaDescontoTabelaPreco(item, valorDescTP, percentual);

		// The unit price displayed is the table 1 price, consistent with the total returned.
		item.setValorUnitarioDisplay(preco1);
		return valorTotalTabela;
	}

	
	
	public void registraCategoriaMercadoria(CategoriaMercadoria categoria) {

		executaNoFluxoPrincipal(() -> {
			if (categoria.getMercadoria() != null) {
				operRegistraItem(categoria.getMercadoria().getCodigo(), 0, DispositivoEntrada.TECLADO);
			} else if (categoria.isCombo()) {
				CategoriaMercadoriaDao cmd = Dao.getDao(CategoriaMercadoriaDao.class);
				List<CategoriaMercadoria> combo = cmd.buscaCategoriasFilhas(categoria, pdvDaldanor.getPdv());
				// Counts the items already in the sale, so the cancellation warning is shown only
				// when something has already been registered.
				int ct = vendaAtual == null ? 0 : vendaAtual.getItens().size();
				for (CategoriaMercadoria cm : combo) {
					Mercadoria merc = cm.getMercadoria();
					if (merc != null) {
						// Combo items are registered one at a time and the loop stops at the first
						// failure; items already registered stay in the sale.
						if (!operRegistraItem(merc.getCodigo(), 1, DispositivoEntrada.TECLADO)) {
							if (ct > 0) {
								msgErro("Não foi possível registrar um item do combo, cupom deverá ser cancelado");
							}
							break;
						}
						ct++;
					}
				}
			}
			
			// Sends an ENTRA to the keyboard input after the category is handled.
			pdvDaldanor.getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.ENTRA, "");

		});
	
	}

	// NA CATEGORIA PODE CONTER ITENS OPCIONAIS PARA USUARIO ESCOLHER E ADICIONAR
	// ITENS AO COMBO
	public void registraCategoriaElemento(CategoriaMercadoria categoria, List<VendaItemElemento> itensElementos, int qtde) {
		executaNoFluxoPrincipal(() -> {
			VendaItem vndItemCabecalho = null;
			boolean inseriuPacote = false;

			for (VendaItemElemento itemMercadoria : separaMercadoriasDeElementos(itensElementos)) {

				PacoteRegistraItem pacote = new PacoteRegistraItem();
				Elemento elItem = itemMercadoria.getElemento();

				pacote.setCodigo(elItem.getMercadoria().getCodigo());
				pacote.setDispositivo(DispositivoEntrada.TECLADO);
				pacote.setQtde(itemMercadoria.getQtde());
				pacote.setElementoPrincipal(categoria.getElemento());
				pacote.setAdicionaItemGrid(false);

				double valorLiquidoComplementos = 0d;
				// os elementos e o valor dos complementos vao somente no primeiro item (cabecalho)
				if (vndItemCabecalho == null && !itensElementos.isEmpty()) {
					pacote.setItensElementos(itensElementos);

					for (VendaItemElemento viElemento : itensElementos) {
						Elemento elemento = viElemento.getElemento();
						if (elemento.getTipo() == ElementoTipo.COMPLEMENTO) {
							valorLiquidoComplementos += viElemento.getValorTotal();
						}
					}
				}

				if (valorLiquidoComplementos > 0) {
					pacote.setValorTotal(itemMercadoria.getValorTotal() + valorLiquidoComplementos);
				} else {
					pacote.setValorTotal(itemMercadoria.getValorTotal());
				}

				inseriuPacote = doRegistraItem(pacote);

				if (!inseriuPacote) {
					break;
				}
				// Every item after the header is linked to it by id and saved.
				if (inseriuPacote && vndItemCabecalho != null) {
					VendaItem subItemInserido = vendaAtual.getUltimoItem();
					subItemInserido.setVendaItemAssociadoId(vndItemCabecalho.getId());
					vendaItemDao.update(subItemInserido);
				}
				if (vndItemCabecalho == null) {
					vndItemCabecalho = vendaAtual.getUltimoItem();
				}

			}

			if (vendaAtual != null && vndItemCabecalho != null) {

				// inseriuPacote holds the result of the last registration, so false means the loop
				// stopped on a failure and the header with its elements is cancelled.
				if (inseriuPacote) {

					// gera um item falso para ser inserido no grid
					VendaItem fakeItem = new VendaItem();

					// seta o elemento do componente principal
					fakeItem.setElementoPrincipal(categoria.getElemento());
					fakeItem.setQtde(qtde);
					fakeItem.setVenda(vendaAtual);
					fakeItem.setCodigoInformado("");
					// The grid row reuses the header's id so it corresponds to the header item of
					// the sale.
					fakeItem.setId(vndItemCabecalho.getId());

					double valorTotal = 0;

					// coloca o total de todos os elementos do item cabecalho
					for (VendaItemElemento elemento : vndItemCabecalho.getElementos())
						valorTotal += elemento.getValorTotal();

					// por ultimo coloca o valor total, sem multiplicar pela quantidade
					fakeItem.setValorTotal(valorTotal);

					// adiciona o item falso
					tela.adicionaItem(fakeItem);

				} else {
					cancelaItensElemento(vndItemCabecalho, true);
					if (!aplicaPromocaoNaTotalizacao) {
                        promocaoService.aplicaPromocaoVenda(vendaAtual);
					}

					tela.atualizaVenda(vendaAtual);
					tela.atualizaControlesStatus();
				}
				pdvDaldanor.getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.ENTRA, "");
			}
			return;
		});
	}
}
