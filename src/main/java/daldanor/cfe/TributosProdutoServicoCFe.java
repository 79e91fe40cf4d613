/*
 * Builds the tax block of one CF-e item from a sale line: an ISSQN group for services or an ICMS
 * group for other goods, plus PIS and COFINS groups and the approximate total tax. The constructor
 * runs the setters in a fixed order and then writes the sale line's CFOP into the given
 * ProdutoServicoCFe, which is where that item's cfop comes from. Each group is a wrapper holding a
 * subgroup chosen from the item's CST or CSOSN code. The PIS and COFINS wrappers become null when
 * their CST selects no subgroup. Fields are annotated with XML tag and order in the same way as
 * the product fields.
 */
package daldanor.cfe;

import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.entidades.CsosnIcms;
import daldanor.entidades.CstIcms;
import daldanor.entidades.CstPisCofins;
import daldanor.entidades.Loja;
import daldanor.entidades.TipoMercadoria;
import daldanor.entidades.VendaItem;

public class TributosProdutoServicoCFe {

    /**
     * Tag imposto/vItem12741: valor aproximado dos tributos federais, estaduais e municipais.
     */
    @AnotacoesCFe (
            tagXML = "vItem12741",
            ordenacao = 1,
            tamanhoCampo = 15,
            digitos = 2,
            noPai = "imposto")
    private Double vrAproxTrib;

    /**
     * Grupo ICMS.
     */
    @AnotacoesCFe (tagXML = "ICMS", ordenacao = 2, descricao = " ICMS da Operação própria e ST")
    private IcmsCFe icmsCFe;

    /**
     * Grupo PIS.
     */
    @AnotacoesCFe (tagXML = "PIS", ordenacao = 3, obrigatorio = true, descricao = "PIS")
    private PisCFe.PIS pis;

    /**
     * Grupo PISST.
     */
    @AnotacoesCFe (tagXML = "PISST", ordenacao = 4)
    private PisCFe.PISST pisst;

    /**
     * Grupo COFINS.
     */
    @AnotacoesCFe (tagXML = "COFINS", ordenacao = 5, obrigatorio = true)
    private CofinsCFe.COFINS cofins;

    /**
     * Grupo COFINSST.
     */
    @AnotacoesCFe (tagXML = "COFINSST", ordenacao = 6)
    private CofinsCFe.COFINSST cofinsst;

    /**
     * Grupo ISSQN.
     */
    @AnotacoesCFe (tagXML = "ISSQN", ordenacao = 7, descricao = "ISSQN")
    private IssqnCFe issqnCFe;

    /**
     * Returns early, with every group null, when the item or its goods are missing; in that case
     * the product's CFOP is not set either. Services get only ISSQN. Other goods run setIcms and
     * then setCsosn, so when the item has a CSOSN its group replaces any ICMS group built from the
     * CST.
     */
    public TributosProdutoServicoCFe(VendaItem vendaItem, ProdutoServicoCFe produtoServicoCFe) {
        if (vendaItem == null || vendaItem.getMercadoria() == null) {
            return;
        }

        TipoMercadoria tipoMercadoria = vendaItem.getMercadoria().getTipo();

        if (tipoMercadoria == TipoMercadoria.SERVICO) {
            this.setIssqn(vendaItem);
        } else {
            this.setIcms(vendaItem);
            this.setCsosn(vendaItem);
        }

        this.setPis(vendaItem);
        this.setCofins(vendaItem);

        this.setValorAproxImpostos(vendaItem);

        // Integer.parseInt throws NumberFormatException for a non-numeric CFOP string, and by then
        // the tax groups are already filled.
        produtoServicoCFe.setCfop(Integer.parseInt(vendaItem.getCfop()));

    }

    public Double getVrAproxTrib() {
        return vrAproxTrib;
    }

    public IcmsCFe getIcmsCFe() {
        return icmsCFe;
    }

    public PisCFe.PIS getPis() {
        return pis;
    }

    public PisCFe.PISST getPisst() {
        return pisst;
    }

    public CofinsCFe.COFINS getCofins() {
        return cofins;
    }

    public CofinsCFe.COFINSST getCofinsst() {
        return cofinsst;
    }

    public IssqnCFe getIssqnCFe() {
        return issqnCFe;
    }

