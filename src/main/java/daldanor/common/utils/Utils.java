package daldanor.common.utils;

import daldanor.common.exceptions.AbortException;
import daldanor.common.exceptions.ApplicationException;
import daldanor.common.log.DaldanorLogger;

import com.google.common.base.Objects;
import com.google.gson.Gson;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Classe auxiliar com métodos de uso comum
 *
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class Utils {
  public interface Supplier<T> {
    public T get();
  }

  public interface Consumer<T> {
    public void accept(T t);
  }

  public interface BiConsumer<T, U> {
    public void accept(T t, U u);
  }

  public interface Function<T, R> {
    public R apply(T t);
  }

  private static Map<String, String> htmlCaracters = new HashMap<>();

  static {
    htmlCaracters = new HashMap<>();

    htmlCaracters.put("\u00C1", "&Aacute;");
    htmlCaracters.put("á", "&aacute;");
    htmlCaracters.put("Â", "&Acirc;");
    htmlCaracters.put("â", "&acirc;");
    htmlCaracters.put("Ã", "&Atilde;");
    htmlCaracters.put("ã", "&atilde;");
    htmlCaracters.put("À", "&Agrave;");
    htmlCaracters.put("à", "&agrave;");
    htmlCaracters.put("Ä", "&Auml;");
    htmlCaracters.put("ä", "&auml;");

    htmlCaracters.put("É", "&Eacute;");
    htmlCaracters.put("é", "&eacute;");
    htmlCaracters.put("Ê", "&Ecirc;");
    htmlCaracters.put("ê", "&ecirc;");
    htmlCaracters.put("È", "&Egrave;");
    htmlCaracters.put("è", "&egrave;");
    htmlCaracters.put("Ë", "&Euml;");
    htmlCaracters.put("ë", "&euml;");

    htmlCaracters.put("\u00CD", "&Iacute;");
    htmlCaracters.put("í", "&iacute;");
    htmlCaracters.put("Î", "&Icirc;");
    htmlCaracters.put("î", "&icirc;");
    htmlCaracters.put("Ì", "&Igrave;");
    htmlCaracters.put("ì", "&igrave;");
    htmlCaracters.put("\u00CF", "&Iuml;");
    htmlCaracters.put("ï", "&iuml;");

    htmlCaracters.put("Ó", "&Oacute;");
    htmlCaracters.put("ó", "&oacute;");
    htmlCaracters.put("Ô", "&Ocirc;");
    htmlCaracters.put("ô", "&ocirc;");
    htmlCaracters.put("Õ", "&Otilde;");
    htmlCaracters.put("õ", "&otilde;");
    htmlCaracters.put("Ò", "&Ograve;");
    htmlCaracters.put("ò", "&ograve;");
    htmlCaracters.put("Ö", "&Ouml;");
    htmlCaracters.put("ö", "&ouml;");

    htmlCaracters.put("Ú", "&Uacute;");
    htmlCaracters.put("ú", "&uacute;");
    htmlCaracters.put("Û", "&Ucirc;");
    htmlCaracters.put("û", "&ucirc;");
    htmlCaracters.put("Ù", "&Ugrave;");
    htmlCaracters.put("ù", "&ugrave;");
    htmlCaracters.put("Ü", "&Uuml;");
    htmlCaracters.put("ü", "&uuml;");

    htmlCaracters.put("Ç", "&Ccedil;");
    htmlCaracters.put("ç", "&ccedil;");
    htmlCaracters.put("Ñ", "&Ntilde;");
    htmlCaracters.put("ñ", "&ntilde;");
    htmlCaracters.put("\u00DD", "&Yacute;");
    htmlCaracters.put("ý", "&yacute;");
    htmlCaracters.put("ÿ", "&yuml;");

    htmlCaracters.put("®", "&reg;");

    htmlCaracters.put("º", "&#186;");
    htmlCaracters.put("°", "&#176;");
    htmlCaracters.put("ª", "&#170;");
    htmlCaracters.put("¹", "&#185;");
    htmlCaracters.put("²", "&#178;");
    htmlCaracters.put("³", "&#179;");
    htmlCaracters.put("§", "&#167;");

    htmlCaracters.put("#", "&#35;");
    htmlCaracters.put("$", "&#36;");

    htmlCaracters.put("@", "&#64;");
  }

  public static Object parseStringToValue(Class<?> type, String value) throws Exception {
    if (type == String.class) {
      return value.toString();
    } else if ((type == Integer.class) || (type == int.class)) {
      return Integer.valueOf(value);
    } else if ((type == Long.class) || (type == long.class)) {
      return Long.valueOf(value);
    } else if ((type == Double.class) || (type == double.class)) {
      return Double.valueOf(value);
    } else if ((type == Boolean.class) || (type == boolean.class)) {
      return Boolean.valueOf(value);
    } else {
      // Types outside the list above get the raw string back when the cast fails, never an
      // exception.
      try {
        return type.cast(value);
      } catch (Exception e) {
        return value;
      }
    }
  }

  // Null and unparseable text both give 0, so "abc" and "0" cannot be told apart. The same holds
  // for parseLong and parseDouble.
  public static int parseInt(String value) {
    if (value == null)
      return 0;
    try {
      return Integer.valueOf(value);
    } catch (Exception e) {
      return 0;
    }
  }

  public static long parseLong(String value) {
    if (value == null)
      return 0;
    try {
      return Long.valueOf(value);
    } catch (Exception e) {
      return 0;
    }
  }

  public static double parseDouble(String value) {
    if (value == null)
      return 0;
    try {
      return Double.valueOf(value);
    } catch (Exception e) {
      return 0;
    }
  }

  public static String objectUniqueIdentifier(Object element) {
    // Built from identity, so overridden equals/hashCode have no effect on it.
    return Integer.toHexString(System.identityHashCode(element));
  }

  public static int hashCode(Object... objects) {
    return Arrays.hashCode(objects);
  }

  public static String rewriteSpecialCaracterInHTML(String html) {
    for (Map.Entry<String, String> caracter : htmlCaracters.entrySet()) {
      html = html.replace(caracter.getKey(), caracter.getValue());
    }
    return html;
  }

  /**
   * Faz um sorteio de índice aleatório
   *
   * @return índice sorteado, não negativo
   */
  public static int randomSeed() {
    // Seeded from the clock, so two calls in the same millisecond return the same value.
    Random random = new Random(System.currentTimeMillis());
    int indice = random.nextInt();

    if (indice < 0) {
      indice *= -1;
    }
    return indice;
  }

  public static boolean in(int value, int... array) {
    for (int v : array) {
      if (v == value)
        return true;
    }
    return false;
  }

  public static boolean in(long value, long... array) {
    for (long v : array) {
      if (v == value)
        return true;
    }
    return false;
  }

  public static boolean in(double value, double... array) {
    for (double v : array) {
      if (v == value)
        return true;
    }
    return false;
  }

  public static boolean in(Object value, Object... array) {
    if (value == null)
      return false;

    for (Object v : array) {
      if (v.equals(value))
        return true;
    }

    return false;
  }

  public static boolean inChar(char value, char... array) {
    for (Object v : array) {
      if (v.equals(value))
        return true;
    }

    return false;
  }

  /**
   * Retorna detalhes do uso atual da JVM
   *
   * @return String contendo dados sobre uso da JVM
   */
  public static String getJavaMemoryUsage() {
    String result = "";
    Runtime r = Runtime.getRuntime();

    result += "Instante: " + new Date().toString() + "\n";
    // Integer division truncates: 1572864 bytes shows as 1 MB.
    result += "Memória Free: " + r.freeMemory() / 1024 / 1024 + " MB\n";
    result += "Memória Total: " + r.totalMemory() / 1024 / 1024 + " MB\n";
    result += "Memória Alocada: " + ((r.totalMemory() - r.freeMemory()) / 1024 / 1024) + " MB\n";
    result += "Memória Máxima: " + (r.maxMemory() / 1024 / 1024) + " MB";
    return result;
  }

  /**
   * Invoca o coletor de memória
   */
  public static void callGarbageCollector() {
    System.gc();
  }

  /****
   * Torna uma string em JSON em um Map
   *
   * @param json
   *          String que contem o mapeamento
   * @return Map montado a parti da String json
   */
  public static Map<String, Object> jsonToMap(String json) {
    Gson gson = new Gson();
    Map<String, Object> map = new HashMap<String, Object>();

    // Gson fills a HashMap, since that is map.getClass(). With Gson's defaults, JSON numbers
    // arrive as Double. Null or empty input yields null.
    map = (Map<String, Object>) gson.fromJson(json, map.getClass());

    return map;
  }

  /********************************************
   * Metodo que simula o oracle.SQL.decode
   *
   * @param v
   *          Valor ou Coluna para comparação
   * @param v1
   *          Primeiro valor a ser verificado
   * @param r1
   *          Retorno para primeiro valor
   * @param def
   *          Retorno para valor Default
   *          <p>
   *          Exemplo de uso: <br>
   *          oracle: select decode(expression,'a',1,'b',2); <br>
   *          java: Decode(expression,'a',1,2);
   * @return Retorna r1 se v == v1 ou def se != v1
   */
  public static <R, T> R decode(T v, T v1, R r1, R def) {
    // Guava's Objects.equal treats two nulls as equal, so a null v matches a null v1.
    if (Objects.equal(v, v1))
      return r1;
    else
      return def;
  }

  /**************************************
   * Metodo que simula o oracle.SQL.decode
   *
   * @param v
   *          Valor ou Coluna para comparação
   * @param v1
   *          Primeiro valor a ser verificado
   * @param r1
   *          Retorno para primeiro valor
   * @param v2
   *          Segundo valor a ser verificado
   * @param r2
   *          Retorno para segundo valor
   * @param def
   *          Retorno para valor Default
   *          <p>
   *          Exemplo de uso: <br>
   *          oracle: select decode(expression,'a',1,'b',2,'c',3); <br>
   *          java: Decode(expression,'a',1,'b',2,3);
   * @return Retorna r1 se v == v1, r2 se v==v2 , ou def se != v1 e v2
   */
  public static <R, T> R decode(T v, T v1, R r1, T v2, R r2, R def) {
    // v1 is tested before v2, so when both equal v, r1 wins.
    if (Objects.equal(v, v1))
      return r1;

    else if (Objects.equal(v, v2))
      return r2;

    else
      return def;
  }

  /********************************
   * NVL To java
   *
   * @param val
   *          Valor para verificação de null
   * @param forNull
   *          resultado para valor nulo
   * @return Retorna val se não nulo, senão retorna forNull
   */
  public static <T> T nvl(T val, T forNull) {
    if (val != null)
      return val;

    return forNull;
  }

  public static int ubx(Integer n) {
    return (n != null) ? n : 0;
  }

  public static double ubx(Double n) {
    return (n != null) ? n : 0;
  }

  public static long ubx(Long n) {
    return (n != null) ? n : 0;
  }

  // A null Boolean counts as false.
  public static boolean ubx(Boolean b) {
    return (b != null && b == true);
  }

  public static Double zeroNull(Double value) {
    // -0.0 also compares equal to 0 and becomes null. NaN is kept.
    return (value == null || value == 0) ? null : value;
  }

  public static Integer zeroNull(Integer value) {
    return (value == null || value == 0) ? null : value;
  }

  public static Long zeroNull(Long value) {
    return (value == null || value == 0) ? null : value;
  }

  public static <T> void copyProperties(T source, T dest) {
    // FIXME: APENAS FUNCIONA PARA ATRIBUTOS DE MESMO TIPO
    List<Field> fieldsSource = Reflections.getAllFields(source.getClass());
    List<Field> fieldsDest = Reflections.getAllFields(dest.getClass());

    // Fields are matched by name only. The first destination field with the same name receives the
    // value. A type mismatch surfaces as an ApplicationException.
    for (Field fs : fieldsSource) {
      if (fs.isAccessible() == false) {
        fs.setAccessible(true);
      }

      for (Field fd : fieldsDest) {
        if (fs.getName().equals(fd.getName())) {
          if (fd.isAccessible() == false) {
            fd.setAccessible(true);
          }
        } else {
          continue;
        }

        try {
          fd.set(dest, fs.get(source));
          break;
        } catch (IllegalArgumentException | IllegalAccessException e) {
          throw new ApplicationException(e);
        }
      }
    }

  }

  @SuppressWarnings("unused")
  public static String fileTypeConvert(String filePath) {

    // The extension runs from the last dot onward and is matched by substring, ignoring case. A
    // path with no dot gives application/octet-stream.
    String type = filePath.lastIndexOf(".") < 0 ? "" : filePath.substring(filePath.lastIndexOf("."));
    if (type.toLowerCase().contains("png")) {
      return "image/png";
    } else if (type.toLowerCase().contains("jpeg") || type.toLowerCase().contains("jpg")) {
      return "image/jpeg";
    } else if (type.toLowerCase().contains("bmp")) {
      return "image/bmp";
    } else if (type.toLowerCase().contains("txt") || type.toLowerCase().contains("csv")) {
      return "text/plain";
    } else {
      return "application/octet-stream";
    }
  }

  public static void logErro(String msg, Throwable e) {
    System.err.println(new Date() + ": " + msg);
    e.printStackTrace();
  }

  public static String trataExcecaoCampoUnico(Exception e, boolean insert, String campoBanco, String descricaoCampo) {
    // Only a duplicate-key failure whose cause is an SQLException and whose message names
    // campoBanco gets the field-specific text. Every other case falls through to the generic
    // message.
    if (e.getCause() instanceof SQLException && e.getMessage().contains("duplicate key")) {
      String mensagem = "Não foi possível " + (insert ? "cadastrar" : "atualizar") + " o registro pois ";
      if (e.getMessage().contains(campoBanco))
        return mensagem + "o campo " + descricaoCampo + " já foi utilizado.";
    }
    return "Não foi possível efetuar a operação: " + e.getMessage();
  }

  public static <T> T forAndFind(List<T> list, Function<T, T> processa) {
    for (T object : list) {

      // Returns the first non-null result of processa. An empty list, or all nulls, gives null.
      T retorno = processa.apply(object);
      if (retorno != null) {
        return retorno;
      }
    }
    return null;
  }

  public static InetAddress getLocalHostLANAddress() throws Exception {
    try {
      InetAddress candidateAddress = null;
      // Iterate all NICs (network interface cards)...
      for (Enumeration<?> ifaces = NetworkInterface.getNetworkInterfaces(); ifaces.hasMoreElements();) {
        NetworkInterface iface = (NetworkInterface) ifaces.nextElement();
        // Iterate all IP addresses assigned to each card...
        for (Enumeration<?> inetAddrs = iface.getInetAddresses(); inetAddrs.hasMoreElements();) {
          InetAddress inetAddr = (InetAddress) inetAddrs.nextElement();
          if (!inetAddr.isLoopbackAddress()) {

            // Site-local addresses win from any interface and IP version. Only if none exists is
            // the first non-loopback IPv4 address used, then getLocalHost().
            if (inetAddr.isSiteLocalAddress()) {
              // Found non-loopback site-local address. Return it
              // immediately...
              return inetAddr;
            } else if (candidateAddress == null && inetAddr instanceof Inet4Address) {
              // Found non-loopback IPv4 address, but not necessarily site-local.
              // Store it as a candidate to be returned if site-local address is
              // not subsequently found...
              candidateAddress = inetAddr;
              // Note that we don't repeatedly assign non-loopback non-site-local
              // addresses as candidates,
              // only the first. For subsequent iterations, candidate will be
              // non-null.
            }
          }
        }
      }
      if (candidateAddress != null) {
        // We did not find a site-local address, but we found some other
        // non-loopback IPv4 address.
        // Return this non-loopback candidate address...
        return candidateAddress;
      }
      // At this point, we did not find a non-loopback address.
      // Fall back to returning whatever InetAddress.getLocalHost() returns...
      InetAddress jdkSuppliedAddress = InetAddress.getLocalHost();
      if (jdkSuppliedAddress == null) {
        throw new Exception("The JDK InetAddress.getLocalHost() method unexpectedly returned null.");
      }
      return jdkSuppliedAddress;
    } catch (Exception e) {
      // Every failure is rewrapped with this prefix, including the null check above.
      Exception unknownHostException = new Exception("Failed to determine LAN address: " + e);
      unknownHostException.initCause(e);
      throw unknownHostException;
    }
  }

  // Returns null on any failure, for example a value that is not Serializable, so callers must
  // check for null.
  public static byte[] serialize(Object obj) {
    try (ByteArrayOutputStream out = new ByteArrayOutputStream(); ObjectOutputStream os = new ObjectOutputStream(out);) {
      os.writeObject(obj);
      return out.toByteArray();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public static Object deserialize(byte[] object) {
    Object objReturn = null;
    // Any failure, including null input or an unknown class, is reported as ApplicationException.
    try (ByteArrayInputStream bis = new ByteArrayInputStream(object); ObjectInputStream is = new ObjectInputStream(bis);) {
      objReturn = is.readObject();
    } catch (Exception e) {
      throw new ApplicationException("Formato de dados deve ser enviado em bytes[]", e);
    }
    return objReturn;
  }

  public static void sleep(int millis) {
    try {
      // Thread.sleep clears the interrupt status when it throws. The status is not set again
      // before the AbortException propagates.
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new AbortException(e);
    }
  }

  public static void tryClose(AutoCloseable resource, boolean withLogError) {
    if (resource != null) {
      try {
        // Any Throwable from close() is swallowed, so callers never see close failures. A null
        // resource is ignored.
        resource.close();
      } catch (Throwable e) {
        if (withLogError) {
          DaldanorLogger.error(e);
        }
      }
    }
  }

  public static void tryClose(AutoCloseable resource) {
    tryClose(resource, true);
  }

  public static String utf8ToIso(String str) {
    try {
      // Reads the UTF-8 bytes as ISO-8859-1, one char per byte. For example, "é" (two UTF-8 bytes)
      // becomes two chars, "Ã©".
      return new String(str.getBytes("UTF-8"), "ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
      return str;
    }
  }

  public static String isoToUtf8(String str) {
    if (str == null)
      return null;

    try {
      CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
      try {
        // A CharsetDecoder from newDecoder() reports malformed input instead of replacing it. So
        // bytes that are already valid UTF-8 come back unchanged, and anything else takes the
        // fallback below.
        return decoder.decode(ByteBuffer.wrap(str.getBytes())).toString();
      } catch (CharacterCodingException ex) {
        return new String(str.getBytes("ISO-8859-1"), "UTF-8");
      }
    } catch (UnsupportedEncodingException e) {
      return str;
    }
  }

  public static String exceptionToTrace(Throwable e) {
    final StringWriter stack = new StringWriter();
    e.printStackTrace(new PrintWriter(stack));
    return stack.toString();
  }

  public static boolean nullOrEmpty(Collection<?> coll) {
    return coll == null || coll.size() == 0;
  }

  public static boolean nullOrEmpty(Object[] array) {
    return array == null || array.length == 0;
  }

  public static String dumpStackTrace() {
    String stackTrace = "";
    for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
      stackTrace += ste + System.getProperty("line.separator");
    }
    return stackTrace;
  }

  /**
   * Truncar atributos de uma classe que possui @Schema annotation e ultrapassem o maxLength especificado.
   * 
   * @param objeto, objeto a ser processado.
   */
  public static void truncar(Object objeto) {
    Class<?> clazz = objeto.getClass();
    Field[] campos = clazz.getDeclaredFields();

    for (Field campo : campos) {
      if (campo.isAnnotationPresent(Schema.class)) {
        campo.setAccessible(true); // Hack para acessar campos privados

        Schema truncate = campo.getAnnotation(Schema.class);
        int comprimentoMaximo = truncate.maxLength();

        try {
          if (campo.get(objeto) != null) {
            // Any annotated type is read through toString(). Writing the shortened String back
            // into a field of another type raises IllegalArgumentException, which becomes an
            // ApplicationException. For example, "abcdef" with maxLength 4 becomes "abcd".
            String valor = campo.get(objeto).toString();
            if (valor.length() > comprimentoMaximo) {
              String valorTruncado = valor.substring(0, comprimentoMaximo);
              campo.set(objeto, valorTruncado);
            }
          }
        } catch (IllegalArgumentException | IllegalAccessException e) {
          throw new ApplicationException(e);
        }
      }
    }
  }

  public static boolean isOsLinux() {
    return System.getProperty("os.name").toLowerCase().contains("linux");
  }
}
