/*
 * Enumerates the kinds of synchronization log entries, each pairing a stored numeric code with a
 * readable description. Codes fall in blocks: 1–9 for ERP imports, 30–40 for sync with the server,
 * 100–109 for sync with the ERP, and 130–133 for CRM, database connection and Cupom Verde. Two
 * static unmodifiable lists group server-side and ERP-side types. Two static lookups map a stored
 * description or code back to a constant and return null when nothing matches.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum LogSincronizacaoTipo implements EnumPersistente {
	
	/**
	 * The codes are what gets stored, so each must stay unique and unchanged; fromCodigo returns
	 * the first constant with a matching code.
	 */
	INTEGRACAO_IMP_MERCADORIA(1, "Integração - Importação de Mercadorias do ERP"),
	INTEGRACAO_IMP_GRUPO_PROMOCAO(2, "Integração - Importação de Grupos de Promoção do ERP"),
	INTEGRACAO_IMP_PROMOCAO(3, "Integração - Importação de Promoção do ERP"),
	INTEGRACAO_IMP_GRUPO_PROMOCAO_ITEM(4, "Integração - Importação de Itens de Grupo de Promoção do ERP"),
	INTEGRACAO_IMP_FIANLIZADORAS(5, "Integração - Importação de Finalizadoras"),
	INTEGRACAO_IMP_PEDIDO(6, "Integração - Importação de Pedido do ERP"),
	INTEGRACAO_IMP_CLIENTE(7, "Integração - Importação de Clientes do ERP"),
	INTEGRACAO_IMP_CLIENTE_TITULO(8, "Integração - Importação de Títulos de Clientes do ERP"),
	INTEGRACAO_IMP_CESTA_BASICA(9, "Integração - Importação de Cestas Básicas do ERP"),
	
	SINC_ABERTURA_SERVIDOR(30, "Sincronização de Aberturas com o Servidor"),
	SINC_SANGRIA_SERVIDOR(31, "Sincronização de Sangrias com o Servidor"),
	SINC_REFORCO_SERVIDOR(32, "Sincronização de Reforços com o Servidor"),
	SINC_FECHAMENTOOPER_SERVIDOR(33, "Sincronização de Fechamentos do operador com o Servidor"),
	SINC_REDUCAOZ_SERVIDOR(34, "Sincronização de Fechamentos do pdv(Fiscal) com o Servidor"),
	SINC_VENDA_SERVIDOR(35, "Sincronização de Venda com o Servidor"),
	SINC_USUARIO_SERVIDOR(36, "Sincronização / Atualização do Usuário com o Servidor"),
	SINC_OUTRAS_OPERACOES_SERVIDOR(38, "Sincronização de Outras Operações com o Servidor"),
	SINC_VASILHAME_SERVIDOR(39, "Sincronização de Vasilhame Cadastrado no PDV com Servidor"),
	SINC_LIBERACAO(40, "Sincronização de Liberação com o Servidor"),
	
	SINC_ABERTURA_ERP(100, "Sincronização de Aberturas com o ERP"),
	SINC_SANGRIA_ERP(101, "Sincronização de Sangrias com o ERP"),
	SINC_REFORCO_ERP(102, "Sincronização de Reforços com o ERP"),
	SINC_FECHAMENTOOPER_ERP(103, "Sincronização de Fechamentos do operador com o ERP"),
	SINC_REDUCAOZ_ERP(104, "Sincronização de Fechamentos do pdv(Fiscal) com o ERP"),
	SINC_VENDA_ERP(105, "Sincronização de Venda com o ERP"),
	SINC_OUTRAS_OPERACOES_ERP(108, "Sincronização de Outras Operações com o ERP"),
	SINC_VENDA_CANCELAMENTO_ERP(109, "Sincronização de Cancelamento de Venda com o ERP"),
	
	COMUNICACAO_CRM(130, "Envio / Erro dados para o CRM"),
	CADASTRO_CRM(131, "Envio / Erro cadastro para o CRM"),
	CONNECTION(132, "Conexão com o banco de dados"),
	CUPOM_VERDE(133, "Cancelamento / Erro o dados para o Cupom Verde");
	
	private int codigo;
	private String descricao;
	
	private LogSincronizacaoTipo(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}
	
	
	/**
	 * This is initialized after all constants, so every element is already set. The view rejects
	 * add or remove with UnsupportedOperationException. Besides the *_SERVIDOR sync types it also
	 * holds COMUNICACAO_CRM.
	 */
	public static final List<LogSincronizacaoTipo> LOGS_SERVIDOR = Collections.unmodifiableList(
			Arrays.asList(SINC_ABERTURA_SERVIDOR, 
					SINC_SANGRIA_SERVIDOR,
					SINC_REFORCO_SERVIDOR,
					SINC_VENDA_SERVIDOR,
					SINC_OUTRAS_OPERACOES_SERVIDOR,
					SINC_FECHAMENTOOPER_SERVIDOR,
					SINC_REDUCAOZ_SERVIDOR,
					SINC_USUARIO_SERVIDOR,
					COMUNICACAO_CRM,
					SINC_LIBERACAO));
	
	/**
	 * Scans values() in declaration order and compares with equalsIgnoreCase, so "SINCRONIZAÇÃO DE
	 * VENDA COM O SERVIDOR" yields SINC_VENDA_SERVIDOR. A null or unknown text matches nothing and
	 * gives null.
	 */
	public static LogSincronizacaoTipo getFromDescricao(String descicao){
		for(LogSincronizacaoTipo e : LogSincronizacaoTipo.values()) {
			if(e.getDescricao().equalsIgnoreCase(descicao)) return e;
		}
		return null;
	}
	
	/**
	 * Unmodifiable like LOGS_SERVIDOR; callers get the listed ERP-side sync types in this order.
	 */
	public static final List<LogSincronizacaoTipo> LOGS_ERP = Collections.unmodifiableList(
			Arrays.asList(SINC_ABERTURA_ERP, 
					SINC_SANGRIA_ERP,
					SINC_REFORCO_ERP,
					SINC_VENDA_ERP,
					SINC_OUTRAS_OPERACOES_ERP,
					SINC_FECHAMENTOOPER_ERP,
					SINC_REDUCAOZ_ERP));
	
	/**
	 * Scans values() one by one; an unassigned code such as 10 or 37 returns null, so callers must
	 * handle that case.
	 */
	public static LogSincronizacaoTipo fromCodigo(int codigo) {
		for(LogSincronizacaoTipo e : LogSincronizacaoTipo.values()){
			if(e.getCodigo() == codigo)
				return e;
		}
		
		return null;
	}
	
	@Override
	public int getCodigo() {
		return this.codigo;
	}
	
	@Override
	public String getDescricao() {
		return this.descricao;
	}
}