    /**
     * Builds the ICMS group only when the item has a CST. The CST string is parsed to int before
     * the enum lookup, so "00" and "0" select the same constant.
     */
    private void setIcms(VendaItem vendaItem) {
        if (!StringUtil.nullOrEmpty(vendaItem.getCstIcms())) {

            icmsCFe = new IcmsCFe();

            CstIcms cstIcms = CstIcms.fromCodigo(Integer.parseInt(vendaItem.getCstIcms()));
            // The subgroup built here carries origin, CST and rate, while the one below carries
            // only origin and CST. If neither branch runs, icmsCFe stays an IcmsCFe with no
            // subgroup set.
            if (Utils.in(cstIcms, new Object[]{CstIcms.CST_ICMS_00, CstIcms.CST_ICMS_20, CstIcms.CST_ICMS_90})) {
                IcmsCFe.ICMS00 icms00 = icmsCFe.new ICMS00();
                icms00.setOrigem(vendaItem.getMercadoria().getOrigem().getCodigo());
                icms00.setCst(Integer.valueOf(vendaItem.getCstIcms()));
                icms00.setAliq(vendaItem.getAliqIcms());
                icmsCFe.setIcms00(icms00);
            }
            if (Utils.in(cstIcms, new Object[]{CstIcms.CST_ICMS_40, CstIcms.CST_ICMS_41, CstIcms.CST_ICMS_60})) {
                IcmsCFe.ICMS40 icms40 = icmsCFe.new ICMS40();
                icms40.setOrigem(vendaItem.getMercadoria().getOrigem().getCodigo());
                icms40.setCst(Integer.valueOf(vendaItem.getCstIcms()));
                icmsCFe.setIcms40(icms40);
            }
        }
    }

    /**
     * Mirrors setIcms for the CSOSN. A new IcmsCFe replaces whatever setIcms left, the first
     * subgroup holds only origin and CSOSN, and the 900 subgroup also carries the ICMS rate. If
     * neither branch runs, icmsCFe is an empty wrapper, and any group built from the CST is gone.
     */
    private void setCsosn(VendaItem vendaItem) {
        if (!StringUtil.nullOrEmpty(vendaItem.getCsosn())) {

            icmsCFe = new IcmsCFe();

            CsosnIcms csosnIcms = CsosnIcms.fromCodigo(Integer.parseInt(vendaItem.getCsosn()));
            if (Utils.in(csosnIcms, new Object[]{CsosnIcms.CSOSN_ICMS_102, CsosnIcms.CSOSN_ICMS_300, CsosnIcms.CSOSN_ICMS_400, CsosnIcms.CSOSN_ICMS_500})) {
                IcmsCFe.ICMSSN102 icmssn102 = icmsCFe.new ICMSSN102();
                icmssn102.setOrigem(vendaItem.getMercadoria().getOrigem().getCodigo());
                icmssn102.setCsosn(Integer.valueOf(vendaItem.getCsosn()));
                icmsCFe.setIcmssn102(icmssn102);
            }
            if (csosnIcms == CsosnIcms.CSOSN_ICMS_900) {
                IcmsCFe.ICMSSN900 icmssn900 = icmsCFe.new ICMSSN900();
                icmssn900.setOrigem(vendaItem.getMercadoria().getOrigem().getCodigo());
                icmssn900.setCsosn(Integer.valueOf(vendaItem.getCsosn()));
                icmssn900.setAliq(vendaItem.getAliqIcms());
                icmsCFe.setIcmssn900(icmssn900);
            }
        }
    }

