/*
 * Builds the integrator's desktop interface: a tray icon, a main window with a status log, and a
 * modal configuration dialog that edits the shared DaldanorConfig and starts or stops the SAT and
 * NF servers. getInstace creates the single instance and builds the window only when a display
 * exists and the call comes through DaldanorIntegrador. The tray icon and the "Parar / Fechar"
 * button both lead to fecharApp. The "Configurações" button builds a dialog whose panel builders
 * load config values into the form fields; "Gravar" writes those fields back and saves. geraStatus
 * appends log lines to the window and to standard output, and setImagemBotao refreshes the
 * start/stop icons from the servers' running state.
 */
package daldanor.tela;

import daldanor.DaldanorIntegrador;
import daldanor.framework.DaldanorConfig;
import daldanor.framework.DaldanorNFServer;
import daldanor.framework.DaldanorSATServer;

import br.com.swconsultoria.nfe.dom.enuns.EstadosEnum;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Holds one lazily created instance; its Swing fields stay null until criarTela and the
 * configuration panel builders assign them, so public methods must cope with null components.
 */
public class FormPrincipal {

    /**
     * Set on the first getInstace call and never reset, so every later caller shares the same
     * window and form fields.
     */
    private static FormPrincipal instance;

    private JFrame frame;
    /**
     * Receives the lines passed to geraStatus; stays null when no window was built.
     */
    private JTextArea status;
    private JScrollPane scroll;

    private JCheckBox servicoSat;
    private JCheckBox servicoNf;
    private JButton btnIniciarSat;
    private JButton btnIniciarNf;

    private JTextField txtServidor;
    private JTextField txtPortaSat;
    private JTextField txtVersaoSat;
    private JTextField txtCnpjSH;
    private JTextField txtCnpjLJ;
    private JTextField txtIeLJ;
    private JTextField txtImLJ;
    private JTextArea txtSignAC;
    private JComboBox<String> cbxGeraLogSat;
    private JCheckBox consultaUltimaSessao;

    private JTextField txtPortaNf;
    private JComboBox<String> cbxTipoServicoNf;
    private JComboBox<String> cbxAmbienteNf;
    /**
     * Holds the certificate path chosen in the file chooser; it reaches DaldanorConfig only when
     * "Gravar" is pressed.
     */
    private String fileCertificadoNf;
    private JPasswordField edtSenhaNf;
    private JComboBox<Object> cbxEstadosNf;

    /**
     * The instance is assigned before criarTela runs, so if building the window throws, the error
     * is printed and later calls return the same windowless instance without trying again.
     */
    public static FormPrincipal getInstace() {
        if (instance == null) {
            instance = new FormPrincipal();
            try {
                // a tela só é criada com ambiente gráfico e quando chamada a partir do DaldanorIntegrador
                if (!GraphicsEnvironment.isHeadless()) {
                    // Walks the current call stack and builds the window only if some frame
                    // belongs to daldanor.DaldanorIntegrador; any other caller gets an instance whose
                    // Swing fields stay null.
                    for (StackTraceElement classe : Thread.currentThread().getStackTrace()) {
                        if (classe.getClassName().equals("daldanor.DaldanorIntegrador")) {
                            instance.criarTela();
                            break;
                        }
                    }
                }
            } catch (Throwable e) {
                // Catches any Throwable from building the window, including the error raised when
                // the tray refuses the icon, so getInstace still returns an instance.
                e.printStackTrace();
            }
        }
        return instance;
    }

