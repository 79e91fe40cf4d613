package daldanor.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.Years;

import daldanor.common.exceptions.ApplicationException;

/**
 * Date formatting, parsing and arithmetic. Formatting a null date gives null; parsing is strict
 * (a day "00" or month "13" is refused).
 */
public class DateUtils {

	/**
	 * Patterns without a zone are read and written in the JVM's default time zone.
	 */
	public enum FormatsDate {
		DATE("dd/MM/yyyy"),
		DATE_TIME("dd/MM/yyyy HH:mm:ss"),
		DATE_HOUR_MINUTE("dd/MM/yyyy HH:mm"),
		TIME("HH:mm:ss"),
		DATE_NO_MASK("ddMMyyyy"),
		DATE_USA("yyyy-MM-dd"),
		DATE_ENGLISH("yyyy/MM/dd"),
		DATE_ENGLISH_NO_MASK("yyyyMMdd"),
		DATE_TIME_ENGLISH_NO_MASK("yyyyMMddHHmmss"),
		HOUR_MINUTE_NO_MASK("HHmm"),
		HOUR_MINUTE_SECOND_NO_MASK("HHmmss"),
		YEAR_MONTH_NO_MASK("yyMM"),
		DATE_GS1("yyMMdd"),
		DATE_ETIQUETA_BALANCA("ddMMyy"),
		/**
		 * XXX writes the offset as -03:00, or Z for a zero offset.
		 */
		DATE_TIME_Z("yyyy-MM-dd'T'HH:mm:ssXXX"),
		DATE_TIME_UTC_WITHOUT_TZ("yyyy-MM-dd HH:mm:ss"),
		DATE_UTC_WITHOUT_Z("yyyy-MM-dd'T'HH:mm:ss");

		private final String pattern;

		FormatsDate(String pattern) {
			this.pattern = pattern;
		}

		public String getPattern() {
			return pattern;
		}
	}

	/** Tried in this order by parseAnyDate. */
	private static final String[] FORMATOS_ACEITOS = { "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm", "dd/MM/yyyy",
			"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss",
			"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMddHHmmss", "yyyyMMdd", "EEE MMM dd HH:mm:ss zzz yyyy" };

	private static SimpleDateFormat formato(String pattern) {
		// A new instance per call because SimpleDateFormat is not thread-safe. Locale.US fixes the
		// English day and month names used by the last accepted pattern.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
		sdf.setLenient(false);
		return sdf;
	}

	public static String dateToStr(Date date, FormatsDate format) {
		return date == null ? null : formato(format.getPattern()).format(date);
	}

	/** dd/MM/yyyy */
	public static String dateToStr(Date date) {
		return dateToStr(date, FormatsDate.DATE);
	}

	/** dd/MM/yyyy HH:mm:ss */
	public static String dateTimeCompleteToStr(Date date) {
		return dateToStr(date, FormatsDate.DATE_TIME);
	}

	/** dd/MM/yyyy HH:mm */
	public static String dateHourMinuteToStr(Date date) {
		return dateToStr(date, FormatsDate.DATE_HOUR_MINUTE);
	}

	/** The day of the month with two digits. */
	public static String dateDay(Date date) {
		return date == null ? null : formato("dd").format(date);
	}

	public static Date parseDate(String str, FormatsDate format) {
		return parse(str, format.getPattern());
	}

	/** dd/MM/yyyy; empty text gives null. */
	public static Date parseDate(String str) throws ParseException {
		if (str == null || str.trim().isEmpty()) {
			return null;
		}
		return formato(FormatsDate.DATE.getPattern()).parse(str.trim());
	}

	public static Date parseDateTime(String str, FormatsDate format) {
		return parse(str, format.getPattern());
	}

	/** dd/MM/yyyy HH:mm:ss, as written by dateTimeCompleteToStr. */
	public static Date parseDateTime(String str) {
		return parseDateTime(str, FormatsDate.DATE_TIME);
	}

	public static Date strToDate(String str) {
		return parseAnyDate(str);
	}

