/*
 * Builds the XML text of a SAT electronic fiscal coupon (CFe), or of its cancellation, from a sale
 * by filling annotated data objects and serializing them through reflection. xmlToString resets
 * the shared error map and the dadosCFe / dadosCFeCancelamento state, fills the issuer, recipient,
 * items, payments and totals, and hands the root object to leituraClasse. leituraClasse walks the
 * fields chosen and ordered by montaListaCampos and reads each through getValue, which records
 * missing required fields in criticasErros. The singleton keeps this state between calls, so
 * xmlToVenda returns whatever the last xmlToString built. doGeraArquivoXML writes the sale's
 * stored, base64-decoded XML into the directory set by setDirLogs.
 */
package daldanor.cfe;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.UtilEnv;
import daldanor.common.utils.Utils;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSituacao;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.swing.text.View;

public class CFeUtil {

	private static CFeUtil instance;
	/**
	 * Static, so every caller of setDirLogs shares one output directory.
	 */
	private static File dirLog;
	/**
	 * Holds the text produced by the most recent xmlToString call.
	 */
	private String arquivo = "";
	private DadosCFe dadosCFe;
	private DadosCFeCancelamento dadosCFeCancelamento;
	/**
	 * Maps an XML tag, or the field name when the tag is empty, to an error message; xmlToString
	 * creates a new map on each call.
	 */
	private HashMap<String, String> criticasErros;

	private CFeUtil() {
	}

	/**
	 * Lazily creates the single shared instance, without any locking.
	 */
	public static CFeUtil get() {
		if(instance == null)
			instance = new CFeUtil();
		return instance;
	}

	public static void setDirLogs(String dirLogs) {
		dirLog = new File(dirLogs);
		if(!dirLog.exists())
			dirLog.mkdirs();
	}

