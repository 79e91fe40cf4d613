/**
 * Puts this package's JAXB types and global elements in the XML namespace "fidelidade".
 */
@XmlSchema(namespace = "fidelidade")
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlSchema;