	/**
	 * Parses text in any of the formats the program writes or receives; null when the text is
	 * empty or in none of them.
	 */
	public static Date parseAnyDate(String str) {
		if (str == null || str.trim().isEmpty()) {
			return null;
		}
		String texto = str.trim();
		// A pattern counts only if it consumes the whole text, so "01/02/2024 10:00" is not taken
		// as a bare date. The last pattern is the text of Date.toString().
		for (String pattern : FORMATOS_ACEITOS) {
			try {
				SimpleDateFormat sdf = formato(pattern);
				java.text.ParsePosition pos = new java.text.ParsePosition(0);
				Date date = sdf.parse(texto, pos);
				if (date != null && pos.getIndex() == texto.length()) {
					return date;
				}
			} catch (IllegalArgumentException e) {
				// pattern not usable for this text
			}
		}
		return null;
	}

	private static Date parse(String str, String pattern) {
		if (str == null || str.trim().isEmpty()) {
			return null;
		}
		try {
			return formato(pattern).parse(str.trim());
		} catch (ParseException e) {
			// Wrapped in an ApplicationException that carries the text and the pattern.
			throw new ApplicationException("Data inválida: " + str + " (formato " + pattern + ")", e);
		}
	}

	/** Today at 00:00:00.000. */
	public static Date today() {
		return trunc(new Date());
	}

	/** The same day at 00:00:00.000. */
	public static Date trunc(Date date) {
		if (date == null) {
			return null;
		}
		// The calendar uses the default zone, so this is local midnight.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		trunc(cal);
		return cal.getTime();
	}

	/** Sets the calendar to 00:00:00.000 of its day. */
	public static void trunc(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	public static Date firstTimeDay(Date date) {
		return trunc(date);
	}

	/** The same day at 23:59:59.999. */
	public static Date lastTimeDay(Date date) {
		if (date == null) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		return cal.getTime();
	}

	public static Date addDays(Date date, long dias) {
		// A null date throws here, unlike trunc and lastTimeDay.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, (int) dias);
		return cal.getTime();
	}

	/** Adds months; a day missing in the target month becomes its last day (31/01 + 1 = 28/02). */
	public static Date addMonths(Date date, int meses) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.MONTH, meses);
		return cal.getTime();
	}

	public static boolean sameDateIgnoreTime(Date d1, Date d2) {
		// Either date null, or both, gives false.
		if (d1 == null || d2 == null) {
			return false;
		}
		return LocalDate.fromDateFields(d1).equals(LocalDate.fromDateFields(d2));
	}

	/** Calendar days from inicio to fim, times ignored (negative when fim is before). */
	public static int daysInterval(Date inicio, Date fim) {
		return Days.daysBetween(LocalDate.fromDateFields(inicio), LocalDate.fromDateFields(fim)).getDays();
	}

	/** Whole periods of 24 hours from inicio to fim. */
	public static int dateTimeInterval(Date inicio, Date fim) {
		// Truncates toward zero: 10:00 on one day to 09:59 the next gives 0, where daysInterval
		// gives 1.
		return (int) ((fim.getTime() - inicio.getTime()) / 86400000L);
	}

	/** Whole minutes from inicio to fim. */
	public static int minutsInterval(Date inicio, Date fim) {
		// Truncates toward zero, e.g. 90 seconds gives 1.
		return (int) ((fim.getTime() - inicio.getTime()) / 60000L);
	}

	/** Whole years from inicio to fim (the age of someone born on inicio). */
	public static int yearsInterval(Date inicio, Date fim) {
		// E.g. 10/05/2000 to 09/05/2010 gives 9.
		return Years.yearsBetween(LocalDate.fromDateFields(inicio), LocalDate.fromDateFields(fim)).getYears();
	}

	/** Today at the given hour, 0 minutes. */
	public static LocalDateTime todayWithHour(int hour) {
		// hour must be 0 to 23, or Joda throws; today is taken in the default zone.
		return LocalDate.now().toLocalDateTime(new org.joda.time.LocalTime(hour, 0));
	}

	/** Tomorrow at the given hour, 0 minutes. */
	public static LocalDateTime tomorrowWithHour(int hour) {
		// plusDays on a LocalDateTime keeps the hour.
		return todayWithHour(hour).plusDays(1);
	}

	public static LocalDate dateToLocalDate(Date date) {
		return date == null ? null : LocalDate.fromDateFields(date);
	}

	public static LocalDateTime dateToLocalDateTime(Date date) {
		return date == null ? null : LocalDateTime.fromDateFields(date);
	}
}
