/*
 * Enumerates the kinds of data fields a payment method can collect. Each constant has a persisted
 * numeric code, a display label and the TipoDado that governs its format. Codes 1 to 27 cover
 * keyed-in fields, and codes 100 to 128 cover TEF values. fromCodigo restores a constant from its
 * stored code, while isTEF and isCpfOuCnpj group constants by code range or by identity.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum FinalizadoraDocTipo implements EnumPersistente {

	/**
	 * Several constants share one TipoDado, so the data type alone does not identify the field:
	 * NUMERO_CHEQUE, PARCELAS, ADM_CARTAO, CONTRA_VALE_CODIGO and PLANO_CREDIARIO_CODIGO all use
	 * NUMERO.
	 */
	QUALQUER(1, "Texto", TipoDado.QUALQUER), 
	NUMERO(2, "Número", TipoDado.NUMERO), 
	MOEDA(3, "Moeda", TipoDado.MOEDA),
	DATA(4, "Data (DDMMAAAA)", TipoDado.DATA),
	DIA_MES(5, "Dia/Mês (DDMM)", TipoDado.DIA_MES),
	MES_ANO(6, "Mês/Anos (MMAAAA)", TipoDado.MES_ANO),
	CPF(7, "CPF", TipoDado.CPF),
	CNPJ(8, "CNPJ", TipoDado.CNPJ),
	CPF_CNPJ(9, "CPF ou CNPJ", TipoDado.CPF_CNPJ),
	MODULO10(10, "Módulo 10", TipoDado.MODULO10),
	MODULO11(11, "Módulo 11", TipoDado.MODULO11),
	CODIGO_BARRAS(12, "Código de Barras", TipoDado.CODIGO_BARRAS),
	BANCO(13, "Banco", TipoDado.BANCO),
	AGENCIA(14, "Agência", TipoDado.AGENCIA),
	CONTA(15, "Conta", TipoDado.CONTA),
	NUMERO_CHEQUE(16, "Cheque+C3", TipoDado.NUMERO),
	CMC7(17, "CMC7", TipoDado.CMC7),
	SENHA(18, "Senha", TipoDado.SENHA),
	PARCELAS(19, "Total Parcelas", TipoDado.NUMERO), 
	VENCIMENTO(20, "Vencimento (DDMMAAAA)", TipoDado.DATA),
	CPF_CHEQUE(21, "CPF do Cheque", TipoDado.CPF),
	ADM_CARTAO(22, "Administradora de Cartão", TipoDado.NUMERO),
	CONTRA_VALE_CODIGO(23,"Código do Contra Vale", TipoDado.NUMERO),
	CONTRA_VALE_EXPIRACAO(24, "Data de expiração do Contra Vale", TipoDado.DATA),
	CONTRA_VALE_CPF_CNPJ(25, "CPF/CNPJ do Contra Vale", TipoDado.CPF_CNPJ),
	NUMERO_CARTAO(26, "Nº do Cartão", TipoDado.NUMERO_CARTAO),
	PLANO_CREDIARIO_CODIGO(27, "Código do Plano de Crediário", TipoDado.NUMERO),
	
	// TEF
	TEF_BIN(100, "TEF BIN", TipoDado.TEXTO), 
	TEF_NSU(101, "TEF NSU", TipoDado.TEXTO),
	TEF_REDE(102, "TEF Rede", TipoDado.TEXTO),
	TEF_BANDEIRA(103, "TEF Bandeira", TipoDado.TEXTO), 
	TEF_COD_AUT(104, "TEF Código Autorização", TipoDado.TEXTO),
	TEF_NSU_ORIGEM(105, "TEF NSU Origem", TipoDado.TEXTO), 
	TEF_NSU_HOST(106, "TEF NSU Host", TipoDado.TEXTO),
	TEF_COD_ESTABELECIMENTO(107, "TEF COD Estabeleimento", TipoDado.TEXTO),
	TEF_COD_REDE_AUTORIZADORA_NFCE(108, "TEF COD Rede Autorizadora NFCE", TipoDado.TEXTO),
	TEF_CNPJ_CREDENCIADORA_NFCE(109, "TEF CNPJ Credenciadora NFCE", TipoDado.TEXTO),
	TEF_BANDEIRA_NFCE(110, "TEF Bandeira NFCE", TipoDado.TEXTO),
	TEF_CODIGO_CREDENCIADORA_NFCE(111, "TEF Código Credenciadora NFCE", TipoDado.TEXTO),
	TEF_CODIGO_BANDEIRA(112, "TEF Código Bandeira", TipoDado.TEXTO),	
	TEF_EMBOSSO(113, "TEF Embosso do Cartão", TipoDado.TEXTO), 
	TEF_VIA1(114, "TEF Via Comprovante 1", TipoDado.TEXTO), 
	TEF_VIA2(115, "TEF Via Comprovante 2", TipoDado.TEXTO), 
	TEF_NOME_INSTITUICAO(116, "TEF Nome da Instituição ", TipoDado.TEXTO), 
	TEF_VIA1_CANC(117, "TEF Via Comprovante 1 Cancelamento", TipoDado.TEXTO), 
	TEF_VIA2_CANC(118, "TEF Via Comprovante 2 Cancelamento", TipoDado.TEXTO), 
	TEF_COD_CREDENCIADORA_SAT(119, "TEF Código Credenciadora S@T", TipoDado.INTEIRO), 
	TEF_DADOS_COMPLEMENTARES(120, "TEF Dados completemntares", TipoDado.TEXTO), 
	TEF_CONFIRMACAO_TRANSACOES(121, "TEF confirmação das transações", TipoDado.INTEIRO), 
	TEF_CONFIRMACAO_CANCELAMENTO_TRANSACOES(122, "TEF confirmação de cancelamento das transações", TipoDado.INTEIRO), 
	TEF_TXID(123, "Código de Autorização estendido, presente apenas em transações PIX", TipoDado.TEXTO), 
	TEF_PENDENCIA(124, "Suporte a controle de pendências", TipoDado.INTEIRO), 
	// Código do serviço executado pelo TEF
	TEF_SERVICO(125, "Serviço do tef executado a transação", TipoDado.INTEIRO), 

	TEF_DATA_HORA_TRANSACAO(126, "TEF Data (AAAAMMDDHHMMSS) da transação", TipoDado.DATA), 
	

	TEF_MODALIDADE_PAGAMENTO(127, "Modalidade de pagamento no formato xxnn, xx corresponde ao grupo da modalidade e nn ao subgrupo", TipoDado.TEXTO),
		
	TEF_NSU_FEPAS(128, "NSU do FEPAS (CardSe)", TipoDado.TEXTO)
	;

	/**
	 * Code is the value persisted through EnumPersistente; it must stay unique, since fromCodigo
	 * returns the first constant with a matching code.
	 */
	private int codigo;
	private String descricao;
	private TipoDado tipoDado;
	
	public final static int NUM_DOCS_TEF = 14;

	private FinalizadoraDocTipo(int codigo, String descricao, TipoDado tipoDado) {		
		this.codigo = codigo;
		this.descricao = descricao;
		this.tipoDado = tipoDado;
	}

	@Override
	public int getCodigo() {
		return codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}
	
	/**
	 * Scans all constants linearly and returns the one whose code matches. An unknown code such as
	 * 50 returns null, so callers must handle null.
	 */
	public static FinalizadoraDocTipo fromCodigo(int codigo) {
		for (FinalizadoraDocTipo e : values()) {
			if(e.getCodigo() == codigo) {
				return e;
			}
		}
		return null;
	}

	public TipoDado getTipoDado() {
		return tipoDado;
	}
	
	/**
	 * True only for codes 100 through 104, that is TEF_BIN, TEF_NSU, TEF_REDE, TEF_BANDEIRA and
	 * TEF_COD_AUT; TEF_NSU_ORIGEM (105) and every later TEF constant return false.
	 */
	public boolean isTEF() {
		return codigo >= 100 && codigo <= 104;
	}
	
	/**
	 * Tests identity against exactly three constants, so CPF_CHEQUE and CONTRA_VALE_CPF_CNPJ
	 * return false even though their TipoDado is CPF or CPF_CNPJ.
	 */
	public boolean isCpfOuCnpj() {
		return this == CPF_CNPJ || this == CPF || this == CNPJ;
	}
}
