package daldanor.tela;

import daldanor.integracao.crm.CrmMensageriaResposta;

/**
 * Mensagem do CRM com botões (opção n = tecla n) ou com campo de entrada (ENTRA/ESC).
 */
public abstract class DlgMensagemInterativa extends DlgBase {
    /**
     * The response object decides between buttons and an input field.
     */
    public abstract void mostrar(CrmMensageriaResposta crmMensageriaResposta);
}