	/**
	 * Reads a field reflectively. When its annotation marks it required, the field is recorded as
	 * an error if the value is null, an empty String or an empty ArrayList, or, when validarZero
	 * is set, a non-positive Integer, Double or Long. Fields must carry AnotacoesCFe, as every
	 * field returned by montaListaCampos does. criticasErros must already exist, so this only
	 * works after xmlToString has started.
	 */
	private Object getValue(Field campo, Object object) {
		campo.setAccessible(true);
		try {
			Object retorno = campo.get(object);
			AnotacoesCFe anotacao = campo.getAnnotation(AnotacoesCFe.class);
			if(anotacao.obrigatorio()) {
				if(retorno instanceof Integer)
					if(((Integer) retorno) <= 0 && anotacao.validarZero())
						setCriticasErros(campo);
				if(retorno instanceof Double)
					if(anotacao.validarZero() && ((Double) retorno) <= 0)
						setCriticasErros(campo);
				if(retorno instanceof Long)
					if(anotacao.validarZero() && ((Long) retorno) <= 0)
						setCriticasErros(campo);
				if(retorno instanceof String)
					if(retorno.equals("") || retorno == null)
						setCriticasErros(campo);
				if(retorno instanceof ArrayList<?>)
					if(((ArrayList<?>) retorno).size() == 0)
						setCriticasErros(campo);
				if(retorno == null)
					setCriticasErros(campo);
			}
			return retorno;
		} catch(IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A second failure under the same key overwrites the earlier message.
	 */
	private void setCriticasErros(Field campo) {
		AnotacoesCFe anotacao = campo.getAnnotation(AnotacoesCFe.class);
		criticasErros.put(anotacao.tagXML().equals("") ? campo.getName() : anotacao.tagXML(), "Campo obrigatório não preenchido!\n" + anotacao.descricao());
	}

	/**
	 * Builds a DecimalFormat pattern or a zero prefix from the annotation. With digitos 2 and the
	 * Double 12.5, the pattern is "0.00" and the result is "12.50", using '.' because xmlToString
	 * sets Locale.US. With preecherZero, tamanhoCampo 6 and the value 42, four zeros are prefixed,
	 * giving "000042". Doubles are rounded with DecimalFormat's default half-even mode.
	 */
	public String formatarValor(Field campo, Object valor) {
		String format = "";
		// MONTA FORMAT PARA CAMPOS COM CASAS DECIMAIS.
		if(campo.getAnnotation(AnotacoesCFe.class).digitos() > 0) {
			format += ".";
			for(int i = 0; i < campo.getAnnotation(AnotacoesCFe.class).digitos(); i++)
				format += "0";
		}

		// MONTA FORMAT PARA CAMPOS QUE TERÁO ZEROS A ESQUERDA.
		if(campo.getAnnotation(AnotacoesCFe.class).preecherZero())
			for(int i = 0; i < campo.getAnnotation(AnotacoesCFe.class).tamanhoCampo() - valor.toString().length(); i++)
				format += "0";

		// APLICA O VALOR FINAL.
		if(valor instanceof Double) {
			DecimalFormat df = new DecimalFormat("0" + format);
			return df.format(valor);
		} else {
			// Non-Double values longer than tamanhoCampo are cut to that many characters. Because
			// the padding was computed from the untruncated length, such values get no zeros.
			int tamanhoCampo = campo.getAnnotation(AnotacoesCFe.class).tamanhoCampo();
			if(tamanhoCampo > 0)
				if(valor != null && valor.toString().length() > tamanhoCampo)
					valor = valor.toString().substring(0, tamanhoCampo);
			return format + String.valueOf(valor);
		}
	}

	/**
	 * Decides whether an optional element has content. An ArrayList counts when it is non-empty;
	 * any other object counts as soon as one generating field is non-null. Objects with no such
	 * field, such as String or boxed numbers, reach the final check, which accepts the listed
	 * scalar types.
	 */
	private boolean validaClassePreenchida(Object classe) {
		if(classe.getClass() == ArrayList.class)
			return ((List<?>) classe).size() > 0;
		else
			for(Field loop : montaListaCampos(classe.getClass(), false)) {
				loop.setAccessible(true);
				try {
					if((loop.get(classe)) == null || loop.getName().contains("this$"))
						continue;
					else
						return true;
				} catch(IllegalAccessException e) {
					e.printStackTrace();
					return false;
				}
			}
		if(classe != null && (classe instanceof String || classe instanceof Double || classe instanceof Integer || classe instanceof Boolean || classe instanceof Long))
			return true;
		else
			return false;
	}

	/**
	 * Only fields declared on the class itself are considered, not inherited ones. Synthetic
	 * outer-instance references and unannotated fields are skipped. A field is kept when gerarXML
	 * is set, or when xmlToVenda is true and noPai is non-empty.
	 */
	private List<Field> montaListaCampos(Class<?> clazz, boolean xmlToVenda) {
		List<Field> lField = new ArrayList<>();
		for(Field loop : clazz.getDeclaredFields()) {
			AnotacoesCFe anotacao = loop.getAnnotation(AnotacoesCFe.class);
			if(loop.getName().contains("this$"))
				continue;
			if(anotacao == null)
				continue;
			if(anotacao.gerarXML() || (!anotacao.noPai().equals("") && xmlToVenda))
				lField.add(loop);
		}

		// Attributes sort before elements, then by ascending ordenacao. For example, A(order 2),
		// B(attribute, order 5) and C(order 1) become B, C, A. Collections.sort is stable, so ties
		// keep the order getDeclaredFields returned.
		Comparator<Object> comparator = new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				Field f1 = (Field) o1;
				Field f2 = (Field) o2;

				Annotation annotation01 = f1.getAnnotation(AnotacoesCFe.class);
				Annotation annotation02 = f2.getAnnotation(AnotacoesCFe.class);

				int ordenacao01 = annotation01 != null ? ((AnotacoesCFe) annotation01).ordenacao() : 0;
				int ordenacao02 = annotation02 != null ? ((AnotacoesCFe) annotation02).ordenacao() : 0;

				boolean atributo01 = annotation01 != null && ((AnotacoesCFe) annotation01).atributo();
				boolean atributo02 = annotation02 != null && ((AnotacoesCFe) annotation02).atributo();
				int resultado = atributo01 != atributo02 ? (atributo01 ? -1 : 1) : (annotation01 != null && annotation02 != null) ? (ordenacao02 > ordenacao01 ? -1 : (ordenacao02 < ordenacao01 ? 1 : 0)) : 0;
				return resultado;
			}
		};
		Collections.sort(lField, comparator);
		return lField;
	}