    private void criarTela() {
        // Without tray support the window is still built, but closing or minimizing it only hides
        // it and there is no icon to bring it back.
        if (SystemTray.isSupported()) {
            final SystemTray tray = SystemTray.getSystemTray();
            Image imageIcon = new ImageIcon(ClassLoader.getSystemResource("imagens/logoDaldanor.png")).getImage();
            final TrayIcon trayIcon = new TrayIcon(imageIcon, "Daldanor Integrador");
            trayIcon.setImageAutoSize(true);
            MouseListener mlOpcoes = new MouseListener() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // A left click fires both mouseReleased and mouseClicked, so the frame is
                    // shown here as well as restored from the minimized state below.
                    frame.setVisible(true);
                }

                @Override
                public void mousePressed(MouseEvent e) {
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    /*
                     * botão esquerdo
                     */
                    if (e.getButton() == MouseEvent.BUTTON1) {
                        frame.setVisible(true);
                        frame.setState(JFrame.NORMAL);

                    }
                    /*
                     * botão central/roda ou direito
                     */
                    if (e.getButton() == MouseEvent.BUTTON2 || e.getButton() == MouseEvent.BUTTON3) {
                        // A release of the middle or right button asks for confirmation and may
                        // end the whole JVM.
                        fecharApp();
                    }
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                }

                @Override
                public void mouseExited(MouseEvent e) {
                }
            };
            trayIcon.addMouseListener(mlOpcoes);
            try {
                tray.add(trayIcon);
            } catch (AWTException e) {
                // The AWTException is replaced by an error that leaves criarTela before the frame
                // is created, so frame and status stay null and geraStatus falls back to standard
                // output.
                throw new IllegalAccessError();
            }
        }

        // The window title carries the version string returned by DaldanorIntegrador.getVersao().
        frame = new JFrame("Daldanor Integrador - versão: " + DaldanorIntegrador.getVersao());

        JScrollPane panel = new JScrollPane();
        // With no layout manager, every child is placed by its setBounds values, and the
        // BorderLayout constraints passed to add below have no effect.
        panel.setLayout(null);

        final JLabel label = new JLabel("Serviço de comunicação com o SAT e ou NFC-e para envio de vendas utilizando PDVDaldanor móvel");
        label.setBounds(0, 5, 600, 50);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setVerticalAlignment(SwingConstants.CENTER);

        final JButton button = new JButton();
        final JButton btnConfiguracoes = new JButton();
        status = new JTextArea();
        status.setEditable(false);
        scroll = new JScrollPane(status);
        // The log area covers x 50 to 550 and y 80 to 480 of the 600 by 600 frame, leaving room
        // for the close button at y 500.
        scroll.setBounds(50, 80, 500, 400);
        panel.add(scroll);

        btnConfiguracoes.setText("Configurações");
        btnConfiguracoes.setBounds(50, 45, 150, 20);
        button.setText("Parar / Fechar");
        button.setBounds(150, 500, 300, 40);

        panel.add(label, BorderLayout.CENTER);
        panel.add(btnConfiguracoes, BorderLayout.CENTER);
        panel.add(scroll, BorderLayout.CENTER);
        panel.add(button, BorderLayout.CENTER);

        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fecharApp();
            }
        });

        btnConfiguracoes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                criarTelaConfiguracao();
            }
        });

        /*
         * oculta o frame quando minimizado.
         */
        frame.addWindowStateListener(new WindowStateListener() {
            public void windowStateChanged(WindowEvent evt) {
                // getNewState is a bit mask, so the ICONIFIED bit is tested on its own; the frame
                // is hidden and can be brought back only through the tray icon.
                if ((evt.getNewState() & Frame.ICONIFIED) == Frame.ICONIFIED) {
                    frame.setVisible(false);
                }
            }
        });

        frame.add(panel);
        frame.setSize(600, 600);
        frame.setLocationRelativeTo(null);
        // Closing the window only hides it; within this class System.exit is reached only through
        // fecharApp.
        frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        frame.setResizable(false);
        frame.setVisible(true);
    }

    private void fecharApp() {
        Object[] opcoes = {"Sim", "Não"};
        // The result is the index of the chosen option: "Sim" gives 0, which equals YES_OPTION;
        // "Não" gives 1 and closing the dialog gives CLOSED_OPTION (-1), and both leave the
        // application running. "Não" is the default selection.
        int opcao = JOptionPane.showOptionDialog(null,
                "Deseja realmente finalizar o Daldanor Integrador?",
                "Daldanor Integrador",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null, opcoes, opcoes[1]);
        if (opcao == JOptionPane.YES_OPTION) {
            System.exit(0);
        }
    }

    private void criarTelaConfiguracao() {
        // APPLICATION_MODAL makes setVisible at the end block until the dialog closes. Each click
        // on "Configurações" builds a new dialog and reassigns every form field, so the save
        // handler reads the controls of the latest dialog.
        JDialog frameConfiguracoes = new JDialog(frame, "Configurações", Dialog.ModalityType.APPLICATION_MODAL);
		JPanel panel = new JPanel(new BorderLayout(0, 0));

		//**************** Painel de seleção de Serviços ****************
		criarPainelServicos(panel);

        //**************** Abas de Configações dos serviços ****************
		JTabbedPane tabbedPane = new JTabbedPane();
        JComponent panelSat = new JPanel();
        panelSat.setLayout(null);
        tabbedPane.addTab("S@T", null, panelSat, "Configurações S@T");
        // Mnemonics 1 and 2 go to tab indexes 0 and 1, matching the order in which the tabs were
        // added.
        tabbedPane.setMnemonicAt(0, KeyEvent.VK_1);
        criarPainelSat(panelSat);

        JComponent panelNf = new JPanel();
        panelNf.setLayout(null);
        tabbedPane.addTab("NF-e / NFC-e", null, panelNf, "Configurações NF-e / NFC-e");
        tabbedPane.setMnemonicAt(1, KeyEvent.VK_2);

        criarPainelNF(panelNf);
		//**************** Botão gravar para salvar as alterações ****************
        panel.add(tabbedPane, BorderLayout.CENTER);
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        JButton btnGravar = new JButton("Gravar");
		// The panel uses BorderLayout, so these bounds are replaced when the button is laid out in
		// the SOUTH region.
		btnGravar.setBounds(465, 250, 100, 30);
		panel.add(btnGravar, BorderLayout.SOUTH);
		/*
		 * Ação do btnGravar
		 */
		btnGravar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                // Each control is read at click time and written through its setter; nothing is
                // checked before gravar persists the values.
                DaldanorConfig.getInstance().setServicoSat(servicoSat.isSelected());
                DaldanorConfig.getInstance().setServicoNf(servicoNf.isSelected());
                DaldanorConfig.getInstance().setEnderecoServidor(txtServidor.getText());
                // A blank or whitespace-only port falls back to "9156"; any other text is stored
                // as typed. The NF port below follows the same rule with "9157".
                DaldanorConfig.getInstance().setPortaSat(txtPortaSat.getText().trim().isEmpty() ? "9156" : txtPortaSat.getText());
                // Index 0 is "Desabilitado", so any other selection turns logging on.
                DaldanorConfig.getInstance().setGeraLog(cbxGeraLogSat.getSelectedIndex() != 0);
                DaldanorConfig.getInstance().setVersaoSAT(txtVersaoSat.getText().trim());
                DaldanorConfig.getInstance().setCnpjSH(txtCnpjSH.getText().trim());
                DaldanorConfig.getInstance().setCnpjLJ(txtCnpjLJ.getText().trim());
                DaldanorConfig.getInstance().setIeLJ(txtIeLJ.getText().trim());
                DaldanorConfig.getInstance().setImLJ(txtImLJ.getText().trim());
                DaldanorConfig.getInstance().setSignAC(txtSignAC.getText().trim());
                DaldanorConfig.getInstance().setConsultaUltimaSessao(consultaUltimaSessao.isSelected());

                DaldanorConfig.getInstance().setPortaNf(txtPortaNf.getText().trim().isEmpty() ? "9157":txtPortaNf.getText());
                // Combo indexes, not labels, are stored: for the environment 0 is "Homolocação"
                // and 1 is "Produção".
                DaldanorConfig.getInstance().setTipoServicoNf(cbxTipoServicoNf.getSelectedIndex());
                DaldanorConfig.getInstance().setAmbienteNf(cbxAmbienteNf.getSelectedIndex());
                DaldanorConfig.getInstance().setCaminhoCertificadoNf(fileCertificadoNf);
                DaldanorConfig.getInstance().setCertifiadoSenhaNf(new String(edtSenhaNf.getPassword()));

                // getSelectedObjects returns an empty array when no state is selected (index -1),
                // and then an empty string is stored; otherwise the selected EstadosEnum
                // constant's toString is saved.
                DaldanorConfig.getInstance().setEstadoNf(cbxEstadosNf.getSelectedObjects().length > 0 ? cbxEstadosNf.getSelectedObjects()[0].toString() : "");
                // Values are written to the shared DaldanorConfig one by one and then saved; servers
                // that read the config meanwhile may see a partial update.
                DaldanorConfig.getInstance().gravar();
            }
        });
        frameConfiguracoes.add(panel, BorderLayout.CENTER);
        frameConfiguracoes.setSize(600, 450);
        frameConfiguracoes.setLocationRelativeTo(null);
        frameConfiguracoes.setResizable(false);
        frameConfiguracoes.setVisible(true);
	}

	private void criarPainelServicos(JPanel panel) {
		// With three rows fixed and five panels added below, GridLayout uses ceil(5 / 3) = 2
		// columns and fills row by row: SAT and NF on the first row, server address and the CNPJ
		// panel on the second, and the log option alone on the third.
		JPanel pnlSelecionaServico = new JPanel(new GridLayout(3, 1, 10, 10));

		JPanel pnlServicoSat = new JPanel();
        pnlServicoSat.setLayout(null);
        pnlServicoSat.setPreferredSize(new Dimension(0, 40));
        servicoSat = new JCheckBox();
        servicoSat.setBounds(10, 10, 135, 20);
        servicoSat.setText("Utiliza servi\u00e7o S@T");
        servicoSat.setSelected(DaldanorConfig.getInstance().isServicoSat());
        pnlServicoSat.add(servicoSat);

        btnIniciarSat = new JButton();
        // The button sits right after the checkbox: x = 10 + 135 + 5 = 150, on the same y of 10.
        btnIniciarSat.setBounds(servicoSat.getX() + servicoSat.getWidth() + 5, servicoSat.getY(), 20, 20);

        try {
            // The icon shows "parar.png" while the SAT server is running and "iniciar.png"
            // otherwise; a failure to read the image is printed and the button stays without an
            // icon.
            BufferedImage img = ImageIO.read(ClassLoader.getSystemResource("imagens/" + (DaldanorSATServer.getInstance().isExecutandoServico() ? "parar.png" : "iniciar.png")));
            btnIniciarSat.setIcon(new ImageIcon(img));
        } catch (Exception ex) {
            System.out.println(ex);
        }
        btnIniciarSat.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The click only toggles the server; it does not change the icon here, and
                // setImagemBotao is the method that swaps it from the server state.
                if (!DaldanorSATServer.getInstance().isExecutandoServico()) {
                    DaldanorSATServer.getInstance().iniciarServico();
                } else {
                    DaldanorSATServer.getInstance().pararServico();
                }
            }
        });
        pnlServicoSat.add(btnIniciarSat, BorderLayout.SOUTH);

        //
        // ServicoNF-e / NFC-e
        //
        JPanel pnlServicoNf = new JPanel();
        pnlServicoNf.setLayout(null);
        pnlServicoNf.setPreferredSize(new Dimension(0, 40));
        servicoNf = new JCheckBox();
        servicoNf.setBounds(10, 10, 175, 20);
        servicoNf.setText("Utiliza servi\u00e7o NF-e / NFC-e");
        servicoNf.setSelected(DaldanorConfig.getInstance().isServicoNf());
        pnlServicoNf.add(servicoNf);

        btnIniciarNf = new JButton();
        // Same placement rule as the SAT button: x = 10 + 175 + 5 = 190.
        btnIniciarNf.setBounds(servicoNf.getX() + servicoNf.getWidth() + 5, servicoNf.getY(), 20, 20);
        try {
            BufferedImage img = ImageIO.read(ClassLoader.getSystemResource("imagens/" + (DaldanorNFServer.getInstance().isExecutandoServico() ? "parar.png" : "iniciar.png")));
            btnIniciarNf.setIcon(new ImageIcon(img));
        } catch (Exception ex) {
            System.out.println(ex);
        }
        btnIniciarNf.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!DaldanorNFServer.getInstance().isExecutandoServico()) {
                    // The NF server is started with iniciarServicos, while the SAT server above
                    // uses iniciarServico.
                    DaldanorNFServer.getInstance().iniciarServicos();
                } else {
                    DaldanorNFServer.getInstance().pararServico();
                }
            }
        });
        pnlServicoNf.add(btnIniciarNf, BorderLayout.SOUTH);

		//**************** Painel Configura ENdereço Servidor ****************
		JPanel pnlServicoServer = new JPanel();
		pnlServicoServer.setLayout(null);
        pnlServicoServer.setPreferredSize(new Dimension(0, 40));
        JLabel lbEnderecoServidor = new JLabel("Endereço Servidor:");
        lbEnderecoServidor.setBounds(15, 0, 110, 20);
        pnlServicoServer.add(lbEnderecoServidor);

        txtServidor = new JTextField();
        txtServidor.setBounds(lbEnderecoServidor.getX() + lbEnderecoServidor.getWidth() + 5, 0, 150, 20);
        txtServidor.setText(DaldanorConfig.getInstance().getEnderecoServidor());
        pnlServicoServer.add(txtServidor);

        //**************** Painel Configura CNPJ do Cadastro ****************
		JPanel pnlCnpjCadastro = new JPanel();
		pnlCnpjCadastro.setLayout(null);
        pnlCnpjCadastro.setPreferredSize(new Dimension(0, 40));

        //**************** Painel para habilita geração de Log ****************
		JPanel pnlLogCadastro = new JPanel();
		pnlLogCadastro.setLayout(null);
        pnlLogCadastro.setPreferredSize(new Dimension(0, 40));

        JLabel lbGeraLog = new JLabel("Habilita o Gera\u00e7\u00e3o de Log: ");
        lbGeraLog.setBounds(15, 0, 150, 30);
        pnlLogCadastro.add(lbGeraLog);

        cbxGeraLogSat = new JComboBox<>(new String[]{"Desabilitado", "Habilitado"});
        cbxGeraLogSat.setBounds(lbGeraLog.getX() + lbGeraLog.getWidth() + 5, 0, 100, 30);
		// Mirrors the save handler: a true flag selects index 1 ("Habilitado"), false selects
		// index 0.
		cbxGeraLogSat.setSelectedIndex(DaldanorConfig.getInstance().isGeraLog() ? 1 : 0);
		pnlLogCadastro.add(cbxGeraLogSat);

		pnlSelecionaServico.add(pnlServicoSat, BorderLayout.CENTER);
		pnlSelecionaServico.add(pnlServicoNf, BorderLayout.CENTER);
		pnlSelecionaServico.add(pnlServicoServer, BorderLayout.CENTER);
		pnlSelecionaServico.add(pnlCnpjCadastro, BorderLayout.CENTER);
		pnlSelecionaServico.add(pnlLogCadastro, BorderLayout.CENTER);

		panel.add(pnlSelecionaServico, BorderLayout.NORTH);

    }

    /**
     * The iniciado argument is not read; the icon follows the real running state of the chosen
     * server at the moment of the call.
     */
    public void setImagemBotao(boolean btnSat, boolean iniciado) {
		// The buttons exist only after criarPainelServicos has run, so until the configuration
		// dialog is first opened the call reads the image and changes nothing. Any failure is
		// swallowed.
		if (btnSat) {
	        try {
	            BufferedImage img = ImageIO.read(ClassLoader.getSystemResource("imagens/" + (DaldanorSATServer.getInstance().isExecutandoServico() ? "parar.png" : "iniciar.png")));
	            if (btnIniciarSat != null) {
	                btnIniciarSat.setIcon(new ImageIcon(img));
	            }
	        } catch (Throwable e) {
	        }
		} else {
	        try {
	            BufferedImage img = ImageIO.read(ClassLoader.getSystemResource("imagens/" + (DaldanorNFServer.getInstance().isExecutandoServico() ? "parar.png" : "iniciar.png")));
	            if (btnIniciarNf != null) {
	                btnIniciarNf.setIcon(new ImageIcon(img));
	            }
	        } catch (Throwable e) {
	        }
		}
    }

    /**
     * Controls are placed in a chain, each x taken from the previous control's x plus width plus a
     * gap. For example, the port label at 10 with width 40 puts the port field at 55, the version
     * label at 55 + 50 + 15 = 120, the version field at 175 and the checkbox at 235.
     */
    private void criarPainelSat(JComponent panel) {

    	// *************************************************** painel de configurações de porta e versão
        JLabel lbPorta = new JLabel("Porta: ");
		lbPorta.setBounds(10, 10, 40, 30);
		panel.add(lbPorta);
        txtPortaSat = new JTextField();
        txtPortaSat.setBounds(lbPorta.getX() + lbPorta.getWidth() + 5, 10, 50, 30);
        txtPortaSat.setText(DaldanorConfig.getInstance().getPortaSat());
		panel.add(txtPortaSat);
		JLabel lbVersaoSat = new JLabel("Versão: ");
		lbVersaoSat.setBounds(txtPortaSat.getX() + txtPortaSat.getWidth() + 15, 10, 50, 30);
		panel.add(lbVersaoSat);
        txtVersaoSat = new JTextField();
        txtVersaoSat.setBounds(lbVersaoSat.getX() + lbVersaoSat.getWidth() + 5, 10, 50, 30);
        txtVersaoSat.setText(DaldanorConfig.getInstance().getVersaoSAT());
        panel.add(txtVersaoSat);

        consultaUltimaSessao = new JCheckBox();
        consultaUltimaSessao.setBounds(txtVersaoSat.getX() + txtVersaoSat.getWidth() + 10, 10, 250, 30);
        consultaUltimaSessao.setText("Utiliza Consulta Ultima Sessão");
        consultaUltimaSessao.setSelected(DaldanorConfig.getInstance().isConsultaUltimaSessao());
        panel.add(consultaUltimaSessao);

        // *************************************************** CNPJ Software House
        JLabel lbCnpjSH = new JLabel("CNPJ Software House: ");
		lbCnpjSH.setBounds(10, 50, 140, 30);
		panel.add(lbCnpjSH);
        txtCnpjSH = new JTextField();
        txtCnpjSH.setBounds(lbCnpjSH.getX() + lbCnpjSH.getWidth() + 5, 50, 140, 30);
        txtCnpjSH.setText(DaldanorConfig.getInstance().getCnpjSH());
        panel.add(txtCnpjSH);

		// *************************************************** dados da loja (CnpjLj, ...)
		JLabel lbCnpjLJ = new JLabel("CNPJ Loja: ");
		lbCnpjLJ.setBounds(10, 90, 70, 30);
		panel.add(lbCnpjLJ);
        txtCnpjLJ = new JTextField();
        txtCnpjLJ.setBounds(lbCnpjLJ.getX() + lbCnpjLJ.getWidth() + 5, 90, 120, 30);
        txtCnpjLJ.setText(DaldanorConfig.getInstance().getCnpjLJ());
        panel.add(txtCnpjLJ);
		JLabel lbIeLJ = new JLabel("IE Loja: ");
		lbIeLJ.setBounds(txtCnpjLJ.getX() + txtCnpjLJ.getWidth() + 10, 90, 50, 30);
		panel.add(lbIeLJ);
        txtIeLJ = new JTextField();
        txtIeLJ.setBounds(lbIeLJ.getX() + lbIeLJ.getWidth() + 5, 90, 100, 30);
        txtIeLJ.setText(DaldanorConfig.getInstance().getIeLJ());
        panel.add(txtIeLJ);
		JLabel lbImLJ = new JLabel("IM Loja: ");
		lbImLJ.setBounds(txtIeLJ.getX() + txtIeLJ.getWidth() + 10, 90, 50, 30);
		panel.add(lbImLJ);
        txtImLJ = new JTextField();
        txtImLJ.setBounds(lbImLJ.getX() + lbImLJ.getWidth() + 5, 90, 100, 30);
        txtImLJ.setText(DaldanorConfig.getInstance().getImLJ());
        panel.add(txtImLJ);

        // *************************************************** signAC (assinatura do aplicativo comercial)
        JLabel lbSingAC = new JLabel("Assinatura App Comercial: ");
		// The signature row starts below the IM field: y = 90 + 30 + 5 = 125, and its scroll pane
		// begins at x = 10 + 130 + 5 = 145.
		lbSingAC.setBounds(10, txtImLJ.getY() + txtImLJ.getHeight() + 5, 130, 30);
		panel.add(lbSingAC);
        txtSignAC = new JTextArea();
        txtSignAC.setText(DaldanorConfig.getInstance().getSignAC());
        txtSignAC.setWrapStyleWord(true);
        txtSignAC.setLineWrap(true);
        JScrollPane scrollSignAC = new JScrollPane(txtSignAC);
        scrollSignAC.setBounds(lbSingAC.getX() + lbSingAC.getWidth() + 5, lbSingAC.getY() + 5, 400, 55);
		panel.add(scrollSignAC);

    }

    /**
     * Builds the NF tab from the current config values; the port, combo indexes, certificate path
     * and password stay in the form fields until "Gravar" copies them back.
     */
    private void criarPainelNF(JComponent panel) {
        // porta
        JLabel lbPorta = new JLabel("Porta:");
        lbPorta.setBounds(10, 10, 80, 30);
        panel.add(lbPorta);

        txtPortaNf = new JTextField();
        txtPortaNf.setBounds(lbPorta.getX() + lbPorta.getWidth() + 5, 10, 50, 30);
        txtPortaNf.setText(DaldanorConfig.getInstance().getPortaNf());
        panel.add(txtPortaNf);

        // Tipo do serviço
        JLabel lbTipoServico = new JLabel("Tipo Serviço: ");
        lbTipoServico.setBounds(10, 50, 80, 30);
        panel.add(lbTipoServico);

        // Only "NFC-e" is offered, so the stored service type must be 0 or -1; setSelectedIndex
        // throws IllegalArgumentException for any other index. The environment combo below accepts
        // -1, 0 or 1.
        cbxTipoServicoNf = new JComboBox<>(new String[]{"NFC-e"});
        cbxTipoServicoNf.setBounds(lbTipoServico.getX() + lbTipoServico.getWidth() + 5, 50, 100, 30);
        cbxTipoServicoNf.setSelectedIndex(DaldanorConfig.getInstance().getTipoServicoNf());
        panel.add(cbxTipoServicoNf);

        // ambiente
        JLabel lbAmbiente = new JLabel("Ambiente:");
        // The environment label follows the service combo: x = 10 + 80 + 100 + 20 = 210, and its
        // combo starts at 210 + 60 + 5 = 275.
        lbAmbiente.setBounds(lbTipoServico.getX() + lbTipoServico.getWidth() + cbxTipoServicoNf.getWidth() + 20, lbTipoServico.getY(), 60, 30);
        panel.add(lbAmbiente);
        cbxAmbienteNf = new JComboBox<>(new String[]{"Homolocação", "Produção"});
        cbxAmbienteNf.setBounds(lbAmbiente.getX() + lbAmbiente.getWidth() + 5, cbxTipoServicoNf.getY(), 130, 30);
        cbxAmbienteNf.setSelectedIndex(DaldanorConfig.getInstance().getAmbienteNf());
        panel.add(cbxAmbienteNf);

        //Certificado Digital
        fileCertificadoNf = DaldanorConfig.getInstance().getCaminhoCertificadoNf("");
        JLabel lbCertificado = new JLabel("Certificado: " + fileCertificadoNf);
        lbCertificado.setBounds(10, 90, 500, 30);
        panel.add(lbCertificado);
        JButton btnChooseCertificado = new JButton("...");
        btnChooseCertificado.setBounds(540, 90, 30, 30);
        btnChooseCertificado.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser certificado = new JFileChooser(new File("."));
                certificado.setFileSelectionMode(JFileChooser.FILES_ONLY);
                FileNameExtensionFilter filter = new FileNameExtensionFilter("Certificado", "pfx");
                certificado.addChoosableFileFilter(filter);
                certificado.setAcceptAllFileFilterUsed(false);
                if (certificado.showOpenDialog(null) != JFileChooser.CANCEL_OPTION) {
                    // Any result other than cancel takes the selected file; the label and field
                    // are updated, but the config is not written until "Gravar".
                    fileCertificadoNf = certificado.getSelectedFile().getAbsolutePath();
                    lbCertificado.setText("Certificado: " + fileCertificadoNf);
                }
            }
        });
        panel.add(btnChooseCertificado);

        JLabel lbCertificadoSenha = new JLabel("Senha Certificado: ");
        lbCertificadoSenha.setBounds(10, 130, 110, 30);
        panel.add(lbCertificadoSenha);
        edtSenhaNf = new JPasswordField(15);
        edtSenhaNf.setActionCommand("OK");
        edtSenhaNf.setBounds(lbCertificadoSenha.getX() + lbCertificadoSenha.getWidth() + 5, 130, 150, 30);
        // The password field is filled with the stored certificate password, so saving without
        // editing writes the same value back.
        edtSenhaNf.setText(DaldanorConfig.getInstance().getCertificadoSenhaNf(""));
        panel.add(edtSenhaNf);

        // estado
        JLabel lbEstado = new JLabel("Estado:");
        // The state label follows the environment combo: x = 210 + 60 + 130 + 20 = 420, and the
        // state combo starts at 425.
        lbEstado.setBounds(lbAmbiente.getX() + lbAmbiente.getWidth() + cbxAmbienteNf.getWidth() + 20, lbAmbiente.getY(), 45, 30);
        panel.add(lbEstado);
        cbxEstadosNf = new JComboBox<>(EstadosEnum.values());
        cbxEstadosNf.setBounds(lbEstado.getX() + lbEstado.getWidth() + 5, cbxAmbienteNf.getY(), 100, 30);
        if (!DaldanorConfig.getInstance().getEstadoNf("").isEmpty()) {
            // EstadosEnum.valueOf accepts only a constant's exact name and throws
            // IllegalArgumentException for any other stored text; an empty value leaves the combo
            // with no selection.
            cbxEstadosNf.setSelectedItem(EstadosEnum.valueOf(DaldanorConfig.getInstance().getEstadoNf("")));
        } else {
            cbxEstadosNf.setSelectedIndex(-1);
        }
        panel.add(cbxEstadosNf);
    }

    /**
     * When geraLog is false the message is dropped entirely, with nothing written to the window or
     * to standard output.
     */
    public void geraStatus(String valor, boolean geraLog) {
        if (geraLog) {
            // status is null when the window was never built (headless run or caller outside
            // DaldanorIntegrador); then the text goes only to standard output.
            if (status != null) {
                status.append(valor + "\n");
                int len = status.getDocument().getLength();
                // Placing an empty selection at the end of the document moves the caret there, so
                // the enclosing scroll pane follows the newest line.
                status.select(len, len);
            }
            System.out.println(valor);
        }
    }
}
