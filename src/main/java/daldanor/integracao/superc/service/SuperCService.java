/*
 * Client for the remote Super C customer service used by the point of sale. It builds all endpoint
 * URLs once from configuration into a singleton, fetches an access token before each customer
 * lookup or register/update, and sends JSON through ConexaoSuperC. After a successful register or
 * update it runs an operator-driven SMS token flow: send a code, ask for the integer, confirm it,
 * with retry, resend and abort paths. The token field is shared state: getAutorization overwrites
 * it, and montaCabecalho reads it for every later request in the same operation.
 */
package daldanor.integracao.superc.service;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.controller.BaseController;
import daldanor.entidades.servicos.ConfigSuperC;
import daldanor.integracao.superc.ConexaoSuperC;
import daldanor.integracao.superc.SuperCResponse;
import daldanor.integracao.superc.entidade.Cliente;
import daldanor.integracao.superc.entidade.ClienteRetornoConsulta;
import daldanor.integracao.superc.entidade.ClienteRetornoRegistro;
import daldanor.integracao.superc.entidade.ConfirmaToken;
import daldanor.integracao.superc.entidade.SolicitaToken;
import daldanor.integracao.superc.entidade.Telefone;
import daldanor.integracao.superc.entidade.Token;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.Tela;

import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static daldanor.common.utils.StringUtil.nullOrEmpty;

public class SuperCService {
    private String urlConsulta;
    private String urlCadastraAtualiza;
    private String urlToken;
    private String urlEnvioCodigo;
    private String urlConfirmaCodigo;
    private String chaveAcesso;
    private String chaveToken;
    private String username;
    private String password;
    /**
     * Replaced by getAutorization at the start of each lookup or register/update, then reused by
     * the send-code and confirm-code requests of that same operation.
     */
    private Token token;
    private String empresaConsulta;

    private BaseController controller;

    /**
     * Set only by get; getInstance returns null until get has run once.
     */
    private static SuperCService instance;
    /**
     * Configuration is read only on the first call; later calls return the same instance and
     * ignore their argument. The host name is required, because trim is called on it directly,
     * while the other optional settings become null when absent.
     */
    public static SuperCService get(ConfigSuperC configs) {
        if(instance == null) {
            instance               = new SuperCService();
            instance.urlCadastraAtualiza = configs.getHostName().trim() + "/cadastro/register/cliente";
            instance.urlConsulta   = configs.getHostName().trim() + "/consulta/cliente/loja/";
            instance.urlEnvioCodigo = configs.getHostName().trim() + "/cadastro/clientebasico/enviarcodigo";
            instance.urlConfirmaCodigo = configs.getHostName() + "/cadastro/clientebasico";
            instance.chaveAcesso   = configs.getChaveAPI() == null ? null : configs.getChaveAPI().trim();
            instance.chaveToken    = configs.getChaveToken() == null ? null : configs.getChaveToken().trim();
            // When no token host is configured, urlToken stays null and the token request in
            // getAutorization receives a null URL.
            instance.urlToken      = configs.getHostNameToken() == null ? null : configs.getHostNameToken().trim() + "/auth/realms/rihappy/protocol/openid-connect/token";
            instance.username      = configs.getUserName() == null ? null : configs.getUserName().trim();
            instance.password      = configs.getPassword() == null ? null : configs.getPassword().trim();
            instance.empresaConsulta = configs.getEmpresaConsulta() == null ? null : configs.getEmpresaConsulta().trim();
            // The workflow controller is captured once and used for every operator dialog in the
            // token flow.
            instance.controller    = PdvDaldanor.get().getWorkFlowController();
        }

        return instance;
    }

    public static SuperCService getInstance(){
        return instance;
    }

    /**
     * Built from the host plus a fixed path, urlConsulta is non-empty for any instance made by
     * get, so this returns false only for an instance not built there.
     */
    public boolean isConfigurado() {
        return !nullOrEmpty(urlConsulta);
    }

