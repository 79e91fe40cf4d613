/*
 * Groups two code tables for card payments. Rede lists networks and Bandeira lists card brands,
 * each with a numeric code and a description, and each Bandeira also maps to a two-digit NFC-e
 * brand code. Every lookup walks values() in declaration order and returns null when nothing
 * matches.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

import java.io.Serializable;

public class SoftwareExpress implements Serializable
{
   private static final long serialVersionUID = 5406306715623279688L;

   public static enum Rede implements EnumPersistente
   {
      /**
       * Codes are sparse: 2 or 3, for instance, match no network, so lookups for them return null.
       */
      OUTRA(0, "Outra"),
      TECBAN(1, "Tecban"),
      VISANET1(4, "Visanet - Especificação 200001"),
      REDECARD(5, "Redecard"),
      AMEX(6, "Amex"),
      BANRISUL(21, "Banrisul"),
      TICKETCONBUSTIVEL(31, "Ticket combustível"),
      GETNET(82, "GetNet"),
      VISANET2(125, "Visanet – Especificação 4.1");

      private int codigo;
      private String descricao;

      private Rede(int codigo, String descricao)
      {
         this.codigo = codigo;
         this.descricao = descricao;
      }

      public int getCodigo()
      {
         return codigo;
      }

      public String getDescricao()
      {
         return descricao;
      }

      public static Rede fromCodigo(int codigo) {
         for (Rede item : values())
            if (item.codigo == codigo)
               return item;
         return null;
      }

      /**
       * Same linear match on codigo as fromCodigo, so it returns the same constant for the same
       * number.
       */
      public static Rede from(int tipo)
      {
         for (Rede item : values()) {
            if (item.codigo == tipo)
                  return item;
         }
         return null;
      }

   };

   public static enum Bandeira implements EnumPersistente
   {
      /**
       * The third argument is the NFC-e code. Most brands share "99", so fromBandeiraNfce can
       * return only OUTRO, VISA, MASTERCARD, AMERICAEXPRESS and SOROCRED.
       */
      OUTRO(0, "Outro", "99"),
      VISA(1, "Visa", "01"),
      MASTERCARD(2, "MasterCard", "02"),
      DINERS(3, "Diners", "99"),
      AMERICAEXPRESS(4, "America Express", "03"),
      SOLLO(5, "Sollo", "99"),
      SIDECARD(6, "Sidecard (Redecard)", "99"),
      PRIVATELABEL(7, "Private Label (Redecard)", "99"),
      REDESHOP(8, "Redeshop", "99"),
      FINIVEST(10, "Fininvest (Visanet)", "99"),
      JCB(11, "Jcb", "99"),
      HIPERCARD(12, "Hipercard", "99"),
      AURA(13, "Aura", "99"),
      LOSANGO(14, "Losango", "99"),
      SOROCRED(15, "Sorocred", "04");

      private int codigo;
      private String descricao;
      private String bandNFCe;

      private Bandeira(int codigo, String descricao, String bandNFCe)
      {
         this.codigo = codigo;
         this.descricao = descricao;
         this.bandNFCe = bandNFCe;
      }

      public int getCodigo()
      {
         return codigo;
      }

      public String getDescricao()
      {
         return descricao;
      }

      public String getBandNFCe() {
         return bandNFCe;
      }

      /**
       * Code 9 is not declared, so fromCodigo(9) returns null.
       */
      public static Bandeira fromCodigo(int codigo) {
         for (Bandeira item : values())
            if (item.codigo == codigo)
               return item;
         return null;
      }

      /**
       * Compares with the int turned into two-digit text, so 1 gives "01". 99 returns OUTRO
       * because OUTRO comes first.
       */
      public static Bandeira fromBandeiraNfce(int codigo) {
         // A negative input formats as, say, "-1" and matches nothing, giving null; 4 formats as
         // "04" and gives SOROCRED.
         for (Bandeira item : values())
            if (item.bandNFCe.equals(String.format("%02d", codigo)))
               return item;
         return null;
      }

   };
}
