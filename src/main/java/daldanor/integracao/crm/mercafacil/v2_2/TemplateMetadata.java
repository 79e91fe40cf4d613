/*
 * The template variable names that can appear as keys in a message's metadata variables.
 */
package daldanor.integracao.crm.mercafacil.v2_2;

public enum TemplateMetadata {
    TEMPL_NAME,
    TEMPL_FIST_NAME,
    TEMPL_CURDATE,
    HIDDEN_CLIENT_EMAIL,
    HIDDEN_CLIENT_LOYALTY,
}