    /**
     * Returns null when no lookup URL is set; otherwise a result holding either the customer or a
     * message. getAutorization and montaCabecalho may throw UserException before any lookup is
     * sent.
     */
    public ClienteRetornoConsulta consultaCliente(String cpfCnpj) {
        ClienteRetornoConsulta consulta = new ClienteRetornoConsulta();
        if(urlConsulta == null) {
            DaldanorLogger.logDebugger(TagPdv.SUPER_C,  "Não foi possível efetuar a consulta, url não está preenchida");
            return null;
        }

        getAutorization();
        String empresa = empresaConsulta;
        try {
            if(!nullOrEmpty(empresaConsulta)) {
                empresa = URLEncoder.encode(empresaConsulta, "UTF-8");
            }
        } catch (UnsupportedEncodingException e1) {
            // UTF-8 is always supported in Java, so in practice the encoded value is used.
            e1.printStackTrace();
        }
        // urlConsulta ends with a slash, so the document becomes a path segment: "123" with
        // empresa "A B" passes "123?empresa=A+B".
        String retorno = ConexaoSuperC.get().executaRequisicao(urlConsulta, montaCabecalho(), ConexaoSuperC.TipoRequisicao.CONSULTA, cpfCnpj + ( nullOrEmpty(empresa) ? "" : "?empresa=" +empresa));
        if(retorno != null) {
            ClienteRetornoRegistro retornoDecode = DaldanorGson.getGson().fromJson(retorno, ClienteRetornoRegistro.class);
            // Codes up to 200 count as success; the customer can be null, which leaves a result
            // with neither customer nor message. loadEnums runs before the customer is handed
            // back.
            if(retornoDecode.getCodigoRetorno() <= 200) {
                Cliente cliente = retornoDecode.getCliente();
                if(cliente != null) {
                    cliente.loadEnums();
                }
                consulta.setCliente(cliente);
            }else {
                if(!nullOrEmpty(retornoDecode.getMensagem())){
                    DaldanorLogger.error("Message super c "+retornoDecode.getMensagem());
                }
                consulta.setMessage(retornoDecode.getMensagem());
            }
        }else {
            consulta.setMessage("Super C sem retorno, verifique a URL de configuração");
        }

        return consulta;
    }

    /**
     * Registers the customer, including the SMS token confirmation.
     */
    public ClienteRetornoRegistro cadastraCliente(Cliente cliente) {
        return cadastraAtualizaCliente(cliente, ConexaoSuperC.TipoRequisicao.CADASTRA);
    }