	/**
	 * Recursive serializer. The class tag is opened without '>' so that attribute fields, which
	 * sort first, can be appended. The first element field then closes the opening tag.
	 */
	private String leituraClasse(Object classe) {
		String tag = "";
		String fechaTag = "";
		if(classe == null)
			return "";

		AnotacoesCFe anotacaoClasse = classe.getClass().getAnnotation(AnotacoesCFe.class);
		if(anotacaoClasse != null)
			tag += "<" + anotacaoClasse.tagXML();

		for(Field campos : montaListaCampos(classe.getClass(), false)) {
			AnotacoesCFe anotacaoCampo = campos.getAnnotation(AnotacoesCFe.class);
			if(anotacaoCampo == null)
				continue;
			if(!anotacaoCampo.atributo()) {
				if(!tag.equals("")) {
					if(!tag.substring(tag.length() - 1).equals(">"))
						tag += ">";
				}
				if(!anotacaoCampo.tagXML().equals(""))
					tag += "<" + anotacaoCampo.tagXML() + ">";
			} else {
				tag += " " + anotacaoCampo.tagXML();
				tag += "=\"" + formatarValor(campos, getValue(campos, classe)) + "\"";
				// Remembers the element name, which is the text before the first space, so the
				// element can be closed explicitly at the end.
				fechaTag = tag.trim().substring(tag.trim().substring(0, 1).equals("<") ? 1 : 0, tag.trim().indexOf(" "));
			}

			if(campos.getType() == List.class) {
				ArrayList<?> lista = (ArrayList<?>) getValue(campos, classe);
				if(lista != null) {					
					for(Object itens : lista) {
						// Between list items the field's element is closed and reopened. This is
						// skipped when the field has no tag, or when the output so far is exactly
						// that element's opening tag.
						tag += ((!anotacaoCampo.tagXML().equals("") && tag.trim().equals("<" + anotacaoCampo.tagXML() + ">")) || anotacaoCampo.tagXML().equals("")) ? "" : "</" + anotacaoCampo.tagXML() + "><" + anotacaoCampo.tagXML() + ">";
						String tagAux = leituraClasse(itens);
						tag += tagAux;
					}
				}
			} else if(!anotacaoCampo.atributo())
				tag += leituraClasse(getValue(campos, classe));
			if(!anotacaoCampo.atributo()) {
				Object valor = getValue(campos, classe);
				if((valor instanceof String || valor instanceof Double || valor instanceof Integer || valor instanceof Long)) {
					tag += formatarValor(campos, valor);
				} else
					tag += "";
				// The element is closed when it is required, has no tag, or holds a filled value.
				// Otherwise the opening tag just written is cut away: for an empty optional "<x>",
				// lastIndexOf("x") - 1 points at '<', so the substring drops "<x>".
				if(anotacaoCampo.obrigatorio() || anotacaoCampo.tagXML().trim().equals("") || !(valor == null || !validaClassePreenchida(valor)))
					if(!anotacaoCampo.tagXML().equals(""))
						tag += "</" + anotacaoCampo.tagXML() + ">";
					else
						continue;
				else
					tag = tag.substring(0, tag.lastIndexOf(anotacaoCampo.tagXML()) - 1);
			}
		}
		if(anotacaoClasse != null && !anotacaoClasse.atributo() && fechaTag.trim().equals(""))
			tag += "</" + anotacaoClasse.tagXML() + ">";
		// When attributes were written, the whole text is wrapped. A leading '<' is ensured and
		// the closing tag is built from the remembered name.
		if(fechaTag.trim().length() > 0)
			tag = (tag.trim().substring(0, 1).equals("<") ? "" : "<") + tag.trim() + "</" + fechaTag + ">";
		return tag;
	}

