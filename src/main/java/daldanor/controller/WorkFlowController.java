package daldanor.controller;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.ConfigServicoDao;
import daldanor.daos.PdvLocalDao;
import daldanor.dispositivos.DaldanorLeitor;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.Pdv;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.TipoDado;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoPdv;
import daldanor.entidades.servicos.ConfigServicoSeguranca;
import daldanor.entidades.servicos.ConfigServicoWorkFlow;
import daldanor.entidades.servicos.ConfigSuperC;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.crm.CrmTipoOrdemProcessamento;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.plugin.config.ConfigServicoApiBluesoft;
import daldanor.integracao.retag.ConfigServicoRetag;
import daldanor.job.Jobs;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.workflow.AcaoWork;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.pdv.workflow.WorkFlowCRMService;
import daldanor.pdv.workflow.WorkFlowEvento;
import daldanor.pdv.workflow.WorkFlowGson;
import daldanor.pdv.workflow.WorkFlowHttpService;
import daldanor.pdv.workflow.WorkFlowRetagService;
import daldanor.pdv.workflow.WorkFlowSelfLanchonete;
import daldanor.pdv.workflow.WorkFlowSelfService;
import daldanor.pdv.workflow.WorkFlowSelfServiceBasico;
import daldanor.pdv.workflow.WorkFlowSelfServiceEsteira;
import daldanor.pdv.workflow.WorkFlowService;
import daldanor.pdv.workflow.WorkFlowServiceLocal;
import daldanor.pdv.workflow.WorkFlowServiceRemoto;
import daldanor.pdv.workflow.WorkFlowSuperCService;
import daldanor.pdv.workflow.erps.WorkFlowBluesoft;
import daldanor.pdv.workflow.vos.PacoteAcao;
import daldanor.pdv.workflow.vos.PacoteContexto;
import daldanor.pdv.workflow.vos.PacoteDados;
import daldanor.pdv.workflow.vos.PacoteNotificacao;
import daldanor.pdv.workflow.vos.PacoteReposta;
import daldanor.pdv.workflow.vos.PacoteSolicitaDados;
import daldanor.pdv.workflow.vos.PacoteVenda;
import daldanor.pdv.workflow.vos.PacoteVendaFinaliz;
import daldanor.pdv.workflow.vos.PacoteVendaItem;
import daldanor.tela.AcaoBotao;

