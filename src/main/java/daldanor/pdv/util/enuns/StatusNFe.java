/*
 * Maps the status codes that SEFAZ returns for NF-e and NFC-e to named constants, each holding its
 * code as a string and a Portuguese description. fromCodigo turns a raw response code into a
 * constant. The is* predicates group constants into outcome families (authorized, denied,
 * duplicate, cancelled, voided), so callers can test a family instead of comparing codes.
 * isSalvoSefaz combines three of those families.
 */
package daldanor.pdv.util.enuns;

public enum StatusNFe {

	/**
	 * Constants are not in numeric order, and their position has no effect because lookup is by
	 * exact string value; each code appears once, so fromCodigo can match only one constant.
	 */
	AUTORIZADO("100", "Autorizado o uso da NF-e"),
	AUTORIZADO_FORA_PRAZO("150", "Autorizado o uso da NF-e, autorização concedida fora de prazo."), 
	
	CANCELADO("101", "Cancelamento de NF-e homologado"), 
	CANCELADO_FORA_PRAZO("151", "Cancelamento de NF-e homologado fora de prazo."), 
	
	INUTILIZADO("102", "Inutilização de número homologado"),
	
	LOTE_RECEBIDO("103", "Lote recebido com sucesso"),
	LOTE_PROCESSADO("104", "Lote processado"),
	LOTE_EM_PROCESSAMENTO("105", "Lote em processamento"),
	LOTE_NAO_LOCALIZADO("106", "Lote não localizado"),
	
	SERVICO_EM_OPERACAO("107", "Serviço SVC em Operação"),
	TEMPORARIAMENTE_INDISPONIVEL("109", "Serviço temporariamente indisponível, sem previsão de retorno"),
	
	USO_DENEGADO("110", "Uso Denegado"),
	USO_DENEGADO_A("301", "Uso Denegado: Irregularidade fiscal do emitente"),
	USO_DENEGADO_B("302", "Uso Denegado: Irregularidade fiscal do destinatário"),
	USO_DENEGADO_C("303", "Uso Denegado: Destinatário não habilitado a operar na UF"),
	
	CADASTRO_ENCONTRADO("111", "Consulta cadastro com uma ocorrência"),
	
	LOTE_EVENTO_PROCESSADO("128", "Lote de Evento Processado"),
	
	EVENTO_VINCULADO("135", "Evento registrado e vinculado a NF-e"), 
	CANC_HOMOLOGADO_FORA_PRAZO("155", "Cancelamento de NF-e homologado fora de prazo"), 
	EVENTO_REGISTRADO_NAO_VINCULADO("136", "Evento registrado, mas não vinculado a NF-e"),  
	
	NENHUM_DOC_LOCALIZADO_PARA_DESTINATARIO("137", "Nenhum documento localizado"),
	DOC_LOCALIZADO_PARA_DESTINATARIO("138", "Documento localizado para o destinatário"),
	
	CONSUMO_INDEVIDO("656", "Consumo indevido"), 
	 
	DUPLICIDADE("204", "Duplicidade"), 
	/**
	 * The braced text in this and other descriptions is returned literally; nothing in this enum
	 * fills it in.
	 */
	NF_DENEGADA_BASE_SEFAZ("205", "NF-e está denegada na base de dados da SEFAZ {nRec:999999999999999}"), 
	NF_JA_INUTILIZADA("206", "NF-e já está inutilizada na Base de dados da SEFAZ"), 
	DUPLICIDADE_CHAVE_DIFERENTE("539", "Duplicidade de NF-e, com diferença na Chave de Acesso"), 
	
	FALHA_SCHEMA_XML("215", "Falha no schema XML"),
	
	NF_NAO_ENCONTRADA("217", "NF-e nao consta na base de dados da SEFAZ"), 
	
	CHAVE_GRUPO_EXPORTACAO_INDIRETA_CANCELADA_DENEGADA("358", "Rejeição: Chave de Acesso do grupo de Exportação Indireta cancelada ou denegada {nRef: xxx}"), 
	
	PRAZO_CANCELAMENTO_SUPERIOR_PREVISTRO("501", "Prazo de cancelamento superior ao previsto na Legislação"), 
	
	INUTILIZACAO_JA_ENVIADA("563", "Ja existe pedido de Inutilizacao com a mesma faixa de inutilizacao"),
	
