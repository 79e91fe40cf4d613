/*
 * Contract for fiscal records that expose an XML file name and the XML bytes.
 */
package daldanor.pdv.nf;

public interface DadoFiscal 
{
	public String getNomeArquivoXml();
	public byte[] getXmlNota();	
}
