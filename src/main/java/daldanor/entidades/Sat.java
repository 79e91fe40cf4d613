/*
 * Persistent settings for a SAT unit, identified by the Integer id it inherits from Entity. It
 * holds the activation code, serial number, model, layout version, commercial-application
 * signature, two descriptions, the active and shared flags, and a host name. Each field has a
 * plain getter and setter, and nothing here validates or derives a value.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

public class Sat extends Entity<Integer>
{
   private static final long serialVersionUID = 4040251149223090036L;

   private boolean ativo;

   private String codigoAtivacao;

   /**
    * No code here ties compartilhado to hostname; each is set on its own.
    */
   private boolean compartilhado;

   private String hostname;

   private String numeroSerie;

   private ModeloSat modelo;

   /**
    * Boxed, so an unset layout version can stay null. getVersaoLeiaute returns that null as it is,
    * and unboxing it to double would throw NullPointerException.
    */
   private Double versaoLeiaute;

   private String assinaturaAppComercial;

   private String descricao;

   /**
    * Kept apart from modelo; setting either one leaves the other unchanged.
    */
   private String descricaoModeloSat;

   public boolean isAtivo()
   {
      return ativo;
   }

   public void setAtivo(boolean ativo)
   {
      this.ativo = ativo;
   }

   public String getCodigoAtivacao()
   {
      return codigoAtivacao;
   }

   public void setCodigoAtivacao(String codigoAtivacao)
   {
      this.codigoAtivacao = codigoAtivacao;
   }

   public boolean isCompartilhado()
   {
      return compartilhado;
   }

   public void setCompartilhado(boolean compartilhado)
   {
      this.compartilhado = compartilhado;
   }

   public String getHostname()
   {
      return hostname;
   }

   public void setHostname(String hostname)
   {
      this.hostname = hostname;
   }

   public String getNumeroSerie()
   {
      return numeroSerie;
   }

   public void setNumeroSerie(String numeroSerie)
   {
      this.numeroSerie = numeroSerie;
   }

   public ModeloSat getModelo()
   {
      return modelo;
   }

   public void setModelo(ModeloSat modelo)
   {
      this.modelo = modelo;
   }

   public Double getVersaoLeiaute()
   {
      return versaoLeiaute;
   }

   public void setVersaoLeiaute(Double versaoLeiaute)
   {
      this.versaoLeiaute = versaoLeiaute;
   }

   public String getDescricaoModeloSat()
   {
      return descricaoModeloSat;
   }

   public void setDescricaoModeloSat(String descricaoModeloSat)
   {
      this.descricaoModeloSat = descricaoModeloSat;
   }

   public String getAssinaturaAppComercial()
   {
      return assinaturaAppComercial;
   }

   public void setAssinaturaAppComercial(String assinaturaAppComercial)
   {
      this.assinaturaAppComercial = assinaturaAppComercial;
   }

   public String getDescricao()
   {
      return descricao;
   }

   public void setDescricao(String descricao)
   {
      this.descricao = descricao;
   }

}
