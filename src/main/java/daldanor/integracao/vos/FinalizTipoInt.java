/*
 * Enumerates the payment types a payment entry can carry, published in the API schema as
 * FinalizadoraTipo; FinalizadoraValorInt stores one in tipoFinalizadora.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "FinalizadoraTipo")
public enum FinalizTipoInt {
    DINHEIRO,
    CARTAO_CREDITO,
    CARTAO_DEBITO,
    CHEQUE_VISTA,
    CHEQUE_PRE,
    CREDIARIO,
    CONVENIO,
    VALE_ALIMENTACAO,
    VALE_REFEICAO,
    VALE_PRESENTE,
    VALE_COMBUSTIVEL,
    OUTROS,
    CONTRA_VALE,
    CARTEIRA_DIGITAL,
    PIX,
    SAQUE_PIX,
    BOLETO_BANCARIO,
    DEPOSITO_BANCARIO,
    PROGRAMA_FIDELIDADE_CASHBACK_CREDITO_VIRTUAL,
    SEM_PAGAMENTO,
    TROCO_PIX
}
