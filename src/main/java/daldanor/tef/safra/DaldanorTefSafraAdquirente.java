/*
 * Enumerates acquirers, each with the integer code used for persistence and a display description.
 * The codes skip 8 and 10, and the simulator uses 999.
 */
package daldanor.tef.safra;

import daldanor.common.persistance.EnumPersistente;

public enum DaldanorTefSafraAdquirente implements EnumPersistente {

  Cielo(1, "Cielo"),
  Rede(2, "Rede"),
  Stone(3, "Stone"),
  VBI(4, "VBI"),
  Granito(5, "Granito"),
  InfinitePay(6, "InfinitePay"),
  Safrapay(7, "SafraPay"),
  PagSeguro(9, "PagSeguro"),
  SafrapayTef(11, "SafrapayTef"),
  VrBenefits(12, "VR"),
  Simulador(999, "Simulador");

  private int codigo;
  private String descricao;

  DaldanorTefSafraAdquirente(int codigo, String descricao) {
    this.codigo = codigo;
    this.descricao = descricao;
  }

  @Override
  public int getCodigo() {
    return codigo;
  }

  @Override
  public String getDescricao() {
    return descricao;
  }
}
