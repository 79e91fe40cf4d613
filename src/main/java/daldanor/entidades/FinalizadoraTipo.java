/*
 * Enumerates payment method types, each with a persisted code, a second code exposed by
 * getCodigoSefaz, and a label. Besides lookup by stored code, it maps each type to a
 * CrmFinalizTipo by declaration position. It also exposes two groupings, TEF and card types, each
 * built lazily and cached as an unmodifiable set, with membership tests.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;
import daldanor.integracao.crm.CrmFinalizTipo;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum FinalizadoraTipo implements EnumPersistente {

	/**
	 * The second argument is the Sefaz code, which is not unique: both cheque types use 2, and
	 * CARTEIRA_DIGITAL and TROCO_PIX both use 18, so it cannot be reversed to a single constant.
	 */
	DINHEIRO(1, 1,"Dinheiro"),
	CARTAO_CREDITO(2, 3, "Cartão de Crédito"),
	CARTAO_DEBITO(3, 4, "Cartão de Débito"),
	CHEQUE_VISTA(4, 2, "Cheque À vista"),
	CHEQUE_PRE(5, 2, "Cheque pre"),
	CREDIARIO(6, 5, "Crédito Loja"),	
	VALE_ALIMENTACAO(7, 10, "Vale Alimentação"),	
	VALE_REFEICAO(8, 11, "Vale Refeição"),
	VALE_PRESENTE(9, 12, "Vale Presente"),
	VALE_COMBUSTIVEL(10, 13,"Vale Combustível"),
	OUTROS(11, 99,"Outros"),
	CONTRAVALE(12, 100,"Contra Vale"),
	CARTEIRA_DIGITAL(13, 18, "Carteira Digital"),
	SAQUE_PIX(14, 101,"Saque PIX"),
	PIX(15, 17, "Pagamento Instantâneo(PIX)"),
	BOLETO_BANCARIO(16, 15, "Boleto Bancário"),
	DEPOSITO_BANCARIO(17, 16, "Depósito Bancário"),
	PROGRAMA_FIDELIDADE_CASHBACK_CREDITO_VIRTUAL(18, 19, "Programa de fidelidade, Cashback, Crédito Virtual"),
	SEM_PAGAMENTO(19, 90, "Sem pagamento"),
	TROCO_PIX(20, 18, "Troco PIX")
	;

	private int codigo;
	private String descricao;
	private int codigoSefaz;

	private static Set<FinalizadoraTipo> tiposTEF;
	private static Set<FinalizadoraTipo> tiposCartao;
	
	
	FinalizadoraTipo(int codigo, int codigoSefaz, String descricao) {
		this.codigo = codigo;
		this.codigoSefaz = codigoSefaz;
		this.descricao = descricao;
	}

	@Override
	public int getCodigo() {
		return codigo;
	}

	public int getCodigoSefaz() {
		return codigoSefaz;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}
	
	/**
	 * Linear scan by persisted code; an unknown code returns null.
	 */
	public static FinalizadoraTipo fromCodigo(int codigo) {
		for (FinalizadoraTipo e : values()) {
			if(e.getCodigo() == codigo) {
				return e;
			}
		}
		return null;
	}
	
	public CrmFinalizTipo getCrmFinalizTipo() {
		// Maps by ordinal, not by code, so reordering or inserting constants here changes the
		// mapping. For example, DINHEIRO (ordinal 0) maps to CrmFinalizTipo.values()[0], and any
		// ordinal at or beyond that enum's length falls back to OUTROS.
		int pos = ordinal();
		if (pos < CrmFinalizTipo.values().length)
			return CrmFinalizTipo.values()[pos];
		return CrmFinalizTipo.OUTROS;
	}
	
	public static Set<FinalizadoraTipo> tiposTEF() {
		// The set is built on the first call and cached in the static field, and the returned set
		// cannot be modified. PIX, SAQUE_PIX and TROCO_PIX are TEF types but not card types.
		if (tiposTEF == null) {
			Set<FinalizadoraTipo> ops = new HashSet<FinalizadoraTipo>(Arrays.asList(
					new FinalizadoraTipo[] { 
							CARTAO_CREDITO, CARTAO_DEBITO, CARTEIRA_DIGITAL,
							VALE_ALIMENTACAO, VALE_REFEICAO, PIX, SAQUE_PIX,
							TROCO_PIX, VALE_PRESENTE }));
			tiposTEF = Collections.unmodifiableSet(ops);
		}
		return tiposTEF;
	}	
	
	public static boolean isTipoTEF(FinalizadoraTipo tipo) {
		// Calls tiposTEF() first so the cached field is populated before contains is used.
		if (tiposTEF == null) 
			tiposTEF();
		return tiposTEF.contains(tipo);
	}
	
	public static Set<FinalizadoraTipo> tiposCartao() {
		if (tiposCartao == null) {
			Set<FinalizadoraTipo> ops = new HashSet<FinalizadoraTipo>(Arrays.asList(
					new FinalizadoraTipo[] { 
							CARTAO_CREDITO, CARTAO_DEBITO, CARTEIRA_DIGITAL,
							VALE_ALIMENTACAO, VALE_REFEICAO, VALE_PRESENTE }));
			tiposCartao = Collections.unmodifiableSet(ops);
		}
		return tiposCartao;
	}
	
	public static boolean isTipoCartao(FinalizadoraTipo tipo) {
		if (tiposCartao == null) 
			tiposCartao();
		return tiposCartao.contains(tipo);		
	}
}
