/*
 * Persistent pair of a version text and its date-time. The accessors are named Datahoraversao
 * while the field is dataHoraVersao.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

import java.util.Date;

public class ServerInformacoes extends Entity<Integer> {
   private static final long serialVersionUID = 494123676714927329L;

   private String versao;
   private Date dataHoraVersao;

   public String getVersao() {
      return versao;
   }

   public void setVersao(String versao) {
      this.versao = versao;
   }

   public Date getDatahoraversao() {
      return dataHoraVersao;
   }

   public void setDatahoraversao(Date datahoraversao) {
      this.dataHoraVersao = datahoraversao;
   }
}
