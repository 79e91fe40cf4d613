/*
 * Formats and parses dates as day/month/year only, building a new SimpleDateFormat on every call.
 */
package daldanor.integracao.gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DateAdapter extends AbstractDateTypeAdapter {

    @Override
    protected DateFormat getDateFormat() {
        return new SimpleDateFormat("dd/MM/yyyy");
    }

}