import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WorkFlowController extends BaseController {
// ---------------------------------------------------------------------------------------------------------------------------
// - VARIAVEIS
// ---------------------------------------------------------------------------------------------------------------------------

    private List<WorkFlowService> services;
    private boolean temRetag;
    private boolean temCRM;
    private boolean temCamera;

// ---------------------------------------------------------------------------------------------------------------------------
// - METODOS PUBLICOS
// ---------------------------------------------------------------------------------------------------------------------------

    public WorkFlowController() {
        workFlowController = this;
        iniciaServicos();
    }

    private void iniciaServicos() {
        services = new ArrayList<>();

        // Runs before the configured services, so the basic self service sits first in the list
        // and a custom WORKFLOW class can replace it later.
        iniciaServicosSelf();
        iniciaConfiguracoesServicos();
    }

    private void iniciaServicosSelf() {
        WorkFlowSelfServiceBasico w = null;

        // Self-checkout with control needs a scale; an attached conveyor selects the conveyor
        // variant. Only one of these basic self services is registered, and it is also handed to
        // PdvDaldanor.
        if (pdvDaldanor.isSelfComControle() && pdvDaldanor.getBalancaSelf() != null) {
            if (pdvDaldanor.getEsteiraSelf() != null) {
                w = new WorkFlowSelfServiceEsteira();
            } else {
                w = new WorkFlowSelfService();
            }
        } else if (pdvDaldanor.isSelfSemControle() || pdvDaldanor.isTerminalPagamento()) {
            w = new WorkFlowSelfServiceBasico();
        } else if (pdvDaldanor.isLanchonete()) {
            w = new WorkFlowSelfLanchonete();
        }

        if (w != null) {
            services.add(w);
            pdvDaldanor.setWorkFlowSelfServiceBasico(w);
        }
    }

    private void iniciaConfiguracoesServicos() {
        Pdv pdv = pdvDaldanor.getPdv();
        int lojaId = pdv.getLoja().getId().intValue();
        ConfigServicoDao dao = Dao.getDao(ConfigServicoDao.class);
        List<ConfigServico> listaConfigServico = dao.list("ativo = 1 order by ordenacao");
        List<TipoServico> listaTipoServico = new ArrayList<>();

        for (ConfigServico configServico : listaConfigServico) {
            TipoServico tipo = configServico.getTipoServico();

            // A service type is instantiated at most once: the first active config of each type
            // wins, in "ordenacao" order. A type only counts as taken once its service was
            // actually created, so a later config of the same type may still succeed.
            if (tipo != null && (tipo.isWorkFlow() || isWorkFlowPlugin(configServico)) && !listaTipoServico.contains(tipo)) {
                // A config with no store id, or store id 0, applies to every store; otherwise it
                // must match this PDV's store.
                boolean adicionar = Utils.ubx(configServico.getLojaId()) == 0 || configServico.getLojaId().intValue() == lojaId;

                // A non-empty list of active PDVs restricts the config further: it is kept only if
                // this PDV's id is in the list.
                if (!configServico.getPdvsAtivos().isEmpty()) {
                    adicionar = false;

                    for (ConfigServicoPdv configServicoPdv : configServico.getPdvsAtivos()) {
                        if (configServicoPdv.getPdvId() == pdv.getId().intValue()) {
                            adicionar = true;
                            break;
                        }
                    }
                }

                if (adicionar) {
                    WorkFlowService svc = criaServico(configServico);

                    if (svc != null) {
                        listaTipoServico.add(tipo);
                        services.add(svc);
                    }
                }
            }
        }

        // Must run after all configured services are added, because it depends on the final list
        // order.
        marcarOrdemProcesamentoWorkFlowCRMService();

        // The GS300 device always gets its workflow appended after the configured ones, when the
        // class can be loaded.
        if (PdvDaldanor.getModeloDispositivo() != null && PdvDaldanor.getModeloDispositivo().equals("GS300")) {
            WorkFlowService w = retornaWorkFlowService("daldanor.pdv.workflow.WorkFlowAlvoniaGS300", "Erro ao criar workflow para GS300");

            if (w != null)
                services.add(w);
        }
    }

    private void marcarOrdemProcesamentoWorkFlowCRMService() {
        if(Utils.nullOrEmpty(services))
            return;

        WorkFlowCRMService primeiro = null;
        WorkFlowCRMService ultimo = null;

        for(WorkFlowService service: services) {
            if(service instanceof  WorkFlowCRMService) {
                if(primeiro == null) {
                    primeiro = (WorkFlowCRMService)service;
                }

                ultimo = (WorkFlowCRMService)service;
            }
        }

        // Sets the processing order on the first and last CRM service in the list. When both have
        // the same CRM type, including the case of a single CRM service, the first is marked as
        // the only one. Otherwise the first and last get their own marks, and any CRM services
        // between them keep their default.
        if(primeiro != null) {
            if(primeiro.getCrmTipo().equals(ultimo.getCrmTipo()))
                primeiro.setCrmTipoOrdemProcessamento(CrmTipoOrdemProcessamento.UNICO_NO_PROCESSAMENTO);
            else {
                primeiro.setCrmTipoOrdemProcessamento(CrmTipoOrdemProcessamento.PRIMEIRO_NO_PROCESSAMENTO);
                ultimo.setCrmTipoOrdemProcessamento(CrmTipoOrdemProcessamento.ULTIMO_NO_PROCESSAMENTO);
            }
        }
    }

    private WorkFlowService retornaWorkFlowService(String className, String msgErro) {
        return retornaWorkFlowService(className, null, null, msgErro);
    }

    /**
     * Loads a service class by name and builds it with its no-argument constructor, or with the
     * constructor taking exactly clazz when clazz is given. Any failure is logged with msgErro and
     * yields null, so the caller skips the service.
     */
    private WorkFlowService retornaWorkFlowService(String className, Class<?> clazz, Object param, String msgErro) {
        try {
            @SuppressWarnings("unchecked")
            Class<WorkFlowService> svc = (Class<WorkFlowService>) Class.forName(className);

            if (clazz == null) {
                Constructor<WorkFlowService> ctor = svc.getConstructor();

                return ctor.newInstance();
            } else {
                Constructor<WorkFlowService> ctor = svc.getConstructor(clazz);

                return ctor.newInstance(param);
            }
        } catch (Exception e) {
            DaldanorLogger.error(msgErro, e);
        }

        return null;
    }

    @SuppressWarnings("unused")
    private void removeServicosCrm() {
        for (WorkFlowService serv : services) {
            if (serv instanceof WorkFlowCRMService) {
                services.remove(serv);
                temCRM = false;
                break;
            }
        }
    }

    /**
     * Compares by identity with the last CRM service in list order. At least one CRM service must
     * be registered.
     */
    public boolean isUltimoCrmProcessado(WorkFlowCRMService ws) {
        List<WorkFlowCRMService> listaWs = getListaWorkFlowCRMService();
        WorkFlowCRMService ultimoWs = listaWs.get(listaWs.size() - 1);

        return ws == ultimoWs;
    }

    public List<WorkFlowCRMService> getListaWorkFlowCRMService() {
        List<WorkFlowCRMService> listaWorkFlowCrm = new ArrayList<>();

        for (WorkFlowService serv : services) {
            if (serv instanceof WorkFlowCRMService) {
                listaWorkFlowCrm.add((WorkFlowCRMService) serv);
            }
        }

        return listaWorkFlowCrm;
    }

    private WorkFlowService criaServico(ConfigServico s) {
        TipoServico tipo = s.getTipoServico();

        switch (tipo) {
            case CRM_CRESCE_VENDAS:
            case CRM_MARKA:
            case CRM_MERCA_FACIL:
            case CRM_PROPZ:
            case CRM_SITEF:
            case CRM_INTELLISYS:
            case CRM_ABERTO:
            case CRM_VORTICE:
            case CRM_RETAIL_THINK:
            case CRM_BNEX:
            case CRM_PET_CAMP:
            case CRM_BEM_ESTAR:
                // Any CRM type turns on the flag, even when creating the service later fails and
                // null is returned.
                if (!temCRM) {
                    temCRM = true;
                }
                ConfigServicoCrm servicoCrm = s.getConfigs();
                String customClasseWorkFlow = servicoCrm.getCustomClasseWorkFlow();

                // A custom class named in the CRM config replaces the standard CRM service and
                // must have a public constructor taking ConfigServicoCrm.
                if(!StringUtil.nullOrEmpty(customClasseWorkFlow)) {
                    return retornaWorkFlowService(customClasseWorkFlow, ConfigServicoCrm.class, servicoCrm, "Erro ao criar workflow customizado interno");
                }
                return new WorkFlowCRMService(servicoCrm);

            case RETAG:
                temRetag = true;
                return new WorkFlowRetagService((ConfigServicoRetag)s.getConfigs());

            case SEG_TOP_SISTEMAS:
                temCamera = true;
                return iniciaTopSistemas(s.getConfigs());

            case SUPER_C:
                return new WorkFlowSuperCService((ConfigSuperC)s.getConfigs());

            case WORKFLOW:
                return criaCustomWorkFlow(s);

            case PLUGIN:
                return iniciaWorkFlowPlugin(s);

            default:
                DaldanorLogger.error("Serviço de WorkFlow não definido: " + tipo.getDescricao());
        }

        return null;
    }

    private WorkFlowService iniciaWorkFlowPlugin(ConfigServico s) {
        if(isWorkFlowPlugin(s))
            return iniciaWorkFlowBluesoft(s);

        return null;
    }

    private boolean isWorkFlowPlugin(ConfigServico s) {
        // Identified by the configuration class name, not by the service type.
        if("daldanor.integracao.plugin.config.ConfigServicoApiBluesoft".equals(s.getClasseConfig()))
            return true;

        return false;
    }

    private WorkFlowService iniciaWorkFlowBluesoft(ConfigServico s) {
        ConfigServicoApiBluesoft cfg = s.getConfigsPlugin(ConfigServicoApiBluesoft.class);

        // The plugin is skipped when none of the three tender lists is filled.
        if(StringUtil.nullOrEmpty(cfg.getFinalizadorasVoucherCredito()) &&
           StringUtil.nullOrEmpty(cfg.getFinalizadorasConvenio()) &&
           StringUtil.nullOrEmpty(cfg.getFinalizadorasControlaLimite()) ) {
            return null;
        }

        return new WorkFlowBluesoft(cfg);
    }

    private WorkFlowService iniciaTopSistemas(ConfigServicoSeguranca config) {
        return retornaWorkFlowService("daldanor.pdv.workflow.WorkFlowTopSistemas", ConfigServicoSeguranca.class, config, "Falha ao iniciar daldanor.pdv.workflow.WorkFlowTopSistemas.");
    }

    /**
     * Throws when no service has the alias; the first match in list order is returned.
     */
    public WorkFlowService buscaServico(String alias) {
        for (WorkFlowService s : services) {

            if (s.getAlias().equals(alias)) {
                return s;
            }
        }

        throw new EnvironmentException("Serviço de WorkFlow não encontrado: " + alias);
    }

    /**
     * Returns true only for a reply without an error. Error messages and actions are passed to the
     * main flow, so this may be called from a background job. A null reply counts as a
     * communication failure.
     */
    private boolean processaResposta(PacoteReposta resp, String servico) {
        if (resp != null) {
            DaldanorLogger.logDebugger(TagPdv.WORKFLOW, () -> "resposta serviço <" + servico + ">: " + WorkFlowGson.getGson().toJson(resp));

            if (resp.isComErro()) {
                if (resp.getErro() != null) {
                    executaNoFluxoPrincipal(() -> msgErro(resp.getErro()));
                }
            } else {
                List<AcaoWork> acoes = resp.getAcoes();

                // Actions run on the main flow, in the order received.
                if (acoes != null && acoes.size() > 0) {
                    executaNoFluxoPrincipal(() -> processaAcoes(acoes, servico));
                }

                return true;
            }

        } else {
            String msg = "Falha na comunicação com o serviço remoto: " + servico;

            DaldanorLogger.warn("WorkFlowController: " + msg);
            executaNoFluxoPrincipal(() -> msgErro(msg));
        }

        return false;
    }

    private void processaAcoes(List<AcaoWork> acoes, String servico) {
        for (AcaoWork acao : acoes) {
            switch (acao.getAcao()) {
                case DEFINE_STATUS:
                    acaoDefineStatus(acao.getDados());
                    break;

                case LIMPA_STATUS:
                    PdvDaldanor.get().setStatusCliente((String) null);
                    break;

                case DEFINE_COOKIE:
                    PdvDaldanor.get().setWorkCookie(acao.getDados());
                    break;

                case LIMPA_COOKIE:
                    PdvDaldanor.get().setWorkCookie(null);
                    break;

                case LIGA_LEITOR:
                    DaldanorLeitor leitor = PdvDaldanor.get().getLeitor();

                    if (leitor != null) {
                        leitor.desbloqueiaLeitor();
                    }
                    break;

                case DESLIGA_LEITOR:
                    leitor = PdvDaldanor.get().getLeitor();

                    if (leitor != null) {
                        leitor.bloqueiaLeitor();
                    }
                    break;

                case LE_LEITOR:
                    acaoLeDados(true, acao.getNumAcao(), acao.getDados(), servico);
                    break;

                case DEFINE_CONTEXTO:
                    acaoDefineContexto(acao.getDados());
                    break;

                case LIMPA_CONTEXTO:
                    acaoLimpaContexto();
                    break;

                case EXIBE_MENSAGEM:
                    mensagem(acao.getDados());
                    break;

                case LE_DADOS:
                    acaoLeDados(false, acao.getNumAcao(), acao.getDados(), servico);
                    break;

                case SOLICITA_DADOS:
                    acaoSolicitaDados(acao.getNumAcao(), WorkFlowGson.getGson().fromJson(acao.getDados(), PacoteSolicitaDados.class), servico);
                    break;
            }
        }
    }

    private void acaoDefineStatus(String dados) {
        if (dados != null && !dados.isEmpty()) {
            // Format is "status[,seconds[,return]]"; for example "AGUARDE,10,OK" gives status
            // AGUARDE, a time of 10 and return OK. A missing time stays 0.
            String[] parts = dados.split("\\,");
            String status = parts[0];
            int statusTempo = 0;
            String statusRetorno = null;

            if (parts.length > 1) {
                statusTempo = Utils.parseInt(parts[1]);

                if (parts.length > 2) {
                    statusRetorno = parts[2];
                }
            }

            PdvDaldanor.get().setStatusCliente(status, statusTempo, statusRetorno);
        }
    }

    /**
     * The action data is read as the wait time; a non-numeric value makes Integer.valueOf throw.
     */
    private void acaoLeDados(boolean leitor, int numAcao, String timeout, String servico) {
        EntradaDado.EntradaParam params = new EntradaDado.EntradaParam(TipoDado.QUALQUER, null);

        if (leitor) {
            params.dispositivos = Arrays.asList(DispositivoEntrada.LEITOR);
        }

        if (!StringUtil.nullOrEmpty(timeout)) {
            params.tempoEspera = Integer.valueOf(timeout);
        }

        EntradaDado.Dado dado = leEntrada(params);

        // The typed value, or a cancellation, is sent back only to the service that asked, tagged
        // with the action number.
        if (!dado.isEsc()) {
            notificaEvento(TipoEventoWorkFlow.ENVIO_DADOS_SOLICITADO, dado.asString(), numAcao, servico);
        } else {
            notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_DADOS_SOLICITADO, null, numAcao, servico);
        }
    }

    private void acaoSolicitaDados(int numAcao, PacoteSolicitaDados params, String servico) {
        EntradaDado.Dado dado = solicitaDado(params.getMensagem(), params.getTipoDado(), params.getDispositivosPermitidos(), params.getValorPadrao(),
                params.getTempoEspera());

        if (!dado.isEsc()) {
            notificaEvento(TipoEventoWorkFlow.ENVIO_DADOS_SOLICITADO, dado.asString(), numAcao, servico);
        } else {
            notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_DADOS_SOLICITADO, null, numAcao, servico);
        }
    }

    private void acaoDefineContexto(String json) {
        // A null or empty context clears it instead of parsing.
        if (json != null && !json.isEmpty()) {
            PacoteContexto pct = WorkFlowGson.getGson().fromJson(json, PacoteContexto.class);
            PdvLocal pl = PdvDaldanor.get().getPdvLocal();

            if (!StringUtil.nullOrEmpty(pct.getCpfCnpjCliente())) {
                pl.setCtxCpfCnpjCliente(pct.getCpfCnpjCliente());
            } else {
                pl.setCtxCpfCnpjCliente(null);
            }

            if (!StringUtil.nullOrEmpty(pct.getRgCliente())) {
                String rg = pct.getRgCliente();
                // The RG is cut to its first 15 characters, so "1234567890123456" is stored as
                // "123456789012345".
                rg = rg.length() > 15 ? rg.substring(0, 15) : rg;

                pl.setCtxRgCliente(rg);
            } else {
                pl.setCtxRgCliente(null);
            }

            pl.setCtxNomeCliente(pct.getNomeCliente());

            // A birth date that fails to parse is stored as null rather than rejecting the whole
            // context.
            if (!StringUtil.nullOrEmpty(pct.getDataNascimentoCliente())) {
                try {
                    pl.setCtxDataNascimentoCliente(DateUtils.parseDate(pct.getDataNascimentoCliente()));
                } catch (ParseException e) {
                    pl.setCtxDataNascimentoCliente(null);
                }
            } else {
                pl.setCtxDataNascimentoCliente(null);
            }

            // Missing flags fall back to the same defaults used by acaoLimpaContexto: consult the
            // CRM, print the receipt, and CPF/CNPJ on invoice 0.
            if (pct.getConsultaCRM() != null) {
                pl.setCtxConsultaCRM(pct.getConsultaCRM());
            } else {
                pl.setCtxConsultaCRM(true);
            }

            if (pct.getImprimeCupom() != null) {
                pl.setCtxImprimeCupom(pct.getImprimeCupom());
            } else {
                pl.setCtxImprimeCupom(true);
            }

            if (pct.getUtilizaCpfCnpjNota() != null) {
                pl.setCtxUtilizaCpfCnpjNota(pct.getUtilizaCpfCnpjNota());
            } else {
                pl.setCtxUtilizaCpfCnpjNota(0);
            }

            PdvLocalDao dao = Dao.getDaoMov(PdvLocalDao.class);

            dao.update(pl);
            tela.atualizaCompsContexto();
        } else {
            acaoLimpaContexto();
        }
    }

    private void acaoLimpaContexto() {
        PdvLocal pl = PdvDaldanor.get().getPdvLocal();

        pl.setCtxCpfCnpjCliente(null);
        pl.setCtxRgCliente(null);
        pl.setCtxNomeCliente(null);
        pl.setCtxDataNascimentoCliente(null);
        pl.setCtxConsultaCRM(true);
        pl.setCtxImprimeCupom(true);
        pl.setCtxUtilizaCpfCnpjNota(0);

        PdvLocalDao dao = Dao.getDaoMov(PdvLocalDao.class);

        dao.update(pl);
        tela.atualizaCompsContexto();
    }

    public void executaAcaoRemota(final AcaoBotao ab, boolean sync) {
        // The button action must be exactly "alias.action"; for example "crm.saldo" calls action
        // "saldo" on the service with alias "crm". More or fewer dots throw.
        String[] parts = ab.getAcao().split("\\.");

        if (parts.length != 2) {
            throw new EnvironmentException(
                    "Ação remota para Serviço de WorkFlow deve estar no formato servico.acao" + ",verifique o leiaute de tela, ação passada: "
                            + ab.getAcao());
        }

        final WorkFlowService svc = buscaServico(parts[0]);
        String ac = parts[1];

        // The button keeps only the action name from here on, so the service receives it without
        // the alias.
        ab.setAcao(ac);

        if (sync) {
            doExecutaAcaoRemota(svc, ab);
        } else {
            // When not synchronous, the call runs on a job and its outcome is not seen by the
            // caller.
            Jobs.run(() -> doExecutaAcaoRemota(svc, ab));
        }
    }

    private void doExecutaAcaoRemota(WorkFlowService svc, AcaoBotao ab) {
        if (svc instanceof WorkFlowServiceRemoto) {
            WorkFlowServiceRemoto svr = (WorkFlowServiceRemoto) svc;
            PacoteAcao pct = new PacoteAcao();

            pct.setCodigoLoja(pdvDaldanor.getCodigoLoja());
            pct.setCodigoPdv(pdvDaldanor.getPdv().getCodigo());
            pct.setAcao(ab.getAcao());
            pct.setCookie(PdvDaldanor.get().getPdvLocal().getWorkCookie());

            PacoteReposta resp = svr.executaAcaoRemota(pct);
            processaResposta(resp, svr.getAlias());
        } else {
            // Every service that is not remote is treated as local.
            WorkFlowServiceLocal svl = (WorkFlowServiceLocal) svc;

            svl.executaAcaoLocal(ab);
        }
    }

    private boolean notificaEvento(TipoEventoWorkFlow evento, Object valorInformado, Integer numAcao, String servico) {
        DaldanorLogger.logDebugger(TagPdv.WORKFLOW, "notificaEvento...");

        for (WorkFlowService svc : services) {
            // When a service alias is given (answers to LE_DADOS or SOLICITA_DADOS actions), only
            // that service is notified; a null alias broadcasts to every registered service in
            // list order.
            if (servico != null && !servico.equals(svc.getAlias())) {
                continue;
            }

            // Only the first registration matching the event is used per service: every branch
            // below breaks or returns after handling it.
            for (WorkFlowEvento ev : svc.getEventosRegistrados()) {
                if (ev.getTipoEventoWorkFlow() == evento) {
                    if (svc instanceof WorkFlowServiceRemoto) {
                        WorkFlowServiceRemoto svr = (WorkFlowServiceRemoto) svc;

                        PacoteNotificacao pct = new PacoteNotificacao();

                        pct.setCodigoLoja(pdvDaldanor.getCodigoLoja());
                        pct.setCodigoPdv(pdvDaldanor.getPdv().getCodigo());
                        pct.setEvento(evento);
                        pct.setCookie(PdvDaldanor.get().getPdvLocal().getWorkCookie());
                        pct.setNumAcao(numAcao);

                        // Answers to a data request carry only the typed value; other events get
                        // the sale snapshot the event asked for, which may be null.
                        if (evento == TipoEventoWorkFlow.ENVIO_DADOS_SOLICITADO) {
                            PacoteDados pd = new PacoteDados();

                            pd.setValorInformado(valorInformado != null ? valorInformado.toString() : null);
                            pct.setDados(pd);
                        } else {
                            pct.setDados(resolveDados(svc, ev, valorInformado));
                        }

                        // A synchronous handler stops the loop for this service once it accepts,
                        // and returns false to the caller when the remote reply fails, so later
                        // services are not notified of an event the PDV should abort.
                        if (ev.isSincrono()) {
                            PacoteReposta resp = svr.notificaEventoRemoto(pct);

                            if (!processaResposta(resp, svr.getAlias())) {
                                return false;
                            } else {
                                break;
                            }
                        } else {
                            // Asynchronous notifications run on a job and their result is ignored
                            // by this loop, so they can never veto the event.
                            Jobs.run(() -> {
                                PacoteReposta resp = svr.notificaEventoRemoto(pct);
                                processaResposta(resp, svr.getAlias());
                            });

                            break;
                        }
                    } else {
                        WorkFlowServiceLocal svl = (WorkFlowServiceLocal) svc;

                        if (ev.isSincrono()) {
                            if (!svl.notificaEventoLocal(evento, valorInformado)) {
                                return false;
                            } else {
                                break;
                            }
                        } else {
                            Jobs.run(() -> svl.notificaEventoLocal(evento, valorInformado));

                            break;
                        }
                    }
                }
            }
        }

        return true;
    }

    private PacoteDados resolveDados(WorkFlowService svc, WorkFlowEvento ev, Object valorInformado) {
        PacoteDados pct = new PacoteDados();
        boolean tem = false;

        // Sale data is added only while a sale is open. "venda_completa" includes items and
        // tenders and takes precedence over "venda".
        if (carrinhoController.vendaAtual != null) {
            if (ev.pedeDado("venda_completa")) {
                tem = true;
                adicionaVenda(pct);
                adicionaVendaItens(pct);
                adicionaVendaFinalizadoras(pct);
            } else if (ev.pedeDado("venda")) {
                tem = true;
                adicionaVenda(pct);
            }
        }

        switch (ev.getTipoEventoWorkFlow()) {
            case REGISTRO_FINALIZADORA_ANTES:
                if (ev.pedeDado("finalizadora")) {
                    tem = true;

                    // For this event the value passed in is the tender being registered.
                    FinalizadoraValor fv = (FinalizadoraValor) valorInformado;

                    pct.setFinalizadora(toPacoteVendaFinaliz(fv));
                }
                break;

            default:
                break;
        }

        // Null means the event asked for no data the PDV could supply.
        if (tem)
            return pct;
        else
            return null;
    }

    private void adicionaVenda(PacoteDados pacoteDados) {
        PacoteVenda vd = new PacoteVenda();

        pacoteDados.setVenda(vd);

        Venda va = carrinhoController.vendaAtual;

        vd.setCodigoLoja(va.getPdv().getLoja().getCodigo());
        vd.setCodigoPdv(va.getPdv().getCodigo());
        vd.setDataHora(DateUtils.dateTimeCompleteToStr(va.getDataHora()));
        vd.setNumDoc(va.getCoo());
        vd.setNumNF(va.getnNF());
        vd.setCodigoCliente(va.getCpfCnpjCliente());
        vd.setCodigoOperador(va.getOperador().getCodigo());
    }

    private void adicionaVendaItens(PacoteDados pacoteDados) {
        PacoteVenda vd = pacoteDados.getVenda();
        Venda va = carrinhoController.vendaAtual;
        List<PacoteVendaItem> itens = new ArrayList<>();

        vd.setItens(itens);

        // Positions are 1-based and follow the sale's item order.
        int pos = 1;

        for (VendaItem vi : va.getItens()) {
            PacoteVendaItem pi = new PacoteVendaItem();

            itens.add(pi);
            pi.setPosicao(pos++);
            pi.setCodigo(vi.getCodigoInformado());
            pi.setQuantidade(vi.getQtde());
            pi.setValorUnitario(vi.getValorUnitario());
            pi.setValorTotal(vi.getValorLiquido());
            pi.setValorDescontos(vi.getTotaisDescontos());
            pi.setValorAcrescimos(vi.getTotaisAcrescimos());
        }
    }

    private PacoteVendaFinaliz toPacoteVendaFinaliz(FinalizadoraValor fv) {
        PacoteVendaFinaliz pf = new PacoteVendaFinaliz();

        pf.setCodigo(fv.getFinalizadora().getCodigo());
        pf.setValor(fv.getValorLiquido());
        pf.setValorDescontos(fv.getDesconto());
        pf.setValorJuros(fv.getJuro());

        FinalizadoraValorDoc doc = fv.getFinalizadoraDocValor(FinalizadoraDocTipo.PARCELAS);

        // An empty or missing installments document counts as one installment; a non-numeric value
        // throws.
        if (doc != null && !doc.getValor().isEmpty()) {
            pf.setQtdeParcelas(Integer.valueOf(doc.getValor()));
        } else {
            pf.setQtdeParcelas(1);
        }

        return pf;
    }

    private void adicionaVendaFinalizadoras(PacoteDados pacoteDados) {
        PacoteVenda vd = pacoteDados.getVenda();
        Venda va = carrinhoController.vendaAtual;
        List<PacoteVendaFinaliz> finalizadoras = new ArrayList<>();

        vd.setFinalizadoras(finalizadoras);

        int pos = 1;

        for (FinalizadoraValor fv : va.getFinalizadoras()) {
            PacoteVendaFinaliz pf = toPacoteVendaFinaliz(fv);

            finalizadoras.add(pf);
            pf.setPosicao(pos++);
        }
    }

    private WorkFlowService criaCustomWorkFlow(ConfigServico cfs) {
        ConfigServicoWorkFlow cfg = cfs.getConfigs();

        try {
            // With no Java class, the configuration is served over HTTP. Otherwise the class must
            // have a public constructor taking ConfigServico.
            if (StringUtil.nullOrEmpty(cfg.getClasseJava())) {
                return new WorkFlowHttpService(cfg, pdvDaldanor.getCodigoLoja(), pdvDaldanor.getPdv().getCodigo());
            } else {
                WorkFlowService w = retornaWorkFlowService(cfg.getClasseJava(), ConfigServico.class, cfs, "Falha ao criar WorkFlow: " + cfg.getDescricao());

                if(w == null)
                    return null;

                // O workflow customizado substitui o self service basico ja registrado
                if (w instanceof WorkFlowSelfServiceBasico) {
                    for (int i = 0; i < services.size(); i++) {
                        WorkFlowService s = services.get(i);

                        if (s instanceof WorkFlowSelfServiceBasico) {
                            services.remove(i);
                            pdvDaldanor.setWorkFlowSelfServiceBasico((WorkFlowSelfServiceBasico) w);

                            break;
                        }
                    }
                }

                return w;
            }
        } catch (Exception e) {
            DaldanorLogger.error("Falha ao criar WorkFlow: " + cfg.getDescricao(), e);
        }

        return null;
    }

    @Override
    public boolean notificaEvento(TipoEventoWorkFlow evento) {
        return notificaEvento(evento, null, null, null);
    }

    @Override
    public boolean notificaEvento(TipoEventoWorkFlow evento, Object valorInformado) {
        return notificaEvento(evento, valorInformado, null, null);
    }

// ---------------------------------------------------------------------------------------------------------------------------
// - GETTERS / SETTERS
// ---------------------------------------------------------------------------------------------------------------------------


    public boolean isTemRetag() {
        return temRetag;
    }

    public boolean isTemCRM() {
        return temCRM;
    }

    public boolean isTemCamera() {
        return temCamera;
    }
}
