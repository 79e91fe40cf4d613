package daldanor.integracao.crm;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * JAXB helper: turns an annotated object (or a JAXBElement wrapping a plain bean) into an XML fragment (no declaration, so it can be placed
 * inside a SOAP body) and an XML fragment back into an object.
 */
public class XmlMap {

	public String toXml(Object objeto) {
		try {
			// A JAXBElement's own class is JAXBElement, so the context is built from the wrapped
			// declared type. This lets a bean without a root element annotation be marshalled.
			Class<?> classe = objeto instanceof JAXBElement ? ((JAXBElement<?>) objeto).getDeclaredType() : objeto.getClass();
			Marshaller marshaller = JAXBContext.newInstance(classe).createMarshaller();
			// Drops the XML declaration so the output can sit inside a SOAP body.
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			StringWriter writer = new StringWriter();
			marshaller.marshal(objeto, writer);
			return writer.toString();
		} catch (JAXBException e) {
			throw new IllegalStateException("Erro ao gerar XML de " + objeto.getClass().getSimpleName(), e);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T fromXml(Class<T> classe, String xml) {
		// A null document gives null rather than an exception.
		if (xml == null) {
			return null;
		}
		try {
			// The cast is unchecked, so a wrong target type only surfaces as a ClassCastException
			// where the caller uses the result.
			return (T) JAXBContext.newInstance(classe).createUnmarshaller().unmarshal(new StringReader(xml));
		} catch (JAXBException e) {
			throw new IllegalStateException("Erro ao ler XML de " + classe.getSimpleName(), e);
		}
	}
}
