package daldanor.common.utils;

import java.util.Date;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Fixed-width text record. Positions are 1-based. Reads trim the field, and parse failures follow
 * the builder's ignoreError setting.
 */
public class SdfDoc {

    /**
     * This is the shared static default, so changing its setters affects every SdfDoc built with
     * these constructors. SdfDocBuilder.newDoc replaces it with its own builder.
     */
    protected SdfDocBuilder builder = SdfDocBuilder.DEFAULT;
    private StringBuilder doc;

    /**
     * Instancia uma String no formato SDF com base no documento passado por
     * parâmetro.
     * 
     * @param doc String no formato SDF.
     */
    public SdfDoc(String doc) {
        this.doc = new StringBuilder(doc);
    }

    /**
     * Instancia uma String no formato SDF com uma determinada linha.
     * 
     * @param len Tamanho da linha.
     */
    public SdfDoc(int len) {
        this.doc = new StringBuilder(len);
        this.doc.setLength(len);
    }

    /**
     * Modifica o tamanho da linha da String no formato SDF.
     * 
     * @param len Tamanho da linha.
     */
    public void setLength(int len) {
        this.doc.setLength(len);
    }

    /**
     * Retorna um util.string recortado com base na posição inicial e no tamanho
     * passados por parâmetro. String retornada não possui espaço.
     * 
     * @param start Posição inicial.
     * @param len Tamanho.
     * @return {@link String}
     */
    private String getText(int start, int len) {
        // coordenadas 1-based
        start--;
        // A field that runs past the end gives null. For example, start 10 and len 5 on a 12-char
        // line gives 9 + 5 = 14 > 12.
        if (start + len > doc.length()) {
            return null;
        } else {
            return doc.substring(start, start + len).trim();
        }
    }

    /**
     * Retorna um util.string recortado com base na posição inicial e no tamanho
     * passados por parâmetro.
     * 
     * @param start Posição inicial.
     * @param len Tamanho.
     * @return {@link String}
     */
    public String getString(int start, int len) {
        String str = getText(start, len);
        if (str != null) {
            return str;
        } else {
            return null;
        }
    }