	EMISSOR_NAO_HABILITADO("781", "Emissor não habilitado para emissão da NFC-e"),
	CSC_NAO_CADASTRADO_SEFAZ("462", "Código Identificador do CSC no QR-Code não cadastrado na SEFAZ"),
	CSC_REVOGADO_EMPRESA("463", "Código Identificador do CSC no QR-Code foi revogado pela empresa"),
	CSC_DIFERE_CALCULADO("464", "Código de Hash no QR-Code difere do calculado"),
	
	CNPJ_EMIT_COM_SERIE_INCOMPATIVEL("503", "Rejeição: CNPJ do emitente com Série incompatível"),
	
	/**
	 * fromCodigo returns this constant for any unknown code, and also for 999, which is its own
	 * code.
	 */
	NAO_MAPEADO("999","Não mapeado"),
	
	ITEM_CSOSN_INDEVIDO("383","Item com CSOSN indevido"), 
	
	ERRO_CADEIA_CERTIFICADO("293", "Certificado Assinatura - erro Cadeia de Certificação"),
	
	SERV_PARALIZADO_MOMENTANEO("108", "Serviço paralisado momentaneamente"),

	CST_BENEFICIO_NAO_INFORMADO("930", "CST com beneficio fiscal e nao informado o codigo de beneficio fiscal."),
	
	/**
	 * The only constant with a negative code, so fromCodigo returns it only for the exact string
	 * -1.
	 */
	FILA_PENDENCIA("-1", "Injeta na fila de pendências para reprocessamento posterior"),
	
	TROCO_ACIMA_DO_PERMITIDO("965", "Rejeição: Valor do troco acima do permitido.")
	;

	private final String codigo;
	private final String descricao;

	private StatusNFe(String cod, String desc) {
		this.codigo = cod;
		this.descricao = desc;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}
	
	public boolean isAutorizado() {
		return this == AUTORIZADO || this == AUTORIZADO_FORA_PRAZO;
	}
	
	/**
	 * Seven constants count as denied, including the rejections 358 and 781 as well as 110, 205
	 * and 301 to 303.
	 */
	public boolean isDenegado() {
		return this == USO_DENEGADO || this == USO_DENEGADO_A || this == USO_DENEGADO_B 
				|| this == USO_DENEGADO_C || this == NF_DENEGADA_BASE_SEFAZ
				|| this == CHAVE_GRUPO_EXPORTACAO_INDIRETA_CANCELADA_DENEGADA ||
				this == EMISSOR_NAO_HABILITADO;
	}

	/**
	 * Includes 206, an already-voided number, alongside the two duplicate codes 204 and 539.
	 */
	public boolean isDuplicidade() {
		return this == DUPLICIDADE || this == NF_JA_INUTILIZADA || this == DUPLICIDADE_CHAVE_DIFERENTE;
	}
	
	/**
	 * Counts event code 135, an event registered and linked to the invoice, as cancelled,
	 * alongside 101, 151 and 155.
	 */
	public boolean isCancelado() {
		return this == CANCELADO || this == CANCELADO_FORA_PRAZO || this == EVENTO_VINCULADO || this == CANC_HOMOLOGADO_FORA_PRAZO;
	}
	
	/**
	 * 563 counts here because it reports a request for the same number range that was already
	 * sent.
	 */
	public boolean isInutilizado() {
		return this == INUTILIZADO || this == INUTILIZACAO_JA_ENVIADA;		
	}
	
	/**
	 * True when the status falls in the authorized, cancelled or denied groups; duplicate and
	 * voided statuses give false. Example: 302 gives true through isDenegado, while 204 gives
	 * false.
	 */
	public boolean isSalvoSefaz() {
		return isAutorizado() || isCancelado() || isDenegado();
	}
	
	/**
	 * Linear scan over values() using equals, so the match is exact: "0100" or " 100" does not
	 * match 100 and yields NAO_MAPEADO, and so does null, because equals(null) is false.
	 */
	public static StatusNFe fromCodigo(String codigo) {
		for (StatusNFe s : StatusNFe.values()) { 
			if (s.codigo.equals(codigo)) {
				return s;
			}
		}
		return NAO_MAPEADO;
	}
}