	public String xmlToString(Venda venda, Boolean cancelamento, double versaoLeiaute) {
		// Changes the JVM-wide default locale so that decimals are formatted with '.'; this method
		// does not restore it.
		Locale.setDefault(Locale.US);
		criticasErros = new HashMap<>();
		if(!cancelamento) {
			dadosCFeCancelamento = null;
			dadosCFe = new DadosCFe();
			dadosCFe.setvDadosEnt(versaoLeiaute);
		}
		if(cancelamento) {
			dadosCFe = null;
			dadosCFeCancelamento = new DadosCFeCancelamento();
			// The cancellation key comes from the sale's SAT record for its current situation,
			// falling back to the record for FECHADA.
			String chaveAcesso = (venda.getVendaSATNFCe(venda.getSituacao()) == null ? venda.getVendaSATNFCe(VendaSituacao.FECHADA).getChaveCFe() : venda.getVendaSATNFCe(venda.getSituacao()).getChaveCFe());
			dadosCFeCancelamento.setChCanc(chaveAcesso);
		}

		CFe cfe = new CFe();

		// A null CNPJ becomes 0; any non-numeric text makes Long.parseLong throw
		// NumberFormatException.
		long cnpjSoftwareHouse = (venda.getPdv().getLoja().getCnpjSoftwareHouse() == null) ? 0 : Long.parseLong(venda.getPdv().getLoja().getCnpjSoftwareHouse());
		cfe.setCnpj(cnpjSoftwareHouse);

		// The lambda maps non-SAT devices to null. dispSat is then dereferenced directly, so a SAT
		// device is expected on the PDV.
		PdvDispositivo dispSat = Utils.forAndFind(venda.getPdv().getDispositivos(), disp -> disp.getTipo() == PdvDispositivoTipo.SAT ? disp : null); 
		cfe.setSignAC(dispSat.getSat().getAssinaturaAppComercial());
		cfe.setNumeroCaixa(venda.getPdv().getCodigo());
		if(!cancelamento)
			dadosCFe.setcFE(cfe);
		else
			dadosCFeCancelamento.setcFE(cfe);

		// TAG EMITENTE
		if(!cancelamento) {
			EmitenteCFe emitenteCFe = new EmitenteCFe();
			long cnpj = (venda.getPdv().getLoja().getCnpj() == null) ? 0 : Long.parseLong(venda.getPdv().getLoja().getCnpj());
			emitenteCFe.setCnpj(cnpj);
			if(venda.getPdv().getLoja().getIe() != null && !venda.getPdv().getLoja().getIe().equals(""))
				emitenteCFe.setIe(venda.getPdv().getLoja().getIe());
			emitenteCFe.setIm(venda.getPdv().getLoja().getIm());
			if(venda.getPdv().getLoja().getRegimeTributarioIssqn() != null)
				emitenteCFe.setRegTribIssqn(venda.getPdv().getLoja().getRegimeTributarioIssqn().getCodigo());
			else 
				emitenteCFe.setRegTribIssqn(null);
			emitenteCFe.setIndRatIssqn("N");
			dadosCFe.setEmitenteCFe(emitenteCFe);
		}

		DestinatarioCFe destinatarioCFe = new DestinatarioCFe();
		if(!cancelamento) {
			String cnpjCpf = venda.getCpfCnpj();
			if(cnpjCpf != null) {
				// Documents with 11 digits are treated as a CPF and longer ones as a CNPJ. Shorter
				// ones are ignored, as are both document and name when the document is null.
				if(cnpjCpf.length() > 0 && cnpjCpf.length() >= 11)
					if(cnpjCpf.length() > 11)
						destinatarioCFe.setCnpj(Long.valueOf(cnpjCpf));
					else
						destinatarioCFe.setCpf(Long.valueOf(cnpjCpf));
				String nome = venda.getNome();
				// The name is kept only when it is 2 to 60 characters long, after special
				// characters are removed.
				if(nome != null && nome.length() > 1 && nome.length() <= 60)
					destinatarioCFe.setNome(StringUtil.removeCaracteresEspeciais(nome));
			}
			dadosCFe.setDestinatarioCFe(destinatarioCFe);
		} else
			dadosCFeCancelamento.setDestinatarioCFe(destinatarioCFe);

		AdicionaisCFe observacao = new AdicionaisCFe();
		observacao.setInfCpl("COO:" + venda.getCoo());
		if(!cancelamento)
			dadosCFe.setAdicionaisCFe(observacao);

		// ITENS
		if(!cancelamento) {
			List<DetalhamentoProdutoServicoCFe> ldetProdutoServicoCFe = new ArrayList<>();
			
			int numItem = 1;
			// Cancelled items are skipped without consuming a number, so items a, b (cancelled)
			// and c become items 1 and 2.
			for(VendaItem itens : venda.getItens()) {
				if(itens.isCancelado())
					continue;
				
				DetalhamentoProdutoServicoCFe detProdutoServicoCFe = new DetalhamentoProdutoServicoCFe(itens, versaoLeiaute);
				detProdutoServicoCFe.setNumItem(numItem);
				//ICMS DO ITEM
				IcmsCFe icmsCFe = detProdutoServicoCFe.getTributosProdutoServicoCFe().getIcmsCFe();
				//ISSQN DO ITEM
				IssqnCFe issqnCFe = detProdutoServicoCFe.getTributosProdutoServicoCFe().getIssqnCFe();

				ldetProdutoServicoCFe.add(detProdutoServicoCFe);
				// An item with neither an ICMS nor an ISSQN group is still added, but an error is
				// recorded for it.
				if(icmsCFe == null && issqnCFe == null) {
					setErros();
				}
				numItem++;
			}
			dadosCFe.setDetProdutoServicoCFe(ldetProdutoServicoCFe);
		}

		// PAGAMENTOS SAT
		if(!cancelamento) {
			PagamentoCFe pagamentoCFe = new PagamentoCFe();

			double valorNegativo = 0;
			for(FinalizadoraValor finalizadora : venda.getFinalizadoras()) {
				if(finalizadora.isCancelado())
					continue;
				// Only the first non-cancelled negative payment is held back and left out of the
				// output. Its absolute value is kept for deduction; later negative payments are
				// emitted as they are.
				if(valorNegativo == 0 && finalizadora.getValorLiquido() < 0) {
					valorNegativo = finalizadora.getValorLiquido() * -1;
					continue;
				}

				pagamentoCFe.getMp().add(montaPagamentoCfe(finalizadora, versaoLeiaute));
			}

			// SE VALOR NEGATIVO MAIOR QUE 0 TERÁ QUE SER DESCONTADO DAS FINALIZADORAS
			// SE VALOR FOR MENOR QUE VALOR DA FINALIZADORA NÃO DESCONTA DA PROXIMA.
			// COMEÇA PELA ÚLTIMA FINALIZADORA
			if(valorNegativo > 0) {
				int index = 1;
				// Scans backwards for the last payment larger than the held amount and subtracts
				// from it alone. Payments 50, 30 and -10 become 50 and 20. Payments 50, 5 and -10
				// skip the 5 and become 40 and 5. If no payment is larger, nothing is deducted.
				while(valorNegativo > 0 && index <= pagamentoCFe.getMp().size()) {
					PagamentoCFe.MP negativo = pagamentoCFe.getMp().get(pagamentoCFe.getMp().size()-index);
					if(negativo.getVrMeioPagto() > valorNegativo) {
						negativo.setVrMeioPagto(negativo.getVrMeioPagto() - valorNegativo);
						break;
					} else
						index++;
				}
			}

			dadosCFe.setPagamentoCFe(pagamentoCFe);
		}

		if(!cancelamento)
			dadosCFe.getValoresTotaisCFe().setVrLeiAproxTrib(venda.getVrTribAprox());

		if(!cancelamento) {
			// Exactly one of the two data objects is non-null after the branches above, so the
			// ternary picks the one that was just built.
			arquivo = "<CFe>" + leituraClasse(dadosCFe == null ? dadosCFeCancelamento : dadosCFe) + "</CFe>";
		} else
			arquivo = "<CFeCanc>" + leituraClasse(dadosCFe == null ? dadosCFeCancelamento : dadosCFe) + "</CFeCanc>";

		return arquivo;
	}