    /**
     * When ignoreError is set, non-numeric text such as "12A" reads as 0. Otherwise the
     * NumberFormatException propagates.
     */
    private int parseInt(String str) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            if (builder.isIgnoreError()) {
                return 0;
            } else {
                throw e;
            }
        }
    }

    /**
     * Recebe posição inicial e um tamanho e converte para Inteiro.
     * 
     * @param start Posição inicial.
     * @param len Tamanho.
     * @return {@link Integer}
     */
    public int getInt(int start, int len) {
        String str = getText(start, len);
        // A blank field trims to "" and reads as 0, and so does a field that is too short. The
        // literal text "null" or "undefined" also reads as 0.
        if (!StringUtil.nullOrEmpty(str)) {
            return parseInt(str);
        } else {
            return 0;
        }
    }

    private long parseLong(String str) {
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            if (builder.isIgnoreError()) {
                return 0;
            } else {
                throw e;
            }
        }
    }

    /**
     * Recebe posição inicial e um tamanho e converte para Long.
     * 
     * @param start Posição inicial.
     * @param len Tamanho.
     * @return {@link Long}
     */
    public long getLong(int start, int len) {
        String str = getText(start, len);
        if (!StringUtil.nullOrEmpty(str)) {
            return parseLong(str);
        } else {
            return 0;
        }
    }

    /**
     * Retorna um valor monetário passando a quantidade de bytes e a posição
     * inicial.
     * 
     * @param start Posição inicial.
     * @param len Número de bytes.
     * @return {@link Double}
     */
    public double getMoney(int start, int len) {
        // Two implied decimals, so "000012345" reads as 123.45.
        return getLong(start, len) / 100.0;
    }

    /**
     * Retorna um CNPJ ou CPF passando a quantidade de bytes e a posição inicial.
     * 
     * @param start Posição inicial.
     * @param len Número de bytes.
     * @return {@link String}
     */
    public String getCnpjCpf(int start, int len) {
        String str = this.getString(start, len);
        // Keeps digits only, so "12.345.678/0001-90" becomes "12345678000190".
        return str == null ? null : str.replaceAll("[^0-9]", "").trim();
    }

    /**
     * Recebe posição inicial e um número de bytes e retorna um valor numérico
     * de quatro casas <b>decimais</b>.
     * 
     * @param start Posição inicial.
     * @param len Número de bytes.
     * @return {@link Double}
     */
    public double getNum4(int start, int len) {
        // Four implied decimals, so "0012345" reads as 1.2345.
        return getLong(start, len) / 10000.0;
    }

    /**
     * Recebe posição inicial e um número de bytes e retorna um valor numérico
     * de acordo com a precisão.
     * 
     * @param start Posição inicial.
     * @param len Número de bytes.
     * @param precisao.
     * @return {@link Double}
     */
    public double getNum(int start, int len, int precisao) {
        // With precisao 3, "001500" reads as 1.5.
        return getLong(start, len) / Math.pow(10, (precisao));
    }

    /**
     * Retorna um valor do tipo {@link Date} passando a posição inicial. O
     * tamanho e o formato dependem do valor setado no builder.
     * 
     * @param start Posição inicial.
     * @return {@link Date}
     */
    public Date getDate(int start) {
        // The field width is the pattern's length, so "dd/MM/yyyy" reads 10 characters.
        int len = builder.getDatePattern().length();
        String str = this.getText(start, len);
        String zero = StringUtil.rpad("0", '0', len);
        // An all-zero field, as written by setDate(null), reads back as null.
        if (str == null || str.equals("") || str.equals(zero)) {
            return null;
        } else {
            try {
                return builder.getDateFormatter().parseLocalDate(str).toDate();
            } catch (Exception e) {
                if (builder.isIgnoreError()) {
                    return null;
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Retorna um valor do tipo {@link Date} passando a posição inicial. O
     * tamanho e o formato dependem do valor setado no builder.
     * 
     * @param start Posição inicial.
     * @return {@link Date}
     */
    public Date getTime(int start) {
        int len = builder.getTimePattern().length();
        String str = this.getText(start, len);
        String zero = StringUtil.rpad("0", '0', len);
        if (str == null || str.equals("") || str.equals(zero)) {
            return null;
        } else {
            try {
                // Only the time is in the field; the date part comes from the formatter's
                // defaults.
                return builder.getTimeFormatter().parseLocalDateTime(str).toDate();
            } catch (Exception e) {
                if (builder.isIgnoreError()) {
                    return null;
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Retorna um valor do tipo {@link Date} passando a posição inicial. O
     * tamanho e o formato dependem do valor setado no builder.
     * 
     * @param start Posição inicial.
     * @return {@link Date}
     */
    public Date getDateTime(int start) {
        int len = builder.getDateTimePattern().length();
        String str = this.getText(start, len);
        String zero = StringUtil.rpad("0", '0', len);
        if (str == null || str.equals("") || str.equals(zero)) {
            return null;
        } else {
            try {
                return builder.getDateTimeFormatter().parseLocalDateTime(str).toDate();
            } catch (Exception e) {
                if (builder.isIgnoreError()) {
                    return null;
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Seta um util.string em uma determinada posição até o limite da coluna.
     * Caso o valor setado seja menor que o limite, o valor será preenchido com Branco (‘ ’).
     * 
     * @param str {@link String}
     * @param start {@link Integer}
     * @param len {@link Integer}
     */
    public void setString(String str, int start, int len) {

        // valor nulo seta branco
        if (str == null) {
            // Writes exactly len characters: longer text is cut and shorter text is space-padded.
            // For example, "AB" at start 5 with len 4 fills positions 5–8 with "AB  ". The field
            // must end within the current line length, because setCharAt throws past it.
            str = "";
        }

        // corta o valor passado de acordo com o tamanho da coluna se necessário
        if (str.length() > len) {
            str = str.substring(0, len);
        }

        int strLen = str.length();

        // coordenadas são 1-based
        start--;

        // setando a String
        if (strLen > 0) {
            doc.replace(start, start + strLen, str);
        }

        // completando o tamanho da coluna com brancos se necessário
        int count = len - strLen;
        for (int i = 0; i < count; i++) {
            int pos = start + strLen + i;
            doc.setCharAt(pos, ' ');
        }
    }

    /**
     * Seta no SDF, na posição e tamanho passados por parâmetro, um valor numérico
     * inteiro.
     * 
     * @param num valor numérico.
     * @param start Posição inicial da linha.
     * @param len Quantidade de caracteres.
     */
    public void setInt(int num, int start, int len) {
        String str = String.valueOf(num);
        // The padded text must be exactly len long. replace swaps len characters for the whole
        // string, so a longer value shifts every later field.
        str = Utl.lpad(str, '0', len);
        // coordenadas são 1-based
        start--;
        doc.replace(start, start + len, str);
    }

    /**
     * Seta no SDF, na posição e tamanho passados por parâmetro, um valor numérico
     * long.
     * 
     * @param num valor numérico.
     * @param start Posição inicial da linha.
     * @param len Quantidade de caracteres.
     */
    public void setLong(long num, int start, int len) {
        String str = String.valueOf(num);
        str = Utl.lpad(str, '0', len);
        // coordenadas são 1-based
        start--;
        doc.replace(start, start + len, str);
    }

    /**
     * Método para escrever valores numéricos.
     * 
     * @param num Valor que será escrito.
     * @param start Posição inicial da linha.
     * @param len Quantidade de caracteres.
     * @param precision Número de casas decimais.
     */
    public void setNumber(double num, int start, int len, int precision) {
        // Scales to an integer before padding. For example, 12.5 with precision 2 becomes 1250,
        // which is "0001250" with len 7.
        long n = Math.round(num * Math.pow(10.0, precision));
        String str = String.valueOf(n);
        str = Utl.lpad(str, '0', len);
        // coordenadas são 1-based
        start--;
        doc.replace(start, start + len, str);
    }

    /**
     * Seta um valor do tipo Double na linha do SDF.
     * 
     * @param num {@link Double}
     * @param start Posição inicial.
     * @param len Tamanho.
     */
    public void setMoney(double num, int start, int len) {
        // Two implied decimals, the same as getMoney.
        setNumber(num, start, len, 2);
    }

    /**
     * Altera o caractere em uma determinada posição.
     * 
     * @param ch Caractere.
     * @param pos Posição inicial.
     */
    public void setChar(char ch, int pos) {
        // pos is 1-based and must be within the line length.
        doc.setCharAt(pos - 1, ch);
    }

    /**
     * Grava um valor do tipo {@link Date} na String no formato SDF. Se o date
     * passado por parâmetro for null, é gravado zeros.
     * 
     * @param date {@link Date}
     * @param start Posição inicial.
     */
    public void setDate(Date date, int start) {
        // Null writes a zero-filled field of the pattern's width, which getDate reads back as
        // null.
        int len = builder.getDatePattern().length();

        if (date != null) {
            LocalDate ld = DateUtils.dateToLocalDate(date);
            String str = builder.getDateFormatter().print(ld);
            setString(str, start, len);
        } else {
            // data nula
            String zero = StringUtil.rpad("0", '0', len);
            setString(zero, start, len);
        }
    }

    /**
     * Grava um valor do tipo {@link Date} na String no formato SDF. Se o date
     * passado por parâmetro for null, é gravado zeros.
     * 
     * @param date {@link Date}
     * @param start Posição inicial.
     */
    public void setDateNoMask(Date date, int start) {

        if (date != null) {
            String str = DateUtils.dateToStr(date, DateUtils.FormatsDate.DATE_NO_MASK);
            // The width is always 8, whatever the builder's date pattern.
            setString(str, start, 8);
        } else {
            // data nula
            setString("00000000", start, 8);
        }
    }

    /**
     * Grava um valor do tipo {@link Date} na String no formato SDF. Se o date
     * passado por parâmetro for null, é gravado zeros.
     * 
     * @param date {@link Date}
     * @param start Posição inicial.
     */
    public void setTime(Date date, int start) {
        int len = builder.getTimePattern().length();

        if (date != null) {
            LocalDateTime ldt = DateUtils.dateToLocalDateTime(date);
            String str = builder.getTimeFormatter().print(ldt);
            setString(str, start, len);
        } else {
            // data nula
            String zero = StringUtil.rpad("0", '0', len);
            setString(zero, start, len);
        }
    }

    /**
     * Grava um valor do tipo {@link Date} na String no formato SDF. Se o date
     * passado por parâmetro for null, é gravado zeros.
     * 
     * @param date {@link Date}
     * @param start Posição inicial.
     */
    public void setDateTime(Date date, int start) {
        int len = builder.getDateTimePattern().length();

        if (date != null) {
            LocalDateTime ldt = DateUtils.dateToLocalDateTime(date);
            String str = builder.getDateTimeFormatter().print(ldt);
            setString(str, start, len);
        } else {
            // data nula
            String zero = StringUtil.rpad("0", '0', len);
            setString(zero, start, len);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return doc.toString();
    }

}
