/*
 * Provides a display-only text field whose content arrives one key at a time through echoTecla
 * instead of through normal Swing editing. Keys build up in the raw texto buffer. insereTexto cuts
 * that buffer to tamanhoMaximo and shows the BaseIO-formatted form for tipoDado, and valida checks
 * it against tipoDado and tamanhoMinimo. Two flags, emErro and emFocus, shared by setFocus,
 * limpaFoco, setEmErro and limpaErro, decide the border colour, so a red error border survives
 * focus changes until limpaErro runs. The error label below the field is added in the constructor
 * and kept transparent when there is no error, so its height stays reserved in the layout.
 */
package daldanor.tela.swing.customizados.componentes;

import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.Utils;
import daldanor.controller.BaseIO;
import daldanor.entidades.Tecla;
import daldanor.entidades.TipoDado;
import daldanor.tela.propriedades.PropriedadeComponenteDefault;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.componentes.TipoAlinhamento;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.tela.swing.util.SwingUtil;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Entrada de dados em campos de texto, com validação de formato
 */
public class DaldanorEditText extends JPanel {
	

	/**
	 * Not editable, so it only displays text. Usually it shows the formatted form of texto, so
	 * read the raw value with getTexto rather than edit.getText.
	 */
	private JTextField edit;

	private static final long serialVersionUID = 5050786964547447227L;
	private String nomeBind;
	private JLabel tituloErro;
	private TipoDado tipoDado;
	/**
	 * Starts empty and setTexto maps null to "", so the length, isEmpty and concatenation calls
	 * below get a String.
	 */
	private String texto = "";
	private boolean emErro;
	private boolean emFocus;
	/**
	 * Taken from the field's initial background. setFocus darkens a copy of it and limpaFoco puts
	 * it back.
	 */
	private Color fundo;
	/**
	 * A null tamanhoMinimo means no minimum length. A null tamanhoMaximo means insereTexto never
	 * truncates.
	 */
	private Integer tamanhoMinimo;
	private Integer tamanhoMaximo;
	private DaldanorPainel painel;

	/**
	 * Construtor a partir do objeto json com as propriedades do componente
	 * @param propriedades
	 */
	public DaldanorEditText(JsonObject propriedades) {
		setLayout(new BorderLayout(0, 0));
		setOpaque(false);
		SwingEstiloHelper.aplicaEspacoInterno(this, propriedades);
		SwingEstiloHelper.aplicaDimensoes(this, propriedades);

		painel = new DaldanorPainel(propriedades, new BorderLayout());
		painel.setPreferredSize(new Dimension((int)this.getBounds().getWidth(),(int)this.getBounds().getHeight()));
		edit = new JTextField();
		edit.setEditable(false);
		edit.setOpaque(false);
		edit.setBorder(null);
		
		tipoDado = TipoDado.fromName(PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.TIPO_DADO));
		
		SwingEstiloHelper.aplicaFonte(edit, propriedades);
		
		painel.add(edit, BorderLayout.CENTER);
		
		SwingEstiloHelper.aplicaFonte(edit, propriedades);
		add(painel, BorderLayout.CENTER);

