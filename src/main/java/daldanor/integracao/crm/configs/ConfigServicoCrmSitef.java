/*
 * Holds the SiTef CRM settings, adding only a maximum redemption percentage to the shared
 * ConfigServicoCrm fields and reporting CRM_SITEF as its type.
 */
package daldanor.integracao.crm.configs;

import daldanor.common.persistance.MetadataField;
import daldanor.integracao.crm.CrmTipo;

public class ConfigServicoCrmSitef extends ConfigServicoCrm {
    /**
     * A primitive double, so it reads 0.0 until set; the metadata allows 15 digits, 4 of them
     * decimals.
     */
    @MetadataField(description = "Percentual máximo Resgate (%)", dataType = MetadataField.DataType.NUMERIC,
                   length = 15, precision = 4)
    private double percMaximoResgate;

    public double getPercMaximoResgate() {
        return percMaximoResgate;
    }

    @Override
    public CrmTipo getCrmTipo() {
        return CrmTipo.CRM_SITEF;
    }

    public void setPercMaximoResgate(double percMaximoResgate) {
        this.percMaximoResgate = percMaximoResgate;
    }
}
