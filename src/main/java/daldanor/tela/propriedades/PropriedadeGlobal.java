package daldanor.tela.propriedades;

import com.google.gson.JsonObject;

/**
 * Propriedades que valem para a tela toda (bloco "global" do leiaute), por ora a fonte padrão.
 */
public class PropriedadeGlobal {
    /**
     * Starts with no layout, so getInstance works before inicializa.
     */
    private static PropriedadeGlobal instance = new PropriedadeGlobal(null);

    private JsonObject globalFonte;

    private PropriedadeGlobal(JsonObject global) {
        // A missing "global" block and a missing fonte both end in an empty object.
        JsonObject fonte = global == null ? null : global.getAsJsonObject(TipoPropriedades.FONTE.toString());
        globalFonte = fonte == null ? new JsonObject() : fonte;
    }

    public static PropriedadeGlobal getInstance() {
        return instance;
    }

    /**
     * Troca as propriedades globais pelas do leiaute (bloco "global"; null volta ao padrão).
     */
    public static void inicializa(JsonObject global) {
        instance = new PropriedadeGlobal(global);
    }

    /**
     * Nunca null: sem fonte global devolve um objeto vazio.
     */
    public JsonObject getGlobalFonte() {
        return globalFonte;
    }
}
