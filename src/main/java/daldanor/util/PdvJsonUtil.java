/*
 * Reads typed values from Gson objects using TipoPropriedades constants as keys. Most getters pass
 * the constant's toString() to JsonUtils, with or without a default, and return its result
 * unchanged. The monitor and gradient readers instead fetch the element directly and map its text
 * through the enum's fromDescricao. Their default overloads substitute the given value whenever
 * that first step yields null.
 */
package daldanor.util;

import daldanor.common.serializer.JsonUtils;
import daldanor.tela.TipoGradiente;
import daldanor.tela.TipoMonitor;
import daldanor.tela.propriedades.TipoPropriedades;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class PdvJsonUtil {
  /**
   * The JSON key is tipoPropriedades.toString(), so changing that enum's toString changes which
   * keys are read; a null tipoPropriedades throws before JsonUtils is reached.
   */
  public static JsonObject getJsonObject(JsonObject propriedade, TipoPropriedades tipoPropriedades) {
    return JsonUtils.getJsonObject(propriedade, tipoPropriedades.toString());
  }

  public static JsonArray getJsonArray(JsonObject propriedade, TipoPropriedades tipoPropriedades) {
    return JsonUtils.getJsonArray(propriedade, tipoPropriedades.toString());
  }

  /**
   * Missing or mistyped keys are handled entirely by JsonUtils; the overloads with valorDefault
   * pass the default through to it.
   */
  public static int getJsonInt(JsonObject propriedade, TipoPropriedades tipoPropriedades) {
    return JsonUtils.getJsonInt(propriedade, tipoPropriedades.toString());
  }

  public static int getJsonInt(JsonObject propriedade, TipoPropriedades tipoPropriedades, int valorDefault) {
    return JsonUtils.getJsonInt(propriedade, tipoPropriedades.toString(), valorDefault);
  }

  public static Integer getJsonInteger(JsonObject propriedade, TipoPropriedades tipoPropriedades) {
    return JsonUtils.getJsonInteger(propriedade, tipoPropriedades.toString());
  }

  public static Integer getJsonInteger(JsonObject propriedade, TipoPropriedades tipoPropriedades, Integer valorDefault) {
    return JsonUtils.getJsonInteger(propriedade, tipoPropriedades.toString(), valorDefault);
  }

  public static float getJsonFloat(JsonObject propriedade, TipoPropriedades tipoPropriedades) {
    return JsonUtils.getJsonFloat(propriedade, tipoPropriedades.toString());
  }

  public static float getJsonFloat(JsonObject propriedade, TipoPropriedades tipoPropriedades, float valorDefault) {
    return JsonUtils.getJsonFloat(propriedade, tipoPropriedades.toString(), valorDefault);
  }

  public static boolean getJsonBoolean(JsonObject propriedade, TipoPropriedades tipoPropriedades) {
    return JsonUtils.getJsonBoolean(propriedade, tipoPropriedades.toString());
  }

  public static boolean getJsonBooleanString(JsonObject propriedade, TipoPropriedades tipoPropriedades) {
    return JsonUtils.getJsonBooleanString(propriedade, tipoPropriedades.toString());
  }

  public static String getJsonString(JsonObject propriedade, TipoPropriedades tipoPropriedades) {
    return JsonUtils.getJsonString(propriedade, tipoPropriedades.toString());
  }

  public static String getJsonString(JsonObject propriedade, TipoPropriedades tipoPropriedades, String valorDefault) {
    return JsonUtils.getJsonString(propriedade, tipoPropriedades.toString(), valorDefault);
  }

  /**
   * propriedade must not be null. Gson's get returns null for a missing key, which is returned as
   * null, while a JSON null value makes getAsString throw UnsupportedOperationException.
   */
  public static TipoMonitor getJsonTipoMonitor(JsonObject propriedade) {
    final JsonElement elemento = propriedade.get(TipoPropriedades.TIPO_MONITOR.toString());
    if (elemento != null) {
      return TipoMonitor.fromDescricao(elemento.getAsString());
    }
    return null;
  }

  /**
   * The default is used when the key is absent or fromDescricao yields null.
   */
  public static TipoMonitor getJsonTipoMonitor(JsonObject propriedade, TipoMonitor tipoGradienteDefault) {
    final TipoMonitor tipoGradiente = getJsonTipoMonitor(propriedade);
    if (tipoGradiente == null) {
      return tipoGradienteDefault;
    }
    return tipoGradiente;
  }

  /**
   * Same pattern as getJsonTipoMonitor, keyed by TIPO_GRADIENTE; the result can drive
   * SwingUtil.getColor(TipoGradiente, Color).
   */
  public static TipoGradiente getJsonTipoGradiente(JsonObject propriedade) {
    final JsonElement elemento = propriedade.get(TipoPropriedades.TIPO_GRADIENTE.toString());
    if (elemento != null) {
      return TipoGradiente.fromDescricao(elemento.getAsString());
    }
    return null;
  }

  /**
   * The default is used when the key is absent or fromDescricao yields null.
   */
  public static TipoGradiente getJsonTipoGradiente(JsonObject propriedade, TipoGradiente tipoGradienteDefault) {
    final TipoGradiente tipoGradiente = getJsonTipoGradiente(propriedade);
    if (tipoGradiente == null) {
      return tipoGradienteDefault;
    }
    return tipoGradiente;
  }
}
