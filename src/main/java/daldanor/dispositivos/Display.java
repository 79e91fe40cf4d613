/*
 * Keeps the state of a two-line display and builds its text: line one holds a message with data
 * aligned to the right, and line two holds a complement text. Each setter marks which line changed
 * and then calls the registered Change listener, so a consumer can redraw only the changed lines
 * and then reset the flags. dispErro saves the current message and complement so that limpaErro
 * can put them back. getDisplay builds line one to fit the column count, which it takes from the
 * attached Texto when there is one.
 */
package daldanor.dispositivos;

import daldanor.common.utils.StringUtil;
import daldanor.tela.Texto;

//------------------------------------------------------------------------------
public class Display implements Dispositivo
{
   /**
    * When this is set, getDisplay copies its column count over qtdeColunas on every call, so a
    * value from setQtdeColunas only holds while texto is null.
    */
   private Texto  texto;
   private int    qtdeColunas       = 0;
   private String mensagem;
   private String dados;
   private String complemento;
   private String mensagemBkp;      // backup para armazenar em caso de erro
   private String complementoBkp;   // backup para armazenar em caso de erro
   private Change change;
   private boolean displayTeclado    = false;
   /**
    * Dirty flags for line one (mensagem and dados) and line two (complemento); only the linha
    * setters below set them back to false.
    */
   private boolean linha1Alterada;
   private boolean linha2Alterada;

   //---------------------------------------------------------------------------
   public String getDisplay()
   {
      if (texto != null)
         qtdeColunas = texto.getQtdeColunas();

      // With no data, line one is just the message, padded or cut to exactly qtdeColunas
      // characters; with 0 columns, a non-empty message gives an empty string.
      if ((this.dados == null) || (this.dados.isEmpty()))
      {
         if ((this.mensagem == null) || (this.mensagem.isEmpty()))
         {
            return "";
         }
         else
         {
            // Não está montando no display uma string maior que o tamanho definido
            if (this.mensagem.length() < qtdeColunas)
               return StringUtil.rpad(this.mensagem, ' ', qtdeColunas);
            else
               return this.mensagem.substring(0, qtdeColunas);
         }
      }

      StringBuilder       sb                = new StringBuilder(qtdeColunas);
      // The data are aligned to the right, and col is the column where they start. Example: 20
      // columns and dados "12,50" give col 15, so "TOTAL" is appended, 10 spaces follow, and the
      // data fill columns 15 to 19. Data longer than the width give col 0, no message at all, and
      // a result longer than qtdeColunas.
      int                 col               = qtdeColunas - dados.length();
      int                 tamMsg;
      int                 i;

      col = col < 0 ? 0 : col;

      // Adiciona a mensagem
      tamMsg = 0;
      if (this.mensagem != null)
      {
         tamMsg = mensagem.length();
         if (tamMsg < col)
            sb.append(mensagem);
         else
         {
            // A message that reaches col is cut to col - 1 characters, so the padding loop leaves
            // one blank before the data; a 16-character message with col 15 keeps 14 characters
            // plus one space.
            tamMsg = col - 1;
            tamMsg = tamMsg < 0 ? 0 : tamMsg;
            if (tamMsg > 0)
               sb.append(mensagem.substring(0, tamMsg));
         }
      }

      // completa com brancos até a coluna de alinhamento dos dados
      for (i = tamMsg; i < col; i++)
         sb.append(' ');

      // Adiciona os dados
      sb.append(dados);

      return sb.toString();
   }

   //---------------------------------------------------------------------------
   private void notifica()
   {
      // Locking on the listener keeps onChange calls on the same Change object from running at the
      // same time.
      if (change != null)
         synchronized (change)
         {
            change.onChange();
         }
   }

   //---------------------------------------------------------------------------
   public void dispMensagem(String msg)
   {
      // Clears dados so the message shows alone; complemento and the line two flag are left as
      // they were.
      this.mensagem     = msg;
      this.dados        = null;
      this.linha1Alterada = true;
      notifica();
   }

   //---------------------------------------------------------------------------
   public void dispMensagem(String msg, String complemento)
   {
      this.mensagem      = msg;
      this.complemento    = complemento;
      this.dados         = null;
      this.linha1Alterada = true;
      this.linha2Alterada = true;
      notifica();
   }

