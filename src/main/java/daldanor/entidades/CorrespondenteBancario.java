/*
 * Data holder for a banking-correspondent transaction: situation, NSU identifiers, network code,
 * BIN, barcode, amount, two via texts, establishment code and authorizer id. The situation is
 * stored as an int and read or written through the nested enum, whose fromCodigo maps the code
 * back to a constant.
 */
package daldanor.entidades;

public class CorrespondenteBancario {

    /**
     * Codes 1 and 2 are the only values with a constant; 0 stands for none.
     */
    public static enum CorrespondenteBancarioTipo {
        RECEBIDO(1, "Recebido"),
        CANCELADO(2, "Cancelado");
        
        private int codigo;
        private String descricao;
        
        private CorrespondenteBancarioTipo(int codigo, String descricao){
            this.codigo = codigo;
            this.descricao = descricao;
        }

        public int getCodigo() {
            return codigo;
        }

        public String getDescricao() {
            return descricao;
        }
        
        /**
         * Linear scan over values(); any code without a constant, 0 included, returns null.
         */
        public static CorrespondenteBancarioTipo fromCodigo(int codigo){
            for (CorrespondenteBancarioTipo item : values()) {
                if(item.getCodigo() == codigo)
                    return item;
            }
            return null;
        }
    }
    
	/**
	 * Raw situation code; 0 until set, and again after setSituacaoTipo(null).
	 */
	private int situacao;
	private String nsuHost;
	private String nsu;
	private String nsuOrigem;
	private int codigoRede;
	private String bin;
	private String codigoBarras;
	private double valor;
	private String via1;
	private String via2;
	private String codigoEstabelecimento;
	/**
	 * Boxed, so unlike the int codes it can be null.
	 */
	private Integer autorizadorId;

	/**
	 * Returns null when situacao is 0 or any other unmapped code.
	 */
	public CorrespondenteBancarioTipo getSituacaoTipo(){
		return CorrespondenteBancarioTipo.fromCodigo(situacao);
	}
	
	public void setSituacaoTipo(CorrespondenteBancarioTipo situacaoTipo){
		if(situacaoTipo != null){
			this.situacao = situacaoTipo.getCodigo();
		}else{
			this.situacao = 0;
		}
	}
	
	public String getNsuHost() {
		return nsuHost;
	}

	public void setNsuHost(String nsuHost) {
		this.nsuHost = nsuHost;
	}

	public String getNsu() {
		return nsu;
	}

	public void setNsu(String nsu) {
		this.nsu = nsu;
	}

	public String getNsuOrigem() {
		return nsuOrigem;
	}

	public void setNsuOrigem(String nsuOrigem) {
		this.nsuOrigem = nsuOrigem;
	}

	public int getCodigoRede() {
		return codigoRede;
	}

	public void setCodigoRede(int codigoRede) {
		this.codigoRede = codigoRede;
	}

	public String getBin() {
		return bin;
	}

	public void setBin(String bin) {
		this.bin = bin;
	}

	public String getCodigoBarras() {
		return codigoBarras;
	}

	public void setCodigoBarras(String codigoBarras) {
		this.codigoBarras = codigoBarras;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public String getVia1() {
		return via1;
	}

	public void setVia1(String via1) {
		this.via1 = via1;
	}

	public String getVia2() {
		return via2;
	}

	public void setVia2(String via2) {
		this.via2 = via2;
	}

	public void setCodigoEstabelecimento(String codigoEstabelecimento) {
		this.codigoEstabelecimento = codigoEstabelecimento;
	}

	public String getCodigoEstabelecimento() {
		return codigoEstabelecimento;
	}

	public Integer getAutorizadorId() {
		return autorizadorId;
	}

	public void setAutorizadorId(Integer autorizadorId) {
		this.autorizadorId = autorizadorId;
	}
}