    /**
     * Monta o grupo PIS do item; fica nulo se nenhum subgrupo se aplicar ao CST.
     */
    private void setPis(VendaItem vendaItem) {
        // The wrapper is created up front, and the null check at the end runs only when a CST is
        // present.
        PisCFe pisCFe = new PisCFe();
        pis = pisCFe.new PIS();
        if (!StringUtil.nullOrEmpty(vendaItem.getCstPis())) {
            CstPisCofins cstPis = CstPisCofins.fromCodigo(Integer.parseInt(vendaItem.getCstPis()));
            if (Utils.in(cstPis, new Object[]{CstPisCofins.CST_PIS_COFINS_01, CstPisCofins.CST_PIS_COFINS_02, CstPisCofins.CST_PIS_COFINS_05})) {
                PisCFe.PIS.PISAliq pisAliq = pis.new PISAliq();
                pisAliq.setCst(Integer.valueOf(vendaItem.getCstPis()));
                pisAliq.setVrBase(vendaItem.getBcPis());
                // The item holds the rate as a percentage and the subgroup takes a fraction, so
                // 1.65 becomes 0.0165.
                pisAliq.setAliq(vendaItem.getAliqPis() / 100.00);
                pis.setPisAliq(pisAliq);
            }

            if (cstPis == CstPisCofins.CST_PIS_COFINS_03) {
                PisCFe.PIS.PISQtde pisQtde = pis.new PISQtde();
                pisQtde.setCst(Integer.valueOf(vendaItem.getCstPis()));
                // This subgroup uses the item quantity as its base and the per-unit value rate
                // instead of a percentage.
                pisQtde.setQtdeBase(vendaItem.getQtde());
                pisQtde.setVrAliq(vendaItem.getAliqPisValor());
                pis.setPisQtde(pisQtde);
            }

            if (Utils.in(cstPis, new Object[]{CstPisCofins.CST_PIS_COFINS_04, CstPisCofins.CST_PIS_COFINS_06, CstPisCofins.CST_PIS_COFINS_07, CstPisCofins.CST_PIS_COFINS_08, CstPisCofins.CST_PIS_COFINS_09})) {
                PisCFe.PIS.PISNT pisnt = pis.new PISNT();
                pisnt.setCst(Integer.valueOf(vendaItem.getCstPis()));
                pis.setPisnt(pisnt);
            }

            if (cstPis == CstPisCofins.CST_PIS_COFINS_49) {
                PisCFe.PIS.PISSN pissn = pis.new PISSN();
                pissn.setCst(Integer.valueOf(vendaItem.getCstPis()));
                pis.setPissn(pissn);
            }

            if (cstPis == CstPisCofins.CST_PIS_COFINS_99) {
                PisCFe.PIS.PISOutr pisOutr = pis.new PISOutr();
                pisOutr.setCst(Integer.valueOf(vendaItem.getCstPis()));
                // When ubx of both rates equals 0, the subgroup gets the PIS base with a 0.00
                // rate.
                if (Utils.ubx(vendaItem.getAliqPisValor()) == 0 && Utils.ubx(vendaItem.getAliqPis()) == 0) {
                    pisOutr.setVrBase(vendaItem.getBcPis());
                    pisOutr.setAliq(0.00);
                }
                // When ubx of the PIS value exceeds 0, the per-unit branch sets quantity and value
                // rate, and the percentage branch sets base and fractional rate. Both can run and
                // fill both pairs. The percentage branch runs last, so it replaces the base set by
                // the zero-rate branch above.
                if (Utils.ubx(vendaItem.getVrPis()) > 0) {
                    if (Utils.ubx(vendaItem.getAliqPisValor()) > 0) {
                        pisOutr.setQtde(vendaItem.getQtde());
                        pisOutr.setVrAliq(vendaItem.getAliqPisValor());
                    }
                    if (Utils.ubx(vendaItem.getAliqPis()) > 0) {
                        pisOutr.setVrBase(vendaItem.getBcPis());
                        pisOutr.setAliq(vendaItem.getAliqPis() / 100.00);
                    }
                }
                pis.setPisOutr(pisOutr);
            }
            // Drops the wrapper when the CST selected no subgroup, so such a CST yields no PIS
            // group instead of an empty one.
            if (pis.getPisAliq() == null && pis.getPisQtde() == null && pis.getPisOutr() == null && pis.getPisnt() == null && pis.getPissn() == null) {
                pis = null;
            }
        }
    }

