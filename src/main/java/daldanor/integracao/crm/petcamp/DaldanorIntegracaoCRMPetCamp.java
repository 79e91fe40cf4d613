/*
 * Implements the CRM client lookup and the voucher discount flow on top of OperacaoBancoPetCamp's
 * database operations. consultaVenda first reverses the reservations of a previous query. It then
 * validates each comma-separated voucher code from the sale's bins field and computes subtotal or
 * per-item discounts. For each applied voucher it inserts a used-voucher record and keeps the new
 * ids under a tag in the sale's context string. enviaVenda later confirms those ids and
 * estornaVenda deletes them; both read the same tag, so the context has to travel with the sale
 * between the calls. Errors reach the caller through venda.setErro and the returned sale or
 * message.
 */
package daldanor.integracao.crm.petcamp;

import daldanor.common.utils.CrmUtil;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.CrmVendaItem;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.crm.configs.ConfigServicoCrmPetCamp;
import daldanor.integracao.vos.ClienteInt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class DaldanorIntegracaoCRMPetCamp extends DaldanorIntegracaoCRM {
    private ConfigServicoCrmPetCamp config;
    private OperacaoBancoPetCamp operacaoBancoPetCamp;

    public DaldanorIntegracaoCRMPetCamp(ConfigServicoCrm config) {
        super(config);
        // The cast requires the configuration to be the ConfigServicoCrmPetCamp kind; any other
        // ConfigServicoCrm throws ClassCastException here.
        this.config = (ConfigServicoCrmPetCamp) config;
        // One database helper per integration object, shared by every method below.
        operacaoBancoPetCamp = new OperacaoBancoPetCamp(this.config);
    }

    @Override
    public CrmConsultaClienteResposta consultaCliente(CrmCliente cliente) {
        // The lookup uses only the CPF; a null result is reported as a query error, while a record
        // with an empty CPF/CNPJ is reported as not found by the converter.
        ClienteInt cli = operacaoBancoPetCamp.consultarClientePorCpfCnpj(cliente.getCpf());
        if (cli == null) {
            CrmConsultaClienteResposta retorno = new CrmConsultaClienteResposta();
            retorno.setMensagemErro("Erro na consulta de cliente.");
            return retorno;
        }
        return clienteIntToCrmConsultaClienteResposta(cli);
    }

    public CrmConsultaClienteResposta clienteIntToCrmConsultaClienteResposta(ClienteInt cli) {
        CrmConsultaClienteResposta cliente = new CrmConsultaClienteResposta();
        // An empty CPF/CNPJ is how an absent client shows up, so no other field is copied in that
        // case.
        if (StringUtil.nullOrEmpty(cli.getCpfCnpj())) {
            cliente.setMensagemErro("Cliente não encontrado!");
            return cliente;
        }
        cliente.setCpfCnpj(cli.getCpfCnpj());
        cliente.setNome(cli.getNome());
        cliente.setTabelaPrecoCodigo(cli.getCodigoTabelaPreco());
        cliente.setCadastrado(CrmTipoCadastro.CADASTRADO);
        cliente.setLogradouro(cli.getLogradouro());
        cliente.setNumero(cli.getNumero());
        cliente.setBairro(cli.getBairro());
        cliente.setMunicipio(cli.getMunicipio());
        cliente.setTelefone(cli.getTelefone());
        // The single e-mail is added as is, so the list holds one null entry when the client has
        // none.
        List<String> emails = new ArrayList<>();
        emails.add(cli.getEmail());
        cliente.setEmails(emails);
        return cliente;
    }

    @Override
    public CrmVenda consultaVenda(CrmVenda venda) {
        // A null context becomes "", so the tag helpers below always get a string.
        String context = StringUtil.nullOrEmpty(venda.getContext()) ? "" : venda.getContext();

        //Estorna os vouchers da consulta anterior; se houver erro, retorna sem nova consulta.
        if (!StringUtil.nullOrEmpty(estornaVenda(venda))) {
            return venda;
        }

        // The tag is built from the CRM type and names where reservation ids live in the context;
        // it is stripped here because estornaVenda has just deleted the ids it held.
        String tag = CrmUtil.geraTagCrmTipo(getCrmTipo(), "cuponsVouchersUtilizadosId");
        context = CrmUtil.removeTagDadosComplementar(context, tag);

        List<CuponVoucher> cuponVouchers = null;
        List<String> erroVouchers = null;
        String binsInformados = venda.getBinsInformados();
        if (!StringUtil.nullOrEmpty(binsInformados)) {
            cuponVouchers = new ArrayList<>();
            erroVouchers = new ArrayList<>();
            // Codes are split on commas, and repeated codes are rejected before any database
            // lookup: "A,B,A" gives a set of 2 against 3 entries. Empty entries are skipped below.
            String[] codigosVoucher = binsInformados.split(",");
            Set<String> set = new HashSet<>(Arrays.asList(codigosVoucher));
            if (set.size() < codigosVoucher.length) {
                venda.setErro("Alguns vouchers foram digitados repetidamente. Por favor, verifique e remova os duplicados.");
                return venda;
            }
            for (String codVoucher : codigosVoucher) {
                if (StringUtil.nullOrEmpty(codVoucher)) {
                    continue;
                }
                CuponVoucher cuponVoucher = operacaoBancoPetCamp.consultaVouncher(codVoucher);
                // voucherValido stores its message in the sale's error, which is copied here; the
                // loop keeps going so every invalid code is reported together.
                boolean naoTemErro = voucherValido(venda, cuponVoucher, codVoucher);
                if (naoTemErro) {
                    cuponVouchers.add(cuponVoucher);
                } else {
                    erroVouchers.add(venda.getErro());
                }
            }
        }

        // retornaMsgErro gives null for a null or empty list, so a sale without codes passes
        // straight through.
        String erroMsg = retornaMsgErro(erroVouchers);
        if (!StringUtil.nullOrEmpty(erroMsg)) {
            venda.setErro(erroMsg);
            return venda;
        }

        double descontoSubTotal = 0d;
        List<String> vouchersDescontoSubtotal = null;
        List<String> vouchersDescontoItem = null;
        if (!Utils.nullOrEmpty(cuponVouchers)) {
            // The list is reused for errors found while computing discounts, after the validation
            // errors have been cleared.
            erroVouchers = new ArrayList<>();
            vouchersDescontoSubtotal = new ArrayList<>();
            vouchersDescontoItem = new ArrayList<>();
            for (CuponVoucher cupVoucher : cuponVouchers) {
                long codigoVoucher = cupVoucher.getCodigoVoucher();
                if (cupVoucher.getTipoDesconto() == CuponVoucher.TipoDesconto.DESCONTO_VOUCHER_COMPRA) {

                    double valorDesconto = 0d;
                    boolean tipoAplicacaoPercentual = cupVoucher.getTipoAplicacao() == TipoAplicacao.PERCENTUAL;
                    if (tipoAplicacaoPercentual) {
                        // Each percentage is taken from the full net value, not from what earlier
                        // vouchers left: net 200.00 with 10 gives 20.00, and a second 10% voucher
                        // also gives 20.00, for 40.00 in total.
                        valorDesconto = MathUtil.round2(venda.getValorLiquido() * (cupVoucher.getValorAplicacao() / 100d));
                    } else {
                        if (cupVoucher.getTipoAplicacao() == TipoAplicacao.VALOR) {
                            valorDesconto = cupVoucher.getValorAplicacao();
                        }
                    }


                    // Each voucher's own discount is compared with the net value of the sale; the
                    // amount is added to the subtotal discount only when it passes.
                    if (valorDesconto > venda.getValorLiquido()) {
                        erroVouchers.add("Valor do desconto do Voucher " + codigoVoucher + " é maior que valor da compra.");
                    } else {
                        descontoSubTotal += valorDesconto;

                        // Only the first subtotal voucher stores a "code;text" pair; later ones
                        // store just the code, because gerarMsgMostrarTela shows the text only
                        // when there is exactly one.
                        if (vouchersDescontoSubtotal.isEmpty()) {
                            String formateada = String.format(
                                    "-Desconto de %s%s%s em subtotal",
                                    tipoAplicacaoPercentual ? "" : "R$",
                                    tipoAplicacaoPercentual
                                            ? cupVoucher.getValorAplicacao()
                                            : MathUtil.formataValorMonetario(cupVoucher.getValorAplicacao()),
                                    tipoAplicacaoPercentual ? "%" : ""
                            );
                            String msgMostrarTela = String.valueOf(codigoVoucher) + ";" + formateada;
                            vouchersDescontoSubtotal.add(msgMostrarTela);
                        } else {
                            vouchersDescontoSubtotal.add(String.valueOf(codigoVoucher));
                        }
                    }
                }

                if (cupVoucher.getTipoDesconto() == CuponVoucher.TipoDesconto.DESCONTO_VOUCHER_ITEM) {
                    double descontototalItens = 0;
                    for (CrmVendaItem item : venda.getItens()) {
                        // Each sale item is paired with the first detail row whose product code
                        // equals the item's EAN; items without a matching row get no discount from
                        // this voucher.
                        Optional<CuponVoucherDetalhe> detalheOpt = cupVoucher.getDetalhes().stream().filter(det -> item.getEan().equals(det.getCodigoProduto())).findFirst();
                        if (detalheOpt.isPresent()) {
                            CuponVoucherDetalhe detalhe = detalheOpt.get();

                            int limiteClienteEspecifico = detalhe.getLimiteClienteEspecifico();
                            if (limiteClienteEspecifico > 0) {
                                // A detail with a per-customer limit counts earlier uses for the
                                // detail's CPF; once the limit is reached the error is recorded
                                // and this item gets no discount.
                                int qtde = operacaoBancoPetCamp.retornaQtdeCuponVoucherUtilizados(codigoVoucher, true, detalhe.getCpfCliente());
                                if (qtde >= limiteClienteEspecifico) {
                                    erroVouchers.add("Voucher " + codigoVoucher + " atingiu limite de utilização para o CPF.");
                                    continue;
                                }
                            }

                            // The discounted quantity is capped by the detail's remaining maximum,
                            // which is reduced further down. With a maximum of 3 and two lines of
                            // 2 units for the same EAN, the first line gets 2 units and the second
                            // gets 1.
                            double qtdeDesconto = item.getQtde() <= detalhe.getQtdMaxima()
                                    ? item.getQtde()
                                    : detalhe.getQtdMaxima();

                            // A maximum already used up by earlier lines leaves zero, and the item
                            // is skipped.
                            if (qtdeDesconto <= 0) {
                                continue;
                            }

                            double descontoItem = 0.0d;
                            if (detalhe.getTipoAplicacao() == TipoAplicacao.PERCENTUAL) {
                                // A partial quantity prorates the line: 4 units worth 100.00, with
                                // 2 discounted at 10%, gives a factor of 0.5 and a discount of
                                // 5.00.
                                if(qtdeDesconto >= item.getQtde()){
                                    descontoItem = MathUtil.round2(item.getValorLiquido() * (detalhe.getValorAplicacao() / 100d));
                                } else {
                                    double fator = qtdeDesconto / item.getQtde();
                                    descontoItem = MathUtil.round2(fator * item.getValorLiquido() * (detalhe.getValorAplicacao() / 100d));
                                }
                            } else if (detalhe.getTipoAplicacao() == TipoAplicacao.VALOR) {
                                // A fixed amount is per unit and is not rounded: 2.50 times 3
                                // units gives 7.50.
                                descontoItem = detalhe.getValorAplicacao() * qtdeDesconto;
                            }
                            // Only this voucher's item discount is compared with the item's net
                            // value; an item discount that is already set is not counted.
                            if (descontoItem > item.getValorLiquido()) {
                                erroVouchers.add("Valor do desconto do item do Voucher " + codigoVoucher + " é maior que valor do item.");
                            } else {
                                // The new amount is added to the item's existing discount, so
                                // several item vouchers stack on the same line.
                                item.setValorDesconto(item.getValorDesconto() + descontoItem);
                                detalhe.setQtdMaxima(detalhe.getQtdMaxima() - qtdeDesconto);
                                descontototalItens += descontoItem;
                            }
                        }
                    }
                    // The summary line is added for every item voucher, even when no sale item
                    // matched and the total is 0.
                    String formateada = String.format(
                            "-Desconto de %s em mercadorias",
                            MathUtil.formataValorMonetario(descontototalItens)
                    );
                    vouchersDescontoItem.add("Voucher(" + String.valueOf(codigoVoucher) + ")" + formateada);
                }
                // Errors are checked once per voucher, so the reservations of earlier vouchers
                // stay inserted when a later voucher fails. Their ids go back in the sale's
                // context, where estornaVenda finds them.
                erroMsg = retornaMsgErro(erroVouchers);
                if (!StringUtil.nullOrEmpty(erroMsg)) {
                    venda.setContext(context);
                    venda.setErro(erroMsg);
                    return venda;
                }
                // The record stores the voucher's raw application value (a percentage or an
                // amount), not the discount worked out above.
                CuponVoucherUtilizado cuponVoucherUtilizado = preencheCuponVoucherUtilizado(venda, cupVoucher);
                int idVoucherUtilizado = operacaoBancoPetCamp.inserirCupomVoucherUtilizado(cuponVoucherUtilizado);
                // New ids go in front of the ones already in the context: "12" plus id 15 gives
                // "15,12". A non-positive id is never added, so estornaVenda and enviaVenda will
                // not see it.
                if (idVoucherUtilizado > 0) {
                    String IdsVoucher = String.valueOf(idVoucherUtilizado);
                    String valoresAnteriores = CrmUtil.trataValorDadosComplementares(context, tag);
                    if (!StringUtil.nullOrEmpty(valoresAnteriores)) {
                        IdsVoucher += "," + valoresAnteriores;
                    }
                    context = CrmUtil.trataDadosComplementares(context, tag, IdsVoucher);
                }
            }
        }

        // descontoSubTotal stays 0 when only item vouchers apply; item discounts are already
        // written into the items themselves.
        venda.setContext(context);
        venda.setDescontoSubTotal(descontoSubTotal);
        venda.setMsgTela((gerarMsgMostrarTela(vouchersDescontoSubtotal, vouchersDescontoItem, descontoSubTotal)));
        return venda;
    }

    /**
     * With one subtotal voucher the line is "Voucher(code)" plus its stored text; with several it
     * is one line with the summed amount; each item-voucher line follows on its own line and ends
     * with a line separator.
     */
    private String gerarMsgMostrarTela(List<String> vouchersDescontoSubtotal, List<String> vouchersDescontoItem, double descontoSubTotal) {
        String msgTela = "";
        if (!Utils.nullOrEmpty(vouchersDescontoSubtotal)) {
            if (vouchersDescontoSubtotal.size() == 1) {
                String[] infoExtracao = vouchersDescontoSubtotal.get(0).split(";");
                msgTela = "Voucher(" + infoExtracao[0] + ")" + infoExtracao[1];
            } else {
                msgTela += "Desconto de " + MathUtil.formataValorMonetario(descontoSubTotal) + " nos vouchers informados";
            }
        }
        if (!Utils.nullOrEmpty(vouchersDescontoItem)) {
            if (!StringUtil.nullOrEmpty(msgTela)) {
                msgTela += System.lineSeparator();
            }
            for (String info : vouchersDescontoItem) {
                msgTela += info + System.lineSeparator();
            }
        }
        return msgTela;
    }

    /**
     * Joins the messages, each one followed by a line separator, and returns null for a null or
     * empty list so callers can test with nullOrEmpty.
     */
    private String retornaMsgErro(List<String> erroVouchers) {
        if (!Utils.nullOrEmpty(erroVouchers)) {
            String msg = "";
            for (String erro : erroVouchers) {
                msg += erro + System.lineSeparator();
            }
            return msg;
        }
        return null;
    }

    /**
     * Copies the sale's receipt number, store, PDV and CPF/CNPJ together with the voucher's
     * identifiers into the record that consultaVenda inserts.
     */
    private CuponVoucherUtilizado preencheCuponVoucherUtilizado(CrmVenda venda, CuponVoucher cupVoucher) {
        CuponVoucherUtilizado cuponVoucherUtilizado = new CuponVoucherUtilizado();

        cuponVoucherUtilizado.setCodigoVoucher(cupVoucher.getCodigoVoucher());
        cuponVoucherUtilizado.setNroCupom(venda.getCoo());
        cuponVoucherUtilizado.setNroLoja(venda.getCodigoLoja());
        cuponVoucherUtilizado.setPdv(venda.getCodigoPdv());
        cuponVoucherUtilizado.setVoucher(cupVoucher.getCodVoucherAlternativo());
        cuponVoucherUtilizado.setValor(cupVoucher.getValorAplicacao());
        cuponVoucherUtilizado.setCpf(venda.getCpfCnpj());
        cuponVoucherUtilizado.setIdCampanha(cupVoucher.getIdCampanha());
        cuponVoucherUtilizado.setDataInclusao(cupVoucher.getDataInclusao());
        cuponVoucherUtilizado.setIntegrado(null);
        return cuponVoucherUtilizado;
    }

    /**
     * Runs its checks in order and stops at the first failure, leaving that message in the sale's
     * error. A zero code means the voucher was not found, and an empty store code or 0 allows any
     * store. On success it attaches the product details that item vouchers need.
     */
    private boolean voucherValido(CrmVenda venda, CuponVoucher cuponVoucher, String codVoucher) {
        String inicioMsg = "Voucher " + codVoucher;
        if (cuponVoucher == null || cuponVoucher.getCodigoVoucher() == 0) {
            venda.setErro(inicioMsg + " não encontrado.");
            return false;
        }

        String codigoLoja = cuponVoucher.getLoja();
        if (!StringUtil.nullOrEmpty(codigoLoja)) {
            int codLoja = Integer.parseInt(codigoLoja);
            if (codLoja > 0 && codLoja != venda.getCodigoLoja()) {
                venda.setErro(inicioMsg + " pode ser utilizado somente na loja: " + codLoja);
                return false;
            }
        }

        long codigoVoucher = cuponVoucher.getCodigoVoucher();
        int qtdeVoucherUtilizado = operacaoBancoPetCamp.retornaQtdeCuponVoucherUtilizados(codigoVoucher);
        // A reusable voucher with a limit of 5 is rejected once 5 uses are counted; a single-use
        // voucher is rejected after any use; other usage types have no count check.
        if (cuponVoucher.getTipoUtilizacao() == CuponVoucher.TipoUtilizacao.REUTILIZAVEL) {
            if (qtdeVoucherUtilizado >= cuponVoucher.getLimiteUtilizacao()) {
                venda.setErro(inicioMsg + " atingiu limite de utilização.");
                return false;
            }
        } else if (cuponVoucher.getTipoUtilizacao() == CuponVoucher.TipoUtilizacao.UTILIZACAO_UNICA) {
            if (qtdeVoucherUtilizado > 0) {
                venda.setErro(inicioMsg + " já utilizado.");
                return false;
            }
        }

        // Both ends of the validity window are tested against DateUtils.today(), before the start
        // and then after the end.
        if (DateUtils.today().before(cuponVoucher.getValidadeInicial())) {
            venda.setErro((inicioMsg + " ainda não pode ser utilizado, aguarde data: " + DateUtils.dateToStr(cuponVoucher.getValidadeInicial())));
            return false;
        }

        if (DateUtils.today().after(cuponVoucher.getValidadeFinal())) {
            venda.setErro((inicioMsg + " já está expirado."));
            return false;
        }

        CuponVoucher.TipoComportamento tipo = cuponVoucher.getTipoComportamento();
        // Both customer-bound kinds need a CPF/CNPJ on the sale; the pre-registered kind must also
        // match the voucher's CPF exactly.
        if (tipo == CuponVoucher.TipoComportamento.COM_CLIENTE_PRE_CADASTRADO || tipo == CuponVoucher.TipoComportamento.QUALQUER_CLIENTE_CADASTRADO) {
            if (StringUtil.nullOrEmpty(venda.getCpfCnpj())) {
                venda.setErro(inicioMsg + " exige identificação de cliente.");
                return false;
            }
        }

        if (tipo == CuponVoucher.TipoComportamento.COM_CLIENTE_PRE_CADASTRADO) {
            if (!venda.getCpfCnpj().equals(cuponVoucher.getCpfCliente())) {
                venda.setErro((inicioMsg + " não permitido para o CPF informado."));
                return false;
            }
        }

        // A minimum of 0 or less turns this check off.
        double valorMinimo = cuponVoucher.getMinimoVenda();
        if (valorMinimo > 0 && venda.getValorLiquido() < valorMinimo) {
            venda.setErro(
                    inicioMsg +
                            " tem valor mínimo " +
                            MathUtil.formataValorMonetario(valorMinimo) +
                            " maior que o valor da compra.");
            return false;
        }

        // Item vouchers load their detail rows here and are rejected when there are none;
        // consultaVenda reads these details when it pairs them with sale items.
        List<CuponVoucherDetalhe> detalhes = null;
        if (cuponVoucher.getTipoDesconto() == CuponVoucher.TipoDesconto.DESCONTO_VOUCHER_ITEM) {
            detalhes = operacaoBancoPetCamp.retornaCuponVoucherDetalhes(codigoVoucher);
            if (Utils.nullOrEmpty(detalhes)) {
                venda.setErro(inicioMsg + " Precisa detalhes dos produtos cadastrados.");
                return false;
            }
        }
        if (!Utils.nullOrEmpty(detalhes)) {
            cuponVoucher.setDetalhes(detalhes);
        }


        return true;
    }

    @Override
    public String enviaVenda(CrmVenda venda) {
        // Confirms every reserved id in the context. A failing id sets the error, and the loop
        // goes on with the rest. It returns whatever error the sale holds, including one set
        // before this call.
        String idVoucherUsados = CrmUtil.trataValorDadosComplementares(venda.getContext(), CrmUtil.geraTagCrmTipo(getCrmTipo(), "cuponsVouchersUtilizadosId"));
        if (!StringUtil.nullOrEmpty(idVoucherUsados)) {
            String[] idsVoucherUtilizados = idVoucherUsados.split(",");
            for (String id : idsVoucherUtilizados) {
                try {
                    operacaoBancoPetCamp.atualizarCupomVoucherUtilizado(Integer.parseInt(id));
                } catch (Exception e) {
                    venda.setErro("Erro na confirmação do voucher.");
                }
            }
        }
        return venda.getErro();
    }

    @Override
    public String estornaVenda(CrmVenda venda) {
        String idVoucherUsados = CrmUtil.trataValorDadosComplementares(venda.getContext(), CrmUtil.geraTagCrmTipo(getCrmTipo(), "cuponsVouchersUtilizadosId"));
        if (!StringUtil.nullOrEmpty(idVoucherUsados)) {
            String[] idsVoucherUtilizados = idVoucherUsados.split(",");
            for (String id : idsVoucherUtilizados) {
                try {
                    operacaoBancoPetCamp.apagaCupomVoucherUtilizado(Integer.parseInt(id));
                } catch (Exception e) {
                    venda.setErro("Erro no estorno do voucher.");
                }
            }
        }
        return venda.getErro();
    }
}
