/*
 * Lists the states a fiscal document can take with the tax authority, from waiting to be sent
 * through sent, cancelled, voided or denied, including contingency variants; RegistroFiscalInt
 * holds one in its situacao field.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "SituacaoFiscal")
public enum SituacaoFiscalInt {
	
	/**
	 * Gson reads and writes each constant by its exact name, so the spellings here are part of the
	 * JSON contract.
	 */
	@Schema(description = "OK, enviada e aceita pela sefaz")
	ENVIADA, 
	@Schema(description = "OK, enviada e cancelada na sefaz")
	CANCELADA,
	@Schema(description = "Pendente de envio para a sefaz")
	AGUARDANDO_ENVIO, 
	@Schema(description = "Pendente de cancelamento para a sefaz")
	AGUARDANDO_CANCELAMENTO, 
	@Schema(description = "Enviada em modo de contingência para a sefaz")
	ENVIADA_CONTINGENCIA, 
	@Schema(description = "Cancelada em modo de contingência na sefaz")
	CANCELADA_CONTIGENCIA, 
	@Schema(description = "Inutilizada na sefaz")
	INUTILIZADA_CONTIGENCIA,
	@Schema(description = "Denegada pela sefaz")
	DENEGADA, 
	@Schema(description = "Denegada o envio em modo de contingência")
	DENEGADA_CONTIGENCIA, 
	@Schema(description = "Cancelamento do documento denegado pela sefaz")
	CANCELAMENTO_DENEGADO, 
	@Schema(description = "Inutilização denegada pela sefaz")
	INUTILIZACAO_DENEGADA,
	@Schema(description = "INCOMPLETA...")
	ENVIADA_CONTINGENCIA_CANC,
	@Schema(description = "Pendente para cancelamento ou inutilização")
	AGUARDANDO_CANC_INUT;
	
}
