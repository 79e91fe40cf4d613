/*
 * Names the kinds of adjustment applied to a sale item or subtotal, such as discounts, surcharges,
 * tips, seller commission and delivery fee; Gson exchanges them by constant name.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "TipoComplementoVendaItem")
public enum TipoCompVendaItemInt {
	DESCONTO_ITEM,
	DESCONTO_SUBTOTAL,
	ACRESCIMO_ITEM,
	ACRESCIMO_SUBTOTAL,
	DESCONTO_PACK,
	DESCONTO_CRM_ITEM,
	DESCONTO_CRM_SUBTOTAL,
	GORJETA,
	DESCONTO_PEDIDO_SUBTOTAL,
	ACRESCIMO_PEDIDO_SUBTOTAL,
	COMISSAO_VENDEDOR,
	DESCONTO_PEDIDOS_ITEM, 
	ACRESCIMO_PEDIDOS_ITEM,
	DESCONTO_FINALIZADORA,
	ACRESCIMO_FINALIZADORA,
	DESCONTO_TABELA_FINALIZADORA,
	DESCONTO_TABELA_PRECO_ITEM, 
	DESCONTO_ITEM_OUTROS, 
	DESCONTO_SUBTOTAL_OUTROS,
	TAXA_ENTREGA,
	DESCONTOPROMOCAOMASSIVA
}
