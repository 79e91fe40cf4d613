/*
 * Lists the fiscal sale states; VendaSatNfceNF treats CANCELADA and CANCELADA_CONTIGENCIA as
 * cancelled when naming the XML file.
 */
package daldanor.pdv.nf;

/**
 * Situação atual da venda fiscal.
 */
public enum VendaSituacaoNF 
{
	ABERTA, 
	FECHADA, 
	CANCELADA, 
	AGUARDANDO_ENVIO,
	AGUARDANDO_CANCELAMENTO,
	AGUARDANDO_CANC_INUT,
	INUTILIZADA_CONTIGENCIA,
	INUTILIZACAO_DENEGADA,
	ENVIADA_CONTINGENCIA_CANC,
	ENVIADA_CONTINGENCIA,
	CANCELADA_CONTIGENCIA,
	DENEGADA_CONTIGENCIA, CANCELAMENTO_DENEGADO, DENEGADA
}
