/*
 * Position of a step within a processing sequence: first, middle, last or sole step.
 */
package daldanor.integracao.crm;

public enum CrmTipoOrdemProcessamento {

    PRIMEIRO_NO_PROCESSAMENTO,
    INTERMEDIO_NO_PROCESSAMENTO,
    ULTIMO_NO_PROCESSAMENTO,
    UNICO_NO_PROCESSAMENTO;
}
