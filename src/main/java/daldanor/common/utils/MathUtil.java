package daldanor.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.function.Function;

public class MathUtil {
    /**
     * Sentinels stand for "no value"; NaN never compares equal, so test NULL_DOUBLE with
     * Double.isNaN.
     */
    public final static int NULL_INT = Integer.MIN_VALUE;
    public final static long NULL_LONG = Long.MIN_VALUE;
    public final static double NULL_DOUBLE = Double.NaN;

    public static double roundUp(double value, int precision) {
        double m = Math.pow(10.0, precision);
        // Rounds half up by Math.round, e.g. 2.345 with precision 2 becomes 234.5 -> 235 -> 2.35,
        // subject to binary error in value * m.
        return Math.round(value * m) / m;
    }

    public static double round2(double value) {
        return Math.round(value * 100) / 100d;
    }

    public static double round3(double value) {
        return Math.round(value * 1000) / 1000d;
    }

    public static double round4(double value) {
        return Math.round(value * 10000) / 10000d;
    }

    public static float roundUp(float value, int precision) {
        double m = Math.pow(10.0, precision);
        return (float) (Math.round(value * m) / m);
    }

    public static float round2(float value) {
        return (float) (Math.round(value * 100.0) / 100d);
    }

    public static float round3(float value) {
        return (float) (Math.round(value * 1000.0) / 1000d);
    }

    public static float round4(float value) {
        return (float) (Math.round(value * 10000.0) / 10000d);
    }

