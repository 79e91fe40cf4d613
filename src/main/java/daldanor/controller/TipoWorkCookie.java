package daldanor.controller;

/**
 * Chaves do work cookie (objeto JSON guardado no PdvLocal), gravadas pelo nome.
 */
public enum TipoWorkCookie {

    /**
     * Keys are stored by name, so renaming a constant loses values already saved under the old
     * name.
     */
    APLICA_MELHOR_TABELA_PRECO,
    APLICA_PACK_CRM_EXCLUSIVO,
    CLIENTE_RETORNO_RETAG,
    CRM_CLIENTE_RETORNO_EMAILS,
    CRM_CONTEXTO,
    CRM_IMP_CUPOM_FISCAL,
    CRM_VALOR_CASHBACK,
    CUPOM_VERDE_MSG_CUPOM,
    CUPOM_VERDE_QR_CODE,
    LANCHONETE_PERGUNTA_CONSUMO,
    PDV_BLOQUEADO,
    VOLTE_SEMPRE_COD_BLOQUEIO;
}
