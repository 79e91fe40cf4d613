/*
 * Formatting and padding helpers for money, quantities, fixed-width fields and Brazilian document
 * and phone masks. Money and quantity values use pt-BR symbols, so "." groups thousands and ","
 * marks decimals. The padding methods feed the width variants, and each mask method walks a fixed
 * output length: separators go in at set slots, and every other slot takes the next input
 * character or '_' once the input runs out. Input characters are copied as given and not checked
 * to be digits. Input longer than the mask is cut off.
 */
package daldanor.common.utils;

import daldanor.common.exceptions.ApplicationException;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

//////////////
// Metodos Genericos uteis
//////////////

public final class Utl
  {

    public static boolean fracionado ( double valor )
      {

        // Compares the value with its nearest integer using a 0.0001 tolerance. For example,
        // 2.00005 gives dif 0.00005 and returns false, while 2.5 gives 0.5 and returns true.
        double dif = Math.abs ( valor - Math.rint ( valor ) );
        return dif > 0.0001;

      }

    /**
     * Appends padding until str reaches len, and returns str unchanged when it is already len or
     * longer. A null str throws NullPointerException at length().
     */
    public static String rpad ( String str , char padding , int len )
      {
        if ( str.length () >= len ) {
            return str;
        }

        int dif = len - str.length ();
        StringBuilder sb = new StringBuilder ( str );

        for ( int i = 0; i < dif; i++ ) {
            sb.append ( padding );
        }

        return sb.toString ();

      }

    /**
     * Same contract as rpad, except the padding goes before str. For example, lpad("42",'0',5)
     * gives "00042".
     */
    public static String lpad ( String str , char padding , int len )
      {
        if ( str.length () >= len ) {
            return str;
        }
        int dif = len - str.length ();
        StringBuilder sb = new StringBuilder ( len );

        for ( int i = 0; i < dif; i++ ) {
            sb.append ( padding );
        }
        sb.append ( str );
        return sb.toString ();
      }

    public static String zeropad ( int num , int len )
      {
        return lpad ( String.valueOf ( num ) , '0' , len );
      }

    /**
     * Longer input keeps its leftmost len characters, so rpadTrunc("abcdef",' ',4) gives "abcd".
     */
    public static String rpadTrunc ( String str , char padding , int len )
      {

        if ( str.length () > len ) {
            return str.substring ( 0 , len );
        }

        return rpad ( str , padding , len );
      }

    /**
     * Truncation here also keeps the leftmost characters, not the rightmost, so
     * lpadTrunc("123456",'0',4) gives "1234".
     */
    public static String lpadTrunc ( String str , char padding , int len )
      {

        if ( str.length () > len ) {
            return str.substring ( 0 , len );
        }

        return lpad ( str , padding , len );
      }

    public static String formataMoeda ( double valor )
      {

        // The pattern "#,##0.00" with pt-BR symbols always gives two decimals, so 1234.5 becomes
        // "1.234,50".
        DecimalFormat df = new DecimalFormat ( "#,##0.00" , new DecimalFormatSymbols ( new Locale ( "pt" , "BR" ) ) );
        return df.format ( valor );
      }

    /**
     * Recebe número como String no formato 0,00 e formata para Double
     *
     * @param valor
     * @return
     */
    public static double formataMoeda ( String valor )
      {

        // DecimalFormat.parse reads the leading number it can recognise and throws ParseException
        // only when nothing at the start parses. So "1.234,50" gives 1234.5, and text with no
        // leading number becomes an ApplicationException.
        DecimalFormat df = new DecimalFormat ( "#,##0.00" , new DecimalFormatSymbols ( new Locale ( "pt" , "BR" ) ) );
        try {
            return df.parse ( valor ).doubleValue ();
          } catch ( ParseException ex ) {
            throw new ApplicationException ( "Formato inválido, deve estar em formato de moeda 0,00" );
          }
      }

    public static String formataMoeda ( double valor , int len )
      {

        // Left-pads the pt-BR text with zeros, so 1234.5 with len 10 gives "001.234,50".
        return lpad ( formataMoeda ( valor ) , '0' , len );

      }

    public static String formataMoeda ( double valor , int len , char ch )
      {

        return lpad ( formataMoeda ( valor ) , ch , len );

      }

    public static String formataQtde ( double qtde , int len )
      {

        return lpad ( formataQtde ( qtde ) , '0' , len );

      }

    public static String formataQtde ( double qtde )
      {

        // Always prints three decimals with "," as the decimal mark, for example 1.5 becomes
        // "1,500".
        DecimalFormat df = new DecimalFormat ( "#,###0.000" , new DecimalFormatSymbols ( new Locale ( "pt" , "BR" ) ) );
        return df.format ( qtde );

      }

    public static String formataInt ( int inteiro , int len )
      {

        // Right-aligns with spaces through a format built at run time, so formataInt(42,5) builds
        // "%5d" and returns "   42".
        return String.format ( "%" + len + "d" , inteiro );
      }

    public static String retiraPontuacaoMoeda ( String valor )
      {
        if ( valor == null ) {
            return null;
        }

        // Strips both separators and keeps only the digits, so "1.234,50" becomes "123450". Null
        // passes through as null.
        return valor.replace ( "," , "" ).replace ( "." , "" );

      }

    /**
     * Formata data no formato 00/00/0000
     *
     * @param data
     * @return
     */
    public static String formataData ( String data )
      {
        if ( StringUtil.nullOrEmpty ( data ) ) {
            return "__/__/____";
        }

        StringBuilder sb = new StringBuilder ( 10 );
        int len = data.length ();
        int c = 0;

        // Ten output slots, with '/' at 2 and 5, so eight input characters are used. For example,
        // "0102" gives "01/02/____".
        for ( int i = 0; i < 10; i++ ) {
            if ( i == 2 || i == 5 ) {
                sb.append ( '/' );
            } else {
                if ( c < len ) {
                    sb.append ( data.charAt ( c ) );
                } else {
                    sb.append ( '_' );
                }

                c++;
            }
        }

        return sb.toString ();
      }

    /**
     * Formata CPF no formato 000.000.000-00
     *
     * @param data
     * @return
     */
    public static String formataCPF ( String data )
      {
        if ( StringUtil.nullOrEmpty ( data ) ) {
            return "___.___.___-__";
        }

        StringBuilder sb = new StringBuilder ( 14 );
        int len = data.length ();
        int c = 0;

        // Fourteen slots, with '.' at 3 and 7 and '-' at 11, which leaves room for eleven input
        // characters. For example, "123456" gives "123.456.___-__".
        for ( int i = 0; i < 14; i++ ) {
            if ( i == 3 || i == 7 ) {
                sb.append ( '.' );
            } else if ( i == 11 ) {
                sb.append ( '-' );
            } else {
                if ( c < len ) {
                    sb.append ( data.charAt ( c ) );
                } else {
                    sb.append ( '_' );
                }

                c++;
            }
        }

        return sb.toString ();
      }

    /**
     * Formata CNPJ no formato 00.000.000/0000-00
     *
     * @param data
     * @return
     */
    public static String formataCNPJ ( String data )
      {
        if ( StringUtil.nullOrEmpty ( data ) ) {
            return "__.___.___/____-__";
        }

        StringBuilder sb = new StringBuilder ( 18 );
        int len = data.length ();
        int c = 0;

        // Eighteen slots with separators at 2, 6, 10 and 15, which take fourteen input characters.
        // c advances only on data slots, so each separator leaves the input position where it was.
        for ( int i = 0; i < 18; i++ ) {
            if ( i == 2 || i == 6 ) {
                sb.append ( '.' );
            } else if ( i == 10 ) {
                sb.append ( '/' );
            } else if ( i == 15 ) {
                sb.append ( '-' );
            } else {
                if ( c < len ) {
                    sb.append ( data.charAt ( c ) );
                } else {
                    sb.append ( '_' );
                }

                c++;
            }
        }

        return sb.toString ();
      }

    /**
     * Formata CMC7 no formato 00000000 00000000000 000000000
     *
     * @param cmc7
     * @return
     */
    public static String formataCMC7 ( String cmc7 )
      {
        // Unlike the other masks, empty input returns an empty string rather than a placeholder
        // mask.
        if ( StringUtil.nullOrEmpty ( cmc7 ) ) {
            return "";
        }

        StringBuilder sb = new StringBuilder ( 32 );
        int len = cmc7.length ();
        int c = 0;

        // Thirty slots with spaces at 8 and 20 take 28 input characters, grouped 8, 11 and 9.
        for ( int i = 0; i < 30; i++ ) {
            if ( i == 8 || i == 20 ) { // posicionamento fixo na 8 e 20 posicao
                sb.append ( ' ' );
            } else {
                if ( c < len ) {
                    sb.append ( cmc7.charAt ( c ) );
                } else {
                    sb.append ( '_' );
                }

                c++;
            }
        }

        return sb.toString ();
      }

    /**
     * Formata número de telefone com DDD: "(__)____-____" para ate 10 digitos ou "(__)_____-____" para 11 digitos ou mais
     *
     * @param celular
     * @return (xx)9xxxx-xxxx
     */
    public static String formataTelefoneCelular ( String celular )
      {
        if ( celular == null || celular.isEmpty () ) {
            return "(__)____-____";
        }

        int len = celular.length ();
        // Eleven or more characters switch to the 14-slot layout with the hyphen at 9, which holds
        // 11 characters. Otherwise the 13-slot layout has the hyphen at 8 and holds 10. For
        // example, "11987654321" gives "(11)98765-4321".
        boolean temDigitoExtra = len >= 11;
        int tamanho = temDigitoExtra ? 14 : 13;

        StringBuilder sb = new StringBuilder ( tamanho );
        int c = 0;

        for ( int i = 0; i < tamanho; i++ ) {
            // abre parenteses
            if ( i == 0 ) {
                sb.append ( '(' );
            } // fecha parenteses
            else if ( i == 3 ) {
                sb.append ( ')' );
            } // coloca o hifen
            else if ( !temDigitoExtra && i == 8 ) {
                sb.append ( '-' );
            } else if ( temDigitoExtra && i == 9 ) {
                sb.append ( '-' );
            } else {
                if ( c < len ) {
                    sb.append ( celular.charAt ( c ) );
                } else {
                    sb.append ( '_' );
                }

                c++;
            }
        }

        return sb.toString ();
      }

  }
