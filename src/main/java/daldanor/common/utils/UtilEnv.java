package daldanor.common.utils;

import daldanor.common.exceptions.ApplicationException;
import daldanor.email.DaldanorEmail;

/**
 * Classe auxiliar para informacoes de ambiente
 *
 */
@SuppressWarnings("rawtypes")
public final class UtilEnv {

  private static IUtilEnv instance;

  /**
   * Loads the implementation by name on first use, so this class compiles without depending on it.
   * If loading fails, the field stays null and every later call retries and throws again.
   */
  private static IUtilEnv getInstance() {
    if (instance == null) {
      try {
        instance = (IUtilEnv) Class.forName("daldanor.util.UtilEnvImpl").newInstance();
      } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
        // Reflection failures are rethrown unchecked so the static wrappers need no throws clause.
        throw new ApplicationException(e);
      }
    }

    return instance;
  }

  /**
   * An instance set here before the first call means the reflective load never runs. Calling it
   * later replaces the loaded implementation for all static methods below.
   */
  public static void setInstance(IUtilEnv instance_) {
    instance = instance_;
  }

  public static interface IUtilEnv {

    /**
     * Decodificador para string codificada em base64
     *
     * @param base64Str
     *          String a ser decodificada em base64
     * @return a String decodificada
     */
    public abstract String base64Decode(String base64Str);

    /**
     * Decodificador para bytes codificados em base64
     *
     * @param base64Str
     *          bytes a serem decodificados em base64
     * @return a String decodificada
     */
    public abstract String base64Decode(byte[] base64Str);

    public abstract byte[] base64DecodeByte(String base64Str);

    /**
     * Codificador para string para base64
     *
     * @param original_str
     *          String a ser codificada em base64
     * @return a String codificada
     */
    public abstract String base64Encode(String original_str);

    /**
     * Codificador de bytes para base64
     *
     * @param bytes
     *          bytes a serem codificados em base64
     * @return a String codificada
     */
    public abstract String base64Encode(byte[] bytes);

    public abstract DaldanorEmail getEmailInstance();
  }

  public static String base64Decode(String base64Str) {
    return getInstance().base64Decode(base64Str);
  }

  public static String base64Decode(byte[] base64Str) {
    return getInstance().base64Decode(base64Str);
  }

  public static byte[] base64DecodeByte(String base64Str) {
    return getInstance().base64DecodeByte(base64Str);
  }

  public static String base64Encode(String original_str) {
    return getInstance().base64Encode(original_str);
  }

  public static String base64Encode(byte[] bytes) {
    return getInstance().base64Encode(bytes);
  }

  public static DaldanorEmail getEmailInstance() {
    return getInstance().getEmailInstance();
  }
}
