/*
 * Formats and parses day/month/year with 24-hour time to the second; milliseconds are not kept.
 */
package daldanor.integracao.gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DateTimeAdapter extends AbstractDateTypeAdapter {

    @Override
    protected DateFormat getDateFormat() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    }

}
