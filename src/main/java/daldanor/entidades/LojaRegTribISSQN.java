/*
 * Lists the special ISSQN tax regimes a store can have, with codes 1 to 5 and display texts, and
 * maps a stored code back to its constant.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum LojaRegTribISSQN implements EnumPersistente {

	MICROEMPRESA_MUNICIPAL(1, "Microempresa Municipal"),
	ESTIMATIVA(2, "Estimativa"),
	SOCIEDADE_PROFISSIONAL(3, "Sociedade de Profissionais"),
	COOPERATIVA(4, "Cooperativa"),
	MICROEMPRESARIO_INDIVIDUAL(5, "Microempresário Individual (MEI)");
	
	private int codigo;
	private String descricao;

	private LojaRegTribISSQN(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	/**
	 * Returns null for any code outside 1–5, such as 0.
	 */
	public static LojaRegTribISSQN fromCodigo(int codigo) {
		for(LojaRegTribISSQN e : LojaRegTribISSQN.values()){
			if(e.getCodigo() == codigo)
				return e;
		}
		
		return null;
	}
	
	
	/**
	 * Gives the same result as fromCodigo, but reads the field directly instead of calling
	 * getCodigo.
	 */
	public static LojaRegTribISSQN from(int codigo) {
		for(LojaRegTribISSQN item: LojaRegTribISSQN.values()) {
			if(item.codigo == codigo) {
				return item;
			}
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
