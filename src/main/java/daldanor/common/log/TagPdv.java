package daldanor.common.log;

/**
 * Debug-log tags. A tag's messages are written when its lower-case name is in the "debugger" list
 * of the configuration (see DaldanorLogger.addLogTag).
 */
public enum TagPdv {
	API_ERP_BLUESOFT,
	BALANCA,
	BIOMETRIA,
	CARGA,
	COMPATIBILIDADE,
	COMUNICACAO_BROADCAST,
	CONEXAO_SERVER,
	CONF_SERIAL,
	CONF_USB,
	CRM,
	CUPOM_VERDE,
	DALDANOR_LEITOR,
	DALDANOR_SAT_SERVER,
	ESTEIRA,
	IMPRESSORA,
	INVENTARIO,
	LETMEIN,
	LICENCA,
	NF,
	NF_XML,
	OPERACAO_OPERADOR,
	REGISTRANDO_FINALIZADORA,
	REGISTRANDO_ITEM,
	RETORNO_SAT,
	SAT,
	SAT_COMUNICATE,
	SELF,
	SELF_PESO,
	SOLICITA_FINALIZADORA,
	SUPER_C,
	TECLADO,
	TEF,
	TOP_SISTEMAS,
	WORKFLOW;

	public String getTag() {
		return name().toLowerCase();
	}
}