		boolean temAlinhamentoTexto = propriedades.has(TipoPropriedades.ALINHAMENTO_TEXTO.toString());
		if (temAlinhamentoTexto){
			TipoAlinhamento alinhamento = TipoAlinhamento.fromString(PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.ALINHAMENTO_TEXTO));
			edit.setHorizontalAlignment(alinhamento.getCodigo());
		}
		boolean temTitulo = propriedades.has(TipoPropriedades.TITULO.toString());
		if (temTitulo) {
			JsonObject propriedadesTitulo = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.TITULO);
			JLabel titulo = new DaldanorLabel(propriedadesTitulo);
			add(titulo, BorderLayout.NORTH);
			SwingEstiloHelper.aplicaFonte(titulo, propriedadesTitulo);
		}else{
			// Without a title, the properties are merged with the default field-label properties.
			// The merged object is then used for the error label font, nomeBind and the tipoDado
			// read below.
			propriedades = DaldanorGson.jsonMerge(PropriedadeComponenteDefault.getInstance().getDaldanorLabelCampo(), propriedades);
		}
		tituloErro = new JLabel("Valor inválido");
		SwingEstiloHelper.aplicaFonte(tituloErro, propriedades);
		// A fully transparent foreground hides "Valor inválido" while the label keeps its place in
		// the SOUTH slot.
		tituloErro.setForeground(new Color(0,0,0,0));
		add(tituloErro, BorderLayout.SOUTH);
		nomeBind = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.NOME);
		fundo= edit.getBackground();
		// This second read uses the possibly merged properties and replaces the value read
		// earlier.
		tipoDado = TipoDado.fromName(PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.TIPO_DADO));
		if (tipoDado != null) {
			// The maximum length comes from BaseIO for the data type. Without a tipoDado there is
			// no limit unless setTamanhoMaximo is called.
			tamanhoMaximo = BaseIO.getInstance().retornaMaxCaracteres(tipoDado);
		}
	}

	/**
	 * Valida entrada de dados
	 */
	public boolean valida(){
		// With no tipoDado, only the minimum-length rule can fail.
		boolean valido = true;

		if (tipoDado != null) {
			valido = BaseIO.getInstance().isDadoValido(tipoDado, texto);
			if (!valido)
				tituloErro.setText("Valor inválido");
		}

		// Empty text skips the minimum check. For example, with tamanhoMinimo 3, "12" fails with
		// "Tamanho mín: 3", while "" passes.
		if (valido && tamanhoMinimo!=null && !texto.isEmpty()) {
			valido = texto.length() >= tamanhoMinimo;
			if (!valido)
				tituloErro.setText("Tamanho mín: "+tamanhoMinimo);
		}
		if (!valido) {
			setEmErro();
		} else {
			// A passing value also drops the focus highlight.
			limpaErro();
			limpaFoco();
		}

		return valido;
	}

	/**
	 * Seta focus no controle
	 */
	public void setFocus(){
		// The background is darkened by 0.1 on every call. The black border is applied only once,
		// and not while in error, so a red border stays red.
		edit.setBackground(SwingUtil.darkenColor(fundo, 0.1));
		if (!emFocus && !emErro){
			emFocus = true;
			painel.setCorBorda(Color.BLACK);
		}
	}

	/**
	 * Remove o destaque de foco
	 */
	public void limpaFoco(){
		edit.setBackground(fundo);
		// The border goes back to the panel background only if focus was set and there is no
		// error.
		if (emFocus && !emErro){
			emFocus = false;
			painel.setCorBorda(getBackground());
		}
	}

	/**
	 * Seta mensagem de erro
	 */
	private void setEmErro(){
		// The guard means repeated failures repaint only once.
		if (!emErro){
			emErro = true;
			tituloErro.setForeground(Color.RED);
			painel.setCorBorda(Color.RED);
		}
	}

	/**
	 * Limpa mensagem de erro
	 */
	public void limpaErro(){
		// Clears without conditions, including the border, but leaves emFocus unchanged.
		tituloErro.setForeground(new Color(0,0,0,0));
		painel.setCorBorda(getBackground());
		emErro = false;
	}

	/**
	 * Digita caracteres no buffer interno, de acordo com o tipo de dado
	 * @param tecla
	 */
	public void echoTecla(Tecla tecla) {
		if (tecla != null) {
			// Any key clears the previous error before it is handled.
			limpaErro();
			
			// LIMPA empties the buffer and shows it without formatting or validation.
			if (tecla == Tecla.LIMPA) {
				texto = "";
				edit.setText(texto);
				return;
			}
			// Backspace on an empty buffer returns early, which avoids substring(0, -1).
			if (tecla == Tecla.BACKSPACE && texto.isEmpty()) {
				return;
			}
			if (tecla == Tecla.BACKSPACE){
				texto = texto.substring(0, texto.length() - 1);
				insereTexto();
				// An emptied buffer is left without an error. Otherwise the shorter text is
				// checked again.
				if (texto.isEmpty()) {
					limpaErro();
				} else {
					valida();
				}
				return;
			}
			// Numeric data types silently drop non-digit keys.
			if (!Tecla.isNumero(tecla) && tipoDado!=null && tipoDado.isNumerico()){
				return;
			}
			
			// The key is appended before truncation. For example, with a maximum of 4, "1234" plus
			// "5" becomes "12345" and insereTexto cuts it back to "1234", so extra keys are lost.
			texto += tecla.toChar();
			insereTexto();
			
			valida();
		}
	}
	
	public void setTexto(String texto) {
		
		this.texto = Utils.nvl(texto, "");
		
		insereTexto();
	}
	
	private void insereTexto() {

		// Truncation happens here, so setTexto is limited too, not just typed keys.
		if (tamanhoMaximo != null && texto.length() > tamanhoMaximo) {
			texto = texto.substring(0, tamanhoMaximo);
		}
		edit.setText(BaseIO.getInstance().formataDados(tipoDado, texto));
	}

	public String getNomeBind() { return nomeBind; }
	public JTextField getEdit() {
		return edit;
	}

	public String getTexto() {
		return texto;
	}

	public void setTipoDado(TipoDado tipoDado) {
		this.tipoDado = tipoDado;
	}

	public void setTamanhoMinimo(int tamanhoMinimo) {
		this.tamanhoMinimo = tamanhoMinimo;
	}

	public void setTamanhoMaximo(int tamanhoMaximo) {
		this.tamanhoMaximo = tamanhoMaximo;
	}
}