	/**
	 * The key joins both tags, so repeated calls for several items leave a single entry.
	 */
	private void setErros() {
		try {
			AnotacoesCFe campoIcms = TributosProdutoServicoCFe.class.getDeclaredField("icmsCFe").getAnnotation(AnotacoesCFe.class);
			AnotacoesCFe campoIss  = TributosProdutoServicoCFe.class.getDeclaredField("issqnCFe").getAnnotation(AnotacoesCFe.class);

			criticasErros.put(campoIcms.tagXML() + campoIss.tagXML(), campoIcms.descricao() + " e ou " + campoIss.descricao());
		} catch (NoSuchFieldException e) {
			DaldanorLogger.error(e);
		}
	}

	/**
	 * MP is an inner class, so a throwaway PagamentoCFe supplies the enclosing instance.
	 */
	private PagamentoCFe.MP montaPagamentoCfe(FinalizadoraValor finalizadora, double versaoLeiaute) {
		PagamentoCFe.MP mp = new PagamentoCFe().new MP();
		int finalizadoraId = finalizadora.getFinalizadora().getTipo().getCodigoSefaz();
		// Codes at or above the limit collapse to 99. The limit is 16 for layouts below 0.09 and
		// 99 otherwise, so code 17 becomes 99 under 0.08 but stays 17 under 0.09.
		mp.setCodMeioPagto((finalizadoraId >= (versaoLeiaute < 0.09D ? 16 : 99) ? 99 : finalizadoraId));
		mp.setVrMeioPagto(finalizadora.getValorLiquido());

		String codCredTef = finalizadora.getDocumentoString(FinalizadoraDocTipo.TEF_COD_CREDENCIADORA_SAT);
		// The card acquirer code applies only to codes 3 and 4. Integer.parseInt throws when the
		// stored text is not numeric.
		if(!StringUtil.nullOrEmpty(codCredTef) && (finalizadoraId == 3 || finalizadoraId == 4)) //CARTÃO
			mp.setCodAdmCartao(Integer.parseInt(codCredTef));

		if(versaoLeiaute >= 0.09D) {
			String numeroAutorizacao = finalizadora.getDocumentoString(FinalizadoraDocTipo.TEF_COD_REDE_AUTORIZADORA_NFCE);
			if(!StringUtil.nullOrEmpty(numeroAutorizacao))
				mp.setNumeroAutorizacao(numeroAutorizacao); 
		}

		return mp;
	}