    public static double round2HalfUp(double value) {
        BigDecimal bigDecimal = BigDecimal.valueOf(value);
        return bigDecimal.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static double roundAbnt(double num) {
        // Scaled to millionths so an exact half-cent shows as a multiple of 5000, e.g. 1.125 ->
        // 1125000.
        long ni = Math.round(num * 1E06);

        if (ni % 5000 == 0) {
            // dig is the cent digit; even nudges down and odd nudges up, so 1.125 -> 1.12 and
            // 1.135 -> 1.14 (round half to even).
            long dig = ni / 10000; dig = dig % 10;

            if (dig % 2 == 0) num -= 0.0001;
            else num += 0.0001;
        }

        return Math.round(num * 100) / 100d;
    }

    /***
     * Gets integer part of a real number (removes the fractional part).
     */

    public static double trunc(double value) {
        // The small epsilon absorbs representation error just below an integer, e.g.
        // 2.9999999999999996 -> 3; the cast truncates toward zero.
        long ret = (long)(value + 1E-12);
        return (double)ret;
    }

    /***
     * Tests if two values differ by at most the given number of cents.
     */

    public static boolean isEqual(double value1, double value2, int cents) {

        // The difference is converted to cents and rounded to suppress binary noise before
        // comparing, e.g. 10.00 vs 10.01 gives 1 cent.
        return round2(Math.abs((value2 - value1) * 100)) <= cents;
    }

    /***
     * Tests if two values differ by at most one cent.
     */

    public static boolean isEqual(double value1, double value2) { return isEqual(value1, value2, 1); }

    public static boolean isEqual(Integer value1, int value2){
        if(value1 == null) return false;
        return value1.equals(value2);
    }

    public static double parseDouble(String stringNumber)  {
        double ret = 0;

        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        // Only the decimal separator is set to a comma; on parse failure the result is 0.
        dfs.setDecimalSeparator(',');

        DecimalFormat df = new DecimalFormat();
        df.setDecimalFormatSymbols(dfs);

        try {
            ret = df.parse(stringNumber).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static Integer parseInteger(String stringNumber){
        if(StringUtil.nullOrEmpty(stringNumber))
            return null;

        return Integer.valueOf(stringNumber);
    }
    /**
     * Executa uma busca binária, na precisão indicada, pela entrada cuja função resulte no valor alvo.
     *
     *  1) target (valor de retorno buscado da função)
     *  2) minInput (valor mínimo de entrada)
     *  3) maxInput (valor máximo de entrada)
     *  4) inputPrecision (quantidade de casas decimais ao avaliar)
     *  5) indProp: true se a função for decrescente na entrada,
     *     false se for crescente
     *  6) func (função avaliada)
     * **/

    public static double binaryReversion(double target, double minInput, double maxInput, int inputPrecision, boolean indProp, Function <Double, Double> func) {
        //valor do multiplicador
        double mult = Math.pow(10, inputPrecision);

        //limites da busca em unidades da precisão
        int low = (int)Math.round(minInput * mult);
        int high = (int)Math.round(maxInput * mult);;

        //iteração binária
        while (low <= high) {

            // The unsigned shift keeps the midpoint from going negative when low + high overflows
            // int.
            int mid = (low + high) >>> 1;
            double midVal = func.apply(mid / mult);

            int cmp;
            // The comparison order is swapped so the same low/high updates work for both
            // directions of the function.
            if(indProp == true){ cmp = Double.compare(target, midVal);}
            else { cmp = Double.compare(midVal, target); }

            //Determina metades esquerda ou direita
            if (cmp < 0)
                low = mid + 1;
            else if (cmp > 0)
                high = mid - 1;
            //Entrega o valor exato
            else { return mid / mult;}
        }

        //coloca mais um valor na casa decimal para melhor aproximação
         double ret = (low + 1) / mult;

        // A result at or near minInput, or past maxInput, means the target lies outside the
        // searched range.
        if ((ret <= minInput + 1/mult) || (ret > maxInput))
            throw new RuntimeException("Valor excede os limites estipulados");

        //Devolve o valor
        return ret;
    }

    public static BigDecimal doubleToBigDecimal(double valor)  {
        // new BigDecimal(double) keeps the exact binary value before HALF_UP, so results can
        // differ from round2HalfUp.
        BigDecimal ret = new BigDecimal(valor).setScale(2, RoundingMode.HALF_UP);
        return ret;
    }

    public static BigDecimal doubleUbxToBigDecimal(Double valor)  {
        double vr = Utils.ubx(valor);
        BigDecimal ret = doubleToBigDecimal(vr);
        return ret;
    }

    public static String formataValorMonetario(Double pvalor)    {

        BigDecimal valor = new BigDecimal(pvalor);
        NumberFormat nf = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
        // The first two characters, or three for a negative value, are kept and then the rest from
        // the same index is appended, which rebuilds the text around the currency prefix.
        int prefixo = valor.compareTo(BigDecimal.ZERO) < 0 ? 3 : 2;
        return nf.format(valor).substring(0, prefixo) + nf.format(valor).substring(prefixo);
    }

    public static String formataDouble(double value) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        symbols.setDecimalSeparator(',');

        DecimalFormat df = new DecimalFormat("0.00", symbols);
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(value);
    }

    public static boolean isNanOrInfinity(Object obj){
        if(obj == null) return false;

        if( obj instanceof Double ) return ((Double) obj).isNaN() || ((Double) obj).isInfinite() || Double.NaN == (Double) obj;
        if( obj instanceof Float ) return ((Float)obj).isNaN() || ((Float)obj).isInfinite() || Float.NaN == (Float) obj;
        if(obj instanceof String){
            // Upper-case "NAN" is exempt; other case forms of nan or infinity count.
            if(obj.toString().equals("NAN")) return false;
            else return Utils.in(obj.toString().toLowerCase(), "nan", "infinity", "-infinity");
        }

        return false;
    }

    public static int getMaxNumber(final int ... nums){
        // With no arguments the result is Integer.MIN_VALUE.
        int max = Integer.MIN_VALUE;
        for (final int num : nums) { max = Math.max(max, num); }
        return max;
    }

    public static int decodeValorToInt(double valor){
        // Commas are replaced because %.2f follows the default locale; the cast truncates, e.g.
        // 12.345 -> "1234.50" -> 1234.
        return (int)Double.parseDouble(String.format("%.2f", valor * 100).replace(",", "."));
    }

    public static boolean isGreaterOrEqual(double a, double b){
        return a >= b;
    }
}
