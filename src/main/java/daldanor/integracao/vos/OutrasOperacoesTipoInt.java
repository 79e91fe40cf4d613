/*
 * Names the kinds of non-fiscal cash operation that OutrasOperacoesInt stores in its tipo field.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "OutrasOperacoesTipo")
public enum OutrasOperacoesTipoInt {
	TROCA_FINALIZADORA_CUPOM, CORRESPONDENTE_BANCARIO, RECEBIMENTO_TITULO, RECEBIMENTO_DIVERSO, 
	ABERTURA_CAIXA, REFORCO_CAIXA, SANGRIA_CAIXA, RETIRADA_CAIXA, FECHAMENTO_OPERADOR
}