	/**
	 * Any exception is printed and turned into a null return.
	 */
	public String gerarArquivoXML(Venda venda) {
		try {
			return doGeraArquivoXML(venda).getPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public File doGeraArquivoXML(Venda venda) throws FileNotFoundException, UnsupportedEncodingException, IOException {
		// For a cancelled sale, "CFe" in the key is replaced by "Canc", so "CFe123" becomes
		// "Canc123". Otherwise the key is used unchanged.
		String nomeArq = venda.getChaveCFe().replace(venda.getSituacao() == VendaSituacao.CANCELADA ? "CFe" : "", venda.getSituacao() == VendaSituacao.CANCELADA ? "Canc" : "");
		File fileExt = new File(dirLog, nomeArq + ".xml");
		// An existing file is returned as it is, without being rewritten.
		if (!fileExt.exists()) {
			fileExt.getParentFile().mkdirs();
			FileOutputStream fosExt = new FileOutputStream(fileExt);
			boolean gravado = false;
			try {
				String xml = "";
				if(venda.getVendaSATNFCe(venda.getSituacao()).getArqCFeSAT() != null)
					xml = UtilEnv.base64Decode(venda.getVendaSATNFCe(venda.getSituacao()).getArqCFeSAT());
				// With no stored XML the file is written empty. getBytes uses the platform default
				// charset.
				fosExt.write(xml.getBytes());
				fosExt.close();
				gravado = true;
			} finally {
				// On failure the stream is closed and the partial file deleted, while the
				// exception still propagates to the caller.
				if(!gravado) {
					fosExt.close();
					fileExt.delete();
				}
			}
		}
		return fileExt;
	}

	//FIXME REVISAR GERACAO DE PDF
	public String gerarArquivoPDF(Venda venda) {
		String diretorioApp = "/arquivos/cfe/pdf";
		if(venda == null)
			return null;
		String arquivo;
		// SAT sales replace "CFe" in the key, other sales replace "NFe", both with "Canc" when the
		// sale is cancelled. The path is returned either way, and null only when venda is null.
		if(venda.isSat())
			arquivo = (diretorioApp + "/" + venda.getChaveCFe().replace(venda.getSituacao() == VendaSituacao.CANCELADA ? "CFe" : "", venda.getSituacao() == VendaSituacao.CANCELADA ? "Canc" : "") + ".pdf");
		else
			arquivo = (diretorioApp + "/" + venda.getChaveCFe().replace(venda.getSituacao() == VendaSituacao.CANCELADA ? "NFe" : "", venda.getSituacao() == VendaSituacao.CANCELADA ? "Canc" : "") + ".pdf");
		File folder = new File(arquivo);
		if(!folder.exists()) {
			List<View> campos = new ArrayList<>();
			View view1 = null;
			if(venda.isSat()) { 
				if(venda.getSituacao().equivalente(VendaSituacao.FECHADA)) {
				}
				if(venda.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
				}
			}
			campos.add(view1);
			if(venda.isSat()) { 
			}
		}
		return arquivo;
	}

	public Object xmlToVenda(Venda venda) {
		// Saves the current default locale so it can be restored after the temporary switch to
		// Locale.US.
		Locale arqLocate = Locale.getDefault();
		Locale.setDefault(Locale.US);

		if(venda != null) {
			if(dadosCFe != null) {
				
			} else if(dadosCFeCancelamento != null) {
				
			}
		}

		Locale.setDefault(arqLocate);
		gerarArquivoPDF(venda);
		// Returns whichever object the last xmlToString built, or null if it was never called.
		return dadosCFe == null ? dadosCFeCancelamento : dadosCFe;
	}
}