    /**
     * Returns null when no register URL is set. The errors array on the returned result tells
     * callers the outcome: the confirm step clears it on success, and cancellations append the
     * last message to it.
     */
    private ClienteRetornoRegistro cadastraAtualizaCliente(Cliente cliente, ConexaoSuperC.TipoRequisicao tipoRequisicao) {
        if(urlCadastraAtualiza == null) {
            DaldanorLogger.logDebugger(TagPdv.SUPER_C,  "Não foi possível efetuar o cadastro, url não está preenchida");
            return null;
        }

        ClienteRetornoRegistro clienteRetorno = new ClienteRetornoRegistro();
        String clienteCadastro = DaldanorGson.getGson().toJson(cliente);
        getAutorization();
        String retorno = ConexaoSuperC.get().executaRequisicao(urlCadastraAtualiza, montaCabecalho(), tipoRequisicao, clienteCadastro);
        String msgErro = null;
        // A response containing this marker text is handled as a connection timeout, and nothing
        // is decoded.
        if(!retorno.contains("timout")) {
            try {
                clienteRetorno = DaldanorGson.getGson().fromJson(retorno, ClienteRetornoRegistro.class);
                // With an error code the decoded result is returned as is, errors included, and no
                // token is requested.
                if (clienteRetorno.getCodigoRetorno() > 200) {
                    DaldanorLogger.logDebugger(TagPdv.SUPER_C, "Super C Service = erro no cadastro de cliente "
                            + Arrays.toString(clienteRetorno.getErros()));
                } else {

                    //Preenche a entidade SolicitaToken
                    SolicitaToken solicitaToken = new SolicitaToken();
                    solicitaToken.setCpf(cliente.getDocumento());
                    solicitaToken.setCodigoLoja(String.valueOf(PdvDaldanor.get().getCodigoLoja()));
                    if (cliente.getTelefornes().size() != 0) {
                        // With several phones each one overwrites the number, so the last wins;
                        // ddd 11 and number 987654321 give "5511987654321".
                        for (Telefone tel : cliente.getTelefornes()) {
                            solicitaToken.setCelular("55" + tel.getDdd() + tel.getNumero());
                        }

                        boolean reenviaCodigo = false;
                        int erroEnvioToken = 2;
                        // Outer loop: one pass sends the code and collects the token. It repeats
                        // only when the operator picks "Reenviar Código" in the confirmation
                        // dialog.
                        while (true) {
                            msgErro = null;
                            reenviaCodigo = false;
                            try {
                                Tela.get().mostraMensagemProcessando("Aguarde, enviando o token para o cliente...");
                                getInstance().enviaCodigoCliente(solicitaToken);
                                erroEnvioToken = 1;
                            } catch (Exception e) {
                                e.printStackTrace();
                                msgErro = e.getMessage();
                                DaldanorLogger.error("Retorno Super C envio de token = " + retorno, e);
                                // The dialog result 1 is the "Repetir" button, which sends again;
                                // any other value falls through to the cancel branch below.
                                erroEnvioToken =
                                        controller.confirma("Problema ao enviar o token\n" + msgErro,
                                                "Repetir", "Cancelar");

                                //Se o cliente clicou em repetir
                                if (erroEnvioToken == 1) {
                                    continue;
                                }
                            }

                            //Cliente clicou em cancelar
                            if (erroEnvioToken != 1) {
                                // Grows the errors array by one slot for the send failure, so
                                // ["a"] becomes ["a", msg], then returns at once without asking
                                // for a token.
                                String[] erros;
                                if (clienteRetorno.getErros() != null) {
                                    erros = Arrays.copyOf(clienteRetorno.getErros(), clienteRetorno.getErros().length + 1);
                                } else {
                                    erros = new String[1];
                                }
                                erros[erros.length - 1] = msgErro;
                                clienteRetorno.setErros(erros);
                                clienteRetorno.setMensagem("Cancelado o envio do token");
                                DaldanorLogger.logDebugger(TagPdv.SUPER_C, clienteRetorno.getMensagem());
                                return clienteRetorno;
                            }

                            Integer token = null;
                            // Inner loop: asks until a token is confirmed or the operator chooses
                            // resend, abort, or proceeding without registration. A continue
                            // re-prompts because token is null again at that point.
                            while (token == null) {
                                msgErro = null;
                                // A null here means no number was entered, which leads to the
                                // "Seguir sem cadastro?" question below.
                                token = controller.solicitaInteiro("Informe o token enviado por sms");
                                if (token != null) {
                                    try {
                                        ConfirmaToken confirma = new ConfirmaToken();
                                        confirma.setCodigoLoja(PdvDaldanor.get().getCodigoLoja());
                                        confirma.setCpf(cliente.getDocumento());
                                        confirma.setNome(cliente.getNome());
                                        confirma.setSobreNome(cliente.getSobrenome());

                                        // As with the send request, the last phone's DDD and
                                        // number are used.
                                        for (Telefone tel : cliente.getTelefornes()) {
                                            confirma.setDdd(tel.getDdd());
                                            confirma.setCelular(tel.getNumero());
                                        }
                                        confirma.setToken(String.valueOf(token));
                                        Tela.get().mostraMensagemProcessando("Aguarde, confirmando o token...");
                                        getInstance().informaCodigo(confirma);
                                        reenviaCodigo = false;
                                        //Registro ok
                                        clienteRetorno.setErros(null);
                                    } catch (Exception e) {
                                        token = null;
                                        msgErro = e.getMessage();
                                        DaldanorLogger.error("Retorno Super C confirmação de token = " + retorno, e);

                                        // Three-way choice: 1 resends the code, 3 aborts, and any
                                        // other value asks for the token again.
                                        int validacao =
                                                controller.confirma("Erro confirmação token:\n" + msgErro,
                                                        "Reenviar Código", "Repetir", "Abortar");

                                        if (validacao == 1) {
                                            // The failure is recorded, but a later successful
                                            // confirmation clears the errors again.
                                            reenviaCodigo = true;
                                            String[] erros;
                                            if (clienteRetorno.getErros() != null) {
                                                erros = Arrays.copyOf(clienteRetorno.getErros(), clienteRetorno.getErros().length + 1);
                                            } else {
                                                erros = new String[1];
                                            }
                                            erros[erros.length - 1] = msgErro;
                                            clienteRetorno.setErros(erros);
                                        } else if (validacao != 3) {
                                            continue;
                                        } else {
                                            // Aborting leaves the errors as registration returned
                                            // them, so the result may still look error-free to
                                            // atualizaCliente.
                                            clienteRetorno.setMensagem("Cancelado a confirmação do token");
                                            DaldanorLogger.logDebugger(TagPdv.SUPER_C, clienteRetorno.getMensagem());
                                        }
                                    }
                                } else if (!controller.confirma("Seguir sem cadastro?")) {
                                    continue;
                                } else {
                                    clienteRetorno.setMensagem("Cancelado a confirmação do token");
                                    DaldanorLogger.logDebugger(TagPdv.SUPER_C, clienteRetorno.getMensagem());
                                }
                                // Reached after success, resend, abort or proceeding without
                                // registration; only the resend case goes round the outer loop
                                // again.
                                break;
                            }

                            if (!reenviaCodigo) {
                                break;
                            }
                        }
                    } else {
                        clienteRetorno.setMensagem("Erro de validação: Celular não informado");
                    }
                }
            } catch (JsonSyntaxException e) {
                // A response that cannot be decoded keeps the initially empty result and only sets
                // a message.
                clienteRetorno.setMensagem("Houve uma falha ao receber retorno do Super C, situação gravada em log");
                DaldanorLogger.error("Retorno Super C = " + retorno, e);
            }
        }else{
            clienteRetorno.setMensagem("Tempo excedido em fazer conexão com super C");
        }
        return clienteRetorno;
    }

