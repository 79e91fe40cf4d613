/*
 * Wraps a repeated list of Profissao entries under the profissao element name.
 */
package daldanor.integracao.crm.marka;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "profissoes", propOrder = {
    "profissao"
})
public class Profissoes {

    protected List<Profissao> profissao;

    // Builds the list on first access and hands back the same mutable instance every time. Add to
    // it to include professions in the output.
    public List<Profissao> getProfissao() {
        if (profissao == null) {
            profissao = new ArrayList<>();
        }
        return this.profissao;
    }

}
