/*
 * Hooks a loyalty-club check into sale opening and CRM client identification on mobile PDVs. It
 * gets a CPF/CNPJ, either reused from the sale context or asked for, queries SuperCService, and
 * either greets the client it finds or switches to a registration panel. That panel's save and
 * cancel actions arrive through doAcaoLocal. Saving decodes the panel's JSON into a Cliente,
 * registers it remotely and reports any errors. PdvLocal carries the CPF/CNPJ and e-mail between
 * these steps.
 */
package daldanor.pdv.workflow;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.StringUtil;
import daldanor.controller.TipoStatusCliente;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.entidades.TipoDado;
import daldanor.entidades.servicos.ConfigSuperC;
import daldanor.integracao.superc.entidade.Cliente;
import daldanor.integracao.superc.entidade.ClienteRetornoConsulta;
import daldanor.integracao.superc.entidade.ClienteRetornoRegistro;
import daldanor.integracao.superc.entidade.Email;
import daldanor.integracao.superc.entidade.Telefone;
import daldanor.integracao.superc.service.SuperCService;
import daldanor.tela.AcaoBotao;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.Tela;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class WorkFlowSuperCService extends WorkFlowServiceLocal {

	/**
	 * Prompt text used both when asking for the CPF/CNPJ and as the title of the greeting for a
	 * found client; the constructor falls back to a default when the config leaves it null or
	 * empty.
	 */
	private String mensagem;

	/**
	 * Gson fills this from the registration panel's JSON parameter, so field names must match the
	 * JSON keys; every value arrives as a string and is converted in decodeCliente.
	 */
	class ClienteDadosVO {

		String nome;
		String sobrenome;
		String email;
		String dataNascimento;
		String telefone;

	}

	public WorkFlowSuperCService( final ConfigSuperC configs ) {
		super();
		// SuperCService.get receives the configs here; every later call in this class goes through
		// SuperCService.getInstance().
		SuperCService.get( configs );

		this.mensagem = configs.getMensagem();
		if ( StringUtil.nullOrEmpty( this.mensagem ) ) {
			this.mensagem = "Clube de fidelidade?";
		}
	}

	@Override
	public String getAlias() {
		return "super_c";
	}

	@Override
	protected List< WorkFlowEvento > controle() {
		// Subscribes to the two events that doNotificaEventoLocal handles.
		List< WorkFlowEvento > ret = new ArrayList<>();

		WorkFlowEvento ev = new WorkFlowEvento( TipoEventoWorkFlow.ABERTURA_VENDA_ANTES, null, true );
		ret.add( ev );

		ev = new WorkFlowEvento( TipoEventoWorkFlow.IDENTIFICA_CLIENTE_CRM_ANTES, null, true );
		ret.add( ev );

		return ret;
	}

	@Override
	protected void doAcaoLocal( final AcaoBotao ab ) {
		String acao = ab.getAcao();

		DaldanorLogger.logDebugger(TagPdv.SUPER_C, "Início ação local: " + acao);
		switch( acao ) {
		// Only these two action names are handled; any other action just produces the two debug
		// logs.
		case "salva_cadastro_cliente":
			cadastraCliente( ab.getParametro() );
			break;
		case "cancela_cadastro_cliente":
			cancelaCadastroCliente();
			break;
		}
		DaldanorLogger.logDebugger(TagPdv.SUPER_C, "Fim ação local: " + acao);
	}

	private void cadastraCliente( final Object object ) {
		DaldanorLogger.logDebugger(TagPdv.SUPER_C, "Início cadastro do cliente");
		// Nothing is sent or changed if the operator declines the confirmation.
		if( controller.confirma( "Deseja confirmar dados?" ) ) {
			Cliente cCadastro = decodeCliente( object );

			ClienteRetornoRegistro ret;
			try {
				DaldanorLogger.logDebugger(TagPdv.SUPER_C, "Início envia dados do cliente");
				Tela.get().mostraMensagemProcessando( "Aguarde, enviando dados..." );

				// The finally block closes the processing message even when this call throws; the
				// exception then leaves the method before the ENTRA below is sent.
				ret = SuperCService.getInstance().cadastraCliente( cCadastro );
			} finally {
				DaldanorLogger.logDebugger(TagPdv.SUPER_C, "Fim envia dados do cliente");
				Tela.get().fechaMensagemProcessando();
			}

			// A null return skips every message and goes straight to sending ENTRA and clearing
			// the status.
			if( ret != null ) {
				if( ret.getErros() != null ) {
					// If showing the error list throws, the exception is discarded and the method
					// continues with the message check below instead of returning.
					try {
						controller.msgErro( Arrays.toString( ret.getErros() ) );
						return;
					} catch( Exception e ) {}
				}
				if( ret.getMensagem() != null ) {
					DaldanorLogger.logDebugger(TagPdv.SUPER_C, "Mensagem de erro: " + ret.getMensagem());
					// Both error returns skip the ENTRA and status clear, so the registration
					// panel stays open for another attempt.
					controller.msgErro( ret.getMensagem() );
					return;
				} else {
					controller.alertaDialogo( "Cliente cadastrado com sucesso." );
				}
				// Only the first e-mail goes into the sale context; decodeCliente adds at most
				// one.
				if ( !cCadastro.getEmails().isEmpty() ) {
					pdvDaldanor.getPdvLocal().setCtxEmailCliente( cCadastro.getEmails().get( 0 ).getEndereco() );
				}
			}

			// Same closing pair as cancelaCadastroCliente, matching the controller.aguardaEntra
			// call made when the registration panel was opened.
			pdvDaldanor.getEntradaDado().montaEnviaDado( DispositivoEntrada.TECLADO, Operacao.ENTRA, "" );
			pdvDaldanor.clearStatusCliente();

			DaldanorLogger.logDebugger(TagPdv.SUPER_C, "Fim cadastro do cliente");
		}
	}

	private Cliente decodeCliente( final Object object ) {
		// The cast requires the action parameter to be a JSON string.
		ClienteDadosVO c = DaldanorGson.getGson().fromJson( ( String ) object, ClienteDadosVO.class );

		Cliente cCadastro = new Cliente();
		if ( !StringUtil.nullOrEmpty( c.email ) ) {
			Email e = new Email();
			e.setEndereco( c.email );
			cCadastro.getEmails().add( e );
		}

		// Phones shorter than 14 characters are dropped. Example: "(11) 98765-4321" has 15
		// characters and strips to "11987654321", giving DDD "11" and number "987654321".
		if ( !StringUtil.nullOrEmpty( c.telefone ) && c.telefone.length() >= 14 ) {
			Telefone t = new Telefone();
			// Every phone gets this fixed DDI value.
			t.setDdi( "55" );

			String numero = c.telefone.replace( "(", "" ).replace( ")", "" ).replace( " ", "" ).
					replace( "-", "" );

			// Only brackets, spaces and hyphens are removed, so any other character stays in the
			// number after the two DDD digits.
			t.setDdd( numero.substring( 0, 2 ) );
			t.setNumero( numero.substring( 2, numero.length() ) );

			cCadastro.getTelefornes().add( t );
		}

		if ( !StringUtil.nullOrEmpty( c.dataNascimento ) ) {
			cCadastro.setDataNascimento( DateUtils.parseDate( c.dataNascimento,
					DateUtils.FormatsDate.DATE ) );
		} else {
			// Without a birth date, the string setter receives this fixed value instead of a
			// parsed date.
			cCadastro.setDtNascimento( "00-00-0000" );
		}

		// Each decode generates a fresh random id, so repeated saves of the same data produce
		// different ids.
		cCadastro.setId( UUID.randomUUID().toString() );

		// The document comes from the sale context, which aberturaVendaApos filled before opening
		// the panel, not from the JSON.
		String cpf = pdvDaldanor.getPdvLocal().getCtxCpfCnpjCliente();
		if ( !StringUtil.nullOrEmpty( cpf ) ) {
			cCadastro.setDocumento( cpf );
			// Length decides the type: 11 digits give CPF, 14 give CNPJ, and any length above 11
			// counts as CNPJ.
			cCadastro.setTipoDocumento
					( cpf.length() > 11? Cliente.TipoDocumento.CNPJ: Cliente.TipoDocumento.CPF );
		}

		cCadastro.setNome( c.nome );
		cCadastro.setSobrenome( c.sobrenome );

		return cCadastro;
	}

	private void cancelaCadastroCliente() {
		// Declining leaves the registration panel as it is.
		if( controller.confirma( "Seguir sem o cadastro do cliente?" ) ) {
			pdvDaldanor.getEntradaDado().montaEnviaDado( DispositivoEntrada.TECLADO, Operacao.ENTRA, "" );
			pdvDaldanor.clearStatusCliente();
		}
	}

	@Override
	protected boolean doNotificaEventoLocal( final TipoEventoWorkFlow evento, final Object valorInformado ) {
		DaldanorLogger.logDebugger(TagPdv.SUPER_C, "Inicio Evento: " + evento);
		// Always true; no branch changes it.
		boolean ret = true;
		switch( evento ) {
		case ABERTURA_VENDA_ANTES:
		// Falls through, so both events run the same lookup.
		case IDENTIFICA_CLIENTE_CRM_ANTES:
			aberturaVendaApos();
			break;
		}
		DaldanorLogger.logDebugger(TagPdv.SUPER_C, "Fim Evento: " + evento);
		return ret;
	}

	private void aberturaVendaApos() {
		DaldanorLogger.logDebugger(TagPdv.SUPER_C, "Inicio Abertura Venda Após");
		// On a non-mobile PDV, or without configuration, the method does nothing, not even the end
		// log.
		if ( pdvDaldanor.getPdv().isMobile() &&  SuperCService.getInstance().isConfigurado() ) {
			Cliente cliente = null;
			String msgService = null;

			String cpfCnpjCliente = pdvDaldanor.getPdvLocal().getCtxCpfCnpjCliente();
			// A new CPF/CNPJ is requested when the context has none or the operator declines
			// reuse; accepting keeps the stored value and skips the prompt.
			if ( StringUtil.nullOrEmpty( cpfCnpjCliente )
				 || !StringUtil.nullOrEmpty( cpfCnpjCliente ) &&
				 !controller.confirma( "Deseja reaproveitar CPF/CNPJ?" ) ) {
				// Asks again only while the answer is blank and the operator chooses to retype.
				// Whatever ends the loop, null or blank included, is written back to the context.
				do {
					cpfCnpjCliente = controller.solicitaCliente( mensagem, TipoDado.CPF_CNPJ );
				} while( cpfCnpjCliente != null
						 && cpfCnpjCliente.trim().isEmpty()
						 && controller.confirma( "Cliente não informado, digitar novamente?" ) );

				pdvDaldanor.getPdvLocal().setCtxCpfCnpjCliente( cpfCnpjCliente );
			}

			// A null or empty value skips the lookup entirely.
			if ( !StringUtil.nullOrEmpty( cpfCnpjCliente ) ) {
				Tela.get().mostraMensagemProcessando( "Aguarde, consultando cliente..." );
				DaldanorLogger.logDebugger(TagPdv.SUPER_C, "Início consulta cliente no super c");

				// Repete a consulta enquanto o operador escolher "Repetir" após uma falha
				while( true ) {
					// On success the break inside try still runs finally, closing the message and
					// leaving the loop; after an exception the message is also closed, so a
					// repeated query runs without it.
					try {
						ClienteRetornoConsulta consultaCliente
								= SuperCService.getInstance().consultaCliente( cpfCnpjCliente );

						cliente = consultaCliente.getCliente();
						msgService = consultaCliente.getMessage();
						break;
					} catch( Exception e ) {
						controller.msgErro( StringUtil.nullOrEmpty( e.getMessage() )?
											"Houve um erro interno": e.getMessage() );
						DaldanorLogger.error( e );
					} finally {
						Tela.get().fechaMensagemProcessando();
						DaldanorLogger.logDebugger(TagPdv.SUPER_C, "Fim consulta cliente no super c");
					}

					// This confirma overload returns an int, and only 1 runs another query. Any
					// other answer leaves cliente and msgService null, which leads to the
					// registration offer below.
					if ( controller.confirma( "Problema ao consultar o cliente",
											  "Repetir", "Cancelar" ) != 1 ) {
						break;
					}
				}

				// A service message counts as an error even when a client came back, and the
				// method returns before the end log.
				if ( !StringUtil.nullOrEmpty( msgService ) ) {
					DaldanorLogger.logDebugger(TagPdv.SUPER_C, "Mensagem de retorno do super c: " + msgService);
					controller.msgErro( msgService );
					return;
				}

				if ( cliente == null ) {
					if( controller.confirma( "Cliente não identificado, deseja cadastrar?" ) ) {
						// Copies the document onto the panel field and switches to the
						// registration panel, whose buttons reach doAcaoLocal.
						Tela.get().setTexto(ComponenteSistema.CPF_CNPJ_CLIENTE, cpfCnpjCliente );
						pdvDaldanor.setStatusCliente( TipoStatusCliente.SYS_PAINEL_CADASTRO_CLIENTE );

						// Save and cancel both end by sending an empty keyboard ENTRA and clearing
						// the client status.
						controller.aguardaEntra();
					} else {
						// Declining erases the document from the context, so the next lookup
						// prompts for it directly without the reuse question.
						pdvDaldanor.getPdvLocal().setCtxCpfCnpjCliente( null );
						DaldanorLogger.logDebugger(TagPdv.SUPER_C, "Workflow Super C cancelou cadastro");
					}
				} else {
					if ( !cliente.getEmails().isEmpty() ) {
						pdvDaldanor.getPdvLocal().setCtxEmailCliente( cliente.getEmails().
																   get( 0 ).getEndereco() );
					}

					// The sobrenome is appended only when present: "Ana" with a null sobrenome
					// shows "Ana", and with "Souza" shows "Ana Souza".
					controller.mensagem( mensagem, cliente.getNome() +
										 ( StringUtil.nullOrEmpty( cliente.getSobrenome() )?
												 "": " " + cliente.getSobrenome() ) );
				}
			}
			DaldanorLogger.logDebugger(TagPdv.SUPER_C, "Fim Abertura Venda Após");
		}
	}

}