    /**
     * Uses the same flow as registration, including the SMS token step. Remaining errors become a
     * UserException whose text is the joined array, such as "[x, y]".
     */
    public void atualizaCliente(Cliente cliente) {
        if(urlCadastraAtualiza == null) {
            DaldanorLogger.logDebugger(TagPdv.SUPER_C,  "Não foi possível efetuar a atualização, url não está preenchida");
            return;
        }
        ClienteRetornoRegistro retorno = cadastraAtualizaCliente(cliente, ConexaoSuperC.TipoRequisicao.ATUALIZA);
        if(retorno.getErros() != null) {
            throw new UserException(Arrays.toString(retorno.getErros()));
        }
    }

    /**
     * The store code goes into the query string and the payload is the JSON request. A code above
     * 200 throws UserException, which the caller's retry dialog shows. A null decode is treated as
     * success.
     */
    private void enviaCodigoCliente(SolicitaToken solicitaToken) {
        if(solicitaToken == null) {
            throw new ApplicationException("Não informado os dados para solicitação do token");
        }

        String codigoLoja = String.valueOf(solicitaToken.getCodigoLoja());
        String retorno = ConexaoSuperC.get().executaRequisicao(urlEnvioCodigo + "?loja=" +codigoLoja,
                montaCabecalho(),
                ConexaoSuperC.TipoRequisicao.CADASTRA,
                DaldanorGson.getGson().toJson(solicitaToken));

        SuperCResponse retornoDecode = DaldanorGson.getGson().fromJson(retorno, SuperCResponse.class);
        if(retornoDecode != null && retornoDecode.getCodigoRetorno() > 200) {
            throw new UserException(Arrays.toString(retornoDecode.getErros()));
        }
    }

    /**
     * Posts the typed token for confirmation. A code above 200 throws UserException built from the
     * errors, or from the message when the errors are null.
     */
    private void informaCodigo(ConfirmaToken confirma){
        String retorno = ConexaoSuperC.get().executaRequisicao(urlConfirmaCodigo + "?loja=" + confirma.getCodigoLoja(),
                montaCabecalho(),
                ConexaoSuperC.TipoRequisicao.CADASTRA,
                DaldanorGson.getGson().toJson(confirma));
        SuperCResponse retornoDecode = DaldanorGson.getGson().fromJson(retorno, SuperCResponse.class);
        if(retornoDecode != null && retornoDecode.getCodigoRetorno() > 200) {
            throw new UserException(retornoDecode.getErros() == null ? retornoDecode.getMensagem() : Arrays.toString(retornoDecode.getErros()));
        }
    }

    /**
     * Each header is a "name|value" string. It throws unless getAutorization has stored a token
     * with a value, so it must run after it. Type "Bearer" and token "abc" produce
     * "authorization|Bearer abc".
     */
    private List<String> montaCabecalho() {
        if(token == null || StringUtil.nullOrEmpty(token.getToken())) {
            DaldanorLogger.error("Não foi executado ou apresentou erro na captura do token");
            throw new UserException("Problema ao montar o cabeçalho da consulta!");
        }
        List<String> retorno = new ArrayList<>();
        retorno.add("Content-Type|application/json");
        retorno.add("authority|servico-qa.example");
        retorno.add("accept|application/json, text/plain, */*");
        retorno.add("accept-language|pt-BR,pt;q=0.9");

        retorno.add("apikey|"+chaveAcesso);
        retorno.add("authorization|"+token.getTipoToken() + " " + token.getToken());
        return retorno;
    }

    /**
     * Requests a token with a form-encoded password grant and stores the decoded response in
     * token. A response that decodes to null or lacks a token value makes the next montaCabecalho
     * call throw.
     */
    private void getAutorization() {
        List<String> cabecalho = new ArrayList<>();
        cabecalho.add("Content-Type|application/x-www-form-urlencoded");

        // When the check fails, the message lists each of the secret key, user and password that
        // is empty, one per line.
        if(nullOrEmpty(username, password, chaveToken)) {
            throw new UserException("Não é possível executar as rotinas\n"
                    + (nullOrEmpty(chaveToken) ? "Chave token não configurada\n" : "")
                    + (nullOrEmpty(username) ? "Usuário da loja não configurado\n" : "")
                    + (nullOrEmpty(password) ? "Senha da loja não configurada" : ""));
        }
        String parametros = "client_secret=" + chaveToken + "&audience=superc&client_id=superc&grant_type=password&username="+username+"&password="+password;

        String tokenDecode = ConexaoSuperC.get().executaRequisicao(urlToken, cabecalho,
                ConexaoSuperC.TipoRequisicao.CADASTRA, parametros);

        token =  DaldanorGson.getGson().fromJson(tokenDecode, Token.class);
    }
}
