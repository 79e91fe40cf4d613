/*
 * Builds one fixed-width record of a sale for a back-office export. Each field carries
 * MarcacaoInterliga, whose inicio and tamanho give its starting column and width: numeroDocumento
 * starts at 1 with 6 columns and ends just before the unused 7 to 14. A base constructor fills the
 * fields shared by every record from a Venda. The item and payment constructors call it first and
 * then add or overwrite their own fields, so a base value survives only where they leave a field
 * alone.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.daos.LojaDao;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

public class Retaguarda
{

   /**
    * Record kind, stored as its two-character code in tipoRegistro, which takes exactly columns 16
    * and 17.
    */
   public enum TipoRegistro {
      VENDA_ITEM("01"), ABATIMENTO("02"), FINALIZA_VENDA("03"), CANCELAMENTO_CUPOM("04");

      private String valor;

      TipoRegistro(String valor) {
         this.valor = valor;
      }

      public String getValor() {
         return valor;
      }
   }

   /**
    * Runtime retention keeps these values readable by reflection on the fields. casasDecimais
    * gives the decimal places of a number, and espacamento the fill text: a space by default and
    * "0" on most numeric fields.
    */
   @Retention(RetentionPolicy.RUNTIME)
   public @interface MarcacaoInterliga {
      int tamanho();

      int inicio();

      int casasDecimais() default 0;

      String espacamento() default " ";
   }

   @MarcacaoInterliga(tamanho = 6, inicio = 1, espacamento = "0")
   private int numeroDocumento;

   /* 7 à 14 - Não utilizados. */

   @MarcacaoInterliga (tamanho = 1, inicio = 15)
   private String tipoDocumento = "T";

   @MarcacaoInterliga (tamanho = 2, inicio = 16)
   private String tipoRegistro; // qual tipo do registro

   /**
    * Numeric, but filled with spaces rather than zeros across its 20 columns.
    */
   @MarcacaoInterliga (tamanho = 20, inicio = 18, espacamento = " ")
   private Integer codigoMercadoria;

   @MarcacaoInterliga (tamanho = 8, inicio = 39, casasDecimais = 3, espacamento = "0")
   private double quantidade;

   @MarcacaoInterliga (tamanho = 12, inicio = 47, casasDecimais = 3, espacamento = "0")
   private double valorUnitario;

   @MarcacaoInterliga (tamanho = 12, inicio = 59, casasDecimais = 3, espacamento = "0")
   private double valorTotal;

   @MarcacaoInterliga (tamanho = 4, inicio = 71, espacamento = "0")
   private int codigoVendedor;

   @MarcacaoInterliga (tamanho = 3, inicio = 75, espacamento = "0")
   private int codigoEmpresa;

   @MarcacaoInterliga (tamanho = 16, inicio = 78, espacamento = "0")
   private int codigoCliente;

   @MarcacaoInterliga (tamanho = 1, inicio = 94)
   private String TipoCliente;

   @MarcacaoInterliga (tamanho = 3, inicio = 95, espacamento = "0")
   private int codigoLoja;

   @MarcacaoInterliga (tamanho = 3, inicio = 98, espacamento = "0")
   private int caixa;

   @MarcacaoInterliga (tamanho = 4, inicio = 101, espacamento = "0")
   private int operador;

   @MarcacaoInterliga (tamanho = 8, inicio = 105)
   private Date data;

   @MarcacaoInterliga (tamanho = 5, inicio = 113)
   private Date hora;

   @MarcacaoInterliga (tamanho = 3, inicio = 118, espacamento = "0")
   private Integer codigoFinalizadorVenda;

   /**
    * Change is the only amount declared with 2 decimal places; unit price, total, item discount
    * and surcharge use 3.
    */
   @MarcacaoInterliga (tamanho = 12, inicio = 342, casasDecimais = 2, espacamento = "0")
   private double valorTroco;

   @MarcacaoInterliga (tamanho = 6, inicio = 393, espacamento = "0")
   private int contadorOrdemOperacao;

   @MarcacaoInterliga (tamanho = 6, inicio = 399, espacamento = "0")
   private int numeroOrdemItemCupom;

   @MarcacaoInterliga (tamanho = 8, inicio = 472)
   private Date dataMovimento;

   @MarcacaoInterliga (tamanho = 10, inicio = 480)
   private String codigoBarrasDigitado;

   @MarcacaoInterliga (tamanho = 12, casasDecimais = 3, inicio = 500, espacamento = "0")
   private double descontoItem;

   @MarcacaoInterliga (tamanho = 12, casasDecimais = 3, inicio = 524, espacamento = "0")
   private double acrescimoCupom;

   /* 536 à 543 - Não utilizado. */

   @MarcacaoInterliga (tamanho = 6, inicio = 544)
   private String binCartao;

   @MarcacaoInterliga (tamanho = 2, inicio = 550, espacamento = "0")
   private int numeroParcelas;

   /**
    * A boolean in a single column; the base constructor sets it only for cancellation records.
    */
   @MarcacaoInterliga (tamanho = 1, inicio = 552)
   private boolean registroCancelado;

   /* 553 à 632 - Não utilizado */

   @MarcacaoInterliga (tamanho = 15, inicio = 633)
   private String NSUAutorizadorTEF;

   /* 648 à 702 - Não utilizado */

   @MarcacaoInterliga (tamanho = 44, inicio = 703)
   private String NFCeChave;

   @MarcacaoInterliga (tamanho = 30, inicio = 762)
   private Date NFCEDataHoraAutorizacao;

   /**
    * Leaves every field at its Java default except tipoDocumento, which the field initialiser sets
    * to "T" in every constructor.
    */
   public Retaguarda() {
   }

   /**
    * Fills the fields shared by every record type. Throws if the CF-e key is null or has fewer than
    * 37 digits.
    */
   public Retaguarda(Venda venda, int ordemItemCupom, TipoRegistro tipoRegistro) {
      this.numeroOrdemItemCupom = ordemItemCupom;

      // Digits 31 to 36 of the key, once its "CFe" prefix and any blanks are removed, are the
      // document number (nCF), which fits its 6-column field.
      this.numeroDocumento = Integer.valueOf(venda.getChaveCFe().replaceAll("\\D", "").substring(31, 37));
      this.tipoRegistro = tipoRegistro.getValor();

      // With no seller the field stays 0. The item constructor may still replace it with the
      // item's own seller.
      if(venda.getVendedor() != null)
         this.codigoVendedor   = venda.getVendedor().getCodigo();

      this.caixa            = venda.getPdv().getCodigo();
      this.TipoCliente      = "L";
      // Looks the store up through LojaDao by the PDV's store id, so each record costs one lookup;
      // if find returns null, getCodigo throws NullPointerException.
      this.codigoLoja       = Dao.getDao(LojaDao.class).find(venda.getPdv().getLoja().getId()).getCodigo();
      // The same timestamp fills data, hora and dataMovimento. Only their declared widths differ:
      // 8, 5 and 8 columns.
      this.data             = venda.getDataHora();
      this.hora             = venda.getDataHora();
      // The long sale id is narrowed to int, so ids above Integer.MAX_VALUE wrap around to other
      // values.
      this.contadorOrdemOperacao = (int) venda.getId().longValue();
      this.numeroOrdemItemCupom  = ordemItemCupom;
      this.dataMovimento         = venda.getDataHora();
      this.acrescimoCupom   = venda.getAcrescimo();
      // True only for CANCELAMENTO_CUPOM; the other three kinds leave it false.
      this.registroCancelado = tipoRegistro == TipoRegistro.CANCELAMENTO_CUPOM;
      // Empty here; the payment constructor replaces it.
      this.codigoBarrasDigitado  = "";
   }

   /**
    * Item record: runs the base constructor first, then writes the item's product, quantity,
    * prices and discount over the shared fields.
    */
   public Retaguarda(Venda venda, VendaItem vendaItem, TipoRegistro tipoRegistro, int ordemItemCupom) {
      this(venda, ordemItemCupom, tipoRegistro);
      this.codigoMercadoria = Integer.valueOf(vendaItem.getMercadoria().getCodigo());
      this.quantidade       = vendaItem.getQtde();
      this.valorTotal       = vendaItem.getValorTotal();
      this.valorUnitario    = vendaItem.getValorUnitario();
      this.descontoItem     = vendaItem.getDesconto();
      // The item's seller takes precedence; without one, the sale's seller set by the base
      // constructor stays.
      if(vendaItem.getVendedor() != null)
         this.codigoVendedor   = vendaItem.getVendedor().getCodigo();
      // Replaces the sale-level surcharge set by the base constructor with the item's own
      // surcharge.
      this.acrescimoCupom   = vendaItem.getAcrescimo();
      this.codigoBarrasDigitado  = "";
   }

   /**
    * Payment record: reuses the base fields, then puts the payment amount into both valorTotal and
    * valorUnitario. It also adds the sale's change, the card BIN, the installments, and the CF-e
    * key and time.
    */
   public Retaguarda(Venda venda, FinalizadoraValor finalizadora, int ordemItemCupom, TipoRegistro tipoRegistro) {
      this(venda, ordemItemCupom, tipoRegistro);
      this.codigoFinalizadorVenda = finalizadora.getFinalizadora().getTipo().getCodigo();
      this.valorTotal             = finalizadora.getValor();
      this.valorUnitario          = finalizadora.getValor();
      this.valorTroco             = venda.getValorTroco();
      this.binCartao              = finalizadora.getDocumentoString(FinalizadoraDocTipo.TEF_BIN);
      // Integer.valueOf parses the installments document text; anything that is not a whole
      // number, null included, throws NumberFormatException.
      this.numeroParcelas         = Integer.valueOf(finalizadora.getDocumentoString(FinalizadoraDocTipo.PARCELAS));
      // The authorisation time and the key are copied directly from the sale's timestamp and CF-e
      // key.
      this.NFCEDataHoraAutorizacao = venda.getDataHora();
      this.NFCeChave               = venda.getChaveCFe();
      this.codigoBarrasDigitado    = "123456";
   }

}
