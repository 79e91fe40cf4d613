/*
 * Formats and parses day/month/year with 24-hour hours and minutes; seconds are dropped on write.
 */
package daldanor.integracao.gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DateHourMinuteAdapter extends AbstractDateTypeAdapter {

    @Override
    protected DateFormat getDateFormat() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm");
    }

}