   //---------------------------------------------------------------------------
   public void dispErro(String msgErro, String complemento)
   {
      // Only mensagem and complemento are saved, so dados stays cleared after limpaErro.
      this.mensagemBkp    = this.mensagem;
      this.complementoBkp = this.complemento;
      this.mensagem       = msgErro;
      this.dados          = null;
      this.complemento    = complemento;
      this.linha1Alterada = true;
      this.linha2Alterada = true;
      notifica();
   }

   //---------------------------------------------------------------------------
   public void dispErro(String msgErro)
   {
      dispErro(msgErro, null);
   }

   //---------------------------------------------------------------------------
   public void limpaErro()
   {
      // Restores only when a message was backed up, then clears the backup so that a second call
      // does nothing.
      if (this.mensagemBkp != null)
      {
         this.mensagem       = this.mensagemBkp;
         this.complemento    = this.complementoBkp;
         this.mensagemBkp    = null;
         this.complementoBkp = null;
         this.linha1Alterada = true;
         this.linha2Alterada = true;
         notifica();
      }
   }
   

   //---------------------------------------------------------------------------
   public Texto getTexto()
   {
      return texto;
   }

   //---------------------------------------------------------------------------
   public void setTexto(Texto texto)
   {
      this.texto = texto;
   }

   //---------------------------------------------------------------------------
   public void setMensagem(String mensagem)
   {
      // Unlike dispMensagem, this keeps dados, so the message still shares line one with the data.
      this.mensagem = mensagem;
      this.linha1Alterada = true;
      notifica();
   }

   //---------------------------------------------------------------------------
   public String getMensagem()
   {
      return mensagem;
   }

   //---------------------------------------------------------------------------
   public String getDados()
   {
      return dados;
   }

   //---------------------------------------------------------------------------
   public void setDados(String dados)
   {
      this.dados          = dados;
      this.linha1Alterada = true;
      notifica();
   }

   //---------------------------------------------------------------------------
   public String getComplemento()
   {
      return complemento;
   }

   //---------------------------------------------------------------------------
   public void setComplemento(String complemento)
   {
      this.complemento    = complemento;
      this.linha2Alterada = true;
      notifica();
   }


   //---------------------------------------------------------------------------
   public void setChange(Change change)
   {
      this.change = change;
   }

   //---------------------------------------------------------------------------
   @Override
   public void close()
   {
   }

   //---------------------------------------------------------------------------
   public void setDisplayTeclado(boolean val)
   {
      this.displayTeclado = val;
   }

   //---------------------------------------------------------------------------
   public boolean isDisplayTeclado()
   {
      return displayTeclado;
   }

   //---------------------------------------------------------------------------
   public interface Change
   {
      /**
       * Called after each change of state, inside a lock on this listener.
       */
      void onChange();
   }

   //---------------------------------------------------------------------------
   public int getQtdeColunas()
   {
      return this.qtdeColunas;
   }

   //---------------------------------------------------------------------------
   public void setQtdeColunas(int qtdeColunas)
   {
      this.qtdeColunas = qtdeColunas;
   }
   
   //---------------------------------------------------------------------------
   /**
    * @return the linha1Alterada
    */
   public boolean isLinha1Alterada()
   {
      return linha1Alterada;
   }

   //---------------------------------------------------------------------------
   /**
    * @param linha1Alterada the linha1Alterada to set
    */
   public void setLinha1Alterada(boolean linha1Alterada)
   {
      // The class itself only ever sets this to true; a caller sets it back to false after
      // redrawing line one.
      this.linha1Alterada = linha1Alterada;
   }

   //---------------------------------------------------------------------------
   /**
    * @return the linha2Alterada
    */
   public boolean isLinha2Alterada()
   {
      return linha2Alterada;
   }

   //---------------------------------------------------------------------------
   /**
    * @param linha2Alterada the linha2Alterada to set
    */
   public void setLinha2Alterada(boolean linha2Alterada)
   {
      this.linha2Alterada = linha2Alterada;
   }
}
//------------------------------------------------------------------------------
