/*
 * Holds one named extra value with its alias and size, and keeps its type in two forms: tp holds
 * the text and tipo an enum derived from it on demand. getTipo fills tipo from tp on first use,
 * and setTipo writes both so the two stay in step.
 */
package daldanor.integracao.superc.entidade;

public class CampoExtra {

    private String nome;
    private String valor;
    private String alias;

    private String tp;
    /**
     * Marked transient, so Java serialization carries only tp, and getTipo rebuilds tipo from it.
     */
    private transient Tipo tipo;

    private int tamanho;

    public enum Tipo {
        ;

        private String texto;

        Tipo(String texto) {
            this.texto = texto;
        }

        public String getTexto() {
            return texto;
        }

        public static Tipo fromTexto(String texto) {
            for (Tipo item : Tipo.values()) {
                if (item.getTexto().equals(texto)) {
                    return item;
                }
            }

            return null;
        }
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Tipo getTipo() {
        if (tipo == null
                && tp != null
                && !tp.trim().isEmpty()) {

            tipo = Tipo.fromTexto(tp);
        }
        return tipo;
    }

    public void setTipo(Tipo tipo) {
        this.tipo = tipo;
        // A null argument clears only tipo; tp keeps its text, and the next getTipo derives the
        // enum from it again.
        if (tipo != null) {
            this.tp = tipo.getTexto();
        }
    }

    public int getTamanho() {
        return tamanho;
    }

    public void setTamanho(int tamanho) {
        this.tamanho = tamanho;
    }
}
