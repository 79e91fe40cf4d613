/*
 * Prepares an NFe configuration: throws NfeException when config is absent or its certificate is
 * not valid, otherwise initializes the certificate with the /Cacert classpath resource and returns
 * the same config object.
 */
package daldanor.pdv.util;

import br.com.swconsultoria.certificado.CertificadoService;
import br.com.swconsultoria.certificado.exception.CertificadoException;
import br.com.swconsultoria.nfe.dom.ConfiguracoesNfe;
import br.com.swconsultoria.nfe.exception.NfeException;
import br.com.swconsultoria.nfe.util.ObjetoUtil;

/**
 * Classe de Configuracoes
 */
public class ConfiguracoesUtil {

    public static ConfiguracoesNfe iniciaConfiguracoes(ConfiguracoesNfe config) throws NfeException {
        ObjetoUtil.verifica(config).orElseThrow(() -> new NfeException("Configurações não foram criadas"));
        try {
            if (!config.getCertificado().isValido()) {
                throw new CertificadoException("Certificado vencido.");
            }
            CertificadoService.inicializaCertificado(config.getCertificado(), ConfiguracoesUtil.class.getResourceAsStream("/Cacert"));
            return config;
        } catch (CertificadoException e) {
            // A CertificadoException, whether from the expiry check or from initialization, is
            // rethrown as NfeException carrying only its message.
            throw new NfeException(e.getMessage());
        }
    }
}
