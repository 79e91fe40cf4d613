package daldanor.tela;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Impressora emulada do Integrador: mostra numa janela o texto de cada impressão recebida
 * (função 9 do SAT / impressão da NFC-e), um cupom abaixo do outro.
 */
public class DialogEmuladorImpressora extends JDialog {
    private static final long serialVersionUID = 1L;

    private JTextArea papel;

    public DialogEmuladorImpressora() {
        setTitle("Emulador de Impressora");
        // Closing only hides the window. The text stays, and the next print reopens the same
        // window.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        papel = new JTextArea();
        papel.setEditable(false);
        papel.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));

        JButton limpar = new JButton("Limpar");
        limpar.addActionListener(e -> papel.setText(""));
        JPanel rodape = new JPanel();
        rodape.add(limpar);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(papel), BorderLayout.CENTER);
        getContentPane().add(rodape, BorderLayout.SOUTH);
        setSize(new Dimension(420, 640));
        setLocationRelativeTo(null);
    }

    /**
     * Acrescenta o texto impresso, separado do anterior por um corte, e mostra a janela.
     */
    public void impressaoEmulador(String texto) {
        // This runs on the Swing event thread, so it can be called from any thread. The method
        // returns before the text appears.
        SwingUtilities.invokeLater(() -> {
            // The separator goes only between prints, never before the first print or right after
            // Limpar empties the text.
            if (papel.getDocument().getLength() > 0) {
                papel.append("\n------------------------ corte ------------------------\n\n");
            }
            papel.append(texto == null ? "" : texto);
            // Moving the caret to the end scrolls to the newest print.
            papel.setCaretPosition(papel.getDocument().getLength());
            setVisible(true);
        });
    }

    /**
     * This read is not moved to the event thread. Prints still queued by invokeLater may be
     * missing from it.
     */
    public String getTextoImpresso() {
        return papel.getText();
    }
}
