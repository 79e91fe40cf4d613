package daldanor.service;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.tuples.Tuple2;
import daldanor.daos.PdvDispositivoDao;
import daldanor.daos.VendaItemElementoDao;
import daldanor.entidades.Elemento;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoImpressao;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.PdvDispositivoTipoComunicacao;
import daldanor.entidades.SetorImpressao;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItemElemento;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;
import daldanor.portas.DaldanorPort;
import daldanor.portas.DaldanorPortTCPImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Classe para resolver as implementacoes ligadas a setores de impressoes
 * 
 *
 */
public class SetorImpressaoService {
	private static SetorImpressaoService instance;
	private Map<SetorImpressao, DispositivoImpressao> dispositivosIniciados;
	private List<SetorImpressao> setoresComErro;
	
	
	/*****
	 * Construtor
	 * 
	 */
	public SetorImpressaoService() {
		dispositivosIniciados = new HashMap<>();
		setoresComErro = new ArrayList<>();
	}
	
	/**
	 * Retorna instancia de {@link SetorImpressaoService}
	 * 
	 * @return
	 */
	public static SetorImpressaoService getInstance(){
		if(instance == null )
			instance = new SetorImpressaoService();
		
		return instance;
	}
	
	/**
	 * Retorna lista de setores que estao com algum erro
	 * 
	 * @return
	 */
	public List<SetorImpressao> getSetoresComErro() {
		return setoresComErro;
	}
	
	/**
	 * Adiciona um setor como 'Com Erro'
	 * 
	 * @param setor
	 */
	public void adicionaSetorComErro(SetorImpressao setor){
		// Sectors are compared by id, so a different instance of an already listed sector is not
		// added twice.
		for (SetorImpressao setorComErro : setoresComErro) {
			if(setor.getId() == setorComErro.getId())
				return;
		}
		
		setoresComErro.add(setor);
	}
	
	/**
	 * Remove um setor que esta 'Com Erro'
	 * 
	 * @param setor
	 */
	public void removeSetorComErro(SetorImpressao setor) {
		int indice = -1;
		// If several entries share the id, only the last matching index is removed.
		for (SetorImpressao setorComErro : setoresComErro) {
			if(setor.getId() == setorComErro.getId())
				indice = setoresComErro.indexOf(setorComErro);
		}
		
		if(indice >= 0)
			setoresComErro.remove(indice);
	}
	
	/**
	 * Limpa todos os 'Setores Com Erro'
	 * 
	 */
	public void limpaSetoresComErro() {
		setoresComErro = new ArrayList<>();
	}
	
	
	/**
	 * Verifica se setor ja estah com algum erro
	 * 
	 * @param setor
	 * @return
	 */
	public boolean isSetorComErro(SetorImpressao setor) {
		for (SetorImpressao setorComErro : setoresComErro) {
			if(setor.getId() == setorComErro.getId())
				return true;
		}
		
		return false;
	}
	
	/**
	 * Monta opcoes para exibicao das opcoes de setores para reimpressao
	 * 
	 * @param setores
	 * @return
	 */
	public List<Tuple2<Integer, String>> getOpcoesDlgSetores(List<SetorImpressao> setores) {
		List<Tuple2<Integer, String>> opcoesDlg = new ArrayList<>();
		for (SetorImpressao setor : setores) {
			Tuple2<Integer, String> opcao = new Tuple2<>();
			opcao.a = setor.getId();
			opcao.b = isSetorComErro(setor) ? setor.getDescricao() + " (Com erro)" : setor.getDescricao();
			opcoesDlg.add(opcao);
		}
		
		return opcoesDlg;
	}
	
	/**
	 * Retorna itens de elemento com os setores de impressao configurados e definidos nos itens de venda
	 * 
	 * @param venda
	 * @return
	 */
	public static List<VendaItemElemento> getVendaItemElementos(Venda venda) {
		VendaItemElementoDao vendaItemElementoDao = Dao.getDaoMov(VendaItemElementoDao.class);
		// Builds an IN clause from the sale items' ids; an empty item list would produce an empty
		// IN list.
		return vendaItemElementoDao.list("vendaItemId in (" + Entity.idsFromList(venda.getItens()) + ")");
	}
	
