/*
 * Three-way setting with codes 1 to 3: no, yes but optional, and yes and required. fromCodigo
 * scans values() and returns null for any other code, such as 0.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum Solicita implements EnumPersistente
{
   NAO(1, "Não"), SIM_NAO_OBRIGATORIO(2, "Sim e não Obrigatório"), SIM_OBRIGATORIO(3, "Sim e Obrigatório");

   private int codigo;
   private String descricao;

   private Solicita(int codigo, String descricao)
   {
      this.codigo = codigo;
      this.descricao = descricao;
   }

   public static Solicita fromCodigo(int codigo) {
      for (Solicita e : values()) {
         if (e.getCodigo() == codigo)
            return e;
      }
      return null;
   }

   public int getCodigo()
   {
      return codigo;
   }

   public String getDescricao()
   {
      return descricao;
   }
}
