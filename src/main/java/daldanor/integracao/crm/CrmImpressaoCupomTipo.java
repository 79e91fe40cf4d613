/*
 * The two ways a CRM receipt entry can be printed.
 */
package daldanor.integracao.crm;

public enum CrmImpressaoCupomTipo {
	QR_CODE,
	TEXTO
}