	/**
	 * Retorna os itens de elemento nao cancelados da venda que pertencem ao setor de impressao informado
	 * 
	 * @param venda
	 * @param setorImpressao
	 * @return
	 */
	public static List<VendaItemElemento> getVendaItemElementosPorSetor(Venda venda, SetorImpressao setorImpressao){
		List<VendaItemElemento> vendaItemElementos = new ArrayList<>();
		
		if(setorImpressao != null){
			for(VendaItemElemento vie : getVendaItemElementos(venda)){

				// Se o item nao estiver cancelado adiciona, caso contrario o proximo item serah validado
				if(vie.getVendaItem().isCancelado())
					continue;
				
				// Se setor do elemento for null, percorre a hierarquia do item para verificar se ela possui algum setor
				SetorImpressao setor = vie.getElemento().getSetorImpressao();
				// A sector on the element itself wins; otherwise the first sector found walking
				// the hierarchy up to the main element is used.
				if(setor == null){
					Elemento principal = vie.getVendaItem().getElementoPrincipal();
					List<Elemento> hierarquia = new ArrayList<>(); 
					Elemento.preencheHierarquiaElementos(vie.getElemento(), principal, hierarquia);
					
					Iterator<Elemento> iterator = hierarquia.iterator();
					while(setor == null && iterator.hasNext()){
						setor = iterator.next().getSetorImpressao();
					}
				}
		
				// Se setor estiver preenchido e igual ao solicitado, adiciona o item na lista
				if(setor != null && setor.getId() == setorImpressao.getId())
					vendaItemElementos.add(vie);
			}
		}
		
		return vendaItemElementos;
	}
	
	
	/**
	 * Retorna os setores de impressao distintos dos itens da venda, buscando tambem na hierarquia dos elementos
	 * 
	 * @param venda
	 * @return
	 */
	public static List<SetorImpressao> getSetoresImpressoes(Venda venda){
		// Keyed by id so each sector appears once even when several items print to it; the result
		// order follows the map, not the sale.
		Map<Integer, SetorImpressao> setoresImpressoes = new HashMap<>();
		
		for (VendaItemElemento item : getVendaItemElementos(venda)) {
			SetorImpressao setorImpressao = item.getElemento().getSetorImpressao();
			if(setorImpressao == null){
				Elemento principal = item.getVendaItem().getElementoPrincipal();
				List<Elemento> hierarquia = new ArrayList<>(); 
				Elemento.preencheHierarquiaElementos(item.getElemento(), principal, hierarquia);
				Iterator<Elemento> iterator = hierarquia.iterator();
				while(setorImpressao == null && iterator.hasNext()){
					setorImpressao = iterator.next().getSetorImpressao();
				}
				
			}
			
			if(setorImpressao != null && setoresImpressoes.get(setorImpressao.getId()) == null)
				setoresImpressoes.put(setorImpressao.getId(), setorImpressao);
		}
		
		return new ArrayList<>(setoresImpressoes.values());
	}
	
	/**
	 * Retorna o dispositivo de impressao, se houver, correspondente ao setor de impressao especificado
	 * 
	 * @param setorImpressao
	 * @return
	 */
	public DispositivoImpressao getDispositivo(SetorImpressao setorImpressao) {
		if (setorImpressao != null && dispositivosIniciados != null) {
			for (Map.Entry<SetorImpressao, DispositivoImpressao> entry : dispositivosIniciados.entrySet()) {
				SetorImpressao si = entry.getKey();
				// Matched by sector id rather than the map key's own equality.
				if (si != null && Objects.equals(si.getId(), setorImpressao.getId())) {
					return entry.getValue();
				}
			}
		}
		
		return null;
	}
	

	/**
	 * Retorna o setor de impressao, se houver, correspondente ao dispositivo de impressao especificado
	 * 
	 * @param dispositivo
	 * @return
	 */
	public SetorImpressao getSetorImpressao(DispositivoImpressao dispositivo) {
		if(dispositivo != null && dispositivosIniciados != null) {
			for (Map.Entry<SetorImpressao, DispositivoImpressao> entry : dispositivosIniciados.entrySet()) {
				DispositivoImpressao impressora = entry.getValue();
				// Devices are considered the same when address and port match.
				if(impressora != null && Objects.equals(impressora.getEndereco(), dispositivo.getEndereco())
					&&  Objects.equals(impressora.getPorta(), dispositivo.getPorta())) {
					return entry.getKey();
				}
			}
		}
		
		return null;
	}

