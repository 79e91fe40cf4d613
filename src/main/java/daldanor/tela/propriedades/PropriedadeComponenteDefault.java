/*
 * Holds the default JSON style objects for field labels and table headers. Each one comes from the
 * layout's "padrao" block when that block has the key; otherwise it is parsed from the built-in
 * text. A single shared instance exists at class load with no layout and is replaced as a whole by
 * inicializa, so the two defaults always come from the same call.
 */
package daldanor.tela.propriedades;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Estilos padrão de partes de componentes (rótulo de campo, cabeçalho de tabela), que o bloco
 * "padrao" do leiaute pode substituir.
 */
public class PropriedadeComponenteDefault {
    private static final String LABEL_CAMPO =
            "{\"fonte\":{\"tamanho\":12,\"cor\":\"#FF0000\"}}";
    private static final String TABELA_CABECALHO =
            "{\"fonte\":{\"tamanho\":14,\"estilo\":\"negrito\",\"cor\":\"#FFFFFF\"},\"fundo\":{\"cor\":\"#404040\"},\"largura\":\"*\"}";

    /**
     * Starts from the built-in texts, so getInstance returns usable defaults before any layout is
     * loaded.
     */
    private static PropriedadeComponenteDefault instance = new PropriedadeComponenteDefault(null);

    private JsonObject daldanorLabelCampo;
    private JsonObject daldanorTabelaCabecalho;

    private PropriedadeComponenteDefault(JsonObject padrao) {
        daldanorLabelCampo = busca(padrao, TipoPropriedades.LABEL_CAMPO, LABEL_CAMPO);
        daldanorTabelaCabecalho = busca(padrao, TipoPropriedades.TABELA_CABECALHO, TABELA_CABECALHO);
    }

    private static JsonObject busca(JsonObject padrao, TipoPropriedades chave, String valorDefault) {
        // A null block or a missing key gives null and falls back to the built-in text. For
        // example, a "padrao" block with only the label key keeps that label style but parses the
        // built-in table header.
        JsonObject obj = padrao == null ? null : padrao.getAsJsonObject(chave.toString());
        // The built-in text is parsed again for each new instance, so each instance gets its own
        // default objects.
        return obj != null ? obj : JsonParser.parseString(valorDefault).getAsJsonObject();
    }

    public static PropriedadeComponenteDefault getInstance() {
        return instance;
    }

    /**
     * Troca os padrões pelos do leiaute (bloco "padrao"; null volta ao embutido).
     */
    public static PropriedadeComponenteDefault inicializa(JsonObject padrao) {
        // Builds a complete new instance before swapping it in; earlier callers that still hold
        // the old instance keep seeing the old values.
        instance = new PropriedadeComponenteDefault(padrao);
        return instance;
    }

    public JsonObject getDaldanorLabelCampo() {
        return daldanorLabelCampo;
    }

    public JsonObject getDaldanorTabelaCabecalho() {
        return daldanorTabelaCabecalho;
    }
}
