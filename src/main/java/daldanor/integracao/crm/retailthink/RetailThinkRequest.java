/*
 * Empty base type shared by the request bodies; it adds no fields to the JSON.
 */
package daldanor.integracao.crm.retailthink;

public class RetailThinkRequest {

    public RetailThinkRequest() {

    }
    
}