	/**
	 * Inicia dispositivos correspondentes aos setores de impressao
	 * 
	 * @param setoresImpressoes
	 * @return Setores dos quais os dispositivos foram iniciados com sucesso.
	 */
	public List<SetorImpressao> iniciaDispositivosImpressao(List<SetorImpressao> setoresImpressoes) {
		PdvDispositivoDao dispositivoDao = Dao.getDao(PdvDispositivoDao.class);
		List<SetorImpressao> setoresIniciados = new ArrayList<>();
		
		for (SetorImpressao setorImpressao : setoresImpressoes) {
			DispositivoImpressao impressora = null;
			PdvDispositivo pdvDispositivo = dispositivoDao.firstResult("hostname = '" + setorImpressao.getHostname() + "' and porta = " + setorImpressao.getPorta());
			boolean existeImpressora = pdvDispositivo != null && pdvDispositivo.getTipo() == PdvDispositivoTipo.IMPRESSORA;
			// An unregistered host/port, or a device that is not a printer, falls back to a
			// generic printer type.
			impressora = new DispositivoImpressao(existeImpressora ? pdvDispositivo.getTipoImpressora() : PdvDispositivoImpressao.GENERIC);
			
			// A sector already mapped to the same device gets the new device replacing the old,
			// keeping one entry per device.
			SetorImpressao setorExistente = getSetorImpressao(impressora);
			if (setorExistente == null) {
				dispositivosIniciados.put(setorImpressao, impressora);
			} else {
				dispositivosIniciados.replace(setorExistente, impressora);
			}
			
			// Sectors whose port fails to open are removed from the started map and marked with
			// error, so they are left out of the returned list.
			if (iniciaDispositivoImpressao(setorImpressao, impressora)) {
				setoresIniciados.add(setorImpressao);
			}
		}
		
		return setoresIniciados;
	}
	
	/**
	 * Encerra todos os dispositivos de impressao iniciados
	 * 
	 */
	public void encerraDispositivosImpressao() {
		// Closes the port before the device, then drops all entries so a later start begins empty.
		for (DispositivoImpressao dispositivo :dispositivosIniciados.values()) {
			dispositivo.getPorta().closePort();
			dispositivo.close();
		}
		
		dispositivosIniciados = new HashMap<>();
	}
	
	/**
	 * Metodo responsavel por iniciar o dispositivo de impressao.
	 * 
	 * @param setorImpressao Setor de impressao que deseja-se iniciar o dispositivo
	 * @param impressora Objeto responsavel por controlar/trabalhar com a impressora
	 * @see DispositivoImpressao
	 */
	private boolean iniciaDispositivoImpressao(SetorImpressao setorImpressao, DispositivoImpressao impressora) {
		if(setorImpressao != null && impressora != null){
			
			DaldanorPort porta = new DaldanorPortTCPImpl(setorImpressao.getHostname(), setorImpressao.getPorta());
			impressora.setPorta(porta);
			impressora.setEndereco(setorImpressao.getHostname());
			impressora.setTipoComunicacao(PdvDispositivoTipoComunicacao.REDE);
			impressora.setDescricao(setorImpressao.getDescricao());
	
			try {
				porta.openPort();
			} catch (EnvironmentException e) {
				DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "Não foi possível se comunicar com o Setor de Impressão: " +
						setorImpressao.getDescricao() + " | hostname: " + setorImpressao.getHostname() +
						" - porta: "+ setorImpressao.getPorta());

				// The failed sector is removed and flagged so reprint options can show it "(Com
				// erro)".
				dispositivosIniciados.remove(setorImpressao);
				adicionaSetorComErro(setorImpressao);
				return false;
			}
			
			impressora.getDaldanorImpressao().iniciaImpressora();
			return true;
		}
		
		return false;
	}
}
