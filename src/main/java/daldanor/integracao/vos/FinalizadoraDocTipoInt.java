/*
 * Enumerates the kinds of data a payment document can hold, from generic formats such as numbers
 * and dates to the TEF-prefixed transaction fields, published as FinalizadoraDocumentoTipo.
 * FinalizadoraValorInt.getDocumento compares documents against one of these constants, and the
 * first match wins.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "FinalizadoraDocumentoTipo")
public enum FinalizadoraDocTipoInt {
    QUALQUER,
    NUMERO,
    MOEDA,
    DATA,
    DIA_MES,
    MES_ANO,
    CPF,
    CNPJ,
    CPF_CNPJ,
    MODULO10,
    MODULO11,
    GTIN,
    BANCO,
    AGENCIA,
    CONTA,
    NUMERO_CHEQUE,
    CMC7,
    SENHA,
    TOTAL_PARCELAS,
    VENCIMENTO,
    CPF_CHEQUE,
    ADM_CARTAO,
    PLANO_CREDIARIO_CODIGO,
    TEF_BIN,
    TEF_NSU,
    TEF_REDE,
    TEF_BANDEIRA,
    TEF_COD_AUT,
    TEF_NSU_ORIGEM,
    TEF_NSU_HOST,
    TEF_COD_ESTABELECIMENTO,
    TEF_COD_REDE_AUTORIZADORA_NFCE,
    TEF_CNPF_CREDENCIADORA_NFCE,
    TEF_BANDEIRA_NFCE,
    TEF_CODIGO_CREDENCIADORA_NFCE,
    TEF_CODIGO_BANDEIRA,
    TEF_EMBOSSO,
    TEF_NOME_INSTITUICAO,
    TEF_COD_CREDENCIADORA_SAT,
    TEF_DATA_HORA_TRANSACAO,
    TEF_MODALIDADE_PAGAMENTO,
    TEF_NSU_FEPAS
}
