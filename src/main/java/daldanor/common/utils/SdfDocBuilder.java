package daldanor.common.utils;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SdfDocBuilder {

	/**
	 * Used by every SdfDoc that is not created through newDoc. Mutating it changes all of them.
	 */
	static final SdfDocBuilder DEFAULT = createDefault();

	private String datePattern, timePattern, dateTimePattern;
	private DateTimeFormatter dateFormatter, timeFormatter, dateTimeFormatter;
	/**
	 * When true, parse failures give 0 or null instead of throwing.
	 */
	private boolean ignoreError = true;

	public String getDatePattern() {
		return datePattern;
	}

	public void setDatePattern(String datePattern) {
		this.datePattern = datePattern;
	}

	public String getTimePattern() {
		return timePattern;
	}

	public void setTimePattern(String timePattern) {
		this.timePattern = timePattern;
	}

	public String getDateTimePattern() {
		return dateTimePattern;
	}

	public void setDateTimePattern(String dateTimePattern) {
		this.dateTimePattern = dateTimePattern;
	}

	public boolean isIgnoreError() {
		return ignoreError;
	}

	public void setIgnoreError(boolean ignoreError) {
		this.ignoreError = ignoreError;
	}

	/**
	 * Define uma String do tipo SDF com o valor passado por parâmetro.
	 * 
	 * @param row Valor.
	 * @return {@link SdfDoc}
	 */
	public SdfDoc newDoc(String row) {
		SdfDoc ret = new SdfDoc(row);
		// The document takes this builder's patterns and error policy instead of DEFAULT.
		ret.builder = this;
		return ret;
	}

	/**
	 * Cria uma String do tipo SDF vazia limitada pelo valor passado no
	 * parâmetro.
	 * 
	 * @param len Tamanho da String.
	 * @return {@link SdfDoc}
	 */
	public SdfDoc newDoc(int len) {
		SdfDoc ret = new SdfDoc(len);
		ret.builder = this;
		return ret;
	}

	/**
	 * Seta padrões para Datas.
	 * 
	 * @return {@link SdfDocBuilder}
	 */
	private static SdfDocBuilder createDefault() {
		SdfDocBuilder def = new SdfDocBuilder();
		def.setDatePattern("dd/MM/yyyy");
		def.setTimePattern("HH:mm:ss");
		def.setDateTimePattern("dd/MM/yyyy HH:mm:ss");
		return def;
	}

	/**
	 * Define padrão de data.
	 * 
	 * @return {@link DateTimeFormatter}
	 */
	DateTimeFormatter getDateFormatter() {
		// The formatter is built once and cached. setDatePattern does not reset it, so set
		// patterns before the first read or write. Otherwise the field width follows the new
		// pattern while formatting still uses the old one.
		if (dateFormatter == null) {
			dateFormatter = DateTimeFormat.forPattern(datePattern);
		}
		return dateFormatter;
	}

	/**
	 * Define padrão de hora.
	 * 
	 * @return {@link DateTimeFormatter}
	 */
	DateTimeFormatter getTimeFormatter() {
		if (timeFormatter == null) {
			timeFormatter = DateTimeFormat.forPattern(timePattern);
		}
		return timeFormatter;
	}

	/**
	 * Define padrão de data e hora.
	 * 
	 * @return {@link DateTimeFormatter}
	 */
	DateTimeFormatter getDateTimeFormatter() {
		if (dateTimeFormatter == null) {
			dateTimeFormatter = DateTimeFormat.forPattern(dateTimePattern);
		}
		return dateTimeFormatter;
	}
}
