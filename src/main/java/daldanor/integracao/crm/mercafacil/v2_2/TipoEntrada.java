/*
 * The kinds of input field a CRM message can ask for, matched by upper-cased identifier.
 */
package daldanor.integracao.crm.mercafacil.v2_2;

public enum TipoEntrada {
    DOCUMENT_NO,
    PHONE
}
