/*
 * JAX-WS client service for the fidelidade service; both getFidelidadePort methods return
 * FidelidadePortType proxies for the fidelidadePort endpoint. The default WSDL URL is parsed once
 * when the class loads. Any parse failure is stored and thrown only when a constructor without a
 * URL argument runs. Constructors that take a URL skip the default entirely, and those that also
 * take a QName may name a different service. The JAX-WS runtime reads the WSDL when the object is
 * built, so the chosen location must be reachable at construction.
 */
package daldanor.integracao.crm.marka;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "fidelidade",
                  wsdlLocation = "http://soap.bunker.mk",
                  targetNamespace = "fidelidade")
public class Fidelidade extends Service {

    /**
     * After class loading, exactly one of these two is non-null: the parsed URL on success, or the
     * wrapped error on failure.
     */
    private final static URL WSDL_LOCATION;
    private final static WebServiceException WSDL_EXCEPTION;

    private final static QName SERVICE = new QName("fidelidade", "fidelidade");
    static {
        URL url = null;
        WebServiceException exception = null;
        try {
            url = new URL("http://soap.bunker.mk");
        } catch (MalformedURLException e) {
            exception = new WebServiceException(e);
        }
        WSDL_LOCATION = url;
        WSDL_EXCEPTION = exception;
    }

    public Fidelidade(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public Fidelidade(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * Throws the stored WebServiceException before the superclass is built if the default URL
     * failed to parse.
     */
    public Fidelidade() {
        super(__getWsdlLocation(), SERVICE);
    }

    public Fidelidade(WebServiceFeature... features) {
        super(__getWsdlLocation(), SERVICE, features);
    }

    public Fidelidade(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, SERVICE, features);
    }

    public Fidelidade(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    @WebEndpoint(name = "fidelidadePort")
    public FidelidadePortType getFidelidadePort() {
        // Each call asks the service for a new proxy bound to the port named fidelidadePort in the
        // fidelidade namespace.
        return super.getPort(new QName("fidelidade", "fidelidadePort"), FidelidadePortType.class);
    }

    @WebEndpoint(name = "fidelidadePort")
    public FidelidadePortType getFidelidadePort(WebServiceFeature... features) {
        // Same lookup as above, but the given features are applied to the proxy it returns.
        return super.getPort(new QName("fidelidade", "fidelidadePort"), FidelidadePortType.class, features);
    }

    // Rethrows the error from parsing the default WSDL URL, if there was one
    private static URL __getWsdlLocation() {
        if (WSDL_EXCEPTION != null) {
            throw WSDL_EXCEPTION;
        }
        return WSDL_LOCATION;
    }

}