    /**
     * Monta o grupo COFINS do item; fica nulo se nenhum subgrupo se aplicar ao CST.
     */
    private void setCofins(VendaItem vendaItem) {
        CofinsCFe cofinsCFe = new CofinsCFe();
        // Same layout as setPis, but it reads the COFINS CST, base and rates. The quantity
        // subgroup uses setQtde where PIS uses setQtdeBase.
        cofins = cofinsCFe.new COFINS();
        if (!StringUtil.nullOrEmpty(vendaItem.getCstCofins())) {
            CstPisCofins cstCofins = CstPisCofins.fromCodigo(Integer.parseInt(vendaItem.getCstCofins()));
            if (Utils.in(cstCofins, new Object[]{CstPisCofins.CST_PIS_COFINS_01, CstPisCofins.CST_PIS_COFINS_02, CstPisCofins.CST_PIS_COFINS_05})) {
                CofinsCFe.COFINS.COFINSAliq cofinsAliq = cofins.new COFINSAliq();
                cofinsAliq.setCst(Integer.valueOf(vendaItem.getCstCofins()));
                cofinsAliq.setVrBase(vendaItem.getBcCofins());
                // Percentage to fraction, for example 7.6 becomes 0.076.
                cofinsAliq.setAliq(vendaItem.getAliqCofins() / 100.00);
                cofins.setCofinsAliq(cofinsAliq);
            }

            if (cstCofins == CstPisCofins.CST_PIS_COFINS_03) {
                CofinsCFe.COFINS.COFINSQtde cofinsQtde = cofins.new COFINSQtde();
                cofinsQtde.setCst(Integer.valueOf(vendaItem.getCstCofins()));
                cofinsQtde.setQtde(vendaItem.getQtde());
                cofinsQtde.setVrAliq(vendaItem.getAliqCofinsValor());
                cofins.setCofinsQtde(cofinsQtde);
            }

            if (Utils.in(cstCofins, new Object[]{CstPisCofins.CST_PIS_COFINS_04, CstPisCofins.CST_PIS_COFINS_06, CstPisCofins.CST_PIS_COFINS_07, CstPisCofins.CST_PIS_COFINS_08, CstPisCofins.CST_PIS_COFINS_09})) {
                CofinsCFe.COFINS.COFINSNT cofinsnt = cofins.new COFINSNT();
                cofinsnt.setCst(Integer.valueOf(vendaItem.getCstCofins()));
                cofins.setCofinsnt(cofinsnt);
            }

            if (cstCofins == CstPisCofins.CST_PIS_COFINS_49) {
                CofinsCFe.COFINS.COFINSSN cofinssn = cofins.new COFINSSN();
                cofinssn.setCst(Integer.valueOf(vendaItem.getCstCofins()));
                cofins.setCofinssn(cofinssn);
            }

            if (cstCofins == CstPisCofins.CST_PIS_COFINS_99) {
                CofinsCFe.COFINS.COFINSOutr cofinsOutr = cofins.new COFINSOutr();
                cofinsOutr.setCst(Integer.valueOf(vendaItem.getCstCofins()));
                // The 99 subgroup follows the same rules as PIS: a zero-rate default, then the
                // per-unit and percentage pairs when ubx of the COFINS value exceeds 0.
                if (Utils.ubx(vendaItem.getAliqCofinsValor()) == 0 && Utils.ubx(vendaItem.getAliqCofins()) == 0) {
                    cofinsOutr.setVrBase(vendaItem.getBcCofins());
                    cofinsOutr.setAliq(0.00);
                }
                if (Utils.ubx(vendaItem.getVrCofins()) > 0) {
                    if (Utils.ubx(vendaItem.getAliqCofinsValor()) > 0) {
                        cofinsOutr.setQtde(vendaItem.getQtde());
                        cofinsOutr.setVrAliq(vendaItem.getAliqCofinsValor());
                    }
                    if (Utils.ubx(vendaItem.getAliqCofins()) > 0) {
                        cofinsOutr.setVrBase(vendaItem.getBcCofins());
                        cofinsOutr.setAliq(vendaItem.getAliqCofins() / 100.00);
                    }
                }
                cofins.setCofinsOutr(cofinsOutr);
            }
            // As with PIS, a CST that selects no subgroup leaves cofins null.
            if (cofins.getCofinsAliq() == null && cofins.getCofinsQtde() == null && cofins.getCofinsOutr() == null && cofins.getCofinsnt() == null && cofins.getCofinssn() == null) {
                cofins = null;
            }
        }
    }

    /**
     * Clears icmsCFe so a service item never carries both ICMS and ISSQN. The reduction value is
     * set to the item's net value, and the rate comes from the item's ICMS rate field.
     */
    private void setIssqn(VendaItem vendaItem) {

        icmsCFe = null;

        issqnCFe = new IssqnCFe();

        issqnCFe.setVrReducao(vendaItem.getValorLiquido());
        issqnCFe.setAliq(vendaItem.getAliqIcms());

    }

    /**
     * The check uses the goods' approximate tax figures for the sale's store, reached through the
     * sale and its PDV, so neither may be null. If any of the four figures is positive, the item's
     * four approximate values are added up, for example 1.20 + 0 + 3.50 + 0.40 = 5.10. Otherwise
     * vrAproxTrib stays null.
     */
    private void setValorAproxImpostos(VendaItem vendaItem) {
        Loja loja = vendaItem.getVenda().getPdv().getLoja();
        if (vendaItem.getMercadoria().getVrTribAproxNacionalFederal(loja) > 0
                || vendaItem.getMercadoria().getVrTribAproxImportadosFederal(loja) > 0
                || vendaItem.getMercadoria().getVrTribAproxEstadual(loja) > 0
                || vendaItem.getMercadoria().getVrTribAproxMunicipal(loja) > 0) {
            vrAproxTrib = vendaItem.getVrTribAproxNacionalFederal()
                    + vendaItem.getVrTribAproxImportadosFederal()
                    + vendaItem.getVrTribAproxEstadual()
                    + vendaItem.getVrTribAproxMunicipal();
        }
    }
}
