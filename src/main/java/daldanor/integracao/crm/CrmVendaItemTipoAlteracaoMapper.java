package daldanor.integracao.crm;

/**
 * How an item adjustment changes the item's value, as told to a CRM.
 */
public enum CrmVendaItemTipoAlteracaoMapper {
	DESCONTO,
	ACRESCIMO,
	/**
	 * Makes both isDesconto and isAcrescimo false in CrmVendaItemCompValor.
	 */
	NAO_FAZ_NADA
}
