package daldanor.pdv;

import daldanor.common.utils.UtilEnv;
import daldanor.entidades.VendaSATNFCe;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Keeps a copy of the XML of a fiscal record (CF-e, NFC-e or their cancellation) on the PDV:
 * the base64 XML of the record is checked as XML and written to dir as "<chave>.xml". A record
 * without XML writes nothing; one whose content is not XML (the QR code kept by a contingency
 * note) raises SAXException.
 */
public class DaldanorXmlManager {

	public DaldanorXmlManager(String dir, VendaSATNFCe vendaSATNFCe) throws IOException, ParserConfigurationException, SAXException {
		// A missing record, XML or key writes nothing and throws nothing.
		if (vendaSATNFCe == null || vendaSATNFCe.getArqCFeSAT() == null || vendaSATNFCe.getChaveCFe() == null) {
			return;
		}
		// The decoded text is turned back into UTF-8 bytes, so the base64 content is taken to be
		// UTF-8.
		String xml = UtilEnv.base64Decode(vendaSATNFCe.getArqCFeSAT());
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// Parsing happens before the folder and file are touched, so content that is not XML
		// leaves neither behind.
		Document documento = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		File pasta = new File(dir);
		// An existing folder is reused; only a failed creation is an error.
		if (!pasta.exists() && !pasta.mkdirs()) {
			throw new IOException("Não foi possível criar a pasta " + dir);
		}
		// A record with the same key overwrites the earlier file.
		File arquivo = new File(pasta, vendaSATNFCe.getChaveCFe() + ".xml");
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// The output encoding matches the UTF-8 bytes the document was parsed from.
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(documento), new StreamResult(arquivo));
		} catch (TransformerException e) {
			throw new IOException("Erro ao gravar o XML " + arquivo.getPath(), e);
		}
	}
}
