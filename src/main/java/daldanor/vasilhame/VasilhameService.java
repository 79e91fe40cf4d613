/*
 * Ties sale items to deposit coupons ("vasilhame"): the quantity sold of an item whose associated
 * merchandise is of type VASILHAME is drawn from the balances of a coupon's lines. A sale item
 * enters through processaVasilhame(VendaItem), and verificaVasilhame first tries the coupons
 * already attached to the sale. If none covers it, pedeVasilhame asks the operator for a coupon
 * code and fetches it through synchronization. The private processaVasilhame then consumes the
 * balances through baixaVasilhameItem, which records and persists VendaItemVasilhame links. All of
 * this runs on one singleton whose fields (remaining quantity, current balance, partial and
 * single-coupon flags) are shared across these calls and their recursion. The class also registers
 * and prints coupons and removes an item's links.
 */
package daldanor.vasilhame;

import daldanor.common.persistance.Dao;
import daldanor.controller.BaseController;
import daldanor.controller.BaseIO;
import daldanor.controller.TipoStatusCliente;
import daldanor.daos.VendaItemDao;
import daldanor.daos.VendaItemVasilhameDao;
import daldanor.entidades.Configs;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.TipoDado;
import daldanor.entidades.TipoMercadoria;
import daldanor.entidades.Vasilhame;
import daldanor.entidades.VasilhameItem;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemVasilhame;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.Impressoes;
import daldanor.service.ConfigService;
import daldanor.sincronizacao.DaldanorSincronizacao;
import daldanor.tela.Tela;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VasilhameService {
	private static VasilhameService instance;
	/**
	 * Static; read from configuration only when the instance is first created.
	 */
	private static boolean configUtilizaVasilhame;
	private BaseController controller;
    private int configViasVasilhame;
	/**
	 * Balance of the coupon line being consumed; baixaVasilhameItem also reads it in its update
	 * branch.
	 */
	private int saldo;
	/**
	 * Quantity still to be drawn from coupons; set from the item quantity on entry and lowered as
	 * lines are consumed.
	 */
	private int qtdeUtilizar;
	/**
	 * Set when the operator stops with quantity uncovered; once true, verificaVasilhame returns
	 * false, and in this class it is cleared only through setProcessouParcial.
	 */
	private boolean processouParcial = false;
	boolean processaItensCupomUnico = false;
	/**
	 * When true, baixaVasilhameItem always inserts a new link instead of updating the item's
	 * existing ones.
	 */
	boolean cupomUnico = false;
	boolean controlePedeVasilhame = false;
	/**
	 * Quantity left uncovered when the operator declined to offer another coupon.
	 */
	private int qtdeVasilhameAux;
	
	
	/**
	 * Lazy singleton without synchronization; the enable flag is read on this first call only.
	 */
	public static VasilhameService getInstance() {
		if(instance == null){
			instance = new VasilhameService();
			ConfigService configService = ConfigService.getInstance();
			configUtilizaVasilhame = configService.asBoolean(Configs.VAS_STATUS_SERVICO);
		}
		return instance;
	}

	private VasilhameService() {
		this.controller = BaseController.getCarrinhoController();
		this.configViasVasilhame = ConfigService.getInstance().asInt(Configs.VAS_NRO_VIAS_IMPRESSAO);
	}
	 
	/**
	 * Returns true when the service is disabled. The quantity is cast to int, so 2.7 becomes 2.
	 */
	public boolean processaVasilhame(VendaItem item) {
		if(configUtilizaVasilhame){
			Venda vendaAtual = item.getVenda();
			this.qtdeUtilizar = (int) item.getQtde();
			return verificaVasilhame(item, vendaAtual);
		}
		return true;
	}
	
	/**
	 * Tries each coupon already attached to the sale and stops at the first that covers the item;
	 * otherwise asks for one, and recurses when the operator chooses to retry.
	 */
	private boolean verificaVasilhame(VendaItem item, Venda vendaAtual) {
		List<Integer> cuponsUsados = new ArrayList<Integer>();
		Vasilhame vasilhame = null;
		boolean encontrouSaldo = false;
		if(!vendaAtual.getVasilhames().isEmpty()) {
			for (Vasilhame v : vendaAtual.getVasilhames().values()) {
				encontrouSaldo = processaVasilhame(v,item);
				if(encontrouSaldo){
					break;
				}
			}
		}
		if(!encontrouSaldo) {
			// vasilhame is still null here; pedeVasilhame ignores the value passed in.
			vasilhame = pedeVasilhame(vasilhame, vendaAtual);
			if(vasilhame == null){
				return false;
			}
			if(!processaVasilhame(vasilhame, item)){
				if (processouParcial) return false;
				if(!controller.confirma("Cupom sem saldo, tentar novamente?")){
					// Collects the vasilhameId of every line of the coupon and returns false if
					// the coupon's own id is among them.
					for (VasilhameItem vi : vasilhame.getItens()) {
						cuponsUsados.add(vi.getVasilhameId());
					}
					if(cuponsUsados.contains(vasilhame.getId())) return false;
					if(qtdeUtilizar > 0) {
						processouParcial = true;
					}
					return false;
				} else {
					if(!verificaVasilhame(item, vendaAtual)) {
						return false;
					}
				}
			} else {
				if(processouParcial) return false;
			}
		}
		return true;
	}

	
	/**
	 * Loops until a coupon is found or the operator picks option 2 (Cancelar). With the custom
	 * panel it reads raw input and clears the panel status in finally; otherwise it shows a
	 * numeric prompt. A lookup happens only for non-null input confirmed with enter.
	 */
	private Vasilhame pedeVasilhame(Vasilhame vasilhame, Venda vendaAtual) {
		String painelColetaVasilhame = TipoStatusCliente.SYS_PAINEL_COLETA_VASILHAME.getDescricao();
		boolean temPainelPersonalizado = Tela.get().temPainelStatusCliente(painelColetaVasilhame);
		while(true) {
			EntradaDado.Dado dado = null;
			if (temPainelPersonalizado) {
				PdvDaldanor.get().setStatusCliente(painelColetaVasilhame);
				try {
					controller.display(null);
					BaseIO.getInstance().limpaDados();
					dado = controller.leEntrada();
				} finally {
					PdvDaldanor.get().clearStatusCliente();
				}
			} else {
				dado = controller.solicitaDado("Informe o código do cupom do vasilhame.", TipoDado.NUMERO,"");
			}
			String cupomVasilhame = dado.asString();
			vasilhame = null;
			if (cupomVasilhame != null && dado.isEntra()) {
				vasilhame = DaldanorSincronizacao.getInstance().buscaVasilhame(vendaAtual.getPdv().getLoja(), cupomVasilhame);
			}
			if(vasilhame != null) {
				// When the sale holds no coupons in memory but its items already have stored
				// links, those usages are replayed onto the fetched coupon.
				if(vendaAtual.getVasilhames().isEmpty()){
					boolean existeVasilhameVenda = existeVasilhameVenda(vendaAtual);
					if(existeVasilhameVenda) {
						reprocessaSaldoVasilhame(vasilhame, vendaAtual);
					}
				}
				// Keeps one instance per coupon id in the sale, so a coupon typed again reuses the
				// lines already decremented.
				if(!vendaAtual.getVasilhames().containsKey(vasilhame.getId())) {
					vendaAtual.getVasilhames().put(vasilhame.getId(), vasilhame);
				}else {
					vasilhame = vendaAtual.getVasilhames().get(vasilhame.getId());
				}
				return vasilhame;
			}
			
			if(vasilhame == null) {
				int r = controller.confirma("Cupom Vasilhame não encontrado?", "Tentar Novamente", "Cancelar");
				if (r == 2) {
					return null;
				}
			}
		}
	}
	
	
	/**
	 * Adds to each coupon line the quantities of all sale-item links pointing at it; two links of
	 * 3 and 2 add 5.
	 */
	private void reprocessaSaldoVasilhame(Vasilhame vasilhame, Venda venda) {
		for (VasilhameItem vsi : vasilhame.getItens()) {
			for (VendaItem vi : venda.getItens()) {
				for(VendaItemVasilhame viv : vi.getVasilhames()) {
					if(viv.getVasilhameItemId() == vsi.getId()) {
						vsi.setQtdeUtilizada(vsi.getQtdeUtilizada()+viv.getQtdeUtilizada());
					} 
				}
			}
		}
	}
	
	/**
	 * Rejects the item unless its associated merchandise is of type VASILHAME. It groups the lines
	 * sharing the first line's vasilhameId, then takes the multi-line path if there is more than
	 * one such line, else the single-line path.
	 */
	private boolean processaVasilhame(Vasilhame vasilhame, VendaItem item) {
		boolean processouVasilhame = false;
		List<VasilhameItem> vasilhameIguais = new ArrayList<VasilhameItem>();
		Integer vasilhameId = null;
		Venda vendaAtual = item.getVenda();
		Mercadoria associada = item.getMercadoria().getMercadoriaAssociada();

		if(associada.getTipo() != TipoMercadoria.VASILHAME) {
			controller.msgErro("Mercadoria associada não esta com o tipo correto de vasilhame");
			return false;
		}

		if(vasilhame != null) {
			
			for (VasilhameItem vasilhameItem : vasilhame.getItens()) {
				if(vasilhameId == null){
					vasilhameId = vasilhameItem.getVasilhameId();
				}
				if(vasilhameId == vasilhameItem.getVasilhameId()) {
					vasilhameIguais.add(vasilhameItem);	
				}
			}
			// Sums the balance of the matching lines, including cancelled ones, to decide below
			// whether asking for another coupon makes sense.
			int controleSaldo = 0;
			if(vasilhameIguais.size() > 1) {
				for(VasilhameItem lvi : vasilhameIguais) {
					if(lvi.getMercadoriaId() == associada.getId()) {
						controleSaldo += lvi.getSaldo();
						if(lvi.getOperadorIdCancelado() == 0) {
							saldo = lvi.getSaldo();
							if(saldo > 0) {
								// Example: to use 5 with balance 3, it records 3 and 2 remain; on
								// the next line with balance 4 it records 2, the remainder becomes
								// 2-4=-2, and the loop stops.
								if(qtdeUtilizar > 0) {
									if(qtdeUtilizar > saldo) {
										cupomUnico = true;
										baixaVasilhameItem(vasilhame, item, lvi, saldo, cupomUnico);
										qtdeUtilizar = qtdeUtilizar - saldo;
									}else {
										cupomUnico = true;
										baixaVasilhameItem(vasilhame, item, lvi, qtdeUtilizar, cupomUnico);
										qtdeUtilizar = qtdeUtilizar - saldo;
									}
								} else {
									processouVasilhame = true;
									break;
								}
								if(qtdeUtilizar <= 0) {
									processouVasilhame = true;
									break;
								} 
							}
						}
					}
				}
				
				// Quantity is still left after every line; the operator either stops (partial) or
				// supplies another coupon, which is checked for a positive total balance before
				// recursing.
				if(qtdeUtilizar > 0) {
					if(controleSaldo <= 0) {
						return processouVasilhame;
					}
					if(!controller.confirma("Quantidade inserida acima do saldo disponível!\nRestante: "+qtdeUtilizar+"\nPossui outro cupom?")) {
						saldo = 0;
						qtdeVasilhameAux = qtdeUtilizar;
						processouParcial = true;
						return processouVasilhame;
					}else {
						vasilhame = pedeVasilhame(vasilhame, vendaAtual);
						if(vasilhame == null) {
							return processouVasilhame;
						}
					}
					int verificaSaldo = 0;
					for(VasilhameItem vi : vasilhame.getItens()) {
						verificaSaldo += vi.getSaldo();
					}
					if(verificaSaldo <= 0) {
						return processouVasilhame;
					}
					processaItensCupomUnico = true;
					// Recurses with processaItensCupomUnico set, so the single-line path inserts a
					// new link.
					processouVasilhame = processaVasilhame(vasilhame, item);
				}
			} else {
				// Example: to use 5 against balance 3, declining records 3 and leaves
				// qtdeVasilhameAux = 2 as partial. Accepting records 3, asks for another coupon,
				// aborts if any of its lines has no balance, and otherwise recurses for the 2.
				for (VasilhameItem vasilhameItem : vasilhame.getItens()) {
					if (vasilhameItem.getMercadoriaId() == associada.getId()) {
						int estadoVasilhame = vasilhameItem.getOperadorIdCancelado();
						if (estadoVasilhame == 0) {
							saldo = vasilhameItem.getSaldo();
							if (saldo > 0) {
								if (qtdeUtilizar > saldo) {
									if(!controller.confirma("Quantidade inserida acima do saldo disponível!\nRestante: "+(qtdeUtilizar - saldo)+"\nPossui outro cupom?")) {
										baixaVasilhameItem(vasilhame, item, vasilhameItem, saldo, cupomUnico);
										qtdeUtilizar = qtdeUtilizar - saldo;
										saldo = 0;
										cupomUnico = false;
										qtdeVasilhameAux = qtdeUtilizar;
										processouParcial = true;
										return processouVasilhame;
									} else {
										if(processaItensCupomUnico) {
											cupomUnico = true;
										}
										baixaVasilhameItem(vasilhame, item, vasilhameItem, saldo, cupomUnico);
										qtdeUtilizar = qtdeUtilizar - saldo;
										vasilhame = pedeVasilhame(vasilhame, vendaAtual);
										if(vasilhame == null) {
											return processouVasilhame;
										}else {
											for(VasilhameItem vi : vasilhame.getItens()) {
												if(vi.getSaldo() <= 0) {
													return processouVasilhame;
												}
											}
											cupomUnico = true;
											processouVasilhame = processaVasilhame(vasilhame, item);
										}
									}
								} else {
									// The whole remaining quantity fits in this line, so it is
									// recorded and the per-item flags are reset.
									if(processaItensCupomUnico) {
										cupomUnico = true;
									}
									baixaVasilhameItem(vasilhame, item, vasilhameItem, qtdeUtilizar, cupomUnico);
									saldo = 0;
									processouVasilhame = true;
									processaItensCupomUnico = false;
									cupomUnico = false;
									return processouVasilhame;
								}
							}
						}
					}
				}
			}
		}
		return processouVasilhame;
	}
	
	
	/**
	 * Inserts a new link when the item has none or cupomUnico is set, adding the quantity to the
	 * line's used amount. Otherwise, if the item has an open link, each existing link is
	 * reassigned with min(item quantity minus that link's quantity, saldo), ignoring the
	 * qtdeUtilizar parameter. Example: quantity 5, link 3, saldo 4 gives 2.
	 */
	private void baixaVasilhameItem (Vasilhame vasilhame , VendaItem item, VasilhameItem vasilhameItem, int qtdeUtilizar, boolean cupomUnico) {
		if(item.getVasilhames().isEmpty() || cupomUnico) {
			VendaItemVasilhame vendaItemVasilhame = new VendaItemVasilhame();
			vendaItemVasilhame.setVasilhameItem(vasilhameItem);
			vendaItemVasilhame.setVendaItem(item);
			vendaItemVasilhame.setQtdeUtilizada(qtdeUtilizar);
			item.getVasilhames().add(vendaItemVasilhame);
			vasilhameItem.setQtdeUtilizada(vasilhameItem.getQtdeUtilizada()+qtdeUtilizar);
			Dao.getDaoMov(VendaItemVasilhameDao.class).insert(vendaItemVasilhame);
		}else{
			
			if(item.temVasilhameEmAberto()) {
				for(VendaItemVasilhame vendaItemVasilhame : item.getVasilhames()) {
					int saldoVendaItemVasilhame = saldo;
					int qtdeUtilizarAux = (int)item.getQtde() - vendaItemVasilhame.getQtdeUtilizada();
					if(qtdeUtilizarAux > saldoVendaItemVasilhame) {
						qtdeUtilizarAux = saldoVendaItemVasilhame;
					}
					if(saldoVendaItemVasilhame  > 0) {
						vendaItemVasilhame.setVasilhameItem(vasilhameItem);
						vendaItemVasilhame.setVendaItem(item);
						vendaItemVasilhame.setQtdeUtilizada(qtdeUtilizarAux);
						vasilhameItem.setQtdeUtilizada(vasilhameItem.getQtdeUtilizada()+qtdeUtilizarAux);
						Dao.getDaoMov(VendaItemVasilhameDao.class).insert(vendaItemVasilhame);
					}
				}
			}
		}
		// Runs on both branches, even when no link was written.
		vasilhameItem.setDataHoraUtilizada(new Date());
		vasilhameItem.setVasilhame(vasilhame);
		
	}
	
	private boolean existeVasilhameVenda(Venda venda) {
		// Asks whether any item of this sale already has a stored coupon link, using a subquery on
		// the link table.
		return Dao.getDaoMov(VendaItemDao.class).exists(" vendaId = "+venda.getId() +
				" and exists(select null from VendaItemVasilhame v where v.vendaItemId = vendaItem.id) ");
	}

	
	/**
	 * Shows a processing message and sends the registration, printing only when a coupon comes
	 * back. The message is closed in finally even if the call throws. The return value tells
	 * whether a coupon was returned.
	 */
	public boolean cadastraVasilhame(Vasilhame vasilhame) {
		
		try{
			Tela.get().mostraMensagemProcessando("Enviando cadastro de vasilhame.");
			vasilhame = DaldanorSincronizacao.getInstance().cadastraVasilhame(vasilhame);
			if (vasilhame != null){
				imprimeVasilhame(vasilhame);
			}
		} finally {
			Tela.get().fechaMensagemProcessando();
		}
		return (vasilhame != null );
	}
	
	
	public void imprimeVasilhame(Vasilhame vasilhame){
		int vias = configViasVasilhame;
		// A do-while always prints at least once, even with 0 or negative copies configured; 2
		// copies print twice.
		do
		{
			Impressoes.getInstance().imprimirVasilhame(vasilhame);
		} while(--vias > 0);
	}

	public int getQtdeVasilhameAux() {
		return qtdeVasilhameAux;
	}

	public void setQtdeVasilhameAux(int qtdeVasilhameAux) {
		this.qtdeVasilhameAux = qtdeVasilhameAux;
	}

	public boolean getProcessouParcial() {
		return processouParcial;
	}

	public void setProcessouParcial(boolean processouParcial) {
		this.processouParcial = processouParcial;
	}


	/**
	 * Deletes each stored link and then clears the list; returns false only when the list is null.
	 */
	public boolean removeReferenciaVasilhame(VendaItem item) {
		if(item.getVasilhames() != null){
			for (VendaItemVasilhame iv : item.getVasilhames()) {
				Dao.getDaoMov(VendaItemVasilhameDao.class).delete(iv);
			}
			item.getVasilhames().clear();
			return true;
		}
		return false;
	}


	public boolean isConfigUtilizaVasilhame() {
		return configUtilizaVasilhame;
	}

}
