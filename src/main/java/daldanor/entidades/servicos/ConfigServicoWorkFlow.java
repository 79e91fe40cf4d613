package daldanor.entidades.servicos;

import daldanor.common.persistance.Entity;

/**
 * Settings of a generic work-flow service: a Java class, or an HTTP service when classeJava is empty.
 */
public class ConfigServicoWorkFlow extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private String descricao;
    /**
     * Empty selects the HTTP service at hostName. Otherwise this names the Java class to run.
     */
    private String classeJava;
    private String hostName;

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getClasseJava() {
        return classeJava;
    }

    public void setClasseJava(String classeJava) {
        this.classeJava = classeJava;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }
}
