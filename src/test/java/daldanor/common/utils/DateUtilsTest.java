/*
 * Exercises DateUtils formatting, strict parsing, day and time arithmetic, and the job-hour
 * helpers. Every expected value comes from the data helper in the default time zone, so results
 * depend only on the calendar. The exception is the job-hour test, which reads the current date.
 */
package daldanor.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.joda.time.LocalDateTime;
import org.junit.Test;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.utils.DateUtils.FormatsDate;

public class DateUtilsTest {

	/**
	 * Takes a 1-based month and passes month - 1, because GregorianCalendar months start at 0.
	 * Milliseconds stay at zero, which the round trip and the last-millisecond check below depend
	 * on.
	 */
	private static Date data(int ano, int mes, int dia, int hora, int minuto, int segundo) {
		return new GregorianCalendar(ano, mes - 1, dia, hora, minuto, segundo).getTime();
	}

	@Test
	public void formatosDosArquivosEDocumentos() {
		Date d = data(2024, 3, 5, 14, 7, 9);
		assertEquals("05/03/2024", DateUtils.dateToStr(d));
		assertEquals("05032024", DateUtils.dateToStr(d, FormatsDate.DATE_NO_MASK));
		assertEquals("20240305140709", DateUtils.dateToStr(d, FormatsDate.DATE_TIME_ENGLISH_NO_MASK));
		// This format keeps only the two-digit year followed by the month.
		assertEquals("2403", DateUtils.dateToStr(d, FormatsDate.YEAR_MONTH_NO_MASK));
		assertEquals("05/03/2024 14:07:09", DateUtils.dateTimeCompleteToStr(d));
		assertEquals("05", DateUtils.dateDay(d));
		assertNull(DateUtils.dateToStr(null));
		// Parsing the complete text gives back the same Date only because the millisecond part is
		// zero and the format keeps seconds.
		assertEquals(d, DateUtils.parseDateTime(DateUtils.dateTimeCompleteToStr(d)));
	}

	@Test
	public void leituraEstrita() throws Exception {
		assertEquals(data(2024, 3, 5, 0, 0, 0), DateUtils.parseDate("05/03/2024"));
		assertEquals(data(2025, 11, 30, 0, 0, 0), DateUtils.parseDate("251130", FormatsDate.DATE_GS1));
		// Empty input returns null instead of throwing.
		assertNull(DateUtils.parseDate(""));
		// DATE_GS1 reads two-digit year, month and day. Day 00 must raise ApplicationException,
		// which shows the parse is not lenient.
		try {
			DateUtils.parseDate("251100", FormatsDate.DATE_GS1);
			fail("dia 00 aceito");
		} catch (ApplicationException e) {
			// esperado
		}
		assertEquals(data(2024, 3, 5, 0, 0, 0), DateUtils.parseAnyDate("20240305"));
		assertEquals(data(2024, 3, 5, 14, 7, 9), DateUtils.parseAnyDate("2024-03-05T14:07:09"));
		// parseAnyDate tries several patterns and returns null when none of them fits.
		assertNull(DateUtils.parseAnyDate("ontem"));
	}

	@Test
	public void diasEIntervalos() {
		Date noite = data(2024, 1, 31, 23, 59, 0);
		Date manha = data(2024, 2, 1, 0, 1, 0);
		// From 23:59 to 00:01 crosses midnight: the dates are one calendar day apart, but zero
		// whole days and two minutes have elapsed.
		assertEquals(1, DateUtils.daysInterval(noite, manha));
		assertEquals(0, DateUtils.dateTimeInterval(noite, manha));
		assertEquals(2, DateUtils.minutsInterval(noite, manha));
		assertFalse(DateUtils.sameDateIgnoreTime(noite, manha));
		assertTrue(DateUtils.sameDateIgnoreTime(manha, DateUtils.trunc(manha)));
		// addMonths clamps to the end of the shorter month: January 31 plus one month lands on
		// February 29 in a leap year.
		assertEquals(data(2024, 2, 29, 0, 0, 0), DateUtils.addMonths(data(2024, 1, 31, 0, 0, 0), 1));
		assertEquals(data(2024, 3, 1, 0, 0, 0), DateUtils.addDays(data(2024, 2, 28, 0, 0, 0), 2));
		// Only whole years count. The end date is one day short of the seventeenth anniversary, so
		// the result is 16.
		assertEquals(16, DateUtils.yearsInterval(data(2007, 3, 6, 0, 0, 0), data(2024, 3, 5, 12, 0, 0)));
		// lastTimeDay moves to 23:59:59 and 999 milliseconds of the same day.
		assertEquals(data(2024, 1, 31, 23, 59, 59).getTime() + 999, DateUtils.lastTimeDay(noite).getTime());
	}

	@Test
	public void horariosDosJobsDiarios() {
		LocalDateTime hoje = DateUtils.todayWithHour(12);
		assertEquals(12, hoje.getHourOfDay());
		assertEquals(0, hoje.getMinuteOfHour());
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), hoje.getDayOfMonth());
		// tomorrowWithHour equals the same hour on the next day, which Joda compares field by
		// field.
		assertEquals(hoje.plusDays(1), DateUtils.tomorrowWithHour(12));
	}
}
