/*
 * Runtime-retained annotation that lets reflection read XML metadata on CFe fields, such as tag,
 * order, size, zero-fill, required flag and parent node; only tagXML and ordenacao lack defaults.
 */
package daldanor.cfe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value     = RetentionPolicy.RUNTIME)
public @interface AnotacoesCFe {
    String descricao() default "";

    String tagXML();

    int ordenacao();

    boolean preecherZero() default false;

    boolean atributo() default false;

    boolean obrigatorio() default false;

    int tamanhoCampo() default 0;

    int digitos() default 0;

    boolean validarZero() default true;

    String noPai() default "";

    boolean gerarXML() default true;
}
