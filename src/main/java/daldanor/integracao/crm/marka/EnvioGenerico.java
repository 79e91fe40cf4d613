/*
 * Holds five optional string parameters, param1 to param5, bound by field access to elements of
 * the same names in any order. The type gives them no fixed meaning. Each is null until set and is
 * left out of the XML while null, so a caller fills only as many as it needs.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "envioGenerico", propOrder = {

})
public class EnvioGenerico {

    protected String param1;
    protected String param2;
    protected String param3;
    protected String param4;
    protected String param5;

    public String getParam1() {
        return param1;
    }

    public void setParam1(String value) {
        this.param1 = value;
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String value) {
        this.param2 = value;
    }

    public String getParam3() {
        return param3;
    }

    public void setParam3(String value) {
        this.param3 = value;
    }

    public String getParam4() {
        return param4;
    }

    public void setParam4(String value) {
        this.param4 = value;
    }

    public String getParam5() {
        return param5;
    }

    public void setParam5(String value) {
        this.param5 = value;
    }
}
